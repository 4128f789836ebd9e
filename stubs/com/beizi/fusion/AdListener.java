/* Stand-in for the BeiZi ad SDK (com.beizi.fusion, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.beizi.fusion;

public interface AdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdFailedToLoad(int code);

    void onAdClosed();

    void onAdTick(long millisUntilFinished);

    void onAdClicked();
}
