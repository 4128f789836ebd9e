/*
 * Shows and edits the signed-in user's profile: the phone number with its middle digits masked,
 * the nickname, name, job number and avatar. onCreate sets up the TakePhoto helper, binds the
 * views and fills the phone and nickname from locally stored values. Each onResume then fetches
 * the profile from the server and overwrites those views. Tapping the avatar row opens a bottom
 * dialog that offers gallery or camera. The cropped, compressed picture comes back through
 * TakeResultCallback, is shown at once, uploaded and saved locally, and then a points request is
 * sent. Activity results, permission results and saved state are forwarded to TakePhoto so a pick
 * can finish across those round trips.
 */
package com.draroren.ag35.remotekey.mine.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.draroren.ag35.remotekey.base.data.DataManager;
import com.draroren.ag35.remotekey.base.data.bean.CommonBean;
import com.draroren.ag35.remotekey.base.data.bean.FindByUserIdBean;
import com.draroren.ag35.remotekey.mine.R;
import com.draroren.ag35.remotekey.router.Router;
import com.draroren.ag35.remotekey.router.interfaces.RouterLegacy;
import com.draroren.ag35.remotekey.user.UserActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.HashMap;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.InvokeParam;
import org.devio.takephoto.model.TContextWrap;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.permission.InvokeListener;
import org.devio.takephoto.permission.PermissionManager;
import org.devio.takephoto.permission.TakePhotoInvocationHandler;

/**
 * @Description: 我的信息
 */
public class MineMyInformationActivity extends AppCompatActivity {


    private static final String TAG = "MineMyInformationActivi";
    @BindView(R.id.head)
    ImageView head;
    @BindView(R.id.Fragment_back)
    ImageView FragmentBack;
    @BindView(R.id.nick_name)
    TextView nickName;
    @BindView(R.id.etPhoneNumber)
    TextView telephoneNumber;
    @BindView(R.id.user_name)
    TextView userName;
    @BindView(R.id.job_number)
    TextView jobNumber;
    @BindView(R.id.information)
    LinearLayout information;
    @BindView(R.id.up_employee_number)
    LinearLayout UpEmployeeNumber;
    @BindView(R.id.up_telephone_number)
    LinearLayout UpTelephoneNumber;
    @BindView(R.id.mine_back)
    Button mineBack;
    @BindView(R.id.up_name)
    LinearLayout upName;
    @BindView(R.id.up_modify_head)
    LinearLayout upModifyHead;
    @BindView(R.id.up_nick_name)
    LinearLayout upNickName;

    /**
     * Created lazily by getTakePhoto as a proxy whose listener checks permissions before each
     * call; all pick results go to takeResultListener.
     */
    TakePhoto takePhoto;
    File compressedFile;
    /**
     * Must exist before getTakePhoto first runs, because TakePhotoImpl is constructed with it and
     * keeps that instance.
     */
    TakeResultCallback takeResultListener;
    /**
     * Side of the square crop in pixels, the smaller screen dimension, e.g. 1080 on a 1080x2340
     * display.
     */
    int cropSize;
    File outputFile;
    CropOptions cropOptions;
    /**
     * Holds a call that the permission check answered with WAIT, so onRequestPermissionsResult can
     * resume it once the user responds.
     */
    InvokeParam invokeParam;
    /**
     * Points to output_image.jpg in the external cache dir; gallery and camera picks are both
     * given this same target.
     */
    private Uri outputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is bound because it needs only the context and
        // savedInstanceState, from which TakePhoto restores an in-progress pick.
        initTakePhoto(savedInstanceState);
        setContentView(R.layout.mine_activity_my_information);
        ButterKnife.bind(this);

        // Local values appear immediately; loadUserInfo in onResume later replaces them with the
        // server's.
        String phoneNumber = DataManager.getDataManager(this).getPhone();
        //初始化电话号码显示
        showPhoneNumber(phoneNumber);
        Pair<String, String> stringPair = DataManager.getDataManager(null).getNickNamePair();
        if (stringPair.first != null) {
            nickName.setText(stringPair.first);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume, so changes made in the nickname or phone screens show when
        // the user comes back.
        loadUserInfo();
    }


