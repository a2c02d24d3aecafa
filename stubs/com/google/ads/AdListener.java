// Stand-in for the ad SDK's AdListener, which is not rebuilt here: the five callbacks MainUI overrides.
package com.google.ads;

public interface AdListener {
    void onReceiveAd(Ad ad);

    void onPresentScreen(Ad ad);

    void onLeaveApplication(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

    void onDismissScreen(Ad ad);
}
