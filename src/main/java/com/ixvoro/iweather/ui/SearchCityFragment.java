/*
 * Shows a bottom sheet where the user types a city name, runs a search and taps a result to add
 * that city. The search state lives in SearchCityViewModel. The fragment sends it a query on the
 * keyboard's search action, clears its results when the text is emptied, and forwards taps on a
 * result row. Three LiveData streams drive the UI: the result list feeds the recycler adapter,
 * while the no-result flag and the search status both set the single message view, and the QUIT
 * status closes the sheet. Once the dialog is shown, the sheet is stretched to the display height
 * and set to skip its collapsed state.
 */
package com.ixvoro.iweather.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.adapter.RecyclerAdapterFactory;
import androidx.arch.ui.recycler.binder.ViewInjector;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.arch.ui.recycler.listener.ViewEventPerformer;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.renrafen.lib.weatherdata.core.module.city.CityData;
import com.ixvoro.iweather.R;
import com.ixvoro.iweather.ui.widget.SearchBar;
import com.ixvoro.iweather.viewmodel.SearchCityViewModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class SearchCityFragment extends BottomSheetDialogFragment {
    public static final String TAG = "SearchCityFragment";

    public static SearchCityFragment newInstance() {
        return new SearchCityFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_city, container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView cancelView = view.findViewById(R.id.searchCityCancel);
        SearchBar searchBar = view.findViewById(R.id.searchCitySearchBar);
        // The keyboard is requested as soon as the view exists, so the user can type at once.
        searchBar.showKeyBoard();
        final TextView searchCityNoResult = view.findViewById(R.id.searchCityNoResult);
        RecyclerView resultRecyclerView = view.findViewById(R.id.searchCityResultRv);
        // The view model is scoped to this fragment, so each sheet gets its own search state, and
        // that state survives configuration changes while the fragment lives.
        SearchCityViewModel searchCityViewModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(requireActivity().getApplication())).get(SearchCityViewModel.class);
        // This is a single-type adapter. Every row inflates item_search_result, the injector
        // writes the city's showAddressName into the row's text view, and the performer attaches
        // the click handler to the holder.
        RecyclerAdapter<CityData> searchResultAdapter = RecyclerAdapterFactory.<CityData>asSingle(
                R.layout.item_search_result).injector(new ViewInjector.Target<CityData>() {
            @Override
            public void onBindViewHolder(RecyclerAdapter<CityData> adapter, CityData cityData, ViewTypeHolder holder, List<Object> payloads) {
                ((TextView) holder.getFinder().find(R.id.searchResultItemText)).setText(cityData.showAddressName);
            }

            @Override
            public void onUnbindViewHolder(RecyclerAdapter<CityData> adapter, ViewTypeHolder holder) {

            }
        }).performer(new ViewEventPerformer<CityData>() {
            @Override
            public void onPerformEvent(RecyclerAdapter<CityData> adapter, ViewTypeHolder holder, ViewGroup parent) {
                // The position is read when the click happens, not when the handler is attached,
                // so a reused row adds the city it currently shows.
                holder.getFinder().click(v -> searchCityViewModel.performAddCity(adapter.getItem(holder.getAdapterPosition())));
            }
        }).adapt();
        resultRecyclerView.setAdapter(searchResultAdapter);
        // This observer and the status observer below both control searchCityNoResult, so
        // whichever fires last decides whether it is visible.
        searchCityViewModel.getSearchNoResultLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean noResult) {
                searchCityNoResult.setVisibility(noResult ? View.VISIBLE : View.GONE);
            }
        });
        searchCityViewModel.getSearchResultLiveData().observe(this, new Observer<List<CityData>>() {
            @Override
            public void onChanged(List<CityData> cityData) {
                // The whole list is replaced and every row is redrawn, with no per-item change
                // animations.
                searchResultAdapter.updateData(cityData);
                searchResultAdapter.notifyDataSetChanged();
            }
        });
        searchCityViewModel.getSearchStatusLiveData().observe(this, new Observer<SearchCityViewModel.SearchStatus>() {
            @Override
            public void onChanged(SearchCityViewModel.SearchStatus searchStatus) {
                // Each status maps to the message view: SEARCHING shows verify_city,
                // SEARCH_NO_RESULT shows no_result, SEARCH_HAS_RESULT and NORMAL hide it, and QUIT
                // dismisses the sheet. A null status or any other value leaves the view as it is.
                if (searchStatus == SearchCityViewModel.SearchStatus.SEARCHING) {
                    searchCityNoResult.setText(R.string.verify_city);
                    searchCityNoResult.setVisibility(View.VISIBLE);
                } else if (searchStatus == SearchCityViewModel.SearchStatus.SEARCH_HAS_RESULT) {
                    searchCityNoResult.setVisibility(View.GONE);
                } else if (searchStatus == SearchCityViewModel.SearchStatus.SEARCH_NO_RESULT) {
                    searchCityNoResult.setText(R.string.no_result);
                    searchCityNoResult.setVisibility(View.VISIBLE);
                } else if (searchStatus == SearchCityViewModel.SearchStatus.NORMAL) {
                    searchCityNoResult.setVisibility(View.GONE);
                } else if (searchStatus == SearchCityViewModel.SearchStatus.QUIT) {
                    dismiss();
                }
            }
        });
        searchBar.setSearchActionListener(new SearchBar.SearchActionListener() {
            @Override
            public void onTextChanged(String text) {

            }

            @Override
            public void onVoiceSearch() {

            }
        });
        // Only the keyboard's search action starts a query, using the field's full text. Returning
        // true consumes the action, and returning false for other actions lets default handling
        // run.
        searchBar.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchCityViewModel.performSearch(textView.getText().toString());
                return true;
            }
            return false;
        });
        // Emptying the field clears the previous results. Non-empty text does nothing until the
        // search action is pressed.
        searchBar.setSearchActionListener(new SearchBar.SearchActionListener() {
            @Override
            public void onTextChanged(String text) {
                if (TextUtils.isEmpty(text)) {
                    searchCityViewModel.clearSearchResult();
                }
            }

            @Override
            public void onVoiceSearch() {

            }
        });
        // Cancel closes the sheet without calling the view model.
        cancelView.setOnClickListener(v -> dismiss());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //this forces the sheet to appear at max height even on landscape
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The sheet is sized in onShow, when the shown dialog has its design_bottom_sheet
        // container in place.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                setupFullHeight((BottomSheetDialog) dialogInterface);
            }
        });
        return dialog;
    }

    /**
     * @param bottomSheetDialog 让BottomSheetDialog处于全高途径
     */
    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        // design_bottom_sheet is the Material container that wraps the fragment's layout. Its
        // background is set to R.color.trans, so only the fragment's own layout paints the sheet.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundColor(getResources().getColor(R.color.trans));
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        // The height comes from the system display metrics, not from this window or the parent.
        // For example, a display 2400 px tall gives a sheet 2400 px tall.
        int windowHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        // Peeking at the full height makes the sheet open fully expanded. Skipping the collapsed
        // state means that dragging it down hides it rather than stopping partway.
        behavior.setSkipCollapsed(true);
        behavior.setPeekHeight(windowHeight);
    }
}
