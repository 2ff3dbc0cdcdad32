/*
 * Registers AdminQueuesViewModel with Hilt through two contributions keyed by its class.
 * BindsModule binds the injected view model into the ViewModel map, and KeyModule binds true into
 * a Boolean map under the identical key.
 */
package ru.zaldadex.app.ui.admin;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AdminQueuesViewModel_HiltModules {
  private AdminQueuesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AdminQueuesViewModel.class)
    public abstract ViewModel binds(AdminQueuesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AdminQueuesViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
