/*
 * Holds one WeChat contact and carries it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move the eleven fields in one fixed order, and CREATOR
 * is what Android uses to rebuild single instances and arrays. Everything else is a plain getter
 * or setter.
 */
package com.seldeno.wechatlibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A WeChat contact as the WeChat web service lists it: account name, nickname, remark, avatar URL, pinyin
 * initials and full pinyin, place, sex, signature and contact type.
 */
public class WeChatFriendInfo implements Parcelable {

    private String userName;
    private String nickName;
    private String remarkName;
    private String headImgUrl;
    private String pYInitial;
    private String pYQuanPin;
    private String city;
    private String province;
    private int sex;
    private String signature;
    private int type;

    /**
     * Leaves every string null and both ints 0, for code that fills the object through setters.
     */
    public WeChatFriendInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so adding, removing or reordering a field must change both methods together.
     * Otherwise values land in the wrong fields or a read runs past the data.
     */
    protected WeChatFriendInfo(Parcel in) {
        userName = in.readString();
        nickName = in.readString();
        remarkName = in.readString();
        headImgUrl = in.readString();
        pYInitial = in.readString();
        pYQuanPin = in.readString();
        city = in.readString();
        province = in.readString();
        sex = in.readInt();
        signature = in.readString();
        type = in.readInt();
    }

    /**
     * Null strings are allowed, because writeString records the null and readString gives it back
     * on the other side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(nickName);
        dest.writeString(remarkName);
        dest.writeString(headImgUrl);
        dest.writeString(pYInitial);
        dest.writeString(pYQuanPin);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeInt(sex);
        dest.writeString(signature);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Android finds this public static field by the name CREATOR when unparcelling;
     * createFromParcel simply delegates to the protected Parcel constructor.
     */
    public static final Creator<WeChatFriendInfo> CREATOR = new Creator<WeChatFriendInfo>() {
        @Override
        public WeChatFriendInfo createFromParcel(Parcel in) {
            return new WeChatFriendInfo(in);
        }

        @Override
        public WeChatFriendInfo[] newArray(int size) {
            // Only allocates a null-filled array of the requested size, which the framework then
            // fills.
            return new WeChatFriendInfo[size];
        }
    };

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getpYInitial() {
        return pYInitial;
    }

    public void setpYInitial(String pYInitial) {
        this.pYInitial = pYInitial;
    }

    public String getpYQuanPin() {
        return pYQuanPin;
    }

    public void setpYQuanPin(String pYQuanPin) {
        this.pYQuanPin = pYQuanPin;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
