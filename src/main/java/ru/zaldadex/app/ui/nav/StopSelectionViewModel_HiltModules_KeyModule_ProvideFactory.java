/*
 * Supplies KeyModule's map value for StopSelectionViewModel as a Dagger factory. Both get() and
 * provide() return KeyModule.provide(), and get() boxes that value to Boolean.
 */
package ru.zaldadex.app.ui.nav;

import dagger.internal.Factory;

public final class StopSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StopSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StopSelectionViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initialises this holder once, on first use through create(), so every caller gets the
   * same factory without locking.
   */
  private static final class InstanceHolder {
    static final StopSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StopSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
