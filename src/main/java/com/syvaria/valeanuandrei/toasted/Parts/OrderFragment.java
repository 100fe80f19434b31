/*
 * Shows the checkout screen for the shared ResourceManager.order: it lists the items, shows the
 * price, and lets the user pick a delivery location and a payment type, then send the order.
 * Picking a spinner entry turns it into a Location, stores it on the order and starts
 * GetClosestBranchToUser. For the current position it also starts FetchAddressIntentService, and
 * the address that comes back through AddressResultReceiver is the street text sent with the
 * order. The send button needs a branch, a non-empty order and a payment type. It builds the JSON
 * through createJSONOrder, hands it to SendOrderToServerTask and then replaces the shared order
 * with a new one.
 */
package com.syvaria.valeanuandrei.toasted.Parts;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syvaria.valeanuandrei.toasted.AddressResultReceiver;
import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;
import com.syvaria.valeanuandrei.toasted.Services.FetchAddressIntentService;
import com.syvaria.valeanuandrei.toasted.Tasks.GetClosestBranchToUser;
import com.syvaria.valeanuandrei.toasted.Tasks.SendOrderToServerTask;
import com.syvaria.valeanuandrei.toasted.ToastedMainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderFragment extends Fragment implements OrderAdapter.OnItemDeletedListener, AddressResultReceiver.OnAddressReceived {


    /**
     * Kept as a field so onItemDeleted can refresh the price text after the view has been built.
     */
    TextView priceView;

    private int deliveryAddressFlag = -1; // 0 means the user chose his current position, 1 means he chose the primary address, 2 means he chose his secondary address
    /**
     * Created in onViewCreated with this fragment as its listener; the same instance is put into
     * the address service intent and read back in onAddressReceived.
     */
    private AddressResultReceiver myResultReceiver =null;
    private RadioGroup paymentOptions;
    /**
     * Set by the payment radio group, 0 for cash and 1 for credit card; it stays -1 until one is
     * checked, and while it is -1 sending does nothing.
     */
    private int payment_type = -1;
    /**
     * Street, city and country text built in onAddressReceived; it stays null until an address
     * arrives and is passed to createJSONOrder either way.
     */
    private String myCurrentLocationAddress = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_fragment,container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // The adapter is given the shared order's item list; its delete and add-modifier callbacks
        // are wired further down.
        final OrderAdapter adapter = new OrderAdapter(getActivity(), R.layout.list_item_checkout, ResourceManager.order.getItems());
        listView.setAdapter(adapter);

        //set the field for order's price
        ResourceManager.order.calculatePrice();

        priceView = (TextView) view.findViewById(R.id.current_price_view);
        // calculatePrice has to run before getPrice so the text matches the current items; the
        // price is shown with the SR suffix.
        priceView.setText(ResourceManager.order.getPrice() + " SR");

        ImageButton sendOrder = (ImageButton)view.findViewById(R.id.button6);

        // Builds the delivery spinner, whose selection sets the order location and the delivery
        // flag and starts the branch lookup.
        initLocationSpinner(view);

        // getting the fields from the profile
        TextView phoneDisplay = (TextView) view.findViewById(R.id.phone_number_display);
        phoneDisplay.setText(ResourceManager.loggedInUser.getFormatedPhoneNo());


        // Must exist before any spinner selection reaches startIntentService, because that method
        // puts this receiver into the intent.
        myResultReceiver = new AddressResultReceiver(getActivity(), new Handler(), this);
        sendOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // order can be sent to the server
                if(ResourceManager.order.getBranch() == -1) {
                    // A branch of -1 means no branch has been recorded on the order yet; choosing
                    // a delivery location starts GetClosestBranchToUser for that location.
                    Toast.makeText(getActivity(), "Please select the location where the items will be delivered", Toast.LENGTH_LONG).show();
                } else {
                    // make sure the order is not empty, and that the payment type is specified
                    if (ResourceManager.order.isEmpty() || payment_type == -1) {

                    } else {
                        // make a JSONArray for transmitting
                        final JSONArray array = ResourceManager.order.createJSONOrder(deliveryAddressFlag, myCurrentLocationAddress, payment_type);
                        // The JSON is built from the current order before the shared order is
                        // replaced, so the task receives the old contents.
                        new SendOrderToServerTask((ToastedMainActivity)getActivity()).execute(array);

                        // empty the order
                        ResourceManager.order = new Order();
                    }
                }
            }
        });


        adapter.setOnAddModClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                AddModifiersFragment addMod = new AddModifiersFragment();
                Bundle args = new Bundle();
                // The clicked button's tag is read as the item's position in the order and handed
                // to AddModifiersFragment under the key position.
                args.putInt("position", (Integer)v.getTag());
                addMod.setArguments(args);
                // Replaces whatever fills R.id.container and records the step on the back stack,
                // so Back returns to this checkout screen.
                ft.replace(R.id.container, addMod, "ADD");
                ft.addToBackStack("AddModifiersFragment");
                ft.commit();
                // Runs the commit at once instead of on a later pass of the main loop.
                getFragmentManager().executePendingTransactions();
            }
        });

        adapter.setOnItemDeletedListener(this);

        // Looked up through the activity rather than the fragment view, so the radio group must
        // already be in the activity's view hierarchy when this runs.
        paymentOptions= (RadioGroup)getActivity().findViewById(R.id.payment_options);

        paymentOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Any id other than the two payment buttons leaves payment_type unchanged.
                switch(checkedId) {
                    case R.id.cash_payment:
                        payment_type = 0;
                        break;
                    case R.id.credit_card:
                        payment_type = 1;
                        break;
                }
            }
        });
    }


    /**
     * Initializes the location spinner
     */
    private void initLocationSpinner(View view) {

        // populate the spinner
        final ArrayList<CharSequence> list = new ArrayList<CharSequence>();
        // Entries go in this order: current position when a last location exists, then the home
        // address, then the work address, each only when present; an empty list leaves the spinner
        // with nothing to select.
        if(((ToastedMainActivity)getActivity()).getLastLocation() != null) {  // the positon of the user is correctly maintained
            list.add("Current Position");
        }
        if(ResourceManager.loggedInUser.getPrimaryAddress() != null) {
            list.add("[Home]"+ResourceManager.loggedInUser.getPrimaryAddress());
        }
        if(ResourceManager.loggedInUser.getSecondaryAddress() != null) {
            list.add("[Work]"+ResourceManager.loggedInUser.getSecondaryAddress());

        }
        //initializing the delivery location spinner

        final Spinner locationSpinner = (Spinner) view.findViewById(R.id.location_spinner);

        ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<CharSequence>(
                getActivity(), android.R.layout.simple_spinner_item, list);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        locationSpinner.setAdapter(spinnerAdapter);
        locationSpinner.setSelection(0);
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ToastedMainActivity activity = (ToastedMainActivity)getActivity();
                int addressIndex = -1;
                // The chosen label is mapped back to an address kind by comparing it with the same
                // prefixed strings built above. For example, [Home] plus the primary address gives
                // 1.
                if(list.get(position).equals("Current Position"))
                    addressIndex = 0;
                if(list.get(position).equals("[Home]"+ResourceManager.loggedInUser.getPrimaryAddress()))
                    addressIndex = 1;
                if(list.get(position).equals("[Work]"+ResourceManager.loggedInUser.getSecondaryAddress()))
                    addressIndex = 2;
                // If no label matches, addressIndex stays -1, no case runs and nothing on the
                // order changes.
                switch(addressIndex) {
                    case 0: { // user want to use his current location as address
                        Location loc = activity.getLastLocation();

                        // The location is stored even when it is null; the branch lookup and
                        // reverse geocoding start only for a non-null fix.
                        ResourceManager.order.setLocation(loc);

                        if (loc != null) {
                            new GetClosestBranchToUser(getActivity()).execute(loc);
                        }
                        if (loc != null)
                            startIntentService(loc);
                        deliveryAddressFlag = 0;
                    } break;
                    case 1: { // user wants to use his primary address
                        Location loc = new Location("database provider");

                        // The saved latitude and longitude strings are parsed as doubles; the
                        // provider name only labels the Location.
                        loc.setLatitude(Double.parseDouble(ResourceManager.loggedInUser.getLati1()));
                        loc.setLongitude(Double.parseDouble(ResourceManager.loggedInUser.getLongi1()));

                        ResourceManager.order.setLocation(loc);

                        // Unlike the current position, no address lookup starts here, so
                        // myCurrentLocationAddress keeps whatever it held.
                        new GetClosestBranchToUser(getActivity()).execute(loc);

                        deliveryAddressFlag = 1;
                    } break;
                    case 2: { // user wants to use his secondary address
                        Location loc = new Location("database provider");

                        loc.setLatitude(Double.parseDouble(ResourceManager.loggedInUser.getLati2()));
                        loc.setLongitude(Double.parseDouble(ResourceManager.loggedInUser.getLongi2()));

                        ResourceManager.order.setLocation(loc);

                        new GetClosestBranchToUser(getActivity()).execute(loc);

                        deliveryAddressFlag = 2;
                    } break;
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void onItemDeleted() {
        // Called through OrderAdapter.OnItemDeletedListener; recomputes the price before reading
        // it, as onViewCreated does.
        ResourceManager.order.calculatePrice();
        priceView.setText(ResourceManager.order.getPrice() + " SR");
    }

    @Override
    public void onAddressReceived() {
        try {
            // Joins three fields of the receiver's JSON address, so STREET A, CITY B and COUNTRY C
            // give "A, B, C". If any field is missing, the JSONException leaves the previous value
            // in place.
            myCurrentLocationAddress = myResultReceiver.getJSONAddress().getString("STREET") + ", " + myResultReceiver.getJSONAddress().getString("CITY") + ", " + myResultReceiver.getJSONAddress().getString("COUNTRY");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
     protected void startIntentService(Location myLocation) {
         //Creating an intent for intentService
         if(myLocation != null) {
             // The service gets the receiver and the location under the package-prefixed extra
             // keys; the receiver was built with this fragment as its OnAddressReceived listener.
             Intent intent = new Intent(getActivity(), FetchAddressIntentService.class);
             //passing the receiver in intent

             intent.putExtra("com.syvaria.valeanuandrei.toasted.RECEIVER", myResultReceiver);
             intent.putExtra("com.syvaria.valeanuandrei.toasted.LOCATION_DATA_EXTRA", myLocation);
             getActivity().startService(intent);
         }else{
             // The only caller here checks for null first, so this branch just shows a generic
             // toast.
             Toast.makeText(getActivity(), "Something went wrong...", Toast.LENGTH_SHORT).show();
         }
     }
}
