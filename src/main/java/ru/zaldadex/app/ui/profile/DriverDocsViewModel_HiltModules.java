package ru.zaldadex.app.ui.profile;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers DriverDocsViewModel in Hilt's view model maps through two Dagger modules. KeyModule
 * adds a true entry under the class key, and BindsModule maps that key to the view model as
 * ViewModel.
 */
public final class DriverDocsViewModel_HiltModules {
  private DriverDocsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DriverDocsViewModel.class)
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
    @LazyClassKey(DriverDocsViewModel.class)
    public abstract ViewModel binds(DriverDocsViewModel vm);
  }
}
