/*
 * Builds AdminGateViewModel instances for Dagger from three providers: AdminRepository,
 * AuthRepository and AdminSessionStore. The constructor and create only store the providers. get
 * resolves all three at call time and hands them to newInstance, and the argument order admin,
 * auth, session must match the view model's constructor.
 */
package ru.zaldadex.app.ui.admin;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.AdminRepository;
import ru.zaldadex.app.data.repo.AdminSessionStore;
import ru.zaldadex.app.data.repo.AuthRepository;

public final class AdminGateViewModel_Factory implements Factory<AdminGateViewModel> {
  private final Provider<AdminRepository> adminProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<AdminSessionStore> sessionProvider;

  public AdminGateViewModel_Factory(Provider<AdminRepository> adminProvider,
      Provider<AuthRepository> authProvider, Provider<AdminSessionStore> sessionProvider) {
    this.adminProvider = adminProvider;
    this.authProvider = authProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public AdminGateViewModel get() {
    // Every get call queries each provider again, so whether the view models share dependencies
    // depends on how each provider is scoped, not on this factory.
    return newInstance(adminProvider.get(), authProvider.get(), sessionProvider.get());
  }

  public static AdminGateViewModel_Factory create(Provider<AdminRepository> adminProvider,
      Provider<AuthRepository> authProvider, Provider<AdminSessionStore> sessionProvider) {
    return new AdminGateViewModel_Factory(adminProvider, authProvider, sessionProvider);
  }

  public static AdminGateViewModel newInstance(AdminRepository admin, AuthRepository auth,
      AdminSessionStore session) {
    return new AdminGateViewModel(admin, auth, session);
  }
}
