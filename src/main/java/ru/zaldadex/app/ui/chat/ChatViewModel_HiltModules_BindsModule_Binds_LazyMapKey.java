/*
 * Keeps the class-name string that is ChatViewModel's key in BindsModule's map.
 */
package ru.zaldadex.app.ui.chat;

public final class ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "ru.zaldadex.app.ui.chat.ChatViewModel";

  static ChatViewModel keepFieldType;
}
