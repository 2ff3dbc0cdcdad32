/*
 * Builds DriverDocsViewModel instances for Dagger from one ProfileRepository provider. The
 * constructor or create() stores the provider. Each get() call reads the provider once and passes
 * the repository to newInstance, which calls the view model constructor.
 */
package ru.zaldadex.app.ui.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.ProfileRepository;

public final class DriverDocsViewModel_Factory implements Factory<DriverDocsViewModel> {
  private final Provider<ProfileRepository> profileProvider;

  public DriverDocsViewModel_Factory(Provider<ProfileRepository> profileProvider) {
    this.profileProvider = profileProvider;
  }

  @Override
  public DriverDocsViewModel get() {
    return newInstance(profileProvider.get());
  }

  public static DriverDocsViewModel_Factory create(Provider<ProfileRepository> profileProvider) {
    return new DriverDocsViewModel_Factory(profileProvider);
  }

  public static DriverDocsViewModel newInstance(ProfileRepository profile) {
    return new DriverDocsViewModel(profile);
  }
}
