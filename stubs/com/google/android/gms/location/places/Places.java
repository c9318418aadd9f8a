/*
 * Stand-in for Google Play services' Places entry point (not served on Maven Central): only the
 * API key that FreeBusiness adds to its client.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api GEO_DATA_API = new Api();

    private Places() {
    }
}
