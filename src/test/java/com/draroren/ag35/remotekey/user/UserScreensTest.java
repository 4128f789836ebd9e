package com.draroren.ag35.remotekey.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draroren.ag35.remotekey.base.data.bean.FindAllVehicleBean;
import com.draroren.ag35.remotekey.router.Router;
import com.draroren.ag35.remotekey.router.interfaces.RouterVehicle;
import com.draroren.ag35.remotekey.user.outsource.GuideActivity;
import com.draroren.ag35.remotekey.user.ui.home.UserHomeFragment;
import com.draroren.ag35.remotekey.user.vehicle.BindVehicleAct;
import com.draroren.ag35.remotekey.user.vehicle.VehicleInfoAct;
import com.draroren.ag35.remotekey.user.view.PassWordInputView;

import cn.eltalor.carassist.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The PIN view, the guide, the user home, binding a vehicle and a vehicle's page (started directly). */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void pinGuideHomeAndVehicles() throws Exception {
        // The PIN: four single taps complete it, a repeat that matches is accepted; an empty PIN calls nothing.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PassWordInputView pin = new PassWordInputView(host, Robolectric.buildAttributeSet().build());
        List<String> events = new ArrayList<>();
        pin.setOnPasswordListener(new PassWordInputView.OnPasswordListener() {
            @Override
            public void onFirstInput() {
                events.add("first");
            }

            @Override
            public void onMatch() {
                events.add("match");
            }

            @Override
            public void onMismatch() {
                events.add("mismatch");
            }
        });
        pin.setText("");
        assertTrue(events.isEmpty());
        for (String digit : new String[]{"1", "3", "5", "7"}) {
            pin.append(digit);
        }
        assertEquals(List.of("first"), events);
        pin.setText("");
        for (String digit : new String[]{"1", "3", "5", "8"}) {
            pin.append(digit);
        }
        pin.setText("");
        for (String digit : new String[]{"1", "3", "5", "7"}) {
            pin.append(digit);
        }
        assertEquals(List.of("first", "mismatch", "match"), events);

        // The guide's button leads to the user page, which shows its home.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.guide_bottom_layout).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());

        // Binding: a plate of the wrong length sends nothing; a keyboard action without an event is ignored.
        RouterVehicle vehicles = Router.get(RouterVehicle.class);
        assertNotNull(vehicles);
        vehicles.vehicleBind(host);
        Intent bind = shadowOf(host).getNextStartedActivity();
        assertEquals(BindVehicleAct.class.getName(), bind.getComponent().getClassName());
        BindVehicleAct bindAct = Robolectric.buildActivity(BindVehicleAct.class, bind).setup().get();
        EditText plate = bindAct.findViewById(R.id.edit_licence_plate);
        plate.setText("a1234");
        assertEquals("A1234", plate.getText().toString());
        plate.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        bindAct.findViewById(R.id.v_bind).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(bindAct.isFinishing());

        // A vehicle's page shows the vehicle handed to it; its owner, signed in, may unbind it.
        TestServer.signIn("13800000001", "pass1234");
        FindAllVehicleBean.DatasBean car = new FindAllVehicleBean.DatasBean();
        car.setLicensePlate("沪A12345");
        car.setBrand("大众");
        car.setModel("朗逸");
        car.setVin("LVIN0000000000001");
        car.setEngineNumber("E0001");
        vehicles.vehicleDetail(host, car);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(VehicleInfoAct.class.getName(), detail.getComponent().getClassName());
        VehicleInfoAct info = Robolectric.buildActivity(VehicleInfoAct.class, detail).setup().get();
        assertEquals("沪A12345", ((TextView) info.findViewById(R.id.v_v_txt_license_plate)).getText().toString());
        assertEquals("朗逸", ((TextView) info.findViewById(R.id.v_option_txt_model)).getText().toString());
        assertEquals("LVIN0000000000001", ((TextView) info.findViewById(R.id.v_option_txt_vin)).getText().toString());
        TestServer.await(() -> info.findViewById(R.id.v_unbind).isEnabled());
        assertTrue(info.findViewById(R.id.v_unbind).isEnabled());

        // The user page shows its home; its network check then stops on a hidden string: the service name
        // decodes to "" and getSystemService("") gives null (see README, "Hidden strings").
        UserActivity user = Robolectric.buildActivity(UserActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(user.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof UserHomeFragment);
        assertThrows(NullPointerException.class, () -> ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS));
        // Left within 600 ms of its start, the page's network check does nothing.
        ActivityController<UserActivity> left = Robolectric.buildActivity(UserActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        left.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
