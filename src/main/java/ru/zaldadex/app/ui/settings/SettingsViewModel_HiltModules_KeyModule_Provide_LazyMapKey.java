/*
 * Holds SettingsViewModel's fully qualified class name as the lazy map key for its KeyModule
 * boolean entry.
 */
package ru.zaldadex.app.ui.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ru.zaldadex.app.ui.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
