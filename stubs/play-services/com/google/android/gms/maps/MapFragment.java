// Stand-in for the Google Play services class com.google.android.gms.maps.MapFragment, not the real one.
// Its view is a plain light-coloured FrameLayout; a tap on it becomes a map click around the camera target.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {

    private GoogleMapOptions options;
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public static MapFragment newInstance(GoogleMapOptions options) {
        MapFragment fragment = new MapFragment();
        fragment.options = options;
        return fragment;
    }

    /**
     * Delivers the map at once when the view exists, otherwise once it has been created.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            callback.onMapReady(getMap());
        } else {
            waiting.add(callback);
        }
    }

    private GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(options != null ? options.camera : null);
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFE8E4D8);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onTap(v, event.getX(), event.getY());
                }
                // Every touch is consumed, so a drag never pans the camera as it would on a real
                // map.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(getMap());
        }
    }

    private void onTap(View v, float x, float y) {
        GoogleMap googleMap = getMap();
        CameraPosition camera = googleMap.getCameraPosition();
        // A linear scale with 256-pixel tiles that ignores the Mercator projection, tilt, bearing
        // and screen density. At zoom 2 one pixel is 360/1024 ≈ 0.35°, so a tap 100 px right of
        // centre adds about 35° of longitude.
        double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, camera.zoom));
        double latitude = camera.target.latitude + (v.getHeight() / 2.0 - y) * degreesPerPixel;
        double longitude = camera.target.longitude + (x - v.getWidth() / 2.0) * degreesPerPixel;
        if (googleMap.clickListener != null) {
            googleMap.clickListener.onMapClick(new LatLng(latitude, longitude));
        }
    }
}
