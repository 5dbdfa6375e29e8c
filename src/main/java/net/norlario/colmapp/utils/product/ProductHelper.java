/*
 * Gives the app one static entry point to product data. Most calls pass straight through to
 * ProductsRepository.INSTANCE, while the category maps are rebuilt here from the flat product
 * lists. The daily-limit counts kept in each product's maxPerDay string are raised and lowered
 * here, and offer limits are checked against the customer's allowances from UserRepository, with
 * an alert shown through UIUtility when a limit is reached. The nested Cart holds three product
 * lists and a running unit total in one static instance. Persistence writes
 * ShoppingCartRepository's products, not Cart's lists, as Jackson JSON into the default
 * SharedPreferences, and only in ALL_STORES state.
 */
package net.norlario.colmapp.utils.product;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.data.models.banner.BannerSlideable;
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository;
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository;
import net.norlario.colmapp.clean.data.source.repositories.UserRepository;
import net.norlario.colmapp.core.ColmappActivity;
import net.norlario.colmapp.model.dto.ProductCouponDTO;
import net.norlario.colmapp.model.entities.Category;
import net.norlario.colmapp.model.entities.Customer;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.utils.store.StoreState;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state lives in static fields or in the repositories, so every caller in the process shares
 * the same cart, the same product URL id and the same category maps.
 */
@Deprecated
public class ProductHelper {

    /**
     * Log tag for the preference save and load messages below.
     */
    private static final String TAG = ProductHelper.class.getName();
    /**
     * SharedPreferences key that holds the cart JSON: saveCartToPreferences writes it,
     * getCartFromPreferences reads it and removeCartFromPreferences deletes it.
     */
    private static final String CART_PREFERENCES_KEY = "cartProductsJSON";

    /**
     * maxPerDay value meaning unlimited; when a product carries it, the limit checks and
     * decreaseProductLimit skip all arithmetic.
     */
    private static final String NO_LIMIT_PROPERTY_VALUE = "noLimit";
    /**
     * Held only in this static field, not in a repository, so it lasts until it is overwritten or
     * the process ends.
     */
    private static String productIdUrl;

    public static Map<Integer, ArrayList<Product>> getProductsByCategory() { return ProductsRepository.INSTANCE.getProductsByCategory();
    }

    public static Map<Integer, ArrayList<Product>> getCheckinProductsByCategory() {
        return ProductsRepository.INSTANCE.getCheckinProductsByCategory();
    }


    /**
     * Names come out in the same order as getProducts(), one entry per product, so index i of the
     * array matches index i of the product list.
     */
    public static String[] getProductsNameInArray() {
        ArrayList<String> names = new ArrayList<String>();
        for (Product product : getProducts()) {
            names.add(product.getName());
        }
        return names.toArray(new String[names.size()]);
    }

    /**
     * Builds a fresh list each call by filtering the catalog on isBenefit(), so adding to or
     * removing from the result leaves the repository untouched.
     */
    public static List<Product> getBenefitProducts() {
        List<Product> benefitProducts = new ArrayList<Product>();
        for (Product product : getProducts()) {

            if (product.isBenefit()) {
                benefitProducts.add(product);
            }
        }
        return benefitProducts;
    }

    public static String[] getProductsNameInArrayFromList(List<Product> fromProducts) {
        ArrayList<String> names = new ArrayList<String>();
        for (Product product : fromProducts) {
            names.add(product.getName());
        }
        return names.toArray(new String[names.size()]);
    }

    public static void setProductsByCategory(Map<Integer, ArrayList<Product>> productsByCategory) {
        ProductsRepository.INSTANCE.setProductsByCategory(productsByCategory);
    }

    public static void setCheckinProductsByCategory(Map<Integer, ArrayList<Product>> productsByCategory) {
        ProductsRepository.INSTANCE.setCheckinProductsByCategory(productsByCategory);
    }



    /**
     * Gives daily allowance back to the catalog for each cart product. Example: catalog maxPerDay
     * "4" and cart qty 2 become "6". Cart products with no catalog match, or whose maxPerDay
     * Utility.tryParseInt rejects, such as "noLimit", are skipped. The category dictionary is
     * rebuilt once at the end, and only if at least one product changed.
     */
    public static void increaseProductLimit(List<Product> cartProducts) {
        boolean actualizado = false;
        for (Product productCart : cartProducts) {
            // The position lets the updated product be written back into the same slot of the
            // catalog list through updateProducts.
            int productIndex = getProductPositionById(productCart.getEntityId());
            Product product = getProductById(productCart.getEntityId());
            if (productIndex >= 0 && Utility.tryParseInt(product.getMaxPerDay())) {//si es el mismo producto y no es de acceso infinito
                product.setMaxPerDay(String.valueOf(Integer.parseInt(product.getMaxPerDay()) + productCart.getQty()));
                updateProducts(product, productIndex);
                actualizado = true;
            }
        }
        if (actualizado) {
            updateDictionaryProducts();
        }
    }

