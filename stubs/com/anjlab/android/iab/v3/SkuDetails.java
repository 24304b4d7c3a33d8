// Stand-in for AnjLab's in-app billing library (2.x) SkuDetails: product details read from Play's
// JSON; the stand-in processor never has any to hand out.
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    public final String productId;
    public final String title;
    public final String description;
    public final boolean isSubscription;
    public final String priceText;

    /**
     * Reads only these five fields; the library's SkuDetails also parses the price value, currency
     * and trial details.
     */
    public SkuDetails(JSONObject source) throws JSONException {
        productId = source.getString("productId");
        title = source.optString("title");
        description = source.optString("description");
        isSubscription = "subs".equalsIgnoreCase(source.optString("type"));
        priceText = source.optString("price");
    }
}
