/*
 * Holds AdminQueuesViewModel's full class name as the KeyModule's string map key, plus a typed
 * field referencing that class.
 */
package ru.zaldadex.app.ui.admin;

public final class AdminQueuesViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AdminQueuesViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zaldadex.app.ui.admin.AdminQueuesViewModel";
}
