/*
 * Supplies KeyModule's constant true as a boxed Boolean, through one factory object that every
 * caller shares.
 */
package ru.zaldadex.app.ui.trip;

import dagger.internal.Factory;

public final class ActiveTripViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ActiveTripViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialised on its first use, and class initialisation runs once, so every
    // call returns the same object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ActiveTripViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ActiveTripViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ActiveTripViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
