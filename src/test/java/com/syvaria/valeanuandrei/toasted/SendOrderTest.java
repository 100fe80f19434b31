/*
 * Runs the whole checkout against the local test server. A product goes into the basket, the
 * delivery place is chosen from the location spinner, a branch is set from that place, and the
 * order is sent and read back through storedOrders(). checkout is shared with TrackOrderTest and
 * only leaves the order screen open. Branch lookup and sending finish asynchronously, so the tests
 * poll ResourceManager.order and the activity's last order number through waitFor.
 */
package com.syvaria.valeanuandrei.toasted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;

import com.syvaria.valeanuandrei.toasted.Services.FetchAddressIntentService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class SendOrderTest extends AppTestBase {

    /** Puts a Classic burger in the basket through the menu and opens the order screen. */
    static void checkout(ToastedMainActivity main) throws Exception {
        main.findViewById(R.id.imageButton).performClick();
        shown(main);
        ((ListFragment) main.getFragmentManager().findFragmentById(R.id.item_list_in_menu)).getListView()
                .getChildAt(0).findViewById(R.id.cart_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        main.findViewById(R.id.button).performClick();
    }

    /**
     * Joins every spinner entry with a trailing bar, so an empty spinner gives an empty string.
     */
    private static String spinnerItems(ToastedMainActivity main) {
        Spinner spinner = main.findViewById(R.id.location_spinner);
        String s = "";
        for (int i = 0; i < spinner.getCount(); i++) s += spinner.getItemAtPosition(i) + "|";
        return s;
    }

    /** Robolectric keeps a Geocoder answer per instance, and the service makes its own Geocoder. */
    @Test
    @Config(shadows = GeocoderAnswer.class)
    public void currentPositionOrderGoesToTheClosestBranchWithTheFoundAddress() throws Exception {
        final ToastedMainActivity main = launch();
        shown(main);
        // The fix is simulated before login and checkout, so the spinner starts with Current
        // Position and the order takes these coordinates.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.48);
        fix.setLongitude(39.22);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        logIn(main, "maria", "toasted123");
        checkout(main);
        waitFor(() -> ResourceManager.order.getBranch() != -1);

        assertEquals("Current Position|[Home]12 Palm Street, Jeddah, Saudi Arabia|", spinnerItems(main));
        // Branch 3 is chosen for this fix, and the toast names it.
        assertEquals(3, ResourceManager.order.getBranch());
        assertEquals("Your order will come from South", ShadowToast.getTextOfLatestToast());
        assertEquals(21.48, ResourceManager.order.getLocation().getLatitude(), 1e-9);

        // The checkout started the address service. Its intent is replayed into a service built
        // here, because Robolectric only records started services and does not run them.
        Intent intent = shadowOf(main.getApplication()).getNextStartedService();
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "5 Sea Road");
        address.setLocality("Jeddah");
        address.setCountryName("Saudi Arabia");
        // GeocoderAnswer is the shadow set by @Config, and its static answer is what the service's
        // own Geocoder returns.
        GeocoderAnswer.answer = Collections.singletonList(address);
        final FetchAddressIntentService service = Robolectric.buildService(FetchAddressIntentService.class, intent)
                .create().startCommand(0, 1).get();
        // The answer reaches the fragment on the service's thread here; it is done when the service stops.
        waitFor(() -> shadowOf(service).isStoppedBySelf());

        main.findViewById(R.id.credit_card).performClick();
        main.findViewById(R.id.button6).performClick();
        // The basket is emptied as soon as send is tapped, before the server has answered.
        assertTrue(ResourceManager.order.isEmpty());
        waitFor(() -> main.getLastOrder() != -1);

        assertEquals(1, main.getLastOrder());
        assertEquals("Your order # 1 has been sent", ShadowToast.getTextOfLatestToast());
        JSONObject order = storedOrders().get(0);
        // The stored order has the geocoded address instead of the home one, branch 3, payment 1
        // for card and the 12.5 total.
        assertEquals("5 Sea Road, Jeddah, Saudi Arabia", order.getString("address"));
        assertEquals(3, order.getInt("branch"));
        assertEquals(1, order.getInt("payment"));
        assertEquals(12.5, order.getDouble("price"), 1e-9);
        assertEquals(101, order.getJSONArray("lines").getJSONObject(0).getInt("ID"));
    }

    @Test
    public void homeAndWorkAreOfferedByLabelAndWorkOrderIsPaidInCash() throws Exception {
        // maria gets a work address near the North branch on the server before she logs in.
        HttpURLConnection con = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.Server)
                + "orderingRequests/updateProfile.php").openConnection();
        // Posts a profile JSON to the server's update endpoint: home at 21.53/39.20 and work at
        // 21.56/39.19, each with street, city and country. The request must return status 200.
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(("{\"id\":\"1\",\"username\":\"maria\",\"password\":\"NULL\",\"has_home_address\":1,\"has_work_address\":1,\"lati1\":\"21.5300\",\"longi1\":\"39.2000\","
                    + "\"street\":\"12 Palm Street\",\"city\":\"Jeddah\",\"country\":\"Saudi Arabia\",\"lati2\":\"21.56\","
                    + "\"longi2\":\"39.19\",\"alt_street\":\"1 Port Road\",\"alt_city\":\"Jeddah\",\"alt_country\":\"Saudi Arabia\"}")
                    .getBytes("UTF-8"));
        }
        assertEquals(200, con.getResponseCode());

        final ToastedMainActivity main = launch();
        logIn(main, "maria", "toasted123");
        checkout(main);
        // With no fix, the first spinner entry is Home, and its branch is 2.
        waitFor(() -> ResourceManager.order.getBranch() == 2);
        // No fix yet: the list starts with Home, and the Work entry moves up to position 1.
        assertEquals("[Home]12 Palm Street, Jeddah, Saudi Arabia|[Work]1 Port Road, Jeddah, Saudi Arabia|", spinnerItems(main));
        ((Spinner) main.findViewById(R.id.location_spinner)).setSelection(1);
        waitFor(() -> ResourceManager.order.getBranch() == 1);
        assertEquals(21.56, ResourceManager.order.getLocation().getLatitude(), 1e-9);

        main.findViewById(R.id.cash_payment).performClick();
        main.findViewById(R.id.button6).performClick();
        waitFor(() -> main.getLastOrder() != -1);

        JSONObject order = storedOrders().get(0);
        assertEquals("1 Port Road, Jeddah, Saudi Arabia", order.getString("address"));
        assertEquals(1, order.getInt("branch"));
        // Paying in cash is stored as payment 0.
        assertEquals(0, order.getInt("payment"));
    }

    @Test
    public void nothingIsSentWithoutBranchOrPaymentAndAFailedSendIsReported() throws Exception {
        final ToastedMainActivity main = launch();
        logIn(main, "maria", "toasted123");
        checkout(main);
        // Sent before the closest branch has come back.
        main.findViewById(R.id.button6).performClick();
        // With the branch still at -1, send only shows this toast.
        assertEquals("Please select the location where the items will be delivered", ShadowToast.getTextOfLatestToast());

        waitFor(() -> ResourceManager.order.getBranch() == 2);
        // With a branch but no payment chosen, send does nothing: the basket stays full, no order
        // number is set and the server stores nothing.
        main.findViewById(R.id.button6).performClick();
        shown(main);
        assertFalse(ResourceManager.order.isEmpty());
        assertEquals(-1, main.getLastOrder());
        assertTrue(storedOrders().isEmpty());

        // With the server stopped, the send fails, the error toast shows and the last order stays
        // -1.
        server.stop();
        server = null;
        main.findViewById(R.id.cash_payment).performClick();
        main.findViewById(R.id.button6).performClick();
        waitFor(() -> "Your order could not be sent, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, main.getLastOrder());
    }
}
