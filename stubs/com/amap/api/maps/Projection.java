// Stand-in for the AMap map SDK's Projection (the map SDK is not served): converts between points and screen
// pixels of the map view for the current camera (Web Mercator, 256-pixel tiles, camera target at the centre).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    static double worldX(double lon, float zoom) {
        return (lon + 180.0) / 360.0 * 256.0 * Math.pow(2, zoom);
    }

    static double worldY(double lat, float zoom) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256.0 * Math.pow(2, zoom);
    }

    public Point toScreenLocation(LatLng p) {
        double cx = worldX(camera.target.longitude, camera.zoom), cy = worldY(camera.target.latitude, camera.zoom);
        return new Point((int) Math.round(worldX(p.longitude, camera.zoom) - cx + width / 2.0),
                (int) Math.round(worldY(p.latitude, camera.zoom) - cy + height / 2.0));
    }

    public LatLng fromScreenLocation(Point pt) {
        double size = 256.0 * Math.pow(2, camera.zoom);
        double x = worldX(camera.target.longitude, camera.zoom) + pt.x - width / 2.0;
        double y = worldY(camera.target.latitude, camera.zoom) + pt.y - height / 2.0;
        double lon = x / size * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * y / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lon);
    }
}
