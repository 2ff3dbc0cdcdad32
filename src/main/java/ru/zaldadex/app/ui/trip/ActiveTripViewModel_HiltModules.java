/*
 * Registers ActiveTripViewModel in two maps keyed by its class: KeyModule contributes a constant
 * true under that key, and BindsModule contributes the view model, typed as ViewModel, under the
 * same key, so both entries can be matched by class.
 */
package ru.zaldadex.app.ui.trip;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ActiveTripViewModel_HiltModules {
  private ActiveTripViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ActiveTripViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ActiveTripViewModel.class)
    public abstract ViewModel binds(ActiveTripViewModel vm);
  }
}
