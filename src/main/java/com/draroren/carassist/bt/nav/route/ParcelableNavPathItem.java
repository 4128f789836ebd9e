/*
 * Wraps a NavPathItem so it can be passed between Android components as a Parcelable.
 * writeToParcel writes the path ID, the source and destination POI info (each wrapped in a new
 * ParcelableMyPOIInfo), the strategy choice as a map, the selected navigation index and the
 * timestamp. The Parcel constructor reads these back in the same order into a fresh NavPathItem,
 * and CREATOR sends unparcelling to that constructor.
 */
package com.draroren.carassist.bt.nav.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroren.carassist.bt.nav.map.ParcelableMyPOIInfo;

import java.util.HashMap;

public class ParcelableNavPathItem implements Parcelable {
    private NavPathItem mPathItem;

    public ParcelableNavPathItem(NavPathItem navPathItem) {
        mPathItem = navPathItem;
    }

    public NavPathItem getNavPathItem() {
        return mPathItem;
    }

    /**
     * Each read must match writeToParcel in type and order; swapping any two steps shifts every
     * value read after them.
     */
    protected ParcelableNavPathItem(Parcel in) {
        mPathItem = new NavPathItem();
        mPathItem.setPathID(in.readLong());
        // The unchecked cast and getMyPOIInfo call rely on writeToParcel having written a non-null
        // ParcelableMyPOIInfo in this slot.
        mPathItem.srcPOIInfo = ((ParcelableMyPOIInfo)in.readParcelable(ParcelableMyPOIInfo.class.getClassLoader())).getMyPOIInfo();
        mPathItem.destPOIInfo = ((ParcelableMyPOIInfo)in.readParcelable(ParcelableMyPOIInfo.class.getClassLoader())).getMyPOIInfo();
        // The strategy choice travels as a plain map, and NavStrategyChoice converts it in both
        // directions.
        mPathItem.strategyChoice = NavStrategyChoice.parseNavStrategyChoice(in.readHashMap(HashMap.class.getClassLoader()));
        mPathItem.selectNavIndex = in.readInt();
        mPathItem.timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mPathItem.getPathID());
        dest.writeParcelable(new ParcelableMyPOIInfo(mPathItem.srcPOIInfo), 0);
        dest.writeParcelable(new ParcelableMyPOIInfo(mPathItem.destPOIInfo), 0);
        dest.writeMap(NavStrategyChoice.getNavStrategyChoiceMap(mPathItem.strategyChoice));
        dest.writeInt(mPathItem.selectNavIndex);
        dest.writeLong(mPathItem.timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ParcelableNavPathItem> CREATOR = new Parcelable.Creator<ParcelableNavPathItem>() {
        @Override
        public ParcelableNavPathItem createFromParcel(Parcel in) {
            return new ParcelableNavPathItem(in);
        }

        @Override
        public ParcelableNavPathItem[] newArray(int size) {
            return new ParcelableNavPathItem[size];
        }
    };
}
