/*
 * Builds the search tab: a list of category cards and a text box that offers products as the user
 * types. onCreateView gathers the product search helper, an event logger and the current event
 * session, then inflates the layout, fills in the views in setUpValues and attaches listeners in
 * setUpEvents, in that order since the listeners use the views and helper. Picking a suggestion or
 * pressing search looks up matching products, logs the search and opens the products screen with
 * them and the session. When the tab becomes visible the activity's cart list is hidden.
 */
package net.norlario.colmapp.view.search;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.AbstractAdapter;
import net.norlario.colmapp.adapters.SearchCategoriesListAdapter;
import net.norlario.colmapp.clean.data.models.prehome.EventSession;
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository;
import net.norlario.colmapp.clean.usecases.search.AutoCompleteSearchAdapter;
import net.norlario.colmapp.clean.utils.logging.EventLogger;
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl;
import net.norlario.colmapp.core.ColmappFragment;
import net.norlario.colmapp.model.entities.Category;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.category.CategoryUtility;
import net.norlario.colmapp.utils.product.ProductHelper;
import net.norlario.colmapp.utils.product.ProductsUIUtility;

public class SearchFragment extends ColmappFragment {

    private static final String TAG = SearchFragment.class.getName();
    private View rootView;
    private AutoCompleteTextView autoCompleteTextView;
    private TextView toolbarNoBackTitle;
    private RecyclerView categoriesCards;
    private AbstractAdapter<Category> categoryAbstractAdapter;
    /**
     * Written with its full name because the simple name SearchHelper would resolve to the
     * different class of that name in this package.
     */
    private net.norlario.colmapp.clean.usecases.search.SearchHelper searchHelper;

    private EventSession eventSession;

    private AutoCompleteSearchAdapter autoCompleteAdapter;
    private EventLogger eventLogger;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Rebuilt on each onCreateView from what ProductHelper.getProducts returns at that moment.
        searchHelper = new net.norlario.colmapp.clean.usecases.search.SearchHelper(ProductHelper.getProducts());

        // Without a context no logger is made, and the suggestion click handler then skips the
        // result-click event.
        if (getContext() != null) {
            eventLogger = new EventLoggerImpl(getContext());
        }

        eventSession = EventSessionRepository.INSTANCE.getEventSession();

        // The view may be kept from an earlier call; detach it from its previous parent before
        // reuse.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }

        try {
            rootView = inflater.inflate(R.layout.fragment_search, container, false);
            categoriesCards = rootView.findViewById(R.id.categoriesCards);
            autoCompleteTextView = rootView.findViewById(R.id.autoCompleteTextView);
            toolbarNoBackTitle = rootView.findViewById(R.id.toolbarNoBackTitle);
            setUpValues();
            setUpEvents();
        } catch (InflateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return rootView;
    }

    private void setUpValues() {
        toolbarNoBackTitle.setText(getResources().getString(R.string.search_fragment_title));

        // The category adapter is created once per fragment instance and reused when the view is
        // rebuilt, so it keeps the session read the first time.
        if (categoryAbstractAdapter == null) {
            categoryAbstractAdapter = new SearchCategoriesListAdapter(getActivity(), R.layout.category_card_item, CategoryUtility.getCategories(), eventSession);
        }
        categoriesCards.setLayoutManager(new LinearLayoutManager(getActivity()));
        categoriesCards.setAdapter(categoryAbstractAdapter);

        autoCompleteAdapter = new AutoCompleteSearchAdapter(getContext(), searchHelper, android.R.layout.simple_dropdown_item_1line);
        autoCompleteTextView.setAdapter(autoCompleteAdapter);

    }

    private void setUpEvents() {

        autoCompleteTextView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The dropdown item is a Product; its name is searched again with the second argument
            // true, and the count of results goes to the search log.
            Product value = ((Product) adapterView.getItemAtPosition(i));
            List<Product> potentialProducts = searchHelper.searchProductEntityByKey(value.getName(), true);
            Log.d(TAG, "products::" + potentialProducts);
            LogEventUtility.logSearch(value.getName(), potentialProducts.size());
            if (eventLogger != null) eventLogger.logClickOnSearchBarResult(value.getName());
            ProductsUIUtility.startProductsActivity(getActivity(), potentialProducts, null, value.getName(), null, eventSession);
        });

        autoCompleteTextView.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // IME_NULL covers the hardware Enter key. The second argument is true only when text
            // was typed, so an empty box searches with false.
            if (EditorInfo.IME_ACTION_SEARCH == actionId || actionId == EditorInfo.IME_NULL) { // IME_NULL for enter
                String value = textView.getText().toString();
                List<Product> potentialProducts = searchHelper.searchProductsByName(value, !value.isEmpty());
                Log.d(TAG, "products::" + potentialProducts);
                LogEventUtility.logSearch(value, potentialProducts.size());
                ProductsUIUtility.startProductsActivity(getActivity(), potentialProducts, null, value, null, eventSession);
                return true;
            }
            return false;
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs when the pager shows or hides this tab; getActivity is checked because the hint can
        // arrive before the fragment is attached.
        if (isVisibleToUser && getActivity() != null)
            getActivity().findViewById(R.id.cartListLayout).setVisibility(View.GONE);
    }

}
