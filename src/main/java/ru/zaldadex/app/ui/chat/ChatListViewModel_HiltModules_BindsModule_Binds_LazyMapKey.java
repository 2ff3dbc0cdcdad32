/*
 * Keeps the class-name string that is ChatListViewModel's key in BindsModule's map.
 */
package ru.zaldadex.app.ui.chat;

public final class ChatListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "ru.zaldadex.app.ui.chat.ChatListViewModel";

  static ChatListViewModel keepFieldType;
}
