/*
 * Holds TripDetailsViewModel's fully qualified class name as the lazy map key for its KeyModule
 * boolean entry.
 */
package ru.zaldadex.app.ui.search;

public final class TripDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ru.zaldadex.app.ui.search.TripDetailsViewModel";

  static TripDetailsViewModel keepFieldType;
}