    /**
     * Keeps the first three characters and everything from index 7, replacing indices 3 to 6 with
     * four asterisks: 13812345678 becomes 138****5678.
     */
    public void showPhoneNumber(String str) {
        // Too short to mask (e.g. the placeholder text): show as is
        if (str == null || str.length() < 7) {
            telephoneNumber.setText(str);
            return;
        }
        telephoneNumber.setText(str.substring(0, 3) + "****" + str.substring(7));
    }

    @OnClick({R.id.Fragment_back, R.id.up_telephone_number, R.id.up_employee_number, R.id.mine_back,
            R.id.up_modify_head, R.id.up_nick_name, R.id.up_name})
    public void onClick(View view) {
        // Dispatches on the id of the tapped view; all bound rows arrive here through the view
        // binding.
        if (view.getId() == R.id.Fragment_back) {
            finish();
        } else if (view.getId() == R.id.up_modify_head) {
            // Custom bottom sheet style dialog: the inflated layout is its content, its window is
            // moved to the bottom and given a transparent background so only the layout's own
            // shape shows.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.user_my_info_head_portrait_view, null);
            //设置我们自己定义的布局文件作为弹出框的Content
            final FrameLayout frameLayout = (FrameLayout) dialogView.findViewById(R.id.user_my_info_head_portrait_camera);
            final FrameLayout framePhotoAlbum = (FrameLayout) dialogView.findViewById(R.id.user_my_info_head_portrait_photo_album);
            builder.b(dialogView);
            final AlertDialog dialog = builder.b();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.BOTTOM;
            window.setAttributes(wlp);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();

            // Listeners are attached after show; each choice dismisses the dialog itself once the
            // pick has been started.
            framePhotoAlbum.setOnClickListener((View v) -> pickFromGallery(dialog, v));
            frameLayout.setOnClickListener((View v) -> pickFromCamera(dialog, v));

        } else if (view.getId() == R.id.up_nick_name) {
            startActivity(new Intent(MineMyInformationActivity.this, MineModifyNicknameActivity.class));
        } else if (view.getId() == R.id.up_telephone_number) {
            startActivity(new Intent(MineMyInformationActivity.this, MineReplacePhoneActivity.class));
        } else if (view.getId() == R.id.mine_back) {
            // When a RouterLegacy service is registered, the action is handed to its carService
            // with code 6; otherwise the local session is logged out, the login screen is started
            // and a broadcast with a close-main-activity action is sent.
            if (Router.getService(RouterLegacy.class) != null) {
                Router.getService(RouterLegacy.class).carService(this, 6);
            } else {
                DataManager.getDataManager(null).logout();
                startActivity(new Intent(MineMyInformationActivity.this, UserActivity.class));
                Intent intent = new Intent();
                intent.setAction("com.draroren.carassist.closeMainActiivty");
                sendBroadcast(intent);
            }
            // This screen finishes on both paths.
            finish();
        }
    }

    //相册
    private void pickFromGallery(AlertDialog dialog, View v) {
        // The result arrives later through TakeResultCallback, after the gallery and crop screens
        // return via onActivityResult.
        takePhoto.onPickFromGalleryWithCrop(outputUri, cropOptions);
        dialog.dismiss();
    }

