/*
 * Configures and drives one lazily created, shared engine whose processor handles voiceprint work
 * together with local wakeup. Setters gather resource names and settings into several config
 * objects. init turns resource names into file paths and hands four of those objects plus the
 * callback to the processor, and start passes the other four. Audio then enters through feedData
 * and results come back through WakeupCallback to the listener. The call order is setters, init,
 * start, feedData, stop, destroy; destroy releases the processor, drops every config object and
 * clears the singleton.
 */
package com.quavador.export.engines;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.common.Util;
import com.quavador.common.g;
import com.quavador.export.listeners.AILocalWakeupAndVprintListener;
import com.quavador.kernel.Utils;
import com.quavador.kernel.Vad;
import com.quavador.kernel.Vprint;
import com.quavador.kernel.Wakeup;
import com.quavador.kernel.asrpp;
import com.quavador.lite.d.e;
import com.quavador.lite.d_2;
import com.quavador.lite.k.k;
import com.quavador.lite.k.m;
import com.quavador.lite.k.n;
import com.quavador.lite.k.o;
import com.quavador.lite.m.a;
import com.quavador.lite.o.d;

import java.io.File;
import java.util.Map;

/**
 * 该类用于声纹训练、注册、识别、以及本地唤醒结合使用。
 */
public class AILocalWakeupAndVprintEngine {
    public static final String TAG = "AILocalVprintEngine";
    /**
     * Created by getInstance and cleared by destroy.
     */
    private static AILocalWakeupAndVprintEngine instance = null;


    /**
     * Each resource has a Bin value, a file name or a path, and a Path value; init uses the Path
     * when it is non-empty and otherwise resolves the Bin.
     */
    private String vprintResBin = "";
    private String vprintResPath = "";

    private String genderResBin = "";
    private String genderResPath = "";

    private String wakeupResBin = "";
    private String wakeupResPath = "";

    /**
     * For VAD, vadResBinPath plays the Path role and vadResource the Bin role.
     */
    private String vadResBinPath = "";
    private String vadResource = "";

    private WakeupCallback callback;
    /**
     * Set once in the constructor; after destroy releases it and sets it to null, start, stop,
     * feedData and queryModuleInfo do nothing.
     */
    private d processor;

    /**
     * feedConfig, genderRes, vprintModule and vadRes go to the processor in init; thresholdConfig,
     * vadParams, vprintConfig and vprintModel go in start.
     */
    private n vprintConfig;
    private com.quavador.lite.d.n vprintModule;
    /**
     * No setter in this class changes vadParams or vprintModel; start receives them as the
     * constructor built them.
     */
    private k vadParams;
    private o thresholdConfig; //阈值
    private com.quavador.lite.d.o feedConfig;
    private e genderRes;
    private m vprintModel;
    private com.quavador.lite.d.m vadRes;

    private AILocalWakeupAndVprintEngine() {
        processor = d.h();
        vprintConfig = new n();
        vprintModule = new com.quavador.lite.d.n();
        thresholdConfig = new o();
        feedConfig = new com.quavador.lite.d.o();
        genderRes = new e();
        vadParams = new k();
        vadRes = new com.quavador.lite.d.m();
        vprintModel = new m();
        callback = new WakeupCallback();
    }

    /**
     * 检查 lib 是否存在
     */
    public static boolean checkLibValid() {
        return Vprint.a() && Wakeup.a() && Utils.a() && asrpp.a() && Vad.a();
    }

    /**
     * synchronized makes the null check and the creation one step, so concurrent first calls get
     * the same engine.
     */
    public synchronized static AILocalWakeupAndVprintEngine getInstance() {
        if (instance == null) {
            instance = new AILocalWakeupAndVprintEngine();
        }
        return instance;
    }


    /**
     * 设置 one-shot 缓存时长
     *
     * @param second 缓存时长
     */
    public void setOneShotCacheTime(int second) {
        // The value is kept statically in AIWakeupEngine, so it is shared with that class and read
        // back by the static getter.
        AIWakeupEngine.setOneShotCacheTime(second);
    }

    /**
     * 获取 one-shot 缓存时长
     *
     * @return 缓存时长
     */
    public static int getOneShotCacheTime() {
        return AIWakeupEngine.getOneShotCacheTime();
    }

