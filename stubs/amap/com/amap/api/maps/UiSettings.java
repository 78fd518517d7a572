// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the map's control switches (kept, no controls are drawn).
package com.amap.api.maps;

public final class UiSettings {
    private boolean zoomControls = true, myLocationButton;

    UiSettings() {
    }

    public boolean isZoomControlsEnabled() { return zoomControls; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }

    public boolean isMyLocationButtonEnabled() { return myLocationButton; }

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
}
