/*
 * Keeps the class-name string that is VehicleFormViewModel's key in BindsModule's binding map.
 */
package ru.zaldadex.app.ui.driver;

public final class VehicleFormViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "ru.zaldadex.app.ui.driver.VehicleFormViewModel";

  static VehicleFormViewModel keepFieldType;
}
