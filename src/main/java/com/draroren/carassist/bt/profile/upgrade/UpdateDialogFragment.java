/*
 * Shows an update prompt built from an UpdateEntity passed in the fragment arguments. The user can
 * open a store or experience link, go to an external download page, or download and install the
 * package in place. Lifecycle order matters: onViewCreated binds the views and builds the
 * installer, onActivityCreated then reads the entity into those views, and onStart sizes the
 * window. The in-place path runs through the storage permission request (code 111), then on
 * Android O and later the unknown-sources settings screen (codes 10087 and 10086), then the
 * installer. The installer reports through the DownloadListener callbacks, which drive a progress
 * dialog and hand the finished file to UpdateInstaller.
 */
package com.draroren.carassist.bt.profile.upgrade;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.com.zalsara.update.UpdateManager;
import cn.com.zalsara.update.UpdateInstaller;
import cn.com.zalsara.update.download.DownloadListener;
import cn.com.zalsara.update.download.ProgressDialogFragment;
import com.draroren.carassist.bt.dialog.R;
import com.draroren.carassist.bt.common.update.UpdateEntity;
import com.draroren.carassist.bt.dialog.update.UpdateInfoFormatter;
import com.draroren.carassist.bt.dialog.update.UpdateNavigator;

/**
 * Serves as click listener for the three buttons and as download listener, so every callback reads
 * the same updateInfo and installer fields; isForce on that entity decides throughout whether the
 * user may close, back out or give up.
 */
public class UpdateDialogFragment extends DialogFragment implements View.OnClickListener, DownloadListener {

    private ImageView iconView;
    private TextView versionText;
    private TextView contentText;
    private TextView experienceButton;
    private TextView downloadButton;
    private ImageView closeButton;

    /**
     * Taken from the host in onAttach when the host implements the interface; stays null
     * otherwise, and the close, download and failure paths then skip their callbacks.
     */
    private UpdateDialogFragment.UpdateDialogListener listener;
    /**
     * Null until onActivityCreated reads the arguments; click, permission, result and download
     * callbacks all dereference it, so they rely on that having happened first.
     */
    private UpdateEntity updateInfo;
    /**
     * Built in onViewCreated for the hosting activity; every in-place download goes through it
     * with this fragment as the listener.
     */
    private UpdateManager.Upgradeable installer;
    /**
     * Created lazily on the first onDownloadStart and reused on later starts; progress, finish and
     * fail callbacks use whichever instance exists.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * The entity travels in the arguments Bundle rather than a field, so it survives the fragment
     * being recreated by the framework.
     */
    public static UpdateDialogFragment newInstance(UpdateEntity info) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        // Forced updates start non-cancelable; setupDialog later also sets the Dialog itself
        // non-cancelable for every update.
        fragment.setCancelable(!info.isForce());

