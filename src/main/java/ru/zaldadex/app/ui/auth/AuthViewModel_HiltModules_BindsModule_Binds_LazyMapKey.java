/*
 * Keeps the class-name string that stands in for AuthViewModel's key in BindsModule's map.
 */
package ru.zaldadex.app.ui.auth;

public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "ru.zaldadex.app.ui.auth.AuthViewModel";

  static AuthViewModel keepFieldType;
}
