package ru.zaldadex.app.ui.profile;

public final class DriverDocsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Names DriverDocsViewModel as text for the BindsModule map key; the field below refers to the
   * type itself.
   */
  public static String lazyClassKeyName = "ru.zaldadex.app.ui.profile.DriverDocsViewModel";

  static DriverDocsViewModel keepFieldType;
}
