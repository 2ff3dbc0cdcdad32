/*
 * Stores AdminGateViewModel's full class name as the string map key, with a typed field keeping
 * the class referenced.
 */
package ru.zaldadex.app.ui.admin;

public final class AdminGateViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AdminGateViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zaldadex.app.ui.admin.AdminGateViewModel";
}
