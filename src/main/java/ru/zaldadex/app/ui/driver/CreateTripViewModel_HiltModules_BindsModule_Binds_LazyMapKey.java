/*
 * Keeps the class-name string that is CreateTripViewModel's key in BindsModule's binding map.
 */
package ru.zaldadex.app.ui.driver;

public final class CreateTripViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "ru.zaldadex.app.ui.driver.CreateTripViewModel";

  static CreateTripViewModel keepFieldType;
}
