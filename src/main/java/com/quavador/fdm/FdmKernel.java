/*
 * Wraps the native Fdm engine in one shared kernel that handles numbered KernelMessages in its own
 * run loop. newKernel builds an FdmConfig and queues 1, startKernel queues 2, and run() also
 * handles audio as 9, stop as 3, release as 7, drive mode as 17 and errors as 8. Output leaves the
 * native engine through FdmEngineCallback, which hands copies to the listener. When FDM_SAVED_PATH
 * is set, input and output audio are also written to PCM files. The lifecycle, feed, drive-mode
 * and info methods check authState first and report an AIError instead of acting when it is not 0.
 */
package com.quavador.fdm;

import android.content.Context;
import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.DUILiteSDK;
import com.quavador.auth.Auth;
import com.quavador.auth.AuthErrors;
import com.quavador.common.FileUtil;
import com.quavador.common.Logger;
import com.quavador.common.Util;
import com.quavador.kernel.Fdm;
import com.quavador.lite.BaseKernel;
import com.quavador.lite.ContextHolder;
import com.quavador.lite.config.FdmConfig;
import com.quavador.lite.message.KernelMessage;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FdmKernel extends BaseKernel {
    /**
     * Created on the worker thread for message 1 and destroyed and nulled for message 7.
     * setDriveMode and getFdmInfo treat null as "not initialized".
     */
    private Fdm engine;
    private FdmConfig config;
    private FdmEngineCallback callback;
    private Context appContext;
    private FdmKernelListener listener;
    /**
     * Cleared by releaseKernel, so the next getInstance builds a fresh kernel and reads the auth
     * state again.
     */
    private static FdmKernel instance;
    /**
     * False only between engine start (2) and stop (3) or release (7). It gates both engine
     * feeding and the saved input file.
     */
    private volatile boolean stopped = true;
    private FileUtil savedInputFile = null;
    private FileUtil savedOutputFile = null;
    /**
     * Guards the saved file fields shared by run() and FdmEngineCallback.
     */
    private final Object fileLock = new Object();
    private JSONObject driveModeParams;
    private JSONObject infoParams;
    private int fdmInfo = -1;
    /**
     * Read once, in the constructor. Every later check compares it with 0 only.
     */
    private int authState = -1;

    private FdmKernel() {
        super("FdmKernel");
        appContext = ContextHolder.getContext();
        authState = Auth.getAuthState();
        Logger.d("FdmKernel", "authstate: " + authState);
        // A state of 8 is accepted like 0 and normalized to 0. For example, 8 becomes 0 and lets
        // newKernel proceed.
        if ((authState == 0) || (authState == 8)) {
            authState = 0;
        }
        driveModeParams = new JSONObject();
        infoParams = new JSONObject();
        Logger.d("FdmKernel", "authstate: " + authState);
    }

    public synchronized static FdmKernel getInstance() {
        if (instance == null) {
            instance = new FdmKernel();
        }
        return instance;
    }

    /**
     * Maps the stored auth state to an error id and message and calls the listener directly on the
     * caller's thread, not through the message queue. States 4 and 5 share one error. Unlisted
     * states, or a null listener, report nothing; for example, state 1 yields 70608 with the
     * message for "070608".
     */
    private void reportAuthError() {
        AIError error = new AIError();
        switch (authState) {
            case -2:
                error.setErrId(70900);
                error.setError("SDK尚未初始化，请初始化并授权成功后使用");
                if (listener != null) {
                    listener.onError(error);
                }
                break;
            case -1:
                error.setErrId(70605);
                error.setError(AuthErrors.getMessage("070605"));
                if (listener != null) {
                    listener.onError(error);
                }
                break;
            case 1:
                error.setErrId(70608);
                error.setError(AuthErrors.getMessage("070608"));
                if (listener != null) {
                    listener.onError(error);
                }
                break;
            case 2:
                error.setErrId(70606);

                error.setError(AuthErrors.getMessage("070606"));
                if (listener != null) {
                    listener.onError(error);
                }
                break;
            case 3:
                error.setErrId(70607);
                error.setError(AuthErrors.getMessage("070607"));
                if (listener != null) {
                    listener.onError(error);
                }
                break;
            case 4:
            case 5:
                error.setErrId(70602);
                error.setError(AuthErrors.getMessage("070602"));
                if (listener != null) {
                    listener.onError(error);
                }
                break;
            case 6:
                error.setErrId(70610);
                error.setError(AuthErrors.getMessage("070610"));
                if (listener != null) {
                    listener.onError(error);
                }
                break;
            default:
                break;
        }
    }

    public void newKernel(FdmKernelListener listener) {
        // The listener is stored before the auth check so that an auth failure can still be
        // reported to it.
        this.listener = listener;
        if (authState == 0) {
            callback = new FdmEngineCallback();
            config = new FdmConfig();
            // Resource path resolution: an explicit FDM_RES_PATH wins. Otherwise a FDM_RES_NAME
            // with a directory part is used as a file path, and a bare name is treated as an
            // asset.
            if (!TextUtils.isEmpty(DUILiteSDK.FDM_RES_PATH)) {
                config.setResBinPath(DUILiteSDK.FDM_RES_PATH);
            } else {
                //设置默认资源地址
                String resFullName = null;
                // For example, "dir/model.bin" has parent "dir" and is used only if that file
                // exists, while "model.bin" has no parent and takes the asset branch.
                if (new File(DUILiteSDK.FDM_RES_NAME).getParent() != null) {
                    if (new File(DUILiteSDK.FDM_RES_NAME).exists()) {

                        resFullName = DUILiteSDK.FDM_RES_NAME;

                    } else {
                        Logger.w("FdmKernel", "Model file :" + DUILiteSDK.FDM_RES_NAME + " not found !!");
                        AIError error = new AIError(70920, "资源准备失败，请检查是否存放在assets目录下");
                        // resFullName stays null here, so the config gets a null path and message
                        // 1 is still queued after this error.
                        sendMessage(new KernelMessage(8, error));
                    }
                } else {
                    if (TextUtils.isEmpty(DUILiteSDK.FDM_RES_NAME)) {
                        Logger.w("FdmKernel", "res file name not set!");
                    }
                    config.setAssetsResNames(new String[]{DUILiteSDK.FDM_RES_NAME});
                    // The asset is copied to this location only later, when run() handles message
                    // 1.
                    resFullName = Util.getResourceDir(config.getContext()) + File.separator + DUILiteSDK.FDM_RES_NAME;
                }
                config.setResBinPath(resFullName);
            }
            config.setDriveMode(DUILiteSDK.DEFAULT_DRIVE_MODE);
            sendMessage(new KernelMessage(1));
        } else {
            this.reportAuthError();
        }
    }


    public void startKernel() {
        if (authState == 0) {
            Logger.d("FdmKernel", "startKernel");
            sendMessage(new KernelMessage(2));
        } else {
            this.reportAuthError();
        }
    }

    /**
     * Needs an engine and a listener; the error is queued only when a listener exists. The shared
     * driveModeParams object is serialized to a string now and applied by engine.set on the worker
     * thread.
     */
    public void setDriveMode(int dmode) {
        if (authState == 0) {
            if ((engine == null) || (listener == null)) {
                AIError error = new AIError(70906,"未init成功fdm或语音引擎模块");
                Logger.w("FdmKernel", error.toString());
                if (listener != null) {
                    sendMessage(new KernelMessage(8, error));
                }
                return;
            }
            Logger.d("FdmKernel", "setDriveMode: " + dmode);
            try {
                driveModeParams.put("driveMode", dmode);
            } catch (JSONException e){
                e.printStackTrace();
            }
            sendMessage(new KernelMessage(17, driveModeParams.toString()));
        } else {
            this.reportAuthError();
        }
    }

    /**
     * Runs engine.get on the caller's thread. It is synchronized on this, the same monitor release
     * holds around engine.destroy, so the engine cannot be destroyed during the call. Returns -1
     * on every failure path.
     */
    public synchronized int getFdmInfo(int infoCode) {
        if (authState == 0) {
            if ((engine == null) || (listener == null)) {
                AIError error = new AIError(70906,"未init成功fdm或语音引擎模块");
                Logger.w("FdmKernel", error.toString());
                if (listener != null) {
                    sendMessage(new KernelMessage(8, error));
                }
                return -1;
            }
            Logger.d("FdmKernel", "getFdmInfo: " + infoCode);
            try {
                // Code 3 asks for "driveMode" and 4 for "cnflags". Any other code sends infoParams
                // unchanged, keeping the type from the previous call.
                if (infoCode == 3){
                    infoParams.put("type","driveMode");
                } else if (infoCode == 4){
                    infoParams.put("type","cnflags");
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
            fdmInfo = engine.get(infoParams.toString());
            return fdmInfo;
        } else {
            this.reportAuthError();
            return -1;
        }
    }

    @Override
    public void feed(byte[] buffer) {
        if (authState == 0) {
            super.feed(buffer);
        } else {
            this.reportAuthError();
        }
    }

    @Override
    public void cancelKernel() {
        if (authState == 0) {
            super.cancelKernel();
        } else {
            this.reportAuthError();
        }
    }

    @Override
    public void stopKernel() {
        if (authState == 0) {
            super.stopKernel();
        } else {
            this.reportAuthError();
        }
    }

    @Override
    public void releaseKernel() {
        if (authState == 0) {
            // Besides the base release, drops both JSON objects and the singleton, so this object
            // should not be reused afterwards.
            super.releaseKernel();
            if (driveModeParams != null) {
                driveModeParams = null;
            }
            if (infoParams != null) {
                infoParams = null;
            }
            if (instance != null) {
                instance = null;
            }
        } else {
            this.reportAuthError();
        }
    }

    @Override
    public void run() {
        // Loops until release sets flag. A null message returns at once, before exitThread is
        // reached.
        super.run();
        boolean flag = false;
        while (!flag) {
            KernelMessage msg = waitMessage();
            if (msg == null) {
                return;
            }
            switch (msg.type) {
                case 1: // new
                    // Each message 1 creates a new Fdm instance.
                    engine = new Fdm();
                    int initSuccess = -1;
                    int code;
                    if (config != null) {
                        String[] rFiles = this.config.getAssetsResNames();
                        Map<String, String> map = this.config.getAssetsResMap();
                        // Copies each listed asset into its mapped directory, or into a null
                        // directory when there is no map. It stops at the first asset that is
                        // missing, but engine init below still runs.
                        if (rFiles != null && rFiles.length > 0) {
                            String rDir = "";
                            int srcResLength = rFiles.length;
                            for (int i = 0; i < srcResLength; ++i) {
                                if (map == null) {
                                    rDir = null;
                                } else {
                                    rDir = map.get(rFiles[i]);
                                }
                                code = Util.copyResource(appContext, rFiles[i], rDir);
                                if (code == -1) {
                                    Logger.w("FdmKernel", "file " + rFiles[i] + " not found in assest folder, Did you forget add it?");
                                    break;
                                }
                            }
                        }
                        String configJson = null;
                        if (config != null) {
                            configJson = config.toJson().toString();
                        }
                        Logger.d("FdmKernel", "config" + configJson);
                        long engine_id = this.engine.init(configJson, callback);

                        Logger.d("FdmKernel", "fdm create return " + engine_id + ".");

                        // init returns 0 on failure. The listener receives 0 on success and -1
                        // otherwise, including when config is null.
                        if (engine_id == 0L) {
                            Logger.d("FdmKernel", "引擎初始化失败");
                        } else {
                            Logger.d("FdmKernel", "引擎初始化成功");
                            initSuccess = 0;
                        }
                    }
                    listener.onInit(initSuccess);
                    break;
                case 2: // start
                    // Each start closes any previous file pair and opens a new input/output pair
                    // sharing one timestamp in the name.
                    if (!TextUtils.isEmpty(DUILiteSDK.FDM_SAVED_PATH)) {
                        synchronized (fileLock) {
                            if (savedInputFile != null) {
                                savedInputFile.closeFile();
                            }
                            if (savedOutputFile != null) {
                                savedOutputFile.closeFile();
                            }
                            savedInputFile = new FileUtil(ContextHolder.getContext());
                            savedOutputFile = new FileUtil(ContextHolder.getContext());
                            long fileTime = System.currentTimeMillis();
                            savedInputFile.createFile(DUILiteSDK.FDM_SAVED_PATH + "/fdm_in_" + fileTime + ".pcm");
                            savedOutputFile.createFile(DUILiteSDK.FDM_SAVED_PATH + "/fdm_out_" + fileTime + ".pcm");
                        }
                    }
                    if (engine != null) {
                        engine.start("");
                        stopped = false;
                    }
                    break;
                case 17: // set drive mode
                    String driveJson = (String) msg.obj;
                    if (engine != null) {
                        engine.set(driveJson);
                    }
                    break;
                case 9: // raw audio to feed
                    byte[] srcData = (byte[]) msg.obj;
                    // Audio is fed and saved only while started, so frames arriving before start
                    // or after stop are dropped.
                    if (engine != null && !stopped) {
                        engine.feed(srcData);
                    }
                    if (!TextUtils.isEmpty(DUILiteSDK.FDM_SAVED_PATH) && savedInputFile != null && !stopped) {
                        savedInputFile.write(srcData);
                    }
                    break;
                case 14: // result audio
                    byte[] resultData = (byte[]) msg.obj;
                    if (this.listener != null) {
                        listener.onResultBufferReceived(resultData);
                        if (!TextUtils.isEmpty(DUILiteSDK.FDM_SAVED_PATH) && savedOutputFile != null) {
                            savedOutputFile.write(resultData);
                        }
                    }
                    break;
                case 3: // stop
                    // The files are closed under the lock before the engine is stopped, so the
                    // callback cannot write to a closed file.
                    synchronized (fileLock) {
                        if (!TextUtils.isEmpty(DUILiteSDK.FDM_SAVED_PATH) && savedInputFile != null && savedOutputFile != null) {
                            savedInputFile.closeFile();
                            savedOutputFile.closeFile();
                            savedInputFile = null;
                            savedOutputFile = null;
                        }
                    }
                    if (engine != null) {
                        engine.stop();
                    }
                    stopped = true;
                    break;
                case 7: // release
                    // Closes the files, then destroys the engine while holding this, which blocks
                    // a concurrent getFdmInfo. Setting flag ends the loop so exitThread runs.
                    synchronized (fileLock) {
                        if (!TextUtils.isEmpty(DUILiteSDK.FDM_SAVED_PATH) && savedInputFile != null && savedOutputFile != null) {
                            savedInputFile.closeFile();
                            savedOutputFile.closeFile();
                            savedInputFile = null;
                            savedOutputFile = null;
                        }
                    }
                    synchronized (this) {
                        if (engine != null) {
                            engine.destroy();
                            engine = null;
                        }
                    }
                    if (config != null) {
                        config = null;
                    }
                    if (this.callback != null) {
                        callback = null;
                    }
                    stopped = true;
                    flag = true;
                    break;
                case 8: // error
                    // Errors queued as message 8 reach the listener on the worker thread.
                    listener.onError((AIError) msg.obj);
                    break;
                default:
                    break;
            }
        }
        exitThread();
    }

    /**
     * Receives native engine output. Only type 1 is handled as audio, and every type returns 0.
     */
    final class FdmEngineCallback extends Fdm.fdm_callback {
        private FdmKernel kernel;

        private FdmEngineCallback() {
            kernel = FdmKernel.this;
        }

        @Override
        public final int run(int type, byte[] buffer, int size) {
            if (type == 1) {
                // Copies exactly size bytes into a new array, so the listener and the output file
                // get an array whose length equals the reported size.
                byte[] data = new byte[size];
                System.arraycopy(buffer, 0, data, 0, size);
                if (kernel.listener != null) {
                    kernel.listener.onResultBufferReceived(data);
                    synchronized (kernel.fileLock) {
                        if (!TextUtils.isEmpty(DUILiteSDK.FDM_SAVED_PATH) && kernel.savedOutputFile != null) {
                            kernel.savedOutputFile.write(data);
                        }
                    }
                }
            }
            return 0;
        }
    }
}
