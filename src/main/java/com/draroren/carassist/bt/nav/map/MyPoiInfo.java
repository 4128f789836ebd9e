/*
 * Holds one point of interest, filled either from an AMap PoiItem search result or field by field,
 * and turns it into display text for distance, type, address and save date. It also converts
 * itself to and from a single "~"-joined string of ten fields, so an instance can be stored as
 * text and rebuilt later with parseMyPOIInfoObject.
 */
package com.draroren.carassist.bt.nav.map;

import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.Photo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyPoiInfo {
    /**
     * Shared by every instance; getDatetime uses it to print the timestamp as year.month.day
     * separated by dots.
     */
    private static final SimpleDateFormat sdfDefaultFomatter = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Field delimiter for getSerializeObject and parseMyPOIInfoObject; any field value that itself
     * contains "~" adds extra parts, so parsing the result fails the ten-field check and returns
     * null.
     */
    private static final String Separator = "~";
    public String title;
    public String poiTypeDesc;
    public String cityName;
    public String adName;
    public LatLng poiLocation;
    public String addressDetail;
    public String poiID;
    public String photoUrl;
    /**
     * Epoch milliseconds; set to the creation time by the PoiItem constructor and left at 0 by the
     * empty one, which makes getDatetime return "".
     */
    public long timestamp;

    public MyPoiInfo() {
    }

    @Override
    public String toString() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("title=" + title);
        strBuffer.append(" poiTypeDesc=" + poiTypeDesc);
        strBuffer.append(" cityName=" + cityName);
        strBuffer.append(" adName=" + adName);
        if (poiLocation != null) {
            strBuffer.append(" location=" + poiLocation.toString());
        }
        strBuffer.append(" poiId=" + poiID);
        strBuffer.append(" photoUrl=" + photoUrl);
        strBuffer.append(" timestamp=" + timestamp);

        return strBuffer.toString();
    }

    /**
     * Copies the search result's fields; photoUrl takes the first photo's url, or "" when the item
     * has no photos.
     */
    public MyPoiInfo(PoiItem poiItem) {
        this.title = poiItem.getTitle();
        this.poiTypeDesc = poiItem.getTypeDes();
        this.cityName = poiItem.getCityName();
        this.adName = poiItem.getAdName();
        this.poiLocation = new LatLng(poiItem.getLatLonPoint().getLatitude(),
                poiItem.getLatLonPoint().getLongitude());
        this.addressDetail = poiItem.getSnippet();

        this.poiID = poiItem.getPoiId();
        if (poiItem.getPhotos().size() > 0) {
            this.photoUrl = ((Photo) poiItem.getPhotos().get(0)).getUrl();
        } else {
            this.photoUrl = "";
        }

        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Straight-line distance in meters from curLocation to this point, as text. Above 1000 m it is
     * shown in whole kilometers, truncated (2500.4 m gives "2公里"); otherwise in whole meters,
     * truncated (999.7 m gives "999米", and exactly 1000 m stays "1000米").
     */
    public String getDistanceDesc(LatLng curLocation) {
        if (curLocation == null) {
            return "";
        }

        float distance = AMapUtils.calculateLineDistance(this.poiLocation, curLocation);
        Log.i("TAG", "latitude1=" + this.poiLocation.latitude + " longitude1="
                + this.poiLocation.longitude + " latitude2=" + curLocation.latitude
                + " longitude2=" + curLocation.longitude + " dis=" + distance);

        String distanceDesc = "";
        if (distance > 1000) {
            // The cast applies to the float before the division, so this is integer division: 2500
            // / 1000 = 2.
            int gongli = (int) AMapUtils.calculateLineDistance(this.poiLocation, curLocation) / 1000;

            distanceDesc = String.valueOf(gongli) + "公里";
        } else {
            int mili = (int) (distance);
            distanceDesc = String.valueOf(mili) + "米";
        }

        return distanceDesc;
    }

    /**
     * Returns only the first ";"-separated segment, e.g. "A;B;C" gives "A"; a value such as ";"
     * splits into an empty array, so "" is returned.
     */
    public String getPoiTypeDesc() {
        if (TextUtils.isEmpty(this.poiTypeDesc)) {
            return "";
        }

        String typeDesc = "";
        String[] descArray = this.poiTypeDesc.split(";");
        if (descArray.length > 0) {
            typeDesc = descArray[0];
        }

        return typeDesc;
    }

    public String getAddressDesc() {
        // Null parts appear as the text "null".
        return this.cityName + "-" + this.adName + "-" + this.addressDetail;
    }

    /**
     * Writes the ten fields in the order parseMyPOIInfoObject reads them back; null strings are
     * written as "null", and poiLocation must be set or this throws.
     */
    public String getSerializeObject() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(title).append(Separator).append(poiTypeDesc).append(Separator);
        strBuf.append(cityName).append(Separator).append(adName).append(Separator);
        strBuf.append(poiLocation.latitude).append(Separator).append(poiLocation.longitude)
                .append(Separator);
        strBuf.append(addressDetail).append(Separator).append(poiID).append(Separator)
                .append(photoUrl).append(Separator).append(timestamp);

        return strBuf.toString();
    }

    /**
     * Returns null for empty input or any count other than ten parts; a non-numeric coordinate or
     * timestamp throws NumberFormatException instead. Apart from photoUrl, fields that were null
     * come back as the text "null".
     */
    public static MyPoiInfo parseMyPOIInfoObject(String serialzeObject) {
        if (TextUtils.isEmpty(serialzeObject)) {
            return null;
        }

        String[] detailInfoArray = serialzeObject.split(Separator);
        if (detailInfoArray.length != 10) {
            return null;
        }

        MyPoiInfo poiInfo = new MyPoiInfo();
        poiInfo.title = detailInfoArray[0];
        poiInfo.poiTypeDesc = detailInfoArray[1];
        poiInfo.cityName = detailInfoArray[2];
        poiInfo.adName = detailInfoArray[3];
        poiInfo.poiLocation = new LatLng(Double.parseDouble(detailInfoArray[4]),
                Double.parseDouble(detailInfoArray[5]));
        poiInfo.addressDetail = detailInfoArray[6];
        poiInfo.poiID = detailInfoArray[7];
        // A serialized null photo url comes back as the text "null"
        poiInfo.photoUrl = (detailInfoArray[8] != null && detailInfoArray[8].equals("null")) ? null
                : detailInfoArray[8];
        poiInfo.timestamp = Long.parseLong(detailInfoArray[9]);

        return poiInfo;
    }

    public String getDatetime() {
        // Zero or negative means no time is known, shown as empty text.
        if (this.timestamp > 0) {
            return sdfDefaultFomatter.format(new Date(this.timestamp));
        } else {
            return "";
        }
    }
}
