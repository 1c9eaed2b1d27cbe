/*
 * Shows store locations on an embedded Google map. onCreateView inflates the map layout, attaches
 * a child SupportMapFragment and sets the toolbar title from a stored screen entry. Once the map
 * reports ready, getStoresLocation fetches up to 100 locations over HTTP, saves them to
 * preferences and passes them to addMarkersToMap. The GoogleMap kept in map is the state shared
 * between the ready callback and the marker step, which is why the fetch starts only from
 * onMapReady.
 */
package com.lordelin.digitalchannels.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordelin.digitalchannels.R;
import com.lordelin.digitalchannels.application.AppController;
import com.lordelin.digitalchannels.model.Screen;
import com.lordelin.digitalchannels.model.Store;
import com.lordelin.digitalchannels.model.reponses.ApiResponseLocation;
import com.lordelin.digitalchannels.ui.activity.MainActivity;
import com.lordelin.digitalchannels.util.Logger;
import com.lordelin.digitalchannels.util.PreferencesManager;

public class StoresFragment extends Fragment implements
        OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    /**
     * Set only in onMapReady, and the request that uses it is started from there, so it is
     * non-null by the time markers are added.
     */
    GoogleMap map;
    /**
     * Created once and kept across view recreations, so getMapAsync is registered a single time
     * for this fragment instance.
     */
    SupportMapFragment mapFragment;

    public StoresFragment() {
        // Required empty public constructor
    }

    public static StoresFragment newInstance() {
        StoresFragment fragment = new StoresFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);

        initMap();
        // The title comes from the stored screen entry for the active language; when none is
        // stored the toolbar keeps its current title.
        Screen screen = PreferencesManager.getScreen("Screen_Store_Locations", AppController.getActiveLanguageId());
        if (screen != null) {
            ((MainActivity)getActivity()).setToolbarTitle(screen.getScreenName());
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void initMap() {
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            mapFragment.getMapAsync(StoresFragment.this);
        }

        // The child map fragment is placed into the R.id.map container on every call.
        // commitAllowingStateLoss lets the transaction run even after the host's state was saved,
        // at the cost of it not being restored.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commitAllowingStateLoss();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        getStoresLocation();
    }

    public void getStoresLocation(){
        // A fresh queue is created per call. The finished listener stops it after its single
        // request completes, on success or error, so its dispatcher threads do not linger.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        queue.addRequestFinishedListener(request -> queue.stop());
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET,
                "https://mobileapp.provider.example/api/Location?Page=1&PerPage=100&OrderBy=id&Ascending=false",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        ApiResponseLocation apiResponse = gson.fromJson(response.toString(),
                                new TypeToken<ApiResponseLocation>() {}.getType());

                        // Stores are saved to preferences before markers are drawn, so the saved
                        // list matches what the map shows.
                        PreferencesManager.putStores(apiResponse.getData());
                        addMarkersToMap(map, apiResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.logError("ERROR", error);

                // The error can arrive after the fragment has left its activity; the null check
                // then skips the activity's error handling.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).handleError(error);
                }
            }
        });
        queue.add(stringRequest);
    }

    public void addMarkersToMap(GoogleMap map, ApiResponseLocation stores){
        // An empty data list adds no markers and leaves the camera where it was.
        for (Store store : stores.getData()){
            LatLng coordinate;
            // Description, phone number and working hours are joined with single spaces, e.g.
            // "Centre", "123" and "9-17" give "Centre 123 9-17".
            String snippet = store.getDescription() + " " + store.getPhoneNumber() + " " + store.getWorkingHours();
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(store.getLat(), store.getLng()))
                    .title(store.getTitle())
                    .snippet(snippet));
            coordinate = new LatLng(store.getLat(), store.getLng());
            // The camera is animated to every store in turn at zoom level 12, so it finishes on
            // the last store of the list.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    coordinate, 12);
            map.animateCamera(cameraUpdate);

            map.setOnInfoWindowClickListener(this);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Shows a short toast for a tap on any marker's info window; the marker itself is not
        // inspected.
        Toast.makeText(getContext(), "Info Window long click", Toast.LENGTH_SHORT).show();
    }
}
