/*
 * Holds SearchViewModel's fully qualified class name as the lazy map key for its ViewModel
 * binding.
 */
package ru.zaldadex.app.ui.search;

public final class SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "ru.zaldadex.app.ui.search.SearchViewModel";

  static SearchViewModel keepFieldType;
}
