/*
 * Defines integer codes for voice semantics in two nested namespaces: Action for the broad domain
 * of a request and Intent for the concrete operation within it. All are compile-time Int
 * constants, so they can be matched directly in when branches. The values are sparse and
 * unordered, running from negatives such as ACTION_QUIT at -20180001 up to eight-digit codes, and
 * both namespaces use -1 as their default. Numbers repeat across the two objects, so a code only
 * has meaning together with its namespace: 12 is ACTION_WEATHER under Action but INTENT_PAUSE
 * under Intent.
 */
package com.draroren.carassist.bt.voice

/**
 * 语义常量表（此类是语音常量表，分为如下几类 类型/主要）
 * ACTION
 * INTENT
 */

object VoiceConstants {

    /**
     * 数值所代表动作
     * 使用常量代替，ACTION_DEFAULT为默认的语义。在使用switch判断时候，需加上一个default。
     */
    object Action {

        /**
         * 默认缺省的对应语义
         */
        const val ACTION_DEFAULT = -1

        /**
         * 音乐:包括播放暂停等
         */
        const val ACTION_MUSIC = 0

        /**
         * 电台
         */
        const val ACTION_RADIO = 2

        /**
         * 退出当前会话
         */
        const val ACTION_QUIT = -20180001

        /**
         * 只支持播报提醒
         */
        const val ACTION_BROADCAST = 1

        /**
         * 导航系列语义,如：开始导航、查看offer导航、车身方向调整等
         */
        const val ACTION_NAVIGATION = 8

        /**
         * 播放器操作(上下一首)
         */
        const val ACTION_PLAYER = 7

        /**
         * 打开本地HTML 页面
         */
        const val ACTION_OPEN_HTML = 10020001

        /**
         * 电话
         */
        const val ACTION_PHONE = 11

        /**
         * 天气
         */
        const val ACTION_WEATHER = 12

        /**
         * 全局语音操作：帮助、撤销 。。。。
         */
        const val ACTION_GLOBAL = 13

        /**
         * 音量调节
         */
        const val ACTION_VOLUME = 14
    }

    /**
     * Each intent code is distinct within this object, so each value maps to one operation here.
     * The blocks are laid out by domain, but the numbers do not follow that grouping: navigation
     * uses 20 to 22, 63 to 81, 85 to 105 and 104900, while playback uses 6, 10 to 14 and the
     * 2018000x values. INTENT_ADJUST at 10438 also sits next to the volume codes 10439 and 10440.
     * A new code must therefore be checked against every existing value, not just its own block.
     */
    object Intent {
        /**语音引导**/
        /**
         * 默认缺省的对应语义
         */
        const val INTENT_DEFAULT = -1

        /** 未识别*/
        const val INTENT_QUERY = 18

        /** 帮助**/
        const val INTENT_BEGIN = 120

        /*********以下为导航专用*************/

        /**返回导航**/
        const val INTENT_NAV_EXIT = 104900

        /**回家**/
        const val INTENT_NAVIHOME = 20

        /**去公司**/
        const val INTENT_NAVIWORK = 21

        /**导航**/
        const val INTENT_NAVI = 22

        /**时间最短**/
        const val INTENT_NAV_STRATEGY_SPEED_FIRST = 95

        /**时间最短不走高速**/
        const val INTENT_NAV_STRATEGY_NO_HGIHWAY = 85

        /**
         * 避免拥堵
         */
        const val INTENT_NAV_STRATEGY_AVOID_CONGESTION = 100

        /**
         * 高速优先
         */
        const val INTENT_NAV_STRATEGY_HGIHWAY_FIRST = 90

        /**
         * 躲避收费
         */
        const val INTENT_NAV_STRATEGY_NO_COST = 105

        /**关闭路况**/
        const val INTENT_TRAFFICSTATUSOFF = 66

        /**打开路况**/
        const val INTENT_TRAFFICSTATUSON = 65

        /**设置为白天地图模式**/
        const val INTENT_MAPTYPE_DAY = 67

        /**设置为夜晚地图模式**/
        const val INTENT_MAPTYPE_NIGHT = 68

        /**设置为自动地图模式**/
        const val INTENT_MAPTYPE_AUTO = 69

        /**显示摄像头**/
        const val INTENT_CAMERA_INFO_ON = 70

        /**关闭摄像头**/
        const val INTENT_CAMERA_INFO_OFF = 71

        /**路线概览**/
        const val INTENT_DISPLAY_OVERVIEW = 72

        /**剩余距离**/
        const val INTENT_RETAIN_DISTANCE = 73

        /**剩余时间**/
        const val INTENT_RETAIN_TIME = 74

        /**定位**/
        const val INTENT_LOCATION_POI = 75

        /**离我最近的服务区**/
        const val INTENT_SERVICEAREA_DISTANCE = 76

        /**服务区数量**/
        const val INTENT_SERVICEAREA_COUNT = 77

        /**继续导航**/
        const val INTENT_CONTINUE_NAV = 78

        /**切换为车头朝上模式**/
        const val INTENT_CAR_UP_MODE = 79

        /**切换为正北朝上模式**/
        const val INTENT_NORTH_UP_MODE = 80

        /**附近搜索**/
        const val INTENT_NEARBY_SEARCH = 81

        /**结束导航**/
        const val INTENT_END_NAV = 86

        /**放大地图**/
        const val INTENT_ZOOMIN = 63

        /**缩小地图**/
        const val INTENT_ZOOMOUT = 64


        /*********以下为导航专用*************/


        /***音乐****/
        /**打开地图**/
        const val INTENT_OPEN_MAP = 62


        /**播放**/
        const val INTENT_PLAY = 6
        /**播放退出**/
        const val INTENT_PLAY_QUIT = 10040015

        /**上一首**/
        const val INTENT_PREVIOUS = 10

        /**下一首**/
        const val INTENT_NEXT = 11

        /**收藏的单曲**/
        const val INTENT_COLLECT = 20180002

        /**收藏播放**/
        const val INTENT_COLLECT_PLAY = 20180001

        /**暂停**/
        const val INTENT_PAUSE = 12

        /**恢复**/
        const val INTENT_RESUME = 13

        /**停止**/
        const val INTENT_STOP = 14

        /**
         * 音量：调高
         */
        const val INTENT_UP = 36

        /**
         * 音量：调低
         */
        const val INTENT_DOWN = 37

        /**
         * 音量：静音
         */
        const val INTENT_MUTE = 38

        /**
         * 音量：取消静音
         */
        const val INTENT_UNMUTE = 39

        /**
         * 音量：调到最大
         */
        const val INTENT_VOL_MAX = 10439

        /**
         * 音量：调到最小
         */
        const val INTENT_VOL_MIN = 10440


        /**
         * 调整领航角度
         */
        const val INTENT_ADJUST = 10438

        /**
         * 收藏播放列表顺序播放
         **/
        const val INTENT_ORDER_PLAYBACK = 20180004

        /**收藏播放列表循环播放**/
        const val INTENT_SINGLES_REPEAT = 20180003

        /**随机播放**/
        const val INTENT_RANDOM_BROADCAST = 20180005

        /**重播**/
        const val INTENT_REPLAY = 20180006

        /**取消收藏**/
        const val INTENT_UNCOLLECT = 20180007

        /*****phone*******/
        /**
         * 呼叫
         */
        const val INTENT_CALL = 24

        /**
         * 打开电话簿
         */
        const val INTENT_PHONE_OPEN_PHONEBOOK = 110

        /**
         * 打开通话记录
         */
        const val INTENT_PHONE_OPEN_CALLHISTORY = 115
        /*****phone*******/
    }
}
