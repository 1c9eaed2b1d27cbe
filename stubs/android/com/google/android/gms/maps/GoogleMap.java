// Stand-in for Google Maps' GoogleMap (the renderer needs Google Play services): keeps the markers
// and the last camera update, and shows each marker as a text line with its title and snippet.
package com.google.android.gms.maps;

import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate cameraUpdate;
    private OnInfoWindowClickListener infoWindowClickListener;
    private ViewGroup markerViews;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        if (markerViews != null)
            showMarker(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        cameraUpdate = update;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * The last update given to animateCamera, or null.
     */
    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }

    /**
     * Shows the kept markers, and those added later, in the given (new) view of the map.
     */
    void setMarkerViews(ViewGroup markerViews) {
        this.markerViews = markerViews;
        for (Marker marker : markers)
            showMarker(marker);
    }

    private void showMarker(final Marker marker) {
        TextView view = new TextView(markerViews.getContext());
        view.setText(marker.getTitle() + "\n" + marker.getSnippet());
        view.setPadding(24, 16, 24, 16);
        view.setOnClickListener(v -> {
            if (infoWindowClickListener != null)
                infoWindowClickListener.onInfoWindowClick(marker);
        });
        markerViews.addView(view);
    }
}
