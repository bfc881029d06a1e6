// Stand-in for the hybrid-app engine's module base class (the host program that loads the module;
// no registry serves it). It puts views into the page or into a frame of it.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
    }

    public Context context() {
        return mWebView.getContext();
    }

    public Activity activity() {
        return (Activity) mWebView.getContext();
    }

    /**
     * Adds the view to the frame named frameName (a child view of the page tagged with that name),
     * or to the page itself when the name is empty or names no frame. The stand-in page doesn't
     * scroll, so fixed and the last flag change nothing here.
     */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String frameName,
                                      boolean fixed, boolean flag) {
        View frame = TextUtils.isEmpty(frameName) ? null : mWebView.findViewWithTag(frameName);
        ViewGroup parent = frame instanceof ViewGroup ? (ViewGroup) frame : mWebView;
        parent.addView(view, params);
    }

    /** Takes the view out of its parent; null or a view already out is left alone. */
    public void removeViewFromCurWindow(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
