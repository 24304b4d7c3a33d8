/*
 * A pair of callbacks for tick changes in a checkable list, one per direction.
 */
package app.gfx;

/**
 * Told when a row of a checkable list is ticked or unticked; the position is the row's
 * index in the list given to the adapter.
 */
public interface ItemActionListener {
    void onItemSelected(int position);

    void onItemDeselected(int position);
}
