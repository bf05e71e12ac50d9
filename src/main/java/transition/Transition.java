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
    public TransitionValuesMaps g = new TransitionValuesMaps();
    public TransitionValuesMaps h = new TransitionValuesMaps();
    /** Match passes, in order: 1 instance, 2 transition name, 3 id, 4 list item id. */
    public int[] j = {2, 1, 3, 4};
    /** Start values and end values; index n of one pairs with index n of the other. */
    public ArrayList<TransitionValues> k;
    public ArrayList<TransitionValues> l;
    /** Animators started or prepared for seeking and not yet ended. */
    public ArrayList<Animator> n = new ArrayList<>();
    /** Whether the end (b) was told. */
    public boolean r;
    /** Longest total duration in ms of the animators prepared for seeking. */
    public long x;
    /** Set for a transition that is seeked instead of run. */
    public TransitionSeekInfo y;

    private final ArrayList<TransitionListenerAdapter> listeners = new ArrayList<>();
    private final ArrayList<Animator> animators = new ArrayList<>();
    private boolean paused;

    /** Puts in values.a what this transition animates of the view values.b. */
    protected abstract void captureValues(TransitionValues values);

    /** The animator from start to end (start is null for a view that appears, end for one that goes), or null. */
    protected abstract Animator createAnimator(ViewGroup root, TransitionValues start, TransitionValues end);

    public Transition a(TransitionListenerAdapter listener) {
        this.listeners.add(listener);
        return this;
    }

    void removeListener(TransitionListenerAdapter listener) {
        this.listeners.remove(listener);
    }

    /** Captures the start or end values of root and the views under it. */
    public void i(ViewGroup root, boolean start) {
        this.j(start);
        this.capture(root, start ? this.g : this.h);
    }

    private void capture(View view, TransitionValuesMaps maps) {
        if (this.w(view)) {
            TransitionValues values = new TransitionValues();
            values.b = view;
            this.captureValues(values);
            maps.a.put(view, values);
            int id = view.getId();
            if (id != View.NO_ID) {
                maps.b.put(id, maps.b.indexOfKey(id) >= 0 ? null : view);
            }
            String name = view.getTransitionName();
            if (name != null) {
                maps.d.put(name, maps.d.containsKey(name) ? null : view);
            }
            if (view.getParent() instanceof ListView && ((ListView) view.getParent()).getAdapter().hasStableIds()) {
                ListView list = (ListView) view.getParent();
                long itemId = list.getItemIdAtPosition(list.getPositionForView(view));
                maps.c.put(itemId, maps.c.indexOfKey(itemId) >= 0 ? null : view);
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
    public void j(boolean start) {
        if (start) {
            this.g = new TransitionValuesMaps();
            this.k = null;
        } else {
            this.h = new TransitionValuesMaps();
            this.l = null;
        }
    }

    void pause() {
        if (!this.paused) {
            for (Animator animator : this.n) {
                animator.pause();
            }
            this.paused = true;
        }
    }

    /** Resumes the animators paused when another transition was begun on root. */
    public void D(View root) {
        if (this.paused) {
            for (Animator animator : this.n) {
                animator.resume();
            }
            this.paused = false;
        }
    }

    /** Whether this transition animates view: every view unless a subclass narrows it. */
    public boolean w(View view) {
        return true;
    }

    /** The start or end values captured from view. */
    public TransitionValues s(View view, boolean start) {
        return (start ? this.g : this.h).a.get(view);
    }

    /** The values paired with view's start values (viewInStart) or with its end values. */
    public TransitionValues o(View view, boolean viewInStart) {
        ArrayList<TransitionValues> lookIn = viewInStart ? this.k : this.l;
        ArrayList<TransitionValues> pairs = viewInStart ? this.l : this.k;
        for (int index = 0; lookIn != null && index < lookIn.size(); index++) {
            if (lookIn.get(index) != null && lookIn.get(index).b == view) {
                return pairs.get(index);
            }
        }
        return null;
    }

    /** Animators running, with what each animates. */
    public static ArrayMap<Animator, TransitionInfo> q() {
        return RUNNING_ANIMATORS;
    }

    /** Whether start and end differ in a value, so that the view needs animating. */
    public boolean v(TransitionValues start, TransitionValues end) {
        if (start == null || end == null) {
            return false;
        }
        for (String key : start.a.keySet()) {
            if (!Objects.equals(start.a.get(key), end.a.get(key))) {
                return true;
            }
        }
        return false;
    }

    /** The transition that holds this one; with no sets here, this one. */
    public Transition p() {
        return this;
    }

    /** Tells the listeners state of source; reverse (a seek backwards) tells the same. */
    public void y(Transition source, TransitionState state, boolean reverse) {
        for (TransitionListenerAdapter listener : new ArrayList<>(this.listeners)) {
            listener.on(source, state);
        }
    }

    /** Makes an animator for each pair of start and end values that differ, and records it as running. */
    public void m(ViewGroup root, TransitionValuesMaps startValues, TransitionValuesMaps endValues, ArrayList<TransitionValues> startList, ArrayList<TransitionValues> endList) {
        for (int index = 0; index < startList.size(); index++) {
            TransitionValues start = startList.get(index);
            TransitionValues end = endList.get(index);
            if (start != null && end != null && !this.v(start, end)) {
                continue;
            }
            Animator animator = this.createAnimator(root, start, end);
            if (animator != null) {
                TransitionInfo info = new TransitionInfo();
                info.a = end != null ? end.b : start.b;
                info.c = end;
                info.d = root.getWindowId();
                info.e = this;
                // Seeking sets the play time, which AnimatorSet takes for any animator.
                if (this.p().y != null) {
                    AnimatorSet set = new AnimatorSet();
                    set.play(animator);
                    animator = set;
                }
                RUNNING_ANIMATORS.put(animator, info);
                this.animators.add(animator);
            }
        }
    }

    /** Starts the animators m made; once every one has ended (or none was made) it tells b. */
    public void E() {
        this.n.addAll(this.animators);
        this.animators.clear();
        if (this.n.isEmpty()) {
            this.end();
        }
        for (Animator animator : new ArrayList<>(this.n)) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    RUNNING_ANIMATORS.remove(animation);
                    Transition.this.n.remove(animation);
                    if (Transition.this.n.isEmpty()) {
                        Transition.this.end();
                    }
                }
            });
            animator.start();
        }
    }

    private void end() {
        if (!this.r) {
            this.r = true;
            this.y(this, TransitionState.b, false);
        }
    }

    /** Prepares the animators m made for seeking instead of starting them. */
    public void A() {
        for (Animator animator : this.animators) {
            this.n.add(animator);
            this.x = Math.max(this.x, animator.getTotalDuration());
        }
        this.animators.clear();
    }

    /** Seeks the prepared animators from lastPlayTime to playTime (ms); going past x tells b. */
    public void F(long playTime, long lastPlayTime) {
        for (Animator animator : this.n) {
            ((AnimatorSet) animator).setCurrentPlayTime(Math.min(playTime, animator.getTotalDuration()));
        }
        if (playTime > this.x && lastPlayTime <= this.x) {
            this.end();
        }
    }
}
