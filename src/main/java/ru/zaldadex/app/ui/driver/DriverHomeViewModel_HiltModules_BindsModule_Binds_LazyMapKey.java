/*
 * Keeps the class-name string that is DriverHomeViewModel's key in BindsModule's binding map.
 */
package ru.zaldadex.app.ui.driver;

public final class DriverHomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "ru.zaldadex.app.ui.driver.DriverHomeViewModel";

  static DriverHomeViewModel keepFieldType;
}
