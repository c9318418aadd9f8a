package syon.com.orders;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Place suggestion adapter bound to the Places client, which it holds only while FreeBusiness
 * reports it connected. The bias bounds and filter are accepted as the Places API takes them;
 * FreeBusiness's suggestions come from PlacesTask instead.
 */
public class PlaceArrayAdapter extends ArrayAdapter<String> {
    private GoogleApiClient mGoogleApiClient;

    public PlaceArrayAdapter(Context context, int resource, LatLngBounds bounds, Object filter) {
        super(context, resource);
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;
    }
}
