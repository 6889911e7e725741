/*
 * Static helper that wraps a dagger Lazy view model in a new ViewModelFactory; it holds no state.
 */
package app.util;

import androidx.lifecycle.ViewModel;

import dagger.Lazy;

public final class ViewModelFactory2<VM extends ViewModel> {
  public static <VM extends ViewModel> ViewModelFactory<VM> create(Lazy<VM> model) {
    return new ViewModelFactory<>(model);
  }
}
