/*
 * Builds SessionViewModel instances for Dagger from four providers: the auth repository, the
 * profile repository, the chat socket and the mode store. Each get() call pulls one value from
 * every provider and passes them to newInstance, which calls the view model constructor. Nothing
 * is fetched from the providers until get() runs.
 */
package ru.zaldadex.app.ui.nav;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.remote.ChatSocket;
import ru.zaldadex.app.data.repo.AppModeStore;
import ru.zaldadex.app.data.repo.AuthRepository;
import ru.zaldadex.app.data.repo.ProfileRepository;

public final class SessionViewModel_Factory implements Factory<SessionViewModel> {
  private final Provider<AuthRepository> authProvider;

  private final Provider<ProfileRepository> profileProvider;

  private final Provider<ChatSocket> chatSocketProvider;

  private final Provider<AppModeStore> modeStoreProvider;

  public SessionViewModel_Factory(Provider<AuthRepository> authProvider,
      Provider<ProfileRepository> profileProvider, Provider<ChatSocket> chatSocketProvider,
      Provider<AppModeStore> modeStoreProvider) {
    this.authProvider = authProvider;
    this.profileProvider = profileProvider;
    this.chatSocketProvider = chatSocketProvider;
    this.modeStoreProvider = modeStoreProvider;
  }

  @Override
  public SessionViewModel get() {
    // Every get() call asks each provider again, in constructor parameter order, so two calls give
    // two view models. Whether those view models share the same repositories and socket depends on
    // how the providers are bound.
    return newInstance(authProvider.get(), profileProvider.get(), chatSocketProvider.get(), modeStoreProvider.get());
  }

  public static SessionViewModel_Factory create(Provider<AuthRepository> authProvider,
      Provider<ProfileRepository> profileProvider, Provider<ChatSocket> chatSocketProvider,
      Provider<AppModeStore> modeStoreProvider) {
    return new SessionViewModel_Factory(authProvider, profileProvider, chatSocketProvider, modeStoreProvider);
  }

  public static SessionViewModel newInstance(AuthRepository auth, ProfileRepository profile,
      ChatSocket chatSocket, AppModeStore modeStore) {
    return new SessionViewModel(auth, profile, chatSocket, modeStore);
  }
}
