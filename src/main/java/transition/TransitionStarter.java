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
 * Defers starting the transition until the scene root's next pre-draw; if the root detaches first,
 * the detach callback cancels instead.
 */
public final class TransitionStarter implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public Transition transition;
    public ViewGroup sceneRoot;

    @Override
    public final boolean onPreDraw() {
        TransitionValues transitionValues;
        ViewGroup viewGroup = this.sceneRoot;
        // Both listeners are removed first so this starter runs at most once, whichever callback
        // fires.
        viewGroup.getViewTreeObserver().removeOnPreDrawListener(this);
        viewGroup.removeOnAttachStateChangeListener(this);
        ArrayList arrayList = TransitionManagerImpl.c;
        ViewGroup viewGroup2 = this.sceneRoot;
        // If the root is no longer in the pending list, it was already handled, so no transition
        // is started.
        if (!arrayList.remove(viewGroup2)) {
            return true;
        }
        SimpleArrayMap runningTransitions = TransitionManagerImpl.b();
        ArrayList arrayList2 = (ArrayList) runningTransitions.getOrDefault(viewGroup2, null);
        ArrayList arrayList3 = null;
        if (arrayList2 == null) {
            arrayList2 = new ArrayList();
            runningTransitions.put(viewGroup2, arrayList2);
        } else if (arrayList2.size() > 0) {
            // The snapshot is taken before this transition is added, so the loop below reaches
            // only the transitions that were already running.
            arrayList3 = new ArrayList(arrayList2);
        }
        Transition transition = this.transition;
        arrayList2.add(transition);
        transition.a(new TransitionListenerAdapter(this, 0, runningTransitions));
        transition.i(viewGroup2, false);
        if (arrayList3 != null) {
            Iterator it = arrayList3.iterator();
            while (it.hasNext()) {
                ((Transition) it.next()).D(viewGroup2);
            }
        }
        transition.k = new ArrayList();
        transition.l = new ArrayList();
        TransitionValuesMaps transitionValuesMaps = transition.g;
        TransitionValuesMaps transitionValuesMaps2 = transition.h;
        // Matched entries are removed from these maps as pairs are made, while the value maps
        // themselves are passed whole to m below.
        SimpleArrayMap arrayMap = new ArrayMap((ArrayMap) transitionValuesMaps.a);
        SimpleArrayMap arrayMap2 = new ArrayMap((ArrayMap) transitionValuesMaps2.a);
        ArrayList arrayList4 = transition.l;
        ArrayList arrayList5 = transition.k;
        // Pair start and end values according to the configured match order.
        int i = 0;
        // Each entry of j picks one matching pass, in order. A pair removes both views from
        // arrayMap and arrayMap2, so a later pass or the leftover lists never use a view twice.
        while (true) {
            int[] iArr = transition.j;
            if (i >= iArr.length) {
                break;
            }
            int i2 = iArr[i];
            if (i2 != 1) {
                if (i2 != 2) {
                    if (i2 != 3) {
                        if (i2 == 4) {
                            LongSparseArray sparseArrayCompat = (LongSparseArray) transitionValuesMaps.c;
                            LongSparseArray sparseArrayCompat2 = (LongSparseArray) transitionValuesMaps2.c;
                            int g = sparseArrayCompat.size();
                            for (int i3 = 0; i3 < g; i3++) {
                                View view = (View) sparseArrayCompat.valueAt(i3);
                                if (view != null && transition.w(view)) {
                                    View view2 = (View) sparseArrayCompat2.get(sparseArrayCompat.keyAt(i3), null);
                                    if (view2 != null && transition.w(view2) && (transitionValues = (TransitionValues) arrayMap.getOrDefault(view, null)) != null) {
                                        TransitionValues transitionValues2 = (TransitionValues) arrayMap2.getOrDefault(view2, null);
                                        if (transitionValues2 != null) {
                                            // The start list k and the end list l always grow
                                            // together, so index n in one pairs with index n in
                                            // the other.
                                            arrayList5.add(transitionValues);
                                            arrayList4.add(transitionValues2);
                                            arrayMap.remove(view);
                                            arrayMap2.remove(view2);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        SparseArray sparseArray = (SparseArray) transitionValuesMaps.b;
                        SparseArray sparseArray2 = (SparseArray) transitionValuesMaps2.b;
                        int size = sparseArray.size();
                        for (int i4 = 0; i4 < size; i4++) {
                            View view3 = (View) sparseArray.valueAt(i4);
                            if (view3 != null && transition.w(view3)) {
                                View view4 = (View) sparseArray2.get(sparseArray.keyAt(i4));
                                if (view4 != null && transition.w(view4)) {
                                    TransitionValues transitionValues3 = (TransitionValues) arrayMap.getOrDefault(view3, null);
                                    if (transitionValues3 != null) {
                                        TransitionValues transitionValues4 = (TransitionValues) arrayMap2.getOrDefault(view4, null);
                                        if (transitionValues4 != null) {
                                            arrayList5.add(transitionValues3);
                                            arrayList4.add(transitionValues4);
                                            arrayMap.remove(view3);
                                            arrayMap2.remove(view4);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    SimpleArrayMap arrayMap3 = (ArrayMap) transitionValuesMaps.d;
                    SimpleArrayMap arrayMap4 = (ArrayMap) transitionValuesMaps2.d;
                    int i5 = arrayMap3.size();
                    for (int i6 = 0; i6 < i5; i6++) {
                        View view5 = (View) arrayMap3.valueAt(i6);
                        if (view5 != null && transition.w(view5)) {
                            View view6 = (View) arrayMap4.getOrDefault(arrayMap3.keyAt(i6), null);
                            if (view6 != null && transition.w(view6) && (transitionValues = (TransitionValues) arrayMap.getOrDefault(view5, null)) != null) {
                                TransitionValues transitionValues5 = (TransitionValues) arrayMap2.getOrDefault(view6, null);
                                if (transitionValues5 != null) {
                                    arrayList5.add(transitionValues);
                                    arrayList4.add(transitionValues5);
                                    arrayMap.remove(view5);
                                    arrayMap2.remove(view6);
                                }
                            }
                        }
                    }
                }
            } else {
                // This walks backwards because removeAt(i7) removes the entry at i7. Only the indices
                // above it shift, and those have already been visited.
                for (int i7 = arrayMap.size() - 1; i7 >= 0; i7--) {
                    View view7 = (View) arrayMap.keyAt(i7);
                    if (view7 != null && transition.w(view7) && (transitionValues = (TransitionValues) arrayMap2.remove(view7)) != null && transition.w(transitionValues.b)) {
                        arrayList5.add((TransitionValues) arrayMap.removeAt(i7));
                        arrayList4.add(transitionValues);
                    }
                }
            }
            i++;
        }
        // Start values with no match get a null end, and end values with no match get a null
        // start. This keeps k and l the same length.
        for (int i8 = 0; i8 < arrayMap.size(); i8++) {
            TransitionValues transitionValues6 = (TransitionValues) arrayMap.valueAt(i8);
            if (transition.w(transitionValues6.b)) {
                arrayList5.add(transitionValues6);
                arrayList4.add(null);
            }
        }
        for (int i9 = 0; i9 < arrayMap2.size(); i9++) {
            TransitionValues transitionValues7 = (TransitionValues) arrayMap2.valueAt(i9);
            if (transition.w(transitionValues7.b)) {
                arrayList4.add(transitionValues7);
                arrayList5.add(null);
            }
        }
        SimpleArrayMap runningAnimators = Transition.q();
        int i10 = runningAnimators.size();
        WindowId windowId = viewGroup2.getWindowId();
        // This walks backwards because entries may be removed from runningAnimators inside the
        // loop. Only animators from the scene root's window are looked at.
        for (int i11 = i10 - 1; i11 >= 0; i11--) {
            Animator animator = (Animator) runningAnimators.keyAt(i11);
            TransitionInfo transitionInfo;
            View view8;
            if (animator != null && (transitionInfo = (TransitionInfo) runningAnimators.getOrDefault(animator, null)) != null && (view8 = transitionInfo.a) != null && windowId.equals(transitionInfo.d)) {
                TransitionValues currentValues = transition.s(view8, true);
                TransitionValues matchedValues = transition.o(view8, true);
                // When neither lookup returns values for the view, the end-values map h.a is used
                // instead.
                if (currentValues == null && matchedValues == null) {
                    matchedValues = (TransitionValues) ((ArrayMap) transition.h.a).getOrDefault(view8, null);
                }
                if ((currentValues != null || matchedValues != null) && transitionInfo.e.v(transitionInfo.c, matchedValues)) {
                    Transition transition2 = transitionInfo.e;
                    // For a transition with y set, the animator is also dropped from its list n.
                    // Once that list is empty, state c is dispatched, then state b, with the r
                    // flag letting b fire at most once.
                    if (transition2.p().y != null) {
                        animator.cancel();
                        ArrayList arrayList6 = transition2.n;
                        arrayList6.remove(animator);
                        runningAnimators.remove(animator);
                        if (arrayList6.size() == 0) {
                            transition2.y(transition2, TransitionState.c, false);
                            if (!transition2.r) {
                                transition2.r = true;
                                transition2.y(transition2, TransitionState.b, false);
                            }
                        }
                    } else if (animator.isRunning() || animator.isStarted()) {
                        animator.cancel();
                    } else {
                        runningAnimators.remove(animator);
                    }
                }
            }
        }
        transition.m(viewGroup2, transitionValuesMaps, transitionValuesMaps2, arrayList5, arrayList4);
        // On releases below API 34, a transition with y set is left unstarted here.
        if (transition.y == null) {
            transition.E();
        } else if (Build.VERSION.SDK_INT >= 34) {
            transition.A();
            TransitionSeekInfo transitionSeekInfo = transition.y;
            Transition transition3 = transitionSeekInfo.g;
            long j = transition3.x;
            // The play time is 1 when x is 0 and 0 otherwise, e.g. x = 0 gives F(1, previous a).
            long playTime = j == 0 ? 1L : 0L;
            transition3.F(playTime, transitionSeekInfo.a);
            transitionSeekInfo.a = playTime;
            transition.y.b = true;
        }
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        // Undoes the pre-draw registration so onPreDraw no longer runs, and applies D to every
        // transition running on this root before calling j(true) on this one.
        View view2 = this.sceneRoot;
        view2.getViewTreeObserver().removeOnPreDrawListener(this);
        view2.removeOnAttachStateChangeListener(this);
        ArrayList arrayList = TransitionManagerImpl.c;
        ViewGroup viewGroup = this.sceneRoot;
        arrayList.remove(viewGroup);
        ArrayList arrayList2 = (ArrayList) TransitionManagerImpl.b().getOrDefault(viewGroup, null);
        if (arrayList2 != null && arrayList2.size() > 0) {
            Iterator it = arrayList2.iterator();
            while (it.hasNext()) {
                ((Transition) it.next()).D(viewGroup);
            }
        }
        this.transition.j(true);
    }
}
