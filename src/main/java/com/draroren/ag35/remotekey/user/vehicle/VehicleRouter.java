package com.draroren.ag35.remotekey.user.vehicle;

import android.content.Context;
import android.content.Intent;

import com.StringDecoder;
import com.draroren.ag35.remotekey.base.data.bean.FindAllVehicleBean;
import com.draroren.ag35.remotekey.router.interfaces.RouterVehicle;

/**
 * The vehicle module's entry points for the Router: the bind screen and a bound vehicle's screen. The vehicle goes
 * to VehicleInfoAct under the same (hidden) extra name that VehicleInfoAct reads it by.
 */
public class VehicleRouter implements RouterVehicle {

    @Override
    public void vehicleBind(Context context) {
        Intent intent = new Intent(context, BindVehicleAct.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void vehicleDetail(Context context, FindAllVehicleBean.DatasBean vehicle) {
        Intent intent = new Intent(context, VehicleInfoAct.class);
        intent.putExtra(StringDecoder.decode(new byte[]{}, ""), vehicle);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
