package ru.zaldadex.app.ui.nav;

public final class SessionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Names SessionViewModel as text for the KeyModule map key; the field below refers to the type
   * itself.
   */
  public static String lazyClassKeyName = "ru.zaldadex.app.ui.nav.SessionViewModel";

  static SessionViewModel keepFieldType;
}
