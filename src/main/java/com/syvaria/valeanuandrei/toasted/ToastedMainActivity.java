/*
 * Runs the app's main screen: a fragment container, a left drawer with navigation and FAQ/legal
 * panels, and a right drawer holding the login form or the logged-in user's details. Session and
 * connectivity state live in static ResourceManager fields that this activity reads and rewrites.
 * A login click starts LoginTask, which calls back onLoginSuccess or onLoginFail to swap the
 * drawer's views. A Google API client connects in onCreate, and its onConnected callback requests
 * location updates until one fix arrives. Back presses first close an open panel, then an open
 * drawer, then pop fragments.
 */
package com.syvaria.valeanuandrei.toasted;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvaria.valeanuandrei.toasted.Parts.Constants;
import com.syvaria.valeanuandrei.toasted.Parts.EditProfileFragment;
import com.syvaria.valeanuandrei.toasted.Parts.MyLocationListener;
import com.syvaria.valeanuandrei.toasted.Parts.NavListAdapter;
import com.syvaria.valeanuandrei.toasted.Parts.NavListItem;
import com.syvaria.valeanuandrei.toasted.Parts.RegisterFragment;
import com.syvaria.valeanuandrei.toasted.Parts.TaskSelectionFragment;
import com.syvaria.valeanuandrei.toasted.Tasks.LoginTask;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

