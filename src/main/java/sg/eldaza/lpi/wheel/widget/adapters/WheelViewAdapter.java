package sg.eldaza.lpi.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The layout view adapter.
 * Contains some layouts and manages their appearance in the wheel view
 */
public interface WheelViewAdapter {
    
    /**
     * Gets view by its index
     * @param index the item index
     * @param cachedView the old view for reusing if possible
     * @param parent the parent view that is used for inflating new views
     * @return the new or reused wheel item view
     */
    View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Gets an empty item view
     * @param convertView the old view for reusing if possible
     * @param parent the parent view that is used for inflating new views
     * @return the empty view
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Gets layout view items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Register an observer that is called when changes happen to the data used by this adapter
     * @param observer the observer to be registered
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
