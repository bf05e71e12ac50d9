package transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.collection.ArrayMap;

import app.actionmode.TransitionValuesMaps;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Animates the changes of a scene root's views between two captures of their values. A subclass
 * says which values it captures and which animator it makes of a start and an end.
 */
public abstract class Transition {
    private static final ArrayMap<Animator, TransitionInfo> RUNNING_ANIMATORS = new ArrayMap<>();

    /** Start and end values. */
    public TransitionValuesMaps startValues = new TransitionValuesMaps();
    public TransitionValuesMaps endValues = new TransitionValuesMaps();
    /** Match passes, in order: 1 instance, 2 transition name, 3 id, 4 list item id. */
    public int[] matchOrder = {2, 1, 3, 4};
    /** Start values and end values; index n of one pairs with index n of the other. */
    public ArrayList<TransitionValues> startValuesList;
    public ArrayList<TransitionValues> endValuesList;
    /** Animators started or prepared for seeking and not yet ended. */
    public ArrayList<Animator> currentAnimators = new ArrayList<>();
    /** Whether the end (b) was told. */
    public boolean ended;
    /** Longest total duration in ms of the animators prepared for seeking. */
    public long totalDuration;
    /** Set for a transition that is seeked instead of run. */
    public TransitionSeekInfo seekInfo;

    private final ArrayList<TransitionListenerAdapter> listeners = new ArrayList<>();
    private final ArrayList<Animator> animators = new ArrayList<>();
    private boolean paused;

    /** Puts in values.values what this transition animates of values.view. */
    protected abstract void captureValues(TransitionValues values);

    /** The animator from start to end (start is null for a view that appears, end for one that goes), or null. */
    protected abstract Animator createAnimator(ViewGroup root, TransitionValues start, TransitionValues end);

    public Transition addListener(TransitionListenerAdapter listener) {
        this.listeners.add(listener);
        return this;
    }

    void removeListener(TransitionListenerAdapter listener) {
        this.listeners.remove(listener);
    }

    /** Captures the start or end values of root and the views under it. */
    public void captureValues(ViewGroup root, boolean start) {
        this.clearValues(start);
        this.capture(root, start ? this.startValues : this.endValues);
    }

    private void capture(View view, TransitionValuesMaps maps) {
        if (this.isValidTarget(view)) {
            TransitionValues values = new TransitionValues();
            values.view = view;
            this.captureValues(values);
            maps.viewValues.put(view, values);
            int id = view.getId();
            if (id != View.NO_ID) {
                maps.idValues.put(id, maps.idValues.indexOfKey(id) >= 0 ? null : view);
            }
            String name = view.getTransitionName();
            if (name != null) {
                maps.nameValues.put(name, maps.nameValues.containsKey(name) ? null : view);
            }
            if (view.getParent() instanceof ListView && ((ListView) view.getParent()).getAdapter().hasStableIds()) {
                ListView list = (ListView) view.getParent();
                long itemId = list.getItemIdAtPosition(list.getPositionForView(view));
                maps.itemIdValues.put(itemId, maps.itemIdValues.indexOfKey(itemId) >= 0 ? null : view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); index++) {
                this.capture(group.getChildAt(index), maps);
            }
        }
    }

    /** Drops the start or end values. */
    public void clearValues(boolean start) {
        if (start) {
            this.startValues = new TransitionValuesMaps();
            this.startValuesList = null;
        } else {
            this.endValues = new TransitionValuesMaps();
            this.endValuesList = null;
        }
    }

    void pause() {
        if (!this.paused) {
            for (Animator animator : this.currentAnimators) {
                animator.pause();
            }
            this.paused = true;
        }
    }

    /** Resumes the animators paused when another transition was begun on root. */
    public void resume(View root) {
        if (this.paused) {
            for (Animator animator : this.currentAnimators) {
                animator.resume();
            }
            this.paused = false;
        }
    }

    /** Whether this transition animates view: every view unless a subclass narrows it. */
    public boolean isValidTarget(View view) {
        return true;
    }

    /** The start or end values captured from view. */
    public TransitionValues getTransitionValues(View view, boolean start) {
        return (start ? this.startValues : this.endValues).viewValues.get(view);
    }

