/*
 * Keeps the class-name string that is ChatViewModel's key in KeyModule's map.
 */
package ru.zaldadex.app.ui.chat;

public final class ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ChatViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.zaldadex.app.ui.chat.ChatViewModel";
}
