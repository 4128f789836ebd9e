/*
 * Extends SspeKernel for a three-per-group beam layout whose ThreeMicBfCallback, appended to the
 * base callback arguments, takes one buffer per call tagged beamId 0–8. Each buffer is kept in
 * several places: in beamBuf for output selection, and in a triple group for raw-file writes (A =
 * 0–2, B = 3–5, C = 6–8). Under dual VAD, ids 0–5 are also kept as a private copy in copyCh. Each
 * complete triple goes to bfSaver, vadSaver or asrSaver. Then beamMode and selectedBeam decide
 * whether a mix of ids 0–2, or id 0 or 1 alone, goes to onAudio or is paired with ids 3–5 for
 * onDualAudio.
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

public final class ThreeMicBfKernel extends SspeKernel {

    /**
     * Latest buffer for each beamId 0–8, used for output selection. Entries are stored by
     * reference and reset to null after each delivery, so the next delivery waits until the needed
     * ids arrive again.
     */
    private byte[] beamBuf0, beamBuf1, beamBuf2, beamBuf3, beamBuf4, beamBuf5, beamBuf6, beamBuf7, beamBuf8;
    /**
     * Per-saver groups that hold the same references as beamBuf. A group is cleared only when its
     * saver exists and writes it, so it flushes once per three fresh ids.
     */
    private byte[] tripleA0, tripleA1, tripleA2, tripleB0, tripleB1, tripleB2, tripleC0, tripleC1, tripleC2;

    /**
     * Own copies of ids 0–5 for the dual-VAD six-channel output. They are never cleared, so each
     * flush uses the latest copy of every id.
     */
    private byte[] copyCh0, copyCh1, copyCh2, copyCh3, copyCh4, copyCh5;

    private FileSaveUtil bfSaver, vadSaver, asrSaver;

    public ThreeMicBfKernel(KernelCallback kernelCallback) {
        super(kernelCallback);
    }

    @Override
    protected final void onInit(AECConfig aECConfig) {
        super.onInit(aECConfig);
        if (config != null) {
            String rawPath = config.getRawPath();
            // Savers exist only when the raw path is non-empty, and the vad and asr savers only if
            // useDualVad was set at init.
            if (!TextUtils.isEmpty(rawPath)) {
                Log.d("SspeKernel", "raw path: " + rawPath);
                bfSaver = new FileSaveUtil();
                bfSaver.init(rawPath);
                bfSaver.prepare("k-bf");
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
        // Closing before the base release, together with the nulling in closeSaveFiles, lets a
        // stop then a release run without closing a file twice.
        closeSaveFiles();
        return super.onRelease();
    }

    @Override
    protected final Object[] getCallbackArgs() {
        // Adds a new ThreeMicBfCallback after the base arguments on every call.
        return ArrayUtils.concatAll(super.getCallbackArgs(), new Object[][]{{new ThreeMicBfCallback()}});
    }


    /**
     * owner is always the enclosing kernel, so owner.x and x name the same field.
     */
    final class ThreeMicBfCallback implements Sspe.multibf_callback {
        private final ThreeMicBfKernel owner;

        private ThreeMicBfCallback() {
            this.owner = ThreeMicBfKernel.this;
        }

        @Override
        public final int run(int beamId, byte[] data, int j) {
            // Returns 0 on every path, and j is never read. Ids outside 0–8 are not stored but
            // still reach the output logic below.
            switch (beamId) {
                case 0:
                    owner.beamBuf0 = data;
                    owner.tripleA0 = data;
                    break;
                case 1:
                    owner.beamBuf1 = data;
                    owner.tripleA1 = data;
                    break;
                case 2:
                    owner.beamBuf2 = data;
                    owner.tripleA2 = data;
                    break;
                case 3:
                    owner.beamBuf3 = data;
                    owner.tripleB0 = data;
                    break;
                case 4:
                    owner.beamBuf4 = data;
                    owner.tripleB1 = data;
                    break;
                case 5:
                    owner.beamBuf5 = data;
                    owner.tripleB2 = data;
                    break;
                case 6:
                    owner.beamBuf6 = data;
                    owner.tripleC0 = data;
                    break;
                case 7:
                    owner.beamBuf7 = data;
                    owner.tripleC1 = data;
                    break;
                case 8:
                    owner.beamBuf8 = data;
                    owner.tripleC2 = data;
                    break;
            }

            // A triple is written once all three of its ids are present, then cleared so the next
            // write needs three fresh buffers. Without a saver, the group is left as it is.
            if (owner.tripleA0 != null && owner.tripleA1 != null && owner.tripleA2 != null) {
                if (owner.bfSaver != null) {
                    byte[] thr1 = AudioHelper.mixMultChannel(3, owner.tripleA0, owner.tripleA1, owner.tripleA2);
                    owner.tripleA2 = null;
                    owner.tripleA1 = null;
                    owner.tripleA0 = null;
                    owner.bfSaver.feedTypeOut(thr1);
                }
            }

            if (owner.tripleB0 != null && owner.tripleB1 != null && owner.tripleB2 != null) {
                if (owner.vadSaver != null) {
                    byte[] thr = AudioHelper.mixMultChannel(3, owner.tripleB0, owner.tripleB1, owner.tripleB2);
                    owner.tripleB2 = null;
                    owner.tripleB1 = null;
                    owner.tripleB0 = null;
                    owner.vadSaver.feedTypeOut(thr);
                }
            }
            if (owner.tripleC0 != null && owner.tripleC1 != null && owner.tripleC2 != null) {
                if (owner.asrSaver != null) {
                    byte[] thr = AudioHelper.mixMultChannel(3, owner.tripleC0, owner.tripleC1, owner.tripleC2);
                    owner.tripleC2 = null;
                    owner.tripleC1 = null;
                    owner.tripleC0 = null;
                    owner.asrSaver.feedTypeOut(thr);
                }
            }

            // Dual VAD copies the whole buffer (data.length, not j) and keeps it for ids 0–5. Ids
            // 6–8 are copied but not kept.
            if (LiteConfig.useDualVad) {
                byte[] ab = new byte[data.length];
                System.arraycopy(data, 0, ab, 0, data.length);
                switch (beamId) {
                    case 0:
                        owner.copyCh0 = ab;
                        break;
                    case 1:
                        owner.copyCh1 = ab;
                        break;
                    case 2:
                        owner.copyCh2 = ab;
                        break;
                    case 3:
                        owner.copyCh3 = ab;
                        break;
                    case 4:
                        owner.copyCh4 = ab;
                        break;
                    case 5:
                        owner.copyCh5 = ab;
                        break;
                }

                //6路
                if (beamId == 5) {
                    // On id 5, with ids 0–4 held, six copies go out in the order 3, 0, 4, 1, 5, 2,
                    // placing id k+3 before id k for each k.
                    if (owner.copyCh0 != null
                            && owner.copyCh1 != null
                            && owner.copyCh2 != null
                            && owner.copyCh3 != null
                            && owner.copyCh4 != null) {

                        byte[] ch6 = AudioHelper.mixMultChannel(6,
                                owner.copyCh3, owner.copyCh0,
                                owner.copyCh4, owner.copyCh1,
                                owner.copyCh5, owner.copyCh2);
                        owner.callback.onAudioFlagged(ch6, true);
                    }
                }
            } else {
                // Without dual VAD, every buffer of any id is sent, uncopied, with the flag false.
                owner.callback.onAudioFlagged(data, false);
            }

            // && binds tighter than ||, so this branch runs for beamMode 3, or for beamMode 0 with
            // selectedBeam -1 or 3.
            if (owner.beamMode == 3 || owner.beamMode == 0 && owner.selectedBeam == -1
                    || owner.beamMode == 0 && owner.selectedBeam == 3) {
                if (owner.beamBuf0 != null && owner.beamBuf1 != null && owner.beamBuf2 != null) {
                    byte[] beamon = AudioHelper.mixRawAudioBytes(
                            new byte[][]{owner.beamBuf0, owner.beamBuf1, owner.beamBuf2});
                    // Dual VAD also needs ids 3–5. Until they arrive the buffers are kept and the
                    // check repeats on later calls. E.g. ids 0, 1 and 2 emit nothing, then id 5
                    // sends mix(3–5) first and mix(0–2) second.
                    if (LiteConfig.useDualVad) {
                        if (owner.beamBuf3 != null && owner.beamBuf4 != null && owner.beamBuf5 != null) {

                            byte[] beamoff = AudioHelper.mixRawAudioBytes(
                                    new byte[][]{owner.beamBuf3, owner.beamBuf4, owner.beamBuf5});
                            owner.callback.onDualAudio(beamoff, beamon);

                            owner.beamBuf3 = owner.beamBuf4 = owner.beamBuf5 = null;
                            owner.beamBuf0 = owner.beamBuf1 = owner.beamBuf2 = null;
                        }
                    } else {
                        // Without dual VAD, output is sent as soon as ids 0–2 are present, and
                        // only those three slots are cleared.
                        owner.callback.onAudio(beamon);
                        owner.beamBuf0 = owner.beamBuf1 = owner.beamBuf2 = null;
                    }
                }
            } else if (owner.beamMode == 1 || owner.beamMode == 0 && owner.selectedBeam == 1) {
                if (owner.beamBuf0 != null) {
                    byte[] multiBf;
                    multiBf = Arrays.copyOf(owner.beamBuf0, owner.beamBuf0.length);
                    if (LiteConfig.useDualVad) {
                        if (owner.beamBuf3 != null) {
                            byte[] multiBf1;

                            multiBf1 = Arrays.copyOf(owner.beamBuf3, owner.beamBuf3.length);

                            owner.callback.onDualAudio(multiBf1, multiBf);
                            owner.beamBuf3 = owner.beamBuf4 = owner.beamBuf5 = null;
                            owner.beamBuf0 = owner.beamBuf1 = owner.beamBuf2 = null;
                        }
                    } else {
                        owner.callback.onAudio(multiBf);
                        owner.beamBuf0 = owner.beamBuf1 = owner.beamBuf2 = null;
                    }
                }
            } else if (owner.beamMode == 2 || owner.beamMode == 0 && owner.selectedBeam == 2) {
                if (owner.beamBuf1 != null) {
                    byte[] multiBf;
                    multiBf = Arrays.copyOf(owner.beamBuf1, owner.beamBuf1.length);

                    if (LiteConfig.useDualVad) {
                        if (owner.beamBuf4 != null) {
                            byte[] multiBf1;

                            multiBf1 = Arrays.copyOf(owner.beamBuf4, owner.beamBuf4.length);

                            owner.callback.onDualAudio(multiBf1, multiBf);
                            owner.beamBuf3 = owner.beamBuf4 = owner.beamBuf5 = null;
                            owner.beamBuf0 = owner.beamBuf1 = owner.beamBuf2 = null;
                        }
                    } else {
                        owner.callback.onAudio(multiBf);
                        owner.beamBuf0 = owner.beamBuf1 = owner.beamBuf2 = null;
                    }
                }
            } else {
                // Any other combination, such as beamMode 4 or beamMode 0 with selectedBeam 4,
                // only logs at info level, and does so on every call.
                Log.i("SspeKernel", "\u5b9a\u4f4d\u903b\u8f91\u53d1\u751f\u5f02\u5e38\uff01\uff01\uff01");
            }
            return 0;
        }
    }

    /**
     * Closes and nulls each saver, so the callback's null checks skip writing and a second call
     * does nothing.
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
}
