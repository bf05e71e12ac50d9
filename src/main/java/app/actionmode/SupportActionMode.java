/*
 * Joins an ActionBarContextView and an ActionMode.Callback into an ActionMode. Title, subtitle,
 * custom view and the title-optional flag are read from and written to the view, while
 * preparation, item clicks and destruction go to the callback. As the menu's own callback target,
 * it routes clicks back to that callback together with this mode. actionBarView, callback and
 * context are used without null checks, so they must be assigned first.
 */
package app.actionmode;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import menu.ActionModeCallbacks;

import java.lang.ref.WeakReference;

public final class SupportActionMode extends ActionMode implements ActionModeCallbacks {
   /**
    * Set by the first finish call, so onDestroyActionMode runs at most once per instance.
    */
   public boolean finished;
   public ActionBarContextView actionBarView;
   public Context context;
   /**
    * Only a weak reference is held, so getCustomView gives null when the view was never set, was
    * cleared, or has been collected.
    */
   public WeakReference customViewRef;
   public ActionMode.Callback callback;
   public MenuBuilder menu;

   @Override
   public final void finish() {
      if (!this.finished) {
         this.finished = true;
         this.callback.onDestroyActionMode(this);
      }

   }

   @Override
   public final View getCustomView() {
      View view;
      if (this.customViewRef != null) {
         view = (View)this.customViewRef.get();
      } else {
         view = null;
      }

      return view;
   }

   @Override
   public final MenuBuilder getMenu() {
      return this.menu;
   }

   @Override
   public final void invalidate(MenuBuilder menu) {
      // The callback prepares the menu again first. The context view then shows its overflow
      // menu, which it does only when it has a menu presenter.
      this.invalidate();
      this.actionBarView.showOverflowMenu();

   }

   @Override
   public final MenuInflater getMenuInflater() {
      // A new inflater is made on each call, bound to the view's context rather than the context
      // field.
      return new SupportMenuInflater(this.actionBarView.getContext());
   }

   @Override
   public final CharSequence getSubtitle() {
      return this.actionBarView.getSubtitle();
   }

   @Override
   public final CharSequence getTitle() {
      return this.actionBarView.getTitle();
   }

   @Override
   public final void invalidate() {
      MenuBuilder currentMenu = this.menu;
      // What onPrepareActionMode returns is ignored.
      this.callback.onPrepareActionMode(this, currentMenu);
   }

   @Override
   public final boolean onMenuItemClicked(MenuBuilder menu, MenuItem item) {
      // The callback's result is returned as whether the click was handled.
      return this.callback.onActionItemClicked(this, item);
   }

   @Override
   public final boolean isTitleOptional() {
      return this.actionBarView.isTitleOptional();
   }

   @Override
   public final void setCustomView(View view) {
      this.actionBarView.setCustomView(view);
      this.customViewRef = view != null ? new WeakReference(view) : null;
   }

   @Override
   public final void setSubtitle(int resId) {
      // The id is resolved through the context field and then handled like a text subtitle, and
      // setTitle(int) works the same way.
      this.setSubtitle((CharSequence)this.context.getString(resId));
   }

   @Override
   public final void setSubtitle(CharSequence subtitle) {
      this.actionBarView.setSubtitle(subtitle);
   }

   @Override
   public final void setTitle(int resId) {
      this.setTitle((CharSequence)this.context.getString(resId));
   }

   @Override
   public final void setTitle(CharSequence title) {
      this.actionBarView.setTitle(title);
   }

   @Override
   public final void setTitleOptionalHint(boolean titleOptional) {
      // super keeps the hint for isTitleOptionalHint, while isTitleOptional reads the view's copy.
      super.setTitleOptionalHint(titleOptional);
      this.actionBarView.setTitleOptional(titleOptional);
   }
}
