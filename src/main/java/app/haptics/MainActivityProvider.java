/*
 * Zero-argument Kotlin function tied to a MainActivity, whose index selects what it produces.
 * Index 0 builds a MainViewModelFactory from the activity's Configuration and the scanner title
 * string. Any other index returns the platform's long animation duration in milliseconds.
 */
package app.haptics;

import com.ralbevan.android.emrtdconnectorapp.R;
import com.ralbevan.android.emrtdconnectorapp.activity.MainActivity;

import app.config.Configuration;
import viewmodel.MainViewModelFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MainActivityProvider extends Lambda implements Function0 {
	public final int index;
	public final MainActivity activity;

	public MainActivityProvider(MainActivity mainActivity, int index) {
		super(0);
		this.index = index;
		this.activity = mainActivity;
	}

	@Override
	public final Object invoke() {
		MainActivity mainActivity;
		switch (this.index) {
			case 0:
				mainActivity = this.activity;
				Configuration configuration = mainActivity.configuration;
				String string = mainActivity.getString(R.string.microscan_title);
				return new MainViewModelFactory(configuration, string);
			default:
				mainActivity = this.activity;
				// The resource is an int; the cast makes the boxed result a Long rather than an
				// Integer.
				return (long) mainActivity.getResources().getInteger(android.R.integer.config_longAnimTime);
		}
	}
}
