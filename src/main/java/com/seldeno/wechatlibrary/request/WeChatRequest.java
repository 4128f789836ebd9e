/*
 * Declares the Retrofit interfaces for the remote API's endpoints, and WeChatManager or
 * GetLoginStatusTask turn each into a call with retrofit.create. Every endpoint is a GET whose
 * path is relative to the base URL set in WeChatManager, and every value, including the API key,
 * travels as a query parameter. Each call returns the raw JsonObject body, and the callers read
 * "code" and the other fields from it themselves.
 */
package com.seldeno.wechatlibrary.request;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class WeChatRequest {

    public interface GetWechatQrCode {
        @GET("api/getWechatQrCode")
        Call<JsonObject> getWechatQrCode(@Query("key") String key);
    }

    /**
     * Takes the uuid returned by the QR code request, and GetLoginStatusTask polls it until login
     * completes.
     */
    public interface GetLoginStatus {
        @GET("api/getPollLoginStatus")
        Call<JsonObject> getLoginStatus(@Query("key") String key, @Query("uuid") String uuid);
    }

    public interface GetWeChatFriendList {
        @GET("api/getWechatFriendlist")
        Call<JsonObject> getWeChatFriendList(@Query("key") String key,
                                             @Query("wxuin") String wxuin,
                                             @Query("wxsid") String wxsid,
                                             @Query("skey") String skey);
    }

    /**
     * Unlike the friend list request, this one also takes synkey.
     */
    public interface GetWeChaMsg {
        @GET("api/getWechatMsg")
        Call<JsonObject> getWeChatFriendList(@Query("key") String key,
                                             @Query("synkey") String synkey,
                                             @Query("wxuin") String wxuin,
                                             @Query("wxsid") String wxsid,
                                             @Query("skey") String skey);
    }

    /**
     * The sender, recipient, type and message content are all sent in the query string of a GET
     * request.
     */
    public interface SendWeChaMsg {
        @GET("api/sendWechatMsg")
        Call<JsonObject> sendWeChaMsg(@Query("key") String key,
                                      @Query("fromUserName") String fromUserName,
                                      @Query("toUserName") String toUserName,
                                      @Query("type") int type,
                                      @Query("content") String content,
                                      @Query("wxuin") String wxuin,
                                      @Query("wxsid") String wxsid,
                                      @Query("skey") String skey);
    }
}
