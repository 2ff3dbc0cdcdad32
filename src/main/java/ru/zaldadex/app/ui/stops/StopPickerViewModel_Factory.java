/*
 * Builds StopPickerViewModel instances: create() wraps a StopsRepository provider, and get()
 * passes that provider's repository to newInstance(), which runs the constructor.
 */
package ru.zaldadex.app.ui.stops;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.StopsRepository;

public final class StopPickerViewModel_Factory implements Factory<StopPickerViewModel> {
  private final Provider<StopsRepository> stopsProvider;

  public StopPickerViewModel_Factory(Provider<StopsRepository> stopsProvider) {
    this.stopsProvider = stopsProvider;
  }

  @Override
  public StopPickerViewModel get() {
    // Each call builds a new view model and reads the provider again, so nothing is cached in this
    // factory.
    return newInstance(stopsProvider.get());
  }

  public static StopPickerViewModel_Factory create(Provider<StopsRepository> stopsProvider) {
    return new StopPickerViewModel_Factory(stopsProvider);
  }

  public static StopPickerViewModel newInstance(StopsRepository stops) {
    return new StopPickerViewModel(stops);
  }
}
