package com.peldara.launcher.Utils;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

public class BillingClientSetup {

    /**
     * A new client each call: the activity ends its client's connection on destroy, and an ended
     * client cannot connect again.
     */
    public static BillingClient getInstance(Context context, PurchasesUpdatedListener listener) {
        return BillingClient.newBuilder(context)
                .setListener(listener)
                .enablePendingPurchases()
                .build();
    }
}
