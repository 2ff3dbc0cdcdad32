/*
 * Creates ChatViewModel for Dagger. Each get() pulls a ChatRepository and a ChatSocket from the
 * stored providers and passes them, in that order, to newInstance.
 */
package ru.zaldadex.app.ui.chat;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.remote.ChatSocket;
import ru.zaldadex.app.data.repo.ChatRepository;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<ChatRepository> chatsProvider;

  private final Provider<ChatSocket> socketProvider;

  public ChatViewModel_Factory(Provider<ChatRepository> chatsProvider,
      Provider<ChatSocket> socketProvider) {
    this.chatsProvider = chatsProvider;
    this.socketProvider = socketProvider;
  }

  @Override
  public ChatViewModel get() {
    // The providers are queried per call, so repeated get() calls give separate view models.
    return newInstance(chatsProvider.get(), socketProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<ChatRepository> chatsProvider,
      Provider<ChatSocket> socketProvider) {
    return new ChatViewModel_Factory(chatsProvider, socketProvider);
  }

  /**
   * Direct construction path that needs no factory instance.
   */
  public static ChatViewModel newInstance(ChatRepository chats, ChatSocket socket) {
    return new ChatViewModel(chats, socket);
  }
}
