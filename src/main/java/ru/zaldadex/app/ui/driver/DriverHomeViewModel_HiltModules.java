/*
 * Registers DriverHomeViewModel with Dagger under one lazy class key in two maps. KeyModule
 * contributes a constant true flag, and BindsModule contributes the injected view model typed as
 * ViewModel, so both maps share the same key.
 */
package ru.zaldadex.app.ui.driver;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DriverHomeViewModel_HiltModules {
  private DriverHomeViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DriverHomeViewModel.class)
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
    @LazyClassKey(DriverHomeViewModel.class)
    public abstract ViewModel binds(DriverHomeViewModel vm);
  }
}
