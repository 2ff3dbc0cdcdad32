/*
 * Adds MyRidesViewModel to Dagger map multibindings under a lazy class key. BindsModule maps that
 * key to the view model, exposed as a ViewModel. KeyModule maps the same key to the constant true.
 */
package ru.zaldadex.app.ui.rides;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MyRidesViewModel_HiltModules {
  private MyRidesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MyRidesViewModel.class)
    public abstract ViewModel binds(MyRidesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MyRidesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
