/*
 * Turns the NFC view model's updates into sheet changes. While no reading step has started, the
 * NFC on/off flag picks between an off and a ready display; step names then move the progress bar
 * with fixed-length animations; and a result pair of code and error text ends the session, with
 * code -1 meaning no final result yet. A success result fills the bar and schedules the success
 * icon, while an error colours the text and bar, maps the error text to a message and stores that
 * message on the view model. Timed follow-ups are posted as DelayedAction runnables on the status
 * text view.
 */
package app.nfc;

import com.google.android.material.color.MaterialColors;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.ralbevan.android.emrtdconnectorapp.R;
import connector.ChipConnector;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * One function for all three view-model observers, chosen by kind: 0 handles nfcEnabled, 1 handles
 * currentStep, and any other kind handles result. The views must already be bound by onViewCreated, or the
 * field reads throw.
 */
public final class StateObserver extends Lambda implements Function1 {
    public final int kind;
    public final NfcSessionBottomSheet fragment;

    public StateObserver(NfcSessionBottomSheet nfcSessionBottomSheet, int kind) {
        super(1);
        this.kind = kind;
        this.fragment = nfcSessionBottomSheet;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Boolean enabled = (Boolean) obj;
                NfcSessionBottomSheet nfcSessionBottomSheet = this.fragment;
                Object currentStep = nfcSessionBottomSheet.getViewModel().currentStep.getValue();
                CharSequence charSequence = (CharSequence) currentStep;
                // Once a step name is set, NFC on/off changes no longer overwrite the step
                // display; an empty name counts as no step.
                if (charSequence == null || charSequence.length() == 0) {
                    if (!enabled.booleanValue()) {
                        // Defaults 4 keeps both resources, so icon and text are both replaced.
                        NfcSessionBottomSheet.updateStatus(this.fragment, R.drawable.ic_nfc_off, R.string.nfc_status_nfc_off, 4);
                        View view = nfcSessionBottomSheet.progressBar;
                        if (view != null) {
                            // GONE hides the bar without keeping its space.
                            view.setVisibility(View.GONE);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                            throw null;
                        }
                    } else {
                        NfcSessionBottomSheet.updateStatus(this.fragment, R.drawable.ic_nfc_ready, R.string.nfc_status_hold_document, 4);
                        // Percentage -1 makes the bar indeterminate while waiting for a document;
                        // its target clamps to 0.
                        nfcSessionBottomSheet.animateProgress(-1, 0L);
                    }
                }
                return Unit.INSTANCE;
            case 1:
                String step = (String) obj;
                if (Intrinsics.areEqual(step, "ACCESS_CONTROL")) {
                    // Defaults 5 clears the image argument, so only the text changes.
                    NfcSessionBottomSheet.updateStatus(this.fragment, 0, R.string.nfc_status_access_control, 5);
                    // Targets and durations are fixed: 80% over 12 seconds here and 98% over 8
                    // seconds at READ_DG2, so the bar moves by time alone.
                    this.fragment.animateProgress(80, 12000L);
                }
                if (Intrinsics.areEqual(step, "READ_DG2")) {
                    this.fragment.animateProgress(98, 8000L);
                    TextView textView = this.fragment.statusTextView;
                    if (textView != null) {
                        // After 1.5 seconds the kind 1 action shows the photo text, but only if
                        // the result still has code -1.
                        textView.postDelayed(new DelayedAction(this.fragment, 1), 1500L);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("statusTextView");
                        throw null;
                    }
                }
                return Unit.INSTANCE;
            default:
                Pair pair = (Pair) obj;
                int code = ((Number) pair.getFirst()).intValue();
                String error = (String) pair.getSecond();
                // Code -1 is not final, so nothing changes; every other code ends the session.
                if (code != -1) {
                    Button button = this.fragment.cancelButton;
                    if (button == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cancelButton");
                        throw null;
                    }
                    // The cancel button is disabled for every final result, including a user
                    // cancel.
                    button.setEnabled(false);
                    LinearProgressIndicator linearProgressIndicator = this.fragment.progressBar;
                    if (linearProgressIndicator == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                        throw null;
                    }
                    linearProgressIndicator.setIndeterminate(false);
                    ObjectAnimator objectAnimator = this.fragment.progressAnimator;
                    if (objectAnimator != null) {
                        // Stopping the animator freezes the bar where it is; on error no new
                        // animation starts, so it stays there.
                        objectAnimator.cancel();
                    }
                    // NORMAL_CLOSURE is the success path; any other code shows an error unless the
                    // error text is CANCELLED_BY_USER, which changes nothing further.
                    if (code == ChipConnector.NORMAL_CLOSURE) {
                        NfcSessionBottomSheet nfcSessionBottomSheet2 = this.fragment;
                        NfcSessionBottomSheet.updateStatus(nfcSessionBottomSheet2, 0, R.string.nfc_status_success, 5);
                        // Example: with a maximum of 100 the bar moves from its current value to
                        // 100 in 400 ms.
                        this.fragment.animateProgress(100, 400L);
                        TextView textView2 = nfcSessionBottomSheet2.statusTextView;
                        if (textView2 != null) {
                            // 200 ms later the kind 2 action sets the success icon; it passes
                            // defaults 6, so the success text set above stays.
                            textView2.postDelayed(new DelayedAction(nfcSessionBottomSheet2, 2), 200L);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("statusTextView");
                            throw null;
                        }
                    } else if (!Intrinsics.areEqual(error, "CANCELLED_BY_USER")) {
                        // When getContext() returns null the color step is skipped, but the message is
                        // still set.
                        Context context = this.fragment.getContext();
                        if (context != null) {
                            // Reads colorError from the context's theme; MaterialColors.getColor
                            // throws if the theme does not resolve it.
                            final int color = MaterialColors.getColor(context, com.google.android.material.R.attr.colorError, "StateObserver");
                            TextView textView3 = this.fragment.statusTextView;
                            if (textView3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("statusTextView");
                                throw null;
                            }
                            textView3.setTextColor(color);
                            LinearProgressIndicator linearProgressIndicator2 = this.fragment.progressBar;
                            if (linearProgressIndicator2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("progressBar");
                                throw null;
                            }
                            linearProgressIndicator2.setIndicatorColor(color);
                        }
                        // Maps the reported error code to the message shown to the user
                        int messageRes;
                        // A missing error text gets the general message, as an unlisted one does.
                        if (error == null) {
                            messageRes = R.string.nfc_error_general;
                        } else {
                            // Example: FILE_READ_ERROR maps to nfc_error_access; any text not
                            // listed falls to the general message.
                            switch (error) {
                                case "COMMUNICATION_FAILED":
                                case "TIMEOUT_WHILE_WAITING_FOR_START_MESSAGE":
                                case "MAX_SESSION_TIME_EXCEEDED":
                                case "TIMEOUT_WHILE_WAITING_FOR_RESPONSE":
                                    messageRes = R.string.nfc_error_connection;
                                    break;
                                case "EMRTD_PASSPORT_READER_ERROR":
                                case "INVALID_ACCESS_KEY_VALUES":
                                case "ACCESS_CONTROL_FAILED":
                                case "FILE_READ_ERROR":
                                    messageRes = R.string.nfc_error_access;
                                    break;
                                case "NFC_CHIP_COMMUNICATION_FAILED":
                                    messageRes = R.string.nfc_error_chip;
                                    break;
                                case "INVALID_START_MESSAGE":
                                case "INVALID_CLIENT_ID":
                                case "POST_TO_RESULT_SERVER_FAILED":
                                case "SERVER_ERROR":
                                case "UNEXPECTED_MESSAGE":
                                    messageRes = R.string.nfc_error_server;
                                    break;
                                default:
                                    messageRes = R.string.nfc_error_general;
                                    break;
                            }
                        }
                        // The main screen shows the same message once the sheet is gone.
                        this.fragment.getViewModel().errorMessage = messageRes;
                        // Defaults 4 applies both the error icon and the mapped message.
                        NfcSessionBottomSheet.updateStatus(this.fragment, R.drawable.ic_nfc_error, messageRes, 4);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
