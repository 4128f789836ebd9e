/*
 * Wraps a MyPoiInfo so it can be passed through a Parcel, for example in Intent extras. Only
 * title, type, city, area, location, address and id are written and read; photoUrl comes back null
 * and timestamp comes back 0.
 */
package com.draroren.carassist.bt.nav.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public class ParcelableMyPOIInfo implements Parcelable {
    /**
     * Required by Parcelable to rebuild instances through the protected constructor.
     */
    public static final Creator<ParcelableMyPOIInfo> CREATOR = new Creator<ParcelableMyPOIInfo>() {
        @Override
        public ParcelableMyPOIInfo createFromParcel(Parcel in) {
            return new ParcelableMyPOIInfo(in);
        }

        @Override
        public ParcelableMyPOIInfo[] newArray(int size) {
            return new ParcelableMyPOIInfo[size];
        }
    };
    private MyPoiInfo mPoiInfo;

    public ParcelableMyPOIInfo(MyPoiInfo realObj) {
        this.mPoiInfo = realObj;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be
     * mirrored in the other.
     */
    protected ParcelableMyPOIInfo(Parcel in) {
        mPoiInfo = new MyPoiInfo();
        mPoiInfo.title = in.readString();
        mPoiInfo.poiTypeDesc = in.readString();
        mPoiInfo.cityName = in.readString();
        mPoiInfo.adName = in.readString();
        mPoiInfo.poiLocation = (LatLng) in.readParcelable(LatLng.class.getClassLoader());
        mPoiInfo.addressDetail = in.readString();
        mPoiInfo.poiID = in.readString();
    }

    public MyPoiInfo getMyPOIInfo() {
        return mPoiInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPoiInfo.title);
        dest.writeString(mPoiInfo.poiTypeDesc);
        dest.writeString(mPoiInfo.cityName);
        dest.writeString(mPoiInfo.adName);
        dest.writeParcelable(mPoiInfo.poiLocation, 0);
        dest.writeString(mPoiInfo.addressDetail);
        dest.writeString(mPoiInfo.poiID);
    }
}
