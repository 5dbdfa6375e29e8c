/*
 * Shows a category's subcategories in a three-column grid. newInstance packs a category, its
 * subcategory list and an event session into the fragment's argument bundle, and onCreateView
 * reads them back under the same keys to build a SubCategoryAdapter. While the fragment is active,
 * each emission of the adult-status observer from UserUtility hands the adapter its own data
 * again. If inflation fails, the error is logged and reported to Crashlytics, and the returned
 * view is null.
 */
package net.norlario.colmapp.view.main;

import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.SubCategoryAdapter;
import net.norlario.colmapp.clean.data.models.prehome.EventSession;
import net.norlario.colmapp.core.ColmappFragment;
import net.norlario.colmapp.model.entities.Category;
import net.norlario.colmapp.utils.user.UserUtility;

public class CategoriesHolderFragment extends ColmappFragment {
    private static final String TAG = CategoriesHolderFragment.class.getName();

    /**
     * These keys are shared by newInstance and onCreateView, so renaming one side breaks the
     * lookup.
     */
    private static final String CATEGORY_BUNDLE_KEY = "CATEGORY_BUNDLE_KEY";
    private static final String CATEGORY_LIST_BUNDLE_KEY = "CATEGORY_LIST_BUNDLE_KEY";
    private static final String EVENT_SESSION_BUNDLE_KEY = "EVENT_SESSION_BUNDLE_KEY";


    private RecyclerView subCategoriesList;
    private View rootView;
    private SubCategoryAdapter categoriesAdapter;
    private List<Category> categories;

    /**
     * Passing data through setArguments lets the framework restore it when it recreates the
     * fragment; a null subCategories list leaves the grid empty.
     */
    public static CategoriesHolderFragment newInstance(Category category,
                                                       ArrayList<Category> subCategories,
                                                       EventSession eventSession) {
        CategoriesHolderFragment fragment = new CategoriesHolderFragment();
        Bundle args = new Bundle();
        args.putParcelable(CATEGORY_BUNDLE_KEY, category);
        args.putParcelableArrayList(CATEGORY_LIST_BUNDLE_KEY, subCategories);
        args.putParcelable(EVENT_SESSION_BUNDLE_KEY, eventSession);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.subcategories_list_layout, container, false);
            subCategoriesList = rootView.findViewById(R.id.subCategoryList);
            // With nested scrolling off, an enclosing scrolling parent handles the scroll gestures
            // instead of this list.
            subCategoriesList.setNestedScrollingEnabled(false);
            subCategoriesList.setLayoutManager(new GridLayoutManager(getContext(), 3));

            // This requires construction through newInstance, because without arguments
            // getArguments() returns null and the NullPointerException is not caught below.
            Category category = getArguments().getParcelable(CATEGORY_BUNDLE_KEY);

            ArrayList<Category> subCategories = getArguments()
                    .getParcelableArrayList(CATEGORY_LIST_BUNDLE_KEY);

            EventSession eventSession = getArguments().getParcelable(EVENT_SESSION_BUNDLE_KEY);


            // A null list creates neither an adapter nor an observer.
            if (subCategories != null) {
                categoriesAdapter = new SubCategoryAdapter(
                        category, subCategories, getActivity(), eventSession);
                subCategoriesList.setAdapter(categoriesAdapter);

                // The emitted value is ignored, and resetting the adapter with its own category
                // and list forces the grid to rebind.
                UserUtility.getIsAdultObserver().observe(this, aBoolean -> categoriesAdapter
                        .setData(categoriesAdapter.category, categoriesAdapter.categories));
            }
        } catch (InflateException e) {
            Log.e(TAG, "error inflating view", e);
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return rootView;
    }

    /**
     * This only stores the list; the grid built in onCreateView comes from the argument bundle.
     */
    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
}
