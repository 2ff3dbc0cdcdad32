/*
 * Builds AdminUsersViewModel instances for Dagger from a single AdminRepository provider. get
 * resolves the provider on each call and passes the result through newInstance to the constructor,
 * while create only wraps the provider.
 */
package ru.zaldadex.app.ui.admin;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.AdminRepository;

public final class AdminUsersViewModel_Factory implements Factory<AdminUsersViewModel> {
  private final Provider<AdminRepository> adminProvider;

  public AdminUsersViewModel_Factory(Provider<AdminRepository> adminProvider) {
    this.adminProvider = adminProvider;
  }

  @Override
  public AdminUsersViewModel get() {
    return newInstance(adminProvider.get());
  }

  public static AdminUsersViewModel_Factory create(Provider<AdminRepository> adminProvider) {
    return new AdminUsersViewModel_Factory(adminProvider);
  }

  public static AdminUsersViewModel newInstance(AdminRepository admin) {
    return new AdminUsersViewModel(admin);
  }
}
