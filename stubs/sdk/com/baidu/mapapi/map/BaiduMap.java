// Stand-in for Baidu's BaiduMap: keeps the location layer, location data, overlays and map status it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MapStatus mapStatus = new MapStatus(null, 12);
    private final List<Overlay> overlays = new ArrayList<>();

    BaiduMap() {
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    /**
     * The overlay is only listed, never drawn.
     */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions o : options) {
            added.add(addOverlay(o));
        }
        return added;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // Takes the new status at once and draws nothing; Baidu animates the map to it.
        mapStatus = update.applyTo(mapStatus);
    }
}
