/*
 * Shows the favorites screen: home, company, saved POIs and saved routes are merged into one list,
 * sorted with FavItemComparable and shown through FavoriteAdapter. Tapping a place returns it to
 * the caller with result code 104, tapping a route opens RouteChooseActivity, and both close this
 * screen. A long press opens a popup to delete the entry or, for home and company, to pick a new
 * address through AddressSearchActivity. That result arrives in onActivityResult, which saves the
 * address and rebuilds the whole list. onCreate must run initViews before loadFavoriteData,
 * because loading sets the adapter on lvMapFavorite.
 */
package com.draroren.carassist.bt.nav.favorite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draroren.carassist.bt.nav.AddressManager;
import com.draroren.carassist.bt.nav.AddressSearchActivity;
import com.draroren.carassist.bt.nav.R;
import com.draroren.carassist.bt.nav.RouteChooseActivity;
import com.draroren.carassist.bt.nav.map.MyPoiInfo;
import com.draroren.carassist.bt.nav.map.ParcelableMyPOIInfo;
import com.draroren.carassist.bt.nav.route.NavPathItem;
import com.draroren.carassist.bt.nav.route.NavPathManager;
import com.draroren.carassist.bt.nav.route.ParcelableNavPathItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapFavoriteActivity extends AppCompatActivity {

    private static final String TAG = MapFavoriteActivity.class.getSimpleName();

    private Context mContext;
    /**
     * This is the same object as the adapter's list, so deleteItem's removals change it too. It is
     * replaced on every loadFavoriteData call.
     */
    private List<FavoriteItem> mFavItemList;
    private FavoriteAdapter mFavAdapter;

    //views
    private ListView lvMapFavorite;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map_favorite);

        mContext = this;

        initViews();
        loadFavoriteData();
    }

    private void initViews() {
        lvMapFavorite = (ListView)findViewById(R.id.lvMapFavorite);
        lvMapFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FavoriteItem favItem = (FavoriteItem)parent.getItemAtPosition(position);
                // Home, company and POI all hand back their poiInfo the same way, and a type
                // outside the four constants does nothing.
                switch (favItem.favoriteType) {
                    case FavoriteItem.FAVORITE_TYPE_HOME:
                    case FavoriteItem.FAVORITE_TYPE_COMPANY:
                    case FavoriteItem.FAVORITE_TYPE_POI:
                        Intent intent = new Intent();
                        intent.putExtra("POI_INFO", new ParcelableMyPOIInfo(favItem.poiInfo));
                        // Result code 104, with a POI_INFO parcel, carries the chosen place back
                        // to the activity that started this one for a result.
                        setResult(104, intent);
                        finish();
                        break;
                    case FavoriteItem.FAVORITE_TYPE_PATH:
                        Intent intent2 = new Intent(mContext, RouteChooseActivity.class);
                        intent2.putExtra("NAV_PATH_ITEM", new ParcelableNavPathItem(favItem.pathItem));
                        startActivity(intent2);
                        // Calling finish after starting the route screen removes this screen from
                        // the back stack, so Back from route choice skips the favorites.
                        finish();
                        break;
                }
            }
        });
        lvMapFavorite.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showEditWindow(position);
                // Returning true consumes the long press, so no click is delivered for it as well.
                return true;
            }
        });

        ivBack = (ImageView)findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showEditWindow(final int position) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Dims the activity to 60% opacity while the popup is open.
        layoutParams.alpha = 0.6f;
        getWindow().setAttributes(layoutParams);

        View popView = LayoutInflater.from(mContext).inflate(R.layout.nsdk_fav_popwin, null);
        // The last argument makes the popup focusable, and together with setOutsideTouchable a
        // touch outside closes it.
        final PopupWindow window = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
        window.setTouchable(true);

        // Every way of closing the popup, a button or an outside touch, goes through this
        // listener, so the dimming is undone each time.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                window.dismiss();
            }
        });

        window.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        TextView tvDelete = (TextView) popView.findViewById(R.id.tvDelete);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean result is not checked, and the list is redrawn either way, so a
                // failed delete leaves the row visible.
                mFavAdapter.deleteItem(position);
                mFavAdapter.notifyDataSetChanged();
                window.dismiss();
            }
        });

        // position comes from the long press and is read before any delete, so it refers to the
        // row that was pressed.
        final FavoriteItem favItem = mFavAdapter.getItem(position);
        // Only home and company rows show the modify action, and for other types tvModify keeps
        // its layout visibility.
        if (favItem.favoriteType == FavoriteItem.FAVORITE_TYPE_HOME || favItem.favoriteType == FavoriteItem.FAVORITE_TYPE_COMPANY) {
            TextView tvModify = (TextView) popView.findViewById(R.id.tvModify);
            tvModify.setVisibility(View.VISIBLE);
            tvModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (favItem.favoriteType) {
                        case FavoriteItem.FAVORITE_TYPE_HOME:
                            // Request code 102 means home and 103 means company. No POI data is
                            // passed, so the search screen gets only REQUEST_CODE.
                            showAddressSearchActivity(102, null, null);
                            break;
                        case FavoriteItem.FAVORITE_TYPE_COMPANY:
                            showAddressSearchActivity(103, null, null);
                            break;
                    }
                    window.dismiss();
                }
            });
        }
    }

    /**
     * The request code is sent both as the REQUEST_CODE extra and as the activity request code.
     * The two POI extras are added only when they are non-null.
     */
    private void showAddressSearchActivity(int requestCode, MyPoiInfo poiInfo, MyPoiInfo currentPoiInfo) {
        Intent intent = new Intent(mContext, AddressSearchActivity.class);
        intent.putExtra("REQUEST_CODE", requestCode);
        if (currentPoiInfo != null)
            intent.putExtra("CURRENT_POI_INFO", new ParcelableMyPOIInfo(currentPoiInfo));
        if (poiInfo != null)
            intent.putExtra("POI_INFO", new ParcelableMyPOIInfo(poiInfo));
        startActivityForResult(intent, requestCode);
    }

    private void loadFavoriteData() {
        // The list is rebuilt from scratch on each call, so reloading after an address change
        // shows the stored state without stale rows.
        mFavItemList = new ArrayList<>();

        MyPoiInfo homePoiInfo = AddressManager.getInstance(mContext).getHomePOIInfo();
        MyPoiInfo companyPoiInfo = AddressManager.getInstance(mContext).getCompanyPOIInfo();
        if (homePoiInfo != null) {
            // The stored title is overwritten with a fixed label before wrapping, so home and
            // company rows show that label instead of the place name.
            homePoiInfo.title = "家";
            FavoriteItem favItem = new FavoriteItem(homePoiInfo);
            // The item is built as a POI and then retyped, which is how HOME and COMPANY items get
            // a poiInfo.
            favItem.favoriteType = FavoriteItem.FAVORITE_TYPE_HOME;
            mFavItemList.add(favItem);
        }
        if (companyPoiInfo != null) {
            companyPoiInfo.title = "公司";
            FavoriteItem favItem = new FavoriteItem(companyPoiInfo);
            favItem.favoriteType = FavoriteItem.FAVORITE_TYPE_COMPANY;
            mFavItemList.add(favItem);
        }

        List<MyPoiInfo> poiInfoList = AddressManager.getInstance(mContext).getAllPOIInfoList();
        for (MyPoiInfo info : poiInfoList) {
            FavoriteItem favItem = new FavoriteItem(info);
            mFavItemList.add(favItem);
        }

        List<NavPathItem> navPathItemList = NavPathManager.getInstance(mContext).getAllPathItemList();
        for (NavPathItem pathItem : navPathItemList) {
            FavoriteItem favItem = new FavoriteItem(pathItem);
            mFavItemList.add(favItem);
        }

        // Sorting puts home first, then company, then the rest by descending timestamp.
        Collections.sort(mFavItemList, new FavoriteItem.FavItemComparable());

        // A new adapter is created on each load instead of the old one being updated.
        mFavAdapter = new FavoriteAdapter(mContext, R.layout.favorite_item_layout, mFavItemList);
        lvMapFavorite.setAdapter(mFavAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null Intent, as when the search screen closes without setting data, ends handling
        // here.
        if (data == null) {
            return;
        } else {
            Log.d(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode + " ");
        }

        ParcelableMyPOIInfo poiInfo = (ParcelableMyPOIInfo) data.getParcelableExtra("POI_INFO");
        // The parcel and its inner MyPoiInfo must both be present, otherwise the result is logged
        // and dropped.
        if (poiInfo == null || poiInfo.getMyPOIInfo() == null) {
            Log.e(TAG, "onActivityResult happen error. requestCode=" + requestCode + " resultCode=" + resultCode +" POI_INFO is null");
            return;
        } else {
            Log.d(TAG, "poiInfo=" + poiInfo.getMyPOIInfo());
        }

        // The branch is chosen by resultCode, not requestCode. Only 102 saves home and 103 saves
        // company, and any other code leaves storage untouched.
        switch (resultCode) {
            case 102:
                saveHomeAddress(poiInfo.getMyPOIInfo());
                loadFavoriteData();
                break;
            case 103:
                saveCompanyAddress(poiInfo.getMyPOIInfo());
                loadFavoriteData();
                break;
            default:
                break;
        }

    }

    private void saveHomeAddress(MyPoiInfo poiInfo) {
        // Saved under the key "home", and the caller reloads the list right after.
        AddressManager.getInstance(mContext).savePOIInfo("home", poiInfo);
    }

    private void saveCompanyAddress(MyPoiInfo poiInfo) {
        // Saved under the key "company", and the caller reloads the list right after.
        AddressManager.getInstance(mContext).savePOIInfo("company", poiInfo);
    }

}