    /**
     * Lowers the allowance on the matching entry in the promotions list, not in the catalog.
     * indexOf relies on Product.equals to find it. Example: promotion maxPerDay "3" and qty 1
     * leave "2". Products not found among the promotions are left as they are.
     */
    public static void decreaseProductLimit(Product productToDecrease) {
        if (NO_LIMIT_PROPERTY_VALUE.equals(productToDecrease.getMaxPerDay())) {
            return;
        }
        int indexOf = getPromotions().indexOf(productToDecrease);
        if (indexOf > -1) {
            // The cast works because promotion entries are Products stored in a list typed as
            // BannerSlideable.
            Product product = (Product) getPromotions().get(indexOf);
            product.setMaxPerDay(String.valueOf(Integer.parseInt(product.getMaxPerDay()) - productToDecrease.getQty()));
        }
    }

    /**
     * Linear scan in catalog order that returns the first product whose entityId matches, or null
     * when none does.
     */
    public static Product getProductById(String entityId) {
        for (Product product : getProducts()) {
            if (product.getEntityId().equals(entityId)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Counts positions in the same iteration order as getProductById, so the two agree on the
     * first match. Returns -1 when the id is absent.
     */
    public static int getProductPositionById(String entityId) {
        int position = 0;
        for (Product product : getProducts()) {
            if (product.getEntityId().equals(entityId)) {
                return position;
            }
            position++;
        }
        return -1;
    }

    /**
     * Replaces the slot in place. The position must come from getProductPositionById, or List.set
     * fails for an index out of range.
     */
    public static void updateProducts(Product product, int position) {
        getProducts().set(position, product);
    }

    /**
     * Empties the category map and refills it from the whole catalog, listing each product under
     * every category id it carries. The contains check, based on equals, keeps a product from
     * appearing twice in one category if its category list repeats an id. Every
     * product-to-category link is rebuilt, so call it after any change to getProducts().
     */
    public static void updateDictionaryProducts() {
        cleanProductsbyCategory();
        for (Product product : getProducts()) {
            for (Integer bigCategory : product.getCategories()) {
                if (getProductsByCategory().get(bigCategory) == null) {
                    ArrayList<Product> products = new ArrayList<Product>();
                    products.add(product);
                    getProductsByCategory().put(bigCategory, products);
                } else if (!getProductsByCategory().get(bigCategory).contains(product)) {
                    getProductsByCategory().get(bigCategory).add(product);
                }
            }
        }
    }


    /**
     * Same rebuild as updateDictionaryProducts, but for the check-in map and taking its source
     * list as an argument. Null category ids are skipped, so they never become map keys.
     */
    public static void updateCheckinDictionaryProducts(List<Product> checkinProducts) {
        cleanCheckinProductsbyCategory();
        for (Product product : checkinProducts) {
            for (Integer categoryId : product.getCategories()) {
                if (categoryId != null) {
                    if (getCheckinProductsByCategory().get(categoryId) == null) {
                        ArrayList<Product> productList = new ArrayList<Product>();
                        productList.add(product);
                        getCheckinProductsByCategory().put(categoryId, productList);
                    } else if (!(getCheckinProductsByCategory().get(categoryId)).contains(product)) {
                        (getCheckinProductsByCategory().get(categoryId)).add(product);
                    }
                }
            }
        }

    }

    /**
     * Calls clear() on the map that ProductsRepository returns, so anything else holding that map
     * sees it empty until the next rebuild.
     */
    public static void cleanProductsbyCategory() {
        getProductsByCategory().clear();
    }

    public static void cleanCheckinProductsbyCategory() {
        getCheckinProductsByCategory().clear();
    }

    /**
     * Prints each category id with its product count; the caller's map keeps its entries.
     */
    public static void printProductsByCategory(Map<Integer, ArrayList<Product>> productsPerCategory) {
        // The entry iterator reads each key and list size in one pass; nothing is removed through
        // it.
        Iterator<java.util.Map.Entry<Integer, ArrayList<Product>>> it =
                productsPerCategory.entrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry<Integer, ArrayList<Product>> pair = it.next();
            System.out.println(pair.getKey() + " = " + pair.getValue().size());
        }
    }

    public static boolean isWaitingStore() {
        return ProductsRepository.INSTANCE.getWaitingStore();
    }

    public static void setWaitingStore(boolean waitingStore) {
        ProductsRepository.INSTANCE.setWaitingStore(waitingStore);
    }


    /**
     * ProductArrayList is the catalog that the lookup, position and dictionary methods above all
     * iterate.
     */
    public static ProductArrayList getProducts() {
        return ProductsRepository.INSTANCE.getProducts();
    }

    public static void setProducts(ProductArrayList products) {
        ProductsRepository.INSTANCE.setProducts(products);
    }

    /**
     * Single shared cart for the whole process; getCart() hands out this same instance every time.
     */
    private static Cart cart = new Cart();

    /**
     * Keeps two running quantities. total counts units in products and couponProducts through
     * incremental adds and subtracts, while the benefit figures are summed on demand.
     * productAddedOrRemoved stays true after any add or remove until a caller resets it with the
     * setter.
     */
    @Deprecated
    public static class Cart {

        /**
         * Unit count, not money: it moves by product qty on each add or remove and is set to 0
         * only by removeAllProducts.
         */
        private int total;
        private List<Product> products;
        private List<Product> couponProducts;
        private List<Product> benefitsProducts;
        private boolean productAddedOrRemoved = false;

        public Cart() {
            total = 0;
            products = new ArrayList<Product>();
            couponProducts = new ArrayList<Product>();
            benefitsProducts = new ArrayList<Product>();
        }

        /**
         * The product is appended before the limit check and stays in the list even when the check
         * fails. In that case its qty is set to the remaining allowance the check returns (zero or
         * less), and total and the added flag are left alone. The cart is saved either way.
         */
        public void addProduct(Product product, Context context) {
            products.add(product);
            Object[] limit = verifyLimit(product, context);
            Boolean canSetQuantity = (Boolean) limit[0];
            if (!canSetQuantity) {
                product.setQty((Integer) limit[1]);
            } else {
                total += product.getQty();
                product.setAddedToCart(true);
                productAddedOrRemoved = true;
            }
            ProductHelper.saveCartToPreferences(context);
        }


        /**
         * Same flow as the two-argument addProduct, except the cart is saved only when fromView is
         * true.
         */
        public void addProduct(Product product, Context context, boolean fromView) {
            this.products.add(product);
            Object[] limit = verifyLimit(product, context);
            Boolean canSetQuantity = (Boolean) limit[0];
            if (!canSetQuantity) {
                product.setQty((Integer) limit[1]);
            } else {
                total += product.getQty();
                product.setAddedToCart(true);
                productAddedOrRemoved = true;
            }
            if (fromView) {
                ProductHelper.saveCartToPreferences(context);
            }
        }

        /**
         * Skips the limit check and the save; it only appends, adds qty to total and marks the
         * product added.
         */
        public void addProduct(Product product) {
            this.products.add(product);
            this.total += product.getQty();
            product.setAddedToCart(true);
            productAddedOrRemoved = true;
        }

        /**
         * A coupon line always counts as one unit: qty is forced to 1 before it is added to total.
         * The product goes to couponProducts, not products.
         */
        public void addCouponProduct(Product product, Context context) {
            product.setQty(1);
            couponProducts.add(product);
            total += product.getQty();
            product.setFromCoupon(true);
            ProductHelper.saveCartToPreferences(context);
        }

        /**
         * Same as the Context overload without the save.
         */
        public void addCouponProduct(Product product) {
            product.setQty(1);
            couponProducts.add(product);
            total += product.getQty();
            product.setFromCoupon(true);
        }

        private void addBenefits(Product product) {
            benefitsProducts.add(product);
            product.setBenefit(true);
        }

        private void removeBenefits(Product product) {
            benefitsProducts.remove(product);
            product.setBenefit(true);
        }

        /**
         * Toggles a benefit product, matching on entityId rather than equals. It returns true when
         * the product was added and false when an existing entry was removed. The removal goes by
         * position, so the instance taken out is the stored one, which may differ from the
         * argument. The cart is saved in both cases.
         */
        public boolean addOrRemoveBenefitProduct(Product product, Context c) {
            int pos = 0;
            boolean isOnList = false;
            for (Product p : benefitsProducts) {
                if (product.getEntityId().equals(p.getEntityId())) {//si es el mismo producto
                    isOnList = true;
                    break;
                }
                pos++;
            }
            if (!isOnList) {
                addBenefits(product);
                ProductHelper.saveCartToPreferences(c);
                return true;
            } else {
                benefitsProducts.remove(pos);
                product.setBenefit(true);
                ProductHelper.saveCartToPreferences(c);
                return false;
            }
        }

        /**
         * qty is a change, not a new value. Example: stored qty 2 and qty -1 give 1. Only the
         * first product with that entityId changes, and an unknown id does nothing.
         */
        public void changeQtyBenefit(String entityId, Integer qty) {
            for (Product p : benefitsProducts) {
                if (p.getEntityId().equals(entityId)) {//si es el mismo producto
                    p.setQty(p.getQty() + qty);
                    break;
                }
            }
        }

        /**
         * Resets each benefit product's added flag and qty before emptying the list, so views
         * holding those objects see them as out of the cart.
         */
        public void removeAllBenefitProducts(Context c) {
            for (Product product : benefitsProducts) {
                product.setAddedToCart(false);
                product.setQty(0);
            }
            benefitsProducts.clear();
            ProductHelper.saveCartToPreferences(c);
        }

        /**
         * Walks the main products list rather than benefitsProducts. Benefit-flagged entries there
         * get qty 0 and are marked not added but remain in products, and then the benefit list is
         * emptied.
         */
        public void removeAllBenefitsFromProducts(Context c) {
            for (Product currentProduct : products) {
                if (currentProduct.isBenefit()) {
                    currentProduct.setAddedToCart(false);
                    currentProduct.setQty(0);
                }
            }
            benefitsProducts.clear();
            ProductHelper.saveCartToPreferences(c);
        }

        /**
         * Undoes addCouponProduct's total change by the product's current qty. No preference save
         * happens here.
         */
        public void removeCouponProduct(Product product) {
            couponProducts.remove(product);
            total -= product.getQty();
            product.setFromCoupon(true);
        }

        /**
         * Reads the shared static cart through ProductHelper.getCart(), not this instance, and
         * returns the qty of the first entry with that id, or 0.
         */
        public Integer getQtyOfProducts(String productId) {
            for (Product product : ProductHelper.getCart().getProducts()) {
                if (product.getEntityId().equals(productId)) {
                    return product.getQty();
                }
            }
            return 0;
        }

        /**
         * Benefit products leave only benefitsProducts, keep their qty and do not change total.
         * Other products are removed by equals, their qty is taken off total, and then their qty
         * is zeroed. That order matters, because zeroing first would subtract nothing.
         */
        public void removeProduct(Product product, Context context) {
            if (product.isBenefit()) {//si estamos removiendo un producto de beneficio
                removeBenefits(product);
                ProductHelper.saveCartToPreferences(context);
            } else {
                this.products.remove(product);
                total -= product.getQty();
                product.setAddedToCart(false);
                product.setQty(0);
                productAddedOrRemoved = true;
                ProductHelper.saveCartToPreferences(context);
            }
        }

        /**
         * Same branches as the two-argument removeProduct; the non-benefit branch saves only when
         * fromView is true.
         */
        public void removeProduct(Product product, Context context, boolean fromView) {
            if (product.isBenefit()) {//si estamos removiendo un producto de beneficio
                removeBenefits(product);
                ProductHelper.saveCartToPreferences(context);
            } else {
                this.products.remove(product);
                total -= product.getQty();
                product.setAddedToCart(false);
                product.setQty(0);
                productAddedOrRemoved = true;

                if (fromView) {
                    ProductHelper.saveCartToPreferences(context);
                }
            }
        }

        /**
         * Empties products and couponProducts and zeroes total, but leaves benefitsProducts and
         * its entries untouched.
         */
        public void removeAllProducts(Context context) {
            for (Product currentProduct : products) {
                currentProduct.setAddedToCart(false);
                currentProduct.setQty(0);
            }
            total = 0;
            products.clear();
            couponProducts.clear();
            productAddedOrRemoved = true;
            ProductHelper.saveCartToPreferences(context);
        }

        public void removeAllCouponProducts(Context context) {
            // removeAll matches by equals, so coupon products that were also placed in products
            // leave both lists, and each one's qty is taken off total.
            products.removeAll(couponProducts);
            //Descontando al total de cupones
            for (Product cpr : couponProducts) {
                total -= cpr.getQty();
            }
            couponProducts.clear();
            ProductHelper.saveCartToPreferences(context);
        }
        //Getters

        public double getTotalValue() {
            // Sums price times qty over products only. Coupon and benefit lists are not included.
            // Example: price 2.5 at qty 4 plus price 1.0 at qty 3 gives 13.0.
            double value = 0;
            for (Product product : getProducts()) {
                value += product.getPrice() * product.getQty();
            }
            return value;
        }

        /**
         * Unit count for benefit products only, computed fresh on each call; it is never part of
         * the total field.
         */
        public int getBenefitsTotal() {
            int total = 0;
            for (Product product : getBenefitsProducts()) {
                total += product.getQty();
            }
            return total;
        }

        /**
         * Example: points 50 at qty 2 plus points 20 at qty 1 gives 120.
         */
        public int getTotalPoints() {
            int totalPoints = 0;
            for (Product product : getBenefitsProducts()) {
                totalPoints += (product.getPoints() * product.getQty());
            }
            return totalPoints;
        }

        /**
         * Same sum as getTotalPoints but weighted by getPointsToBuy.
         */
        public int getTotalPointsToBuy() {
            int totalPoints = 0;
            for (Product product : getBenefitsProducts()) {
                totalPoints += (product.getPointsToBuy() * product.getQty());
            }
            return totalPoints;
        }

        //Methods

        public boolean isEmpty() {
            // Looks only at products, so a cart with only coupon or benefit entries counts as
            // empty.
            return products.isEmpty();
        }

        /**
         * Moves only the running total; the product's own qty has to be changed by the caller.
         */
        public void decreaseQuantity(int qty, Context context) {
            total -= qty;
            ProductHelper.saveCartToPreferences(context);
        }

        public void decreaseQuantity(int qty, Context context, boolean fromView) {
            total -= qty;
            if (fromView) {
                ProductHelper.saveCartToPreferences(context);
            }
        }


        /**
         * On a failed limit check one unit is taken back off the product's qty and total is left
         * unchanged. On a pass, qty is added to total. With fromView the cart is saved afterwards.
         */
        public void encreaseQuantity(int qty, Product p, Context context, boolean fromView) {

            Boolean canSetQuantity = (Boolean) verifyLimit(p, context)[0];
            if (!canSetQuantity) {
                p.setQty(p.getQty() - 1);
                if (fromView) {
                    ProductHelper.saveCartToPreferences(context);
                }
            } else {
                total += qty;
            }
            if (fromView) {
                ProductHelper.saveCartToPreferences(context);
            }
        }

        /**
         * This overload saves to preferences only on the failed-limit path.
         */
        public void encreaseQuantity(int qty, Product p, Context context) {
            Boolean canSetQuantity = (Boolean) verifyLimit(p, context)[0];
            if (!canSetQuantity) {
                p.setQty(p.getQty() - 1);
                ProductHelper.saveCartToPreferences(context);
            } else {
                total += qty;
            }
        }

        public int getTotal() {
            return total;
        }

        /**
         * Returns the live list, so callers that change it bypass total and the flags.
         */
        public List<Product> getProducts() {
            return products;
        }

        public List<Product> getCouponProducts() {
            return couponProducts;
        }

        public List<Product> getBenefitsProducts() {
            return benefitsProducts;
        }

        /**
         * Any exception while building stops the loop and returns the entries built so far; the
         * error is printed and sent to Crashlytics. SKU is written under two keys and qty under
         * three.
         */
        public JSONArray getProductsAsArray() {
            JSONArray data = new JSONArray();
            try {
                for (Product product : getProducts()) {
                    JSONObject object = new JSONObject();
                    object.put("entity_id", product.getEntityId());
                    object.put("name", product.getName());
                    object.put("sku_product", product.getSku());
                    object.put("sku", product.getSku());
                    object.put("product_price", product.getPrice());
                    object.put("qty_ordered", product.getQty());
                    object.put("qty", product.getQty());
                    object.put("rqty_ordered", product.getQty());
                    data.put(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return data;
        }

        /**
         * Same layout as getProductsAsArray, but products flagged isFromCoupon are left out.
         */
        public JSONArray getProductsNoCouponAsArray() {
            JSONArray data = new JSONArray();
            try {
                for (Product product : getProducts()) {
                    if (!product.isFromCoupon()) {
                        JSONObject object = new JSONObject();
                        object.put("entity_id", product.getEntityId());
                        object.put("name", product.getName());
                        object.put("sku_product", product.getSku());
                        object.put("sku", product.getSku());
                        object.put("product_price", product.getPrice());
                        object.put("qty_ordered", product.getQty());
                        object.put("qty", product.getQty());
                        object.put("rqty_ordered", product.getQty());
                        data.put(object);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return data;
        }

        public JSONArray getBenefitsAsArray() {
            JSONArray data = new JSONArray();
            try {
                for (Product product : getBenefitsProducts()) {
                    JSONObject object = new JSONObject();
                    object.put("entity_id", product.getEntityId());
                    object.put("name", product.getName());
                    object.put("sku_product", product.getSku());
                    object.put("sku", product.getSku());
                    // For benefits the price field carries getPointsToBuy instead of the money
                    // price.
                    object.put("product_price", product.getPointsToBuy());
                    object.put("qty_ordered", product.getQty());
                    object.put("qty", product.getQty());
                    object.put("rqty_ordered", product.getQty());
                    data.put(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return data;
        }

        public boolean isProductAddedOrRemoved() {
            return productAddedOrRemoved;
        }

        public void setProductAddedOrRemoved(boolean productAddedOrRemoved) {
            this.productAddedOrRemoved = productAddedOrRemoved;
        }

        /**
         * Returns {true} when the product may be added, or {false, remaining} where remaining is
         * the first allowance that hit zero or below. Both allowances are reduced by this
         * product's cart quantity from ShoppingCartRepository. Example: maxPerDay "5", per-IMEI 3,
         * per-customer 10 and cart qty 3 give an IMEI remainder of 0, which shows the device alert
         * and returns {false, 0}.
         */
        private static Object[] verifyLimit(Product currentProduct, Context context) {
            String maximus = currentProduct.getMaxPerDay();
            // Unlimited or empty maxPerDay skips every check; any other value must parse as an
            // int, or parseInt throws.
            if (!NO_LIMIT_PROPERTY_VALUE.equals(maximus) && !maximus.isEmpty()) {//si el producto tiene una cantidad determinada de acceso
                Customer customer = UserRepository.INSTANCE.getCustomer();
                int maxPerDayProduct = Integer.parseInt(maximus);
                int maxPerImei = 0;
                int maxPerUser = 0;
                // With no customer both allowances stay 0, so a limited product fails the IMEI
                // check whenever its cart quantity is zero or more.
                if (customer != null) {
                    maxPerImei = UserRepository.INSTANCE.getCustomer().getAvailableOffersPerImei();
                    maxPerUser = UserRepository.INSTANCE.getCustomer().getAvailableOffersPerCustomer();
                }

                int availableOffersPerImei = maxPerImei - ShoppingCartRepository.INSTANCE.getQuantity(currentProduct);
                int availableOffersPerCustomer = maxPerUser - ShoppingCartRepository.INSTANCE.getQuantity(currentProduct);
                int availableOffersPerProduct = maxPerDayProduct - ShoppingCartRepository.INSTANCE.getQuantity(currentProduct);

                // The checks run in a fixed order (device, then customer, then product daily
                // limit), and only the first failure shows an alert.
                if (availableOffersPerImei <= 0) {
                    //no està disponible la oferta limite de oferta
                    UIUtility.showAlertWithoutTheme(context, context.getString(R.string.oferta_agotada_equipo), context.getString(R.string.oferta_agotada_title));
                    return new Object[]{false, availableOffersPerImei};
                }

                if (availableOffersPerCustomer <= 0) {
                    //no està disponible la oferta limite de oferta
                    UIUtility.showAlertWithoutTheme(context, context.getString(R.string.oferta_agotada_usuario), context.getString(R.string.oferta_agotada_title));
                    return new Object[]{false, availableOffersPerCustomer};
                }


                if (availableOffersPerProduct <= 0) {
                    //no està disponible la oferta limite de oferta
                    UIUtility.showAlertWithoutTheme(context, context.getString(R.string.oferta_agotada), context.getString(R.string.oferta_agotada_title));
                    return new Object[]{false, availableOffersPerProduct};
                }
                return new Object[]{true};


            } else {
                return new Object[]{true};
            }
        }

        /**
         * Takes each cart product's qty off its own maxPerDay and writes that cart object into the
         * catalog slot with the same entityId. Example: "6" with qty 2 becomes "4". The catalog
         * then holds the cart instances, and the dictionary is rebuilt once if anything changed.
         */
        public void updateBeforeRemove() {
            boolean actualizado = false;
            for (Product carritoCurrentProduct : products) {
                int productIndex = getProductPositionById(carritoCurrentProduct.getEntityId());
                if (productIndex >= 0 && Utility.tryParseInt(carritoCurrentProduct.getMaxPerDay())) {//si es el mismo producto y no es de acceso infinito
                    carritoCurrentProduct.setMaxPerDay(String.valueOf(Integer.parseInt(carritoCurrentProduct.getMaxPerDay()) - carritoCurrentProduct.getQty()));
                    updateProducts(carritoCurrentProduct, productIndex);
                    actualizado = true;
                }
            }
            if (actualizado) {
                updateDictionaryProducts();
            }
        }

    }

    public static Cart getCart() {
        return cart;
    }

    public static Product getSelectedProductDetail() {
        return ProductsRepository.INSTANCE.getSelectedProductDetail();
    }

    public static void setSelectedProductDetail(Product selectedProductDetail) {
        ProductsRepository.INSTANCE.setSelectedProductDetail(selectedProductDetail);
    }



    /**
     * Adds to one category only those new products whose entityId is not already listed there;
     * existing entries are kept. Example: existing ids a and b with new ids b and c add only c.
     * Duplicates inside newProducts are not checked against each other.
     */
    public static void updateProductsByCategory(Integer bigCategory, List<Product> newProducts) {

        ArrayList<Product> localProducts = getProductsByCategory().get(bigCategory);
        if (localProducts == null) {
            localProducts = new ArrayList<>();
        }
        ArrayList<Product> productsToAdd = new ArrayList<>();
        boolean productExist;
        for (Product product : newProducts) {
            productExist = false;
            for (Product productToSearch : localProducts) {
                if (productToSearch.getEntityId().equals(product.getEntityId())) {
                    productExist = true;
                }
            }
            if (!productExist) {
                productsToAdd.add(product);
            }
        }
        // When the category has no list yet, addAll on null throws, and the catch stores
        // productsToAdd as that category's new list.
        try {
            (getProductsByCategory().get(bigCategory)).addAll(productsToAdd);
        } catch (Exception e) {
            getProductsByCategory().put(bigCategory, productsToAdd);
        }
    }


    public static boolean isOneTimeRun() {
        return ProductsRepository.INSTANCE.getOneTimeRun();
    }

    public static void setOneTimeRun(boolean oneTimeRun) {
        ProductsRepository.INSTANCE.setOneTimeRun(oneTimeRun);
    }

    public static Category getSelectedCategory() {
        return ProductsRepository.INSTANCE.getSelectedCategory();
    }

    public static void setSelectedCategory(Category selectedCategory) {
        ProductsRepository.INSTANCE.setSelectedCategory(selectedCategory);
    }

    public static void setCartFromPresenter(Context c) {
    }




    /**
     * Outside ALL_STORES state nothing is written, so any previously stored cart stays as it was.
     * The JSON comes from ShoppingCartRepository, not from the Cart lists. If serialization fails
     * the empty initial value is stored, which getCartFromPreferences reads back as an empty cart.
     * apply() writes the preferences asynchronously.
     */
    public static void saveCartToPreferences(Context context) {
        //mientras no sea modo todas las tiendas, no guardara el carrito
        if (!StoreState.StoreStateEnum.ALL_STORES.equals(ColmappActivity.getStoreState().getStoreStateEnum())) {
            Log.d(TAG, "not saving to cart becase state is NOT all stores...::" + ColmappActivity.getStoreState().getStoreStateEnum());
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        ObjectMapper objectMapper = new ObjectMapper();
        String productJSON = "";
        try {
            productJSON = objectMapper.writeValueAsString(ShoppingCartRepository.INSTANCE.getProducts());

        } catch (JsonProcessingException e) {
            Log.e(TAG, "error creating cart products JSON", e);

        }

        Log.d(TAG, "these are the json products:::" + productJSON);
        prefs.edit()
                .putString(CART_PREFERENCES_KEY, productJSON)
                .apply();

    }



    /**
     * A missing key, an empty value or any parse error gives an empty list; errors are only
     * logged.
     */
    public static List<Product> getCartFromPreferences( Context context) {
        List<Product> productList = new ArrayList<>();
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            String productsListJSON = sharedPreferences.getString(CART_PREFERENCES_KEY, "");

            if (!productsListJSON.isEmpty()) {
                ObjectMapper objectMapper = new ObjectMapper();
                // Arrays.asList is fixed-size, so its contents are copied into productList to give
                // the caller a list it can grow or shrink.
                List<Product> savedProducts = Arrays.asList(objectMapper.readValue(productsListJSON, Product[].class));
                Log.d(TAG, "these are the products in saved cart:::" + savedProducts);
                productList.addAll(savedProducts);
            }
        } catch (Exception ex) {
            Log.e(TAG, "error reading cart from preferences, probably empty", ex);
        }

        return productList;
    }

    /**
     * After this, getCartFromPreferences returns an empty list until the next save.
     */
    public static void removeCartFromPreferences(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .remove(CART_PREFERENCES_KEY)
                .apply();
    }


    public static List<Product> getProductsDetailList() {
        return ProductsRepository.INSTANCE.getProductsDetailList();
    }

    public static void setProductsDetailList(List<Product> productsDetailList) {
        ProductsRepository.INSTANCE.setProductsDetailList(productsDetailList);
    }

    public static void setProductsCheckin(ProductArrayList products) {
        ProductsRepository.INSTANCE.setProductsCheckin(products);
    }

    public static String getProductIdUrl() {
        return productIdUrl;
    }

    public static void setProductIdUrl(String productIdUrl) {
        ProductHelper.productIdUrl = productIdUrl;
    }

    public static ProductArrayList getProductsCheckin() {
        return ProductsRepository.INSTANCE.getProductsCheckin();
    }

    public static void setPromotions(List<Product> promotions) {
        ProductsRepository.INSTANCE.setPromotions(promotions);
    }

    public static List<BannerSlideable> getPromotionsBanners() {
        return ProductsRepository.INSTANCE.getPromotionsBanners();
    }

    public static void setPromotionsBanners(List<BannerSlideable> promotionsBanners) {
        ProductsRepository.INSTANCE.setPromotionsBanners(promotionsBanners);
    }

    public static void setPromotionsCheckin(List<BannerSlideable> promotionsCheckinList) {
        ProductsRepository.INSTANCE.setPromotionsCheckin(promotionsCheckinList);
    }

    public static List<BannerSlideable> getCheckinPromotionsBanners() {
        return ProductsRepository.INSTANCE.getCheckinPromotionsBanners();
    }

    public static void setCheckinPromotionsBanners(List<Product> checkinPromotionsBanners) {
        ProductsRepository.INSTANCE.setCheckinPromotionsBanners(checkinPromotionsBanners);
    }


    /**
     * Refills both check-in lists in place: every product goes into the check-in product list and
     * promotions also go into the check-in promotions list. The check-in category map is then
     * rebuilt from the refreshed list. Product has to be assignable to BannerSlideable for the add
     * into the promotions list.
     */
    public static void updateProductsCheckIn(List<Product> checkinProducts) {
        getProductsCheckin().clear();
        getPromotionsCheckin().clear();
        for (Product product : checkinProducts) {
            if (product.isPromotion()) {
                getPromotionsCheckin().add(product);//guarda las promociones
            }
            getProductsCheckin().add(product);//guarda todos los productos
        }
        updateCheckinDictionaryProducts(getProductsCheckin());
    }


    /**
     * Duplicate ids collapse in the set, so its size can be smaller than the list.
     */
    public static Set<String> getProductsEntityIds(List<Product> productList){
        Set<String> productIds = new HashSet<>();
        for (Product product : productList) {
            productIds.add(product.getEntityId());
        }
        return productIds;
    }

    /**
     * Matches each coupon DTO to the first catalog product with the same SKU and builds a new
     * Product from the catalog's name, id and image, with the coupon's SKU, price and quantity,
     * typed COUPON. DTOs with no catalog match yield nothing, so the result can be shorter than
     * the input.
     */
    public static List<Product> getProductsWithEntityIds(List<ProductCouponDTO> productsFromCoupon){
        List<Product> couponProducts = new ArrayList<>();
        for (ProductCouponDTO couponDTO : productsFromCoupon) {
            for(Product product : getProducts()) {
                if (product.getSku().equals(couponDTO.getSku())) {
                    Product couponProduct = new Product();
                    couponProduct.setName(product.getName());
                    couponProduct.setEntityId(product.getEntityId());
                    couponProduct.setImagex400(product.getImagex400());
                    couponProduct.setSku(couponDTO.getSku());
                    couponProduct.setPrice(couponDTO.getProductPrice());
                    couponProduct.setQty(couponDTO.getQuantity());
                    couponProduct.setProductType(Product.ProductType.COUPON);
                    couponProducts.add(couponProduct);
                    break;
                }
            }
        }
        return couponProducts;
    }

    public static List<BannerSlideable> getPromotions() {
        return ProductsRepository.INSTANCE.getPromotions();
    }

    public static List<BannerSlideable> getPromotionsAndBanners() {
        return getPromotionsBanners();
    }

    public static List<BannerSlideable> getCheckinPromotionsAndBanners() {
        return getCheckinPromotionsBanners();

    }

    public static List<BannerSlideable> getPromotionsCheckin() {
        return ProductsRepository.INSTANCE.getPromotionsCheckin();
    }

    /**
     * Boolean form of the cart check. Unlike Cart.verifyLimit, it tolerates a null maxPerDay and
     * reduces the device and customer allowances by the cart's total promotions quantity rather
     * than by this product's quantity. Example: per-customer 2 with 2 promotion units already in
     * the cart gives 0, which shows the user alert and returns false.
     */
    public static boolean verifyLimit(Product currentProduct, Context context) {
        String maximus = currentProduct.getMaxPerDay();
        if (maximus != null && !NO_LIMIT_PROPERTY_VALUE.equals(maximus) && !maximus.isEmpty()) {//si el producto tiene una cantidad determinada de acceso
            Customer customer = UserRepository.INSTANCE.getCustomer();
            int maxPerDayProduct = Integer.parseInt(maximus);
            int maxPerImei = 0;
            int maxPerUser = 0;
            if (customer != null) {
                maxPerImei = UserRepository.INSTANCE.getCustomer().getAvailableOffersPerImei();
                maxPerUser = UserRepository.INSTANCE.getCustomer().getAvailableOffersPerCustomer();
            }

            int availableOffersPerImei = maxPerImei - ShoppingCartRepository.INSTANCE.getPromotionsQuantity();
            int availableOffersPerCustomer = maxPerUser - ShoppingCartRepository.INSTANCE.getPromotionsQuantity();
            int availableOffersPerProduct = maxPerDayProduct - ShoppingCartRepository.INSTANCE.getQuantity(currentProduct);

            if (availableOffersPerImei <= 0) {
                //no està disponible la oferta limite de oferta
                UIUtility.showAlertWithoutTheme(context, context.getString(R.string.oferta_agotada_equipo), context.getString(R.string.oferta_agotada_title));
                return false;
            }

            if (availableOffersPerCustomer <= 0) {
                //no està disponible la oferta limite de oferta
                UIUtility.showAlertWithoutTheme(context, context.getString(R.string.oferta_agotada_usuario), context.getString(R.string.oferta_agotada_title));
                return false;
            }


            if (availableOffersPerProduct <= 0) {
                //no està disponible la oferta limite de oferta
                UIUtility.showAlertWithoutTheme(context, context.getString(R.string.oferta_agotada), context.getString(R.string.oferta_agotada_title));
                return false;
            }


        }
        return true;
    }

}
