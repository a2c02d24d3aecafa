// Stand-in for the ad SDK's banner, which is not rebuilt here: a plain view that the layout inflates.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
