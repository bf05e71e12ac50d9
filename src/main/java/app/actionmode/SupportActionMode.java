package app.actionmode;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import menu.ActionModeCallbacks;
import menu.MenuBuilder;
import widget.ActionMenuView;

import java.lang.ref.WeakReference;

/**
 * Action mode that shows its title, subtitle and custom view through an ActionBarContextView.
 * Prepare, click and destroy events go to the callback.
 */
public final class SupportActionMode extends ActionMode implements ActionModeCallbacks {
   public boolean finished;
   public ActionBarContextView actionBarView;
   public Context context;
   public WeakReference customViewRef;
   public ActionModeCallback callback;
   public MenuBuilder menu;

   @Override
   public final void finish() {
      // The flag makes finish run onDestroyActionMode at most once, even if finish is called
      // again.
      if (!this.finished) {
         this.finished = true;
         this.callback.onDestroyActionMode(this);
      }

   }

   @Override
   public final View getCustomView() {
      View view;
      // Returns null when no view was set or once the weakly held view has been collected.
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
      // The callback prepares the menu again first. Popups are then dismissed only when the
      // context view has a menu view.
      this.invalidateMenu();
      ActionMenuView menuView = this.actionBarView.d;
      if (menuView != null) {
         menuView.dismissPopups();
      }

   }

   @Override
   public final MenuInflater getMenuInflater() {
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
   public final void invalidateMenu() {
      MenuBuilder currentMenu = this.menu;
      this.callback.onPrepareActionMode(this, currentMenu);
   }

   @Override
   public final boolean onMenuItemClicked(MenuBuilder menu, MenuItem item) {
      return this.callback.onActionItemClicked(this, item);
   }

   @Override
   public final boolean isTitleOptional() {
      return this.actionBarView.s;
   }

   @Override
   public final void setCustomView(View view) {
      this.actionBarView.setCustomView(view);
      // The weak reference keeps this mode from holding the view alive. Passing null clears it.
      this.customViewRef = view != null ? new WeakReference(view) : null;
   }

   @Override
   public final void setSubtitle(int resId) {
      // The resource id is resolved through context, so context must be set first.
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
   public final void setTitleOptional(boolean titleOptional) {
      this.titleOptional = titleOptional;
      this.actionBarView.setTitleOptional(titleOptional);
   }
}
