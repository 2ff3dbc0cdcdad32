/*
 * Builds AuthViewModel objects for Dagger. The three providers are kept as fields, and each get()
 * takes one AuthRepository, one ServerConfigStore and one TokenStore from them. It then passes
 * them to newInstance, which calls the constructor in that same argument order.
 */
package ru.zaldadex.app.ui.auth;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.remote.ServerConfigStore;
import ru.zaldadex.app.data.remote.TokenStore;
import ru.zaldadex.app.data.repo.AuthRepository;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  /**
   * Read on every get(); whether a fresh or shared repository comes back depends on how this
   * provider is bound.
   */
  private final Provider<AuthRepository> authProvider;

  private final Provider<ServerConfigStore> serverConfigProvider;

  private final Provider<TokenStore> tokensProvider;

  public AuthViewModel_Factory(Provider<AuthRepository> authProvider,
      Provider<ServerConfigStore> serverConfigProvider, Provider<TokenStore> tokensProvider) {
    this.authProvider = authProvider;
    this.serverConfigProvider = serverConfigProvider;
    this.tokensProvider = tokensProvider;
  }

  @Override
  public AuthViewModel get() {
    // Providers are resolved here rather than in the constructor, so each call yields a separate
    // view model.
    return newInstance(authProvider.get(), serverConfigProvider.get(), tokensProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> authProvider,
      Provider<ServerConfigStore> serverConfigProvider, Provider<TokenStore> tokensProvider) {
    return new AuthViewModel_Factory(authProvider, serverConfigProvider, tokensProvider);
  }

  public static AuthViewModel newInstance(AuthRepository auth, ServerConfigStore serverConfig,
      TokenStore tokens) {
    return new AuthViewModel(auth, serverConfig, tokens);
  }
}
