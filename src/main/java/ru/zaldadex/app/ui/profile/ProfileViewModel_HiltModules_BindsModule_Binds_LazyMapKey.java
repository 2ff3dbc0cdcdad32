package ru.zaldadex.app.ui.profile;

public final class ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Names ProfileViewModel as text for the BindsModule map key; the field below refers to the type
   * itself.
   */
  public static String lazyClassKeyName = "ru.zaldadex.app.ui.profile.ProfileViewModel";

  static ProfileViewModel keepFieldType;
}
