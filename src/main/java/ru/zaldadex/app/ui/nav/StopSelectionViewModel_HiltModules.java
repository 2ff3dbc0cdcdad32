package ru.zaldadex.app.ui.nav;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Registers StopSelectionViewModel in Hilt's view model maps through two Dagger modules. KeyModule
 * puts a true entry under the class key, and BindsModule maps that key to the view model as
 * ViewModel.
 */
public final class StopSelectionViewModel_HiltModules {
  private StopSelectionViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(StopSelectionViewModel.class)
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
    @LazyClassKey(StopSelectionViewModel.class)
    public abstract ViewModel binds(StopSelectionViewModel vm);
  }
}
