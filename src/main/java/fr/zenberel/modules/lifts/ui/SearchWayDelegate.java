/*
 * Binds a search field, a clear button and a result list in a PRLFragment's view to a
 * SearchAdapter built from a Domain. Typing filters the adapter and shows the list and button,
 * while an empty field hides both. Tapping a result builds a WayFragment for that way and adds it
 * to the owning PRLFragment.
 */
package fr.zenberel.modules.lifts.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter;
import fr.zenberel.modules.common.utils.UiUtils;
import fr.zenberel.modules.lifts.R;
import fr.zenberel.modules.lifts.core.model.Domain;
import fr.zenberel.modules.lifts.ui.adapter.SearchAdapter;

public class SearchWayDelegate implements TextWatcher, ArrayListRecyclerAdapter.OnClickListener<SearchAdapter.WayItem> {

    private SearchAdapter adapter;
    private final PRLFragment fragment;
    private EditText searchField;
    private RecyclerView recyclerView;
    private View closeBtn;

    /**
     * Views are looked up once, from the fragment's current view; if the fragment has no view yet,
     * none of the view fields are bound.
     */
    public SearchWayDelegate(PRLFragment fragment) {
        this.fragment = fragment;
        final View rootView = fragment.getView();
        if(rootView != null) {
            searchField = rootView.findViewById(R.id.search_field);
            searchField.addTextChangedListener(this);
            closeBtn = rootView.findViewById(R.id.close_search);
            closeBtn.setOnClickListener(v -> {
                // Emptying the text triggers onTextChanged with an empty string, which hides the
                // list and the button.
                searchField.setText("");
                searchField.clearFocus();
            });
            recyclerView = rootView.findViewById(R.id.search_list);
            UiUtils.addGrayDivider(recyclerView);
        }
    }

    public void setDomain(Domain domain) {
        // Each call replaces the adapter; the text already in the field is not applied to the new
        // one until the text changes again.
        adapter = new SearchAdapter( domain);
        adapter.setOnClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    public Domain getDomain() {
        return adapter == null ? null : adapter.getDomain();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // For example typing "a" sets filter "a" and shows both views, while deleting it hides
        // them and leaves the adapter's last filter as it was.
        if( s.toString().isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            closeBtn.setVisibility(View.GONE);
        } else {
            if(adapter != null) {
                adapter.setFilter(s.toString());
            }
            recyclerView.setVisibility(View.VISIBLE);
            closeBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(int position, SearchAdapter.WayItem item) {
        // The way's id comes from getFakeId with the station name, and the result's sector becomes
        // the new fragment's title.
        final WayFragment wayFragment = WayFragment_.builder().fakeId(item.way.getFakeId(item.station.getName()))
            .wayType(item.way.getWayType()).slopeMapId(item.station.getSlopeMapId()).build();
        wayFragment.setParent(fragment);
        wayFragment.setOverrideTitle(item.sector);
        fragment.addFragment(wayFragment);
        // Keyboard and list are hidden, but the typed text stays in the field.
        UiUtils.hideKeyboard(recyclerView);
        recyclerView.setVisibility(View.GONE);
    }
}
