/*
 * Keeps AdminUsersViewModel's full class name as the KeyModule's string map key, plus a typed
 * field referencing the class.
 */
package ru.zaldadex.app.ui.admin;

public final class AdminUsersViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AdminUsersViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zaldadex.app.ui.admin.AdminUsersViewModel";
}
