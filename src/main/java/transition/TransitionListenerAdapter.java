package transition;

import android.view.ViewGroup;

import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;

/** Listener a starter adds to its transition: once the transition ends, it leaves its root's running list. */
public final class TransitionListenerAdapter {
    private final TransitionStarter starter;
    private final SimpleArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions;

    /** kind 0, the only kind, is the listener of a delayed transition. */
    public TransitionListenerAdapter(TransitionStarter starter, int kind, SimpleArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions) {
        this.starter = starter;
        this.runningTransitions = runningTransitions;
    }

    void on(Transition transition, TransitionState state) {
        if (state == TransitionState.b) {
            ArrayList<Transition> running = this.runningTransitions.get(this.starter.sceneRoot);
            if (running != null) {
                running.remove(transition);
                if (running.isEmpty()) {
                    this.runningTransitions.remove(this.starter.sceneRoot);
                }
            }
            transition.removeListener(this);
        }
    }
}
