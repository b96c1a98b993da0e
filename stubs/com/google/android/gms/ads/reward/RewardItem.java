// Stand-in for the reward of a rewarded video ad; no ad ever loads here, so none is granted.
package com.google.android.gms.ads.reward;

/**
 * Lacks getType, getAmount.
 */
public interface RewardItem {
}
