/*
 * Parcelable holder for a tag entry: category id, tag name, calcDimension, tapPic and source, all
 * Strings copied as-is by the accessors. writeToParcel and readFromParcel move the five fields in
 * one fixed order, and CREATOR rebuilds instances through the empty constructor.
 */
package com.draroren.ag35.remotekey.multimedia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommTapBean implements Parcelable {
    String categoryId;
    String tagName;
    String calcDimension;
    String tapPic;
    String source;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTapPic() {
        return tapPic;
    }

    public void setTapPic(String tapPic) {
        this.tapPic = tapPic;
    }

    /**
     * Sets four of the five fields; tapPic stays null until setTapPic is called, and is then
     * parceled like the rest.
     */
    public CommTapBean(String categoryId, String tagName, String calcDimension, String source) {
        this.categoryId = categoryId;
        this.tagName = tagName;
        this.calcDimension = calcDimension;
        this.source = source;
    }

    public CommTapBean() {
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getCalcDimension() {
        return calcDimension;
    }

    public void setCalcDimension(String calcDimension) {
        this.calcDimension = calcDimension;
    }


    @Override
    public int describeContents() {
        // Zero, because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written in the order readFromParcel reads them: categoryId, tagName, calcDimension,
        // tapPic, source; changing one side shifts every later value.
        parcel.writeString(categoryId);
        parcel.writeString(tagName);
        parcel.writeString(calcDimension);
        parcel.writeString(tapPic);
        parcel.writeString(source);
    }

    public static final Creator<CommTapBean> CREATOR = new Creator<CommTapBean>() {
        public CommTapBean[] newArray(int i) {
            return new CommTapBean[i];
        }

        // Creates an empty instance and fills it from the parcel, so the four-argument constructor
        // is never used on this path.
        public CommTapBean createFromParcel(Parcel parcel) {
            CommTapBean mData  = new CommTapBean();
            mData.readFromParcel(parcel);
            return mData;
        }
    };

    private void readFromParcel(Parcel parcel) {
        categoryId = parcel.readString();
        tagName = parcel.readString();
        calcDimension = parcel.readString();
        tapPic = parcel.readString();
        source = parcel.readString();

    }
}
