/*
 * Creates CreateTripViewModel for Dagger from three dependencies. The providers are stored at
 * construction. Each get() draws a TripsRepository, a ProfileRepository and a StopSelectionStore
 * from them and passes the three to newInstance, which forwards them to the constructor unchanged
 * and in the same order.
 */
package ru.zaldadex.app.ui.driver;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.ProfileRepository;
import ru.zaldadex.app.data.repo.StopSelectionStore;
import ru.zaldadex.app.data.repo.TripsRepository;

public final class CreateTripViewModel_Factory implements Factory<CreateTripViewModel> {
  private final Provider<TripsRepository> tripsProvider;

  private final Provider<ProfileRepository> profileProvider;

  /**
   * Source of the StopSelectionStore; whether each get() sees the same store depends on this
   * provider's binding.
   */
  private final Provider<StopSelectionStore> selectionProvider;

  public CreateTripViewModel_Factory(Provider<TripsRepository> tripsProvider,
      Provider<ProfileRepository> profileProvider,
      Provider<StopSelectionStore> selectionProvider) {
    this.tripsProvider = tripsProvider;
    this.profileProvider = profileProvider;
    this.selectionProvider = selectionProvider;
  }

  @Override
  public CreateTripViewModel get() {
    // All three providers are resolved on every call, so each get() produces a new view model.
    return newInstance(tripsProvider.get(), profileProvider.get(), selectionProvider.get());
  }

  public static CreateTripViewModel_Factory create(Provider<TripsRepository> tripsProvider,
      Provider<ProfileRepository> profileProvider,
      Provider<StopSelectionStore> selectionProvider) {
    return new CreateTripViewModel_Factory(tripsProvider, profileProvider, selectionProvider);
  }

  public static CreateTripViewModel newInstance(TripsRepository trips, ProfileRepository profile,
      StopSelectionStore selection) {
    // Argument order must match the CreateTripViewModel constructor: trips, then profile, then
    // selection.
    return new CreateTripViewModel(trips, profile, selection);
  }
}