    /**
     * 设置是否使用 one-shot 功能
     */
    public void setUseOneShotFunction(boolean value) {
        vprintConfig.g(value);
    }

    /**
     * 设置声纹资源
     *
     * @param resourceBin 资源绝对路径或资源目录下的文件名
     */
    public void setVprintResBin(String resourceBin) {
        this.vprintResBin = resourceBin;

    }

    /**
     * Deprecated alias that writes the same field as setVprintResBin.
     */
    @Deprecated
    public void setVprintResFileName(String resourceBin) {
        this.vprintResBin = resourceBin;
    }

    /**
     * 设置声纹资源路径
     *
     * @param resPath 资源路径
     */
    public void setVprintResBinPath(String resPath) {
        this.vprintResPath = resPath;

    }

    public void setVadResBinPath(String vadPath) {
        this.vadResBinPath = vadPath;
    }

    public void setVadResource(String vadSource) {
        this.vadResource = vadSource;
    }

    public void setGenderResBin(String bin) {
        this.genderResBin = bin;
    }

    /**
     * Deprecated alias that writes the same field as setGenderResBin.
     */
    @Deprecated
    public void setGenderResFileName(String genderResource) {
        this.genderResBin = genderResource;
    }

    public void setGenderResBinPath(String path) {
        this.genderResPath = path;
    }

    public void setWakeupResBin(String bin) {
        this.wakeupResBin = bin;
    }

    /**
     * Deprecated alias that writes the same field as setWakeupResBin.
     */
    @Deprecated
    public void setWakeupResFileName(String wakeupResource) {
        this.wakeupResBin = wakeupResource;
    }

    public void setWakeupResBinPath(String path) {
        this.wakeupResPath = path;
    }


    /**
     * 设置声纹模型文件保存路径
     */
    public void setVprintModuleFilePath(String path) {
        // vprintModule reaches the processor in init, so this belongs before init in the call
        // order.
        vprintModule.e(path);
    }


    /**
     * 设置声纹注册、训练、识别模式
     */
    public void setVprintMode(String mode) {
        vprintConfig.l(mode);
    }


    /**
     * 设置是否使用自定义传入的音频
     */
    public void setUseCustomFeed(boolean useCustomFeed) {
        // Writes the flag into both vprintModule and feedConfig so the two agree.
        vprintModule.b(useCustomFeed);
        feedConfig.b(useCustomFeed);
    }

    /**
     * 设置音频保存路径
     */
    public void setSaveAudioFilePath(String saveAudioFilePath) {
        vprintModule.c(saveAudioFilePath);
    }

    /**
     * 设置升级音频路径
     */
    public void setUpgradeAudioPath(String updateFilePath) {
        vprintModule.b(updateFilePath);
    }

    /**
     * 设置声纹唤醒词
     */
    public void setVprintWord(String[] vprintWord) {
        thresholdConfig.b(vprintWord);
    }

    /**
     * 设置本地唤醒的阈值
     */
    @Deprecated
    public void setThreshold(String[] thresholds) {
        thresholdConfig.a(thresholds);
    }

    /**
     * setWakeupThreshold and the deprecated setThreshold both call thresholdConfig.a.
     */
    public void setWakeupThreshold(String[] thresholds) {
        thresholdConfig.a(thresholds);
    }

    /**
     * 设置唤醒 dcheck 参数
     */
    @Deprecated
    public void setDcheck(String[] dchecks) {
        thresholdConfig.c(dchecks);
    }

    /**
     * setWakeupDcheck and the deprecated setDcheck both call thresholdConfig.c.
     */
    public void setWakeupDcheck(String[] dchecks) {
        thresholdConfig.c(dchecks);
    }

    /**
     * 获得当前识别模式
     */
    public String getVprintMode() {
        return vprintConfig.t();
    }

    /**
     * 设置信噪比有效阈值
     */
    public void setSNRValidThreshold(double vadsl_off_db) {
        // The same value goes into vprintConfig and thresholdConfig, and both objects are passed
        // together at start.
        vprintConfig.a(vadsl_off_db);
        thresholdConfig.a(vadsl_off_db);
    }

    /**
     * 设置削波比阈值
     */
    public void setClippingRateThreshold(double clippingRatio) {
        vprintConfig.b(clippingRatio);
    }

