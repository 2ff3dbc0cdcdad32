/*
 * Builds EditProfileViewModel instances for Dagger from two providers, one for the profile
 * repository and one for the auth repository. The constructor or create() keeps both providers.
 * Each get() call reads both and passes them to newInstance, which calls the view model
 * constructor.
 */
package ru.zaldadex.app.ui.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.AuthRepository;
import ru.zaldadex.app.data.repo.ProfileRepository;

public final class EditProfileViewModel_Factory implements Factory<EditProfileViewModel> {
  private final Provider<ProfileRepository> profileProvider;

  private final Provider<AuthRepository> authProvider;

  public EditProfileViewModel_Factory(Provider<ProfileRepository> profileProvider,
      Provider<AuthRepository> authProvider) {
    this.profileProvider = profileProvider;
    this.authProvider = authProvider;
  }

  @Override
  public EditProfileViewModel get() {
    // The argument order must match newInstance: profile first, then auth. Each call asks both
    // providers again, so every get() yields a new view model.
    return newInstance(profileProvider.get(), authProvider.get());
  }

  public static EditProfileViewModel_Factory create(Provider<ProfileRepository> profileProvider,
      Provider<AuthRepository> authProvider) {
    return new EditProfileViewModel_Factory(profileProvider, authProvider);
  }

  public static EditProfileViewModel newInstance(ProfileRepository profile, AuthRepository auth) {
    return new EditProfileViewModel(profile, auth);
  }
}
