/*
 * Bundles a ViewPager2, an e_2 helper and a RecyclerView in one holder with final fields.
 * isScrollable just returns the helper's i() result.
 */
package app.viewpager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewpager2.widget.e_2;

public final class ViewPagerComponents {
    public final ViewPager2 viewPager;
    public final e_2 scrollHelper;
    public final RecyclerView recyclerView;

    public ViewPagerComponents(ViewPager2 viewPager, e_2 scrollHelper, RecyclerView recyclerView) {
        this.viewPager = viewPager;
        this.scrollHelper = scrollHelper;
        this.recyclerView = recyclerView;
    }

    public boolean isScrollable() {
        return scrollHelper.i();
    }
}
