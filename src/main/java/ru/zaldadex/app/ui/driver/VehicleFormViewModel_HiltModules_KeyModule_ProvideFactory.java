/*
 * Serves KeyModule's flag to Dagger. get() boxes the result of KeyModule.provide(), which is
 * always true, and create() returns one shared factory.
 */
package ru.zaldadex.app.ui.driver;

import dagger.internal.Factory;

public final class VehicleFormViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static VehicleFormViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return VehicleFormViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built on first access to this holder, and class initialization runs that exactly
   * once.
   */
  private static final class InstanceHolder {
    static final VehicleFormViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new VehicleFormViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
