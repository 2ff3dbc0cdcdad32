/*
 * Keeps the class-name string that stands in for AuthViewModel's key in KeyModule's map.
 */
package ru.zaldadex.app.ui.auth;

public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zaldadex.app.ui.auth.AuthViewModel";
}
