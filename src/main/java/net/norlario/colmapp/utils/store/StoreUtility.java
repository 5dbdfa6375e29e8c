/*
 * Holds the store data shared by the app in static fields. This includes the stores for each
 * address, the flat store list, product lists, cached store details, the selected store, the
 * check-in store and two flags. It also computes each store's cart total and formats distances. A
 * lazily created singleton adds an id-keyed store map and lookups that depend on the flat list.
 */
package net.norlario.colmapp.utils.store;

import android.content.Context;
import android.widget.RadioButton;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.dto.StoresByProductsRequest;
import net.norlario.colmapp.model.dto.StoresByProductsResponse;
import net.norlario.colmapp.model.entities.Address;
import net.norlario.colmapp.model.entities.Colmado;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.address.AddressUtility;
import net.norlario.colmapp.utils.location.LocationUtility;
import net.norlario.colmapp.utils.product.ProductHelper;

import org.json.JSONArray;

public class StoreUtility {

   private static final String TAG = StoreUtility.class.getName();

    public static final String STORE_NOT_AVAILABLE = "No Disponible";

    /**
     * Created on the first call to getInstance; synchronized so that concurrent first calls create
     * only one instance.
     */
    private static StoreUtility ourInstance;

    /**
     * Keyed by the address entity id, as read through the selected address.
     */
    private static Map<String, List<Colmado>> storesByAddress = new HashMap<>();

    private static List<Colmado> storesList = new ArrayList<>();

    private static Map<String, List<Product>> productsListByAddress = new HashMap<>();

    /**
     * Keyed by the address id passed to insertCacheColmado, holding one store per address.
     */
    private static Map<String, Colmado> storeDetailCache = new HashMap<>();

    private static RadioButton selectedStoreRadio;

    private static Colmado selectedStore;

    private static Colmado checkinColmado;

    private static Boolean isCommingFromSelectStore = false;

    private static Boolean isUpdatingOrderColmado = false;

    /**
     * Instance map from store id to store. Unlike the static list, it is never cleared.
     */
    private Map<String, Colmado> stores = new HashMap<>();

    /**
     * Always two decimals, for example 3.14159 gives "3.14" and 0.5 gives "0.50".
     */
    public static final NumberFormat FORMATTER_DISTANCE = new DecimalFormat("#0.00");

    private StoreUtility() {
    }

    public static synchronized StoreUtility getInstance() {
        if (ourInstance == null) {
            ourInstance = new StoreUtility();
        }
        return ourInstance;
    }

    public Map<String, Colmado> getStores() {
        return stores;
    }

    /**
     * The list is replaced with the new stores. The map only adds or overwrites by id, so stores
     * from earlier loads stay in it.
     */
    public void loadStoresMap(List<Colmado> stores) {
        storesList.clear();
        storesList.addAll(stores);
        for (Colmado colmado : stores) {
            this.stores.put(colmado.getId(), colmado);
        }
    }

    /**
     * A new map is assigned, so callers that still hold the old map do not see the reset.
     */
    public static void resetStoresByAddress() {
        storesByAddress = new HashMap<>();
    }

    public static Map<String, List<Colmado>> getStoresByAddress() {
        return storesByAddress;
    }

    public static RadioButton getSelectedStoreRadio() {
        return selectedStoreRadio;
    }

    public static void setSelectedStoreRadio(RadioButton selectedStoreRadio) {
        StoreUtility.selectedStoreRadio = selectedStoreRadio;
    }

