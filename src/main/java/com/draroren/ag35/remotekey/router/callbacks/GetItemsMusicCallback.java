/*
 * Callback that receives, as one JSONObject, the result of the item queries declared in
 * RouterMusic.
 */
package com.draroren.ag35.remotekey.router.callbacks;

import org.json.JSONObject;

public interface GetItemsMusicCallback {
    void onGetItemsMusic(JSONObject result);
}
