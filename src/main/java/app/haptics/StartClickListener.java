package app.haptics;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralbevan.android.emrtdconnectorapp.R;
import com.ralbevan.android.emrtdconnectorapp.activity.StartActivity;

/**
 * Index 0 opens the deep link host over https in an external viewer. Any other index launches the
 * scanner.
 */
public final class StartClickListener implements View.OnClickListener {
	public final int index;
	public final StartActivity activity;

	public StartClickListener(StartActivity startActivity, int index) {
		super();
		this.index = index;
		this.activity = startActivity;
	}

	@Override
	public final void onClick(View view) {
		switch (this.index) {
			case 0: {
				StartActivity startActivity = activity;
				// The host resource holds only a host name, so the https scheme is added here.
				String link = "https://" + startActivity.getString(R.string.deep_link_host);
				Uri uri = Uri.parse(link);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity.startActivity(intent);
				return;
			}
			default: {
				StartActivity startActivity = activity;
				// The scan input comes from the activity's lazy provider, so every launch reads
				// the same formats and prefixes.
				ScanInput scanInput = (ScanInput) startActivity.scanInput.getValue();
				startActivity.resultLauncher.launch(scanInput);
				return;
			}
		}
	}
}
