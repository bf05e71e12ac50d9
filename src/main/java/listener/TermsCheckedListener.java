package listener;

import android.widget.CompoundButton;

import com.ralbevan.android.emrtdconnectorapp.activity.MainActivity;

/** Kind 1: the start button is enabled only while the terms switch is on. */
public final class TermsCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final int kind;

    public TermsCheckedListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        activity.startButton.setEnabled(isChecked);
    }
}
