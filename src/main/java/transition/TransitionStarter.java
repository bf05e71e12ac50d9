/*
 * Starts a pending transition on a scene root at its next pre-draw pass, or abandons it if the
 * root is detached first. onPreDraw removes the root from the shared pending list and records the
 * transition as running on it. It then captures values and pairs start and end values in the
 * transition's match order. Next it cancels or drops affected animators in the same window,
 * creates the animators, and either runs them or prepares them for seeking. Both callbacks start
 * by removing both listeners, so once either one runs, neither is called again for this object.
 */
package transition;

import android.animation.Animator;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowId;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;

import app.actionmode.TransitionValuesMaps;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Both fields must be set before the listeners are registered, since each callback uses sceneRoot
 * without a null check.
 */
public final class TransitionStarter implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public Transition transition;
    public ViewGroup sceneRoot;

    @Override
    public final boolean onPreDraw() {
        TransitionValues start;
        ViewGroup root = this.sceneRoot;
        // Removing the listeners first makes this a one-shot: later frames and a later detach of
        // the root no longer reach this object.
        root.getViewTreeObserver().removeOnPreDrawListener(this);
        root.removeOnAttachStateChangeListener(this);
        ArrayList pending = TransitionManagerImpl.pendingTransitions;
        ViewGroup sceneRoot = this.sceneRoot;
        // A root that is no longer in the pending list is skipped, and returning true lets the
        // frame draw.
        if (!pending.remove(sceneRoot)) {
            return true;
        }
        // runningTransitions maps each scene root to its list of running transitions; a root seen
        // for the first time gets a new list.
        SimpleArrayMap runningTransitions = TransitionManagerImpl.getRunningTransitions();
        ArrayList running = (ArrayList) runningTransitions.getOrDefault(sceneRoot, null);
        ArrayList alreadyRunning = null;
        if (running == null) {
            running = new ArrayList();
            runningTransitions.put(sceneRoot, running);
        } else if (running.size() > 0) {
            // The earlier transitions are copied before this one is added, so only they are
            // resumed below.
            alreadyRunning = new ArrayList(running);
        }
        Transition transition = this.transition;
        running.add(transition);
        // The listener adapter of kind 0 is given runningTransitions and is attached before any
        // animator exists.
        transition.addListener(new TransitionListenerAdapter(this, 0, runningTransitions));
        transition.captureValues(sceneRoot, false);
        if (alreadyRunning != null) {
            Iterator it = alreadyRunning.iterator();
            while (it.hasNext()) {
                ((Transition) it.next()).resume(sceneRoot);
            }
        }
        // Fresh lists replace any left from a previous run, so pairs from an earlier start do not
        // carry over.
        transition.startValuesList = new ArrayList();
        transition.endValuesList = new ArrayList();
        TransitionValuesMaps startValues = transition.startValues;
        TransitionValuesMaps endValues = transition.endValues;
        // Matched entries are removed from these maps as pairs are made, while the value maps
        // themselves are passed whole to createAnimators below.
        SimpleArrayMap unmatchedStart = new ArrayMap((ArrayMap) startValues.viewValues);
        SimpleArrayMap unmatchedEnd = new ArrayMap((ArrayMap) endValues.viewValues);
        ArrayList endValuesList = transition.endValuesList;
        ArrayList startValuesList = transition.startValuesList;
        // Pair start and end values according to the configured match order.
        int pass = 0;
        // Each entry of matchOrder picks one matching pass, in order. A pair removes both views from
        // unmatchedStart and unmatchedEnd, so a later pass or the leftover lists never use a view twice.
        while (true) {
            int[] matchOrder = transition.matchOrder;
            if (pass >= matchOrder.length) {
                break;
            }
            // Values 1 to 4 match by view instance, transition name, view id and item id in turn;
            // any other value makes the pass do nothing.
            int match = matchOrder[pass];
            if (match != 1) {
                if (match != 2) {
                    if (match != 3) {
                        if (match == 4) {
                            // Item-id pass: a start view and an end view pair when both are valid
                            // targets, share an item id, and still have unmatched values.
                            LongSparseArray startItemIds = (LongSparseArray) startValues.itemIdValues;
                            LongSparseArray endItemIds = (LongSparseArray) endValues.itemIdValues;
                            int itemCount = startItemIds.size();
                            for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                                View startView = (View) startItemIds.valueAt(itemIndex);
                                if (startView != null && transition.isValidTarget(startView)) {
                                    // The get call with default null returns null for an item id
                                    // that has no end view.
                                    View endView = (View) endItemIds.get(startItemIds.keyAt(itemIndex), null);
                                    if (endView != null && transition.isValidTarget(endView) && (start = (TransitionValues) unmatchedStart.getOrDefault(startView, null)) != null) {
                                        TransitionValues end = (TransitionValues) unmatchedEnd.getOrDefault(endView, null);
                                        if (end != null) {
                                            // startValuesList and endValuesList always grow
                                            // together, so index n in one pairs with index n in
                                            // the other.
                                            startValuesList.add(start);
                                            endValuesList.add(end);
                                            unmatchedStart.remove(startView);
                                            unmatchedEnd.remove(endView);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Id pass: the same rule as the item-id pass, keyed by view id.
                        SparseArray startIds = (SparseArray) startValues.idValues;
                        SparseArray endIds = (SparseArray) endValues.idValues;
                        int idCount = startIds.size();
                        for (int idIndex = 0; idIndex < idCount; idIndex++) {
                            View startIdView = (View) startIds.valueAt(idIndex);
                            if (startIdView != null && transition.isValidTarget(startIdView)) {
                                View endIdView = (View) endIds.get(startIds.keyAt(idIndex));
                                if (endIdView != null && transition.isValidTarget(endIdView)) {
                                    TransitionValues startById = (TransitionValues) unmatchedStart.getOrDefault(startIdView, null);
                                    if (startById != null) {
                                        TransitionValues end = (TransitionValues) unmatchedEnd.getOrDefault(endIdView, null);
                                        if (end != null) {
                                            startValuesList.add(startById);
                                            endValuesList.add(end);
                                            unmatchedStart.remove(startIdView);
                                            unmatchedEnd.remove(endIdView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Name pass: views pair when their transition names are equal, under the same
                    // rule.
                    SimpleArrayMap startNames = (ArrayMap) startValues.nameValues;
                    SimpleArrayMap endNames = (ArrayMap) endValues.nameValues;
                    int nameCount = startNames.size();
                    for (int nameIndex = 0; nameIndex < nameCount; nameIndex++) {
                        View startNameView = (View) startNames.valueAt(nameIndex);
                        if (startNameView != null && transition.isValidTarget(startNameView)) {
                            View endNameView = (View) endNames.getOrDefault(startNames.keyAt(nameIndex), null);
                            if (endNameView != null && transition.isValidTarget(endNameView) && (start = (TransitionValues) unmatchedStart.getOrDefault(startNameView, null)) != null) {
                                TransitionValues end = (TransitionValues) unmatchedEnd.getOrDefault(endNameView, null);
                                if (end != null) {
                                    startValuesList.add(start);
                                    endValuesList.add(end);
                                    unmatchedStart.remove(startNameView);
                                    unmatchedEnd.remove(endNameView);
                                }
                            }
                        }
                    }
                }
            } else {
                // This walks backwards because removeAt(index) removes the entry at index. Only the indices
                // above it shift, and those have already been visited.
                for (int index = unmatchedStart.size() - 1; index >= 0; index--) {
                    View startInstance = (View) unmatchedStart.keyAt(index);
                    // The same view instance must hold values in both maps. The end entry leaves
                    // unmatchedEnd through the remove call in this condition, and the start entry
                    // leaves unmatchedStart through removeAt.
                    if (startInstance != null && transition.isValidTarget(startInstance) && (start = (TransitionValues) unmatchedEnd.remove(startInstance)) != null && transition.isValidTarget(start.view)) {
                        startValuesList.add((TransitionValues) unmatchedStart.removeAt(index));
                        endValuesList.add(start);
                    }
                }
            }
            pass++;
        }
        // Leftover start values pair with null. For example, 3 leftovers add 3 start values and 3
        // nulls, which keeps both lists the same length.
        for (int startIndex = 0; startIndex < unmatchedStart.size(); startIndex++) {
            TransitionValues unmatchedStartValues = (TransitionValues) unmatchedStart.valueAt(startIndex);
            if (transition.isValidTarget(unmatchedStartValues.view)) {
                startValuesList.add(unmatchedStartValues);
                endValuesList.add(null);
            }
        }
        // Leftover end values pair with a null start value in the same way.
        for (int endIndex = 0; endIndex < unmatchedEnd.size(); endIndex++) {
            TransitionValues unmatchedEndValues = (TransitionValues) unmatchedEnd.valueAt(endIndex);
            if (transition.isValidTarget(unmatchedEndValues.view)) {
                endValuesList.add(unmatchedEndValues);
                startValuesList.add(null);
            }
        }
        // runningAnimators maps each animator to its TransitionInfo. It is walked from the end
        // because entries may be removed during the walk.
        SimpleArrayMap runningAnimators = Transition.getRunningAnimators();
        int animatorCount = runningAnimators.size();
        WindowId windowId = sceneRoot.getWindowId();
        for (int animatorIndex = animatorCount - 1; animatorIndex >= 0; animatorIndex--) {
            Animator animator = (Animator) runningAnimators.keyAt(animatorIndex);
            TransitionInfo transitionInfo;
            View animatedView;
            // Only animators that have a view and belong to the same window as sceneRoot are
            // examined.
            if (animator != null && (transitionInfo = (TransitionInfo) runningAnimators.getOrDefault(animator, null)) != null && (animatedView = transitionInfo.view) != null && windowId.equals(transitionInfo.windowId)) {
                TransitionValues currentValues = transition.getTransitionValues(animatedView, true);
                TransitionValues matchedValues = transition.getMatchedTransitionValues(animatedView, true);
                // When neither lookup returns values for the view, the end values of the view
                // are used instead.
                if (currentValues == null && matchedValues == null) {
                    matchedValues = (TransitionValues) ((ArrayMap) transition.endValues.viewValues).getOrDefault(animatedView, null);
                }
                // An animator is acted on only when the new transition has values for its view and
                // the animator's own transition reports the change, from its recorded values to
                // the new ones, as required.
                if ((currentValues != null || matchedValues != null) && transitionInfo.transition.isTransitionRequired(transitionInfo.values, matchedValues)) {
                    Transition animatorTransition = transitionInfo.transition;
                    // For a transition with seekInfo set, the animator is also dropped from its
                    // currentAnimators. Once that list is empty, state c is dispatched, then
                    // state b, with the ended flag letting b fire at most once.
                    if (animatorTransition.getRootTransition().seekInfo != null) {
                        animator.cancel();
                        ArrayList currentAnimators = animatorTransition.currentAnimators;
                        currentAnimators.remove(animator);
                        runningAnimators.remove(animator);
                        if (currentAnimators.size() == 0) {
                            animatorTransition.notifyListeners(animatorTransition, TransitionState.c, false);
                            if (!animatorTransition.ended) {
                                animatorTransition.ended = true;
                                animatorTransition.notifyListeners(animatorTransition, TransitionState.b, false);
                            }
                        }
                    } else if (animator.isRunning() || animator.isStarted()) {
                        // A running or started animator is cancelled; an animator that is neither
                        // is only removed from the map.
                        animator.cancel();
                    } else {
                        runningAnimators.remove(animator);
                    }
                }
            }
        }
        // createAnimators gets the full value maps along with the paired lists, which have equal
        // length by construction.
        transition.createAnimators(sceneRoot, startValues, endValues, startValuesList, endValuesList);
        // On releases below API 34, a transition with seekInfo set is left unstarted here.
        if (transition.seekInfo == null) {
            // With no seekInfo, the animators start straight away.
            transition.runAnimators();
        } else if (Build.VERSION.SDK_INT >= 34) {
            // On API 34 and above, the animators are prepared, moved to their first play time, and
            // seekInfo is marked ready.
            transition.prepareAnimatorsForSeeking();
            TransitionSeekInfo seekInfo = transition.seekInfo;
            Transition seekedTransition = seekInfo.transition;
            long totalDuration = seekedTransition.totalDuration;
            // The play time is 1 when totalDuration is 0 and 0 otherwise, e.g. totalDuration 0
            // gives setCurrentPlayTimeMillis(1, previous currentPlayTime).
            long playTime = totalDuration == 0 ? 1L : 0L;
            seekedTransition.setCurrentPlayTimeMillis(playTime, seekInfo.currentPlayTime);
            // currentPlayTime is updated only after the call, so the call received the earlier
            // value as its previous time.
            seekInfo.currentPlayTime = playTime;
            transition.seekInfo.ready = true;
        }
        // Returning true lets the current frame draw.
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // Undoes the pre-draw registration so onPreDraw no longer runs, and applies resume to every
        // transition running on this root before calling clearValues(true) on this one.
        View rootView = this.sceneRoot;
        rootView.getViewTreeObserver().removeOnPreDrawListener(this);
        rootView.removeOnAttachStateChangeListener(this);
        ArrayList pending = TransitionManagerImpl.pendingTransitions;
        ViewGroup root = this.sceneRoot;
        // Only one occurrence of the root is removed: the same entry that onPreDraw would have
        // consumed.
        pending.remove(root);
        ArrayList running = (ArrayList) TransitionManagerImpl.getRunningTransitions().getOrDefault(root, null);
        if (running != null && running.size() > 0) {
            Iterator it = running.iterator();
            while (it.hasNext()) {
                ((Transition) it.next()).resume(root);
            }
        }
        this.transition.clearValues(true);
    }
}
