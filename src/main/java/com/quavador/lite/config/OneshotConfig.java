package com.quavador.lite.config;

/**
 * OneshotConfig 类，主要配置One-Shot所需参数等
 */
public final class OneshotConfig {
    /**
     * Defaults are 1200 of rolled-back audio before wakeup and 400 recorded after.
     */
    private int cacheAudioTime = 1200;
    private int middleTime = 400;
    /**
     * The array is stored and returned as given, not copied, so later edits by the caller show
     * through.
     */
    private String[] wakeupWord;//唤醒词
    /**
     * May be null. toString then prints null in its place.
     */
    private VadConfig vadConfig;

    /**
     * 获取唤醒词
     *
     * @return the wakeup word
     */
    public String[] getWakeupWord() {
        return wakeupWord;
    }

    /**
     * 设置唤醒词
     *
     * @param wakeupWord the wakeup word
     */
    public void setWakeupWord(String[] wakeupWord) {
        this.wakeupWord = wakeupWord;
    }


    /**
     * 获取唤醒前回滚音频的时长
     *
     * @return the cache audio time
     */
    public int getCacheAudioTime() {
        return cacheAudioTime;
    }

    /**
     * 设置唤醒前回滚音频的时长
     *
     * @param cacheAudioTime the cache audio time
     */
    public void setCacheAudioTime(int cacheAudioTime) {
        this.cacheAudioTime = cacheAudioTime;
    }

    /**
     * 获取唤醒后录音音频的时长
     *
     * @return the middle time
     */
    public int getMiddleTime() {
        return middleTime;
    }

    /**
     * 设置唤醒后录音音频的时长
     *
     * @param middleTime the middle time
     */
    public void setMiddleTime(int middleTime) {
        this.middleTime = middleTime;
    }


    /**
     * 获取Vad配置
     *
     * @return vad config
     */
    public VadConfig getVadConfig() {
        return vadConfig;
    }

    /**
     * 设置Vad配置
     *
     * @param vadConfig the vad config
     */
    public void setVadConfig(VadConfig vadConfig) {
        this.vadConfig = vadConfig;
    }

    @Override
    public String toString() {
        // The wakeupWord array prints by identity, not by its words, and saveAudioPath always
        // prints as null.
        return "AIOneshotConfig{" +
                "cacheAudioTime=" + cacheAudioTime +
                ", middleTime=" + middleTime +
                ", wakeupWord=" + wakeupWord +
                ", vadConfig=" + (vadConfig == null ? null : vadConfig.toJson()) +
                ", saveAudioPath = " + null +
                '}';
    }
}
