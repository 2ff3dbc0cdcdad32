/*
 * Serves KeyModule's flag to Dagger. get() boxes the result of KeyModule.provide(), which is
 * always true, and create() returns one shared factory.
 */
package ru.zaldadex.app.ui.chat;

import dagger.internal.Factory;

public final class ChatListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChatListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChatListViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is built the first time create() touches this class, and class initialization runs
   * that only once.
   */
  private static final class InstanceHolder {
    static final ChatListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChatListViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
