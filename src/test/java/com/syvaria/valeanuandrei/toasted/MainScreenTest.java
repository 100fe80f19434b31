/*
 * Drives the launched main activity through Robolectric: the left drawer and its FAQ and Legal
 * panels, how back presses unwind, the navigation list, the external links, recreation,
 * connectivity broadcasts and location fixes. Each test starts from launch() and checks views,
 * started intents, toasts and the shared ResourceManager state. The main looper only advances when
 * a test moves its clock. The idle and slide helpers do that, so that posted callbacks and the
 * drawer animation finish before each assertion. The click helper finds a drawer view by its text
 * and returns the activity that the click started.
 */
package com.syvaria.valeanuandrei.toasted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvaria.valeanuandrei.toasted.Parts.RegisterFragment;
import com.syvaria.valeanuandrei.toasted.Parts.TaskSelectionFragment;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

    /**
     * Moves the main looper's fake clock forward two seconds and runs every task posted in that
     * window, such as broadcast and location callbacks, before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped as frames would step it. */
    private static void slide(View drawer) {
        // Forty steps of 20 ms cover 800 ms of clock time. After each step, computeScroll moves
        // the drawer's scroller to its position for the new time. The final idle runs the
        // callbacks posted once the drawer settles.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        idle();
    }

    /**
     * Looks the view up in the whole activity, so the id must be unique in its layout.
     */
    private static int vis(ToastedMainActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String title(ToastedMainActivity a) {
        return ((TextView) a.findViewById(R.id.left_drawer_title)).getText().toString();
    }

    /**
     * Collects every view under the left drawer whose text matches and clicks the first one. It
     * throws if none matches. It returns the next activity that the shadow recorded as started, or
     * null if the click started none.
     */
    private static Intent click(ToastedMainActivity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.findViewById(R.id.left_drawer).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void leftDrawerPanelsAndBackUnwindStepByStep() throws Exception {
        ToastedMainActivity main = launch();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The button only starts the drawer's animation, so the drawer counts as open only after
        // slide has stepped it.
        main.findViewById(R.id.navi_drawer_button).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        // Pairs are laid out as header then panel: index 2*i is the header to tap and 2*i+1 the
        // panel it reveals, so i=0 is FAQ and i=1 is Legal.
        int[] headers = {R.id.faq_header, R.id.faq_scroll, R.id.legal_header, R.id.legal_scroll};
        String[] titles = {"FAQ", "Legal"};
        for (int i = 0; i < 2; i++) {
            main.findViewById(headers[2 * i]).performClick();
            assertEquals(titles[i], title(main));
            assertEquals(View.VISIBLE, vis(main, headers[2 * i + 1]));
            assertEquals(View.GONE, vis(main, R.id.faq_header));
            assertEquals(View.GONE, vis(main, R.id.legal_header));
            // Back inside an open panel returns to the "Settings." list with both headers and
            // keeps the drawer open, instead of closing the drawer.
            main.onBackPressed();
            slide(drawer);
            assertEquals("Settings.", title(main));
            assertEquals(View.GONE, vis(main, headers[2 * i + 1]));
            assertEquals(View.VISIBLE, vis(main, R.id.faq_header));
            assertEquals(View.VISIBLE, vis(main, R.id.legal_header));
            assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        }

        // With no panel open, back closes the drawer and does not move the task to the background.
        main.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertFalse(shadowOf(main).isTaskMovedToBack());

        // Back from the register fragment first returns to the task-selection screen; only a
        // further back from that start screen moves the task back.
        main.findViewById(R.id.register_now).performClick();
        assertTrue(shown(main) instanceof RegisterFragment);
        main.onBackPressed();
        assertTrue(shown(main) instanceof TaskSelectionFragment);
        assertFalse(shadowOf(main).isTaskMovedToBack());

        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void navigationListShowsEachTitleWithItsDescription() throws Exception {
        ToastedMainActivity main = launch();
        ListView list = (ListView) main.findViewById(R.id.navi_list);
        // Checks by identity that the navigation list is the one inside the left drawer.
        assertTrue(main.findViewById(R.id.left_drawer).findViewById(R.id.navi_list) == list);
        String[] titles = main.getResources().getStringArray(R.array.navList);
        String[] descriptions = main.getResources().getStringArray(R.array.navListDescription);
        // The row count and each row's two texts come from two string arrays, so the arrays must
        // have the same length and the same order. Passing null to getView builds a fresh row.
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.nav_title)).getText().toString());
            assertEquals(descriptions[i], ((TextView) row.findViewById(R.id.nav_description)).getText().toString());
        }
    }

    @Test
    public void socialLinksOpenTheAppWhenInstalledElseTheBrowser() throws Exception {
        ToastedMainActivity main = launch();
        // Only one of the linked apps is installed, so only its intent is pinned to a package. The
        // others carry no package and go to whatever handles the view action.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(main.getPackageManager()).installPackage(twitter);

        Intent facebook = click(main, "Facebook");
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/", facebook.getDataString());
        assertNull(facebook.getPackage());

        Intent tw = click(main, "Twitter");
        assertEquals("https://twitter.com/", tw.getDataString());
        assertEquals("com.twitter.android", tw.getPackage());

        Intent instagram = click(main, "Instagram");
        assertEquals("https://www.instagram.com/", instagram.getDataString());
        assertNull(instagram.getPackage());
    }

    @Test
    public void forgotPasswordOpensItsPageInABrowser() throws Exception {
        ToastedMainActivity main = launch();
        main.findViewById(R.id.forgot_password).performClick();
        // getNextStartedActivity hands back the intent the click started and removes it from the
        // shadow's record.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://shop.example:2222/ordering/forgot_password.php", page.getDataString());
    }

    @Test
    public void recreatedMainScreenKeepsItsLayoutBackAndReceiver() throws Exception {
        // Builds a second activity from the intent that launch() used and runs it through setup.
        // recreate() then destroys it and rebuilds it, as a configuration change would.
        ActivityController<ToastedMainActivity> controller =
                Robolectric.buildActivity(ToastedMainActivity.class, launch().getIntent()).setup();
        controller.recreate();
        ToastedMainActivity main = controller.get();
        // The rebuilt activity still shows the start fragment and still moves the task back on
        // back. The final pause, stop and destroy take it through the rest of its lifecycle.
        assertTrue(shown(main) instanceof TaskSelectionFragment);
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        controller.pause().stop().destroy();
    }

    @Test
    public void connectivityChangesReachTheFlagAndTheUser() throws Exception {
        launch();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There are three steps: a disconnected network, then no active network at all (null),
        // then a connected one. connected[] holds the flag expected after each step.
        NetworkInfo[] states = {ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 1, 0, true, false),
                null, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, true)};
        boolean[] connected = {false, false, true};
        for (int i = 0; i < states.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(states[i]);
            // The broadcast is only delivered when idle runs the main looper.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            assertEquals(connected[i], ResourceManager.isConnectedToInternet);
            String toast = ShadowToast.getTextOfLatestToast();
            // The toast is the same sentence with "not" added when offline, so both offline steps
            // must contain it and the online step must not.
            assertTrue(toast, toast.endsWith(" connected to the internet"));
            assertEquals(!connected[i], toast.contains("not"));
        }
    }

    @Test
    public void locationKeepsTheFirstFixAndStopsListening() throws Exception {
        ToastedMainActivity main = launch();
        idle();
        LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // No fix has reached the activity yet, so its last location starts as null.
        assertNull(main.getLastLocation());

        shadowOf(lm).simulateLocation(fix(21.53, 39.20));
        idle();
        assertEquals(21.53, main.getLastLocation().getLatitude(), 1e-9);

        // A second, different fix leaves the stored latitude at 21.53, which shows that only the
        // first fix was kept and no later update was taken.
        shadowOf(lm).simulateLocation(fix(21.48, 39.22));
        idle();
        assertEquals(21.53, main.getLastLocation().getLatitude(), 1e-9);
    }

    /**
     * Builds a GPS fix stamped with the current elapsed real time.
     */
    private static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }
}
