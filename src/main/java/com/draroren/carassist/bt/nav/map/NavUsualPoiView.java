/*
 * A LinearLayout of navigation shortcuts: home, company, five POI categories and favorites. Its
 * constructor inflates the layout, wires the click handlers and registers a
 * PoiViewUpdateAddressReceiver, so the host must call onDestory to unregister it. Position updates
 * store mCurPoiInfo as the route origin and refresh the home and company tips with a drive-time
 * estimate fetched asynchronously through DistanceHelper. A click on home or company either opens
 * RouteChooseActivity from mCurPoiInfo to the saved address from AddressManager, or, when none is
 * saved, asks the UsualAddressCallback to set one. Category and favorite clicks are only forwarded
 * to that callback.
 */
package com.draroren.carassist.bt.nav.map;

import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.draroren.carassist.bt.nav.AddressManager;
import com.draroren.carassist.bt.nav.R;
import com.draroren.carassist.bt.nav.RouteChooseActivity;

public class NavUsualPoiView extends LinearLayout {
    private static final String TAG = NavUsualPoiView.class.getSimpleName();

    /**
     * Codes passed to UsualAddressCallback.onPoiTypeClick, one for each category entry.
     */
    public static final int POI_TYPE_FOOD = 1;
    public static final int POI_TYPE_HOTEL = 2;
    public static final int POI_TYPE_BANK = 3;
    public static final int POI_TYPE_SUPERMARKET = 4;
    public static final int POI_TYPE_SIGHTSPOT = 5;

    public static final String FOOD_ITEM_KEYWORD = "美食";
    public static final String HOTEL_ITEM_KEYWORD = "酒店";
    public static final String BANK_ITEM_KEYWORD = "银行";
    public static final String SUPERMARKET_ITEM_KEYWORD = "超市";
    public static final String SIGHTSPOT_ITEM_KEYWORD = "景点";

    private Context mContext;

    private TextView tvHome;
    private TextView tvHomeTip;
    private ImageView ivHome;
    private TextView tvCompany;
    private TextView tvCompanyTip;
    private ImageView ivCompany;
    private TextView tvFood;
    private TextView tvHotel;
    private TextView tvBank;
    private TextView tvSuperMarket;
    private TextView tvSightSpot;
    private TextView tvFavorite;

    /**
     * Origin for home and company routes; null until one of the update*Position methods runs, and
     * while it is null, clicks on a saved home or company do nothing.
     */
    private MyPoiInfo mCurPoiInfo;
    /**
     * Non-null exactly while a receiver is registered with mContext.
     */
    private PoiViewUpdateAddressReceiver mUpdateAddressReceiver;

    /**
     * Optional; every use is null-checked, so clicks without a callback only change the tip text
     * or do nothing.
     */
    private UsualAddressCallback mAddrCallback;
    private View mView;

    /**
     * Implemented by the host to handle the clicks this view does not handle itself.
     */
    public interface UsualAddressCallback {
        public void onSetHomeAddressCallback();
        public void onSetCompanyAddressCallback();
        public void onPoiTypeClick(int poiType);
        public void onFavroiteClick();
    }

    public NavUsualPoiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent and then added as the only child, so this view wraps the whole
        // layout.
        mView = inflater.inflate(R.layout.nav_usual_poi_layout, null);
        addView(mView);
        initViews();

