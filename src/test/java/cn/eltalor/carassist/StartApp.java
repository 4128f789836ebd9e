package cn.eltalor.carassist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import cn.eltalor.outsource.LogoActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the host's part under Robolectric. App.onCreate runs, then the launcher intent
 * opens LogoActivity; each screen and dialog that shows is saved as a PNG in target/screens, the
 * privacy dialog and the ad question are answered "agree", and every screen the app opens next is
 * followed. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {
    private final File dir = new File("target/screens");
    private int shot;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
        for (int step = 0; step < 8 && activity != null; step++) {
            settle();
            save(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
            answerDialogs(activity);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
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
            if (dialog == null) {
                return;
            }
            save(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
            int agree = activity.getResources().getIdentifier("tv_agree", "id", activity.getPackageName());
            View button = dialog.findViewById(agree);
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
            Robolectric.flushBackgroundThreadScheduler();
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
