package com.zalvorio.enwepoker;

import android.content.Context;

import com.facebook.internal.AttributionIdentifiers;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host is a device without Google Play services: the Facebook SDK's bind to the advertising-id
 * service fails, as bindService would there (the host would otherwise hand it a null binder).
 */
@Implements(AttributionIdentifiers.class)
public class ShadowAttributionIdentifiers {

    @Implementation
    protected static AttributionIdentifiers getAndroidIdViaService(Context context) {
        return null;
    }
}