    /** The values paired with view's start values (viewInStart) or with its end values. */
    public TransitionValues getMatchedTransitionValues(View view, boolean viewInStart) {
        ArrayList<TransitionValues> lookIn = viewInStart ? this.startValuesList : this.endValuesList;
        ArrayList<TransitionValues> pairs = viewInStart ? this.endValuesList : this.startValuesList;
        for (int index = 0; lookIn != null && index < lookIn.size(); index++) {
            if (lookIn.get(index) != null && lookIn.get(index).view == view) {
                return pairs.get(index);
            }
        }
        return null;
    }

    /** Animators running, with what each animates. */
    public static ArrayMap<Animator, TransitionInfo> getRunningAnimators() {
        return RUNNING_ANIMATORS;
    }

    /** Whether start and end differ in a value, so that the view needs animating. */
    public boolean isTransitionRequired(TransitionValues start, TransitionValues end) {
        if (start == null || end == null) {
            return false;
        }
        for (String key : start.values.keySet()) {
            if (!Objects.equals(start.values.get(key), end.values.get(key))) {
                return true;
            }
        }
        return false;
    }

    /** The transition that holds this one; with no sets here, this one. */
    public Transition getRootTransition() {
        return this;
    }

    /** Tells the listeners state of source; reverse (a seek backwards) tells the same. */
    public void notifyListeners(Transition source, TransitionState state, boolean reverse) {
        for (TransitionListenerAdapter listener : new ArrayList<>(this.listeners)) {
            listener.on(source, state);
        }
    }

    /** Makes an animator for each pair of start and end values that differ, and records it as running. */
    public void createAnimators(ViewGroup root, TransitionValuesMaps startValues, TransitionValuesMaps endValues, ArrayList<TransitionValues> startList, ArrayList<TransitionValues> endList) {
        for (int index = 0; index < startList.size(); index++) {
            TransitionValues start = startList.get(index);
            TransitionValues end = endList.get(index);
            if (start != null && end != null && !this.isTransitionRequired(start, end)) {
                continue;
            }
            Animator animator = this.createAnimator(root, start, end);
            if (animator != null) {
                TransitionInfo info = new TransitionInfo();
                info.view = end != null ? end.view : start.view;
                info.values = end;
                info.windowId = root.getWindowId();
                info.transition = this;
                // Seeking sets the play time, which AnimatorSet takes for any animator.
                if (this.getRootTransition().seekInfo != null) {
                    AnimatorSet set = new AnimatorSet();
                    set.play(animator);
                    animator = set;
                }
                RUNNING_ANIMATORS.put(animator, info);
                this.animators.add(animator);
            }
        }
    }

    /** Starts the animators createAnimators made; once every one has ended (or none was made) it tells b. */
    public void runAnimators() {
        this.currentAnimators.addAll(this.animators);
        this.animators.clear();
        if (this.currentAnimators.isEmpty()) {
            this.end();
        }
        for (Animator animator : new ArrayList<>(this.currentAnimators)) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    RUNNING_ANIMATORS.remove(animation);
                    Transition.this.currentAnimators.remove(animation);
                    if (Transition.this.currentAnimators.isEmpty()) {
                        Transition.this.end();
                    }
                }
            });
            animator.start();
        }
    }

    private void end() {
        if (!this.ended) {
            this.ended = true;
            this.notifyListeners(this, TransitionState.b, false);
        }
    }

    /** Prepares the animators createAnimators made for seeking instead of starting them. */
    public void prepareAnimatorsForSeeking() {
        for (Animator animator : this.animators) {
            this.currentAnimators.add(animator);
            this.totalDuration = Math.max(this.totalDuration, animator.getTotalDuration());
        }
        this.animators.clear();
    }

    /** Seeks the prepared animators from lastPlayTime to playTime (ms); going past totalDuration tells b. */
    public void setCurrentPlayTimeMillis(long playTime, long lastPlayTime) {
        for (Animator animator : this.currentAnimators) {
            ((AnimatorSet) animator).setCurrentPlayTime(Math.min(playTime, animator.getTotalDuration()));
        }
        if (playTime > this.totalDuration && lastPlayTime <= this.totalDuration) {
            this.end();
        }
    }
}
