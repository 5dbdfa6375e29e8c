/*
 * Shows stores as markers on a Google Map, shows a custom info window for the tapped marker, and
 * switches between a delivery tab and an in-store check-in tab. onCreateView binds views, tabs,
 * filters and listeners and requests the map asynchronously. onMapReady then draws the first
 * markers from the "stores" argument and installs the info window and click handlers. Markers and
 * their stores live in two parallel lists, and each marker's snippet holds its store's index,
 * which every info window handler reads back. Filter changes arrive as a local broadcast, received
 * only between onResume and onPause, and rebuild the markers from StoreUtility's store list.
 */
package net.norlario.colmapp.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.AbstractAdapter;
import net.norlario.colmapp.adapters.FilterAdapter;
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository;
import net.norlario.colmapp.clean.features.addeditaddress.AddEditAddressActivity;
import net.norlario.colmapp.clean.features.coupon.CouponActivity;
import net.norlario.colmapp.clean.features.main.DeprecatedHomeOperations;
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity;
import net.norlario.colmapp.clean.features.preshoppingcart.PreShoppingCartActivity;
import net.norlario.colmapp.clean.features.shoppingcart.ShoppingCartActivity;
import net.norlario.colmapp.clean.features.storelist.StoreListActivity;
import net.norlario.colmapp.core.ColmappActivity;
import net.norlario.colmapp.core.ColmappApplication;
import net.norlario.colmapp.core.ColmappFragment;
import net.norlario.colmapp.model.entities.Address;
import net.norlario.colmapp.model.entities.Colmado;
import net.norlario.colmapp.model.entities.MapFilter;
import net.norlario.colmapp.presenter.HomePresenter;
import net.norlario.colmapp.utils.ColmappCallBack;
import net.norlario.colmapp.utils.ColmappPreferences;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.utils.address.AddressUtility;
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility;
import net.norlario.colmapp.utils.checkin.CheckinModal;
import net.norlario.colmapp.utils.location.LocationUtility;
import net.norlario.colmapp.utils.map.MapUtility;
import net.norlario.colmapp.utils.map.OnInfoWindowElemTouchListener;
import net.norlario.colmapp.utils.orders.OrdersUtility;
import net.norlario.colmapp.utils.store.StoreState;
import net.norlario.colmapp.utils.store.StoreUtility;
import net.norlario.colmapp.view.components.MapWrapperLayout;
import net.norlario.colmapp.view.store.SuggestStoreActivity;

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) in onCreateView delivers the map to
 * onMapReady.
 */
public class HomeMapFragment extends ColmappFragment<HomePresenter> implements OnMapReadyCallback {

    private static final String TAG = HomeMapFragment.class.getName();
    private GoogleMap googleMap;
    private BitmapDescriptor storeIcon;
    private BitmapDescriptor storeIconClosed;
    private List<Colmado> stores;
    /**
     * Static, so the view is shared by every instance of this fragment; onCreateView detaches the
     * previous view from its parent before inflating a new one.
     */
    private static View rootView;
    private BroadcastReceiver broadcastReceiver;

    private TextView infoStoreName;
    private ImageButton storeHeartIcon ;
    private ImageView paymentMethodCreditCard;
    private TextView notAvailableStoreTextView;
    private RatingBar storeRating;

    private ViewGroup infoWindow;

    private ImageButton backButton;
    private TabLayout deliveryAndInStoreTabLayout;
    private OnInfoWindowElemTouchListener infoButtonListener;
    /**
     * Parallel to storeHolder: the marker at index k belongs to the store at index k, because both
     * addMarker overloads append to the two lists together.
     */
    private List<Marker> storeMarker = new ArrayList<>();
    /**
     * Looked up by the index stored in each marker's snippet, so it must be cleared whenever the
     * map is cleared and refilled in the same order as the markers.
     */
    private List<Colmado> storeHolder = new ArrayList<>();
    /**
     * The same MapFilter objects are given to FilterAdapter, so state changes made here through
     * cleareFilters are what the adapter displays.
     */
    private List<MapFilter> mapFilters = MapUtility.getMapFilters();

