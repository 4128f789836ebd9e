/*
 * Renders favorites (home, company, saved places and saved routes) as list rows, and deletes them
 * from both their backing store and the list. getView picks one of two row blocks by favoriteType.
 * getCount and getItem read mFavItemList directly, so whichever list was given to the constructor
 * or to setFavoriteItemList is the one shown. deleteItem first asks AddressManager or
 * NavPathManager to remove the entry and only then drops it from the list, so a failed store
 * removal leaves the row in place. Callers must call notifyDataSetChanged after a deletion for the
 * row to disappear.
 */
package com.draroren.carassist.bt.nav.favorite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.carassist.bt.nav.AddressManager;
import com.draroren.carassist.bt.nav.R;
import com.draroren.carassist.bt.nav.map.MyPoiInfo;
import com.draroren.carassist.bt.nav.route.NavPathItem;
import com.draroren.carassist.bt.nav.route.NavPathManager;

import java.util.List;

public class FavoriteAdapter extends ArrayAdapter<FavoriteItem> {

    private static final String TAG = FavoriteAdapter.class.getSimpleName();

    /**
     * This is the same list object handed to ArrayAdapter's constructor, and deleteItem changes it
     * in place.
     */
    private List<FavoriteItem> mFavItemList;
    private Context mContext;

    public FavoriteAdapter(Context context, int resourceId, List<FavoriteItem> favItemList) {
        super(context, resourceId, favItemList);
        mContext = context;
        mFavItemList = favItemList;
    }

    /**
     * Only this field is replaced. getCount and getItem read it, so the new list takes effect on
     * the next notifyDataSetChanged, while ArrayAdapter's own list is not touched here.
     */
    public void setFavoriteItemList(List<FavoriteItem> favoriteItemList) {
        mFavItemList = favoriteItemList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem returns null for an out-of-range position, and the switch below reads favItem,
        // so position must lie within the list.
        FavoriteItem favItem = getItem(position);
        // A new row is inflated on every call, and convertView is not used.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.favorite_item_layout, parent, false);
        MyImageView ivFigure = (MyImageView) view.findViewById(R.id.ivFigure);
        LinearLayout llPOIInfo = (LinearLayout) view.findViewById(R.id.llPOIInfo);
        LinearLayout llPathItem = (LinearLayout) view.findViewById(R.id.llPathItem);

        switch (favItem.favoriteType) {
            case FavoriteItem.FAVORITE_TYPE_PATH: {
                NavPathItem pathItem = favItem.pathItem;
                // Path rows always use the route icon, hide the POI block and show the route
                // block.
                ivFigure.setBackgroundResource(R.drawable.nav_favorite_path_icon);
                llPOIInfo.setVisibility(View.GONE);
                llPathItem.setVisibility(View.VISIBLE);

                TextView tvPathName = (TextView) view.findViewById(R.id.tvPathName);
                String srcTitle = pathItem.srcPOIInfo.title;
                String destTitle = pathItem.destPOIInfo.title;
                // The title and the two-line from/to text are both built from the titles of the
                // route's start and destination.
                tvPathName.setText("自驾：" + srcTitle + "-" + destTitle);

                TextView tvPathInfo = (TextView) view.findViewById(R.id.tvPathInfo);
                tvPathInfo.setText(" 从 " + srcTitle + "\n 到 " + destTitle);
                Drawable pathLine = view.getResources().getDrawable(R.drawable.nsdk_favorite_pathline_icon);
                // setCompoundDrawables only draws drawables whose bounds are already set, so the
                // route-line image gets a fixed 12 by 78 pixel box before it is attached on the
                // left.
                pathLine.setBounds(0, 0, 12, 78);
                tvPathInfo.setCompoundDrawables(pathLine, null, null, null);

                ((TextView) view.findViewById(R.id.tvPathTimestamp)).setText(pathItem.getDatetime() + "  驾车");
                break;
            }
            case FavoriteItem.FAVORITE_TYPE_POI:
            case FavoriteItem.FAVORITE_TYPE_HOME:
            case FavoriteItem.FAVORITE_TYPE_COMPANY: {
                MyPoiInfo poiInfo = favItem.poiInfo;
                // Home, company and ordinary POI rows share one block, and only their fallback
                // icon differs.
                llPOIInfo.setVisibility(View.VISIBLE);
                llPathItem.setVisibility(View.GONE);

                ((TextView) view.findViewById(R.id.tvTitle)).setText(poiInfo.title);
                ((TextView) view.findViewById(R.id.tvAddress)).setText(poiInfo.addressDetail);
                ((TextView) view.findViewById(R.id.tvPOITimestamp)).setText(poiInfo.getDatetime());

                Log.d(TAG, "[getView] favType=" + favItem.favoriteType + " photoUrl=" + poiInfo.photoUrl);
                // A photo URL takes priority. With a non-empty photoUrl the image is handed to
                // MyImageView, otherwise a type-specific icon is set as the background. For
                // example, a home entry with an empty photoUrl shows the home icon.
                if (TextUtils.isEmpty(poiInfo.photoUrl)) {
                    if (favItem.favoriteType == FavoriteItem.FAVORITE_TYPE_HOME) {
                        ivFigure.setBackgroundResource(R.drawable.nav_favorite_home_icon);
                    } else if (favItem.favoriteType == FavoriteItem.FAVORITE_TYPE_COMPANY) {
                        ivFigure.setBackgroundResource(R.drawable.nav_favorite_company_icon);
                    } else if (favItem.favoriteType == FavoriteItem.FAVORITE_TYPE_POI) {
                        ivFigure.setBackgroundResource(R.drawable.nsdk_favitem_poi_icon);
                    }
                } else {
                    ivFigure.setImageURL(poiInfo.photoUrl);
                }
                break;
            }
            // Any other type, including the default 0, leaves both blocks as inflated and sets no
            // figure.
            default:
                break;
        }
        return view;
    }

