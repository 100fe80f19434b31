/*
 * Exercises the menu and order screens opened from the start screen: each menu's product list, the
 * quantity dialog, the running total, the order list with its modifiers, and the JSON line sent to
 * the server. The main field holds the activity that openMenu launched. The helpers all read views
 * from whatever fragment shown(main) returns at that moment, so each step looks the screen up
 * again after a click instead of keeping old views. Quantities are set by dragging the real
 * NumberPicker with touch events. Totals are checked as split whole and decimal texts on the menu,
 * and as one text on the order screen.
 */
package com.syvaria.valeanuandrei.toasted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.syvaria.valeanuandrei.toasted.Parts.MenuFragment;
import com.syvaria.valeanuandrei.toasted.Parts.OrderFragment;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


// Tall enough that the order screen's list gets room under its fixed rows.
@Config(qualifiers = "h800dp")
public class MenuOrderTest extends AppTestBase {
    /**
     * Set by openMenu, and every other helper reads through it, so openMenu must run first in each
     * test.
     */
    private ToastedMainActivity main;

    private void openMenu(boolean loggedIn) throws Exception {
        main = launch();
        if (loggedIn) {
            logIn(main, "maria", "toasted123");
        }
        main.findViewById(R.id.imageButton).performClick();
    }

    private View view(int id) {
        return shown(main).getView().findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(shown(main).getView(), id);
    }

    private ListView list() {
        return (ListView) view(android.R.id.list);
    }

    private View row(int i) {
        return list().getChildAt(i); // the lists here are short and unscrolled
    }

    private int vis(int row, int id) {
        return row(row).findViewById(id).getVisibility();
    }

    /**
     * Taps the i-th entry of the horizontal menu strip, then calls shown so that later reads see
     * the fragment as it is after the tap.
     */
    private void menu(int i) {
        ((ViewGroup) view(R.id.LinearLayoutInsideScrollView)).getChildAt(i).performClick();
        shown(main);
    }

    private void click(int row, int id) {
        row(row).findViewById(id).performClick();
        shown(main);
    }

    /**
     * Tapping a row's cart button opens the quantity dialog. The picker is taken from the latest
     * dialog, so only that dialog is reached.
     */
    private NumberPicker openDialog(int row) {
        click(row, R.id.cart_button);
        return (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker);
    }

    /**
     * The picker must land exactly on qty before accept, so a failed drag fails here rather than
     * in the totals.
     */
    private void add(int row, int qty) {
        NumberPicker picker = openDialog(row);
        drag(picker, qty);
        assertEquals(qty, picker.getValue());
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        shown(main);
    }

