/*
 * Click listener for the info screen whose index picks the action. Index 0 opens the in-app
 * WebActivity with the app-info title and the about URL passed as extras. Any other index parses
 * the privacy string resource as a URI and hands it to whichever app handles ACTION_VIEW.
 */
package app.haptics;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ralbevan.android.emrtdconnectorapp.R;
import com.ralbevan.android.emrtdconnectorapp.activity.InfoActivity;
import com.ralbevan.android.emrtdconnectorapp.activity.WebActivity;

public final class InfoClickListener implements View.OnClickListener {
	public final int index;
	public final InfoActivity activity;

	public InfoClickListener(InfoActivity activity, int index) {
		super();
		this.index = index;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		switch (this.index) {
			case 0: {
				InfoActivity infoActivity = activity;
				Intent intent = new Intent(infoActivity, WebActivity.class);
				// The extra keys "TITLE" and "URL" are plain strings, so renaming them here needs
				// the same change where WebActivity reads them.
				intent.putExtra("TITLE", infoActivity.getString(R.string.app_info));
				intent.putExtra("URL", infoActivity.getString(R.string.url_about));
				infoActivity.startActivity(intent);
				return;
			}
			default: {
				InfoActivity infoActivity = activity;
				Uri uri = Uri.parse(infoActivity.getString(R.string.privacy_domain));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				infoActivity.startActivity(intent);
				return;
			}
		}
	}
}