        // Registration starts with construction, so each instance stays subscribed until
        // onDestory.
        registerUpdateAddressReceiver();
    }

    /**
     * Must be called when the view is discarded; otherwise the receiver stays registered with
     * mContext.
     */
    public void onDestory() {
        Log.d(TAG, "[onDestory]");
        unregisterUpdateAddressReceiver();
    }

    private void registerUpdateAddressReceiver() {
        Log.d(TAG, "[registerUpdateAddressReceiver] mUpdateAddressReceiver="
                + mUpdateAddressReceiver);

        // Clears any earlier registration first, so a repeated call never leaves two receivers
        // listening.
        unregisterUpdateAddressReceiver();

        mUpdateAddressReceiver = new PoiViewUpdateAddressReceiver(this);
        IntentFilter addressIntentFilter = new IntentFilter(UpdateUsualAddressReceiver.ACTION);
        mContext.registerReceiver(mUpdateAddressReceiver, addressIntentFilter);
    }

    private void unregisterUpdateAddressReceiver() {
        Log.d(TAG, "[unregisterUpdateAddressReceiver] mUpdateAddressReceiver="
                + mUpdateAddressReceiver);

        if (mUpdateAddressReceiver != null) {
            mContext.unregisterReceiver(mUpdateAddressReceiver);
            mUpdateAddressReceiver = null;
        }
    }

    public void setUsualAddressCallback(UsualAddressCallback callback) {
        this.mAddrCallback = callback;
    }

    /**
     * Replaces the route origin and refreshes both tips for the new location; a null location is
     * logged and ignored.
     */
    public void updateCurPosition(LatLng curLocation) {
        if (curLocation == null) {
            Log.w(TAG, "[updateCurPosition] input param is null");
            return;
        }

        mCurPoiInfo = fillCurPoiInfo(curLocation);
        updateHomeTipStatus(curLocation);
        updateCompanyTipStatus(curLocation);
    }

    /**
     * Builds a placeholder point: title "我的位置", the given location and poiID "-1"; every other
     * field stays null.
     */
    private MyPoiInfo fillCurPoiInfo(LatLng curLocation) {
        MyPoiInfo curPoiInfo = new MyPoiInfo();
        curPoiInfo.title = "我的位置";
        curPoiInfo.poiLocation = curLocation;
        curPoiInfo.poiID = "-1";
        return curPoiInfo;
    }

    /**
     * Called by the receiver on a home update broadcast; the given location also becomes the route
     * origin, and only the home tip is refreshed.
     */
    public void updateHomePosition(LatLng homeLocation) {
        if (homeLocation == null) {
            Log.w(TAG, "[updateHomePosition] input param is null");
            return;
        }

        mCurPoiInfo = fillCurPoiInfo(homeLocation);
        updateHomeTipStatus(homeLocation);
    }

    /**
     * Same as updateHomePosition, for the company tip.
     */
    public void updateCompanyPosition(LatLng companyLocation) {
        if (companyLocation == null) {
            Log.w(TAG, "[updateCompanyPosition] input param is null");
            return;
        }

        mCurPoiInfo = fillCurPoiInfo(companyLocation);
        updateCompanyTipStatus(companyLocation);
    }

    public void updateHomeAddress(MyPoiInfo poiInfo) {
        if (poiInfo == null) {
            Log.w(TAG, "[updateHomeAddress] input param is null");
            return;
        }

        // Saved under the key "home"; the tip is refreshed only if an origin is already known,
        // otherwise the save is all that happens.
        AddressManager.getInstance(mContext).savePOIInfo("home", poiInfo);

        if (mCurPoiInfo != null) {
            updateHomeTipStatus(mCurPoiInfo.poiLocation);
        }
    }

    public void updateCompanyAddress(MyPoiInfo poiInfo) {
        if (poiInfo == null) {
            Log.w(TAG, "[updateCompanyAddress] input param is null");
            return;
        }

        // Saved under the key "company", with the same refresh rule as updateHomeAddress.
        AddressManager.getInstance(mContext).savePOIInfo("company", poiInfo);

        if (mCurPoiInfo != null) {
            updateCompanyTipStatus(mCurPoiInfo.poiLocation);
        }
    }

    private void initViews() {

        tvHomeTip = (TextView) mView.findViewById(R.id.tvHomeTip);
        // With a saved home, opens route choice from the current origin to it; without one, asks
        // the host to set it and shows the "去设置" prompt.
        tvHomeTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "[tvHomeTip] mCurPoiInfo=" + mCurPoiInfo + " isHome="
                        + AddressManager.getInstance(mContext).isHomeAddressExist());

                boolean isHome = AddressManager.getInstance(mContext).isHomeAddressExist();
                if (isHome) {

                    if (mCurPoiInfo != null) {
                        RouteChooseActivity.showRouteChooseActivity(mContext, mCurPoiInfo,
                                AddressManager.getInstance(mContext).getHomePOIInfo(), false, null);

                    }
                } else {
                    if (mAddrCallback != null) {
                        mAddrCallback.onSetHomeAddressCallback();
                    }

                    tvHomeTip.setText("去设置");
                }
            }
        });
        tvHome = (TextView) mView.findViewById(R.id.tvHome);
        tvHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label and icon forward to tvHomeTip so all three share one click behavior.
                tvHomeTip.performClick();
            }
        });
        ivHome = (ImageView) mView.findViewById(R.id.ivHome);
        ivHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tvHomeTip.performClick();
            }
        });

        tvCompanyTip = (TextView) mView.findViewById(R.id.tvCompanyTip);
        // Mirror of the home tip handler, for the company address.
        tvCompanyTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "[tvCompanyTip] mCurPoiInfo=" + mCurPoiInfo + " isCompany="
                        + AddressManager.getInstance(mContext).isCompanyAddressExist());

                boolean isCompany = AddressManager.getInstance(mView.getContext())
                        .isCompanyAddressExist();
                if (isCompany) {
                    if (mCurPoiInfo != null) {
                        RouteChooseActivity.showRouteChooseActivity(mContext, mCurPoiInfo,
                                AddressManager.getInstance(mView.getContext()).getCompanyPOIInfo(),
                                false, null);
                    }
                } else {
                    if (mAddrCallback != null) {
                        mAddrCallback.onSetCompanyAddressCallback();
                    }

                    tvCompanyTip.setText("去设置");
                }
            }
        });
        tvCompany = (TextView) mView.findViewById(R.id.tvCompany);
        tvCompany.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Label and icon forward to tvCompanyTip, as on the home row.
                tvCompanyTip.performClick();
            }
        });
        ivCompany = (ImageView) mView.findViewById(R.id.ivCompany);
        ivCompany.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                tvCompanyTip.performClick();
            }
        });

        tvFood = (TextView) mView.findViewById(R.id.tvFood);
        // Category entries only report their POI_TYPE_* code; the host decides what search to run.
        tvFood.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAddrCallback != null) {
                    mAddrCallback.onPoiTypeClick(POI_TYPE_FOOD);
                }
            }
        });
        tvHotel = (TextView) mView.findViewById(R.id.tvHotel);
        tvHotel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddrCallback != null) {
                    mAddrCallback.onPoiTypeClick(POI_TYPE_HOTEL);
                }
            }
        });
        tvBank = (TextView) mView.findViewById(R.id.tvBank);
        tvBank.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddrCallback != null) {
                    mAddrCallback.onPoiTypeClick(POI_TYPE_BANK);
                }
            }
        });
        tvSuperMarket = (TextView) mView.findViewById(R.id.tvSuperMarket);
        tvSuperMarket.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddrCallback != null) {
                    mAddrCallback.onPoiTypeClick(POI_TYPE_SUPERMARKET);
                }
            }
        });
        tvSightSpot = (TextView) mView.findViewById(R.id.tvSightSpot);
        tvSightSpot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddrCallback != null) {
                    mAddrCallback.onPoiTypeClick(POI_TYPE_SIGHTSPOT);
                }
            }
        });
        tvFavorite = (TextView) mView.findViewById(R.id.tvFavorite);
        tvFavorite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddrCallback != null) {
                    mAddrCallback.onFavroiteClick();
                }
            }
        });
    }

    /**
     * Shows the "去设置" prompt when no home is saved. Otherwise it starts a drive-distance query
     * and, when results arrive, sets the tip to "大约" plus the first result's duration. A null or
     * empty result leaves the previous text, and errorCode is not checked.
     */
    private void updateHomeTipStatus(LatLng curLocationLatLng) {
        boolean isHome = AddressManager.getInstance(mContext).isHomeAddressExist();
        Log.d(TAG,
                "homeIsExist=" + isHome + " curLocation=" + (curLocationLatLng == null ? "null" : "true"));

        if (isHome) {
            // Assumed non-null whenever isHomeAddressExist returned true.
            final MyPoiInfo homePoi = AddressManager.getInstance(mContext).getHomePOIInfo();

            DistanceHelper.getInstance(mContext).queryDriveDistanceInfo(curLocationLatLng,
                    homePoi.poiLocation, new DistanceSearch.OnDistanceSearchListener() {

                        @Override
                        public void onDistanceSearched(DistanceResult dResult, int errorCode) {
                            if (dResult != null && dResult.getDistanceResults().size() > 0) {

                                DistanceItem disItem = (DistanceItem) dResult.getDistanceResults().get(0);

                                tvHomeTip.setText("大约"
                                        + DistanceHelper.getHumanTime(disItem.getDuration()));
                            }
                        }
                    });
        } else {
            tvHomeTip.setText("去设置");
        }
    }

    /**
     * Same flow as updateHomeTipStatus, for the saved company address and tvCompanyTip.
     */
    private void updateCompanyTipStatus(LatLng curLocationLatLng) {
        boolean companyIsExist = AddressManager.getInstance(mContext).isCompanyAddressExist();
        Log.d(TAG, "companyIsExist=" + companyIsExist + " curLocation=" + (curLocationLatLng == null ? "null" : "true"));

        if (companyIsExist) {
            final MyPoiInfo companyPoi = AddressManager.getInstance(mContext).getCompanyPOIInfo();

            DistanceHelper.getInstance(mContext).queryDriveDistanceInfo(curLocationLatLng,
                    companyPoi.poiLocation, new DistanceSearch.OnDistanceSearchListener() {
                        @Override
                        public void onDistanceSearched(DistanceResult dResult, int errorCode) {
                            if (dResult != null && dResult.getDistanceResults().size() > 0) {
                                DistanceItem disItem = (DistanceItem) dResult.getDistanceResults().get(0);

                                tvCompanyTip.setText("大约"
                                        + DistanceHelper.getHumanTime(disItem.getDuration()));
                            }
                        }
                    });
        } else {
            tvCompanyTip.setText("去设置");
        }
    }
}
