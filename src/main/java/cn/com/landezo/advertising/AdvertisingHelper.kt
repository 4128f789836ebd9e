/*
 * Wraps one ad SDK behind a single app-wide object. init stores the application context and a
 * debug flag, and the flag decides which set of placement IDs every later load uses. Each show
 * method builds an SDK ad with a listener, keeps that ad in a field and starts loading. The
 * listener reports progress to the caller as a short string. The resume and destroy methods later
 * act on whatever ad those fields hold. The personalization choice is saved in the "adv_settings"
 * preferences so it can be applied again after a restart.
 */
package cn.com.landezo.advertising

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.beizi.fusion.AdListener
import com.beizi.fusion.BannerAd
import com.beizi.fusion.BannerAdListener
import com.beizi.fusion.BeiZis
import com.beizi.fusion.NativeAd
import com.beizi.fusion.NativeAdListener
import com.beizi.fusion.RewardedVideoAd
import com.beizi.fusion.RewardedVideoAdListener
import com.beizi.fusion.SplashAd
import org.json.JSONObject
import kotlin.math.roundToInt

object AdvertisingHelper {
    @SuppressLint("StaticFieldLeak")
    private var mContext: Context? = null
    private const val TAG = "AdvertisingHelper"
    /**
     * Set only by init. The ID getters read it on every access, so a change affects the next ad
     * that is built, not ads that already exist.
     */
    private var debug: Boolean = false

    private val advAppId: String get() = if (debug) "DEBUG_APP_ID" else "RELEASE_APP_ID"
    private val advSplashId: String get() = if (debug) "DEBUG_SPLASH_ID" else "RELEASE_SPLASH_ID"
    private val advNativeId: String get() = if (debug) "DEBUG_NATIVE_ID" else "RELEASE_NATIVE_ID"
    private val advRewardedId: String get() = if (debug) "DEBUG_REWARDED_ID" else "RELEASE_REWARDED_ID"
    private val advBannerId: String get() = if (debug) "DEBUG_BANNER_ID" else "RELEASE_BANNER_ID"

    /**
     * Each ad field holds only the most recent ad of its kind. A new show call replaces it, and
     * the destroy methods reach only that latest one.
     */
    private var mBanner: BannerAd? = null
    internal var splashAd: SplashAd? = null
    private var mNativeAd: NativeAd? = null

    internal var mRewardedVideoAd: RewardedVideoAd? = null

    /**
     * Calling this again replaces the stored context and debug flag, and initializes the SDK again
     * with the matching app ID.
     */
    fun init(context: Context, debug: Boolean = false) {
        mContext = context.applicationContext
        this.debug = debug
        if (debug) {
            Toast.makeText(mContext, "广告处于测试状态！", Toast.LENGTH_LONG).show()
        }
        Log.d(TAG, "Adv init debug? $debug")
        BeiZis.init(mContext, advAppId)
    }

    /**
     * Saves the choice before passing it to the SDK. If init has not run, the save is skipped but
     * the SDK call still happens.
     */
    fun enablePersonalized(enable: Boolean) {
        mContext.let { mContext ->
            mContext?.getSharedPreferences("adv_settings", Context.MODE_PRIVATE)
                ?.edit()
                ?.putBoolean("PersonalizedEnable", enable)
                ?.apply()
        }

        BeiZis.setSupportPersonalized(enable)
    }

    /**
     * Applies the saved choice again; a value that was never saved counts as disabled.
     */
    fun enablePersonalized() {
        BeiZis.setSupportPersonalized(hasEnablePersonalized())
    }

    fun hasEnablePersonalized(): Boolean {
        mContext.let { mContext ->
            return (mContext?.getSharedPreferences("adv_settings", Context.MODE_PRIVATE)
                ?.getBoolean("PersonalizedEnable", false)) ?: false
        }
    }

    /**
     * Tells "never chosen" apart from "chosen false", which hasEnablePersonalized cannot do
     * because both read as false there.
     */
    fun hasSetEnablePersonalized(): Boolean {
        mContext.let { mContext ->
            return (mContext?.getSharedPreferences("adv_settings", Context.MODE_PRIVATE)
                ?.contains("PersonalizedEnable")) ?: false
        }
    }

