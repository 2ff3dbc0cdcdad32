/*
 * Holds the map key for AdminDashboardViewModel as its fully qualified class-name string, plus a
 * typed field that keeps that class referenced.
 */
package ru.zaldadex.app.ui.admin;

public final class AdminDashboardViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AdminDashboardViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zaldadex.app.ui.admin.AdminDashboardViewModel";
}
