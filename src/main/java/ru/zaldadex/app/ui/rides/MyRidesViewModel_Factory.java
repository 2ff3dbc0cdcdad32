/*
 * Builds MyRidesViewModel instances for Dagger from four stored dependency providers: bookings,
 * safety, search and request edit store. The constructor only keeps the providers. Each get() asks
 * every provider for a value at that moment and passes them to newInstance, so each call yields a
 * new view model. Whether the repositories themselves are shared depends on how their providers
 * were bound. The static create and newInstance let wiring code either build the factory or
 * construct the view model from dependencies it already holds.
 */
package ru.zaldadex.app.ui.rides;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.BookingsRepository;
import ru.zaldadex.app.data.repo.RequestEditStore;
import ru.zaldadex.app.data.repo.SafetyRepository;
import ru.zaldadex.app.data.repo.SearchRepository;

public final class MyRidesViewModel_Factory implements Factory<MyRidesViewModel> {
  private final Provider<BookingsRepository> bookingsProvider;

  private final Provider<SafetyRepository> safetyProvider;

  private final Provider<SearchRepository> searchProvider;

  private final Provider<RequestEditStore> editStoreProvider;

  public MyRidesViewModel_Factory(Provider<BookingsRepository> bookingsProvider,
      Provider<SafetyRepository> safetyProvider, Provider<SearchRepository> searchProvider,
      Provider<RequestEditStore> editStoreProvider) {
    this.bookingsProvider = bookingsProvider;
    this.safetyProvider = safetyProvider;
    this.searchProvider = searchProvider;
    this.editStoreProvider = editStoreProvider;
  }

  @Override
  public MyRidesViewModel get() {
    // Providers are read in the same order as newInstance's parameters (bookings, safety, search,
    // edit store), so reordering one side without the other would pass the wrong argument.
    return newInstance(bookingsProvider.get(), safetyProvider.get(), searchProvider.get(), editStoreProvider.get());
  }

  public static MyRidesViewModel_Factory create(Provider<BookingsRepository> bookingsProvider,
      Provider<SafetyRepository> safetyProvider, Provider<SearchRepository> searchProvider,
      Provider<RequestEditStore> editStoreProvider) {
    return new MyRidesViewModel_Factory(bookingsProvider, safetyProvider, searchProvider, editStoreProvider);
  }

  public static MyRidesViewModel newInstance(BookingsRepository bookings, SafetyRepository safety,
      SearchRepository search, RequestEditStore editStore) {
    return new MyRidesViewModel(bookings, safety, search, editStore);
  }
}
