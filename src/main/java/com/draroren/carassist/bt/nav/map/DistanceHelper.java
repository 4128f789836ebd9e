/*
 * Keeps a lazily created singleton that starts asynchronous AMap driving-distance queries between
 * two points. It also offers static helpers that turn seconds and metres into short Chinese text
 * and work out an arrival clock time. The query method wraps both LatLng points as LatLonPoint,
 * builds a one-origin DistanceQuery and hands the caller's listener to a new DistanceSearch, so
 * results come back only through that listener. The formatting helpers share no state with the
 * singleton.
 */
package com.draroren.carassist.bt.nav.map;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DistanceSearch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 位置点的距离、导航预计时间管理器
 * <p/>
 * 使用说明：
 * 1，使用 {@link DistanceHelper#getInstance(Context)} 获取实例（单例）；
 * 2，直接调用 {@link DistanceHelper#queryDriveDistanceInfo(LatLng, LatLng, DistanceSearch.OnDistanceSearchListener)} 开始异步查询，查询结果通过该函数的最后一个参数的回调函数获取。
 *
 */
public class DistanceHelper {
    private static final String TAG = DistanceHelper.class.getSimpleName();
    private Context mContext;
    private static DistanceHelper mInstance;

    private DistanceHelper(Context context) {
        // Holding the application context rather than the caller's means the long-lived singleton
        // does not keep an Activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's application context is kept for every later call; contexts passed afterwards are
     * ignored.
     */
    public static DistanceHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DistanceHelper(context);
        }
        return mInstance;
    }

    /**
     * 获取驾车线路规划间的距离、时间
     *
     * @param start 起点
     * @param end 终点
     * @param listener 查询结果回调
     * @return 参数检查是否符合要求，执行成功不能反映请求成功。
     */
    public boolean queryDriveDistanceInfo(LatLng start, LatLng end, DistanceSearch.OnDistanceSearchListener listener) {
        // A true result only means the request was sent; whether the search succeeds is reported
        // to the listener.
        if (start == null || end == null || listener == null)
            return false;
        LatLonPoint startPoint = new LatLonPoint(start.latitude,
                start.longitude);
        LatLonPoint endPoint = new LatLonPoint(end.latitude, end.longitude);
        // The query takes a list of origins; this one holds a single start point, so one distance
        // result is expected.
        final List<LatLonPoint> startPoints = new ArrayList<LatLonPoint>();
        startPoints.add(startPoint);

        /**
         *  设置测量方式，类型1为驾车距离。
         */
        DistanceSearch.DistanceQuery query = new DistanceSearch.DistanceQuery();
        query.setOrigins(startPoints);
        query.setDestination(endPoint);
        query.setType(1);  // 测规划驾车距离
        // Each call builds its own DistanceSearch, so overlapping queries keep separate listeners.
        DistanceSearch search = new DistanceSearch(mContext);
        search.setDistanceSearchListener(listener);
        search.calculateRouteDistanceAsyn(query);
        return true;
    }

    /**
     * 根据单位秒，获取相应的时间描述，如10秒,2分钟,2小时
     * 暂不支持天
     *
     * @param seconds 时间，单位秒
     * @return "" 异常
     */
    public static String getHumanTime(float seconds) {
        if (seconds < 0) {
            return "";
        } else if (seconds < 60) {
            // The cast truncates, so 59.9 seconds gives "59秒".
            int s = (int) (seconds);
            return s + "秒";
        } else if (seconds < 60 * 60) {
            // For example, 3599 seconds gives 59 after truncation, which is "59分钟".
            int s = (int) (seconds / 60);
            return s + "分钟";
        } else {
            // For example, 7199 seconds gives "1小时"; large values keep counting hours and never
            // roll over into days.
            int s = (int) (seconds / 3600);
            return s + "小时";
        }
    }

    /**
     * 根据当前时间和时间间隔，计算出预计到来时间
     *
     * @param seconds 时间间隔，单位秒
     */
    public static String calcArriveTime(int seconds) {
        long now = System.currentTimeMillis();
        // For example, 900 seconds at 14:10 gives "预计14:25到达", formatted in the device's default
        // time zone.
        now += seconds * 1000;
        Date date = new Date(now);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return "预计" + format.format(date) + "到达";
    }

    /**
     * 根据单位米，返回对应的可读性距离描述
     *
     * @param distance 距离，单位米
     * @return "" 异常
     */
    public static String getHumanDistance(int distance) {
        // Exactly 1000 falls to the metre branch as "1000米", while 1500 gives "1公里" and 2999 gives
        // "2公里".
        if (distance < 0) {
            return "";
        } else if (distance > 1000) {
            // 整除转换为公里，不足一公里的部分舍去
            return String.valueOf(distance / 1000) + "公里";
        } else {
            return String.valueOf(distance) + "米";
        }
    }
}
