package transition;

import android.view.View;
import android.view.WindowId;

/**
 * What a running animator animates: the view a, the values c it animates to (null when the view
 * disappears), the window d of its scene root, and the transition e that created it.
 */
public final class TransitionInfo {
    public View a;
    public TransitionValues c;
    public WindowId d;
    public Transition e;
}
