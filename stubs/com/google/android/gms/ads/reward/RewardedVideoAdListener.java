// Stand-in for the rewarded video ad listener.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewarded(RewardItem rewardItem);

    void a();

    void b();

    void c();

    void d();

    void e();

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
