/*
 * Fetches the logged-in user's orders from the server and fills the shared
 * ResourceManager.OrderInfoList, which the constructor empties first. doInBackground sends a GET
 * with the user ID given to execute, reads the whole body as one string, parses it as a JSON array
 * and turns its objects into OrderInfo entries. onPreExecute shows the spinner and hides the order
 * content. onPostExecute always reverses that, but calls the listener only when both the fetch and
 * the parse succeeded. The list is filled on the background thread, so it is complete by the time
 * onGotOrders runs.
 */
package com.syvaria.valeanuandrei.toasted.Tasks;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvaria.valeanuandrei.toasted.Parts.OrderInfo;
import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;
import com.syvaria.valeanuandrei.toasted.ToastedMainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetOrdersForLoggedInUser extends AsyncTask<String, Integer, Boolean>{

    private ToastedMainActivity activity;

    private OnGotOrdersListener listener;

    private String responseString;

    private ProgressBar progressBar;

    private RelativeLayout trackOrderContent;

    public interface OnGotOrdersListener{
        void onGotOrders();
    }

    public GetOrdersForLoggedInUser(ToastedMainActivity activity, OnGotOrdersListener listener) {
        this.activity = activity;
        // Both views are looked up once here, so the activity's layout must already hold the
        // get_orders_progress_bar and track_order_content IDs.
        this.progressBar = (ProgressBar) activity.findViewById(R.id.get_orders_progress_bar);
        this.listener = listener;
        trackOrderContent = (RelativeLayout) activity.findViewById(R.id.track_order_content);
        // This empties the shared order list when the task is constructed, so earlier orders are
        // gone before the task runs, even if the request later fails. The list itself is kept,
        // because the track-order list view shows it.
        if (ResourceManager.OrderInfoList == null) {
            ResourceManager.OrderInfoList = new ArrayList<>();
        } else {
            ResourceManager.OrderInfoList.clear();
        }
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // The first argument to execute is the user ID that is placed in the query string.
        String userID = strings[0];

        try {
            URL url = new URL(activity.getString(R.string.Server) + "orderingRequests/getOrdersForUser.php?user=" + userID);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");

            InputStream is = con.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer response = new StringBuffer(); // or StringBuilder
            String line;
            // Lines are appended without separators, which the JSON parser does not need.
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }
            rd.close();
            responseString = response.toString();

            JSONArray array = new JSONArray(responseString);
            parseOrderInfoList(array);

            con.getResponseCode();

            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any caught error ends here, so the listener is not called and the shared list stays as
        // the constructor left it, empty.
        return false;
    }

    /**
     * Builds a local list first and copies it afterwards, so a JSONException on any order leaves
     * the shared list untouched rather than half filled.
     */
    private void parseOrderInfoList(JSONArray array) throws JSONException {
        ArrayList<OrderInfo> list = new ArrayList<>();
        // Starts at the second-to-last index, so the final array element is never read and the
        // others are added in reverse order; with 4 elements, indices 2, 1 and 0 are added.
        for(int i=array.length()-2; i >=0; i--){
            list.add(new OrderInfo(array.getJSONObject(i)));
        }
        for (OrderInfo i : list){
            ResourceManager.OrderInfoList.add(i);
        }
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
        trackOrderContent.setVisibility(View.GONE);
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if(success){
            // The listener fires only on success, but the spinner is hidden and the content shown
            // either way.
            listener.onGotOrders();
        }
        progressBar.setVisibility(View.GONE);
        trackOrderContent.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