    private RecyclerView      filterList;
    private ImageButton       filterBackButton;
    private Button            cleanFiltersButton;
    private AbstractAdapter<MapFilter> filterAdapter;
    private LinearLayoutManager filtersLayoutManager;

    private TextView addressTextView;
    private ImageView editLocationImageView;

    /**
     * Set only around the programmatic check-in tab selection in setStoreStateTabsAsSelected, so
     * that selection does not open the CheckinModal.
     */
    private boolean shouldOnlySelectCheckinTab = false;
    private MapWrapperLayout mapWrapperLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Removes the previously inflated view from its old parent before rootView is replaced.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // If inflation throws, rootView keeps its earlier value, either a view from an earlier
        // call or null, and that value is returned below.
        try {
            rootView = inflater.inflate(R.layout.fragment_map, container, false);
            mapWrapperLayout = (MapWrapperLayout) rootView.findViewById(R.id.mapInfoWindowLayer);

            storeIcon = BitmapDescriptorFactory.fromBitmap(MapUtility.getBitmapFromDrawable(getContext(), R.drawable.ic_store_open));
            storeIconClosed = BitmapDescriptorFactory.fromBitmap(MapUtility.getBitmapFromDrawable(getContext(), R.drawable.ic_store_closed));

            filterList = (RecyclerView) rootView.findViewById(R.id.filterList);
            filterBackButton = (ImageButton) rootView.findViewById(R.id.filterBackButton);
            cleanFiltersButton = (Button) rootView.findViewById(R.id.cleanFiltersButton);


            // Inflated with no parent because the map shows it as an info window; the same view is
            // refilled for whichever marker is tapped.
            infoWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.store_info_window , null);

            infoStoreName = (TextView) infoWindow.findViewById(R.id.infoStoreName);
            paymentMethodCreditCard = (ImageView) infoWindow.findViewById(R.id.paymentMethodCreditCard);
            notAvailableStoreTextView = (TextView) infoWindow.findViewById(R.id.notAvailableStoreTextView);

            storeRating = (RatingBar) infoWindow.findViewById(R.id.storeRating);
            storeHeartIcon = (ImageButton) infoWindow.findViewById(R.id.storeHeartIcon);

            // Requires arguments holding a "stores" list; this list is used only for the first set
            // of markers in onMapReady.
            stores = getArguments().getParcelableArrayList("stores");
            backButton = (ImageButton) rootView.findViewById(R.id.backButton);
            deliveryAndInStoreTabLayout = (TabLayout) rootView.findViewById(R.id.deliveryAndInStoreTabLayout);
            addressTextView = (TextView) rootView.findViewById(R.id.addressTextView);
            editLocationImageView = (ImageView) rootView.findViewById(R.id.editLocationImageView);

            setupToolbarViewPager();
            updateAddressTextView();

