package com.draroren.ag35.remotekey.base.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.draroren.ag35.remotekey.base.data.bean.AllByRadioTypeBean;
import com.draroren.ag35.remotekey.base.data.bean.CaptchaBean;
import com.draroren.ag35.remotekey.base.data.bean.CommonBean;
import com.draroren.ag35.remotekey.base.data.bean.FindAllUsersBean;
import com.draroren.ag35.remotekey.base.data.bean.FindAllVehicleBean;
import com.draroren.ag35.remotekey.base.data.bean.FindByUserIdBean;
import com.draroren.ag35.remotekey.base.data.bean.FindMainUserBean;
import com.draroren.ag35.remotekey.base.data.bean.MusicCountBean;
import com.draroren.ag35.remotekey.base.data.bean.MusicFindBean;
import com.draroren.carassist.bt.common.http.RetrofitManager;
import com.draroren.carassist.bt.common.user.User;
import com.draroren.carassist.bt.common.user.UserManager;

import java.io.IOException;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The remote-key screens' data: the logged-in user (the app's login) and the app server's user, vehicle and
 * collection requests (Retrofit, through RetrofitManager). The first call with a context sets it up; later calls
 * may pass null.
 */
public class DataManager {

    private static final String PREFERENCES = "remote_key_data";

    private static volatile DataManager instance;

    private SharedPreferences preferences;
    private String packageName = "";
    private DataService service;

    private DataManager() {
    }

    public static DataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }
        if (context != null && instance.preferences == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance.preferences = app.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            instance.packageName = app.getPackageName();
        }
        return instance;
    }

    private synchronized DataService service() {
        if (service == null) {
            service = RetrofitManager.INSTANCE.createService(RetrofitManager.INSTANCE.getURL(), DataService.class);
        }
        return service;
    }

    /**
     * Keeps the login the server answered to the other version's splash; the requests go as the user of the app's
     * login (getUserId, getPhone).
     */
    public void saveLoginInfo(String token, String serviceToken, String serviceRefreshToken, String phone,
                              String userId, String userName, String headImageUrl) {
        if (preferences == null) {
            return;
        }
        preferences.edit()
                .putString("token", token)
                .putString("serviceToken", serviceToken)
                .putString("serviceRefreshToken", serviceRefreshToken)
                .putString("phone", phone)
                .putString("userId", userId)
                .putString("userName", userName)
                .putString("headImageUrl", headImageUrl)
                .apply();
    }

    /**
     * The id of the user the app's login signed in (UserManager); "" once logged out.
     */
    public String getUserId() {
        User user = UserManager.INSTANCE.getUser();
        return user == null || user.getId() == null ? "" : String.valueOf(user.getId());
    }

    /**
     * The logged-in user's id, as the vehicle requests name it.
     */
    public String getId() {
        return getUserId();
    }

    public String getPhone() {
        User user = UserManager.INSTANCE.getUser();
        return user == null ? "" : user.getAccount();
    }

    /**
     * The application this account uses the server from: this app's package.
     */
    public String getAppId() {
        return packageName;
    }

    /**
     * Whether a newer version of the app was found (stored by the update check).
     */
    public boolean hasUpdate() {
        return preferences != null && preferences.getBoolean("hasUpdate", false);
    }

    public Call<FindByUserIdBean> getUserInfo() {
        return service().findByUserId(getUserId());
    }

    public Observable<FindAllVehicleBean> findAllVehicles() {
        return Observable.fromCallable(() -> execute(service().findAllVehicles(getUserId())));
    }

    public Observable<MusicCountBean> getMusicCount(Map<String, String> params) {
        return Observable.fromCallable(() -> execute(service().getMusicCount(params)));
    }

    public Observable<MusicFindBean> getMusicCollections(Map<String, String> params) {
        return Observable.fromCallable(() -> execute(service().getMusicCollections(params)));
    }

    public Observable<AllByRadioTypeBean> getRadioCollections(Map<String, String> params) {
        return Observable.fromCallable(() -> execute(service().getRadioCollections(params)));
    }

    public Single<CommonBean> bindVehicle(Map<String, String> params) {
        return Single.fromCallable(() -> execute(service().bindVehicle(params)));
    }

    /**
     * The owner of the vehicle; userId null asks as the logged-in user.
     */
    public Single<FindMainUserBean> findMainUser(String userId, String vin) {
        return Single.fromCallable(() -> execute(service().findMainUser(userId != null ? userId : getUserId(), vin)));
    }

    public Single<FindAllUsersBean> findAllUsers(String vin) {
        return Single.fromCallable(() -> execute(service().findAllUsers(vin)));
    }

    public Single<CommonBean> cancelVehicleGrant(String grantId, String vin, String appId) {
        return Single.fromCallable(() -> execute(service().cancelVehicleGrant(grantId, vin, appId)));
    }

    public Single<CommonBean> unbindVehicle(String captcha, String vin) {
        return Single.fromCallable(() -> execute(service().unbindVehicle(getUserId(), captcha, vin)));
    }

    /**
     * Asks the server to send a captcha to the phone; an empty phone means the logged-in user's.
     */
    public Single<CaptchaBean> commonCaptcha(String phone) {
        String to = phone == null || phone.isEmpty() ? getPhone() : phone;
        return Single.fromCallable(() -> execute(service().commonCaptcha(to)));
    }

    private static <T> T execute(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        T body = response.body();
        if (!response.isSuccessful() || body == null) {
            throw new IOException("HTTP " + response.code() + " " + response.message());
        }
        return body;
    }
}
