// Stand-in for zhpan BannerViewPager's ViewHolder (com.zhpan:bannerview is not served): binds one
// item of the banner list to its page view.
package com.zhpan.bannerview.holder;

import android.view.View;

public interface ViewHolder<T> {

    /**
     * The BannerViewPager here never calls onBind.
     */
    void onBind(View itemView, T data, int position, int size);
}
