/*
 * Declares the remote-key HTTP calls as a Retrofit interface. Retrofit builds an implementation
 * whose methods each return a Call that does nothing until it is executed. Each call's path is
 * fixed by its annotation. Arguments go into the URL as query parameters (@Query) or are
 * serialised as the request body (@Body) by the converter the Retrofit instance was built with.
 * DataManager creates the implementation against the shared base URL and runs every call
 * synchronously.
 */
package com.draroren.ag35.remotekey.base.data;

import com.draroren.ag35.remotekey.base.data.bean.AllByRadioTypeBean;
import com.draroren.ag35.remotekey.base.data.bean.CaptchaBean;
import com.draroren.ag35.remotekey.base.data.bean.CommonBean;
import com.draroren.ag35.remotekey.base.data.bean.FindAllUsersBean;
import com.draroren.ag35.remotekey.base.data.bean.FindAllVehicleBean;
import com.draroren.ag35.remotekey.base.data.bean.FindByUserIdBean;
import com.draroren.ag35.remotekey.base.data.bean.FindMainUserBean;
import com.draroren.ag35.remotekey.base.data.bean.MusicCountBean;
import com.draroren.ag35.remotekey.base.data.bean.MusicFindBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app server's user, vehicle and collection endpoints used by DataManager. Every answer carries a code
 * ("1" is success), a msg and the datas.
 */
public interface DataService {

    /**
     * The leading slash makes each path absolute, so only the scheme and host of the base URL are
     * kept and any path it has is dropped.
     */
    @GET("/xiaoyun/api/remotekey/user/findByUserId")
    Call<FindByUserIdBean> findByUserId(@Query("userId") String userId);

    @GET("/xiaoyun/api/remotekey/vehicle/findAll")
    Call<FindAllVehicleBean> findAllVehicles(@Query("userId") String userId);

    /**
     * The map becomes the request body exactly as the caller built it; nothing here checks its
     * keys.
     */
    @POST("/xiaoyun/api/remotekey/vehicle/bind")
    Call<CommonBean> bindVehicle(@Body Map<String, String> body);

    @GET("/xiaoyun/api/remotekey/vehicle/findMainUser")
    Call<FindMainUserBean> findMainUser(@Query("userId") String userId, @Query("vin") String vin);

    @GET("/xiaoyun/api/remotekey/vehicle/findAllUsers")
    Call<FindAllUsersBean> findAllUsers(@Query("vin") String vin);

    /**
     * Although this is a POST, all three arguments travel in the query string and not in a body.
     * Retrofit leaves a null query argument out of the URL.
     */
    @POST("/xiaoyun/api/remotekey/vehicle/cancelGrant")
    Call<CommonBean> cancelVehicleGrant(@Query("grantId") String grantId, @Query("vin") String vin,
                                        @Query("appId") String appId);

    /**
     * Also a POST with only query parameters. DataManager fills userId with the logged-in user's
     * id.
     */
    @POST("/xiaoyun/api/remotekey/vehicle/unbind")
    Call<CommonBean> unbindVehicle(@Query("userId") String userId, @Query("captcha") String captcha,
                                   @Query("vin") String vin);

    /**
     * The phone number travels as a query parameter of a GET.
     */
    @GET("/xiaoyun/api/remotekey/common/captcha")
    Call<CaptchaBean> commonCaptcha(@Query("phone") String phone);

    /**
     * The music and radio calls all take a map built by the caller as the body, and its contents
     * are not checked here.
     */
    @POST("/xiaoyun/api/remotekey/music/collectionCount")
    Call<MusicCountBean> getMusicCount(@Body Map<String, String> body);

    @POST("/xiaoyun/api/remotekey/music/collections")
    Call<MusicFindBean> getMusicCollections(@Body Map<String, String> body);

    @POST("/xiaoyun/api/remotekey/music/radioCollections")
    Call<AllByRadioTypeBean> getRadioCollections(@Body Map<String, String> body);
}