    /**
     * The callback receives "shown", "closed", "timeout" or a negated failure code. For example,
     * failure code 3 is reported as "-3".
     */
    fun showSplash(activity: Activity, adsParent: ViewGroup, callback: (result: String) -> Unit) {

        val handler = Handler()

        // Loading and showing are chained: onAdLoaded shows the ad in adsParent, so the caller
        // only supplies the container.
        val splashListener: AdListener = object : AdListener {
            override fun onAdLoaded() {
                Log.d(TAG, "onAdLoaded")
                splashAd?.show(adsParent)
            }

            override fun onAdShown() {
                Log.d(TAG, "onAdShown")
                callback("shown")
            }

            // On failure, the pending timeout is cancelled after the negated code is reported.
            override fun onAdFailedToLoad(i: Int) {
                Log.e(TAG, "onAdFailedToLoad($i)")
                callback((-i).toString())
                handler.removeCallbacksAndMessages(null)
            }

            override fun onAdClosed() {
                Log.d(TAG, "onAdClosed")
                callback("closed")
            }

            // The first tick or a click also cancels the pending timeout. "timeout" is therefore
            // sent only if none of these events happens within six seconds.
            override fun onAdTick(millisUnitFinished: Long) {
                Log.d(TAG, "onAdTick")
                handler.removeCallbacksAndMessages(null)
            }

            override fun onAdClicked() {
                Log.d(TAG, "onAdClicked")
                handler.removeCallbacksAndMessages(null)
            }
        }
        splashAd =
            SplashAd(activity, null, advSplashId, splashListener, 5000)
        splashAd?.setSupportRegionClick(true)
        // 获取屏幕宽高。
        var w: Int = getScreenWidthDp(activity.applicationContext).roundToInt()
        var h: Int = getScreenHeightDp(activity.applicationContext).roundToInt()
        Log.d(TAG, "w：$w" + "h：$h")
        splashAd?.loadAd(w, h)

        // Report a timeout if the splash ad has not started ticking in time.
        handler.postDelayed(Runnable {
            callback("timeout")
        }, 6000L)

    }

    /**
     * The callback reports "loaded", "shown", "closed" or "failed"; the failure code itself is not
     * passed on.
     */
    fun showNative(activity: Activity, adsParent: ViewGroup, callback: (result: String) -> Unit) {

        val nativeListener = object : NativeAdListener {
            override fun onAdFailed(code: Int) {
                callback("failed")
            }

            // Clears earlier content first, so the container holds only the newly loaded ad view.
            override fun onAdLoaded(view: View) {
                if (adsParent.childCount > 0) {
                    adsParent.removeAllViews()
                }
                adsParent.addView(view)
                callback("loaded")
            }

            override fun onAdShown() {
                callback("shown")
            }

            override fun onAdClosed() {
                if (adsParent.childCount > 0) {
                    adsParent.removeAllViews()
                }
                callback("closed")
            }

            override fun onAdClosed(p0: View?) {
                callback("closed")
            }

            override fun onAdClick() {

            }
        }

        val video = 1

        mNativeAd = NativeAd(activity, advNativeId, nativeListener, 5000, video)

        var mWidth = getScreenWidthDp(activity.applicationContext)

        // Requests the ad at full screen width in dp with a height of 0.
        mNativeAd?.loadAd(mWidth, 0f)
    }

