/*
 * Chains two audio kernels behind one message-driven state machine. Raw frames arriving as
 * MSG_RAW_RECEIVE_DATA are fed to the echo kernel. Its output returns through EchoKernelBridge as
 * MSG_ECHO_RECEIVE_DATA and is fed to the FDM kernel. That kernel's output returns through
 * FdmKernelBridge as MSG_RESULT_RECEIVE_DATA and goes to outputListener. Because every kernel
 * output is re-posted to the inner queue, handleMsg runs each step in turn, and calls must follow
 * init, start, stop, release, with any other order reported through trackInvalidState.
 */
package com.quavador.fdm;

import android.os.Message;

import com.quavador.AIError;
import com.quavador.common.Logger;
import com.quavador.echo.EchoKernel;
import com.quavador.echo.EchoKernelListener;
import com.quavador.lite.BaseProcessor;
import com.quavador.lite.ContextHolder;
import com.quavador.lite.param.ProcessorParams;

public class AecAndFdmProcessor extends BaseProcessor {
    public String TAG = "AecAndFdmProcessor";
    private FdmKernel fdmKernel;
    /**
     * Gates feeding of raw frames separately from currentState: cleared on start and set again on
     * stop.
     */
    private volatile boolean stopped = true;
    private EchoKernel echoKernel;
    private EchoKernelBridge echoListener;
    private FdmKernelBridge fdmListener;

