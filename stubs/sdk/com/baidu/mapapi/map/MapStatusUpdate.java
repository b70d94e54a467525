// Stand-in for Baidu's MapStatusUpdate: a change of the map status (centre, zoom, or the centre of some bounds).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    MapStatus applyTo(MapStatus current) {
        // Bounds set only the centre and keep the zoom; Baidu also zooms to fit them.
        LatLng centre = bounds != null ? bounds.getCenter() : target != null ? target : current.target;
        return new MapStatus(centre, Float.isNaN(zoom) ? current.zoom : zoom);
    }
}
