/*
 * The itemView must be an ImageView, or onBind throws ClassCastException. Position and size are
 * ignored, so each page shows only its own drawable.
 */
package core.app.shared.holder;

import android.view.View;
import android.widget.ImageView;

import com.zhpan.bannerview.holder.ViewHolder;

/** A banner page: the drawable whose resource id is the page's item. */
public class BannerViewHolder implements ViewHolder<Integer> {

    @Override
    public void onBind(View itemView, Integer data, int position, int size) {
        ((ImageView) itemView).setImageResource(data);
    }
}
