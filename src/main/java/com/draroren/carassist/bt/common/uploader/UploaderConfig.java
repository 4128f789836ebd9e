/*
 * Holds only constants for event reporting, with no logic or state. They form groups: an app id
 * and display name, event ids of the form E plus a number, integral type keys, module ids of the
 * form M plus a number, numeric trigger-source codes 1 to 4, and string trigger-type tags. The
 * event ids are not contiguous: E0005 and E0006 are absent between E0004 and E0007. The values are
 * compared as exact strings or ints, so changing one changes what is reported for it.
 */
package com.draroren.carassist.bt.common.uploader;

/**
 * 埋点相关配置
 *
 */

public class UploaderConfig {

    //====================================== AppId ==================================================
    /**
     * appid
     */
    public static final String APP_ID = "P0001";
    /**
     * Readable name that goes with APP_ID. It is a non-ASCII string, so any place that stores or
     * sends it must keep its characters intact.
     */
    public static final String APP_NAME = "智慧互联支架";


    //====================================== 动作Id =================================================
    /**
     * 播放音乐
     */
    public static final String EVENTID_PLAY_MUSIC = "E0001";
    /**
     * 导航
     */
    public static final String EVENTID_NAV = "E0002";
    /**
     * 收藏地址
     */
    public static final String EVENTID_FAVROITE_ADDRESS = "E0003";
    /**
     * 车辆位置
     */
    public static final String EVENTID_CAR_LOCATION = "E0004";
    /**
     * 语音
     */
    public static final String EVENTID_VOICE = "E0007";
    /**
     * 搜索
     */
    public static final String EVENTID_SEARCH = "E0008";

    /**
     * Integral type keys are plain upper-case words rather than coded ids like the event and
     * module groups. They are a separate set of values and cannot be used in place of EVENTID_ or
     * MOUDLEID_ constants.
     */
    public static final String INTEGRAL_TYPE_MUSICAPP= "MUSICAPP";
    public static final String INTEGRAL_TYPE_UPLOADAVATAR= "UPLOADAVATAR";
    public static final String INTEGRAL_TYPE_MODNICK= "MODNICK";
    public static final String INTEGRAL_TYPE_NAVFUNC= "NAVFUNC";

    //====================================== 模块Id =================================================
    /**
     * 音乐
     */
    public static final String MOUDLEID_MUSIC = "M0001";

    /**
     * 电台
     */
    public static final String MOUDLEID_FM = "M0002";

    /**
     * 导航
     */
    public static final String MOUDLEID_NAV = "M0003";
    /**
     * 语音
     */
    public static final String MOUDLEID_VOICE = "M0004";
    /**
     * 搜索
     */
    public static final String MOUDLEID_SEARCH = "M0005";


    //====================================== 触发来源 ==================================================
    /**
     * 手机APP
     */

    public static final int SOURCE_PHONE = 1;

    /**
     * 车机（DLNA、蓝牙等）
     */
    public static final int SOURCE_DEVICE = 2;
    /**
     * PC端音乐通过局域网直接操作车机
     */
    public static final int SOURCE_PC = 3;
    /**
     * 其他
     */
    public static final int SOURCE_OTHER = 4;


    //====================================== 触发类型 ==================================================
    /**
     * 触屏
     */
    public static final String TOUCH_TYPE_TOUCH_SCREEN = "TOUCH_TYPE_TOUCH_SCREEN";
    /**
     * 按键（方向盘快捷键等）
     */
    public static final String TOUCH_TYPE_PRESS_KEY = "TOUCH_TYPE_PRESS_KEY";

    /**
     * 语音
     */
    public static final String TOUCH_TYPE_VOICE = "TOUCH_TYPE_VOICE";
}
