/*
 * Runnable that WebAppInterface.openStarShop posts to the main looper. On run it checks again that
 * the three strings are non-null, then passes them, in the same order, to the activity's
 * showRewardPopup.
 */
package app.bridge;

import com.syvorio.barosem.MainActivity;

import kotlin.jvm.internal.Intrinsics;

/** Forwards an openStarShop request to the activity on the main thread. */
public final class StarShopOpener implements Runnable {
    public final WebAppInterface bridge;
    public final String contractNumber;
    public final String customerNumber;
    public final String orderSeq;

    public StarShopOpener(WebAppInterface bridge, String contractNumber, String customerNumber, String orderSeq) {
        this.bridge = bridge;
        this.contractNumber = contractNumber;
        this.customerNumber = customerNumber;
        this.orderSeq = orderSeq;
    }

    @Override
    public final void run() {
        WebAppInterface bridge = this.bridge;
        // A null field throws here before the activity is reached.
        Intrinsics.checkNotNullParameter(bridge, "this$0");
        String contractNumber = this.contractNumber;
        Intrinsics.checkNotNullParameter(contractNumber, "$contractNumber");
        String customerNumber = this.customerNumber;
        Intrinsics.checkNotNullParameter(customerNumber, "$customerNumber");
        String orderSeq = this.orderSeq;
        Intrinsics.checkNotNullParameter(orderSeq, "$orderSeq");
        MainActivity mainActivity = bridge.activity;
        // If the bridge holds no activity, the request is dropped without error.
        if (mainActivity != null) {
            mainActivity.showRewardPopup(contractNumber, customerNumber, orderSeq);
        }
    }
}
