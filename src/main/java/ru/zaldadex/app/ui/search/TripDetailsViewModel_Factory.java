/*
 * Creates TripDetailsViewModel instances from three stored providers: trips repository, bookings
 * repository and stop selection store. The constructor only keeps the providers. Each get() pulls
 * a current value from every provider and passes them to newInstance, so each call returns a new
 * view model. The static create and newInstance let wiring code build the factory or construct the
 * view model directly from dependencies it already holds.
 */
package ru.zaldadex.app.ui.search;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.BookingsRepository;
import ru.zaldadex.app.data.repo.StopSelectionStore;
import ru.zaldadex.app.data.repo.TripsRepository;

public final class TripDetailsViewModel_Factory implements Factory<TripDetailsViewModel> {
  private final Provider<TripsRepository> tripsProvider;

  private final Provider<BookingsRepository> bookingsProvider;

  private final Provider<StopSelectionStore> selectionProvider;

  public TripDetailsViewModel_Factory(Provider<TripsRepository> tripsProvider,
      Provider<BookingsRepository> bookingsProvider,
      Provider<StopSelectionStore> selectionProvider) {
    this.tripsProvider = tripsProvider;
    this.bookingsProvider = bookingsProvider;
    this.selectionProvider = selectionProvider;
  }

  @Override
  public TripDetailsViewModel get() {
    // Arguments follow newInstance's parameter order (trips, bookings, selection), so both sides
    // must change together.
    return newInstance(tripsProvider.get(), bookingsProvider.get(), selectionProvider.get());
  }

  public static TripDetailsViewModel_Factory create(Provider<TripsRepository> tripsProvider,
      Provider<BookingsRepository> bookingsProvider,
      Provider<StopSelectionStore> selectionProvider) {
    return new TripDetailsViewModel_Factory(tripsProvider, bookingsProvider, selectionProvider);
  }

  public static TripDetailsViewModel newInstance(TripsRepository trips,
      BookingsRepository bookings, StopSelectionStore selection) {
    return new TripDetailsViewModel(trips, bookings, selection);
  }
}
