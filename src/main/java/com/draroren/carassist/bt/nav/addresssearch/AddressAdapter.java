/*
 * Lists MyPoiInfo entries for a ListView, showing title, type, address and, once a reference point
 * is set, the distance from it. Count and items are read from mPoiInfoList instead of the
 * ArrayAdapter's own storage, so setPoiInfoList changes what is shown.
 */
package com.draroren.carassist.bt.nav.addresssearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.draroren.carassist.bt.nav.R;
import com.draroren.carassist.bt.nav.map.MyPoiInfo;

import java.util.List;

public class AddressAdapter extends ArrayAdapter<MyPoiInfo> {
    private List<MyPoiInfo> mPoiInfoList;
    private LatLng centerPos;
    public AddressAdapter(Context context, int resource, List<MyPoiInfo> objects) {
        super(context, resource, objects);
        mPoiInfoList = objects;
    }

    /**
     * Replaces the backing list without notifying; the list refreshes only after
     * notifyDataSetChanged is called.
     */
    public void setPoiInfoList(List<MyPoiInfo> objects) {
        mPoiInfoList = objects;
    }

    /**
     * Until this is set, the distance field is left with its layout default.
     */
    public void setCenterPostion(LatLng pos) {
        centerPos = pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyPoiInfo poiInfo = getItem(position);
        // A fresh row is inflated on every call.
        View item = LayoutInflater.from(getContext()).inflate(
                R.layout.nav_address_item_layout, parent, false);
        TextView tvAddressTitle = (TextView) item.findViewById(R.id.tvAddressTitle);
        TextView tvPOIType = (TextView) item.findViewById(R.id.tvPOIType);
        TextView tvPOIAddress = (TextView) item.findViewById(R.id.tvPOIAddressDesc);

        tvAddressTitle.setText(poiInfo.title);
        tvPOIType.setText(poiInfo.getPoiTypeDesc());
        tvPOIAddress.setText(poiInfo.getAddressDesc());

        if (centerPos != null) {
            TextView tvDistance = (TextView) item.findViewById(R.id.tvPOIDistance);
            tvDistance.setText(poiInfo.getDistanceDesc(centerPos));
        }
        return item;
    }

    @Override
    public int getCount() {
        return mPoiInfoList.size();
    }

    @Override
    public MyPoiInfo getItem(int position) {
        return  mPoiInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes whenever the list order changes.
        return position;
    }
}
