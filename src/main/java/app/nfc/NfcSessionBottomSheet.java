/*
 * Shows an NFC reading session in a bottom sheet that back presses and outside touches cannot
 * close. onViewCreated binds the status image, text, progress indicator and cancel button, then
 * attaches StateObserver callbacks to the activity-scoped view model's nfcEnabled, currentStep and
 * result data; those callbacks and delayed DelayedAction runnables drive the views through
 * updateStatus and animateProgress. The view fields stay null until onViewCreated, so either
 * helper called earlier throws. On dismissal the parent fragment manager receives an empty result
 * under the sheet's name.
 */
package app.nfc;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import kotlin.jvm.functions.Function0;
import listener.CancelSessionListener;
import viewmodel.MainViewModel;
import androidx.lifecycle.ViewModelLazy;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.progressindicator.BaseProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.ralbevan.android.emrtdconnectorapp.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import app.haptics.LiveDataObserver;

import viewmodel.NfcViewModel;

public final class NfcSessionBottomSheet extends BottomSheetDialogFragment {
    public ImageView statusImageView;
    public TextView statusTextView;
    public LinearProgressIndicator progressBar;
    public Button cancelButton;
    public ObjectAnimator progressAnimator;
    /**
     * Resolved on the first getValue against the hosting activity's store, so reading it before
     * the fragment is attached throws from requireActivity.
     */
    public final ViewModelLazy viewModel;

    public NfcSessionBottomSheet() {
        super(R.layout.nfc_session_bottom_sheet);
        // The sheet shares the activity's MainViewModel, which is its NfcViewModel.
        KClass viewModelClass = Reflection.getOrCreateKotlinClass(MainViewModel.class);
        Function0<ViewModelStore> storeProducer = () -> requireActivity().getViewModelStore();
        Function0<CreationExtras> extrasProducer = () -> requireActivity().getDefaultViewModelCreationExtras();
        Function0<ViewModelProvider.Factory> factoryProducer = () -> requireActivity().getDefaultViewModelProviderFactory();
        // Store, extras and factory all come from the activity, so the sheet gets the same
        // instance the activity holds.
        this.viewModel = new ViewModelLazy(viewModelClass, storeProducer, factoryProducer, extrasProducer);
    }

    // Bit 1 of defaults resets imageRes and bit 2 resets textRes to 0; a zero resource leaves its view unchanged.
    public static void updateStatus(NfcSessionBottomSheet nfcSessionBottomSheet, int imageRes, int textRes, int defaults) {
        // Example: defaults 5 sets bit 1, so imageRes becomes 0 and only the text changes;
        // defaults 4 sets neither bit and both values are applied.
        if ((defaults & 1) != 0) {
            imageRes = 0;
        }
        if ((defaults & 2) != 0) {
            textRes = 0;
        }
        if (imageRes != 0) {
            ImageView imageView = nfcSessionBottomSheet.statusImageView;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusImageView");
                throw null;
            }
            imageView.setImageResource(imageRes);
            ImageView imageView2 = nfcSessionBottomSheet.statusImageView;
            if (imageView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusImageView");
                throw null;
            }
            Drawable drawable = imageView2.getDrawable();
            // Read back after setImageResource so the new drawable is the one started; drawables
            // that are not animated vectors are shown as they are.
            AnimatedVectorDrawable animatedVectorDrawable = drawable instanceof AnimatedVectorDrawable ? (AnimatedVectorDrawable) drawable : null;
            if (animatedVectorDrawable != null) {
                animatedVectorDrawable.start();
            }
        }
        if (textRes != 0) {
            TextView textView = nfcSessionBottomSheet.statusTextView;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("statusTextView");
                throw null;
            }
            textView.setText(textRes);
        }
    }

    /**
     * Casts the shared instance; a ClassCastException follows if the stored model is not an
     * NfcViewModel.
     */
    public final NfcViewModel getViewModel() {
        return (NfcViewModel) this.viewModel.getValue();
    }

    /**
     * Animates the indicator from its current progress to a share of its maximum over durationMs
     * with a decelerating curve; a percentage of zero or below also switches the bar to
     * indeterminate mode.
     */
    public final void animateProgress(int percentage, long durationMs) {
        ProgressBar progressBar = this.progressBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        // Example: with a maximum of 100 and percentage 80, 100 / 100 * 80 gives 80; percentage -1
        // gives -1, which is clamped to 0.
        int max = (progressBar.getMax() / 100) * percentage;
        if (max < 0) {
            max = 0;
        }
        View view = this.progressBar;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        view.setVisibility(View.VISIBLE);
        BaseProgressIndicator baseProgressIndicator = this.progressBar;
        if (baseProgressIndicator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        baseProgressIndicator.setIndeterminate(percentage <= 0);
        // Cancelling the previous animator stops two animations from writing the progress value at
        // once.
        ObjectAnimator objectAnimator = this.progressAnimator;
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        LinearProgressIndicator linearProgressIndicator = this.progressBar;
        if (linearProgressIndicator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
            throw null;
        }
        // ofInt animates the indicator's progress property from its current value to max.
        ObjectAnimator animator = ObjectAnimator.ofInt(linearProgressIndicator, "progress", max);
        animator.setDuration(durationMs);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        // Kept so the next call, or the result observer, can cancel it.
        this.progressAnimator = animator;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Back presses and outside touches no longer close the sheet; it goes away only when
            // dismissed from code.
            dialog.setCancelable(false);
        }
        View statusImage = view.findViewById(R.id.nfcStatusImage);
        Intrinsics.checkNotNullExpressionValue(statusImage, "findViewById(...)");
        this.statusImageView = (ImageView) statusImage;
        View statusText = view.findViewById(R.id.nfcStatusText);
        Intrinsics.checkNotNullExpressionValue(statusText, "findViewById(...)");
        this.statusTextView = (TextView) statusText;
        View progress = view.findViewById(R.id.nfcProgress);
        Intrinsics.checkNotNullExpressionValue(progress, "findViewById(...)");
        this.progressBar = (LinearProgressIndicator) progress;
        View cancel = view.findViewById(R.id.nfcCancelButton);
        Intrinsics.checkNotNullExpressionValue(cancel, "findViewById(...)");
        Button button = (Button) cancel;
        this.cancelButton = button;
        button.setOnClickListener(new CancelSessionListener(this));
        Dialog dialog2 = getDialog();
        BottomSheetDialog bottomSheetDialog = dialog2 instanceof BottomSheetDialog ? (BottomSheetDialog) dialog2 : null;
        if (bottomSheetDialog != null) {
            BottomSheetBehavior bottomSheetBehavior = bottomSheetDialog.getBehavior();
            if (bottomSheetBehavior != null) {
                // The sheet opens fully expanded.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
        // Kinds 0, 1 and 2 pick the StateObserver branch for each LiveData; the view fields are
        // bound above first because those branches read them.
        getViewModel().nfcEnabled.observe(this, new LiveDataObserver(new StateObserver(this, 0), 1));
        getViewModel().currentStep.observe(this, new LiveDataObserver(new StateObserver(this, 1), 1));
        getViewModel().result.observe(this, new LiveDataObserver(new StateObserver(this, 2), 1));
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onDismiss(dialog);
        // The bundle is empty; the result only signals that the sheet has closed.
        Bundle bundle = new Bundle(0);
        getParentFragmentManager().setFragmentResult("NfcSessionBottomSheet", bundle);
    }
}
