/*
 * Stand-in for Google Play billing (com.android.billingclient, the 1.x style API the SDK calls).
 * Only the members the code calls. It answers unpaid: see PlayStore.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
