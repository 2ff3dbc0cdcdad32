/*
 * Keeps the class-name string that is ChatListViewModel's key in KeyModule's map.
 */
package ru.zaldadex.app.ui.chat;

public final class ChatListViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ChatListViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zaldadex.app.ui.chat.ChatListViewModel";
}
