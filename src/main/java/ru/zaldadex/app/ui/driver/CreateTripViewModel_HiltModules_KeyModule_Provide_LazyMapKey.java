/*
 * Keeps the class-name string that is CreateTripViewModel's key in KeyModule's flag map.
 */
package ru.zaldadex.app.ui.driver;

public final class CreateTripViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static CreateTripViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zaldadex.app.ui.driver.CreateTripViewModel";
}
