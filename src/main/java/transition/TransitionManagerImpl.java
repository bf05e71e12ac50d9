package transition;

import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import java.util.ArrayList;

/** Begins delayed transitions and keeps the roots that wait for one and the transitions running on each root. */
public final class TransitionManagerImpl {
    /** Roots whose delayed transition waits for their next pre-draw. */
    public static final ArrayList<ViewGroup> pendingTransitions = new ArrayList<>();
    private static final ArrayMap<ViewGroup, ArrayList<Transition>> RUNNING = new ArrayMap<>();

    private TransitionManagerImpl() {
    }

    /** The transitions running on each root. */
    public static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        return RUNNING;
    }

    /**
     * Animates with transition the changes made under root before its next frame. Nothing is
     * begun while root waits for another delayed transition or before it is laid out. A
     * transition is begun once.
     */
    public static void beginDelayedTransition(ViewGroup root, Transition transition) {
        if (pendingTransitions.contains(root) || !root.isLaidOut()) {
            return;
        }
        pendingTransitions.add(root);
        // Transitions already running here are paused while the start values are taken; the
        // starter resumes them.
        ArrayList<Transition> running = RUNNING.get(root);
        if (running != null) {
            for (Transition t : running) {
                t.pause();
            }
        }
        transition.captureValues(root, true);
        TransitionStarter starter = new TransitionStarter();
        starter.transition = transition;
        starter.sceneRoot = root;
        root.addOnAttachStateChangeListener(starter);
        root.getViewTreeObserver().addOnPreDrawListener(starter);
    }
}
