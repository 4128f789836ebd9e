// Stand-in for the AMap navigation SDK's AMapNavi (the map SDK is not served). Routes are computed from the
// coordinates: straight legs from the start through the way points to the end (with detour alternatives when
// several routes are asked for), their length by great-circle distance and their time at the strategy's
// speed. Navigation steps along the selected route once a second on the main thread and calls the listeners:
// onStartNavi, onLocationChange, onNaviInfoUpdate, onGetNavigationText, then onArriveDestination (and
// onEndEmulatorNavi in emulator mode). In emulator mode the car moves at the emulator speed; in GPS mode it
// is placed where the stand-in location client (com.amap.api.location.AMapLocationClient) reports it.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AMapNavi {
    public static final int GPSNaviMode = 1;
    public static final int EmulatorNaviMode = 2;

    /** Strategy bits made by strategyConvert. */
    private static final int AVOID_CONGESTION = 1, AVOID_HIGHWAY = 2, AVOID_COST = 4, PRIORITISE_HIGHWAY = 8,
            MULTIPLE_ROUTES = 16;
    /** Error code of a calculation without usable points. */
    private static final int ERROR_INVALID_POINTS = 3;
    /** Distance (m) within which the car counts as arrived. */
    private static final float ARRIVE_RADIUS = 30f;
    private static final float WALK_SPEED_MPS = 5f / 3.6f;

    private static AMapNavi instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    private final List<AMapNaviView> views = new ArrayList<>();
    private int selectedId = -1;
    private int nextRouteId = 12;
    private int emulatorSpeed = 60;
    private boolean useInnerVoice;
    private boolean speaking = true;
    private int lastStrategy;
    private boolean walk;
    private List<NaviLatLng> lastTo = new ArrayList<>();
    private List<NaviLatLng> lastWay = new ArrayList<>();

    private int naviType;
    private boolean navigating;
    private boolean paused;
    private double travelled;
    private AMapLocationClient gpsClient;
    private AMapLocation gpsFix;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!navigating) return;
            if (!paused) advance();
            if (navigating) handler.postDelayed(this, 1000);
        }
    };

    private AMapNavi(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) instance = new AMapNavi(context);
        return instance;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
        handler.post(() -> {
            if (listeners.contains(listener)) listener.onInitNaviSuccess();
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) { listeners.remove(listener); }

    /** Navigation views follow the car (see AMapNaviView.follow). */
    void attachView(AMapNaviView view) { if (!views.contains(view)) views.add(view); }

    void detachView(AMapNaviView view) { views.remove(view); }

    /**
     * The flag is only stored and read nowhere, so no voice is ever played, whereas the SDK speaks
     * the prompts itself when inner voice is on.
     */
    public void setUseInnerVoice(boolean use) { useInnerVoice = use; }
    public void startSpeak() { speaking = true; }
    public void stopSpeak() { speaking = false; }
    public void setEmulatorNaviSpeed(int kmh) { if (kmh > 0) emulatorSpeed = kmh; }

    /** 0: the stand-in engine (the SDK's values 0/1 name its engines). */
    public int getEngineType() { return 0; }

    /**
     * Returns an OR of this stub's own bits, so avoid congestion plus several routes gives 1 | 16
     * = 17, unlike the SDK, which returns one of its own numbered route strategies.
     */
    public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        return (avoidCongestion ? AVOID_CONGESTION : 0) | (avoidHighway ? AVOID_HIGHWAY : 0)
                | (avoidCost ? AVOID_COST : 0) | (prioritiseHighway ? PRIORITISE_HIGHWAY : 0)
                | (multipleRoute ? MULTIPLE_ROUTES : 0);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                       int strategy) {
        walk = false;
        NaviLatLng start = from == null || from.isEmpty() ? null : from.get(0);
        return calculate(start, to, wayPoints, strategy);
    }

    /** From the current position, as the stand-in location client reports it. */
    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        walk = false;
        return calculate(null, to, wayPoints, strategy);
    }

    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        walk = true;
        List<NaviLatLng> end = new ArrayList<>();
        if (to != null) end.add(to);
        return calculate(from, end, null, 0);
    }

    public boolean reCalculateRoute(int strategy) {
        if (lastTo.isEmpty()) return false;
        NaviLatLng start = currentPoint();
        return calculate(start, lastTo, lastWay, strategy);
    }

    private NaviLatLng currentPoint() {
        AMapNaviPath p = getNaviPath();
        if (p != null && navigating) return pointAt(p, travelled);
        return p == null ? null : p.getStartPoint();
    }

    private boolean calculate(NaviLatLng start, List<NaviLatLng> to, List<NaviLatLng> wayPoints, final int strategy) {
        lastStrategy = strategy;
        lastTo = to == null ? new ArrayList<>() : new ArrayList<>(to);
        lastWay = wayPoints == null ? new ArrayList<>() : new ArrayList<>(wayPoints);
        if (start == null) start = locateNow();
        if (start == null || lastTo.isEmpty()) {
            handler.post(() -> {
                for (AMapNaviListener l : new ArrayList<>(listeners)) {
                    l.onCalculateRouteFailure(ERROR_INVALID_POINTS);
                    l.onCalculateRouteFailure(new AMapCalcRouteResult(ERROR_INVALID_POINTS, new int[0],
                            "no start or end point"));
                }
            });
            return false;
        }
        List<NaviLatLng> stops = new ArrayList<>();
        stops.add(start);
        stops.addAll(lastWay);
        stops.add(lastTo.get(lastTo.size() - 1));

        int count = (strategy & MULTIPLE_ROUTES) != 0 && !walk ? 3 : 1;
        final int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            List<NaviLatLng> pts = new ArrayList<>(stops);
            if (i > 0) {
                // Alternatives detour through a point beside the middle of the first leg.
                NaviLatLng a = stops.get(0), b = stops.get(1);
                double off = (i == 1 ? 0.15 : -0.25);
                NaviLatLng detour = new NaviLatLng((a.getLatitude() + b.getLatitude()) / 2 - (b.getLongitude() - a.getLongitude()) * off,
                        (a.getLongitude() + b.getLongitude()) / 2 + (b.getLatitude() - a.getLatitude()) * off);
                pts.add(1, detour);
            }
            double length = 0;
            List<NaviLatLng> lights = new ArrayList<>();
            for (int k = 1; k < pts.size(); k++) length += dist(pts.get(k - 1), pts.get(k));
            AMapNaviPath probe = new AMapNaviPath(pts, (int) Math.round(length), 0, 0, "", null, strategy);
            for (double d = 800; d < length; d += 800) lights.add(pointAt(probe, d));
            float speed = walk ? WALK_SPEED_MPS : speedFor(strategy);
            int toll = walk || (strategy & (AVOID_COST | AVOID_HIGHWAY)) != 0 ? 0 : (int) Math.round(length / 1000 * 0.5);
            String label = walk ? "步行" : (i == 0 ? "推荐" : "方案" + (i + 1));
            int id = nextRouteId++;
            ids[i] = id;
            paths.put(id, new AMapNaviPath(pts, (int) Math.round(length), Math.round((float) length / speed), toll, label,
                    lights, strategy));
        }
        selectedId = ids[0];
        handler.post(() -> {
            // The paths of earlier calculations stay till this answer arrives, so their own answers can read them.
            paths.keySet().removeIf(id -> id < ids[0]);
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                l.onCalculateRouteSuccess(ids);
                l.onCalculateRouteSuccess(new AMapCalcRouteResult(0, ids, ""));
            }
        });
        return true;
    }

    private static float speedFor(int strategy) {
        if ((strategy & PRIORITISE_HIGHWAY) != 0) return 80f / 3.6f;
        if ((strategy & AVOID_HIGHWAY) != 0) return 30f / 3.6f;
        return 40f / 3.6f;
    }

    private NaviLatLng locateNow() {
        String setting = System.getProperty(AMapLocationClient.LOCATION_SETTING);
        if (setting != null && setting.contains(",")) {
            try {
                String[] parts = setting.split(",");
                return new NaviLatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        if (gpsFix != null) return new NaviLatLng(gpsFix.getLatitude(), gpsFix.getLongitude());
        return null;
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() { return paths; }

    public AMapNaviPath getNaviPath() { return paths.get(selectedId); }

    public boolean selectRouteId(int id) {
        if (!paths.containsKey(id)) return false;
        selectedId = id;
        return true;
    }

    /** The stand-in has no traffic data: the rest of the route is one stretch of unknown traffic. */
    public List<AMapTrafficStatus> getTrafficStatuses(int startPos, int distance) {
        List<AMapTrafficStatus> list = new ArrayList<>();
        AMapNaviPath p = getNaviPath();
        if (p != null) list.add(new AMapTrafficStatus(Math.max(0, p.getAllLength() - (int) travelled), 0));
        return list;
    }

    public boolean startNavi(int type) {
        final AMapNaviPath p = getNaviPath();
        if (p == null) return false;
        naviType = type;
        travelled = 0;
        paused = false;
        navigating = true;
        if (type == GPSNaviMode && context != null) {
            if (gpsClient == null) {
                gpsClient = new AMapLocationClient(context);
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setInterval(1000);
                gpsClient.setLocationOption(option);
                gpsClient.setLocationListener(loc -> {
                    if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) gpsFix = loc;
                });
            }
            gpsClient.startLocation();
        }
        handler.removeCallbacks(step);
        handler.post(() -> {
            for (AMapNaviListener l : new ArrayList<>(listeners)) l.onStartNavi(type);
            speak(1, (walk ? "开始步行导航，" : "开始导航，") + "全程" + describe(p.getAllLength()));
        });
        handler.postDelayed(step, 1000);
        return true;
    }

    public void pauseNavi() { paused = true; }

    public void resumeNavi() { paused = false; }

    public void stopNavi() {
        navigating = false;
        handler.removeCallbacks(step);
        if (gpsClient != null) gpsClient.stopLocation();
    }

    public void destroy() {
        stopNavi();
        listeners.clear();
        views.clear();
        paths.clear();
        if (gpsClient != null) {
            gpsClient.onDestroy();
            gpsClient = null;
        }
        synchronized (AMapNavi.class) {
            if (instance == this) instance = null;
        }
    }

    private void advance() {
        AMapNaviPath p = getNaviPath();
        if (p == null) {
            stopNavi();
            return;
        }
        float speed;
        if (naviType == EmulatorNaviMode) {
            speed = emulatorSpeed / 3.6f;
            travelled = Math.min(p.getAllLength(), travelled + speed);
        } else {
            speed = gpsFix == null ? 0 : gpsFix.getSpeed();
            if (gpsFix != null) {
                travelled = Math.max(travelled, project(p, new NaviLatLng(gpsFix.getLatitude(), gpsFix.getLongitude())));
            }
        }
        NaviLatLng here = pointAt(p, travelled);
        NaviLatLng ahead = pointAt(p, Math.min(p.getAllLength(), travelled + 5));
        float bearing = bearing(here, ahead);
        int remain = Math.max(0, p.getAllLength() - (int) Math.round(travelled));
        int legIndex = legAt(p, travelled);
        double legEnd = 0;
        for (int k = 1; k <= legIndex + 1 && k < p.getCoordList().size(); k++) legEnd += dist(p.getCoordList().get(k - 1), p.getCoordList().get(k));

        NaviInfo info = new NaviInfo();
        boolean lastLeg = legIndex >= p.getCoordList().size() - 2;
        info.setIconType(lastLeg ? 15 : turnIcon(p, legIndex));
        info.setCurStepRetainDistance(Math.max(0, (int) Math.round(legEnd - travelled)));
        info.setPathRetainDistance(remain);
        float pathSpeed = p.getAllLength() > 0 ? (float) p.getAllLength() / Math.max(1, p.getAllTime()) : 1f;
        info.setPathRetainTime(Math.round(remain / pathSpeed));
        info.setCurrentSpeed(Math.round(speed * 3.6f));
        // The road names are fixed texts here, whereas the SDK reports the names of the actual
        // roads along the route.
        info.setCurrentRoadName("无名道路");
        info.setNextRoadName(lastLeg ? "目的地" : "途经点" + (legIndex + 1));

        AMapNaviLocation location = new AMapNaviLocation(here, speed, bearing, System.currentTimeMillis());
        for (AMapNaviView v : new ArrayList<>(views)) v.follow(here, info.getIconType());
        for (AMapNaviListener l : new ArrayList<>(listeners)) {
            l.onLocationChange(location);
            l.onNaviInfoUpdate(info);
            l.onNaviInfoUpdated(new AMapNaviInfo());
        }
        if (remain <= ARRIVE_RADIUS) {
            navigating = false;
            handler.removeCallbacks(step);
            if (gpsClient != null) gpsClient.stopLocation();
            speak(2, "到达目的地，本次导航结束");
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                l.onArriveDestination();
                if (naviType == EmulatorNaviMode) l.onEndEmulatorNavi();
            }
        }
    }

    private void speak(int type, String text) {
        if (!speaking) return;
        for (AMapNaviListener l : new ArrayList<>(listeners)) {
            l.onGetNavigationText(type, text);
            l.onGetNavigationText(text);
        }
    }

    private static String describe(int meters) {
        return meters < 1000 ? meters + "米" : String.format(java.util.Locale.CHINA, "%.1f公里", meters / 1000f);
    }

    /** Turn icon at the end of a leg: 2 left, 3 right, 9 straight (the SDK's icon numbers). */
    private static int turnIcon(AMapNaviPath p, int leg) {
        List<NaviLatLng> c = p.getCoordList();
        if (leg + 2 >= c.size()) return 9;
        float b1 = bearing(c.get(leg), c.get(leg + 1)), b2 = bearing(c.get(leg + 1), c.get(leg + 2));
        float d = ((b2 - b1) % 360 + 540) % 360 - 180;
        return Math.abs(d) < 20 ? 9 : (d < 0 ? 2 : 3);
    }

    private static int legAt(AMapNaviPath p, double along) {
        List<NaviLatLng> c = p.getCoordList();
        double acc = 0;
        for (int k = 1; k < c.size(); k++) {
            acc += dist(c.get(k - 1), c.get(k));
            if (along < acc) return k - 1;
        }
        return Math.max(0, c.size() - 2);
    }

    private static NaviLatLng pointAt(AMapNaviPath p, double along) {
        List<NaviLatLng> c = p.getCoordList();
        double acc = 0;
        for (int k = 1; k < c.size(); k++) {
            double d = dist(c.get(k - 1), c.get(k));
            if (along <= acc + d && d > 0) {
                double f = (along - acc) / d;
                NaviLatLng a = c.get(k - 1), b = c.get(k);
                return new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
                        a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
            }
            acc += d;
        }
        return c.get(c.size() - 1);
    }

    /** Distance along the route of the route point nearest to a position (sampled every 10 m). */
    private static double project(AMapNaviPath p, NaviLatLng pos) {
        double best = 0, bestD = Double.MAX_VALUE;
        for (double s = 0; s <= p.getAllLength(); s += 10) {
            double d = dist(pointAt(p, s), pos);
            if (d < bestD) { bestD = d; best = s; }
        }
        double dEnd = dist(p.getEndPoint(), pos);
        return dEnd < bestD ? p.getAllLength() : best;
    }

    private static double dist(NaviLatLng a, NaviLatLng b) {
        return PlaceList.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    private static float bearing(NaviLatLng a, NaviLatLng b) {
        double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
        double dl = Math.toRadians(b.getLongitude() - a.getLongitude());
        double y = Math.sin(dl) * Math.cos(la2);
        double x = Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dl);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
