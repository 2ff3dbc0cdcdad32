/*
 * Creates SearchViewModel instances from three stored providers: search repository, stop selection
 * store and request edit store. The constructor only keeps the providers. Each get() pulls a
 * current value from every provider and passes them to newInstance, so each call produces a new
 * view model. The static create and newInstance let wiring code build the factory or construct the
 * view model straight from resolved dependencies.
 */
package ru.zaldadex.app.ui.search;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ru.zaldadex.app.data.repo.RequestEditStore;
import ru.zaldadex.app.data.repo.SearchRepository;
import ru.zaldadex.app.data.repo.StopSelectionStore;

public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final Provider<SearchRepository> searchProvider;

  private final Provider<StopSelectionStore> selectionProvider;

  private final Provider<RequestEditStore> editStoreProvider;

  public SearchViewModel_Factory(Provider<SearchRepository> searchProvider,
      Provider<StopSelectionStore> selectionProvider,
      Provider<RequestEditStore> editStoreProvider) {
    this.searchProvider = searchProvider;
    this.selectionProvider = selectionProvider;
    this.editStoreProvider = editStoreProvider;
  }

  @Override
  public SearchViewModel get() {
    // Arguments follow newInstance's parameter order (search, selection, edit store), so both
    // sides must change together.
    return newInstance(searchProvider.get(), selectionProvider.get(), editStoreProvider.get());
  }

  public static SearchViewModel_Factory create(Provider<SearchRepository> searchProvider,
      Provider<StopSelectionStore> selectionProvider,
      Provider<RequestEditStore> editStoreProvider) {
    return new SearchViewModel_Factory(searchProvider, selectionProvider, editStoreProvider);
  }

  public static SearchViewModel newInstance(SearchRepository search,
      StopSelectionStore selection, RequestEditStore editStore) {
    return new SearchViewModel(search, selection, editStore);
  }
}
