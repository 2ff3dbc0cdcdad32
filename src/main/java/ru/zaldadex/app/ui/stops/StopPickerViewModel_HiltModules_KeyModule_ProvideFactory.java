/*
 * Supplies KeyModule's constant true as a boxed Boolean, through one factory object that every
 * caller shares.
 */
package ru.zaldadex.app.ui.stops;

import dagger.internal.Factory;

public final class StopPickerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StopPickerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialised on its first use, and class initialisation runs once, so every
    // call returns the same object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StopPickerViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final StopPickerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StopPickerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
