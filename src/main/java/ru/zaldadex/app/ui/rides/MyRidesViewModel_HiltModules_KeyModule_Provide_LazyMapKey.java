/*
 * Holds MyRidesViewModel's fully qualified class name as the lazy map key for its KeyModule
 * boolean entry.
 */
package ru.zaldadex.app.ui.rides;

public final class MyRidesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ru.zaldadex.app.ui.rides.MyRidesViewModel";

  static MyRidesViewModel keepFieldType;
}
