/*
 * Tests the Track order screen: order numbers listed newest first, the status image and countdown
 * of a tapped order, feedback, refresh, and leaving before the orders arrive. sendOrder places one
 * real order through SendOrderTest.checkout and returns to the start screen. trackOrders opens the
 * list and waits until its content is visible. Statuses are set on the server between sends, so
 * each test logs in first and builds its own order history.
 */
package com.syvaria.valeanuandrei.toasted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvaria.valeanuandrei.toasted.Parts.OrderFeedbackFragment;
import com.syvaria.valeanuandrei.toasted.Parts.OrderInfoFragment;
import com.syvaria.valeanuandrei.toasted.Parts.TaskSelectionFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TrackOrderTest extends AppTestBase {

    /** Sends one Classic burger for home delivery, paid in cash, and goes back to the start screen. */
    private static void sendOrder(final ToastedMainActivity main) throws Exception {
        // Keeps the current number so that the wait below ends only once a new number has been
        // set. The two backs leave the order screen and then the menu.
        final long last = main.getLastOrder();
        SendOrderTest.checkout(main);
        waitFor(() -> ResourceManager.order.getBranch() != -1);
        main.findViewById(R.id.cash_payment).performClick();
        main.findViewById(R.id.button6).performClick();
        waitFor(() -> main.getLastOrder() != last);
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(shown(main) instanceof TaskSelectionFragment);
    }

    /** Opens "Track order" and waits for its list; the list's rows are its children. */
    private static ListView trackOrders(final ToastedMainActivity main) throws Exception {
        main.findViewById(R.id.imageButton2).performClick();
        // The list is filled asynchronously, and the test treats visible content as the end of
        // that fetch.
        waitFor(() -> main.findViewById(R.id.track_order_content).getVisibility() == View.VISIBLE);
        return (ListView) shown(main).getView().findViewById(android.R.id.list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutTrackOrderAsksToLogIn() throws Exception {
        final ToastedMainActivity main = launch();
        main.findViewById(R.id.imageButton2).performClick();

        assertEquals("Please Login!", ShadowToast.getTextOfLatestToast());
        waitForRightDrawer(main);
        assertTrue(shown(main) instanceof TaskSelectionFragment);
    }

    @Test
    public void leavingBeforeTheOrdersArriveIsHarmless() throws Exception {
        final ToastedMainActivity main = launch();
        logIn(main, "maria", "toasted123");
        final View progress;
        synchronized (server) { // the server stand-in answers only once the screen is left
            main.findViewById(R.id.imageButton2).performClick();
            progress = main.findViewById(R.id.get_orders_progress_bar);
            main.onBackPressed();
            assertTrue(shown(main) instanceof TaskSelectionFragment);
        }
        // Even though the screen was left, the progress bar must still end GONE once the late
        // answer arrives.
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void ordersAreListedNewestFirstWithTheCompletedCheck() throws Exception {
        ToastedMainActivity main = launch();
        logIn(main, "maria", "toasted123");
        sendOrder(main);
        sendOrder(main);
        // Order 1 is marked completed, so its row shows the check icon and the row for order 2
        // does not.
        server.setOrderStatus("1", "completed");

        ListView list = trackOrders(main);

        assertEquals(2, list.getChildCount());
        assertEquals("Order # 2", text(list.getChildAt(0), R.id.order_number));
        assertEquals("Made  just moments ago..", text(list.getChildAt(0), R.id.order_date));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.order_completed_check_icon).getVisibility());
        assertEquals("Order # 1", text(list.getChildAt(1), R.id.order_number));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.order_completed_check_icon).getVisibility());
    }

    @Test
    public void tappedOrderShowsItsStatusCountdownAndFeedback() throws Exception {
        ToastedMainActivity main = launch();
        logIn(main, "maria", "toasted123");
        sendOrder(main);
        sendOrder(main);
        sendOrder(main);
        server.setOrderStatus("1", "completed");
        server.setOrderStatus("2", "out for delivery");
        // The images are indexed by list row. Row 0 is order 3, with no status set; row 1 is order
        // 2, out for delivery; row 2 is order 1, completed.
        int[] images = {R.drawable.radio_buttons_1, R.drawable.radio_buttons_2, R.drawable.radio_buttons_3};

        View details = null;
        for (int row = 0; row < 3; row++) {
            ListView list = trackOrders(main);
            // Because the list is newest first, row r opens order 3 − r.
            list.performItemClick(list.getChildAt(row), row, row);
            details = shown(main).getView();
            assertTrue(shown(main) instanceof OrderInfoFragment);
            assertEquals("Order # " + (3 - row), text(details, R.id.order_number));
            assertEquals("Made  just moments ago..", text(details, R.id.order_date));
            assertEquals(images[row], shadowOf(details.findViewById(R.id.status_image).getBackground()).getCreatedFromResId());
            if (row < 2) {
                // Two backs leave the details and then the list, so the next pass opens the list
                // again from the start screen.
                main.onBackPressed();
                main.onBackPressed();
                shown(main);
            }
        }

        // Order 1 stays open: the countdown ticks on the main looper's clock, then the completed message shows.
        assertEquals("5", text(details, R.id.timer_seconds));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of looper time takes the countdown from 5 to 4. Five more seconds pass its
        // end, which hides the timer and shows the completed message.
        assertEquals("4", text(details, R.id.timer_seconds));
        assertEquals(View.GONE, details.findViewById(R.id.completed_message).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, details.findViewById(R.id.completed_message).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.timer).getVisibility());

        // Feedback opens for the same order number as the details screen.
        details.findViewById(R.id.feedback_button).performClick();
        assertTrue(shown(main) instanceof OrderFeedbackFragment);
        assertEquals("Order # 1", text(shown(main).getView(), R.id.order_number));
    }

    @Test
    public void refreshShowsAnOrderSentSinceAndItsRowOpensThatOrder() throws Exception {
        ToastedMainActivity main = launch();
        logIn(main, "maria", "toasted123");
        sendOrder(main);
        assertEquals("Order # 1", text(trackOrders(main).getChildAt(0), R.id.order_number));
        main.onBackPressed();
        shown(main);
        sendOrder(main);

        // The second visit shows the cached list; Refresh fetches it again.
        ListView list = trackOrders(main);
        // The earlier list reference is read after the refresh, so it must be the same view that
        // now holds both orders.
        main.findViewById(R.id.refresh_button).performClick();
        waitFor(() -> main.findViewById(R.id.track_order_content).getVisibility() == View.VISIBLE);
        shown(main);

        assertEquals(2, list.getChildCount());
        assertEquals("Order # 2", text(list.getChildAt(0), R.id.order_number));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Order # 2", text(shown(main).getView(), R.id.order_number));
    }
}
