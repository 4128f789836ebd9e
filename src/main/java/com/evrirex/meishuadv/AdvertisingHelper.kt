/*
 * Wraps the Meishu ad SDK in one singleton: init configures the SDK, and each show method builds
 * an MsAdSlot, creates a loader with a listener, keeps the loader in a field and starts loading.
 * Results reach the caller only as short status strings through the callback lambda, such as
 * "shown", "closed", "failed", "-1", "ok" or "timeout", so callers branch on text rather than
 * types. The personalization flag lives in the "adv_settings" preferences and is read through
 * mContext, so initContext should run before init and before the preference methods. Loaders and
 * the last native ad data stay in fields until the matching destroy or resume method uses them.
 */
package com.evrirex.meishuadv

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.meishu.sdk.core.AdSdk
import com.meishu.sdk.core.MSAdConfig
import com.meishu.sdk.core.ad.MsAdSlot
import com.meishu.sdk.core.ad.banner.BannerAdEventListener
import com.meishu.sdk.core.ad.banner.BannerAdLoader
import com.meishu.sdk.core.ad.banner.IBannerAd
import com.meishu.sdk.core.ad.recycler.RecyclerAdData
import com.meishu.sdk.core.ad.recycler.RecyclerAdEventListener
import com.meishu.sdk.core.ad.recycler.RecyclerAdListener
import com.meishu.sdk.core.ad.recycler.RecyclerMixAdLoader
import com.meishu.sdk.core.ad.recycler.RecylcerAdInteractionListener
import com.meishu.sdk.core.ad.reward.RewardAdEventListener
import com.meishu.sdk.core.ad.reward.RewardVideoAd
import com.meishu.sdk.core.ad.reward.RewardVideoLoader
import com.meishu.sdk.core.ad.splash.ISplashAd
import com.meishu.sdk.core.ad.splash.SplashAdEventListener
import com.meishu.sdk.core.ad.splash.SplashAdLoader
import com.meishu.sdk.core.loader.AdPlatformError
import com.meishu.sdk.core.loader.InteractionListener
import com.meishu.sdk.core.utils.AdErrorInfo
import com.meishu.sdk.platform.gdt.recycler.GDTNativeUnifiedAdData

object AdvertisingHelper {
    private const val TAG = "AdvertisingHelper"
    /**
     * Read only while the object initializes, to pick the id strings below; the ids are evaluated
     * once then, so they would not follow a later change to this flag.
     */
    private var debug = false

    private var advAppId = if(debug) "DEBUG_APP_ID"           else "RELEASE_APP_ID"
    private var advSplashId = if(debug) "DEBUG_SPLASH_PID"      else "RELEASE_SPLASH_PID"
    private val advNativeId = if(debug) "DEBUG_NATIVE_PID"        else "RELEASE_NATIVE_PID"
    private val advRewardedId = if(debug) "DEBUG_REWARDED_PID"    else "RELEASE_REWARDED_PID"
    private val advBannerId = if(debug) "DEBUG_BANNER_PID"      else "RELEASE_BANNER_PID"

    /**
     * Each loader field holds the most recent instance so the destroy methods can reach it; a new
     * show call overwrites it, and only showRewarded destroys the old one first.
     */
    private var splashAd: SplashAdLoader? = null
    private var mNativeAd: RecyclerMixAdLoader? = null
    private var mRewardedVideoAd: RewardVideoLoader? = null
    private var mBanner: BannerAdLoader? = null
    /**
     * First ad from the latest native onAdReady, kept so resumeNative can reach it later.
     */
    private var mNativeAdData: RecyclerAdData? = null
    /**
     * Holds the application context, so the singleton does not pin an Activity; it stays null
     * until initContext, and every preference access except hasSetEnablePersonalized goes through
     * it.
     */
    private var mContext: Context? = null
    fun initContext(context: Context) {
        mContext = context.applicationContext
    }
    /**
     * Passes the stored personalization flag to enableOaid, so if mContext is still null the flag
     * reads false and OAID stays disabled for this SDK setup.
     */
    fun init(context: Context) {
        Log.d(TAG, "Adv init debug? $debug")
        AdSdk.init(context,
            MSAdConfig.Builder()
                .appId(advAppId)
                .enableOaid(hasEnablePersonalized())
                .enableDebug(true)
                .downloadConfirm(1)
                .customController(object: MSAdConfig.CustomController()
                {
                    override fun canReadInstalledPackages(): Boolean {
                        return false
                    }
                })
                .build())
    }
    /**
     * Writes synchronously with commit; if initContext has not run, the null-checked calls make
     * this a silent no-op and nothing is saved.
     */
    fun enablePersonalized(enable:Boolean) {
        val prefs = mContext?.getSharedPreferences("adv_settings",Activity.MODE_PRIVATE)
        prefs?.edit()?.putBoolean("PersonalizedEnable", enable)?.commit()
    }
    /**
     * Returns false both when the key was never written and when mContext is null.
     */
    fun hasEnablePersonalized(): Boolean {
        val prefs = mContext?.getSharedPreferences("adv_settings",Activity.MODE_PRIVATE)
        return prefs?.getBoolean("PersonalizedEnable", false) ?: false
    }
    /**
     * Takes its own context so it works before initContext, and tells whether a choice was ever
     * stored, which hasEnablePersonalized cannot show because it returns false for a missing key.
     */
    fun hasSetEnablePersonalized(context: Context): Boolean {
        val prefs = context.getSharedPreferences("adv_settings",Activity.MODE_PRIVATE)
        return prefs.contains("PersonalizedEnable")
    }

