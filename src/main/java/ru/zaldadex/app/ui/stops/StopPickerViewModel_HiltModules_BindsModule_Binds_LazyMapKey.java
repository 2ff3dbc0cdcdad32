/*
 * Holds StopPickerViewModel's map key as its fully qualified class name string.
 */
package ru.zaldadex.app.ui.stops;

public final class StopPickerViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static StopPickerViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zaldadex.app.ui.stops.StopPickerViewModel";
}
