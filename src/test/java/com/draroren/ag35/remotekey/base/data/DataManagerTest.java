package com.draroren.ag35.remotekey.base.data;

import static org.junit.Assert.assertEquals;

import cn.eltalor.carassist.TestServer;
import java.util.HashMap;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The remote-key user's vehicles on the app server's stand-in, binding with a right and a wrong plate. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void vehiclesOfTheSignedInUserAndBinding() throws Exception {
        // Signs the user in through the login screen. DataManager's requests then carry that
        // session and its user id.
        TestServer.signIn("13800000001", "pass1234");
        DataManager data = DataManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("京A12345", data.findAllVehicles().blockingFirst().getDatas().get(0).getLicensePlate());

        Map<String, String> vehicle = new HashMap<>();
        vehicle.put("userId", data.getUserId());
        vehicle.put("licensePlate", "京A1");
        vehicle.put("vin", "LVIN0000000000002");
        assertEquals("0", data.bindVehicle(vehicle).blockingGet().getCode());
        vehicle.put("licensePlate", "京B67890");
        assertEquals("1", data.bindVehicle(vehicle).blockingGet().getCode());
        // The list grows from one vehicle to two, so exactly one of the two binds added the VIN.
        assertEquals(2, data.findAllVehicles().blockingFirst().getDatas().size());
        // The VIN is now tied to this user. The lookup passes null for its first argument and
        // finds the user's phone.
        assertEquals("13800000001", data.findMainUser(null, "LVIN0000000000002").blockingGet().getDatas().get(0).getPhone());
    }
}
