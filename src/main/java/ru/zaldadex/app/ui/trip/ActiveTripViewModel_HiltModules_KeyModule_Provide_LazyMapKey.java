/*
 * Holds ActiveTripViewModel's key-module map key as its fully qualified class name.
 */
package ru.zaldadex.app.ui.trip;

public final class ActiveTripViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ActiveTripViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zaldadex.app.ui.trip.ActiveTripViewModel";
}
