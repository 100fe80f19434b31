/*
 * Posts an order array to the server in the background and, on the main thread, records the id it
 * returns as the activity's last order. A null reply means the order was not sent: a long toast
 * asks the user to try again, and the last order stays as it was.
 */
package com.syvaria.valeanuandrei.toasted.Tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import com.syvaria.valeanuandrei.toasted.ResourceManager;
import com.syvaria.valeanuandrei.toasted.ToastedMainActivity;

import org.json.JSONArray;

/**
 * Posts the order that Order.createJSONOrder built; the server answers with the new order's id,
 * which becomes the activity's last order.
 */
public class SendOrderToServerTask extends AsyncTask<JSONArray, Integer, String> {

    private ToastedMainActivity activity;

    public SendOrderToServerTask(ToastedMainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(JSONArray... arrays) {
        // The whole reply body is returned unparsed; onPostExecute reads it as the order id.
        return ResourceManager.sendRequest("orderingRequests/sendOrder.php", arrays[0].toString());
    }

    @Override
    protected void onPostExecute(String orderId) {
        if (orderId == null) {
            Toast.makeText(activity, "Your order could not be sent, please try again", Toast.LENGTH_LONG).show();
            return;
        }
        // The reply is trimmed before parsing, so a trailing newline such as "42\n" still gives
        // 42, and the toast shows the same trimmed id.
        activity.setLastOrder(Long.parseLong(orderId.trim()));
        Toast.makeText(activity, "Your order # " + orderId.trim() + " has been sent", Toast.LENGTH_LONG).show();
    }
}
