package com.nortator.jinan;

import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Shadows that make the host behave as Android does. This one lets TabHost run its own code:
 * Robolectric's built-in shadow keeps the tabs out of the TabWidget.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Lets TabSpec keep its own indicator and content, which the real TabHost reads. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * Android parcels a broadcast when it is sent; Robolectric hands the receivers the sender's own
     * Intent later, and JinanService refills its one serviceIntent for every reply meanwhile.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class ParcelledBroadcast extends ShadowContextImpl {
        @Implementation
        protected void sendBroadcast(Intent intent) {
            super.sendBroadcast(new Intent(intent));
        }
    }
}
