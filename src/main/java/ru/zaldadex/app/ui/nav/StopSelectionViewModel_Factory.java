/*
 * Builds StopSelectionViewModel instances for Dagger from a single StopSelectionStore provider.
 * The constructor or create() keeps the provider. Each get() call reads the provider once and
 * hands the store to newInstance, which calls the view model constructor.
 */
package ru.zaldadex.app.ui.nav;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.StopSelectionStore;

public final class StopSelectionViewModel_Factory implements Factory<StopSelectionViewModel> {
  private final Provider<StopSelectionStore> selectionProvider;

  public StopSelectionViewModel_Factory(Provider<StopSelectionStore> selectionProvider) {
    this.selectionProvider = selectionProvider;
  }

  @Override
  public StopSelectionViewModel get() {
    return newInstance(selectionProvider.get());
  }

  public static StopSelectionViewModel_Factory create(
      Provider<StopSelectionStore> selectionProvider) {
    return new StopSelectionViewModel_Factory(selectionProvider);
  }

  public static StopSelectionViewModel newInstance(StopSelectionStore selection) {
    return new StopSelectionViewModel(selection);
  }
}