    //拍照
    private void pickFromCamera(AlertDialog dialog, View v) {
        takePhoto.onPickFromCaptureWithCrop(outputUri, cropOptions);
        dialog.dismiss();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to TakePhoto, which continues its pick, crop and compress chain
        // and ends in TakeResultCallback.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 获取信息
     */
    private void loadUserInfo() {
        // Asynchronous Retrofit call whose callbacks touch views directly. Code "1" means success,
        // any other code shows the server's msg, and a null body such as an HTTP error response is
        // ignored without a message.
        DataManager.getDataManager(null).findByUserId().enqueue(new Callback<FindByUserIdBean>() {
            @Override
            public void onResponse(Call<FindByUserIdBean> call, Response<FindByUserIdBean> response) {
                if (response.body() != null) {
                    if (TextUtils.equals(response.body().getCode(), "1")) {
                        FindByUserIdBean.DatasBean datas = response.body().getDatas();
                        loadHeadImage(datas.getHeadImageUrl());
                        String name = datas.getUserName();
                        String nick = datas.getNickName();
                        String phone = datas.getPhone();
                        String job = datas.getJobNum();
                        Log.d(TAG, "onResponse: datas.getHeadImageUrl()=" + datas.getHeadImageUrl());
                        Log.d(TAG, "onResponse: datas.getUserName()=" + datas.getUserName());
                        Log.d(TAG, "onResponse: datas.getNickName()=" + datas.getNickName());
                        Log.d(TAG, "onResponse: datas.getPhone()=" + datas.getPhone());
                        Log.d(TAG, "onResponse: datas.getJobNum()=" + datas.getJobNum());
                        // Empty fields fall back to a placeholder text before being shown.
                        if (TextUtils.isEmpty(nick)) {
                            nick = "未设置";
                        }
                        if (TextUtils.isEmpty(name)) {
                            name = "未设置";
                        }
                        if (TextUtils.isEmpty(phone)) {
                            phone = "未设置";
                        }
                        if (TextUtils.isEmpty(job)) {
                            job = "未设置";
                        }
                        nickName.setText(nick);
                        // Tests the raw job number, not the placeholder-filled one: without a job
                        // number the name and job-number rows are hidden instead of showing
                        // placeholders.
                        if (!TextUtils.isEmpty(datas.getJobNum())) {
                            userName.setText(name);
                            jobNumber.setText(job);
                        } else {
                            UpEmployeeNumber.setVisibility(View.GONE);
                            upName.setVisibility(View.GONE);
                        }

                        jobNumber.setText(job);
                        // The placeholder is shorter than 7 characters, so showPhoneNumber
                        // displays it unmasked.
                        showPhoneNumber(phone);
                    } else {
                        showMessage(response.body().getMsg());
                    }
                }

            }

            @Override
            public void onFailure(Call<FindByUserIdBean> call, Throwable t) {
                // Covers network and conversion failures; only a fixed text is shown, not the
                // cause.
                showMessage("onFailure");
            }
        });
    }

    private void showMessage(String msg) {
        // Anchored to the bound information layout, so this must not be called before
        // ButterKnife.bind in onCreate.
        Snackbar.make(information, msg, Snackbar.LENGTH_LONG).show();
    }

    private void loadHeadImage(String url) {
        RequestOptions requestOptions = new RequestOptions();
        // Skips Glide while the activity is finishing, since network callbacks can land after the
        // user has left; the empty RequestOptions adds no settings.
        if (!isFinishing()) {
            Glide.with(this).load(url).apply(requestOptions).into(head);
        }
    }

    private void uploadHeadImage(String path) {
        // The modal progress dialog stays up until either callback dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "正在上传头像");
        // Sends the compressed file along with the JPEG format name; the response carries the
        // stored avatar URL.
        DataManager.getDataManager(this).uploadHeadImage(new File(path), Bitmap.CompressFormat.JPEG.name()).enqueue(new Callback<FindByUserIdBean>() {
            @Override
            public void onResponse(Call<FindByUserIdBean> call, Response<FindByUserIdBean> response) {
                Log.d("updateUserInfo", "onResponse: " + "response.toString()" + response.toString());
                progressDialog.dismiss();
                if (response.body() != null) {
                    if (TextUtils.equals(response.body().getCode(), "1")) {
                        String portrait = response.body().getDatas().getHeadImageUrl();
                        Log.d("updateUserInfo", "onResponse: " + "portrait" + portrait);
                        // Only the last argument, the new avatar URL, is given; every other
                        // argument is null.
                        DataManager.getDataManager(null).saveUserInfo(null, null, null, null, null, null, portrait);
                        loadHeadImage(portrait);
                        showMessage("上传头像成功");
                        // Points are requested only after a successful upload.
                        requestAvatarPoints();
                    } else {
                        showMessage(response.body().getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<FindByUserIdBean> call, Throwable t) {
                Log.d("updateUserInfo", "onResponse: " + "onFailure");
                progressDialog.dismiss();
                showMessage(t.getMessage());
            }
        });


    }


    /**
     * Order matters: the listener is created before getTakePhoto binds TakePhotoImpl to it, and
     * the output URI and crop options are set before any pick can use them.
     */
    public void initTakePhoto(Bundle savedInstanceState) {
        takeResultListener = new TakeResultCallback();
        getTakePhoto().onCreate(savedInstanceState);
        outputFile = new File(getExternalCacheDir(), "output_image.jpg");
        outputUri = Uri.fromFile(outputFile);

        cropSize = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        // Square output of cropSize by cropSize, e.g. 1080x1080 for the display above.
        cropOptions = new CropOptions.Builder().setOutputX(cropSize).setOutputY(cropSize).setWithOwnCrop(false).create();

    }

    //获取takePhoto实例
    public TakePhoto getTakePhoto() {

        // Built once; later calls reuse the same proxy.
        if (takePhoto == null) {
            //绑定容器
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(new InvokeListener() {
                PermissionManager.TPermissionType type;

                @Override
                public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
                    type = PermissionManager.checkPermission(TContextWrap.of(MineMyInformationActivity.this), invokeParam.getMethod());
                    // WAIT means the permission request is still pending, so the call is parked in
                    // the activity's invokeParam.
                    if (PermissionManager.TPermissionType.WAIT.equals(type)) {
                        MineMyInformationActivity.this.invokeParam = invokeParam;
                    }
                    return type;
                }
            }).bind(new TakePhotoImpl(this, takeResultListener));
        }

        // Runs on every call, not only the first, so the compression limit of 512 * 1000 = 512000
        // is applied again each time.
        CompressConfig config = new CompressConfig.Builder().setMaxSize(512 * 1000).create();
        takePhoto.onEnableCompress(config, true);

        return takePhoto;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Converts the grant results into a permission type, then lets PermissionManager resume or
        // fail the parked invokeParam and report to takeResultListener.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, takeResultListener);
    }

    /**
     * Final step of a pick: on success the compressed image is shown at once if its file exists,
     * then uploaded; failure and cancel are only logged.
     */
    class TakeResultCallback implements TakePhoto.TakeResultListener {

        @Override
        public void takeSuccess(TResult result) {

            Log.i(TAG, "takeSuccess：" + result.getImage().getCompressPath());
            compressedFile = new File(result.getImage().getCompressPath());
            if (compressedFile.exists()) {
                Bitmap newBitmap = BitmapFactory.decodeFile(result.getImage().getCompressPath());
                head.setImageBitmap(newBitmap);
            }
            uploadHeadImage(result.getImage().getCompressPath());

        }

        @Override
        public void takeFail(TResult result, String msg) {
            Log.i(TAG, "takeFail:" + msg);

        }

        @Override
        public void takeCancel() {

            Log.i(TAG, "take photo Cancel");
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // TakePhoto stores its pick state first so that initTakePhoto can restore it in onCreate.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Requests points of type UPLOADAVATAR for the stored appId and userId; the response code is
     * only logged and errors are dropped.
     */
    public void requestAvatarPoints() {
        HashMap<String, String> map = new HashMap<>();
        map.put("appId", DataManager.getDataManager(null).getAppId());
        map.put("userId", DataManager.getDataManager(null).getUserId());
        map.put("type", "UPLOADAVATAR");
        DataManager.getDataManager(null).addPoints(map)
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .b(new Observer<CommonBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CommonBean o) {
                        Log.d("TestUser", "" + new Gson().toJson(o));
                        // Code "1" is success, as in the other server calls here.
                        if (o.getCode().equals("1")) {
                            Log.d("TestUser", "获取头像积分成功");
                        } else {
                            Log.d("TestUser", "获取头像积分失败");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
