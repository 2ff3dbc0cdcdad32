/*
 * Builds ProfileViewModel instances for Dagger from three providers: the profile repository, the
 * auth repository and the mode store. The constructor or create() keeps the providers. Each get()
 * call reads every provider once and hands the values to newInstance, which calls the view model
 * constructor.
 */
package ru.zaldadex.app.ui.profile;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.AppModeStore;
import ru.zaldadex.app.data.repo.AuthRepository;
import ru.zaldadex.app.data.repo.ProfileRepository;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<ProfileRepository> profileProvider;

  private final Provider<AuthRepository> authProvider;

  private final Provider<AppModeStore> modeStoreProvider;

  public ProfileViewModel_Factory(Provider<ProfileRepository> profileProvider,
      Provider<AuthRepository> authProvider, Provider<AppModeStore> modeStoreProvider) {
    this.profileProvider = profileProvider;
    this.authProvider = authProvider;
    this.modeStoreProvider = modeStoreProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Values are read in the order profile, auth, mode store, which matches newInstance's
    // parameters. A second get() call asks all three providers again and builds a separate view
    // model. Whether the repositories are shared between view models depends on the providers'
    // bindings.
    return newInstance(profileProvider.get(), authProvider.get(), modeStoreProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<ProfileRepository> profileProvider,
      Provider<AuthRepository> authProvider, Provider<AppModeStore> modeStoreProvider) {
    return new ProfileViewModel_Factory(profileProvider, authProvider, modeStoreProvider);
  }

  public static ProfileViewModel newInstance(ProfileRepository profile, AuthRepository auth,
      AppModeStore modeStore) {
    return new ProfileViewModel(profile, auth, modeStore);
  }
}
