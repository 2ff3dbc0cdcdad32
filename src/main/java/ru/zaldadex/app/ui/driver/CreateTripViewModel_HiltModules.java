/*
 * Registers CreateTripViewModel with Dagger under one lazy class key in two maps. KeyModule adds a
 * constant true flag, and BindsModule adds the injected view model upcast to ViewModel, so both
 * maps share the same key.
 */
package ru.zaldadex.app.ui.driver;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CreateTripViewModel_HiltModules {
  private CreateTripViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CreateTripViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract binding: Dagger supplies the implementation, so this module is never instantiated.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CreateTripViewModel.class)
    public abstract ViewModel binds(CreateTripViewModel vm);
  }
}
