/*
 * Runs the app interactively inside Robolectric. It starts the local shop server on the URL held
 * in the app's Server string resource and launches SplashActivity, then reads one command per line
 * from standard input until end of input or "quit". Each command acts on views in the latest
 * dialog or the current activity. After every command, settle advances the main looper, runs
 * address-service starts and follows activity launches. Then show prints the screen as an indented
 * view tree, along with any toast. The server is stopped however the loop ends.
 */
package com.syvaria.valeanuandrei.toasted;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvaria.valeanuandrei.toasted.Services.FetchAddressIntentService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * The app's start on this machine: the shop server stand-in, then the launcher in Robolectric.
 * It reads commands from standard input and prints the screen after each (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
// A phone-sized screen (800dp tall): Robolectric's default 470dp leaves the checkout list no room.
@Config(shadows = GeocoderAnswer.class, qualifiers = "h800dp")
public class StartApp {
    private Activity activity;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShopServer server = ShopServer.start(app.getString(R.string.Server));
        try {
            // The splash screen starts the main activity itself; settle picks up that launch and
            // swaps the activity field.
            activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            settle();
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            // Leading and trailing spaces are ignored, so " quit " also ends the session; blank
            // lines are skipped without being echoed.
            while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    // The limit of 3 keeps the rest of the line whole: "type username a b" gives
                    // "type", "username", "a b". The tap, location and geocoder commands split
                    // that last part again.
                    run(line.trim().split(" ", 3));
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
                settle();
                show();
            }
        } finally {
            server.stop();
        }
    }

    private void run(String[] cmd) {
        switch (cmd[0]) {
            case "click":
                view(cmd[1]).performClick();
                break;
            case "longclick":
            case "item": {
                AdapterView<?> list = (AdapterView<?>) view(cmd[1]);
                int position = Integer.parseInt(cmd[2]);
                // Row views exist only for visible rows, so the child index is the position less
                // the first visible one; a row scrolled off screen gives null.
                View row = list.getChildAt(position - list.getFirstVisiblePosition());
                if (list instanceof Spinner) {
                    // A Spinner reports its choice through selection, so it is selected rather
                    // than clicked; its listener runs while settle idles the looper.
                    list.setSelection(position);
                } else if (cmd[0].equals("item")) {
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else {
                    // The long-click listener is called directly, with the position passed as the
                    // row id; a list without one throws, and the error is printed by the loop.
                    list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
                }
                break;
            }
            case "type":
                EditText field = (EditText) view(cmd[1]);
                field.requestFocus();
                // "type field" with no text clears the field. Focusing it first mirrors the user,
                // so the field that had focus loses it.
                field.setText(cmd.length > 2 ? cmd[2] : "");
                break;
            case "focus":
                view(cmd[1]).requestFocus();
                break;
            case "tap": {
                View v = view(cmd[1]);
                String[] xy = cmd[2].split(" ");
                // The coordinates are relative to the view, for example "tap map 120 200"; DOWN
                // and UP share one timestamp, so the pair counts as a short tap.
                float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
                long now = SystemClock.uptimeMillis();
                v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            case "back":
                // Back closes a showing dialog first, as the phone does; only when no dialog is
                // showing does it go to the activity.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                } else {
                    activity.onBackPressed();
                }
                break;
            case "location": {
                // "location 21.5 39.2" gives cmd[1] "21.5" and cmd[2] "39.2"; they are joined and
                // split again so that latitude and longitude come apart.
                String[] ll = (cmd[1] + " " + cmd[2]).split(" ");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(ll[0]));
                fix.setLongitude(Double.parseDouble(ll[1]));
                fix.setTime(System.currentTimeMillis());
                LocationManager lm = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
                // The fix goes to the location listeners registered with the shadowed
                // LocationManager.
                shadowOf(lm).simulateLocation(fix);
                break;
            }
            case "geocoder": {
                // The address is given as "street|town|country", and the street may contain
                // spaces, so the split pieces are joined again before splitting on '|'. Fewer than
                // three pieces throws.
                String[] parts = (cmd[1] + (cmd.length > 2 ? " " + cmd[2] : "")).split("\\|");
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, parts[0]);
                address.setLocality(parts[1]);
                address.setCountryName(parts[2]);
                // Every later reverse lookup returns this one address, until the next geocoder
                // command.
                GeocoderAnswer.answer = Collections.singletonList(address);
                break;
            }
            default:
                System.out.println("! unknown command " + cmd[0]);
        }
    }

    private View view(String idName) {
        // App ids are tried first and then framework ids, so names from the android package such
        // as those in system dialogs also resolve.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(idName, "id", "android");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched first, because it sits in front of the activity; the
        // activity is searched only when the dialog lacks the view.
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (v == null) {
            v = activity.findViewById(id);
        }
        if (v == null) {
            throw new IllegalArgumentException("no view " + idName + " on this screen");
        }
        return v;
    }

    /**
     * Lets the main looper, the app's background tasks, the address service and new activities
     * run until the app is quiet.
     */
    private void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Forty rounds of 50 ms of looper time plus a 50 ms real sleep give roughly two seconds of
        // both. At most one service start and one activity launch are handled per round.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Robolectric only records started services, so the address service is built and run
            // here by hand. Other recorded starts are taken off the queue and dropped.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && service.getComponent().getClassName().equals(FetchAddressIntentService.class.getName())) {
                Robolectric.buildService(FetchAddressIntentService.class, service).create().startCommand(0, 1);
            }
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                    // Later commands and show act on the new activity; the old one is not finished
                    // here.
                    activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                } else {
                    // Launches outside the app, such as a dial or map intent, are only printed.
                    System.out.println("(opens " + started.getAction() + " " + started.getData() + ")");
                }
            }
            // The real sleep gives AsyncTasks, executor threads and the local server time to
            // answer before the next idle.
            Thread.sleep(50);
        }
    }

    private void show() {
        System.out.println("== " + activity.getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView(), "  [dialog] ");
        }
        print(activity.getWindow().getDecorView(), "  ");
        // Only the latest toast is printed, and the list is cleared below, so each toast appears
        // under the one command that caused it.
        if (!shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().isEmpty()) {
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
        shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().clear();
    }

    private void print(View v, String indent) {
        // Drawers stay INVISIBLE here, since Robolectric draws no frame of their slide: only
        // GONE views are left out.
        if (v.getVisibility() == View.GONE) {
            return;
        }
        // Views with no id, or with an id of -1, print without a name.
        String name = v.getId() > 0 ? activity.getResources().getResourceEntryName(v.getId()) : null;
        // && binds tighter than ||: a view prints if it is a TextView with text, or if it is a
        // named leaf. A named ImageButton, for instance, prints as "id: ImageButton".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 || name != null && !(v instanceof ViewGroup)) {
            String text = v instanceof TextView ? ((TextView) v).getText().toString() : v.getClass().getSimpleName();
            System.out.println(indent + (name != null ? name + ": " : "") + text);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // A named list gets a header line, and its rows are indented two more spaces below it.
            if (name != null && group instanceof AdapterView) {
                System.out.println(indent + name + ":");
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + (group instanceof AdapterView ? "  " : ""));
            }
        }
    }
}
