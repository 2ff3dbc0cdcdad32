/*
 * Builds AdminQueuesViewModel instances for Dagger from an AdminRepository provider and an
 * AdminSessionStore provider. create only stores the providers. get resolves both providers at
 * each call and forwards them to newInstance, and newInstance is the single place the view model's
 * constructor is invoked, in the order admin, session.
 */
package ru.zaldadex.app.ui.admin;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.AdminRepository;
import ru.zaldadex.app.data.repo.AdminSessionStore;

public final class AdminQueuesViewModel_Factory implements Factory<AdminQueuesViewModel> {
  private final Provider<AdminRepository> adminProvider;

  private final Provider<AdminSessionStore> sessionProvider;

  public AdminQueuesViewModel_Factory(Provider<AdminRepository> adminProvider,
      Provider<AdminSessionStore> sessionProvider) {
    this.adminProvider = adminProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public AdminQueuesViewModel get() {
    return newInstance(adminProvider.get(), sessionProvider.get());
  }

  public static AdminQueuesViewModel_Factory create(Provider<AdminRepository> adminProvider,
      Provider<AdminSessionStore> sessionProvider) {
    return new AdminQueuesViewModel_Factory(adminProvider, sessionProvider);
  }

  public static AdminQueuesViewModel newInstance(AdminRepository admin,
      AdminSessionStore session) {
    return new AdminQueuesViewModel(admin, session);
  }
}
