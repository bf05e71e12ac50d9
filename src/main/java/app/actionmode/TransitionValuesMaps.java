package app.actionmode;

import android.util.SparseArray;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;

import transition.TransitionValues;

/**
 * The values a transition captured at one end (start or end), with the views indexed the ways a
 * start view can be matched to an end view.
 */
public final class TransitionValuesMaps {
    /** Values by view. */
    public final ArrayMap<View, TransitionValues> viewValues = new ArrayMap<>();
    /** Views by id; an id that several views share holds null. */
    public final SparseArray<View> idValues = new SparseArray<>();
    /** Views in a list with stable ids, by item id; an id that several views share holds null. */
    public final LongSparseArray<View> itemIdValues = new LongSparseArray<>();
    /** Views by transition name; a name that several views share holds null. */
    public final ArrayMap<String, View> nameValues = new ArrayMap<>();
}
