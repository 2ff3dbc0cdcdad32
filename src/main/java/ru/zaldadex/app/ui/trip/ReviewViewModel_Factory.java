/*
 * Builds ReviewViewModel instances: create() stores providers for the bookings and safety
 * repositories, and each get() takes one repository from each and passes them to newInstance(),
 * which calls the constructor.
 */
package ru.zaldadex.app.ui.trip;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.BookingsRepository;
import ru.zaldadex.app.data.repo.SafetyRepository;

public final class ReviewViewModel_Factory implements Factory<ReviewViewModel> {
  private final Provider<BookingsRepository> bookingsProvider;

  private final Provider<SafetyRepository> safetyProvider;

  public ReviewViewModel_Factory(Provider<BookingsRepository> bookingsProvider,
      Provider<SafetyRepository> safetyProvider) {
    this.bookingsProvider = bookingsProvider;
    this.safetyProvider = safetyProvider;
  }

  @Override
  public ReviewViewModel get() {
    // Bookings is read before safety, matching the constructor's parameter order, and each call
    // yields a new view model.
    return newInstance(bookingsProvider.get(), safetyProvider.get());
  }

  public static ReviewViewModel_Factory create(Provider<BookingsRepository> bookingsProvider,
      Provider<SafetyRepository> safetyProvider) {
    return new ReviewViewModel_Factory(bookingsProvider, safetyProvider);
  }

  public static ReviewViewModel newInstance(BookingsRepository bookings, SafetyRepository safety) {
    return new ReviewViewModel(bookings, safety);
  }
}
