/*
 * Covers the several forms in which AttributeWrapper is built: styled attributes read through
 * AppCompat, view models kept per key in a store, content info getters, last known locations that
 * depend on whether the provider is enabled, measuring and solving constraint widgets, and
 * answering menu items through registered providers. Each test builds its own wrapper; the only
 * shared data are the ATTRS array and the index constants into it.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.solver.widgets.analyzer.BasicMeasure;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import com.ralbevan.android.emrtdconnectorapp.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AttributeWrapperTest {
    // obtainStyledAttributes wants the attribute ids in ascending order.
    private static final int[] ATTRS = {
        android.R.attr.enabled, android.R.attr.textColor, android.R.attr.textColorHint,
        android.R.attr.background, android.R.attr.button, android.R.attr.text, android.R.attr.maxLines};
    /**
     * Positions in ATTRS; they must follow the array order, or every getter reads a different
     * attribute.
     */
    private static final int ENABLED = 0, TEXT_COLOR = 1, HINT_COLOR = 2, BACKGROUND = 3, BUTTON = 4,
            TEXT = 5, MAX_LINES = 6;

    /**
     * Records onCleared so the test can see when the store drops an instance.
     */
    public static class Counter extends ViewModel {
        boolean cleared;

        @Override
        protected void onCleared() {
            cleared = true;
        }
    }

    /**
     * A second view model type, used to put a different class under an existing key.
     */
    public static class Other extends ViewModel {}

    @Test
    public void styledAttributesReadBackThroughAppCompat() {
        // Themed with AppTheme so theme references and AppCompat drawables resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        AttributeSet set = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.enabled, "false")
                .addAttribute(android.R.attr.textColor, "@android:color/primary_text_light")
                .addAttribute(android.R.attr.textColorHint, "#ff336699")
                .addAttribute(android.R.attr.background, "@drawable/card_back")
                .addAttribute(android.R.attr.button, "@drawable/abc_btn_check_material")
                .addAttribute(android.R.attr.text, "Passport")
                .build();
        // Both default style arguments are 0, so only the set's values and the theme apply.
        AttributeWrapper attrs = AttributeWrapper.obtain(context, set, ATTRS, 0, 0);

        assertFalse(attrs.getBoolean(ENABLED, true));
        assertEquals("Passport", attrs.getString(TEXT));
        // primary_text_light is a selector, hence stateful; its default color must match the
        // framework's own list.
        assertTrue(attrs.getColorStateList(TEXT_COLOR).isStateful());
        assertEquals(context.getColorStateList(android.R.color.primary_text_light).getDefaultColor(),
                attrs.getColorStateList(TEXT_COLOR).getDefaultColor());
        // The hex literal "#ff336699" gives a single color state list whose default is that ARGB
        // value.
        assertEquals(0xff336699, attrs.getColorStateList(HINT_COLOR).getDefaultColor());
        assertNotNull(attrs.getDrawable(BACKGROUND));
        assertNull(attrs.getDrawableIfKnown(BACKGROUND)); // the app's own shape: AppCompat does not tint it
        assertNotNull(attrs.getDrawableIfKnown(BUTTON)); // AppCompat's check box: known and tinted
        // maxLines is not set: every getter falls back.
        assertFalse(attrs.hasValue(MAX_LINES));
        // Unset attributes return the caller's default: 4 here and 12 below.
        assertEquals(4, attrs.getInt(MAX_LINES, 4));
        assertEquals(12, attrs.getDimensionPixelSize(MAX_LINES, 12));
        assertNull(attrs.getColorStateList(MAX_LINES));
        // An unset font returns null for style NORMAL with no callback.
        assertNull(attrs.getFont(MAX_LINES, Typeface.NORMAL, null));
        // Recycled last; the wrapper is not read after this.
        attrs.recycle();
    }

    @Test
    public void sameViewModelForOneKeyNewOneForAnother() {
        // NewInstanceFactory creates view models through a public no-argument constructor, which
        // is why Counter and Other are public static classes.
        AttributeWrapper models =
                new AttributeWrapper(new ViewModelStore(), new ViewModelProvider.NewInstanceFactory());
        Counter reader = models.get(Counter.class, "reader");

        // The same class and key return the same instance; another key gives a new one.
        assertSame(reader, models.get(Counter.class, "reader"));
        assertNotSame(reader, models.get(Counter.class, "result"));
        // The overload without a key also returns one shared instance per class.
        assertSame(models.get(Counter.class), models.get(Counter.class));
        models.get(Other.class, "reader"); // another type under the key replaces and clears it
        assertTrue(reader.cleared);
    }

    @Test
    public void contentInfoGetters() {
        Uri content = Uri.parse("content://app.widget.test/photo/1");
        ClipDescription description = new ClipDescription("photo", new String[] {"image/jpeg"});
        Uri link = Uri.parse("https://example.org/photo/1");
        AttributeWrapper info = new AttributeWrapper(content, description, link);

        assertEquals(content, info.getContentUri());
        assertSame(description, info.getDescription());
        assertEquals(link, info.getLinkUri());
    }

    @Test
    public void locationFromEnabledProviderOnly() {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = context.getSystemService(LocationManager.class);
        // The network provider gets a copy of the same fix, so it has a stored location even
        // though it is disabled.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.0907);
        fix.setLongitude(5.1214);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, new Location(fix));
        AttributeWrapper locations = new AttributeWrapper(context, manager);

        assertEquals(52.0907, locations.getLastKnownLocation(LocationManager.GPS_PROVIDER).getLatitude(), 0);
        // Null despite the stored location, because the network provider is disabled.
        assertNull(locations.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
    }

    @Test
    public void widgetMeasuredToTheMeasurersSize() {
        // A container of size 0 by 0 whose minimum width of 50 must survive solving.
        ConstraintWidgetContainer container = new ConstraintWidgetContainer(0, 0);
        container.setMinWidth(50);
        AttributeWrapper layout = new AttributeWrapper(container);
        ConstraintWidget widget = new ConstraintWidget(10, 10);
        // Reports fixed sizes, so the values copied onto the widget can be checked exactly.
        BasicMeasure.Measurer measurer = new BasicMeasure.Measurer() {
            @Override
            public void measure(ConstraintWidget w, BasicMeasure.Measure m) {
                m.measuredWidth = 120;
                m.measuredHeight = 48;
                m.measuredBaseline = 30;
            }

            @Override
            public void didMeasures() {}
        };

        assertFalse(layout.measure(measurer, widget, true));
        // Width, height and baseline come from the Measure the measurer filled in: 120, 48 and 30.
        assertEquals(120, widget.getWidth());
        assertEquals(48, widget.getHeight());
        assertEquals(30, widget.getBaselineDistance());
        // A baseline of 30 is recorded, so the widget reports having one.
        assertTrue(widget.hasBaseline());
        // Solving with 300 by 200 sets the container to that size and leaves its minimum width at
        // 50.
        layout.solveLinearSystem(container, 300, 200);
        assertEquals(300, container.getWidth());
        assertEquals(200, container.getHeight());
        assertEquals(50, container.getMinWidth());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void menuProviderAnswersForItsItem() {
        // Built with a callback that does nothing.
        AttributeWrapper menus = new AttributeWrapper(() -> {});
        MenuItem info = new RoboMenuItem(7);
        // No provider is registered yet, so nothing answers; the provider below is added straight
        // into the second field cast to a list, which is why the method suppresses unchecked
        // warnings.
        assertFalse(menus.onMenuItemSelected(info));
        ((List<MenuProvider>) menus.second).add(new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater inflater) {}

            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                // Answers only for item id 7, so id 8 below still returns false.
                return item.getItemId() == 7;
            }
        });

        assertTrue(menus.onMenuItemSelected(info));
        assertFalse(menus.onMenuItemSelected(new RoboMenuItem(8)));
    }
}
