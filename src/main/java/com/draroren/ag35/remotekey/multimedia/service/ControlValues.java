package com.draroren.ag35.remotekey.multimedia.service;

/**
 * 播放属性Code
 */

public interface ControlValues {

    //播放控制
    int MUSIC_ACTION_PLAY = 255; //播放
    int MUSIC_ACTION_PREVIOUS = 256; //上一首
    int MUSIC_ACTION_NEXT = 257;//下一首
    int MUSIC_ACTION_MUTE = 258; //静音
    int MUSIC_ACTION_PAUSE = 259; ///暂停
    int MUSIC_ACTION_STOP = 260;///停止
    /**
     * Shares the value 270 with PLAY_PROGRESS, so one switch cannot hold both constants as case
     * labels.
     */
    int MUSIC_ACTION_SEEK_PLAY = 270; //拖动播放

    //播放监听
    int PLAY_PROGRESS = 270;//播放进度
    int PLAY_FINISH = 271;//播放结束
    int ON_BUFFER_PROGRESS = 272;//缓冲过程
    int ON_BUFFER_START = 273;//开始准备工作
    int ON_BUFFER_STOP = 274;//准备工作完成（可以播放）
    int ON_MODE_CHANGE = 275;//播放 混音——独占的切换
    int ERROR = 276;//错误


    //停止资源
    int GET_INTEGRAL_F_MUSIC = 277;
    int MUSIC_ACTION_CONTINUE_PLAY = 280; //播放

}
