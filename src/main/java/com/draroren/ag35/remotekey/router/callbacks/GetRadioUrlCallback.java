/*
 * Single-method callback that hands back a URL string; MusicNotifyListener.getMusicUrl takes one
 * to return its answer.
 */
package com.draroren.ag35.remotekey.router.callbacks;

@FunctionalInterface
public interface GetRadioUrlCallback {
    void onRadioUrlGot(String url);
}
