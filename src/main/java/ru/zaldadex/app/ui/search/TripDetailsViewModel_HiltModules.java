/*
 * Adds TripDetailsViewModel to Dagger map multibindings under a lazy class key. BindsModule maps
 * that key to the view model, exposed as a ViewModel. KeyModule maps the same key to the constant
 * true.
 */
package ru.zaldadex.app.ui.search;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TripDetailsViewModel_HiltModules {
  private TripDetailsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TripDetailsViewModel.class)
    public abstract ViewModel binds(TripDetailsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TripDetailsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
