/*
 * Supplies KeyModule's boolean map entry for TripDetailsViewModel. Both get and provide delegate
 * to KeyModule.provide, which always returns true.
 */
package ru.zaldadex.app.ui.search;

import dagger.internal.Factory;

public final class TripDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TripDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TripDetailsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The single factory instance is built when this holder class is first initialized, which
   * happens only on the first create() call.
   */
  private static final class InstanceHolder {
    static final TripDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TripDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
