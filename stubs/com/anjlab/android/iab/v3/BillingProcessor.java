// Stand-in for AnjLab's in-app billing library (2.x) BillingProcessor: Google Play billing is not
// available, so it never gets initialized, owns nothing and answers unpaid; a purchase or query
// reports an error to its listener on the main thread. Nothing can make it paid.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {

    // Google Play Billing's BILLING_UNAVAILABLE response code.
    private static final int BILLING_UNAVAILABLE = 3;

    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public interface IPurchasesResponseListener {
        void onPurchasesSuccess();

        void onPurchasesError();
    }

    public interface ISkuDetailsResponseListener {
        void onSkuDetailsResponse(List<SkuDetails> products);

        void onSkuDetailsError(String error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IBillingHandler eventHandler;

    /**
     * The context, license key and merchant id are ignored, unlike the library, which uses them to
     * reach Play and check purchases; here only the handler is kept, and an error is posted at
     * once.
     */
    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        eventHandler = handler;
        initialize();
    }

    public static boolean isIabServiceAvailable(Context context) {
        return false;
    }

    public void initialize() {
        reportBillingError();
    }

    public boolean isInitialized() {
        return false;
    }

    public void release() {
        eventHandler = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean isSubscribed(String productId) {
        return false;
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>();
    }

    public List<String> listOwnedSubscriptions() {
        return new ArrayList<>();
    }

    /**
     * Opens no purchase flow, unlike the library, which launches Play's purchase screen; here it
     * only posts the billing error and returns false.
     */
    public boolean subscribe(Activity activity, String productId) {
        reportBillingError();
        return false;
    }

    public void loadOwnedPurchasesFromGoogleAsync(IPurchasesResponseListener listener) {
        mainHandler.post(listener::onPurchasesError);
    }

    public void getSubscriptionsListingDetailsAsync(ArrayList<String> productIdList, ISkuDetailsResponseListener listener) {
        mainHandler.post(() -> listener.onSkuDetailsError("Google Play billing is not available"));
    }

    private void reportBillingError() {
        mainHandler.post(() -> {
            if (eventHandler != null) eventHandler.onBillingError(BILLING_UNAVAILABLE, null);
        });
    }
}
