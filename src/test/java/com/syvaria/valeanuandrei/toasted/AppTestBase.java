/*
 * A base class for tests that drive the app against a local shop server. Before each test,
 * ResourceManager's static login, order and new-user state is reset, and a server is started on
 * the URL held in the Server string resource; after the test, it is stopped. Helpers launch the
 * app through SplashActivity, log in from the drawer, and read the orders the server stored. They
 * also poll a condition while alternately idling the main looper and sleeping, so that background
 * work can land.
 */
package com.syvaria.valeanuandrei.toasted;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.syvaria.valeanuandrei.toasted.Parts.Order;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import shopstub.ShopServer;

/**
 * Starts the shop server stand-in for each test and opens the app from its launcher, as a user
 * would. ResourceManager's static state outlives a test in Robolectric, so it is reset here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Tests may stop or replace the server; setting this to null makes stopServer skip it.
     */
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        ResourceManager.isLoggedIn = false;
        ResourceManager.isConnectedToInternet = true;
        ResourceManager.loggedInUser = null;
        ResourceManager.accessToken = null;
        ResourceManager.order = new Order();
        // A fresh empty order and cleared lists keep one test's cart and signup data out of the
        // next.
        ResourceManager.OrderInfoList = null;
        ResourceManager.newUser = null;
        server = ShopServer.start(RuntimeEnvironment.getApplication().getString(R.string.Server));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds, letting background tasks finish. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // There are 200 rounds, each advancing the looper 25 ms and then sleeping 25 ms in real
        // time, so about five seconds in all. The final call runs the condition once more and
        // fails the test if it still does not hold.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        assertTrue("condition never held", condition.call());
    }

    /** Launches the app and returns the main activity that the launcher opens. */
    protected ToastedMainActivity launch() throws Exception {
        final ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash screen starts the main activity on its own, so the test waits for that launch
        // and then builds the activity from the same intent.
        waitFor(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(splash.get()).getNextStartedActivity();
        return (ToastedMainActivity) Robolectric.buildActivity(ToastedMainActivity.class, intent).setup().get();
    }

    /** Logs in from the right drawer as a user would. */
    protected static void logIn(final ToastedMainActivity activity, String username, String password) throws Exception {
        ((android.widget.EditText) activity.findViewById(R.id.username_field)).setText(username);
        ((android.widget.EditText) activity.findViewById(R.id.password_field)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
        // The wait ends when either layout is visible: the form again (the login was refused) or
        // the logged-in block (it was accepted).
        waitFor(() -> activity.findViewById(R.id.login_form_linear_layout).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.logged_in_info_layout).getVisibility() == View.VISIBLE);
    }

    /** The orders the server stand-in stored (it has no request that returns their lines). */
    @SuppressWarnings("unchecked")
    protected List<JSONObject> storedOrders() throws Exception {
        // The list is read through reflection from ShopServer's private "orders" field; renaming
        // that field breaks this only when a test runs.
        Field f = ShopServer.class.getDeclaredField("orders");
        f.setAccessible(true);
        return (List<JSONObject>) f.get(server);
    }

    /** Waits for the right drawer to open; Robolectric draws no frames, so the slide is stepped here. */
    protected static void waitForRightDrawer(Activity activity) throws Exception {
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        waitFor(() -> {
            // Each round steps the drawer's slide by one scroll computation, until the drawer
            // reports itself open.
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.RIGHT);
        });
    }

    protected static Fragment shown(Activity activity) {
        // Idling first lets pending fragment transactions commit. The result is null when the
        // container holds no fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }
}
