// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the navigation view: the plain map view, with the navigation view's listener and mode.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import com.amap.api.maps.TextureMapView;

/**
 * No guidance buttons: only onNaviViewLoaded ever reaches the listener.
 */
public class AMapNaviView extends TextureMapView {
    private AMapNaviViewListener listener;
    private int naviMode;
    private boolean loaded;

    public AMapNaviView(Context context) {
        super(context);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMapNaviView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** onNaviViewLoaded follows the first layout. */
    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
        if (loaded) loaded();
    }

    public int getNaviMode() {
        return naviMode;
    }

    /** 0 car-up, 1 north-up. */
    public void setNaviMode(int mode) {
        // Only stored: unlike the AMap view, the map orientation never changes.
        naviMode = mode;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded && getWidth() > 0) {
            loaded = true;
            loaded();
        }
    }

    private void loaded() {
        final AMapNaviViewListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(l::onNaviViewLoaded);
    }
}
