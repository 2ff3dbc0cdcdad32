/*
 * Creates ChatListViewModel for Dagger. Each get() takes one ChatRepository and one ChatSocket
 * from the stored providers and hands them, in that order, to newInstance.
 */
package ru.zaldadex.app.ui.chat;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.remote.ChatSocket;
import ru.zaldadex.app.data.repo.ChatRepository;

public final class ChatListViewModel_Factory implements Factory<ChatListViewModel> {
  private final Provider<ChatRepository> chatsProvider;

  private final Provider<ChatSocket> socketProvider;

  public ChatListViewModel_Factory(Provider<ChatRepository> chatsProvider,
      Provider<ChatSocket> socketProvider) {
    this.chatsProvider = chatsProvider;
    this.socketProvider = socketProvider;
  }

  @Override
  public ChatListViewModel get() {
    // Both providers are queried on every call, so each get() returns a distinct view model.
    return newInstance(chatsProvider.get(), socketProvider.get());
  }

  public static ChatListViewModel_Factory create(Provider<ChatRepository> chatsProvider,
      Provider<ChatSocket> socketProvider) {
    return new ChatListViewModel_Factory(chatsProvider, socketProvider);
  }

  /**
   * Builds the view model directly, without needing a factory instance.
   */
  public static ChatListViewModel newInstance(ChatRepository chats, ChatSocket socket) {
    return new ChatListViewModel(chats, socket);
  }
}