            // The map arrives later through onMapReady; until then both addMarker overloads do
            // nothing because googleMap is null.
            if (googleMap == null) {
                SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.map));

                if (mapFragment != null) {
                    mapFragment.getMapAsync(this);
                }
                mapWrapperLayout = (MapWrapperLayout) rootView.findViewById(R.id.mapInfoWindowLayer);
            }

            filterAdapter = new FilterAdapter(getContext(), R.layout.filter_item, mapFilters);
            filtersLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

            filterList.setLayoutManager(filtersLayoutManager);
            filterList.setAdapter(filterAdapter);

            // Receives touches on the info window and reports confirmed clicks with the marker set
            // in getInfoWindow; here a confirmed click only shows a toast.
            infoButtonListener = new OnInfoWindowElemTouchListener(infoWindow) {
                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    // Here we can perform some action triggered after clicking the button
                    Toast.makeText(getContext(), "I like store " + marker.getTitle() + "!!", Toast.LENGTH_SHORT).show();
                }
            };

            infoWindow.setOnTouchListener(infoButtonListener);

            // Rebuilds the markers from the current filters, then shows the clean-filters button
            // only when at least one filter is SELECTED. Example: if no filter is selected,
            // visibility stays GONE.
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "broadcast receiver Action:: " + intent.getAction());
                    if (ColmappPreferences.MAP_FILTER_UPDATED_BROADCAST.getProperty().equals(intent.getAction())) {
                        refreshMarkers();
                        int visibility = View.GONE;

                        for (MapFilter mapFilter : mapFilters) {
                            if ( MapFilter.State.SELECTED.equals(mapFilter.getState())) {
                                visibility = View.VISIBLE;
                                break;
                            }
                        }

                        cleanFiltersButton.setVisibility(visibility);
                    }
                }
            };

            // Scrolls the horizontal filter list back to its first item.
            filterBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    filtersLayoutManager.smoothScrollToPosition(filterList, null, 0);
                }
            });

            // Resets every filter and broadcasts the change, so the receiver above rebuilds all
            // markers and hides this button, but only while it is registered between onResume and
            // onPause.
            cleanFiltersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cleareFilters();
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(ColmappPreferences.MAP_FILTER_UPDATED_BROADCAST.getProperty()));
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrdersUtility.setDetailingOrder(null);
                    Intent intent = new Intent(getActivity(), PreHomeActivity.class);
                    // CLEAR_TOP with SINGLE_TOP returns to an existing PreHomeActivity in the task
                    // and closes the activities above it, instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    UIUtility.startActivity(getActivity(), intent);
                }
            });

            // Selecting tab 1 runs onTabSelected, which can open the CheckinModal because
            // shouldOnlySelectCheckinTab is false here. The address line then shows the store
            // name, so the store state must hold a store.
            if ( getActivity().getIntent().getBooleanExtra("isFromPreHome", false)) {

                deliveryAndInStoreTabLayout.getTabAt(1).select();
                addressTextView.setText(ColmappActivity.getStoreState().getStore().getName());
            }

            // Handles a check-in result that arrives through the activity's launch intent instead
            // of onActivityResult.
            if ( getActivity().getIntent().getBooleanExtra("isFromPreHomeCheckin", false)) {
                setSelectedStoreFromCheckInIntent(getActivity().getIntent());
            }

            // With an empty home menu list there is nothing to go back to, so the back button is
            // hidden.
            if ( Utility.getHomeMenuList().size() == 0) {
                backButton.setVisibility(View.GONE);
            }
            else {
                backButton.setVisibility(View.VISIBLE);
            }

        } catch (InflateException e) {
            // Inflation errors are logged and sent to Crashlytics instead of crashing the screen.
            Log.e(TAG, "error inflating map fragment", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 passes the result, which may be null, to the check-in handler. Code 102
        // updates the address, and the coupon code routes to a cart screen.
        switch ( requestCode) {
            case 100: {
                setSelectedStoreFromCheckinIntent(data);
                break;
            }
            // Acts only when the result carries a "defaultAddress" extra; a cancelled result with
            // null data changes nothing.
            case 102: {
                if ( data != null && data.getParcelableExtra("defaultAddress") != null) {
                    Address address = data.getParcelableExtra("defaultAddress");
                    updateAddress( address);

                    if ( ColmappApplication.FlowState.A.equals(ColmappApplication.getFlowState())) {

                    }
                }
                break;
            }
            case CouponActivity.APPLY_COUPON_REQUEST_CODE: {
                if ( data != null && data.getStringExtra("couponCode") != null) {

                    // Chooses the cart screen from the current store state. For IN_ONE_STORE, the
                    // cart repository is first bound to that store. Other states start nothing.
                    switch ( ColmappActivity.getStoreState().getStoreStateEnum()) {
                        case ALL_STORES:
                            UIUtility.startSubActivity(getActivity(), PreShoppingCartActivity.class);
                        break;
                        case CHECKIN:
                            UIUtility.startSubActivity(getActivity(), ShoppingCartActivity.class);
                        break;
                        case IN_ONE_STORE:
                            ShoppingCartRepository.INSTANCE.setStore( ColmappActivity.getStoreState().getStore()  );
                            UIUtility.startSubActivity(getActivity(), ShoppingCartActivity.class);
                        break;
                    }

                }
                break;
            }
        }
    }

    /**
     * Called with the activity's launch intent. A "store" extra puts the app into check-in for
     * that store and empties the cart. Flow A then opens that store's list, and flow B only shows
     * the store name. Without the extra, the delivery tab is selected again.
     */
    private void setSelectedStoreFromCheckInIntent(Intent data) {
        if ( data.getParcelableExtra("store") != null) {
            Colmado store = data.getParcelableExtra("store");
            ColmappActivity.setStoreState(new StoreState(StoreState.StoreStateEnum.CHECKIN, store));
            ShoppingCartUIUtility.getInstance().removeAll(getActivity());

            switch ( ColmappApplication.getFlowState()) {
                case A: {
                    Intent intent = new Intent(getActivity(), StoreListActivity.class);
                    intent.putExtra("store", store);
                    UIUtility.startSubActivity(getActivity(), intent);
                    break;
                }
                case B: {
                    addressTextView.setText(store.getName());
                    break;
                }
            }

        }
        else {
            switchBackToDeliveryMode();
        }
    }

    private void updateAddress(Address address) {
        // Example: label "Home" and formatted text "5 Main St" give "Home: 5 Main St".
        String addressLabelAndAddress = address.getAddress_label() + ": " + address.getAddressFormatText();
        addressTextView.setText( addressLabelAndAddress);
        // When the new address leaves no available store, the suggest-store screen is opened.
        List<Colmado> availableStores = StoreUtility.getAvailableStoresList(StoreUtility.getStoresList());
        if (availableStores.isEmpty()) {
            UIUtility.startSubActivity(getActivity(), SuggestStoreActivity.class);
        }
    }

    /**
     * Same handling as setSelectedStoreFromCheckInIntent, but a null result intent is accepted and
     * treated like a missing store.
     */
    private void setSelectedStoreFromCheckinIntent(Intent data) {
        if ( data == null || data.getParcelableExtra("store") == null) {
            switchBackToDeliveryMode();
        }
        else {
            Colmado store = data.getParcelableExtra("store");
            ColmappActivity.setStoreState(new StoreState(StoreState.StoreStateEnum.CHECKIN, store));
            ShoppingCartUIUtility.getInstance().removeAll(getActivity());

            switch ( ColmappApplication.getFlowState()) {
                case A: {
                    Intent intent = new Intent(getActivity(), StoreListActivity.class);
                    intent.putExtra("store", store);
                    UIUtility.startSubActivity(getActivity(), intent);
                    break;
                }
                case B: {
                    addressTextView.setText(store.getName());
                    break;
                }
            }

        }
    }

    /**
     * Selecting tab 0 goes through onTabSelected, which resets the store state to ALL_STORES, or
     * asks for an address if none is set.
     */
    public void switchBackToDeliveryMode() {
        deliveryAndInStoreTabLayout.getTabAt(0).select();
    }

    private void setupToolbarViewPager() {
        // The TabLayout's first child holds the tab views, so its children 0 and 1 are the
        // delivery and check-in tab views whose backgrounds are swapped on selection.
        final View firstTab = ((ViewGroup) deliveryAndInStoreTabLayout.getChildAt(0)).getChildAt(0);
        final View secondTab = ((ViewGroup) deliveryAndInStoreTabLayout.getChildAt(0)).getChildAt(1);
        if (getActivity() != null) {
            firstTab.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selected));
            secondTab.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.unselected));
        }
        deliveryAndInStoreTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        // The delivery tab needs a default address. Without one, the address
                        // editor opens and the tab colors and store state are left unchanged.
                        Address defaultAddress = AddressUtility.getInstance().getDefaultAddress();
                        if ( defaultAddress == null) {
                            Intent intent = new Intent(getActivity(), AddEditAddressActivity.class);
                            intent.putExtra("fromLogin", true);
                            intent.putExtra("hasNoDefaultAddress", true);
                            UIUtility.startSubActivity(getActivity(), intent);
                        }
                        else {
                            switchTabColors(firstTab, R.drawable.selected, secondTab, R.drawable.unselected);
                            // Leaving check-in clears the cart, so items from the checked-in store
                            // are not kept for delivery.
                            if ( ColmappActivity.getStoreState() != null
                                    && ColmappActivity.getStoreState().getStoreStateEnum().equals(StoreState.StoreStateEnum.CHECKIN)) {

                                ShoppingCartUIUtility.getInstance().removeAll(getActivity());
                            }
                            ColmappActivity.setStoreState(new StoreState(StoreState.StoreStateEnum.ALL_STORES, null));
                            updateAddressTextView();
                        }
                        break;
                    // The check-in tab uses a separate pair of backgrounds; the check-in state
                    // itself is set later by the modal's result or by an info window click.
                    case 1:
                        switchTabColors(firstTab, R.drawable.ontabselected, secondTab, R.drawable.ontabunselected);

                        // True only during setStoreStateTabsAsSelected, where the check-in state
                        // already exists and the modal is not needed.
                        if ( !shouldOnlySelectCheckinTab) {
                            new CheckinModal(getActivity(), R.layout.checkin_modal).show();
                        }
                            break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Runs after the listener is attached, so the initial selection goes through the same
        // handler.
        setStoreStateTabsAsSelected();
    }

    /**
     * Does nothing when the fragment has no activity, because the drawables are loaded through it.
     */
    private void switchTabColors(View firstTab,
                                 int firstTabDrawableResId,
                                 View secondTab,
                                 int secondTabDrawableResId) {

        if (getActivity() != null) {
            firstTab.setBackground(ContextCompat.getDrawable(getActivity(), firstTabDrawableResId));
            secondTab.setBackground(ContextCompat.getDrawable(getActivity(), secondTabDrawableResId));
        }
    }

    /**
     * Shows only the street of the default address, and an empty text when there is none.
     */
    public void updateAddressTextView() {
        Address defaultAddress = AddressUtility.getInstance().getDefaultAddress();
        if ( defaultAddress != null) {
            addressTextView.setText(defaultAddress.getStreet0());
        }
        else {
            addressTextView.setText("");
        }
    }

    /**
     * Calls getStoreStateEnum on the store state without a null check, so a store state must
     * already be set.
     */
    private void setStoreStateTabsAsSelected() {
        // The flag is set only around select() because TabLayout calls onTabSelected during that
        // call.
        if ( ColmappActivity.getStoreState().getStoreStateEnum() == StoreState.StoreStateEnum.CHECKIN) {
            shouldOnlySelectCheckinTab = true;
            deliveryAndInStoreTabLayout.getTabAt(1).select();
            shouldOnlySelectCheckinTab = false;
        }
        else {
            deliveryAndInStoreTabLayout.getTabAt(0).select();
        }
    }

    /**
     * Sets every filter to UNSELECTED and redraws the filter list; the markers change only when a
     * MAP_FILTER_UPDATED broadcast is handled.
     */
    private void cleareFilters() {
        for (MapFilter mapFilter : mapFilters) {
            mapFilter.setState( MapFilter.State.UNSELECTED);
        }
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so filter broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver,
                new IntentFilter(ColmappPreferences.MAP_FILTER_UPDATED_BROADCAST.getProperty()));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Requires the map to be ready, since googleMap.clear is called directly.
     */
    private void refreshMarkers() {
        googleMap.clear();
        storeMarker.clear();
        storeHolder.clear();
        for( int i = 0; i <StoreUtility.getStoresList().size(); i++) {

            Colmado store = StoreUtility.getStoresList().get(i);
            boolean shouldAddMarker = true;
            // A store stays visible only if it matches every filter that is not UNSELECTED. A
            // selected FAVORITES filter matches favorite stores, and a selected SUGGESTED filter
            // matches premium stores; any other such filter hides the store. Example: with
            // FAVORITES and SUGGESTED both selected, a favorite store that is not premium is
            // hidden. With no filter selected, every store is shown.
            for (MapFilter mapFilter : mapFilters) {

                if ( MapFilter.State.UNSELECTED.equals(mapFilter.getState())) {
                    continue;
                }

                if ( StoreUtility.isFavoriteStore(store)
                        && MapFilter.Type.FAVORITES.equals(mapFilter.getType())
                        && MapFilter.State.SELECTED.equals(mapFilter.getState())) {
                    continue;
                }

                if ( store.isPremium()
                        && MapFilter.Type.SUGGESTED.equals(mapFilter.getType())
                        && MapFilter.State.SELECTED.equals(mapFilter.getState())) {
                    continue;
                }

                shouldAddMarker = false;
            }

            // The icon comes from MapUtility using the filters, instead of the open or closed icon
            // picked by the two-argument addMarker.
            if ( shouldAddMarker) {
                // The snippet records the store's position in storeHolder. The info window
                // handlers read it back with storeHolder.get().
                addMarker(storeHolder.size(), store, MapUtility.getBitmapDescriptor(store, getLayoutInflater(), mapFilters));
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setTrafficEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Clears anything drawn before the first markers are added.
        this.googleMap.clear();

        // Centers the camera on the user, or on the default location when none is known.
        refreshLocation();

        // The index i must equal the store's position in storeHolder. Here that holds while every
        // earlier addMarker call added its marker.
        for( int i = 0; i < this.stores.size(); i++) {
            addMarker(i, this.stores.get(i));
        }

        this.googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

            @Override
            public View getInfoWindow(Marker marker) {


                // Markers without a title get no custom window. Returning null lets the map call
                // getInfoContents, which also returns null, so the map's default window is used.
                if( marker.getTitle() == null) return null;
                    Colmado store = storeHolder.get(Integer.parseInt(marker.getSnippet()));

                    infoStoreName.setText(store.getName());

                    if ( store.isTarjetaSupported() ) {
                        paymentMethodCreditCard.setVisibility(View.VISIBLE);
                    }
                    else {
                        paymentMethodCreditCard.setVisibility(View.GONE);
                    }


                    // The "not available" label shows unless the store is both available and open,
                    // the same test that picks the open icon in addMarker.
                    if ( store.isAvailability_status() && store.is_store_open()) {
                        notAvailableStoreTextView.setVisibility(View.GONE);
                    }
                    else {
                        notAvailableStoreTextView.setVisibility(View.VISIBLE);
                    }


                    storeRating.setRating(store.getRating());
                    updateFavoriteStoreIcon( store);

                    // Gives the touch listener the marker whose window is being shown, so its
                    // click callback reports the right store.
                    infoButtonListener.setMarker(marker);

                    // We must call this to set the current marker and infoWindow references
                    // to the MapWrapperLayout
                    mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                    return infoWindow;
                }
        });

        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker marker) {
                final Colmado store  = storeHolder.get(Integer.valueOf(marker.getSnippet()));

                // Only available, open stores can be entered. Their data is loaded first, and the
                // check-in state and store list screen are set only in the load callback.
                if ( store.isAvailability_status() && store.is_store_open()) {

                    DeprecatedHomeOperations.INSTANCE.initLoadByStore(getActivity(), store, new ColmappCallBack<Boolean>() {
                        @Override
                        public void onReady(Boolean value) {
                            marker.hideInfoWindow();
                            Intent intent = new Intent(getActivity(), StoreListActivity.class);
                            intent.putExtra("store", store);
                            ColmappActivity.setStoreState(new StoreState(StoreState.StoreStateEnum.CHECKIN, store));
                            UIUtility.startSubActivity(getActivity(), intent);
                        }
                    });
                }
                else {
                    Toast.makeText(getActivity(), "Esta tienda no está disponible", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Toggles the default address's favorite store. Example: favorite 12 and store id "12"
        // clears it; store id "7" sets it to 7. The store id must parse as an integer, and without
        // a default address nothing happens.
        this.googleMap.setOnInfoWindowLongClickListener(new GoogleMap.OnInfoWindowLongClickListener() {
            @Override
            public void onInfoWindowLongClick(Marker marker) {
                Colmado store  = storeHolder.get(Integer.valueOf(marker.getSnippet()));
                Address defaultAddress = AddressUtility.getInstance().getDefaultAddress();
                if (defaultAddress == null) {
                    return;
                }
                defaultAddress.getFavoriteStoreEntityId();

                if (defaultAddress.getFavoriteStoreEntityId() != null && defaultAddress.getFavoriteStoreEntityId() != null && store.getId().equals(defaultAddress.getFavoriteStoreEntityId().toString())) {
                    defaultAddress.setFavoriteStoreEntityId(null);
                } else {

                    defaultAddress.setFavoriteStoreEntityId(Integer.valueOf( store.getId()));
                }
            }
        });

        this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                refreshLocation();
                // Returning true consumes the click, so the map's own move to the user's location
                // is skipped and refreshLocation places the camera instead.
                return true;
            }
        });

    }

    private void refreshLocation() {
        renderUserLocationPin( LocationUtility.getCurrentLocation() );
    }

    /**
     * Red heart for the favorite store, white otherwise.
     */
    private void updateFavoriteStoreIcon(Colmado store) {
        if ( StoreUtility.isFavoriteStore(store)) {
            storeHeartIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_red_24dp));
        }
        else {
            storeHeartIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_24dp));
        }
    }

    private void renderUserLocationPin(Location location) {

        // A missing location, or a latitude or longitude of exactly 0.0, is treated as unknown.
        // Example: latitude 0.0 with any longitude falls back to the default location.
        if ( location == null || "0.0".equals(String.valueOf(location.getLatitude())) || "0.0".equals(String.valueOf(location.getLongitude())) ) {
            location = LocationUtility.getDefaultLocation();
        }

        // Animates the camera to the chosen point at zoom 15 without placing a pin.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(15)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Uses the open icon only when the store is both available and open, otherwise the closed
     * icon. The latitude and longitude strings must parse as doubles, or Double.parseDouble
     * throws.
     */
    public void addMarker(int i, Colmado store) {

        if( this.googleMap != null) {
            LatLng storePosition = new LatLng(Double.parseDouble(store.getLatitude()),  Double.parseDouble(store.getLongtitude()));
            BitmapDescriptor icon = (store.isAvailability_status() && store.is_store_open()) ? storeIcon : storeIconClosed;

            Marker marker = this.googleMap.addMarker(new MarkerOptions()
                    .position(storePosition)
                    .title(store.getName())
                    .icon(icon)
                    .snippet(String.valueOf(i))
            );

            // The marker and its store are appended together, only when the map returned a marker,
            // to keep the two lists aligned.
            if ( marker != null) {
                this.storeMarker.add(marker);
                this.storeHolder.add(store);
            }
        }
    }

    /**
     * Same as the other addMarker, but the caller supplies the icon.
     */
    public void addMarker(int i, Colmado store, BitmapDescriptor icon) {

        if( this.googleMap != null) {
            LatLng storePosition = new LatLng(Double.parseDouble(store.getLatitude()),  Double.parseDouble(store.getLongtitude()));
            Marker marker = this.googleMap.addMarker(new MarkerOptions()
                    .position(storePosition)
                    .title(store.getName())
                    .icon(icon)
                    .snippet(String.valueOf(i))
            );
            if ( marker != null) {
                this.storeMarker.add(marker);
                this.storeHolder.add(store);
            }
        }
    }

    /**
     * Resets filters, hides the clean-filters button and redraws every store with the open or
     * closed icon, then recenters the camera. The map must already be ready.
     */
    public void refreshMap() {
        cleareFilters();
        cleanFiltersButton.setVisibility(View.GONE);
        googleMap.clear();
        storeMarker.clear();
        storeHolder.clear();
        // The loop index matches storeHolder only because both lists were just cleared and each
        // added marker appends once.
        for( int i = 0; i <StoreUtility.getStoresList().size(); i++) {
            addMarker(i, StoreUtility.getStoresList().get(i));
        }

        refreshLocation();
    }

    /**
     * When the fragment becomes visible, shows the toolbar with a back button and hides the one
     * without it. The cart frame is shown when the cart has items, and this method never hides it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if ( isVisibleToUser && getActivity() != null) {
            View toolbar = getActivity().findViewById(net.obvirix.R.id.toolbar);
            View toolbarNoBack = getActivity().findViewById(R.id.toolbarNoBack);

            toolbar.setVisibility(View.VISIBLE);
            toolbarNoBack.setVisibility(View.GONE);

            if ( !ShoppingCartRepository.INSTANCE.isCartEmpty()) {

                getActivity().findViewById(R.id.shoppingCartFrameLayout).setVisibility(View.VISIBLE);
            }
        }
    }
}
