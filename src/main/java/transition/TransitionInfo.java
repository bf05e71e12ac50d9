package transition;

import android.view.View;
import android.view.WindowId;

/**
 * What a running animator animates: the view, the values it animates to (null when the view
 * disappears), the window of its scene root, and the transition that created it.
 */
public final class TransitionInfo {
    public View view;
    public TransitionValues values;
    public WindowId windowId;
    public Transition transition;
}
