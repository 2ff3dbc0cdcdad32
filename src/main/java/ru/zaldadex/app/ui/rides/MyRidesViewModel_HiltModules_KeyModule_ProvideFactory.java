/*
 * Supplies KeyModule's boolean map entry for MyRidesViewModel. Both get and provide delegate to
 * KeyModule.provide, which always returns true.
 */
package ru.zaldadex.app.ui.rides;

import dagger.internal.Factory;

public final class MyRidesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MyRidesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MyRidesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The single factory instance is built when this holder class is first initialized, which
   * happens only on the first create() call.
   */
  private static final class InstanceHolder {
    static final MyRidesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyRidesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
