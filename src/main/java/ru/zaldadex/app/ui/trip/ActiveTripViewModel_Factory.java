/*
 * Builds ActiveTripViewModel instances from three repositories: create() stores providers for
 * trips, bookings and safety, and each get() takes one repository from each provider and hands
 * them to newInstance(), which calls the constructor.
 */
package ru.zaldadex.app.ui.trip;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.BookingsRepository;
import ru.zaldadex.app.data.repo.SafetyRepository;
import ru.zaldadex.app.data.repo.TripsRepository;

public final class ActiveTripViewModel_Factory implements Factory<ActiveTripViewModel> {
  private final Provider<TripsRepository> tripsProvider;

  private final Provider<BookingsRepository> bookingsProvider;

  private final Provider<SafetyRepository> safetyProvider;

  public ActiveTripViewModel_Factory(Provider<TripsRepository> tripsProvider,
      Provider<BookingsRepository> bookingsProvider, Provider<SafetyRepository> safetyProvider) {
    this.tripsProvider = tripsProvider;
    this.bookingsProvider = bookingsProvider;
    this.safetyProvider = safetyProvider;
  }

  @Override
  public ActiveTripViewModel get() {
    // The providers are read in trips, bookings, safety order on every call, and a new view model
    // is built each time; this argument order must match the constructor's parameter order.
    return newInstance(tripsProvider.get(), bookingsProvider.get(), safetyProvider.get());
  }

  public static ActiveTripViewModel_Factory create(Provider<TripsRepository> tripsProvider,
      Provider<BookingsRepository> bookingsProvider, Provider<SafetyRepository> safetyProvider) {
    return new ActiveTripViewModel_Factory(tripsProvider, bookingsProvider, safetyProvider);
  }

  public static ActiveTripViewModel newInstance(TripsRepository trips,
      BookingsRepository bookings, SafetyRepository safety) {
    return new ActiveTripViewModel(trips, bookings, safety);
  }
}
