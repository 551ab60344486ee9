// Stand-in for MoPub's banner view (no ad network here): a blank 320 x 50 dp banner.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public MoPubView(Context context) {
        super(context);
    }

    public int getAdWidth() {
        return 320;
    }

    public int getAdHeight() {
        return 50;
    }
}