    /**
     * Destroys and clears any earlier rewarded ad before building a new one, so the listener below
     * finds this call's ad in the field.
     */
    fun showRewarded(activity: Activity, userUUID: String, callback: (result: String) -> Unit) {
        mRewardedVideoAd?.destroy()
        mRewardedVideoAd = null

        val mRewardedVideoListener: RewardedVideoAdListener = object : RewardedVideoAdListener {
            // Shows the ad as soon as it loads, checking isLoaded on whichever ad the field holds
            // at that moment.
            override fun onRewardedVideoAdLoaded() {
                Log.d(TAG, "onRewardedVideoAdLoaded")
                if (mRewardedVideoAd?.isLoaded == true) {
                    mRewardedVideoAd?.showAd(activity)
                }
            }

            override fun onRewardedVideoAdShown() {
                Log.d(TAG, "onRewardedVideoAdShown")

            }

            override fun onRewardedVideoAdFailedToLoad(i: Int) {
                Log.e(TAG, "onRewardedVideoAdFailedToLoad code $i")
                // Failure code 5, for example, is reported as "-5".
                callback((-i).toString())
            }

            override fun onRewardedVideoAdClosed() {
                Log.d(TAG, "onRewardedVideoAdClosed")
                // This path reports "close", while the splash and native paths report "closed".
                callback("close")
            }

            override fun onRewardedVideoClick() {

            }

            // "ok" is sent when the reward is granted, separately from the later "close", so a
            // caller can receive both.
            override fun onRewarded() {
                callback("ok")

            }
        }
        val video = 1
        mRewardedVideoAd = RewardedVideoAd(
            activity,
            advRewardedId,
            mRewardedVideoListener,
            10000,
            video
        )
        // userId and extra are set before loadAd so they go with the request. extra carries the
        // device and app-version details as one JSON string.
        mRewardedVideoAd?.userId = userUUID

        val json = JSONObject()
        json.put("platform", "Android")
        json.put("phone-brand", Build.BRAND)
        json.put("phone-model", Build.MODEL)
        json.put("phone-board", Build.BOARD)
        json.put("phone-incremental", Build.VERSION.INCREMENTAL)
        json.put("os-version", Build.VERSION.RELEASE)
        val uInfo = activity.packageManager
            .getPackageInfo(activity.packageName, 0)
        json.put("app-version", uInfo.versionName)
        mRewardedVideoAd?.extra = json.toString()
        mRewardedVideoAd?.loadAd()
        return
    }

    /**
     * The callback reports "loaded", "shown", "closed" or "failed", and contentView is handed to
     * the SDK as the container.
     */
    fun showBanner(
        activity: Activity,
        contentView: ViewGroup,
        callback: (result: String) -> Unit
    ) {
        mBanner = BannerAd(activity, advBannerId, object : BannerAdListener {
            override fun onAdFailed(code: Int) {
                callback("failed")
            }

            override fun onAdLoaded() {
                callback("loaded")
            }

            override fun onAdShown() {
                callback("shown")
            }

            override fun onAdClosed() {
                // On close, the whole container is emptied, not just the banner view.
                contentView.removeAllViews()
                callback("closed")
            }

            override fun onAdClick() {

            }
        }, 5000)

        val mWidth = getScreenWidthDp(activity.applicationContext)
        // Keeps a 6.4:1 width-to-height ratio. A 393.2 dp width gives 61.44 dp, which rounds to a
        // height of 61.
        mBanner?.loadAd(mWidth, (mWidth / 6.4f).roundToInt(), contentView)
    }

    /**
     * Cancels the stored splash ad through the SDK, passing the activity.
     */
    fun destroySplash(activity: Activity) {
        splashAd?.cancel(activity)
    }

    /**
     * This method and the destroy methods below act only on the latest ad stored by the matching
     * show method, and do nothing if none was created.
     */
    fun resumeNative(activity: Activity) {
        mNativeAd?.resume()
    }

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
     * Divides pixels by density, using 1 when density is zero or negative. It then adds 0.5 to the
     * result before returning, so a caller's roundToInt sees the value shifted up by half.
     */
    private fun getScreenWidthDp(context: Context): Float {
        val density = context.resources.displayMetrics.density
        val fixedDensity = if (density <= 0.0f) {
            1.0f
        } else {
            density
        }
        return (context.resources.displayMetrics.widthPixels.toFloat() / fixedDensity) + 0.5f
    }

    /**
     * Uses the same conversion as the width, applied to the screen height in pixels.
     */
    private fun getScreenHeightDp(context: Context): Float {
        val density = context.resources.displayMetrics.density
        val fixedDensity = if (density <= 0.0f) {
            1.0f
        } else {
            density
        }
        return (context.resources.displayMetrics.heightPixels.toFloat() / fixedDensity) + 0.5f
    }
}
