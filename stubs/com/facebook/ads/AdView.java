/*
 * Stand-in for the ad SDK's banner view, which is not rebuilt here. MyPhotoThemeActivity only
 * declares a field of this type; it shows no ads.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    public AdView(Context context) {
        super(context);
    }
}
