/*
 * Extends SspeKernel for a four-beam layout. A BfCallback is appended to the base callback
 * arguments, and its run method takes one buffer per call, tagged by channel index 0–11 for the
 * bf, vad and asr groups of four. Buffers stay in the per-channel fields until they are replaced,
 * and the last index of each group (3, 7 or 11) triggers mixing, optional raw-file writes and
 * delivery through the KernelCallback. LiteConfig.useDualVad, the inherited beamMode and
 * selectedBeam values and params.isOutputMultiChannel() decide whether audio goes out through
 * onAudio, onAudioFlagged or onDualAudio. Save files open in onInit and close on stop or release.
 */
package com.quavador.lite.sspe;

import android.text.TextUtils;

import com.quavador.common.ArrayUtils;
import com.quavador.common.AudioHelper;
import com.quavador.common.FileSaveUtil;
import com.quavador.common.Log;
import com.quavador.kernel.Sspe;
import com.quavador.lite.LiteConfig;
import com.quavador.lite.config.AECConfig;

import java.util.Arrays;

public final class MultiBfKernel extends SspeKernel {

    /**
     * Raw-audio writers. They stay null unless onInit found a non-empty raw path, and vadSaver and
     * asrSaver also need useDualVad. closeSaveFiles resets them to null, so run writes nothing
     * after a stop or release.
     */
    private FileSaveUtil bfSaver, vadSaver, asrSaver;

    /**
     * Holds the latest buffer for channels 0–3, stored by reference rather than copied. Each field
     * is null until its first delivery and is replaced only by the next buffer for the same
     * channel.
     */
    byte[] bfChannel0, bfChannel1, bfChannel2, bfChannel3;
    /**
     * Channels 4–7 follow the same storage rule as the bf fields.
     */
    byte[] vadChannel0, vadChannel1, vadChannel2, vadChannel3;
    /**
     * Channels 8–11 follow the same storage rule as the bf fields.
     */
    byte[] asrChannel0, asrChannel1, asrChannel2, asrChannel3;

    public MultiBfKernel(KernelCallback kernelCallback) {
        super(kernelCallback);
    }

    @Override
    protected final Object[] getCallbackArgs() {
        // Appends a new BfCallback after whatever arguments the base class supplies, so each call
        // binds a callback to this instance's channel fields.
        return ArrayUtils.concatAll(super.getCallbackArgs(), new Object[][]{{new BfCallback()}});
    }

    @Override
    protected final void onInit(AECConfig aECConfig) {
        super.onInit(aECConfig);
        // Savers are created only when a config exists and its raw path is non-empty. Otherwise
        // all three stay null and no file is written.
        if (config != null) {
            String rawPath = config.getRawPath();

            if (!TextUtils.isEmpty(rawPath)) {
                Log.d("SspeKernel", "raw path: " + rawPath);
                bfSaver = new FileSaveUtil();
                bfSaver.init(rawPath);
                bfSaver.prepare("k-bf");
                // useDualVad is read once here, so changing it later neither opens nor drops the
                // vad and asr files.
                if (LiteConfig.useDualVad) {
                    vadSaver = new FileSaveUtil();
                    vadSaver.init(rawPath);
                    vadSaver.prepare("k-vad");
                    asrSaver = new FileSaveUtil();
                    asrSaver.init(rawPath);
                    asrSaver.prepare("k-asr");
                }
            }
        }
    }

    @Override
    protected final void onStop() {
        super.onStop();
        closeSaveFiles();
    }

    @Override
    protected final boolean onRelease() {
        // Files are closed before the base release runs, and the base result is returned
        // unchanged.
        closeSaveFiles();
        return super.onRelease();
    }

    /**
     * Closes and nulls each open saver, so a stop followed by a release closes each file only once
     * and later run calls find null savers.
     */
    private void closeSaveFiles() {
        Log.d("SspeKernel", "closeFileSaveUtil");
        if (bfSaver != null) {
            bfSaver.close();
            bfSaver = null;
        }
        if (vadSaver != null) {
            vadSaver.close();
            vadSaver = null;
        }
        if (asrSaver != null) {
            asrSaver.close();
            asrSaver = null;
        }
    }

    /**
     * Callback that receives audio for one channel per run call; run returns 0 on every path.
     */
    final class BfCallback implements Sspe.multibf_callback {

