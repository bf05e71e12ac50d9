/*
 * Runs SupportActionMode inside a Robolectric activity whose content is an ActionBarContextView.
 * The test checks that the mode's custom view, title and subtitle reach that view, and that menu
 * events reach the callback. The callback records each prepare, click and destroy in events. The
 * single test then compares the whole log with the order it expects.
 */
package app.actionmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupportActionModeTest {
    /**
     * Grows in call order. The final assertion compares the entire list, so an extra or missing
     * callback call fails the test.
     */
    private final List<String> events = new ArrayList<>();

    /** The README's example callback: a menu of two items. */
    private final ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(0, 1, 0, "Copy").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, 2, 0, "Share").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Logging the menu size as well shows that both items added in onCreateActionMode were
            // still present at each prepare.
            SupportActionModeTest.this.events.add("prepare " + menu.size());
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            SupportActionModeTest.this.events.add("click " + item.getTitle());
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            SupportActionModeTest.this.events.add("destroy");
        }
    };

    /**
     * Searches depth-first for the first TextView that is shown and whose text equals text, and
     * returns null when none matches. The test uses it to find the title, the subtitle and the
     * Share item on screen.
     */
    private static TextView shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void showsItsModeOnTheContextViewAndPassesMenuEventsToTheCallback() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ActionBarContextView contextView = new ActionBarContextView(activity);
        activity.setContentView(contextView);
        SupportActionMode mode = new SupportActionMode();
        mode.context = activity;
        mode.actionBarView = contextView;
        mode.callback = this.callback;
        // The mode gets its own MenuBuilder, with the mode as that menu's callback. Item
        // selections and menu mode changes therefore come back through the mode.
        mode.menu = new MenuBuilder(activity);
        mode.menu.setCallback(mode);
        // Called by hand so that Copy and Share are in the menu before initForMode builds the
        // context view from the mode.
        this.callback.onCreateActionMode(mode, mode.menu);
        contextView.initForMode(mode);
        View custom = new View(activity);
        mode.setCustomView(custom);
        mode.setTitle("2 selected");
        mode.setSubtitle("in Inbox");
        // Lets the work posted to the main looper run, so the views are laid out and shown before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(contextView, custom.getParent());
        assertTrue(shown(contextView, "2 selected") != null && shown(contextView, "in Inbox") != null);
        // The expected log has exactly two "prepare 2" entries, one for each of these two calls.
        mode.invalidate();
        mode.menu.changeMenuMode();
        shown(contextView, "Share").performClick();
        // finish runs twice, but the log expects a single "destroy", so the second call must not
        // reach onDestroyActionMode again.
        mode.finish();
        mode.finish();
        assertEquals(List.of("prepare 2", "prepare 2", "click Share", "destroy"), this.events);
    }
}
