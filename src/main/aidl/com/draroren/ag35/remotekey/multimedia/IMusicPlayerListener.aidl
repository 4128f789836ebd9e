// IMusicPlayerListener.aidl
package com.draroren.ag35.remotekey.multimedia;

import android.os.Message;

interface IMusicPlayerListener {
    void action(int action, in Message msg);
}