    /**
     * Loads a full-screen splash into adsParent and reports through callback: "-1" on error,
     * "shown" on ready and again on exposure, "closed" when dismissed, and "timeout" from the 6000
     * ms fallback.
     */
    fun showSplash(activity: Activity, adsParent: ViewGroup, callback: (Value:String) -> Unit) {
        // Handler() binds to the calling thread's Looper, so this method must run on a thread that
        // has one, normally the main thread.
        val handler = Handler()
        val splashAdSlot = MsAdSlot.Builder()
            .setPid(advSplashId)
            .setFetchCount(1)
            .setWidth(getScreenWidth(activity))
            .setHeight(getScreenHeight(activity))
            .setIsHideSkipBtn(false)
            .build()
        splashAd = SplashAdLoader(activity, adsParent, splashAdSlot,
            object: SplashAdEventListener {
                override fun onAdSkip(splashAd: ISplashAd<*>?) {
                    Log.d(TAG, "onAdSkip")
                }

                override fun onAdError(error: AdErrorInfo) {
                    Log.d(TAG, "onAdError")
                    callback("-1")
                    // Clearing the handler drops the pending fallback post, so the caller does not
                    // also get "timeout" after "-1".
                    handler.removeCallbacksAndMessages(null)
                }

                override fun onAdReady(splashAd: ISplashAd<*>?) {
                    Log.d(TAG, "onAdReady")
                    callback("shown")
                    splashAd?.setInteractionListener(object : InteractionListener {
                        override fun onAdExposure() {
                            Log.d(TAG, "onAdExposure")
                            callback("shown")  // Splash 已显示，等待用户操作
                        }

                        override fun onAdClosed() {
                            Log.d(TAG, "onAdClosed")
                            callback("closed")  // 用户关闭广告
                        }

                        override fun onAdClicked() {
                        }
                    })
                }

                override fun onAdPresent(splashAd: ISplashAd<*>?) {
                    Log.d(TAG, "onAdPresent")
                }

                override fun onAdTick(millisUnitFinished: Long) {
                    Log.d(TAG, "onAdTick")
                    // The first countdown tick shows the splash is running and drops the pending
                    // fallback; later ticks find nothing left to clear.
                    handler.removeCallbacksAndMessages(null)
                }

                override fun onAdTimeOver(splashAd: ISplashAd<*>?) {
                    Log.d(TAG, "onAdTimeOver")
                }

            }, 5000)
        splashAd?.loadAndShow()
        // Only onAdError and onAdTick clear this post, so if neither runs within 6000 ms the
        // caller receives "timeout".
        handler.postDelayed({
            // 6 秒内未收到广告回调时，回调超时
            callback("timeout")
        }, 6000)
    }
    /**
     * Requests one native ad as wide as the screen; "loaded" comes from onAdLoaded, "failed" from
     * either error overload, and "shown" or "closed" from the loader-level exposure and close
     * events, while onAdReady binds the ad into adsParent.
     */
    fun showNative(activity: Activity, adsParent: ViewGroup, callback: (Value:String) -> Unit) {
        val nativeAdSlot = MsAdSlot.Builder()
            .setPid(advNativeId)
            .setWidth(getScreenWidth(activity))
            .setFetchCount(1) // 广告请求个数
            .build()
        mNativeAd = RecyclerMixAdLoader(activity, nativeAdSlot,
            object: RecyclerAdListener, RecyclerAdEventListener {
                override fun onAdPlatformError(error: AdPlatformError?) {
                    Log.d(TAG, "onAdPlatformError")
                }

                override fun onAdRenderFail(msg: String?, code: Int) {
                    Log.d(TAG, "onAdRenderFail")
                }

                override fun onAdLoaded(recyclerAdData: MutableList<RecyclerAdData>?) {
                    Log.d(TAG, "onAdLoaded")
                    callback("loaded")
                }

                override fun onAdError() {
                    Log.d(TAG, "onAdError")
                    callback("failed")
                }

                override fun onAdError(adErrorInfo: AdErrorInfo?) {
                    Log.d(TAG, "onAdError")
                    callback("failed")
                }

                override fun onAdReady(recyclerAdData: MutableList<RecyclerAdData>?) {
                    Log.d(TAG, "onAdReady")
                    // 取第一个广告
                    mNativeAdData = recyclerAdData?.firstOrNull()

                    // An empty list or express data binds nothing and ends here with no
                    // further callback.
                    if (mNativeAdData == null || mNativeAdData!!.isNativeExpress())
                        return

                    // adsParent must contain views with these ids; a missing one comes back null,
                    // which the View? list accepts.
                    val mImageView = adsParent.findViewById<ImageView>(R.id.ad_view_image)
                    val mTitleView = adsParent.findViewById<TextView>(R.id.ad_view_title)

                    // The per-ad listener here is empty, so status reaches the caller only through
                    // the outer loader listener.
                    mNativeAdData?.bindAdToView(activity,
                        adsParent,
                        listOf<View?>(mImageView, mTitleView),
                        object: RecylcerAdInteractionListener {
                            override fun onAdClicked() {
                            }

                            override fun onAdExposure() {
                            }

                            override fun onAdRenderFailed() {
                            }

                            override fun onAdClosed() {
                            }

                        })
                }

                override fun onAdExposure() {
                    Log.d(TAG, "onAdExposure")
                    callback("shown")
                }

                override fun onAdClosed() {
                    Log.d(TAG, "onAdClosed")
                    callback("closed")
                }

            })
        mNativeAd?.loadAd()
    }
    /**
     * Destroys any earlier rewarded loader before replacing it; the ad is shown as soon as it is
     * ready, and the caller gets "ok" only from onReward or "-1" on error, with no callback for a
     * video closed without reward.
     */
    fun showRewarded(activity: Activity, userUUID: String, callback: (Value:String) -> Unit) {
        val rewardedVideoAd = MsAdSlot.Builder()
            .setPid(advRewardedId)
            .build()
        mRewardedVideoAd?.destroy()
        mRewardedVideoAd = null
        mRewardedVideoAd = RewardVideoLoader(activity,
            rewardedVideoAd,
            object: RewardAdEventListener {
                override fun onAdError(error: AdErrorInfo) {
                    Log.d(TAG, "onAdError")
                    callback("-1")
                }

                override fun onAdReady(ad: RewardVideoAd?) {
                    Log.d(TAG, "onAdReady")
                    ad?.showAd()
                }

                override fun onReward(map: Map<String, Any>) {
                    Log.d(TAG, "onReward")
                    callback("ok")
                }

                override fun onVideoCached(ad: RewardVideoAd?) {
                }

            })
        mRewardedVideoAd?.loadAd()
    }
    /**
     * Shows the banner into contentView on ready and sets the interaction listener after showAd;
     * the caller gets "failed" on error, "shown" on exposure and "closed" once contentView is
     * emptied.
     */
    fun showBanner(activity: Activity, contentView: ViewGroup, callback: (Value:String) -> Unit) {
        val bannerSlot = MsAdSlot.Builder()
            .setPid(advBannerId)
            .build()
        mBanner = BannerAdLoader(activity, bannerSlot,
            object: BannerAdEventListener {
                override fun onAdError(error: AdErrorInfo) {
                    Log.d(TAG, "onAdError")
                    callback("failed")
                }

                override fun onAdReady(bannerAd: IBannerAd?) {
                    Log.d(TAG, "onAdReady")
                    bannerAd?.showAd(contentView)
                    bannerAd?.setInteractionListener(object: InteractionListener {
                        override fun onAdExposure() {
                            Log.d(TAG, "onAdExposure")
                            // 广告已显示
                            callback("shown")
                        }

                        override fun onAdClicked() {
                        }

                        override fun onAdClosed() {
                            Log.d(TAG, "onAdClosed")
                            // Removes every child of contentView, not only the banner, so
                            // contentView should be a container reserved for the ad.
                            contentView.removeAllViews()
                            callback("closed")
                        }

                    })
                }

            })
        mBanner?.loadAd()
    }
    fun destroySplash(activity: Activity) {
        splashAd?.destroy()
    }
    /**
     * Only GDTNativeUnifiedAdData is resumed; any other data type, or no loaded ad, makes this do
     * nothing.
     */
    fun resumeNative(activity: Activity) {
        val ttFeedAd = mNativeAdData
        if(ttFeedAd is GDTNativeUnifiedAdData)
        {
            ttFeedAd.resume()
        }
    }
    /**
     * Destroys the loader but leaves mNativeAdData set, so resumeNative can still reach the last
     * ad.
     */
    fun destroyNative(activity: Activity) {
        mNativeAd?.destroy()
    }
    fun destroyRewarded(activity: Activity) {
        mRewardedVideoAd?.destroy()
    }
    fun destroyBanner(activity: Activity) {
        mBanner?.destroy()
    }
    /**
     * Pixel values, not dp, used for the splash and native slot sizes.
     */
    private fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }
    private fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    // 无参重载，不做任何处理
    fun enablePersonalized() {
    }

}
