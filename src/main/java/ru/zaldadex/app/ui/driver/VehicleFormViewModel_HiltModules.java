package ru.zaldadex.app.ui.driver;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers VehicleFormViewModel with Dagger under one lazy class key in two maps. KeyModule adds
 * a constant true flag, and BindsModule adds the injected view model upcast to ViewModel, so both
 * maps share the same key.
 */
public final class VehicleFormViewModel_HiltModules {
  private VehicleFormViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(VehicleFormViewModel.class)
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
    @LazyClassKey(VehicleFormViewModel.class)
    public abstract ViewModel binds(VehicleFormViewModel vm);
  }
}
