package cn.eltalor.carassist;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import cn.eltalor.outsource.LoginActivity;
import cn.eltalor.outsource.LogoActivity;
import com.draroren.carassist.server.AppServer;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the host's part under Robolectric. App.onCreate runs, then the launcher intent
 * opens LogoActivity; each screen and dialog that shows is saved as a PNG in target/screens, the
 * privacy dialog and the ad question are answered "agree", the login form is filled in with an
 * account of the app server's stand-in (started here, on this machine), and every screen the app opens
 * next is followed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {
    private final File dir = new File("target/screens");
    private final java.util.Set<Dialog> answered = new java.util.HashSet<>();
    private int shot;

    private static AppServer server;

    /** Runs before App.onCreate, which reads the server's address from the "carassist.server" setting. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = new AppServer(new File(AppServer.DATA));
        System.setProperty("carassist.server", server.start(0));
    }

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        hostServices();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
        for (int step = 0; step < 8 && activity != null; step++) {
            settle();
            save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
            if (activity instanceof LoginActivity) {
                logIn(activity);
            }
            // Waits up to 5 s (network answers of the stand-in server arrive on other threads).
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                answerDialogs(activity);
                next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    next = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
                }
                if (next == null) {
                    Thread.sleep(50);
                }
            }
            if (next == null) {
                System.out.println("START: stays on " + activity.getClass().getName());
                break;
            }
            System.out.println("START: " + activity.getClass().getSimpleName() + " -> " + next.getComponent());
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next);
            activity = controller.setup().get();
        }
    }

    /**
     * The host's part that Robolectric leaves out: bindService reaches each service of the manifest,
     * the permissions the app asks for are granted, as the user would, and QQ Music is installed.
     */
    private void hostServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
        Shadows.shadowOf(app).grantPermissions(info.requestedPermissions);
        QQMusicTestSupport.install(app);
        // A service that binds another one while it is created is created again once that one is registered.
        java.util.List<ServiceInfo> left = new java.util.ArrayList<>(java.util.Arrays.asList(info.services));
        for (int pass = 0; pass < 3 && !left.isEmpty(); pass++) {
            for (ServiceInfo service : new java.util.ArrayList<>(left)) {
                Class<? extends Service> cls = Class.forName(service.name).asSubclass(Service.class);
                Intent intent = new Intent().setClassName(app, service.name);
                try {
                    IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
                    Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                            new ComponentName(app, service.name), binder);
                    left.remove(service);
                } catch (RuntimeException e) {
                    System.out.println("START: " + service.name + " waits: " + e);
                }
            }
        }
    }

    /** Types an account of the stand-in's data into the login form and taps the login button. */
    private void logIn(Activity activity) throws Exception {
        ((EditText) activity.findViewById(id(activity, "user_login_phone_content"))).setText("13800000001");
        ((EditText) activity.findViewById(id(activity, "et_password"))).setText("pass1234");
        ((CheckBox) activity.findViewById(id(activity, "check_agree"))).setChecked(true);
        save(activity.getWindow().getDecorView(), "LoginActivity-filled");
        activity.findViewById(id(activity, "user_login_btn")).performClick();
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** Shows each dialog as a PNG and taps its "agree" / positive button, as a user going on would. */
    private void answerDialogs(Activity activity) throws Exception {
        for (int i = 0; i < 4; i++) {
            settle();
            Dialog dialog = null;
            if (activity instanceof FragmentActivity) {
                for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                    if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                            && ((DialogFragment) f).getDialog().isShowing()) {
                        dialog = ((DialogFragment) f).getDialog();
                    }
                }
            }
            if (dialog == null && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                dialog = ShadowDialog.getLatestDialog();
            }
            if (dialog == null || !answered.add(dialog)) {
                return;
            }
            save(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
            View button = dialog.findViewById(id(activity, "tv_agree"));
            if (button == null && dialog instanceof AlertDialog) {
                button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
            }
            if (button == null) {
                return;
            }
            System.out.println("START: tap " + button);
            button.performClick();
        }
    }

    private void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
    }

    private void save(View view, String name) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int w = view.getResources().getDisplayMetrics().widthPixels;
            int h = view.getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: saved " + file);
    }
}