    /**
     * 设置输入是否为连续音频
     */
    public void setInputContinuousAudio(boolean isContinuousAudio) {
        thresholdConfig.a(isContinuousAudio);
    }

    /**
     * 查询模块信息
     */
    public void queryModuleInfo() {
        if (null != processor) {
            // Sends a fixed query command string to the processor.
            processor.set("{\"env\":\"op=query;\"}");
        }
    }

    /**
     * 设置语音检测超时
     */
    public void setVoiceDetectTimeOut(int voiceDetectTimeOut) {
        vprintConfig.d(voiceDetectTimeOut);
    }

    /**
     * 设置说话人名称
     */
    public void setSpeakerName(String userName) {
        vprintConfig.i(userName);
    }


    /**
     * 设置删除词
     */
    public void setDeleteWord(String deleteWord) {
        vprintConfig.k(deleteWord);
    }

    /**
     * 设置训练模型的次数
     */
    public void setTrainNum(int trainNum) {
        vprintConfig.a(trainNum);
    }

    /**
     * 初始化
     *
     * @param listener AILocalWakeupAndVprintListener
     */
    public void init(AILocalWakeupAndVprintListener listener) {
        // The listener is stored first so callbacks fired while the processor initialises reach
        // it; processor and the config objects are not null-checked here, so init must not follow
        // destroy.
        callback.listener = listener;

        // Wakeup resource: the bin name is recorded in feedConfig only when no explicit path is
        // set.
        if (TextUtils.isEmpty(wakeupResPath)) {
            String wakeupRes = null;
            feedConfig.a(new String[]{wakeupResBin});
            // A name with a parent directory is taken as a path and used only if the file exists,
            // otherwise the path stays null and a log line is written; a bare name such as
            // wake.bin has no parent and becomes the resource directory plus separator plus
            // wake.bin, with no existence check.
            if (new File(wakeupResBin).getParent() != null) {
                if (new File(wakeupResBin).exists()) {
                    wakeupRes = wakeupResBin;
                } else {
                    g.d(TAG, "resBin file :" + wakeupResBin + " not found !!");
                }
            } else {
                wakeupRes = Util.getResourceDir(d_2.a()) + File.separator
                        + wakeupResBin;
            }
            // Receives null when a path-like name was not found.
            feedConfig.b(wakeupRes);
        } else {
            feedConfig.b(wakeupResPath);
        }


        if (TextUtils.isEmpty(genderResPath)) {
            // This local String shadows the genderRes field, which is why the field is reached
            // through this.genderRes in this branch.
            String genderRes = null;
            this.genderRes.a(new String[]{genderResBin});
            if (new File(genderResBin).getParent() != null) {
                if (new File(genderResBin).exists()) {
                    genderRes = genderResBin;
                } else {
                    g.d(TAG, "resBin file :" + genderResBin + " not found !!");
                }
            } else {
                // Same rules as the wakeup resource, but the base directory comes from
                // this.genderRes.c().
                genderRes = Util.getResourceDir(this.genderRes.c()) + File.separator
                        + genderResBin;
            }
            this.genderRes.b(genderRes);
        } else {
            // The local String is out of scope here, so this genderRes is the field.
            genderRes.b(genderResPath);
        }


        // Resolved only when no explicit path is set and a resource name is given; if both are
        // empty, the else branch passes the empty vadResBinPath.
        if (TextUtils.isEmpty(vadResBinPath) && !TextUtils.isEmpty(vadResource)) {
            String vadPath = null;
            vadRes.a(new String[]{vadResource});
            if (new File(vadResource).getParent() != null) {
                if (new File(vadResource).exists()) {
                    vadPath = vadResource;
                } else {
                    g.d(TAG, "resBin file :" + vadResource + " not found !!");
                }
            } else {
                vadPath = Util.getResourceDir(d_2.a()) + File.separator
                        + vadResource;
            }
            vadRes.b(vadPath);
        } else {
            vadRes.b(vadResBinPath);
        }


        if (TextUtils.isEmpty(vprintResPath)) {
            String vprintRes = null;
            vprintModule.a(new String[]{vprintResBin});
            if (new File(vprintResBin).getParent() != null) {
                if (new File(vprintResBin).exists()) {
                    vprintRes = vprintResBin;
                } else {
                    g.d(TAG, "resBin file :" + vprintResBin + " not found !!");
                }
            } else {
                // Same rules again, with the base directory taken from vprintModule.c().
                vprintRes = Util.getResourceDir(vprintModule.c()) + File.separator
                        + vprintResBin;
            }
            vprintModule.d(vprintRes);

        } else {
            vprintModule.d(vprintResPath);
        }


        // Comes last so that every resolved path is set on its object before the objects are
        // handed over.
        processor.a(callback, feedConfig, genderRes, vprintModule, vadRes);

    }

