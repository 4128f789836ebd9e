package com.draroren.carassist.bt.contacts.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.draroren.carassist.bt.voice.VoiceManager;

public class PhoneUtils {
    public static boolean callPhone(final Context context, final String phoneNumber, final String name) {
        return callPhone(context, phoneNumber, name, null);
    }

    /**
     * Returns true once number and context are present, before anything is dialed. The call starts
     * after the spoken prompt ends; with an empty name nothing is spoken and the call starts at once.
     */
    public static boolean callPhone(final Context context, final String phoneNumber, final String name, final VoiceManager.OnTtsResultListener callback) {
        if (TextUtils.isEmpty(phoneNumber) || context == null) {
            return false;
        }
        {
            VoiceManager.INSTANCE.tts(TextUtils.isEmpty(name) ? null : "打电话给" + name, null, new VoiceManager.OnTtsResultListener() {
                @Override
                public void onTtsEnd() {
                    Intent intent =new Intent(Intent.ACTION_CALL);
                    // Required when starting an activity from a context that may not be an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("tel:"+phoneNumber));
                    context.startActivity(intent);
                    if (callback != null) {
                        callback.onTtsEnd();
                    }
                }
            });
        }
        return true;
    }
}
