/*
 * Builds AdminDashboardViewModel instances for Dagger by taking an AdminRepository and an
 * AdminSessionStore from two providers and passing them to the view model's constructor. create
 * wraps the providers once, and get resolves both providers on every call. Both paths end in
 * newInstance, the plain constructor call, which callers can also use directly when they already
 * hold the two dependencies.
 */
package ru.zaldadex.app.ui.admin;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.AdminRepository;
import ru.zaldadex.app.data.repo.AdminSessionStore;

public final class AdminDashboardViewModel_Factory implements Factory<AdminDashboardViewModel> {
  private final Provider<AdminRepository> adminProvider;

  private final Provider<AdminSessionStore> sessionProvider;

  public AdminDashboardViewModel_Factory(Provider<AdminRepository> adminProvider,
      Provider<AdminSessionStore> sessionProvider) {
    this.adminProvider = adminProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public AdminDashboardViewModel get() {
    return newInstance(adminProvider.get(), sessionProvider.get());
  }

  public static AdminDashboardViewModel_Factory create(Provider<AdminRepository> adminProvider,
      Provider<AdminSessionStore> sessionProvider) {
    return new AdminDashboardViewModel_Factory(adminProvider, sessionProvider);
  }

  public static AdminDashboardViewModel newInstance(AdminRepository admin,
      AdminSessionStore session) {
    return new AdminDashboardViewModel(admin, session);
  }
}