        Bundle args = new Bundle();
        args.putSerializable("key_update_entity", info);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement UpdateDialogListener is accepted silently and simply gets
        // no callbacks.
        if (context instanceof UpdateDialogFragment.UpdateDialogListener) {
            listener = (UpdateDialogFragment.UpdateDialogListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the platform title bar, so only the inflated layout draws the
        // dialog content.
        setStyle(STYLE_NO_TITLE, R.style.UpdateDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_update, container);
    }

    @Override
    public void onStart() {
        super.onStart();

        setupDialog();
    }

    /**
     * Runs from onStart because getDialog() and its window are only available once the dialog
     * exists; calling it from an earlier callback would hand it a null dialog.
     */
    private void setupDialog() {
        Dialog dialog = getDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Returning true consumes the key: a Back press is swallowed for forced updates, while for
        // others, or before updateInfo is loaded, the key is left unhandled.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (updateInfo != null) {
                        return updateInfo.isForce();
                    }
                }
                return false;
            }
        });

        Window window = dialog.getWindow();

        if (window != null) {
            window.setGravity(Gravity.CENTER);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            Resources resources = getContext().getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // The width is three quarters of the screen width in pixels, e.g. a 1080 px wide
            // display gives a 810 px wide dialog; the height is left as the theme sets it.
            layoutParams.width = (int) (displayMetrics.widthPixels * 0.75F);
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        // The installer is tied to the activity the fragment is attached to at this point.
        installer = UpgradeFactory.INSTANCE.produce(getActivity());
        UpdateInstaller.INSTANCE.init(getActivity());
    }

    private void bindViews(View view) {
        iconView = view.findViewById(R.id.icon);
        versionText = view.findViewById(R.id.version);
        contentText = view.findViewById(R.id.content);
        experienceButton = view.findViewById(R.id.experience);
        downloadButton = view.findViewById(R.id.download);
        closeButton = view.findViewById(R.id.close);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fragment lifecycle calls this after onViewCreated, so bindData can rely on the views
        // already being found.
        loadArguments();
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Only when the entity is present are the texts filled and the click listeners set;
            // with no entity the buttons stay inert.
            updateInfo = (UpdateEntity) args.getSerializable("key_update_entity");
            if (updateInfo != null) {
                bindData(updateInfo);
                bindClickListeners();
            }
        }
    }

    private void bindData(UpdateEntity info) {
        // The formatter returns HTML markup, which Html.fromHtml turns into styled text for the
        // content view.
        String content = UpdateInfoFormatter.format(getContext(), info);
        contentText.setText(Html.fromHtml(content));

        // The label is "V" plus the version name, e.g. version name 2.3.1 gives V2.3.1; the append
        // below adds a suffix to this same text.
        versionText.setText("V" + info.getVersionName());

        // For forced updates the download button keeps whatever visibility the layout gives it,
        // since the else branch is skipped.
        if (info.isForce()) { // 强制更新时不允许关闭
            closeButton.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(info.getDownloadUrl())) {
            downloadButton.setVisibility(View.VISIBLE);
        }

        // isHasUpdate alone controls the experience button, independent of isForce.
        if (info.isHasUpdate()) {
            experienceButton.setVisibility(View.VISIBLE);
            versionText.append("新版本体验");
        } else {
            experienceButton.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        experienceButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
    }

    /**
     * Storage permission is checked first; if missing, the install continues only from
     * onRequestPermissionsResult once it is granted.
     */
    private void startDownload() {
        if (!hasStoragePermission()) {
            requestStoragePermission();
        } else {
            installApk();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.experience) {
            String expgrienceUrl = updateInfo.getAppStoreUrl();
            // A null or whitespace-only store URL falls back to the in-place download path instead
            // of launching a browser.
            if(expgrienceUrl == null || expgrienceUrl.trim().isEmpty()){
                startDownload();
            } else{
                // 打开新版本体验浏览器界面
                Uri uri = Uri.parse(updateInfo.getAppStoreUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                // FLAG_ACTIVITY_NEW_TASK makes the target open in its own task rather than the
                // caller's.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try{
                    startActivity(intent);
                }catch (ActivityNotFoundException e){
                    // When no app can handle the link, the in-place download is used instead.
                    startDownload();
                }
            }
        } else if (id == R.id.close) {
            // The dialog is dismissed before the listener is told, so the host sees it already
            // closing.
            dismiss();
            if (listener != null) {
                listener.onDialogNegativeClick(this);
            }
        } else if (id == R.id.download) {
            // The download button hands the URL to the navigator and counts as the positive
            // choice; it never touches the in-place installer.
            UpdateNavigator.navigate(getActivity(), updateInfo.getDownloadUrl());
            dismiss();
            if (listener != null) {
                listener.onDialogPositiveClick(this);
            }
        }
    }

    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(
                getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The rationale dialog appears only when the system reports a previous denial; either route
     * ends in requestPermissions with code 111, whose result arrives in
     * onRequestPermissionsResult.
     */
    private void requestStoragePermission() {

        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // User previously denied permission, show them a why
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setMessage("您未授予下载权限,将无法下载文件,是否授予权限?")
                        .setTitle("提示")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        111);

                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create()
                        .show();

            } else {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        111);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 111) {
            // An empty grantResults array, which can happen when the request is interrupted,
            // counts as not granted and nothing further happens.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                installApk();
            }
        }
    }

    /**
     * From Android O onward, installing packages needs the per-app unknown-sources grant, so the
     * download starts only once canRequestPackageInstalls is true; earlier versions download
     * straight away.
     */
    private void installApk() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getActivity().getPackageManager().canRequestPackageInstalls()) {
                installer.downLoad(getActivity(), updateInfo.getDownloadUrl(), this);
            } else {
                new AlertDialog.Builder(getActivity()).setMessage("安装应用需要打开未知来源权限,请去设置中开启权限")
                        .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The settings screen result returns to onActivityResult under
                                // code 10087, which starts the download on RESULT_OK.
                                openUnknownSourcesSettings(10087);
                            }
                        }).setNegativeButton(updateInfo.isForce() ? "" : "暂不更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For forced updates the negative choice does nothing, leaving the update
                        // dialog open.
                        if (!updateInfo.isForce()) {

                            dismiss();
                            dialog.dismiss();
                        }
                    }
                }).show();
            }
        } else {
            installer.downLoad(getActivity(), updateInfo.getDownloadUrl(), this);
        }
    }

    private void openUnknownSourcesSettings(final int requestCode) {
        // The package URI opens the unknown-sources switch for this app specifically rather than
        // the general list.
        Intent mIntent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(mIntent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10086 is only ever requested by this branch's own retry button, which sends the
        // user back to the settings screen under the same code.
        if (requestCode == 10086) {
            if (resultCode != Activity.RESULT_OK)
                new AlertDialog.Builder(getActivity()).setMessage(updateInfo.isForce() ? "您必须打开安装未知来源应用权限才能继续使用" : "您未打开安装未知来源应用权限，是否确定退出安装")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!updateInfo.isForce()) {

                                    dismiss();
                                    dialog.dismiss();
                                }
                            }
                        }).setNegativeButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUnknownSourcesSettings(10086);
                    }
                }).setCancelable(!updateInfo.isForce()).show();
        }
        if (requestCode == 10087) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK from the settings screen starts the download directly without
                // re-checking canRequestPackageInstalls.
                installer.downLoad(getActivity(), updateInfo.getDownloadUrl(), this);
            } else {
                // The retry button reopens settings under 10087, so a later grant still lands in
                // the download branch above; for forced updates neither button dismisses the
                // update dialog.
                new AlertDialog.Builder(getActivity()).setMessage(updateInfo.isForce() ? "您必须打开安装未知来源应用权限才能继续使用" : "您未打开安装未知来源应用权限，是否确定退出安装").setPositiveButton(updateInfo.isForce() ? "" : "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!updateInfo.isForce()) {
                            dismiss();
                            dialog.dismiss();
                        }
                    }
                }).setNegativeButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openUnknownSourcesSettings(10087);
                    }
                }).setCancelable(!updateInfo.isForce()).show();
            }
        }
    }

    @Override
    public void onDownloadStart() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialogFragment();
        }
        // The progress dialog is attached to the activity's own FragmentManager, so it outlives
        // this fragment when it is dismissed just below.
        progressDialog.showDialog(getActivity().getSupportFragmentManager());
        // A forced update keeps its dialog under the progress, should the download break off.
        if (!updateInfo.isForce()) {
            dismiss();
        }
    }

    @Override
    public void onDownloadProgress(float progress) {
        // Relies on onDownloadStart having created progressDialog before any progress is reported.
        progressDialog.setProgress(progress);
    }

    @Override
    public void onNetworkStart() {
    }

    @Override
    public void onDownloadFinish(String filePath) {
        progressDialog.dismiss();
        // The downloaded file path goes straight to the installer set up in onViewCreated.
        UpdateInstaller.INSTANCE.install(filePath);
    }

    @Override
    public void onDownloadFail(int code) {
        // A failed fetch comes without onDownloadStart: no progress dialog then. A forced update
        // keeps its dialog to be tried again; any other is given up as if declined.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (updateInfo.isForce()) {
            return;
        }
        dismiss();
        if (listener != null) {
            listener.onDialogNegativeClick(this);
        }
    }


    @Override
    public void show(FragmentManager manager, String tag) {
        // Showing after the host has saved its state would throw, so the dialog is skipped then;
        // on Jelly Bean and older the check is not made, and any exception from showing is printed
        // and swallowed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN || !manager.isStateSaved()) {
            try {
                super.show(manager, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An earlier dialog under the "update_dialog" tag is dismissed first so it is replaced by this
     * one rather than stacked beneath it.
     */
    public void show(FragmentManager manager) {
        Fragment existDialog = manager.findFragmentByTag("update_dialog");
        if (existDialog != null && existDialog instanceof UpdateDialogFragment) {
            ((UpdateDialogFragment) existDialog).dismiss();
        }
        this.show(manager, "update_dialog");
    }

    /**
     * Positive means the user chose the download button; negative is sent for the close button and
     * for a failed non-forced download.
     */
    public interface UpdateDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }
}
