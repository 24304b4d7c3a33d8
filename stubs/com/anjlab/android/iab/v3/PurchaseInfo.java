// Stand-in for AnjLab's in-app billing library (2.x) PurchaseInfo: nothing can be bought, so none
// is ever handed out.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    public final String responseData;
    public final String signature;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
        this.signature = signature;
    }

    @Override
    public String toString() {
        return responseData;
    }
}
