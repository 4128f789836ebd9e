package com.draroren.ag35.remotekey.router.interfaces;

import android.content.Context;

import com.draroren.ag35.remotekey.base.data.bean.FindAllVehicleBean;

/**
 * Vehicle module entry points: bind a vehicle, show a bound one.
 */
public interface RouterVehicle {
    void vehicleBind(Context context);

    void vehicleDetail(Context context, FindAllVehicleBean.DatasBean vehicle);
}
