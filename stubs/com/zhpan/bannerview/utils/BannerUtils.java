// Stand-in for zhpan BannerViewPager's BannerUtils (com.zhpan:bannerview is not served): dp to
// pixel conversion.
package com.zhpan.bannerview.utils;

import android.content.res.Resources;

public class BannerUtils {

    public static int dp2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
