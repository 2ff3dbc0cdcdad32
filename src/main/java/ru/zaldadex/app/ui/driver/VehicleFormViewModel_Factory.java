/*
 * Creates VehicleFormViewModel for Dagger from a single ProfileRepository. The provider is kept as
 * a field, and each get() reads it and hands the repository to newInstance, which calls the
 * constructor.
 */
package ru.zaldadex.app.ui.driver;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.ProfileRepository;

public final class VehicleFormViewModel_Factory implements Factory<VehicleFormViewModel> {
  private final Provider<ProfileRepository> profileProvider;

  public VehicleFormViewModel_Factory(Provider<ProfileRepository> profileProvider) {
    this.profileProvider = profileProvider;
  }

  @Override
  public VehicleFormViewModel get() {
    // The provider is resolved per call, so every get() builds a new view model.
    return newInstance(profileProvider.get());
  }

  public static VehicleFormViewModel_Factory create(Provider<ProfileRepository> profileProvider) {
    return new VehicleFormViewModel_Factory(profileProvider);
  }

  public static VehicleFormViewModel newInstance(ProfileRepository profile) {
    return new VehicleFormViewModel(profile);
  }
}
