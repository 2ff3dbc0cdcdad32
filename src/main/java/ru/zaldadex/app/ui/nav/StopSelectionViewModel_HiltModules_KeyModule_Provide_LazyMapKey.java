package ru.zaldadex.app.ui.nav;

public final class StopSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Names StopSelectionViewModel as text for the KeyModule map key; the field below refers to the
   * type itself.
   */
  public static String lazyClassKeyName = "ru.zaldadex.app.ui.nav.StopSelectionViewModel";

  static StopSelectionViewModel keepFieldType;
}
