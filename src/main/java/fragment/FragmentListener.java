package fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.ralbevan.android.emrtdconnectorapp.R;
import com.ralbevan.android.emrtdconnectorapp.activity.MainActivity;
import com.ralbevan.android.emrtdconnectorapp.activity.ResultActivity;

import connector.ChipConnector;
import kotlin.Pair;
import viewmodel.MainViewModel;

/**
 * Takes over when the session sheet is gone: a success opens the result screen with what the chip
 * gave, a failure shows on the error card with the message the sheet showed, and a cancel leaves
 * the screen as it is.
 */
public final class FragmentListener implements FragmentResultListener {
    public final MainActivity activity;

    public FragmentListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        MainViewModel viewModel = (MainViewModel) activity.viewModel.getValue();
        Pair<Integer, String> end = viewModel.result.getValue();
        int code = end.getFirst();
        if (code == ChipConnector.NORMAL_CLOSURE) {
            Intent intent = new Intent(activity, ResultActivity.class);
            intent.putExtra("RESULT", viewModel.connector.sessionStateExtra);
            activity.startActivity(intent);
        } else if (code != -1 && !"CANCELLED_BY_USER".equals(end.getSecond())) {
            activity.showErrorFromResource(R.string.error_title_reading, viewModel.errorMessage);
        }
    }
}
