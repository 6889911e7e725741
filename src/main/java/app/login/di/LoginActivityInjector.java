/*
 * Hands a LoginActivity its view model factory by writing the given factory straight into the
 * activity's viewModelInjectionFactory field.
 */
package app.login.di;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.features.login.LoginViewModel;

public final class LoginActivityInjector {

    public static void injectLoginViewModel(LoginActivity loginActivity, ViewModelFactory<LoginViewModel> viewModelFactory) {
        loginActivity.viewModelInjectionFactory = viewModelFactory;
    }
}
