package ru.zaldadex.app.ui.profile;

public final class EditProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Names EditProfileViewModel as text for the BindsModule map key; the field below refers to the
   * type itself.
   */
  public static String lazyClassKeyName = "ru.zaldadex.app.ui.profile.EditProfileViewModel";

  static EditProfileViewModel keepFieldType;
}
