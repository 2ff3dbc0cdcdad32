/*
 * Creates DriverHomeViewModel for Dagger from a single TripsRepository. The provider is stored
 * once, and each get() reads it and passes the repository to newInstance.
 */
package ru.zaldadex.app.ui.driver;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.TripsRepository;

public final class DriverHomeViewModel_Factory implements Factory<DriverHomeViewModel> {
  private final Provider<TripsRepository> tripsProvider;

  public DriverHomeViewModel_Factory(Provider<TripsRepository> tripsProvider) {
    this.tripsProvider = tripsProvider;
  }

  @Override
  public DriverHomeViewModel get() {
    // The provider is read per call, so each get() yields a new view model.
    return newInstance(tripsProvider.get());
  }

  public static DriverHomeViewModel_Factory create(Provider<TripsRepository> tripsProvider) {
    return new DriverHomeViewModel_Factory(tripsProvider);
  }

  public static DriverHomeViewModel newInstance(TripsRepository trips) {
    return new DriverHomeViewModel(trips);
  }
}
