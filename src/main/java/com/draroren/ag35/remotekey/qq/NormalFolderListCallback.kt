/*
 * Turns the result Bundle of a QQ Music API call into a map for the response callback. On code 0
 * it parses the "data" string as a JSON array and passes it on with the hasMore flag, the source
 * and the code. Any other code passes only the code. Either way, the manager's tryconnectTime is
 * then reset to 0.
 */
package com.draroren.ag35.remotekey.qq

import android.os.Bundle
import com.google.gson.JsonParser
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback

class NormalFolderListCallback(
    private val source: String,
    private val responseCallBack: QQMusicManager.ResponseCallBack,
    private val manager: QQMusicManager
) : IQQMusicApiCallback.Stub() {
    override fun onReturn(result: Bundle) {
        val code = result.getInt("code")
        if (code == 0) {
            val dataJson = result.getString("data")
            // Gson's asJsonArray throws if the data is not an array, so the callback and the reset
            // are then skipped.
            val dataArray = JsonParser().parse(dataJson).asJsonArray
            val hasMore = result.getBoolean("hasMore")
            val map = HashMap<String, Any?>()
            map["albumList"] = dataArray
            map["ifHasMore"] = hasMore
            map["source"] = source
            map["code"] = code
            responseCallBack.CallBack(map)
        } else {
            val map = HashMap<String, Any?>()
            map["code"] = code
            responseCallBack.CallBack(map)
        }
        manager.tryconnectTime = 0
    }
}
