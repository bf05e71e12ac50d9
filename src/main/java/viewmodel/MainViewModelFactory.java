package viewmodel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.ralbevan.android.emrtdconnectorapp.R;

import app.config.Configuration;

/**
 * Makes MainViewModel for the configuration the main screen shows. The validation server's address
 * is the setting validation_server_url. The screen title that MainActivityProvider passes along is
 * not needed.
 */
public final class MainViewModelFactory implements ViewModelProvider.Factory {
    public final Configuration configuration;

    public MainViewModelFactory(Configuration configuration, String title) {
        this.configuration = configuration;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        Application application = extras.get(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY);
        return modelClass.cast(new MainViewModel(configuration, application.getString(R.string.validation_server_url)));
    }
}