    /** Drags the wheel as a finger would: up raises the value, down lowers it. */
    private static void drag(NumberPicker picker, int value) {
        // Starts at the picker's centre and moves the finger 2 px and 100 ms per step. The loop
        // ends when the value matches or after 3000 moves. A target outside the picker's range
        // therefore runs all 3000 moves and ends with the value at its bound.
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        long t = 0;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < 3000 && picker.getValue() != value; i++) {
            // Moving up (a smaller y) raises the value; moving down lowers it.
            y += picker.getValue() < value ? -2 : 2;
            picker.dispatchTouchEvent(MotionEvent.obtain(0, t += 100, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(0, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Opens the modifier list with the order row's button5, clicks a modifier row, and requires
     * the order screen to be shown again.
     */
    private void pickModifier(int orderRow, int modifierRow) {
        click(orderRow, R.id.button5);
        list().performItemClick(row(modifierRow), modifierRow, modifierRow);
        assertTrue(shown(main) instanceof OrderFragment);
    }

    @Test
    public void menuListsTheTappedMenusProducts() throws Exception {
        openMenu(false);
        ViewGroup slider = (ViewGroup) view(R.id.LinearLayoutInsideScrollView);
        // Three menus sit in the strip. The first is selected, with three products; its first row
        // shows the plain price 12.5 and an image loaded from the saved product file.
        assertEquals(3, slider.getChildCount());
        assertEquals("Burgers", text(R.id.listTitle));
        assertEquals(3, list().getCount());
        assertEquals("Classic burger", text(row(0), R.id.item_title));
        assertEquals("Beef, cheese, lettuce", text(row(0), R.id.item_description));
        assertEquals("12.5", text(row(0), R.id.item_price));
        ImageView image = (ImageView) row(0).findViewById(R.id.item_image);
        assertTrue(shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath()
                .endsWith("/products/classic_burger.png"));

        // The selected menu entry is drawn at alpha 1 and the others at 0.3.
        assertEquals(1f, slider.getChildAt(0).getAlpha(), 0f);
        menu(1);
        assertEquals(1f, slider.getChildAt(1).getAlpha(), 0f);
        assertEquals(0.3f, slider.getChildAt(0).getAlpha(), 0f);
        assertEquals("Sandwiches", text(R.id.listTitle));
        assertEquals(2, list().getCount());
        assertEquals("Tuna melt", text(row(1), R.id.item_title));
    }

    @Test
    public void cartDialogAddsTheChosenQuantityAndCancelAddsNothing() throws Exception {
        openMenu(false);
        // Three of the 12.5 product become three separate basket items. 3 × 12.5 = 37.50, shown
        // split as 37 and .50 SR.
        add(0, 3);
        assertEquals(3, ResourceManager.order.getItems().size());
        assertEquals("37", text(R.id.current_price_view));
        assertEquals(".50 SR", text(R.id.current_price_view_decimal));
        assertEquals(View.VISIBLE, vis(0, R.id.check_mark));
        assertEquals("Qty: 3", text(row(0), R.id.cart_button));
        assertEquals(View.GONE, vis(1, R.id.check_mark));

        NumberPicker picker = openDialog(1);
        // Dragging toward 0 stops at 1 and toward 100 stops at 99, the picker's bounds. Cancel
        // then leaves the basket at three items.
        drag(picker, 0);
        assertEquals(1, picker.getValue());
        drag(picker, 100);
        assertEquals(99, picker.getValue());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(3, ResourceManager.order.getItems().size());

        // The dialog opens at 1, so accepting at once adds one more: 4 × 12.5 = 50.00.
        openDialog(0); // accepted as it opens: one more
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        assertEquals("Qty: 4", text(row(0), R.id.cart_button));
        assertEquals("50", text(R.id.current_price_view));
        assertEquals(".00 SR", text(R.id.current_price_view_decimal));
    }

    @Test
    public void placeOrderAsksToLogInWhenLoggedOut() throws Exception {
        openMenu(false);
        // Logged out, placing the order only shows a login toast. The test waits for the right
        // drawer and checks that the menu is still shown.
        view(R.id.button).performClick();
        assertEquals("Please Login!", ShadowToast.getTextOfLatestToast());
        waitForRightDrawer(main);
        assertTrue(shown(main) instanceof MenuFragment);
    }

    @Test
    public void orderScreenListsEachItemAndDeleteUpdatesTheTotal() throws Exception {
        openMenu(true);
        // One of row 0 at 12.5 and two of row 1 make three order lines. The total is 34.5, so each
        // row-1 item costs (34.5 − 12.5) / 2 = 11.0.
        add(0, 1);
        add(1, 2);
        view(R.id.button).performClick();
        assertTrue(shown(main) instanceof OrderFragment);
        assertEquals(3, list().getCount());
        assertEquals("Classic burger", text(row(0), R.id.text));
        assertEquals("12.5 SR", text(row(0), R.id.price));
        assertEquals("34.5 SR", text(R.id.current_price_view));

        // Deleting the first line removes its 12.5, which leaves 22.0 with the second product
        // first.
        click(0, R.id.deleteButton);
        assertEquals(2, list().getCount());
        assertEquals("Chicken burger", text(row(0), R.id.text));
        assertEquals("22.0 SR", text(R.id.current_price_view));
    }

    @Test
    public void pickedModifierGoesUnderItsOwnLineAndCountsInTheTotal() throws Exception {
        openMenu(true);
        add(0, 2);
        view(R.id.button).performClick();
        // The modifier screen opened for a burger line shows one entry in its strip. Back leaves
        // it without a pick.
        click(1, R.id.button5);
        assertEquals(1, ((ViewGroup) view(R.id.LinearLayoutInsideScrollView)).getChildCount());
        main.onBackPressed();
        pickModifier(1, 1);
        assertEquals(0, ((ViewGroup) row(0).findViewById(R.id.mylayout)).getChildCount());
        assertEquals("Bacon", text(row(1), R.id.modifier_name));
        assertEquals("27.5 SR", text(R.id.current_price_view));

        // Reopening the modifier list for that line shows the picked entry checked and the other
        // one unchecked.
        click(1, R.id.button5);
        assertEquals(View.VISIBLE, vis(1, R.id.check_mark));
        assertEquals(View.GONE, vis(0, R.id.check_mark));
        main.onBackPressed();
        // Removing the modifier takes its 2.5 off, which brings the total back to 25.0.
        click(1, R.id.deleteModifierButton);
        assertEquals("25.0 SR", text(R.id.current_price_view));
    }

    @Test
    public void sentOrderLineCarriesTheItemAndItsModifiers() throws Exception {
        openMenu(true);
        add(0, 1);
        view(R.id.button).performClick();
        pickModifier(0, 0);
        // The order can be paid and sent only after its branch has moved off -1.
        waitFor(() -> ResourceManager.order.getBranch() != -1); // home address picked
        view(R.id.cash_payment).performClick();
        view(R.id.button6).performClick();
        waitFor(() -> "Your order # 1 has been sent".equals(ShadowToast.getTextOfLatestToast()));

        JSONArray lines = storedOrders().get(0).getJSONArray("lines");
        assertEquals(1, lines.length());
        // The single line holds product 101 at 12.5 with modifier 501 at 1.0, as flattened by
        // fields.
        assertEquals("101 Classic burger 12.5 + 501 Cheese 1.0", fields(lines.getJSONObject(0)));
    }

    /**
     * Flattens a line as "ID NAME PRICE", then appends each entry of MODIFIERS the same way,
     * recursively, after " + ". A missing MODIFIERS array adds nothing.
     */
    private static String fields(JSONObject o) throws Exception {
        String s = o.getInt("ID") + " " + o.getString("NAME") + " " + o.getDouble("PRICE");
        JSONArray mods = o.optJSONArray("MODIFIERS");
        for (int i = 0; mods != null && i < mods.length(); i++) {
            s += " + " + fields(mods.getJSONObject(i));
        }
        return s;
    }

    @Test
    public void longPressedProductStillListsWhenItsMenuIsShownAgain() throws Exception {
        openMenu(false);
        ListView list = list();
        // A long press switches the product's state in the shared menusArray from 0 to 1, and a
        // second press switches it back. Leaving the menu and showing it again must still list the
        // product.
        list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
        assertEquals(1, ResourceManager.menusArray.get(0).items.get(0).getState());
        menu(1);
        menu(0);
        assertEquals("Classic burger", text(row(0), R.id.item_title));
        list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
        assertEquals(0, ResourceManager.menusArray.get(0).items.get(0).getState());
    }
}