        @Override
        public final int run(int v, byte[] audio, int idx) {
            // Without dual VAD, every buffer is forwarded at once. The first idx bytes are copied,
            // so listeners get a new array of exactly idx bytes.
            if (!LiteConfig.useDualVad) {

                byte[] copyCh = new byte[idx];
                System.arraycopy(audio, 0, copyCh, 0, idx);

                if (callback != null) {
                    callback.onAudioFlagged(copyCh, false);
                }

                // Each clause limits delivery to one channel when its beam is pinned. beamMode or
                // selectedBeam 1 allows only v 0, and 2 allows only v 1. selectedBeam 3 allows
                // only v 2, and 4 allows only v 3. E.g. beamMode 2 with selectedBeam -1 forwards
                // only v 1. With no pin (beamMode 0, selectedBeam -1), every channel passes.
                // Conflicting pins, such as beamMode 1 with selectedBeam 2, pass nothing.
                if ((beamMode != 1 && selectedBeam != 1 || v == 0)
                        && (beamMode != 2 && selectedBeam != 2 || v == 1)
                        && (selectedBeam != 3 || v == 2)
                        && (selectedBeam != 4 || v == 3)) {

                    if (callback != null) {
                        callback.onAudio(copyCh);
                    }
                }
            }

            // Stores the reference in its channel slot. Indices outside 0–11 are not stored but
            // still reach the checks below.
            switch (v) {
                case 0:
                    bfChannel0 = audio;
                    break;
                case 1:
                    bfChannel1 = audio;
                    break;
                case 2:
                    bfChannel2 = audio;
                    break;
                case 3:
                    bfChannel3 = audio;
                    break;
                case 4:
                    vadChannel0 = audio;
                    break;
                case 5:
                    vadChannel1 = audio;
                    break;
                case 6:
                    vadChannel2 = audio;
                    break;
                case 7:
                    vadChannel3 = audio;
                    break;
                case 8:
                    asrChannel0 = audio;
                    break;
                case 9:
                    asrChannel1 = audio;
                    break;
                case 10:
                    asrChannel2 = audio;
                    break;
                case 11:
                    asrChannel3 = audio;
                    break;
            }

            // Writes fire on the last index of each group, so they assume channels arrive in
            // ascending order each round. Otherwise, buffers left from an earlier round are mixed
            // in.
            if (v == 3 && bfSaver != null) {
                byte[] fourBf = AudioHelper.mixMultChannel(4, bfChannel0, bfChannel1, bfChannel2, bfChannel3);
                bfSaver.feedTypeOut(fourBf);
            }

            if (v == 7 && vadSaver != null) {
                byte[] fourBf = AudioHelper.mixMultChannel(4, vadChannel0, vadChannel1, vadChannel2, vadChannel3);
                vadSaver.feedTypeOut(fourBf);
            }

            if (v == 11 && asrSaver != null) {
                byte[] fourBf = AudioHelper.mixMultChannel(4, asrChannel0, asrChannel1, asrChannel2, asrChannel3);
                asrSaver.feedTypeOut(fourBf);
            }

            // The combined beam is built only once all four bf channels have been received at
            // least once. If one is missing, it is logged and nothing is sent this round.
            if (v == 3) {
                if (bfChannel0 != null && bfChannel1 != null && bfChannel2 != null && bfChannel3 != null) {
                    // With no pinned beam (beamMode 0 or 4, selectedBeam -1), the four channels
                    // are mixed into one buffer. With dual VAD and single-channel output, the same
                    // mix is sent as both onDualAudio arguments, each a separate copy. Without
                    // dual VAD it goes to onAudio. Dual VAD with multichannel output sends nothing
                    // here.
                    if ((beamMode == 0 || beamMode == 4) && selectedBeam == -1) {
                        byte[] beamon = AudioHelper.mixRawAudioBytes(
                                new byte[][]{bfChannel0, bfChannel1, bfChannel2, bfChannel3});
                        byte[] copy1 = new byte[beamon.length];
                        System.arraycopy(beamon, 0, copy1, 0, beamon.length);
                        if (LiteConfig.useDualVad && !params.isOutputMultiChannel()) {
                            byte[] copy2 = new byte[beamon.length];
                            System.arraycopy(beamon, 0, copy2, 0, beamon.length);
                            if (callback != null) {
                                callback.onDualAudio(copy1, copy2);
                            }
                        } else {
                            if (!LiteConfig.useDualVad) {
                                if (callback != null) {
                                    callback.onAudio(copy1);
                                }
                            }
                        }
                    }

                    // beamMode 3 sends the mix without copying it, and only when dual VAD is off.
                    if (beamMode == 3 && !LiteConfig.useDualVad) {
                        byte[] beamon = AudioHelper.mixRawAudioBytes(
                                new byte[][]{bfChannel0, bfChannel1, bfChannel2, bfChannel3});
                        if (callback != null) {
                            callback.onAudio(beamon);
                        }
                    }

                } else {
                    Log.e("SspeKernel", "processBfData error,some data is null: " + Arrays.asList(
                            new byte[][]{bfChannel0, bfChannel1, bfChannel2, bfChannel3}));
                }
            }

            // The asr group is mixed only for beamMode 3 with single-channel output. The same mix
            // is then sent as both onDualAudio arguments in separate copies.
            if (v == 11) {
                if (asrChannel0 != null && asrChannel1 != null
                        && asrChannel2 != null && asrChannel3 != null) {
                    if (beamMode == 3 && !params.isOutputMultiChannel()) {
                        byte[] fourasr = AudioHelper.mixRawAudioBytes(
                                new byte[][]{asrChannel0, asrChannel1, asrChannel2, asrChannel3});
                        byte[] copy1 = new byte[fourasr.length];
                        System.arraycopy(fourasr, 0, copy1, 0, fourasr.length);
                        byte[] copy2 = new byte[fourasr.length];
                        System.arraycopy(fourasr, 0, copy2, 0, fourasr.length);
                        if (callback != null) {
                            callback.onDualAudio(copy1, copy2);
                        }
                    }
                } else {
                    Log.e("SspeKernel", "porcessAsrData error,some data is null: " + Arrays.asList(
                            new byte[][]{asrChannel0, asrChannel1, asrChannel2, asrChannel3}));
                }
            }

            // Dual-VAD delivery runs on channel 7, the last vad channel, and reuses the bf buffers
            // kept from channels 0–3.
            if (LiteConfig.useDualVad && v == 7) {
                if (params.isOutputMultiChannel()) {
                    byte[] four1 = AudioHelper.mixMultChannel(
                            4, bfChannel0, bfChannel1, bfChannel2, bfChannel3);
                    byte[] four2 = AudioHelper.mixMultChannel(
                            4, vadChannel0, vadChannel1, vadChannel2, vadChannel3);
                    if (callback != null) {
                        // In multichannel output, the vad group's four-channel buffer is the first
                        // argument and the bf group's is the second.
                        callback.onDualAudio(four2, four1);
                    }
                } else {

                    // Pairs vad and bf per beam in the order vad0, bf0, vad1, bf1 and so on, so
                    // beam k's pair sits at indices 2k and 2k+1.
                    byte[][] fourNew = new byte[][]{vadChannel0, bfChannel0, vadChannel1, bfChannel1,
                            vadChannel2, bfChannel2, vadChannel3, bfChannel3};

                    boolean isError = false;

                    // Any null slot cancels both the eight-channel output and the per-beam output
                    // for this round.
                    for (int i = 0; i < 8; i++) {
                        if (fourNew[i] == null) {
                            Log.i("SspeKernel", "processBfVadData return");
                            isError = true;
                            break;
                        }
                    }

                    if (!isError) {
                        byte[] vadfour = AudioHelper.mixMultChannel(8, fourNew);

                        if (callback != null) {
                            callback.onAudioFlagged(vadfour, true);
                        }

                        // These checks are independent, so several pins at once (e.g. beamMode 1
                        // with selectedBeam 3) give one onDualAudio call per pinned beam. With no
                        // pin, only the flagged eight-channel buffer is sent.
                        if (beamMode == 1 || selectedBeam == 1) {
                            if (callback != null) {
                                callback.onDualAudio(fourNew[0], fourNew[1]);
                            }
                        }

                        if (beamMode == 2 || selectedBeam == 2) {
                            if (callback != null) {
                                callback.onDualAudio(fourNew[2], fourNew[3]);
                            }
                        }

                        if (selectedBeam == 3) {
                            if (callback != null) {
                                callback.onDualAudio(fourNew[4], fourNew[5]);
                            }
                        }

                        if (selectedBeam == 4) {
                            if (callback != null) {
                                callback.onDualAudio(fourNew[6], fourNew[7]);
                            }
                        }
                    }
                }
            }
            return 0;
        }
    }
}