public class ToastedMainActivity extends FragmentActivity implements
		LocationListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LoginTask.OnLoginListener {

	private LocationRequest locationRequest;
	private FusedLocationProviderApi fusedLocationProviderApi;
	private MyLocationListener locationListener;
	/**
	 * Stays -1 until setLastOrder stores a value; the activity only holds it for callers of
	 * getLastOrder.
	 */
	private long lastOrder = -1;
	private DrawerLayout myDrawer;
	private AlertDialog mConnectivityDialog;
	private ConnectivityChangeReceiver mConnectivityChangeReceiver;
	private ConnectivityChangeReceiver.OnConnectivityChanged mConnectivityChangeListener;

	/**
	 * Which drawer panel Back should close first: 0 none, 1 FAQ, 2 legal, 3 forgot-password
	 * layout; the expand and collapse methods set it.
	 */
	int backState = 0;

	@Override
	public void onBackPressed() {


		// Priority order: an open panel wins over open drawers, which win over the fragment back
		// stack. With FAQ shown inside an open drawer, the first Back only collapses FAQ and the
		// second closes the drawer.
		if (backState != 0) {
			switch (backState) {
				case 1:
					collapseFaq();
					break;
				case 2:
					collapseLegal();
					break;
				case 3:
					collapseForgotPassword();
					break;
				default:
					break;
			}
		} else if (myDrawer.isDrawerOpen(Gravity.LEFT) || myDrawer.isDrawerOpen(Gravity.RIGHT)) {
			myDrawer.closeDrawers();
		} else {
			if (this.getFragmentManager().getBackStackEntryCount() == 0) {
				// With nothing left to pop, the task goes to the background instead of the
				// activity finishing, so its fragments and state survive.
				moveTaskToBack(true);
			} else {
				this.getFragmentManager().popBackStack();
			}
		}
	}

	private GoogleApiClient mGoogleApiClient;
	private Location mLastLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Writes 0 under FIRST_TIME_FLAG on every creation, before super.onCreate and anything
		// else here runs.
		ResourceManager.saveIntegerToPref(Constants.FIRST_TIME_FLAG, 0);

		super.onCreate(savedInstanceState);

		// Times the parsing of the stored menus and products JSON with nanoTime; the difference is
		// logged in nanoseconds.
		long time = System.nanoTime();
		ResourceManager.ParseMenus(ResourceManager.menusJson);
		ResourceManager.ParseItems(ResourceManager.productsJson);
		time = System.nanoTime() - time;
		Log.d("Time tag", "Parsing of both menus and items lasted - " + time
				+ "nanoseconds");

		setContentView(R.layout.activity_toasted_main);
		// A recreated activity gets its fragments back from the saved state; only a new one adds
		// the selection fragment.
		if (savedInstanceState == null) {
			final FragmentManager fragmentManager = this
					.getFragmentManager();
			fragmentManager
					.beginTransaction()
					.replace(R.id.container, new TaskSelectionFragment(),
							"SelectionFragment")
					.commit();
			// Runs the committed transaction right away instead of on a later main-loop pass.
			fragmentManager.executePendingTransactions();
		}

		((ListView) findViewById(R.id.navi_list)).setAdapter(new NavListAdapter(this,
				R.layout.navi_list_item, initNavList()));

		// Final so the click listeners below can capture it; the field copy serves the other
		// methods.
		final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		myDrawer = drawer;

		final LinearLayout naviBtn = (LinearLayout) findViewById(R.id.navi_drawer_button);

		ImageButton loginBtn = (ImageButton) findViewById(R.id.login_drawer_button);

		naviBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				drawer.openDrawer(Gravity.LEFT);
			}
		});

		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				drawer.openDrawer(Gravity.RIGHT);

			}
		});

		initLoginLayout();

		// The client must be built before connect; a successful connection calls onConnected,
		// which starts the location request.
		buildGoogleApiClient();
		mGoogleApiClient.connect();

		// A session already marked logged in when the activity starts shows the user's details
		// instead of the login form.
		if (ResourceManager.isLoggedIn) {
			displayLoggedinInfo();
		}
		Button logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logOut();
			}
		});

		RelativeLayout faqHeader = (RelativeLayout) findViewById(R.id.faq_header);
		faqHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandFaq();
			}
		});

		RelativeLayout legalHeader = (RelativeLayout) findViewById(R.id.legal_header);
		legalHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				expandLegal();
			}
		});
		// Track connectivity changes and tell the user about them
		mConnectivityChangeListener = new ConnectivityChangeReceiver.OnConnectivityChanged() {
			@Override
			public void onConnectivityChanged(boolean connected) {
				// The shared flag is updated before the toast, so other code sees the new state at
				// once.
				ResourceManager.isConnectedToInternet = connected;

				if (connected) {
					Toast.makeText(ToastedMainActivity.this.getBaseContext(), "Your are connected to the internet", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ToastedMainActivity.this.getBaseContext(), "You are not connected to the internet", Toast.LENGTH_SHORT).show();
				}
			}
		};

		mConnectivityChangeReceiver = new ConnectivityChangeReceiver(mConnectivityChangeListener);
		mConnectivityDialog = ResourceManager.buildNoInternetDialog(this);

		// Paired with unregisterReceiver in onDestroy; each receiver registered here is released
		// there.
		registerReceiver(mConnectivityChangeReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		Log.i("Toasted display info : ", ResourceManager.screenWidth + "x"
				+ ResourceManager.screenHeight);

		// Stamps the end time so printRunTime can report the startup duration.
		ResourceManager.endTime = System.nanoTime();
		ResourceManager.printRunTime();
	}

	/**
	 * Reads ResourceManager.loggedInUser, so it must be set before this runs or the name lookup
	 * throws. Shows the user panel and hides the title, progress and form layouts.
	 */
	private void displayLoggedinInfo() {
		String fullName = ResourceManager.loggedInUser.getFirstName() + " "
				+ ResourceManager.loggedInUser.getLastName();
		TextView userName = (TextView) findViewById(R.id.logged_in_user);
		userName.setText(fullName);

		LinearLayout loggedInLayout = (LinearLayout) findViewById(R.id.logged_in_info_layout);
		loggedInLayout.setVisibility(View.VISIBLE);

		LinearLayout layout = (LinearLayout) findViewById(R.id.title);
		layout.setVisibility(View.GONE);

		layout = (LinearLayout) findViewById(R.id.login_progress_layout);
		layout.setVisibility(View.GONE);

		layout = (LinearLayout) findViewById(R.id.login_form_linear_layout);
		layout.setVisibility(View.GONE);
	}

	private void displayForgotPasswordDialog() {
		String url = "https://shop.example:2222/ordering/forgot_password.php";

		// Hands the page address to whatever activity handles ACTION_VIEW, usually a browser.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Pairs the two string arrays by index: names 3 and descriptions 3 give 3 items. A shorter
	 * description array throws ArrayIndexOutOfBoundsException; extra descriptions are ignored.
	 */
	public ArrayList<NavListItem> initNavList() {
		ArrayList<NavListItem> navItems = new ArrayList<NavListItem>();
		String[] naviList;
		String[] naviListDescription;
		Resources res = getResources();

		naviList = res.getStringArray(R.array.navList);
		naviListDescription = res.getStringArray(R.array.navListDescription);

		for (int i = 0; i < naviList.length; i++) {
			navItems.add(new NavListItem(naviList[i], naviListDescription[i]));
		}

		return navItems;

	}

	/**
	 * Clears the static session, then calls saveAccessTokenToPref with the now-null token. It
	 * restores the login views, closes the right drawer and pops every back-stack entry.
	 */
	public void logOut() {

		ResourceManager.isLoggedIn = false;
		ResourceManager.loggedInUser = null;
		ResourceManager.accessToken = null;
		ResourceManager.saveAccessTokenToPref();

		LinearLayout loggedInInfoLayout = (LinearLayout) findViewById(R.id.logged_in_info_layout);
		loggedInInfoLayout.setVisibility(View.GONE);

		LinearLayout layout = (LinearLayout) findViewById(R.id.login_progress_layout);
		layout.setVisibility(View.GONE);

		layout = (LinearLayout) findViewById(R.id.login_form_linear_layout);
		layout.setVisibility(View.VISIBLE);

		layout = (LinearLayout) findViewById(R.id.title);
		layout.setVisibility(View.VISIBLE);

		closeMyDrawer(Gravity.RIGHT);

		// A null name with POP_BACK_STACK_INCLUSIVE pops all entries, leaving the fragment added
		// in onCreate in the container.
		this.getFragmentManager().popBackStack(null,
				FragmentManager.POP_BACK_STACK_INCLUSIVE);

	}

	public void initLoginLayout() {
		TextView loginButton = (TextView) findViewById(R.id.login_button);

		// Kept in a local so the anonymous click listener can pass this activity as the login
		// callback.
		final LoginTask.OnLoginListener loginListener = this;

		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditText usernameField = (EditText) findViewById(R.id.username_field);
				EditText passwordField = (EditText) findViewById(R.id.password_field);

				// An empty username or password does nothing: no task, no message, and the form
				// stays visible.
				if (usernameField.getText().length() == 0
						|| passwordField.getText().length() == 0) {
					return;
				}

				String login = usernameField.getText().toString();
				// Only a hash of the password is passed to LoginTask, as the second argument after
				// the login name.
				String password = ResourceManager.generateHash(passwordField
						.getText().toString());

				new LoginTask(ToastedMainActivity.this, loginListener)
						.execute(login, password);

				// The form is swapped for the progress view after the task starts; onLoginSuccess
				// or onLoginFail later replaces it.
				LinearLayout form = (LinearLayout) findViewById(R.id.login_form_linear_layout);
				form.setVisibility(View.GONE);

				LinearLayout progress = (LinearLayout) findViewById(R.id.login_progress_layout);
				progress.setVisibility(View.VISIBLE);
			}
		});

		LinearLayout registerButton = (LinearLayout) findViewById(R.id.register_now);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final FragmentManager fragmentManager = ToastedMainActivity.this
						.getFragmentManager();
				// Replaces the container content and adds a back-stack entry, so Back returns to
				// the previous fragment.
				fragmentManager
						.beginTransaction()
						.replace(R.id.container, new RegisterFragment(),
								"REGISTER")
						.addToBackStack("REGISTER")
						.commit();
				fragmentManager.executePendingTransactions();
				myDrawer.closeDrawers();
			}
		});

		TextView forgotPassButton = (TextView) findViewById(R.id.forgot_password);

		forgotPassButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displayForgotPasswordDialog();
			}
		});
	}

	@Override
	public void onLocationChanged(Location location) {
		// Keeps the first fix and stops updates at once, so each request yields a single location.
		mLastLocation = location;
		stopLocationUpdates();

	}

	/**
	 * Failures are ignored, so no location request is made and getLastLocation keeps returning
	 * null.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onConnected(Bundle bundle) {
		getLocation();
	}

	/**
	 * Needs a connected client, which is why onConnected calls it. It asks for high-accuracy fixes
	 * every 1000 ms; onLocationChanged ends them after the first.
	 */
	public void getLocation() {
		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(1000);
		locationRequest.setFastestInterval(1000);
		fusedLocationProviderApi = LocationServices.FusedLocationApi;
		fusedLocationProviderApi.requestLocationUpdates(mGoogleApiClient,
				locationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Synchronized so two threads calling it cannot interleave while assigning mGoogleApiClient.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();
	}

	public GoogleApiClient getGoogleApiClient() {
		return mGoogleApiClient;
	}

	/**
	 * Replacing the client does not move callbacks already registered on the old one.
	 */
	public void setGoogleApiClient(GoogleApiClient mGoogleApiClient) {
		this.mGoogleApiClient = mGoogleApiClient;
	}

	public long getLastOrder() {
		return lastOrder;
	}

	public void setLastOrder(long lastOrder) {
		this.lastOrder = lastOrder;
	}

	@Override
	public void onLoginSuccess() {
		// Marks the session logged in, then shows the user's details from
		// ResourceManager.loggedInUser.
		ResourceManager.isLoggedIn = true;

		displayLoggedinInfo();
	}

	@Override
	public void onLoginFail() {
		// Undoes the login click's swap so the user can try again.
		LinearLayout progress = (LinearLayout) findViewById(R.id.login_progress_layout);
		progress.setVisibility(View.GONE);

		LinearLayout form = (LinearLayout) findViewById(R.id.login_form_linear_layout);
		form.setVisibility(View.VISIBLE);

	}

	public void openMyDrawer(int dir) {
		myDrawer.openDrawer(dir);
	}

	public void closeMyDrawer(int dir) {
		myDrawer.closeDrawer(dir);
	}

	/**
	 * Shows a short prompt and opens the right drawer, where the login form lives.
	 */
	public void displayLoginInPopup() {
		Toast.makeText(this, "Please Login!", Toast.LENGTH_SHORT).show();
		openMyDrawer(Gravity.RIGHT);
	}

	/**
	 * Removes this activity's location listener from the fused provider.
	 */
	public void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,
				this);
	}

	/**
	 * Null until the first location fix arrives after connecting.
	 */
	public Location getLastLocation() {
		return mLastLocation;
	}

	/**
	 * Swaps the drawer title, shows the FAQ scroll view and hides both headers. backState 1 makes
	 * the next Back call collapseFaq.
	 */
	public void expandFaq() {
		TextView title = (TextView) findViewById(R.id.left_drawer_title);
		title.setText("FAQ");

		ScrollView sv = (ScrollView) findViewById(R.id.faq_scroll);
		sv.setVisibility(View.VISIBLE);
		// Focus moves into the scroll view so it can be scrolled at once.
		sv.setFocusableInTouchMode(true);
		sv.requestFocus();

		hideAllTitles();

		backState = 1;
	}

	/**
	 * Restores the drawer title and headers and resets backState so Back falls through to the
	 * drawers again.
	 */
	public void collapseFaq() {
		TextView title = (TextView) findViewById(R.id.left_drawer_title);
		title.setText("Settings.");

		ScrollView sv = (ScrollView) findViewById(R.id.faq_scroll);
		sv.setVisibility(View.GONE);

		showAllTitles();

		backState = 0;
	}

	/**
	 * Works like expandFaq for the legal panel; backState 2 routes Back to collapseLegal.
	 */
	public void expandLegal() {
		TextView title = (TextView) findViewById(R.id.left_drawer_title);
		title.setText("Legal");

		ScrollView sv = (ScrollView) findViewById(R.id.legal_scroll);
		sv.setVisibility(View.VISIBLE);
		sv.setFocusableInTouchMode(true);
		sv.requestFocus();

		hideAllTitles();

		backState = 2;
	}

	public void collapseLegal() {
		TextView title = (TextView) findViewById(R.id.left_drawer_title);
		title.setText("Settings.");

		ScrollView sv = (ScrollView) findViewById(R.id.legal_scroll);
		sv.setVisibility(View.GONE);

		showAllTitles();

		backState = 0;
	}

	/**
	 * Reached from onBackPressed when backState is 3. Restores the login form and title, hides
	 * progress, then resets backState.
	 */
	private void collapseForgotPassword() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.forgot_password_layout);
		layout.setVisibility(View.GONE);

		layout = (LinearLayout) findViewById(R.id.login_progress_layout);
		layout.setVisibility(View.GONE);

		layout = (LinearLayout) findViewById(R.id.login_form_linear_layout);
		layout.setVisibility(View.VISIBLE);

		layout = (LinearLayout) findViewById(R.id.title);
		layout.setVisibility(View.VISIBLE);

		backState = 0;
	}

	/**
	 * Hidden while a panel is open, so neither header can open a second panel on top.
	 */
	public void hideAllTitles() {
		RelativeLayout faqHeader = (RelativeLayout) findViewById(R.id.faq_header);
		faqHeader.setVisibility(View.GONE);

		RelativeLayout legalHeader = (RelativeLayout) findViewById(R.id.legal_header);
		legalHeader.setVisibility(View.GONE);
	}

	public void showAllTitles() {
		RelativeLayout faqHeader = (RelativeLayout) findViewById(R.id.faq_header);
		faqHeader.setVisibility(View.VISIBLE);

		RelativeLayout legalHeader = (RelativeLayout) findViewById(R.id.legal_header);
		legalHeader.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mConnectivityChangeReceiver);
	}

	public void openFacebookLink(View v) {

		// Builds the intent through ResourceManager and starts it; startActivity throws
		// ActivityNotFoundException if nothing handles the intent.
		Intent i = ResourceManager.newFacebookIntent(getPackageManager(), null);
		startActivity(i);

	}

	public void openTwitterLink(View v) {
		Intent i = ResourceManager.newTwitterIntent(getPackageManager(), null);
		startActivity(i);
	}

	public void openInstagramLink(View v) {
		Intent instagram = ResourceManager.newInstagramIntent(getPackageManager(),
				null);
		startActivity(instagram);
	}

	/**
	 * Takes a View so it matches a click-handler signature. Opens the profile editor with a
	 * back-stack entry, then closes any open drawer.
	 */
	public void openEditProfileFragment(View v){
		final FragmentManager fragmentManager = ToastedMainActivity.this
				.getFragmentManager();
		fragmentManager
				.beginTransaction()
				.replace(R.id.container, new EditProfileFragment(),
						"EDITPROFILE")
				.addToBackStack("EDITPROFILE")
				.commit();
		fragmentManager.executePendingTransactions();
		myDrawer.closeDrawers();
	}

}