    /**
     * 启动引擎
     */
    public void start() {
        if (null != processor) {
            // Threshold, VAD, voiceprint config and model objects are handed over here, so setters
            // for them belong before start.
            processor.a(thresholdConfig, vadParams, vprintConfig, vprintModel);
        }
    }


    /**
     * 传入音频数据
     *
     * @param audioData 音频数据
     */
    @Deprecated
    public void feedData(byte[] audioData) {
        if (null != processor) {
            // Always feeds the whole array, so audioData must be non-null.
            processor.feedData(audioData, audioData.length);
        }

    }

    /**
     * 传入音频数据
     *
     * @param audioData 音频数据
     * @param size      长度
     */
    public void feedData(byte[] audioData, int size) {
        if (null != processor) {
            // size allows a partly filled buffer, for example a 4096-byte buffer after a read of
            // 3200 bytes is fed with size 3200.
            processor.feedData(audioData, size);
        }

    }

    /**
     * 停止
     */
    public void stop() {
        if (null != processor) {
            processor.stop();
        }
    }

    /**
     * 释放内存。
     */
    public void destroy() {
        if (processor != null) {
            // The processor is released first; the steps below then null every field, so this
            // object cannot be used again.
            processor.release();
            processor = null;
        }
        if (vprintConfig != null) {
            vprintConfig = null;
        }

        if (vprintModule != null) {
            vprintModule = null;
        }

        if (thresholdConfig != null) {
            thresholdConfig = null;
        }

        if (feedConfig != null) {
            feedConfig = null;
        }

        if (vadParams != null) {
            vadParams = null;
        }

        if (genderRes != null) {
            genderRes = null;
        }

        if (vprintModel != null) {
            vprintModel = null;
        }

        if (vadRes != null) {
            vadRes = null;
        }

        if (callback != null) {
            callback = null;
        }


        // Clearing the singleton makes the next getInstance build a new engine with new config
        // objects and a new processor.
        if (instance != null) {
            instance = null;
        }


    }

    /**
     * Relays processor callbacks to the listener set in init, skipping each while the listener is
     * null; d(), a(), b() and a(int, Map) have empty bodies, so those notifications are ignored.
     */
    final class WakeupCallback implements a {

        AILocalWakeupAndVprintListener listener = null;

        @Override
        public final void c(byte[] buffer, int size) {
            if (listener != null) {
                listener.onVprintDataReceived(buffer, size);
            }
        }

        @Override
        public final void a(float rms) {
            if (listener != null) {
                listener.onRmsChanged(rms);
            }
        }

        @Override
        public final void c() {
            if (listener != null) {
                listener.onReadyForSpeech();
            }
        }

        @Override
        public final void a(int event) {
            if (listener != null) {
                listener.onInit(event);
            }
        }

        @Override
        public final void a(byte[] buffer, int size) {
            if (listener != null) {
                listener.onRawDataReceived(buffer, size);
            }
        }

        /**
         * Results reach the listener here, while the AEC and FDM engine's callback drops them.
         */
        @Override
        public final void a(AIResult result) {
            if (listener != null) {
                listener.onResults(result);
            }

        }

        @Override
        public final void a(AIError error) {
            if (listener != null) {
                listener.onError(error);
            }
        }

        @Override
        public final void d() {

        }

        @Override
        public final void b(byte[] buffer, int size) {
            if (listener != null) {
                listener.onResultDataReceived(buffer, size);
            }
        }

        @Override
        public final void a() {
        }

        @Override
        public final void b() {

        }

        @Override
        public final void a(int type, Map map) {

        }
    }
}
