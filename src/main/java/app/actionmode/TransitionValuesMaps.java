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
    public final ArrayMap<View, TransitionValues> a = new ArrayMap<>();
    /** Views by id; an id that several views share holds null. */
    public final SparseArray<View> b = new SparseArray<>();
    /** Views in a list with stable ids, by item id; an id that several views share holds null. */
    public final LongSparseArray<View> c = new LongSparseArray<>();
    /** Views by transition name; a name that several views share holds null. */
    public final ArrayMap<String, View> d = new ArrayMap<>();
}
