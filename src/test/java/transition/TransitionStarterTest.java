/*
 * Tests TransitionManagerImpl.beginDelayedTransition under Robolectric, using FadeIn, a transition
 * that counts the animators it creates. Frames are paused, so each call to frame moves the main
 * looper's clock forward and runs only what is then due. The three tests check three cases:
 * animators are created and started on the frame after the changes and run to their end; a second
 * transition on the same root ends the first one and stops its fade part way; and a root detached
 * before its next frame gets no animators.
 */
package transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TransitionStarterTest {
    /** The README's example: fades in the views that appear. */
    static class FadeIn extends Transition {
        /**
         * Number of animators createAnimator has returned, so a test can tell whether, and on
         * which frame, creation ran.
         */
        int created;

        @Override
        protected void captureValues(TransitionValues values) {
            values.values.put("visibility", values.view.getVisibility());
        }

        @Override
        protected Animator createAnimator(ViewGroup root, TransitionValues start, TransitionValues end) {
            // No animator when the view has no end values or does not end VISIBLE. In the second
            // test, hiding the added view makes the second FadeIn return null here.
            if (end == null || end.view.getVisibility() != View.VISIBLE) {
                return null;
            }
            this.created++;
            // Fades alpha from 0 to 1 over 300 ms, so the view sits at alpha 0 on the frame its
            // animator starts.
            return ObjectAnimator.ofFloat(end.view, View.ALPHA, 0f, 1f).setDuration(300);
        }
    }

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own activity
     * and root.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout root = new FrameLayout(this.activity);

    @Before
    public void pauseFrames() {
        // A frame runs only when the clock is advanced: frame(ms) advances it and runs one.
        ShadowChoreographer.setPaused(true);
    }

    private void frame(long millis) {
        // Moves the paused main looper's clock forward by millis and runs the callbacks that are
        // then due, including the choreographer's frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void fadesInTheViewsThatAppearFromTheNextFrame() {
        View shown = new View(this.activity);
        shown.setVisibility(View.GONE);
        this.root.addView(shown);
        this.activity.setContentView(this.root);
        this.frame(20);
        FadeIn fade = new FadeIn();
        TransitionManagerImpl.beginDelayedTransition(this.root, fade);
        View added = new View(this.activity);
        this.root.addView(added);
        shown.setVisibility(View.VISIBLE);
        // Nothing is created yet, because creation waits for the next frame.
        assertEquals(0, fade.created);

        this.frame(20);
        // Two animators are created: one for the added view and one for the view that changed from
        // GONE to VISIBLE.
        assertEquals(2, fade.created);
        assertFalse(TransitionManagerImpl.pendingTransitions.contains(this.root));
        assertTrue(fade.currentAnimators.get(0).isStarted());
        assertEquals(0f, added.getAlpha(), 0f);
        this.frame(16);
        // 16 + 150 ms puts the 300 ms fades part way, and both views share the same timing, so
        // they hold equal alpha.
        this.frame(150);
        assertTrue(added.getAlpha() > 0f && added.getAlpha() < 1f);
        assertEquals(added.getAlpha(), shown.getAlpha(), 0f);
        // 466 ms in all is past the 300 ms fade, so the views are at full alpha and the transition
        // has ended.
        this.frame(300);
        assertEquals(1f, added.getAlpha(), 0f);
        assertTrue(fade.ended);
        assertFalse(TransitionManagerImpl.getRunningTransitions().containsKey(this.root));
    }

    @Test
    public void aNewTransitionCancelsTheRunningAnimatorsItsValuesMakeObsolete() {
        this.activity.setContentView(this.root);
        this.frame(20);
        FadeIn first = new FadeIn();
        TransitionManagerImpl.beginDelayedTransition(this.root, first);
        View added = new View(this.activity);
        this.root.addView(added);
        this.frame(20);
        this.frame(16);
        // 136 ms into the first fade, which leaves alpha between 0 and 1.
        this.frame(120);
        float alpha = added.getAlpha();
        assertTrue(alpha > 0f);
        FadeIn second = new FadeIn();
        TransitionManagerImpl.beginDelayedTransition(this.root, second);
        added.setVisibility(View.GONE);

        this.frame(20);
        assertTrue(first.ended && second.ended);
        assertTrue(first.currentAnimators.isEmpty());
        this.frame(300);
        // The first fade was cancelled, so alpha keeps the value it had then instead of reaching
        // 1.
        assertEquals(alpha, added.getAlpha(), 0f);
    }

    @Test
    public void aRootDetachedBeforeItsPreDrawCancels() {
        this.activity.setContentView(this.root);
        this.frame(20);
        FadeIn fade = new FadeIn();
        TransitionManagerImpl.beginDelayedTransition(this.root, fade);
        View added = new View(this.activity);
        this.root.addView(added);
        ((ViewGroup) this.root.getParent()).removeView(this.root);
        assertFalse(TransitionManagerImpl.pendingTransitions.contains(this.root));
        assertTrue(fade.startValues.viewValues.isEmpty());

        this.activity.setContentView(this.root);
        this.frame(100);
        assertEquals(0, fade.created);
        // No fade ran, so alpha keeps the View default of 1.
        assertEquals(1f, added.getAlpha(), 0f);
    }
}
