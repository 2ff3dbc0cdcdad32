/*
 * Keeps the class-name string that is DriverHomeViewModel's key in KeyModule's flag map.
 */
package ru.zaldadex.app.ui.driver;

public final class DriverHomeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * The fully qualified type names the same class as the string below.
   */
  static ru.zaldadex.app.ui.driver.DriverHomeViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zaldadex.app.ui.driver.DriverHomeViewModel";
}
