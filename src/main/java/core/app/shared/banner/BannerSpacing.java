/*
 * Shifts each page sideways by the margin times its position. For example, with 20 px the page to
 * the right of the current one (position 1) moves 20 px further right and the page to the left 20
 * px further left, while the current page stays put.
 */
package core.app.shared.banner;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/** Keeps a gap of the given pixels between the banner pages. */
public class BannerSpacing implements ViewPager2.PageTransformer {

    public int marginPx;

    public BannerSpacing(int marginPx) {
        this.marginPx = marginPx;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        page.setTranslationX(marginPx * position);
    }
}
