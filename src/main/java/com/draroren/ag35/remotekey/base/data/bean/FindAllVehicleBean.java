/*
 * The reply of findAllVehicles, with the vehicles in datas. Each DatasBean is a record of thirteen
 * strings that also implements Parcelable, so a vehicle can be put into an Intent or Bundle and
 * rebuilt on the other side. writeToParcel and the Parcel constructor move the fields in the same
 * fixed order. CREATOR is the hook Android uses to rebuild a vehicle.
 */
package com.draroren.ag35.remotekey.base.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * The vehicles bound to the user, or granted to them.
 */
public class FindAllVehicleBean {

    private String code;
    private String msg;
    private List<DatasBean> datas;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DatasBean> getDatas() {
        return datas;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    /**
     * Every field is a string, including mileage and departure time, so nothing is parsed here;
     * any conversion is up to the reader.
     */
    public static class DatasBean implements Parcelable {

        private String id;
        private String userId;
        private String appId;
        private String host;
        private String licensePlate;
        private String brandId;
        private String brand;
        private String model;
        private String departureTime;
        private String drivingMileage;
        private String area;
        private String vin;
        private String engineNumber;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getLicensePlate() {
            return licensePlate;
        }

        public void setLicensePlate(String licensePlate) {
            this.licensePlate = licensePlate;
        }

        public String getBrandId() {
            return brandId;
        }

        public void setBrandId(String brandId) {
            this.brandId = brandId;
        }

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getDepartureTime() {
            return departureTime;
        }

        public void setDepartureTime(String departureTime) {
            this.departureTime = departureTime;
        }

        public String getDrivingMileage() {
            return drivingMileage;
        }

        public void setDrivingMileage(String drivingMileage) {
            this.drivingMileage = drivingMileage;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }

        public String getEngineNumber() {
            return engineNumber;
        }

        public void setEngineNumber(String engineNumber) {
            this.engineNumber = engineNumber;
        }

        /**
         * Lets an empty record be created and then filled with the setters, alongside the Parcel
         * constructor.
         */
        public DatasBean() {
        }

        /**
         * Reads the fields back in exactly the order writeToParcel wrote them. A Parcel stores no
         * field names, so swapping two lines on either side silently moves values, for example
         * putting the brand into model. A null string that was written comes back as null.
         */
        protected DatasBean(Parcel in) {
            id = in.readString();
            userId = in.readString();
            appId = in.readString();
            host = in.readString();
            licensePlate = in.readString();
            brandId = in.readString();
            brand = in.readString();
            model = in.readString();
            departureTime = in.readString();
            drivingMileage = in.readString();
            area = in.readString();
            vin = in.readString();
            engineNumber = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(userId);
            dest.writeString(appId);
            dest.writeString(host);
            dest.writeString(licensePlate);
            dest.writeString(brandId);
            dest.writeString(brand);
            dest.writeString(model);
            dest.writeString(departureTime);
            dest.writeString(drivingMileage);
            dest.writeString(area);
            dest.writeString(vin);
            dest.writeString(engineNumber);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android calls createFromParcel to rebuild a vehicle, for example when reading it from an
         * Intent extra, and calls newArray for arrays of them. The field has to be public, static
         * and named CREATOR.
         */
        public static final Creator<DatasBean> CREATOR = new Creator<DatasBean>() {
            @Override
            public DatasBean createFromParcel(Parcel in) {
                return new DatasBean(in);
            }

            @Override
            public DatasBean[] newArray(int size) {
                return new DatasBean[size];
            }
        };
    }
}
