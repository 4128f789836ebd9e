/*
 * Callback for FOTA results: whether an update is needed, with its size, version and change log,
 * and then download progress by percent.
 */
package com.draroren.ag35.remotekey.router.listeners;

public interface FotaListener {
    void onFotaResponse(boolean needUpdate, String size, String version, String changeLog);
    void onFotaDownload(int modeCode, String pkgPath, int percent);
}
