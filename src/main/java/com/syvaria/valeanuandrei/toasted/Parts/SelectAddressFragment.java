/*
 * Lets the user pick a home or work address on a map and writes the chosen address and coordinates
 * into the shared new-user record. onViewCreated first fills a working copy, tempUserData, from
 * the logged-in user or from the user being registered, then sets up the map, the Save button and
 * the radio buttons. A map tap stores the coordinates for the current address type, drops a marker
 * and starts a reverse-lookup service. When that service answers through AddressResultReceiver,
 * onAddressReceived fills the street, city and country fields and copies them into tempUserData.
 * Save copies each address whose flag is 1 into ResourceManager.newUser and pops the back stack;
 * typeOfAddress, set by the radio buttons, picks which of the two address slots each step reads or
 * writes.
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
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syvaria.valeanuandrei.toasted.AddressResultReceiver;
import com.syvaria.valeanuandrei.toasted.R;
import com.syvaria.valeanuandrei.toasted.ResourceManager;
import com.syvaria.valeanuandrei.toasted.Services.FetchAddressIntentService;
import com.syvaria.valeanuandrei.toasted.ToastedMainActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressFragment extends Fragment implements OnMapReadyCallback, AddressResultReceiver.OnAddressReceived {

    AddressResultReceiver.OnAddressReceived listener;

    private LatLngBounds ROMANIA;
    /**
     * The map child fragment added into R.id.map_container by initMap. The GoogleMap below stays
     * null until onMapReady runs, and showAddress returns early until then.
     */
    private MapFragment myMap;
    private GoogleMap myGooglemap;
    /**
     * The one marker on the map. Each placement removes the previous marker first, so at most one
     * shows, whether it came from a tap or from a saved address.
     */
    private Marker myMarker = null;
    /**
     * 1 selects the home slot (lati/longi and street/city/country) and 2 the work slot
     * (lati2/longi2 and the alt fields). Any other value matches no switch case in this class, so
     * nothing is read or stored for it.
     */
    private int typeOfAddress = 1;
    public TextView selectedLocation;
    private RegisterUserData tempUserData = new RegisterUserData();
    /**
     * Becomes true only on a map tap. Until then Save shows a toast and keeps the screen open,
     * even when a saved address is already drawn.
     */
    private boolean canSave = false;
    /**
     * The last tapped point, which is the location sent to the lookup service; startIntentService
     * shows an error toast instead when it is null.
     */
    private Location myLocation = null;
    /**
     * Created in onViewCreated with this fragment as its callback, and put into each lookup Intent
     * so the service can report back.
     */
    private AddressResultReceiver myResultReceiver = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching; the framework adds the returned view to container itself.
        return inflater.inflate(R.layout.select_address_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ROMANIA = LatLngBounds.builder().include(new LatLng(44.41670, 26.10000)).build();

        // The Handler is created on the main thread, so results the receiver delivers through it,
        // and so onAddressReceived, run on that thread.
        myResultReceiver = new AddressResultReceiver(getActivity(), new Handler(), this);
        listener = this;

        // A logged-in user's stored addresses take precedence over the registration record. A
        // slot's flag is set only when its latitude string is non-empty; for example, an empty
        // getLati2() leaves the work flag unset while the other work fields are still copied.
        if (ResourceManager.loggedInUser != null) {
            if (ResourceManager.loggedInUser.getLati1().length() > 0) {
                tempUserData.setHasHomeAddress(1);
            }

            if (ResourceManager.loggedInUser.getLati2().length() > 0) {
                tempUserData.setHasWorkAddress(1);
            }

            tempUserData.setLati(ResourceManager.loggedInUser.getLati1());
            tempUserData.setLongi(ResourceManager.loggedInUser.getLongi1());
            tempUserData.setLati2(ResourceManager.loggedInUser.getLati2());
            tempUserData.setLongi2(ResourceManager.loggedInUser.getLongi2());
            tempUserData.setStreet(ResourceManager.loggedInUser.getAddressStreet());
            tempUserData.setCity(ResourceManager.loggedInUser.getAddressCity());
            tempUserData.setCountry(ResourceManager.loggedInUser.getAddressCountry());
            tempUserData.setAltStreet(ResourceManager.loggedInUser.getAltAddressStreet());
            tempUserData.setAltCity(ResourceManager.loggedInUser.getAltAddressCity());
            tempUserData.setAltCountry(ResourceManager.loggedInUser.getAltAddressCountry());
        } else {
            // A user being registered has their addresses and flags copied when either flag is 1,
            // so the saved addresses show again. Otherwise tempUserData keeps its defaults.
            if (ResourceManager.newUser != null) {
                if (ResourceManager.newUser.getHasHomeAddress() == 1 || ResourceManager.newUser.getHasWorkAddress() == 1) {
                    tempUserData.setHasHomeAddress(ResourceManager.newUser.getHasHomeAddress());
                    tempUserData.setHasWorkAddress(ResourceManager.newUser.getHasWorkAddress());
                    tempUserData.setLati(ResourceManager.newUser.getLati());
                    tempUserData.setLongi(ResourceManager.newUser.getLongi());
                    tempUserData.setLati2(ResourceManager.newUser.getLati2());
                    tempUserData.setLongi2(ResourceManager.newUser.getLongi2());

                    tempUserData.setStreet(ResourceManager.newUser.getStreet());
                    tempUserData.setCity(ResourceManager.newUser.getCity());
                    tempUserData.setCountry(ResourceManager.newUser.getCountry());

                    tempUserData.setAltStreet(ResourceManager.newUser.getAltStreet());
                    tempUserData.setAltCity(ResourceManager.newUser.getAltCity());
                    tempUserData.setAltCountry(ResourceManager.newUser.getAltCountry());
                }
            }
        }

        // initMap only starts an asynchronous map load, so the home address is drawn later in
        // onMapReady. The buttons are wired after tempUserData is filled, so their handlers see
        // its flags.
        initMap();
        initSaveButton();
        initRadioButtons();
    }

    private void initRadioButtons() {
        // Views are found through the activity, so these ids must be in the activity's view
        // hierarchy, which holds this fragment's inflated layout by the time onViewCreated runs.
        final RadioButton radioHome = (RadioButton) getActivity().findViewById(R.id.radio_home);
        final RadioButton radioWork = (RadioButton) getActivity().findViewById(R.id.radio_work);
        RadioGroup radioGroup = (RadioGroup) getActivity().findViewById(R.id.type_of_address_radio_group);

        // Makes Home the starting choice to match typeOfAddress = 1; check() does not call the
        // click listeners below.
        radioGroup.check(R.id.radio_home);
        radioHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioHome.setChecked(true);
                SelectAddressFragment.this.typeOfAddress = 1;

                // Choosing a slot that has an address redraws it. Choosing an empty slot only
                // clears the text fields and leaves the previous marker on the map.
                if (tempUserData.getHasHomeAddress() == 1) {
                    showAddress(typeOfAddress);
                } else {
                    clearAddress();
                }
            }
        });

        radioWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioWork.setChecked(true);
                SelectAddressFragment.this.typeOfAddress = 2;

                if (tempUserData.getHasWorkAddress() == 1) {
                    showAddress(typeOfAddress);
                } else {
                    clearAddress();
                }
            }
        });
    }

    /**
     * Empties the three text fields without touching tempUserData, so a slot's values survive and
     * come back when its radio button is picked again.
     */
    private void clearAddress() {
        EditText Street = (EditText) getActivity().findViewById(R.id.street);
        EditText City = (EditText) getActivity().findViewById(R.id.city);
        EditText Country = (EditText) getActivity().findViewById(R.id.country);

        Street.getText().clear();
        City.getText().clear();
        Country.getText().clear();
    }

    /**
     * Acts only when both coordinate strings are non-empty. They are parsed with
     * Double.parseDouble, so they must be numeric text such as the strings saveTempCoord writes.
     * Does nothing until onMapReady has set myGooglemap; onMapReady shows the home address then.
     */
    private void showAddress(int typeOfAddress) {
        if (myGooglemap == null) {
            return;
        }
        EditText Street = (EditText) getActivity().findViewById(R.id.street);
        EditText City = (EditText) getActivity().findViewById(R.id.city);
        EditText Country = (EditText) getActivity().findViewById(R.id.country);

        switch (typeOfAddress) {
            case 1:
                if (!tempUserData.getLati().equals("") && !tempUserData.getLongi().equals("")) {
                    Street.setText(tempUserData.getStreet());
                    City.setText(tempUserData.getCity());
                    Country.setText(tempUserData.getCountry());

                    LatLng finalPosition = new LatLng(Double.parseDouble(tempUserData.getLati()), Double.parseDouble(tempUserData.getLongi()));

                    // The marker is replaced, not moved, so its title always names the slot being
                    // shown.
                    if (myMarker == null) {
                        myMarker = myGooglemap.addMarker(new MarkerOptions()
                                .position(finalPosition)
                                .title("Home address"));
                    } else {
                        myMarker.remove();
                        myMarker = myGooglemap.addMarker(new MarkerOptions()
                                .position(finalPosition)
                                .title("Home address"));
                    }

                    // Centres on the address at zoom 12 with no tilt and no bearing, the same view
                    // initMap starts with.
                    myGooglemap.animateCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(finalPosition, 12, 0, 0)
                    ));
                }
                break;
            case 2:
                // The work slot mirrors the home case but reads lati2/longi2 and the alternative
                // street, city and country.
                if (!tempUserData.getLati2().equals("") && !tempUserData.getLongi2().equals("")) {
                    Street.setText(tempUserData.getAltStreet());
                    City.setText(tempUserData.getAltCity());
                    Country.setText(tempUserData.getAltCountry());

                    LatLng finalPosition;

                    finalPosition = new LatLng(Double.parseDouble(tempUserData.getLati2()), Double.parseDouble(tempUserData.getLongi2()));
                    if (myMarker == null) {
                        myMarker = myGooglemap.addMarker(new MarkerOptions()
                                .position(finalPosition)
                                .title("Work address"));
                    } else {
                        myMarker.remove();
                        myMarker = myGooglemap.addMarker(new MarkerOptions()
                                .position(finalPosition)
                                .title("Work address"));
                    }

                    myGooglemap.animateCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(finalPosition, 12, 0, 0)
                    ));
                }
                break;
        }
    }

    /**
     * Copies the three text fields into the slot chosen by typeOfAddress and marks that slot as
     * having an address. Home values are stored only when the street field is non-empty; work
     * values are stored even when all three are empty. Coordinates are not handled here, because
     * saveTempCoord stores them on the map tap.
     */
    private void saveTempAddress(int typeOfAddress) {
        EditText Street = (EditText) getActivity().findViewById(R.id.street);
        EditText City = (EditText) getActivity().findViewById(R.id.city);
        EditText Country = (EditText) getActivity().findViewById(R.id.country);

        switch (typeOfAddress) {
            case 1:
                if (Street.getText().length() != 0) {
                    tempUserData.setStreet(Street.getText().toString());
                    tempUserData.setCity(City.getText().toString());
                    tempUserData.setCountry(Country.getText().toString());
                    tempUserData.setHasHomeAddress(1);
                }
                break;
            case 2:
                tempUserData.setAltStreet(Street.getText().toString());
                tempUserData.setAltCity(City.getText().toString());
                tempUserData.setAltCountry(Country.getText().toString());
                tempUserData.setHasWorkAddress(1);
                break;
        }
    }

    private void initSaveButton() {
        TextView save = (TextView) getActivity().findViewById(R.id.save);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canSave) {
                    Toast.makeText(getActivity(), "Please pick a location on the map so we can provide a good experience for you.", Toast.LENGTH_SHORT).show();
                } else {
                    // Only slots flagged 1 are copied, so an untouched slot keeps whatever
                    // ResourceManager.newUser already held. newUser must be non-null when Save is
                    // pressed.
                    if (tempUserData.getHasHomeAddress() == 1) {
                        ResourceManager.newUser.setStreet(tempUserData.getStreet());
                        ResourceManager.newUser.setCity(tempUserData.getCity());
                        ResourceManager.newUser.setCountry(tempUserData.getCountry());
                        ResourceManager.newUser.setHasHomeAddress(1);
                        ResourceManager.newUser.setLongi(tempUserData.getLongi());
                        ResourceManager.newUser.setLati(tempUserData.getLati());
                    }

                    if (tempUserData.getHasWorkAddress() == 1) {
                        ResourceManager.newUser.setAltStreet(tempUserData.getAltStreet());
                        ResourceManager.newUser.setAltCity(tempUserData.getAltCity());
                        ResourceManager.newUser.setAltCountry(tempUserData.getAltCountry());
                        ResourceManager.newUser.setHasWorkAddress(1);
                        ResourceManager.newUser.setLongi2(tempUserData.getLongi2());
                        ResourceManager.newUser.setLati2(tempUserData.getLati2());
                    }

                    // Returns to the previous screen. A lookup answer that arrives after this
                    // point is dropped by the isAdded check in onAddressReceived.
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    //------------------------- MAP INITIALIZATION CODE -----------------------------

    private void initMap() {
        // The cast requires the host activity to be ToastedMainActivity.
        ToastedMainActivity t = (ToastedMainActivity) getActivity();
        LatLng initialPosition;

        // Starts at the activity's last known location when there is one, otherwise at a fixed
        // fallback point; either way the zoom is 12.
        if (t.getLastLocation() != null) {
            initialPosition = new LatLng(t.getLastLocation().getLatitude(), t.getLastLocation().getLongitude());
        } else {
            initialPosition = new LatLng(21.534221, 39.202202);
        }

        // Turns off the compass, tilt gestures, map toolbar and zoom buttons, leaving taps and pan
        // or pinch gestures.
        GoogleMapOptions options = new GoogleMapOptions();
        options.compassEnabled(false)
                .tiltGesturesEnabled(false)
                .mapToolbarEnabled(false)
                .camera(new CameraPosition(initialPosition, 12, 0, 0))
                .zoomControlsEnabled(false);

        myMap = MapFragment.newInstance(options);

        // The map is added through this fragment's FragmentManager into the map_container view of
        // the inflated layout.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map_container, myMap);
        fragmentTransaction.commit();

        // onMapReady is called once the map can be used; until then taps have no listener and
        // myGooglemap is null.
        myMap.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        myGooglemap = googleMap;

        myGooglemap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(final LatLng latLng) {
                // A Location is built because the lookup Intent carries a Location, not a LatLng;
                // the provider string is only a label.
                myLocation = new Location("dummyProvider");
                myLocation.setLongitude(latLng.longitude);
                myLocation.setLatitude(latLng.latitude);
                // typeOfAddress is read at tap time, so a tap made after choosing Work writes
                // lati2/longi2.
                saveTempCoord(SelectAddressFragment.this.typeOfAddress, myLocation);
                // Save is enabled as soon as the coordinates are stored, without waiting for the
                // lookup to return an address.
                canSave = true;

                startIntentService();

                if (myMarker == null) {
                    // A tapped point's marker is titled with the LatLng's string form, not with a
                    // slot name.
                    myMarker = myGooglemap.addMarker(new MarkerOptions()
                            .position(latLng)
                            .title(latLng.toString()));
                } else {
                    myMarker.remove();
                    myMarker = myGooglemap.addMarker(new MarkerOptions().position(latLng).title(latLng.toString()));
                }
            }
        });

        // Only the home slot is drawn at start, because the radio group starts on Home.
        if (tempUserData.getHasHomeAddress() == 1) {
            showAddress(1);
        }
    }

    /**
     * Stores coordinates as strings built by concatenation, so a latitude of 44.4167 becomes
     * "44.4167". showAddress later reads it back with Double.parseDouble. A type other than 1 or 2
     * stores nothing.
     */
    private void saveTempCoord(int typeOfAddress, Location location) {
        switch (typeOfAddress) {
            case 1:
                tempUserData.setLongi(location.getLongitude() + "");
                tempUserData.setLati(location.getLatitude() + "");
                break;
            case 2:
                tempUserData.setLongi2(location.getLongitude() + "");
                tempUserData.setLati2(location.getLatitude() + "");
                break;
        }
    }

    protected void startIntentService() {
        if (myLocation != null) {
            // The receiver and the tapped point travel to FetchAddressIntentService as Intent
            // extras under these two keys.
            Intent intent = new Intent(getActivity(), FetchAddressIntentService.class);
            intent.putExtra("com.syvaria.valeanuandrei.toasted.RECEIVER", myResultReceiver);
            intent.putExtra("com.syvaria.valeanuandrei.toasted.LOCATION_DATA_EXTRA", myLocation);
            getActivity().startService(intent);
        } else {
            Toast.makeText(getActivity(), "Something went wrong...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAddressReceived() {
        // The lookup can answer after Save has already closed this screen.
        if (isAdded()) {
            // Reads the address the receiver holds from the service's reply.
            populateRegistrationForms(myResultReceiver.getJSONAddress());
        }
    }

    /**
     * Populates the address fields with the values received from the address lookup
     */
    private void populateRegistrationForms(JSONObject jsonAddress) {
        EditText Street = (EditText) getActivity().findViewById(R.id.street);
        EditText City = (EditText) getActivity().findViewById(R.id.city);
        EditText Country = (EditText) getActivity().findViewById(R.id.country);

        try {
            // getString throws JSONException when a key is missing. The fields already set keep
            // their new text, later fields keep their old text, the slot flag is not set, and the
            // stack trace is printed.
            Street.setText(jsonAddress.getString("STREET"));
            City.setText(jsonAddress.getString("CITY"));
            Country.setText(jsonAddress.getString("COUNTRY"));

            switch (typeOfAddress) {
                case 1:
                    tempUserData.setHasHomeAddress(1);
                    break;
                case 2:
                    tempUserData.setHasWorkAddress(1);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a JSON error, so whatever the fields hold at that moment is copied into
        // the current slot.
        saveTempAddress(typeOfAddress);
    }
}
