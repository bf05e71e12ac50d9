package transition;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** Property values a transition captured from one view. */
public final class TransitionValues {
    /** The values, by property name. */
    public final Map<String, Object> values = new HashMap<>();
    /** The view they were captured from. */
    public View view;
}
