/*
 * Parcelable holder for a category's id, type and name, all Strings; writeToParcel and
 * readFromParcel copy them in that order and CREATOR rebuilds instances.
 */
package com.draroren.ag35.remotekey.multimedia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommCategoritesBean implements Parcelable {
    String categoryId;
    String type;
    String categoryName;

    public CommCategoritesBean(String categoryId, String type, String categoryName) {
        this.categoryId = categoryId;
        this.type = type;
        this.categoryName = categoryName;
    }

    /**
     * Used by CREATOR, which fills the fields from the parcel after construction.
     */
    public CommCategoritesBean() {
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }




    @Override
    public int describeContents() {
        // Zero, because the parcel holds only strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order must match readFromParcel (id, type, name); since all three are strings, a
        // mismatch swaps values without any error.
        parcel.writeString(categoryId);
        parcel.writeString(type);
        parcel.writeString(categoryName);
    }

    public static final Creator<CommCategoritesBean> CREATOR = new Creator<CommCategoritesBean>() {
        public CommCategoritesBean[] newArray(int i) {
            return new CommCategoritesBean[i];
        }

        public CommCategoritesBean createFromParcel(Parcel parcel) {
            CommCategoritesBean mData  = new CommCategoritesBean();
            mData.readFromParcel(parcel);
            return mData;
        }
    };

    private void readFromParcel(Parcel parcel) {
        categoryId = parcel.readString();
        type = parcel.readString();
        categoryName = parcel.readString();

    }
}
