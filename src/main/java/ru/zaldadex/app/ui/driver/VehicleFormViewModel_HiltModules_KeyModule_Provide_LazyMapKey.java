/*
 * Keeps the class-name string that is VehicleFormViewModel's key in KeyModule's flag map.
 */
package ru.zaldadex.app.ui.driver;

public final class VehicleFormViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static VehicleFormViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zaldadex.app.ui.driver.VehicleFormViewModel";
}
