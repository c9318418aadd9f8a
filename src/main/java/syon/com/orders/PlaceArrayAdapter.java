package syon.com.orders;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Place suggestion adapter bound to the Places client. It keeps the area that biases the
 * suggestions and the type filter, and holds the client only while FreeBusiness reports it
 * connected.
 */
public class PlaceArrayAdapter extends ArrayAdapter<String> {
    private GoogleApiClient mGoogleApiClient;
    private final LatLngBounds mBounds;
    private final Object mPlaceFilter;

    public PlaceArrayAdapter(Context context, int resource, LatLngBounds bounds, Object filter) {
        super(context, resource);
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        mGoogleApiClient = googleApiClient;
    }
}
