package menu;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The two menu events an action mode handles. As a MenuBuilder.Callback it is reached from the
 * menu itself: an item selection goes to onMenuItemClicked, a mode change to invalidate.
 */
public interface ActionModeCallbacks extends MenuBuilder.Callback {
   boolean onMenuItemClicked(MenuBuilder menu, MenuItem item);

   void invalidate(MenuBuilder menu);

   @Override
   default boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
      return this.onMenuItemClicked(menu, item);
   }

   @Override
   default void onMenuModeChange(MenuBuilder menu) {
      this.invalidate(menu);
   }
}