    @Override
    protected final void handleMsg(EngineMsg engineMsg, Message msg) {
        switch (engineMsg) {
            case MSG_NEW:
                // Kernels are created only from IDLE. The bridges are built first because each
                // kernel takes its listener when it is created.
                if (currentState == EngineState.STATE_IDLE) {
                    echoListener = new EchoKernelBridge();
                    fdmListener = new FdmKernelBridge();
                    echoKernel = new EchoKernel(echoListener);
                    echoKernel.newKernel();
                    // FdmKernel is one shared instance, and newKernel overwrites its listener, so
                    // this processor becomes the receiver of its callbacks.
                    fdmKernel = FdmKernel.getInstance();
                    fdmKernel.newKernel(fdmListener);
                } else {
                    trackInvalidState("new");
                }
                break;
            case MSG_START:
                // Start is accepted only from NEWED. Both kernels are started before the state
                // becomes RUNNING, which is what the data cases below require.
                if (currentState == EngineState.STATE_NEWED) {
                    if (echoKernel != null) {
                        echoKernel.startKernel();
                    }
                    if (fdmKernel != null) {
                        fdmKernel.startKernel();
                    }
                    stopped = false;
                    transferState(EngineState.STATE_RUNNING);
                } else {
                    trackInvalidState("start");
                }
                break;
            case MSG_STOP:
                // Stop is accepted only while RUNNING and returns to NEWED, so start can be called
                // again without a new init.
                if (currentState == EngineState.STATE_RUNNING) {
                    if (echoKernel != null) {
                        echoKernel.stopKernel();
                    }
                    if (fdmKernel != null) {
                        fdmKernel.stopKernel();
                    }
                    stopped = true;
                    transferState(EngineState.STATE_NEWED);
                } else {
                    trackInvalidState("stop");
                }
                break;
            // Raw frames go only to the echo kernel, never straight to FDM. The same unprocessed
            // frame is also passed to outputListener.
            case MSG_RAW_RECEIVE_DATA:
                byte[] srcData = (byte[]) msg.obj;
                if (currentState == EngineState.STATE_RUNNING) {
                    if (!stopped) {
                        if (echoKernel != null) {
                            echoKernel.feed(srcData);
                        }
                        if (outputListener != null) {
                            outputListener.onRawData(srcData, srcData.length);
                        }
                    }
                }
                break;
            // Echo kernel output becomes FDM input, completing the chain.
            case MSG_ECHO_RECEIVE_DATA:
                byte[] refData = (byte[]) msg.obj;
                if (currentState == EngineState.STATE_RUNNING) {
                    if (fdmKernel != null) {
                        fdmKernel.feed(refData);
                    }
                }
                break;
            case MSG_RESULT_RECEIVE_DATA:
                byte[] resData = (byte[]) msg.obj;
                if (currentState == EngineState.STATE_RUNNING) {
                    if (outputListener != null) {
                        outputListener.onResultData(resData, resData.length);
                    }
                }
                break;
            case MSG_RELEASE:
                // Release works from any non-idle state. Kernels are released before clearObject
                // drops the references to them.
                if (currentState != EngineState.STATE_IDLE) {
                    if (echoKernel != null) {
                        echoKernel.releaseKernel();
                    }
                    if (fdmKernel != null) {
                        fdmKernel.releaseKernel();
                    }
                    clearObject();
                    transferState(EngineState.STATE_IDLE);
                } else {
                    trackInvalidState("release");
                }
                break;
            // Errors from either kernel stop both kernels and fall back to NEWED when running or
            // waiting. The error is forwarded to the callback queue in every state.
            case MSG_ERROR:
                AIError error = (AIError) msg.obj;
                Logger.e(TAG, error.toString());
                if (currentState == EngineState.STATE_RUNNING ||
                        currentState == EngineState.STATE_WAITING) {
                    if (echoKernel != null) {
                        echoKernel.stopKernel();
                    }
                    if (fdmKernel != null) {
                        fdmKernel.stopKernel();
                    }
                    transferState(EngineState.STATE_NEWED);
                }
                sendMsgToCallbackMsgQueue(CallbackMsg.MSG_ERROR, msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    public void processNoSpeechError() {
    }

    @Override
    public void processMaxSpeechError() {
    }

    /**
     * Only counts, initializes the base and queues MSG_NEW; the kernels are actually created
     * later, when the handler processes that message.
     */
    public void init(ProcessorParams config) {
        initCount++;
        init(config, ContextHolder.getContext(), TAG);
        sendMsgToInnerMsgQueue(EngineMsg.MSG_NEW, null);
    }

    public void start() {
        // An authState other than 0 blocks start and reports an auth error instead of queuing
        // MSG_START.
        if (authState == 0) {
            sendMsgToInnerMsgQueue(EngineMsg.MSG_START, null);
        } else {
            processAuthError();
        }
    }

    @Override
    public void stop() {
        // Drops raw frames still waiting in the inner queue before the base stop runs, so
        // already-queued audio is not processed after stop is requested.
        if (innerHandler != null) {
            innerHandler.removeMessages(EngineMsg.MSG_RAW_RECEIVE_DATA.getValue());
        }
        super.stop();
    }

    @Override
    public void clearObject() {
        // Only clears references, so MSG_RELEASE releases both kernels before calling this.
        super.clearObject();
        if (echoKernel != null) {
            echoKernel = null;
        }
        if (fdmKernel != null) {
            fdmKernel = null;
        }
        if (echoListener != null) {
            echoListener = null;
        }
        if (fdmListener != null) {
            fdmListener = null;
        }
    }

    /**
     * Turns FDM kernel callbacks into inner-queue messages so results and errors are handled by
     * handleMsg; onInit instead goes directly to processInit.
     */
    final class FdmKernelBridge implements FdmKernelListener {
        private AecAndFdmProcessor processor;

        private FdmKernelBridge() {
            processor = AecAndFdmProcessor.this;
        }

        @Override
        public final void onInit(int status) {
            Logger.i(TAG, "MyFdmKernelListener onInit : " + status);
            processor.processInit(status);
        }

        @Override
        public final void onResultBufferReceived(byte[] srcData) {
            processor.sendMsgToInnerMsgQueue(EngineMsg.MSG_RESULT_RECEIVE_DATA, srcData);
        }

        @Override
        public final void onError(AIError error) {
            processor.sendMsgToInnerMsgQueue(EngineMsg.MSG_ERROR, error);
        }
    }

    /**
     * Same shape as FdmKernelBridge, but output becomes MSG_ECHO_RECEIVE_DATA, which handleMsg
     * feeds on to the FDM kernel.
     */
    final class EchoKernelBridge implements EchoKernelListener {
        private AecAndFdmProcessor processor;

        private EchoKernelBridge() {
            processor = AecAndFdmProcessor.this;
        }


        @Override
        public final void onInit(int status) {
            Logger.i(TAG, "MyEchoKernelListener onInit : " + status);
            processor.processInit(status);
        }

        @Override
        public final void onResultBufferReceived(byte[] srcData) {
            processor.sendMsgToInnerMsgQueue(EngineMsg.MSG_ECHO_RECEIVE_DATA, srcData);
        }

        @Override
        public final void onError(AIError error) {
            processor.sendMsgToInnerMsgQueue(EngineMsg.MSG_ERROR, error);
        }
    }
}