    @Override
    public int getCount() {
        // Counts from mFavItemList rather than ArrayAdapter's internal list, which keeps it in
        // step with getItem.
        return mFavItemList.size();
    }

    @Override
    public FavoriteItem getItem(int position) {
        // The bounds check turns any out-of-range position, including -1, into null instead of an
        // exception.
        if (position >= 0 && position < mFavItemList.size()) {
            return mFavItemList.get(position);
        }
        return null;
    }

    /**
     * Returns true when the entry was removed from its store and from the list. Returns false for
     * an invalid position, a missing payload or a store failure.
     */
    public boolean deleteItem(int position) {
        FavoriteItem item = getItem(position);
        if (item == null) {
            return false;
        }

        // Non-path items need poiInfo and path items need pathItem, because the removal calls
        // below read them.
        if (item.favoriteType != FavoriteItem.FAVORITE_TYPE_PATH && item.poiInfo == null) {
            Log.e(TAG, "[deleteItem] poiInfo is null, remove item type=" + item.favoriteType);
            return false;
        }
        if (item.favoriteType == FavoriteItem.FAVORITE_TYPE_PATH && item.pathItem == null) {
            Log.e(TAG, "[deleteItem] pathItem is null, remove item type=" + item.favoriteType);
            return false;
        }

        switch (item.favoriteType) {
            case FavoriteItem.FAVORITE_TYPE_POI:
                // Ordinary POIs are removed by poiID, while home and company below are removed by
                // their slot without an ID.
                if (AddressManager.getInstance(mContext).removePOIInfo(item.poiInfo.poiID)) {
                    // The list entry is removed only after the store reports success, which keeps
                    // the list and the store in step.
                    mFavItemList.remove(position);
                    return true;
                } else {
                    Log.e(TAG, "[deleteItem] remove poi address fail. PoiInfo=" + item.poiInfo);
                    return false;
                }
            case FavoriteItem.FAVORITE_TYPE_PATH:
                if (NavPathManager.getInstance(mContext).removeNavPathItem(item.pathItem)) {
                    mFavItemList.remove(position);
                    return true;
                } else {

                    Log.e(TAG, "[deleteItem] remove path item fail. pathItem=" + item.pathItem);
                    return false;
                }
            case FavoriteItem.FAVORITE_TYPE_HOME:
                if (AddressManager.getInstance(mContext).removeHomePOIInfo()) {
                    mFavItemList.remove(position);
                    return true;
                } else {
                    Log.e(TAG, "[deleteItem] remove home address fail.");
                    return false;
                }
            case FavoriteItem.FAVORITE_TYPE_COMPANY:
                if (AddressManager.getInstance(mContext).removeCompanyPOIInfo()) {
                    mFavItemList.remove(position);
                    return true;
                } else {
                    Log.e(TAG, "[deleteItem] remove company address fail.");
                    return false;
                }
            // Any other type returns true without touching the store or the list.
            default:
                return true;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
