// Stand-in for the hybrid-app engine's web view (the host program that loads the module; no
// registry serves it). Here the page is a plain layout in an Activity that views are put into.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.RelativeLayout;

public class UZWebView extends RelativeLayout {
    public UZWebView(Context context) {
        super(context);
    }
}