    public static Colmado getSelectedStore() {
        try {
            return selectedStore;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Clears the flag on the previous store before flagging the new one. Passing the same store
     * clears and then sets it, so it ends up selected, and passing null just deselects.
     */
    public static void setSelectedStore(Colmado selectedStore) {
        if (StoreUtility.selectedStore != null) {
            StoreUtility.selectedStore.setSelected(false);
        }
        StoreUtility.selectedStore = selectedStore;
        if (selectedStore != null) {
            selectedStore.setSelected(true);
        }
    }

    public static Boolean getIsCommingFromSelectStore() {
        return isCommingFromSelectStore;
    }

    public static void setIsCommingFromSelectStore(Boolean isCommingFromSelectStore) {
        StoreUtility.isCommingFromSelectStore = isCommingFromSelectStore;
    }

    public static Boolean getIsUpdatingOrderColmado() {
        return isUpdatingOrderColmado;
    }

    public static void setIsUpdatingOrderColmado(Boolean isUpdatingOrderColmado) {
        StoreUtility.isUpdatingOrderColmado = isUpdatingOrderColmado;
    }

    /**
     * Returns the ids of the selected address's stores as a JSON array, for example ["12","40"].
     * If no address is selected or it has no list, the exception is caught and "[]" is returned.
     */
    public static String getSelectedAddressStoresJson(){
        JSONArray array = new JSONArray();
        try{
            List<Colmado> stores = getStoresByAddress().get(LocationUtility.getSelectedAddress().getEntity_id());
            for(int i = 0; i < stores.size() ; i++){
                array.put(stores.get(i).getId());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * For each store, total = sum of store price × cart qty over the matching cart products. For
     * example, qty 2 at a store price of 3.50 adds 7.00. Coupon products use their own cart price,
     * so they add the same amount to every store.
     */
    public static void updateAllStoresTotal() {
        if (LocationUtility.getSelectedAddress() != null) {
            List<Colmado> stores = getStoresByAddress().get(LocationUtility.getSelectedAddress().getEntity_id());
            if (stores == null) {
                return;
            }
            for (Colmado colmado : stores) {

                // Stores without a product list keep their previous cost.
                if (colmado.getProducts() == null) {
                    continue;
                }

                double total = 0;
                for (Product cartProduct : ProductHelper.getCart().getProducts()) {
                    if (!cartProduct.isFromCoupon()) {
                        for (Product colmadoProduct : colmado.getProducts()) {
                            // A cart product that the store lacks adds nothing, so that store's
                            // total can be lower than others.
                            if (colmadoProduct.getEntityId().equals(cartProduct.getEntityId())) {
                                double price = colmadoProduct.getPrice().doubleValue();
                                int qty = cartProduct.getQty();
                                total += price * qty;
                            }
                        }
                    } else {
                        double price = cartProduct.getPrice().doubleValue();
                        int qty = cartProduct.getQty();
                        total += price * qty;
                    }
                }
                colmado.setCost(total);
            }
        }
    }

    public static Map<String, Colmado> getStoreDetailCache() {
        return storeDetailCache;
    }

    public static void setStoreDetailCache(Map<String, Colmado> storeDetailCache) {
        StoreUtility.storeDetailCache = storeDetailCache;
    }

    public static void insertCacheColmado(String addressId, Colmado colmado) {
        storeDetailCache.put(addressId, colmado);
    }

    public static Map<String, List<Product>> getProductsListByAddress() {
        return productsListByAddress;
    }

    public static void setProductsListByAddress(Map<String, List<Product>> productsListByAddress) {
        StoreUtility.productsListByAddress = productsListByAddress;
    }

    public static Colmado getCheckinColmado() {
        return checkinColmado;
    }

    public static void setCheckinColmado(Colmado checkinColmado) {
        StoreUtility.checkinColmado = checkinColmado;
    }

    public static List<Colmado> getStoresList() {
        return storesList;
    }

    /**
     * Returns a new list with all the given stores. Null or empty input gives an empty list, so
     * callers can change the result freely.
     */
    public static List<Colmado> getAvailableStoresList(List<Colmado> stores) {
        List<Colmado> availableStores = new ArrayList<>();
        if (stores != null && !stores.isEmpty()) {
            availableStores.addAll(stores);
        }
        return availableStores;
    }

    public static void setStoresList(List<Colmado> storesList) {
        StoreUtility.storesList = storesList;
    }

    public List<String> getStoresEntityIds(List<Colmado> stores) {

        List<String> ids = new ArrayList<>();
        for (Colmado store : stores) {
            ids.add(store.getId());
        }

        return ids;
    }

    /**
     * For example, 2.5 gives "2.50" followed by the kilometers string resource.
     */
    public static String getDistanceFormatted(Context context, double distance) {
        return FORMATTER_DISTANCE.format(distance) + context.getResources().
                getString(R.string.stores_screen_distance_kilometers);
    }

    private Map<StoresByProductsRequest, StoresByProductsResponse> storesByProductsRequestsCache = new HashMap<>();

    /**
     * indexOf depends on Colmado.equals. A matching entry in the flat list is returned in place of
     * the argument, and the argument itself is returned when there is no match.
     */
    public Colmado getParsedStore(Colmado store) {

        int position = storesList.indexOf(store);
        Colmado parsedStore = position > -1 ? storesList.get(position) : null;

        return parsedStore != null ? parsedStore : store;
    }

    /**
     * Compares the store id with the text of the default address's favorite store id. It returns
     * false when there is no default address or no favorite.
     */
    public static boolean isFavoriteStore(Colmado store) {

        Address defaultAddress = AddressUtility.getInstance().getDefaultAddress();

        if (defaultAddress != null && defaultAddress.getFavoriteStoreEntityId() != null) {
            return store.getId().equals(defaultAddress.getFavoriteStoreEntityId().toString());
        } else {
            return false;
        }
    }

}
