package app.viewpager;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Checks whether the children of a LinearLayoutManager are laid out end to end and whether
 * any of them is running a changing layout transition.
 */
public final class LinearLayoutBounds {
    public LinearLayoutManager layoutManager;

    public static final ViewGroup.MarginLayoutParams zeroMargins = new ViewGroup.MarginLayoutParams(-1, -1);
    static {
        zeroMargins.setMargins(0, 0, 0, 0);
    }

    public LinearLayoutBounds(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Recursively check the tree for any elements with a changing layout transition.
     */
    public static boolean isViewAnimating(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            LayoutTransition layoutTransition = viewGroup.getLayoutTransition();
            if (layoutTransition != null
                    && layoutTransition.isChangingLayout()) {
                return true;
            }
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                if (isViewAnimating(viewGroup.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return true if the children's margin boxes follow each other without gaps, the first one starts
     * at or before 0 and the last one reaches at least the size of the first
     */
    public final boolean areChildrenContiguous() {
        final int count = layoutManager.getChildCount();
        if (count == 0) {
            return true;
        }

        final boolean isHorizontal = layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;

        // {start, end}
        final int[][] edges = new int[count][2];
        for (int i = 0; i < count; i++) {
            View view = layoutManager.getChildAt(i);
            if (view == null) {
                throw new IllegalStateException("null view contained in the view hierarchy");
            }
            ViewGroup.MarginLayoutParams margins;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                margins = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                margins = zeroMargins;
            }
            edges[i][0] = isHorizontal ? view.getLeft() - margins.leftMargin : view.getTop() - margins.topMargin;
            edges[i][1] = isHorizontal ? view.getRight() + margins.rightMargin : view.getBottom() + margins.bottomMargin;
        }
        Arrays.sort(edges, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                return a[0] - b[0];
            }
        });
        for (int i = 1; i < count; i++) {
            if (edges[i - 1][1] != edges[i][0]) {
                return false;
            }
        }
        return edges[0][0] <= 0 && edges[count - 1][1] >= edges[0][1] - edges[0][0];
    }

    /** @return true if any child, recursively, has a changing layout transition */
    public final boolean hasAnimatingChildren() {
        final int count = layoutManager.getChildCount();
        for (int i = 0; i < count; i++) {
            if (isViewAnimating(layoutManager.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a child is animating a layout change while the children are not contiguous
     * or there is at most one child.
     */
    public boolean isScrollBlocked() {
        return (!areChildrenContiguous() || layoutManager.getChildCount() <= 1) && hasAnimatingChildren();
    }
}
