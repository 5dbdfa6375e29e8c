/*
 * Sends the app's analytics events to Facebook App Events, Google Analytics and Firebase
 * Analytics, deriving each event's parameters from orders, carts, products, customers and store
 * state. Simple named events pass a String map to logEvent, which copies it into a Bundle for the
 * application-wide AppEventsLogger and also wraps it in a LogEventRequest handed to
 * GoogleAnalyticsLoggerTask. The commerce methods build their own Bundles: some on a fresh
 * AppEventsLogger made from the caller's Context, kept in a static field and flushed at once, and
 * some as Firebase "items" arrays of per-product Bundles. Product category names are resolved
 * against CategoryRepository subcategories, and checkin state is read from ColmappActivity's store
 * state.
 */
package net.norlario.colmapp.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norlario.colmapp.clean.data.models.prehome.EventSession;
import net.norlario.colmapp.clean.data.source.repositories.CategoryRepository;
import net.norlario.colmapp.clean.data.source.repositories.ProductsRepository;
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel;
import net.norlario.colmapp.core.ColmappActivity;
import net.norlario.colmapp.core.ColmappApplication;
import net.norlario.colmapp.model.dto.CreateOrderRequest;
import net.norlario.colmapp.model.dto.LogEventRequest;
import net.norlario.colmapp.model.dto.ProductRequest;
import net.norlario.colmapp.model.entities.BenefitsProduct;
import net.norlario.colmapp.model.entities.Category;
import net.norlario.colmapp.model.entities.Colmado;
import net.norlario.colmapp.model.entities.Customer;
import net.norlario.colmapp.model.entities.Order;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.utils.fblogger.GoogleAnalyticsLoggerTask;
import net.norlario.colmapp.utils.store.StoreState;

/**
 * Every member is static, so callers use the class directly. The only shared state is the logger
 * field below, plus the app-wide objects read from ColmappApplication, CategoryRepository,
 * ProductsRepository and ColmappActivity.
 */
public class LogEventUtility {

    /**
     * Tag for the Log.d and Log.e lines; getName gives the fully qualified class name, so the tag
     * includes the package.
     */
    private static final String TAG = LogEventUtility.class.getName();

    public static final String EVENT_NAME_CONFIRM_FEEDBACK = "            \"fb_mobile_complete_registration\";\n";
    /**
     * Facebook event name used by logOrderFeedBack, together with the order and store keys below.
     */
    private static final String EVENT_FEEDBACK = "Confirm Feedback";
    private static final String EVENT_PARAM_FEEDBACK_RATE = "Confirm Feedback ";
    private static final String EVENT_PARAM_STORE_ID = "Store ID";
    private static final String EVENT_PARAM_STORE_NAME = "Store Name";
    private static final String EVENT_PARAM_ORDER_STATUS = "Order Status";
    public static final String EVENT_PAGE_VIEW = "PageView";
    public static final String EVENT_PAGE_VIEW_PARAM_SCREEN_NAME = "Screen Name";
    public static final String EVENT_NAME_CATEGORY_SELECTED = "Click Category";
    public static final String EVENT_PARAM_CATEGORY_ID = "Category ID";
    private static final String EVENT_PARAM_CATEGORY_NAME = "Category Name";
    public static final String EVENT_ORDER_RECEIVED = "Order Received";
    public static final String EVENT_ORDER_CANCELED = "Order Cancelled";
    public static final String EVENT_ORDER_NOT_RECEIVED = "Order Not Received";
    public static final String EVENT_NAME_SET_PAYMENT_METHOD = "Set Payment Method";
    public static final String EVENT_NAME_REDEEM_COUPON = "Redeem Coupon";
    public static final String EVENT_NAME_ADD_ADDRESS = "Add Address";
    public static final String EVENT_NAME_SAVE_ADDRESS = "Save Address";
    public static final String EVENT_NAME_CLICKED_CONTACT_US = "Clicked Contact Us";
    public static final String EVENT_NAME_CLICKED_ADDRESSES = "Clicked Addresses";
    public static final String EVENT_NAME_CLICKED_EDIT_PROFILE = "Clicked Edit Profile";
    private static final String EVENT_NAME_CONTACT_STORE = "Contact Store";
    private static final String EVENT_NAME_CONTACT_SUPPORT = "Contact Support";
    public static final String EVENT_NAME_LOGGED_IN = "Logged In";
    public static final String EVENT_NAME_INITIATED_REGISTRATION = "Initiated Registration";
    public static final String EVENT_NAME_SESSION_ENDED = "Session Ended";
    public static final String EVENT_NAME_CONFIRM_ORDER = "Confirm Order";
    public static final String EVENT_NAME_SENT_PHONE_NUMBER = "Sent Phone Number";
    public static final String EVENT_NAME_INITIATED_PHONE_VALIDATION = "Initiated Phone Validation";
    public static final String EVENT_NAME_CHANGED_PHONE_NUMBER = "Changed Phone Number";
    /**
     * Holds the same text as EVENT_ORDER_CANCELED, so logOrderCancelled and any caller of that
     * public constant report under one event name.
     */
    private static final String EVENT_NAME_ORDER_CANCELLED = "Order Cancelled";
    private static final String EVENT_NAME_PAYMENT_METHOD = "Payment Method";
    public static final String EVENT_PARAM_STORE_STATE = "Store State";
    public static final String EVENT_PARAM_PREHOME_EVENT = "Prehome Event";
    public static final String EVENT_PRODUCT_ADD_TO_CART = "Add to Cart";
    public static final String EVENT_PARAM_PRODUCT_ID = "Product ID";
    public static final String EVENT_PARAM_PRODUCT_NAME = "Product Name";
    public static final String EVENT_PARAM_AMOUNT = "Amount";
    public static final String EVENT_PARAM_ELAPSED_TIME = "Elapsed Time";
    private static final String EVENT_NAME_WAITING_TIME = "Waiting Time";
    private static final String EVENT_PARAM_IS_CHECK_IN = "Is CheckIn";
    private static final String EVENT_NAME_CLICKED_BEERHOLIDAY_CANCEL = "Clicked Beer Holiday Call";
    public static final String EVENT_CLICKED_ADDRESS_BAR = "Clicked Address Bar";
    public static final String EVENT_PARAM_SCREEN = "Screen";
    private static final String EVENT_NAME_SEARCH = "Search";
    public static final String EVENT_PARAM_SEARCH_TERM = "Search Term";
    public static final String EVENT_PARAM_QUANTITY_FOUND = "Quantity Found";
    // -- start events
    public static final String EVENT_SPLASH_SCREEN_FINISHED = "Splash Screen Finished";
    public static final String EVENT_SKIP_TUTORIAL = "Skipped Tutorial";
    public static final String EVENT_CLICKED_FORGOT_PASSWORD = "Clicked Forget Password";
    public static final String EVENT_NAME_CLICKED_LOG_IN = "Clicked Log In";
    // -- end events
    // -- start organic events
    public static final String EVENT_COMPLETED_PURCHASE = "Completed Purchase";
    public static final String EVENT_REORDER = "Reorder";
    public static final String EVENT_INVITE_FRIEND = "Invite a Friend";
    private static final String EVENT_NAME_FOLLOW_UP_ORDER = "Follow Up Order";
    public static final String EVENT_LOGGED_WITH_GOOGLE = "Logged with Google";
    public static final String EVENT_LOGGED_WITH_FACEBOOK = "Logged with Facebook";
    // -- end organic events
    // -- start prehome events
    public static final String EVENT_CLICK_PREHOME_CHECKIN = "Cliicked Checkin";
    public static final String EVENT_CLICK_PREHOME_DELIVERY = "Clicked Delivery";
    public static final String EVENT_CLICK_PREHOME_BEERHOLIDAY = "Clicked Beer Holiday";
    // -- end prehome events
    // -- start home ---------------------------------------------------------------------------- //
    public static final String EVENT_BANNER_CLICK = "Banner Clicked";
    /**
     * The lowercase keys from here to EVENT_PARAM_CONTENT_TYPE are the Google Analytics parameter
     * names in logViewedContentEvent and logPurchase; the Facebook side of those methods uses its
     * own fb_ keys.
     */
    public static final String EVENT_PARAM_PRICE = "price";
    public static final String EVENT_PARAM_CURRENCY = "currency";
    public static final String EVENT_PARAM_CONTENT_ID = "contentId";
    public static final String EVENT_PARAM_CONTENT_TYPE = "contentType";
    /**
     * Google Analytics event name for logPurchase(String, double, Map); the Facebook side of that
     * method goes through the SDK's logPurchase instead of a named event.
     */
    public static final String EVENT_PURCHASE = "PURCHASE";
    public static final String EVENT_PARAM_SUBCATEGORY = "subcategory";
    public static final String EVENT_BACK_FROM_CART = "Back from Cart";
    public static final String EVENT_HOME_CATEGORY_SELECT = "Selected Home Category";
    public static final String EVENT_HOME_SUBCATEGORY_SELECT = "Selected Home Subcategory ";
    public static final String EVENT_REFER_FRIEND_PARAM_EMAIL = "Email";
    public static final String EVENT_REFER_FRIEND_PARAM_MESSAGE = "Message";
    public static final String EVENT_USER_REGISTRATION_INCOMPLETE = "User Registration Incomplete";
    public static final String EVENT_NAME_SELECT_CATEGORY = "Select Home Category";
    public static final String EVENT_VIEW_CONTENT = "ViewContent";
    public static final String EVENT_USER_REGISTRATION_COMPLETE_PARAM_EMAIL = "User Email";
    public static final String EVENT_REFER_FRIEND_PARAM_CUSTOMER_ID = "Customer ID";
    /**
     * Holds the same "Customer ID" text as EVENT_REFER_FRIEND_PARAM_CUSTOMER_ID, so referral and
     * coupon events carry the customer under one key.
     */
    public static final String EVENT_REDEEM_PARAM_CUSTOMER_ID = "Customer ID";
    public static final String EVENT_REDEEM_PARAM_COUPON_CODE = "Coupon Code";
    public static final String EVENT_PARAM_ORDER_ID = "Order ID";
    public static final String EVENT_BEER_HOLIDAY_CALL_STORE_NAME_PARAM = "Store";
    public static final String EVENT_BEER_HOLIDAY_CALL_STORE_PHONE_PARAM = "Phone Number";
    public static final String EVENT_NAME_CLICKED_INVITE_FRIEND = "Clicked Invite Friends";
    public static final String EVENT_NAME_CLICKED_EVENTS = "Clicked Events";
    public static final String EVENT_NAME_CLICKED_RAFFLES = "Clicked Raffles";
    public static final String EVENT_NAME_CLICKED_COUPONS = "Clicked Coupons";
    public static final String EVENT_NAME_CLICKED_SUGGEST_STORE = "Clicked Suggest Store";
    public static final String EVENT_NAME_CLICKED_SUGGEST_PRODUCT = "Clicked Suggest Product";
    public static final String EVENT_NAME_CLICKED_OFFER = "Clicked Offer";
    public static final String EVENT_NAME_PROMOTIONAL_GOODIES = "Clicked Promotional Goodies";
    public static final String EVENT_NAME_CLICKED_ADD_COUPON = "Clicked Add Coupon";
    public static final String EVENT_NAME_CLICKED_ADD_NEW_ADDRESS = "Clicked Add New Address";
    public static final String EVENT_NAME_ADD_ADDRESS_DETAILS = "Add Address Details";
    public static final String EVENT_NAME_CLICKED_RECOVER_PASSWORD_BUTTON = "Clicked Recover Password";
    public static final String EVENT_NAME_SELECT_SEARCH_CATEGORY = "Select Search Category";
    public static final String EVENT_NAME_VIEW_NOTIFICATION_DETAIL = "View Notification Detail";
    public static final String EVENT_NAME_CLICKED_ABOUT = "Clicked About Colmapp";
    // -- end home

    private static final String EVENT_NAME_SELECT_STORE = "Select Store";
    private static final String EVENT_NAME_CHANGE_STORE = "Change Store";
    public static final String EVENT_GO_TO_CHECK_IN = "Go to Checkin";
    public static final String EVENT_GO_TO_DELIVERY = "Go to Delivery";
    private static final String EVENT_NAME_CLICKED_ORDER_RECEIVED = "Clicked Order Received";
    private static final String EVENT_NAME_CLICKED_ORDER_NOT_RECEIVED = "Clicked Order Not Received";
    public static final String EVENT_CLICK_ADD_ADDRESS_BUTTON = "Click Add Address";
    public static final String EVENT_CLICK_CHECKIN_FROM_HOME = "Click CheckIn from Home";
    public static final String EVENT_CLICK_HOME_OFFER_BANNER = "Click Home Offer Banner";
    public static final String EVENT_OPEN_CART_BAR = "Open CartBar";
    public static final String EVENT_CLICK_SHOPPING_CART_ADD_COUPON = "Click Shopping Cart Add Coupon";
    public static final String EVENT_CLICK_SHOPPING_CART_PAYMENT_METHOD = "Click Shopping Cart Payment Method";
    public static final String EVENT_CLICK_SHOPPING_CART_CONFIRM_ORDER = "Click Shopping Cart Confirm Order";
    public static final String EVENT_CLICK_PRESHOPPING_CART_SELECT_STORE = "Click Preshopping Cart Select Store";
    public static final String EVENT_SWIPE_UP_CART_BAR = "Swipe Up CartBar";
    public static final String EVENT_REMOVE_CART_BAR_PRODUCT = "Remove CartBar Product";
    public static final String EVENT_REMOVE_CART_BAR_ALL_PRODUCTS = "Remove CartBar All Products";
    public static final String EVENT_CLICK_SEND_PHONE_VALIDATION = "Click Send Phone Validation";
    public static final String EVENT_CLICK_REGISTER_BUTTON = "Click Register Button";
    /**
     * EVENT_CLICKED_PREHOME_BEERHOLIDAY and EVENT_CLICKED_PREHOME_DELIVERY repeat the texts of
     * EVENT_CLICK_PREHOME_BEERHOLIDAY and EVENT_CLICK_PREHOME_DELIVERY, so either constant of a
     * pair yields the same event name; the two checkin constants hold different texts.
     */
    public static final String EVENT_CLICKED_PREHOME_BEERHOLIDAY = "Clicked Beer Holiday";
    public static final String EVENT_CLICKED_PREHOME_CHECKIN = "Clicked Checkin";
    public static final String EVENT_CLICKED_PREHOME_DELIVERY = "Clicked Delivery";
    public static final String EVENT_CLICKED_PREHOME_EVENT = "Prehome Event Option Clicked";
    public static final String EVENT_CLICKED_REGISTER_CONTINUE_BUTTON = "Clicked Register Continue Button";
    public static final String EVENT_CLICKED_BEER_HOLIDAY_CALL = "Clicked Beer Holiday Call ";
    public static final String EVENT_CLICK_SMS_CHANGE_PHONE_NUMBER_BUTTON = "Click SMS Change Phone";

    /**
     * Facebook logger for the Context-based methods. Each of them assigns a new
     * AppEventsLogger.newLogger(context) here before logging and flushing, so no value is carried
     * from one call to the next. Methods that use ColmappApplication's logger declare a local
     * variable of the same name and leave this field alone.
     */
    private static AppEventsLogger logger;

    /**
     * Reports feedback for one order on a new logger: the order id goes in with a fixed status of
     * "Recibida" and single-space placeholders for the store fields, and flush asks the SDK to
     * send queued events without waiting.
     */
    public static void logOrderFeedBack(String orderId, Context context) {
        logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString(EVENT_PARAM_ORDER_ID, orderId);
        params.putString(EVENT_PARAM_ORDER_STATUS, "Recibida");
        params.putString(EVENT_PARAM_STORE_ID, " ");
        params.putString(EVENT_PARAM_STORE_NAME, " ");
        params.putString(EVENT_PARAM_STORE_NAME, " ");


        logger.logEvent(EVENT_FEEDBACK, params);
        logger.flush();
    }

    /**
     * Facebook "Completar registro" event from a saved Customer, on a fresh logger from the given
     * Context; the customer must be non-null, since every value except the date and birth date is
     * read from it.
     */
    public static void logUserCompleteRegistration(Customer customer, Context context)

    {
        Bundle params = new Bundle();
        // "created" is the device's current time rendered by Date.toString, which uses the default
        // time zone; it is not a value taken from the customer.
        params.putString("created", new Date().toString());
        params.putString("customer_id", customer.getEntity_id());
        params.putString("customer_name", customer.getFullName());
        // Date of birth is not read from the customer; the key is always sent as a single space.
        params.putString("date_of_birth", " ");
        params.putString("email", customer.getEmail());
        params.putString("gender", customer.getGender());
        params.putString("phone_number", customer.getPhonenumber());
        logger = AppEventsLogger.newLogger(context);
        logger.logEvent("Completar registro", params);
        logger.flush();
    }

    /**
     * Same event as the Customer overload, built from the registration form. customer_id is blank
     * spaces and the name is first and last joined by one space. A social sign-up has no gender.
     */
    public static void logUserCompleteRegistration(RegisterPresentationModel customer, Context context) {
        Bundle params = new Bundle();
        params.putString("created", new Date().toString());
        params.putString("customer_id", "  ");
        params.putString("customer_name", customer.getFirstName() + " " + customer.getLastName());
        params.putString("date_of_birth", " ");
        params.putString("email", customer.getEmail());
        // getGender returns an array here; Arrays.toString renders it in brackets with
        // comma-separated elements, and a null array becomes the text "null" instead of throwing.
        params.putString("gender", Arrays.toString(customer.getGender()));
        params.putString("phone_number", customer.getPhoneNumber());

        logger = AppEventsLogger.newLogger(context);
        logger.logEvent("Completar registro", params);
        logger.flush();
    }

    /**
     * Facebook "busqueda" event with the raw search term on a fresh logger; unlike logSearch it
     * neither reaches Google Analytics nor carries a result count.
     */
    public static void logSearchProduct(String terminoBusqueda, Context context) {
        logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString("terminos_busqueda", terminoBusqueda);
        logger.logEvent("busqueda", params);
        logger.flush();
    }

    /**
     * Sends Firebase begin_checkout: one item Bundle per cart product, the summed cart value, the
     * coupon, the discount and the store's name as affiliation. logInitiateCheckout calls it after
     * its Facebook event, whose total comes from the order request rather than from this list.
     */
    public static void logInitCheckoutFirebase(Context context,
                                               List<Product> carProductsList,
                                               Colmado colmado,
                                               String codeCoupon,
                                               double discount) {

        // Running cart value: each product adds qty times unit price, so 2 at 45.0 plus 1 at 30.0
        // gives 120.0. An empty list leaves 0.0 and sends an empty items array.
        double totalOrder = 0.0;
        // Sized to the list, so index fills every slot in iteration order and no slot stays null.
        Parcelable[] itemsArray = new Parcelable[carProductsList.size()];
        int index = 0;

        for (Product product : carProductsList) {
            Bundle params = new Bundle();
            totalOrder = totalOrder + (product.getQty() * product.getPrice());
            // Names longer than 100 characters are cut to their first 99, so a 120-character name
            // sends 99 characters; a name of exactly 100 goes through whole.
            String item_name = product.getName().length() > 100 ? product.getName().substring(0, 99) : product.getName();

            // Matched names are joined as "[A, B, " and closed after the loop.
            String nameCategory = "[";

            // Only the subcategories of the first top-level category are searched; with no category,
            // or none of them matching, the product's item_category is "[]".
            // Repository ids are strings and product category ids are Integers, which is why each
            // id goes through String.valueOf before comparing. The output follows the repository
            // order, not the product's own id order.
            List<Category> categories = CategoryRepository.INSTANCE.getCategories().isEmpty() ? new ArrayList<>()
                    : CategoryRepository.INSTANCE.getCategories().get(0).getSubCategories();

            for (Category category : categories) {
                for (Integer id : product.getCategories()) {
                    if (category.getId().equals(String.valueOf(id))) {
                        nameCategory = nameCategory + category.getName() + ", ";
                        // The break stops at the first of the product's ids that matches this
                        // subcategory, so each subcategory is named at most once per product; a
                        // product in two matching subcategories lists both.
                        break;
                    }
                }
            }

            // Drops the trailing ", " and closes the bracket: "[Beer, Soda, " becomes "[Beer,
            // Soda]". With no match the string is just "[", Math.max keeps its length at 1, and
            // the result is "[]".
            nameCategory = nameCategory.substring(0, Math.max(nameCategory.length() - 2, 1)) + "]";


            params.putString("item_category", nameCategory);
            params.putString("item_name", item_name);
            params.putString("item_id", product.getEntityId());
            params.putLong("quantity", product.getQty());
            params.putDouble("price", product.getPrice());
            // DOP is the ISO 4217 code for the Dominican peso and is fixed here rather than read
            // from the product.
            params.putString("currency", "DOP");

            itemsArray[index] = params;
            index++;
        }

        Bundle bundle = new Bundle();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // Firebase expects the items parameter as an array of Bundles, which is why each product
        // was built as its own Bundle above.
        bundle.putParcelableArray("items", itemsArray);
        bundle.putDouble("value", totalOrder);
        bundle.putString("currency", "DOP");
        bundle.putString("coupon", codeCoupon);
        // The discount comes from the caller (logInitiateCheckout passes
        // createOrderRequest.getDiscount()) and is sent as given; the value above is not reduced
        // by it.
        bundle.putDouble("discount", discount);
        // colmado must be non-null, since its name becomes the checkout affiliation.
        bundle.putString("affiliation", colmado.getName());

        firebaseAnalytics.logEvent("begin_checkout", bundle);
    }

    /**
     * Reports checkout start to Facebook from the order request, then to Firebase from the cart
     * list, so each SDK gets one event per call. The Facebook total is rebuilt from the request's
     * product lines and is passed both as valueToSum and as the "value" string.
     */
    public static void logInitiateCheckout(Colmado colmado, List<Product> carProductsList, CreateOrderRequest createOrderRequest, String codeCoupon, Context context) {
        logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        int numItems = 0;
        double totalOrder = 0.0;
        String productsId = "[";
        String productsParams = "[";
        // Each request line adds its quantity to num_items and qty times price to the total: lines
        // (id 12, qty 2, price 50.0) and (id 7, qty 1, price 30.0) give 3 items and 130.0.
        for (ProductRequest productRequest : createOrderRequest.getProducts()) {
            numItems = numItems + productRequest.getQty();
            totalOrder = totalOrder + (productRequest.getQty() * productRequest.getPrice());
            productsId = productsId + productRequest.getId() + ",";
            // Hand-built text, not JSON: each line appends e.g.
            // "{id:12,quantity:2,content_name:,value:50.0}," with an empty content name, and the
            // closing bracket follows the last comma.
            productsParams = productsParams + "{id:" + productRequest.getId() + ",quantity:" + productRequest.getQty() + ",content_name:" + "" + ",value:" + productRequest.getPrice() + "},";
        }
        productsParams = productsParams + "]";
        // Each id is followed by a comma, so the two ids above give "[12,7,]".
        productsId = productsId + "]";

        params.putString("content_ids", productsId);
        params.putString("contents", productsParams);
        params.putString("num_items", String.valueOf(numItems));
        params.putString("value", String.valueOf(totalOrder));
        params.putString("currency", "DOP");
        // The request must carry a store id and an event session with a store, since both are
        // dereferenced here before the event is sent.
        params.putString("store_id", createOrderRequest.getStoreId().toString());
        params.putString("store_name", createOrderRequest.getEventSession().getStore().getName());
        // The payment method enum's constant name is lowercased with the device's default locale,
        // so a constant ABC_DEF is sent as abc_def.
        params.putString("payment_info", createOrderRequest.getPaymentMethod().name().toLowerCase());
        // The three-argument logEvent passes totalOrder as the event's value to sum, separate from
        // the "value" string in params.
        logger.logEvent("fb_mobile_initiated_checkout", totalOrder, params);
        logger.flush();

        // Firebase's item list and total come from carProductsList, not from the request lines
        // used above.
        logInitCheckoutFirebase(context, carProductsList, colmado, codeCoupon, createOrderRequest.getDiscount());
    }

    /**
     * Facebook purchase for a placed order on a fresh logger: product ids, names and a contents
     * string are joined from order.getProducts(), the store and discount come from the order, and
     * the grand total becomes the purchase amount.
     */
    public static void logOrderPurchase(String codeCoupon, Order order, Context context) {
        Bundle params = new Bundle();
        String nameProduct = "[";
        String productsId = "[";
        String nameCategory = "[";
        String productsParams = "[";

        for (Product product : order.getProducts()) {
            // Names and ids are joined with a comma after each, so two products give
            // "[Beer,Soda,]".
            nameProduct = nameProduct + product.getName() + ",";
            productsId = productsId + product.getEntityId() + ",";
            // Same hand-built form as in logInitiateCheckout, but with spaces around the id and
            // product_name instead of content_name, e.g. "{id: 12 ,
            // quantity:2,product_name:Beer,value:50.0},".
            productsParams = productsParams + "{id: " + product.getEntityId() + " , quantity:" + product.getQty() + ",product_name:" + product.getName() + ",value:" + product.getPrice() + "},";

            // Products with a null category list skip the category scan.
            if (product.getCategories() != null) {
                List<Category> categories = CategoryRepository.INSTANCE.getCategories().isEmpty() ? new ArrayList<>()
                        : CategoryRepository.INSTANCE.getCategories().get(0).getSubCategories();

                for (Category category : categories) {
                    for (Integer id : product.getCategories()) {
                        if (category.getId().equals(String.valueOf(id))) {
                            // contains checks the whole joined text, so a name already in the
                            // string is added once however many products share it.
                            if (!nameCategory.contains(category.getName())) {
                                nameCategory = nameCategory + category.getName() + ",";
                            }
                            break;
                        }
                    }
                }
            }
        }

        nameProduct = nameProduct + "]";
        productsId = productsId + "]";
        productsParams = productsParams + "]";

        params.putString("fb_currency", "DOP");
        params.putString("fb_content_type", "producto");
        params.putString("content_ids", productsId);
        params.putString("contents", productsParams);
        params.putString("content_name", nameProduct);
        params.putString("content_type", "producto");
        // num_items counts order lines, not units: two lines of 3 and 1 units give "2".
        params.putString("num_items", String.valueOf(order.getProducts().size()));
        // getGrand_total is a String; it is sent as text here and parsed by new BigDecimal below.
        params.putString("value", String.valueOf(order.getGrand_total()));
        params.putString("order_discount", order.getDiscount_amount());
        params.putString("order_id", order.getIncrement_id());
        params.putString("store_id", order.getColmado_id());
        params.putString("store_name", order.getColmado_name());

        // Payment is reported as "credit card" when the order carries any credit card info and as
        // "cash" otherwise; no other method is distinguished.
        if (order.getCreditCardInfo() == null) {
            params.putString("payment_info", "cash");
        } else {
            params.putString("payment_info", "credit card");
        }

        logger = AppEventsLogger.newLogger(context);
        // new BigDecimal(String) throws NumberFormatException when the grand total is not a plain
        // number such as "1,250.00", so the purchase only goes out for parseable totals.
        logger.logPurchase(new BigDecimal(order.getGrand_total()), Currency.getInstance("DOP"), params);
        logger.flush();
    }

    /**
     * Facebook fb_mobile_search for a search that found products; all strings are built first, and
     * nothing is sent when the list is empty.
     */
    public static void logSearchProducts(List<Product> productsList, String terminoBusqueda, Context context) {

        String contentIds = "[";
        String contentName;
        String value = "[";
        Double sumaPrice = 0.0;
        String contentCategory;
        String categoryName = "[";

        Bundle params = new Bundle();

        // content_ids comes from a separate pass over the same list, so its order matches
        // content_name and value.
        for (Product product : productsList) {
            contentIds = contentIds + product.getEntityId() + ",";
        }

        contentIds = contentIds + "]";
        contentName = "[";

        for (Product product : productsList) {
            contentName = contentName + product.getName() + ",";
            value = value + product.getPrice() + ",";
            // sumaPrice adds unit prices only, not quantities: results priced 10.0 and 25.5 give
            // 35.5, and value becomes "[10.0,25.5,]".
            sumaPrice = sumaPrice + product.getPrice();

            List<Category> categories = CategoryRepository.INSTANCE.getCategories().isEmpty() ? new ArrayList<>()
                    : CategoryRepository.INSTANCE.getCategories().get(0).getSubCategories();

            for (Category category : categories) {
                for (Integer id : product.getCategories()) {
                    if (category.getId().equals(String.valueOf(id))) {
                        // As in logOrderPurchase, a category name is added once however many
                        // results share it.
                        if (!categoryName.contains(category.getName())) {
                            categoryName = categoryName + category.getName() + ",";
                        }
                        break;
                    }
                }
            }
        }

        contentCategory = categoryName + "]";
        contentName = contentName + "]";
        value = value + "]";


        // An empty result list sends nothing; logSearch(String, int) is the path that can report a
        // zero count.
        if (productsList.size() > 0) {
            params.putString("search_string", terminoBusqueda);
            params.putString("content_ids", contentIds);
            params.putString("content_name", contentName);
            params.putString("currency", "DOP");
            params.putString("value", value);
            params.putString("content_category", contentCategory);

            logger = AppEventsLogger.newLogger(context);
            // sumaPrice is a Double and is unboxed into the valueToSum argument.
            logger.logEvent("fb_mobile_search", sumaPrice, params);
            logger.flush();
        }
    }

    /**
     * Facebook-only fb_mobile_complete_registration with the email under "User Email", on a fresh
     * logger. logUserRegistrationEvent sends the same name and key through logEvent, so that one
     * also reaches Google Analytics and uses the shared logger.
     */
    public static void logUserCompleteRegistration(String email, Context context) {
        logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString(EVENT_USER_REGISTRATION_COMPLETE_PARAM_EMAIL, email);

        logger.logEvent("fb_mobile_complete_registration", params);
        logger.flush();
    }

    /**
     * Facebook "Select Home Category" with the category's id and name on a fresh logger; category
     * must be non-null.
     */
    public static void logCategory(Category category, Context context) {
        logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString(EVENT_PARAM_CATEGORY_ID, category.getId());
        params.putString(EVENT_PARAM_CATEGORY_NAME, category.getName());

        logger.logEvent(EVENT_NAME_SELECT_CATEGORY, params);
        logger.flush();
    }

    /**
     * Facebook "Order Received" on a fresh logger; the amount is the order's grand total string,
     * unparsed, and the order id is the increment id.
     */
    public static void logOrderReceived(Order order, Context context) {
        logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString(EVENT_PARAM_ORDER_ID, order.getIncrement_id());
        params.putString(EVENT_PARAM_STORE_ID, order.getColmado_id());
        params.putString(EVENT_PARAM_STORE_NAME, order.getColmado_name());
        params.putString(EVENT_PARAM_AMOUNT, order.getGrand_total());

        logger.logEvent(EVENT_ORDER_RECEIVED, params);
        logger.flush();
    }

    /**
     * The caller picks the event name, so this serves both received and not-received taps; only
     * the order id is attached.
     */
    public static void logOrderReceivedOrNotFBEvent(String eventName, String orderId) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_ORDER_ID, orderId);

        logEvent(eventName, parameters);
    }

    /**
     * Search term only; the overload below adds the result count under "Quantity Found".
     */
    public static void logSearch(String searchTerm) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_SEARCH_TERM, searchTerm);

        logEvent(EVENT_NAME_SEARCH, parameters);
    }

    /**
     * foundQuantity is sent as text, so a search with no hits sends "0" and the event still goes
     * out.
     */
    public static void logSearch(String searchTerm, int foundQuantity) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_SEARCH_TERM, searchTerm);
        parameters.put(EVENT_PARAM_QUANTITY_FOUND, String.valueOf(foundQuantity));

        logEvent(EVENT_NAME_SEARCH, parameters);
    }

    public static void logCreateOrderEvent(String orderId, boolean reOrder) {
        Map<String, String> parameters = new HashMap<>();
        // reOrder true reports "Reorder" and false "Completed Purchase", both with the order id.
        String eventName = reOrder ? EVENT_REORDER : EVENT_COMPLETED_PURCHASE;
        parameters.put(EVENT_PARAM_ORDER_ID, orderId);

        logEvent(eventName, parameters);
    }

    /**
     * Customer id, invitee email and message go to both Facebook and Google Analytics as plain
     * parameters.
     */
    public static void logInviteFriend(String customerId, String email, String message) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_REFER_FRIEND_PARAM_CUSTOMER_ID, customerId);
        parameters.put(EVENT_REFER_FRIEND_PARAM_EMAIL, email);
        parameters.put(EVENT_REFER_FRIEND_PARAM_MESSAGE, message);

        logEvent(EVENT_INVITE_FRIEND, parameters);
    }

    /**
     * Same event name and key as logUserCompleteRegistration(String, Context), but routed through
     * logEvent to both SDKs.
     */
    public static void logUserRegistrationEvent(String userEmail) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_USER_REGISTRATION_COMPLETE_PARAM_EMAIL, userEmail);

        logEvent("fb_mobile_complete_registration", parameters);
    }

    /**
     * Coupon redemption with customer id and code under separate keys.
     */
    public static void logRedeemCoupon(String customerId, String couponCode) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_REDEEM_PARAM_CUSTOMER_ID, customerId);
        parameters.put(EVENT_REDEEM_PARAM_COUPON_CODE, couponCode);

        logEvent(EVENT_NAME_REDEEM_COUPON, parameters);
    }

    /**
     * Store phone and name are put under "Phone Number" and "Store".
     */
    public static void logBeerHolidayCallStoreEvent(String storeName, String storePhoneNumber) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_BEER_HOLIDAY_CALL_STORE_PHONE_PARAM, storePhoneNumber);
        parameters.put(EVENT_BEER_HOLIDAY_CALL_STORE_NAME_PARAM, storeName);

        logEvent(EVENT_CLICKED_BEER_HOLIDAY_CALL, parameters);
    }

    /**
     * The category name itself is the event name and no parameters are attached, so each category
     * shows up as its own event.
     */
    public static void logCategoryEvent(String categoryName) {
        Map<String, String> parameters = new HashMap<>();

        logEvent(categoryName, parameters);
    }

    /**
     * Page views go to Facebook as a "PageView" event and to Google Analytics as a screen view;
     * both use getValue, not the constant's name, so LOGIN is reported as "iniciar_sesion".
     */
    public static void logPageViewEvent(PageViewEvent screenName) {
        logFacebookPageViewEvent(screenName);
        logGooglePageViewEvent(screenName);
    }

    private static void logFacebookPageViewEvent(PageViewEvent screenName) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PAGE_VIEW_PARAM_SCREEN_NAME, screenName.getValue());

        // Calls logFBEvent alone, so this page view skips the LogEventRequest path that logEvent
        // adds.
        logFBEvent(EVENT_PAGE_VIEW, parameters);
    }

    private static void logGooglePageViewEvent(PageViewEvent screenName) {
        // setScreenName must come before send: the tracker attaches its current screen name to the
        // hit, and the name stays set for later hits from the same tracker.
        ColmappApplication.Companion.getTracker().setScreenName(screenName.getValue());
        ColmappApplication.Companion.getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Central fan-out: the same name and map go to Facebook first, then to Google Analytics. A
     * Facebook failure is caught inside logFBEvent, so the Google path still runs.
     */
    public static void logEvent(String eventName, Map<String, String> parameters) {
        logFBEvent(eventName, parameters);
        logGoogleEvent(eventName, parameters);
    }

    /**
     * Parameterless form; passes an empty map so both SDKs get the bare event name.
     */
    public static void logEvent(String eventName) {
        Log.d(TAG, "Logging event: " + eventName);
        logEvent(eventName, new HashMap<>());
    }

    /**
     * Adds the store state's enum constant name under "Store State"; storeState must be non-null,
     * since name() is called for both the debug line and the parameter.
     */
    public static void logEventWithStoreState(String eventName, StoreState.StoreStateEnum storeState) {
        Log.d(TAG, "Logging event: " + eventName + " in " + storeState.name());
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_STORE_STATE, storeState.name());

        logEvent(eventName, parameters);
    }

    public static void logEventWithEventSession(String eventName, EventSession eventSession) {
        Log.d(TAG, "Logging event: " + eventName + " in " + eventSession.getEventName());
        Map<String, String> parameters = new HashMap<>();
        // The session's event name goes under the same "Store State" key that
        // logEventWithStoreState uses, so reports see one parameter whichever overload was called.
        parameters.put(EVENT_PARAM_STORE_STATE, eventSession.getEventName());

        logEvent(eventName, parameters);
    }

    /**
     * Copies every map entry into a String Bundle and logs it on the app-wide logger. When that
     * logger is null nothing is sent and no error is raised. Any exception while copying or
     * logging is recorded in Crashlytics and written to logcat, never thrown to the caller.
     */
    private static void logFBEvent(String eventName, Map<String, String> parameters) {
        // using FB SDK
        try {
            Bundle params = new Bundle();
            for (Map.Entry<String, String> stringStringEntry : parameters.entrySet()) {
                params.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
            }

            // Unlike the Context-based methods, this reuses ColmappApplication's logger instead of
            // building one.
            AppEventsLogger logger = ColmappApplication.Companion.getLogger();
            if (logger != null) {
                logger.logEvent(eventName, params);
                logger.flush();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Passing the exception to Log.e puts its stack trace in logcat as well.
            Log.e(TAG, "Error logging event to FB, logEventRequests: " + eventName, e);
        }
    }

    /**
     * Wraps the name and the same map object into a LogEventRequest; a new
     * GoogleAnalyticsLoggerTask is created and executed for each event.
     */
    private static void logGoogleEvent(String eventName, Map<String, String> parameters) {
        // using GA
        LogEventRequest logEventRequest = new LogEventRequest();
        logEventRequest.setParameters(parameters);
        logEventRequest.setEventName(eventName);
        new GoogleAnalyticsLoggerTask().execute(logEventRequest);
    }

    /**
     * The "Banner Id" key is written inline here rather than taken from the constants above.
     */
    public static void logClickedBanner(String bannerId) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("Banner Id", bannerId);

        logEvent(EVENT_BANNER_CLICK, parameters);
    }

    /**
     * Product id and name only, through logEvent to both SDKs; the richer Facebook and Firebase
     * cart events come from logAddedToCartEvent.
     */
    public static void logProductAddedToCart(String productId, String productName) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_PRODUCT_ID, productId);
        parameters.put(EVENT_PARAM_PRODUCT_NAME, productName);

        logEvent(EVENT_PRODUCT_ADD_TO_CART, parameters);
    }

    /**
     * Reported under "Remove CartBar Product", with the same product keys as
     * logProductAddedToCart.
     */
    public static void logProductRemovedFromCart(String productId, String productName) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_PRODUCT_ID, productId);
        parameters.put(EVENT_PARAM_PRODUCT_NAME, productName);

        logEvent(LogEventUtility.EVENT_REMOVE_CART_BAR_PRODUCT, parameters);
    }

    /**
     * Sends a content view in two shapes: Google Analytics gets type, id, currency and price as
     * strings under the lowercase keys, while Facebook gets fb_ keys with the price as the event's
     * value to sum. The Google call runs first and is not skipped when the Facebook logger is
     * null.
     */
    public static void logViewedContentEvent(
            String contentType,
            String contentId,
            String currency,
            double price
    ) {
        Log.d(TAG, "logViewedContentEvent() -- contentType: " + contentType +
                ", contentId:" + contentId +
                ", currency: " + currency +
                ", price: " + price);

        // The Facebook bundle has no price key; the price travels as valueToSum at the logEvent
        // call below.
        Bundle parameters = new Bundle();
        parameters.putString("fb_content_type", contentType);
        parameters.putString("fb_content_id", contentId);
        parameters.putString("fb_currency", currency);

        Map<String, String> googleAnalyticsParameters = new HashMap<>();
        googleAnalyticsParameters.put(EVENT_PARAM_CONTENT_TYPE, contentType);
        googleAnalyticsParameters.put(EVENT_PARAM_CONTENT_ID, contentId);
        googleAnalyticsParameters.put(EVENT_PARAM_CURRENCY, currency);
        googleAnalyticsParameters.put(EVENT_PARAM_PRICE, String.valueOf(price));
        logGoogleEvent(EVENT_VIEW_CONTENT, googleAnalyticsParameters);

        AppEventsLogger logger = ColmappApplication.Companion.getLogger();
        if (logger != null) {
            logger.logEvent("fb_mobile_content_view", price, parameters);
            logger.flush();
        }
    }

    /**
     * Reports a purchase of price in currencyCode. Currency.getInstance runs before either SDK is
     * called, so an unknown code throws IllegalArgumentException and nothing is sent.
     */
    public static void logPurchase(
            String currencyCode,
            double price,
            Map<String, String> parameters) {
        Log.d(TAG, "logPurchase() -- currencyCode: " + currencyCode +
                ", price:" + price +
                ", params: " + parameters);

        Bundle params = new Bundle();
        for (Map.Entry<String, String> stringStringEntry : parameters.entrySet()) {
            params.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
        }

        // new BigDecimal(double) keeps the exact binary value of price, so 0.1 becomes
        // 0.1000000000000000055511151231257827021181583404541015625 in the Facebook amount.
        BigDecimal purchaseValue = new BigDecimal(price);
        Currency currency = Currency.getInstance(currencyCode);

        Map<String, String> googleAnalyticsParameters = new HashMap<>();
        googleAnalyticsParameters.put(EVENT_PARAM_CURRENCY, currencyCode);
        googleAnalyticsParameters.put(EVENT_PARAM_PRICE, String.valueOf(price));
        // The caller's whole map is flattened through Map.toString into one "params" string, so a
        // map holding Order ID mapped to 5 becomes "{Order ID=5}".
        googleAnalyticsParameters.put("params", parameters.toString());
        logGoogleEvent(EVENT_PURCHASE, googleAnalyticsParameters);

        // Facebook's purchase uses the BigDecimal and Currency built above, with the caller's map
        // copied in as String extras.
        AppEventsLogger logger = ColmappApplication.Companion.getLogger();
        if (logger != null) {
            logger.logPurchase(purchaseValue, currency, params);
            logger.flush();
        }
    }

    /**
     * Sends one add to Facebook as fb_mobile_add_to_cart, valued at the unit price, and to
     * Firebase as add_to_cart with a single item of quantity 1. The category string computed here
     * feeds both, so the two SDKs report the same categories.
     */
    public static void logAddedToCartEvent(String categoryName, Product product, Context context) {
        Bundle params = new Bundle();

        String nameCategory = "[";

        // Only subcategories of the first repository category are matched, as in
        // logInitCheckoutFirebase; product.getCategories() is iterated without a null check, so it
        // must be non-null.
        List<Category> categories = CategoryRepository.INSTANCE.getCategories().isEmpty() ? new ArrayList<>()
                : CategoryRepository.INSTANCE.getCategories().get(0).getSubCategories();

        for (Category category : categories) {
            for (Integer id : product.getCategories()) {
                if (category.getId().equals(String.valueOf(id))) {
                    nameCategory = nameCategory + category.getName() + ", ";
                    break;
                }
            }
        }

        // Same close as in logInitCheckoutFirebase: "[Beer, " becomes "[Beer]", and no match gives
        // "[]".
        nameCategory = nameCategory.substring(0, Math.max(nameCategory.length() - 2, 1)) + "]";

        params.putString(EVENT_PARAM_PRODUCT_ID, product.getEntityId());
        // content_ids wraps the single id in brackets, e.g. "[12]", the list form used by the
        // multi-product events.
        params.putString("content_ids", "[" + product.getEntityId() + "]");
        params.putString("content_name", product.getName());
        params.putString("content_type", "products");
        params.putString("currency", "DOP");
        params.putString("fb_currency", "DOP");
        params.putString("fb_content_id", product.getEntityId());
        params.putString("num_items", "1");
        // contents carries the product's own quantity, while num_items is fixed at "1".
        params.putString(
                "contents",
                "{id:" + product.getEntityId() + " ,quantity:" + product.getQty() + ",product_name:" + product.getName() + ",value:" + product.getPrice() + "}");
        params.putString("content_category", nameCategory);

        logger = AppEventsLogger.newLogger(context);
        logger.logEvent("fb_mobile_add_to_cart", product.getPrice(), params);
        logger.flush();

        // --------------------------- Firebase Analytics add_to_cart -----------------
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle consolidate = new Bundle();
        Bundle product_params = new Bundle();

        product_params.putString("item_id", product.getEntityId());
        product_params.putLong("quantity", 1L);
        // Same 100-character rule as item_name in logInitCheckoutFirebase, written as < 101: 100
        // characters pass whole, 101 or more become the first 99.
        if (product.getName().length() < 101) {
            product_params.putString("item_name", product.getName());
        } else {
            product_params.putString("item_name", product.getName().substring(0, 99));
        }
        product_params.putDouble("price", product.getPrice());
        product_params.putString("item_category", nameCategory);

        consolidate.putParcelableArray("items", new Parcelable[]{product_params});
        // value is one unit's price, matching the fixed quantity of 1 in the item.
        consolidate.putDouble("value", product.getPrice());
        consolidate.putString("currency", "DOP");

        firebaseAnalytics.logEvent("add_to_cart", consolidate);
    }

    /**
     * Builds the same Facebook bundle as logAddedToCartEvent, then a Firebase remove_from_cart
     * whose item quantity depends on hasToSendAllAmount.
     */
    public static void logRemoveToCartEvent(Product product, Context context, Boolean hasToSendAllAmount) {
        Bundle params = new Bundle();
        String nameCategory = "[";
        List<Category> categories = CategoryRepository.INSTANCE.getCategories().isEmpty() ? new ArrayList<>()
                : CategoryRepository.INSTANCE.getCategories().get(0).getSubCategories();

        for (Category category : categories) {
            for (Integer id : product.getCategories()) {
                if (category.getId().equals(String.valueOf(id))) {
                    nameCategory = nameCategory + category.getName() + ", ";
                    break;
                }
            }
        }

        nameCategory = nameCategory.substring(0, Math.max(nameCategory.length() - 2, 1)) + "]";

        params.putString(EVENT_PARAM_PRODUCT_ID, product.getEntityId());
        params.putString("content_ids", "[" + product.getEntityId() + "]");
        params.putString("content_name", product.getName());
        params.putString("content_type", "products");
        params.putString("currency", "DOP");
        params.putString("fb_currency", "DOP");
        params.putString("fb_content_id", product.getEntityId());
        params.putString("num_items", "1");
        params.putString(
                "contents",
                "{id:" + product.getEntityId() + " ,quantity:" + product.getQty() + ",product_name:" + product.getName() + ",value:" + product.getPrice() + "}");
        params.putString("content_category", nameCategory);

        logger = AppEventsLogger.newLogger(context);
        logger.logEvent("fb_mobile_add_to_cart", product.getPrice(), params);
        logger.flush();

        // --------------------------- Firebase Analytics remove_from_cart -----------------
        int finalQuantity = hasToSendAllAmount ? product.getQty() : 1;

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle consolidate = new Bundle();
        Bundle product_params = new Bundle();

        product_params.putString("item_id", product.getEntityId());
        product_params.putLong("quantity", finalQuantity);
        if (product.getName().length() < 101) {
            product_params.putString("item_name", product.getName());
        } else {
            product_params.putString("item_name", product.getName().substring(0, 99));
        }
        product_params.putDouble("price", product.getPrice());
        product_params.putString("item_category", nameCategory);

        consolidate.putParcelableArray("items", new Parcelable[]{product_params});
        consolidate.putDouble("value", product.getPrice());
        consolidate.putString("currency", "DOP");

        firebaseAnalytics.logEvent("remove_from_cart", consolidate);
    }


    /**
     * Product-detail view: Facebook fb_mobile_content_view valued at the unit price, then Firebase
     * view_item with one item; the category string built here feeds both.
     */
    public static void logVIEWContent(Product product, Context context) {
        Bundle params = new Bundle();
        params.putString(EVENT_PARAM_PRODUCT_NAME, product.getName());
        String nameCategory = "[";

        params.putString("content_ids", "[" + product.getEntityId() + "]");
        params.putString("content_name", "[" + product.getName() + "]");

        // Unlike the other category lookups, this scans the subcategories of every top-level
        // category, so a product matched under several parents lists names from each.
        for (Category baseCategory : CategoryRepository.INSTANCE.getCategories()) {
            List<Category> categories = baseCategory.getSubCategories();

            for (Category category : categories) {
                for (Integer id : product.getCategories()) {
                    if (category.getId().equals(String.valueOf(id))) {
                        nameCategory = nameCategory + category.getName() + ", ";
                        break;
                    }
                }
            }
        }

        // Trims and brackets in two steps, giving the same "[A, B]" or "[]" results as the
        // one-line form elsewhere.
        nameCategory = nameCategory.substring(0, Math.max(nameCategory.length() - 2, 1));

        nameCategory = nameCategory + "]";

        params.putString("content_category", nameCategory);
        params.putString(
                "contents",
                "[{id:" + product.getEntityId() + " ,quantity:" + product.getQty() + ",product_name:" + product.getName() + ",value:" + product.getPrice() + "}]");
        params.putString("content_type", "producto");
        params.putString("currency", "DOP");
        params.putString("fb_currency", "DOP");


        logger = AppEventsLogger.newLogger(context);
        logger.logEvent("fb_mobile_content_view", product.getPrice(), params);
        logger.flush();

        // --------------------------- Firebase Analytics view_item -----------------
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle consolidate = new Bundle();
        Bundle product_params = new Bundle();

        product_params.putString("item_id", product.getEntityId());
        // The Firebase quantity here is the product's limit from getProductLimit, not its cart
        // quantity; logViewList reports it the same way.
        product_params.putLong("quantity", product.getProductLimit());
        if (product.getName().length() < 101) {
            product_params.putString("item_name", product.getName());
        } else {
            product_params.putString("item_name", product.getName().substring(0, 99));
        }
        product_params.putDouble("price", product.getPrice());
        product_params.putString("item_category", nameCategory);

        consolidate.putParcelableArray("items", new Parcelable[]{product_params});
        consolidate.putDouble("value", product.getPrice());
        consolidate.putString("currency", "DOP");

        firebaseAnalytics.logEvent("view_item", consolidate);
    }

    /**
     * Log confirm Order as a purchase.
     *
     * @param codeCoupon     - coupon code
     * @param order          - order
     * @param mainActivity - context activity
     */
    public static void logConfirmOrder(
            String codeCoupon,
            Order order,
            Context mainActivity) {
        // Delegates straight to logOrderPurchase, so a confirmed order reaches Facebook as a
        // purchase only; logPurchase(Order, String, Context) is the Firebase purchase event.
        logOrderPurchase(codeCoupon, order, mainActivity);
    }

    /**
     * Benefit products are logged on the shared logger with "Points" as the currency and the price
     * as value to sum, without a flush; nothing goes to Google Analytics or Firebase.
     */
    public static void logAddedToCartEvent(BenefitsProduct product) {
        Bundle params = new Bundle();
        params.putString(EVENT_PARAM_PRODUCT_NAME, product.getName());
        params.putString("fb_content_id", product.getEntityId());
        params.putString("fb_content_type", "Benefit Product");
        params.putString("fb_currency", "Points");

        AppEventsLogger logger = ColmappApplication.Companion.getLogger();
        if (logger != null) {
            logger.logEvent("fb_mobile_add_to_cart", product.getPrice(), params);
        }
    }

    /**
     * amount becomes fb_num_items as an int; no value to sum is attached.
     */
    public static void logInitiatedCheckout(int amount) {
        Bundle params = new Bundle();
        params.putInt("fb_num_items", amount);

        AppEventsLogger logger = ColmappApplication.Companion.getLogger();
        if (logger != null) {
            logger.logEvent("fb_mobile_initiated_checkout", params);
        }
    }

    /**
     * Both sign-in clicks go through logEvent with an empty map, reaching Facebook and Google
     * Analytics.
     */
    public static void logGoogleSignInClick() {
        Log.d(TAG, "logGoogleSignInClick() -- Google Sign In clicked.");
        logEvent(EVENT_LOGGED_WITH_GOOGLE, new HashMap<>());
    }

    public static void logFacebookSignInClick() {
        Log.d(TAG, "logFacebookSignInClick() -- Facebook Sign In clicked.");
        logEvent(EVENT_LOGGED_WITH_FACEBOOK, new HashMap<>());
    }

    /**
     * elapsedTime is sent as its decimal text under "Elapsed Time"; the unit is whatever the
     * caller measured.
     */
    public static void logSplashScreenFinished(long elapsedTime) {
        Log.d(TAG, "logSplashScreenFinished() -- Splash Screen finished.");
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put(EVENT_PARAM_ELAPSED_TIME, String.valueOf(elapsedTime));

        logEvent(EVENT_SPLASH_SCREEN_FINISHED, eventParameters);
    }

    /**
     * Same elapsed-time key as the splash event, reported as "Waiting Time".
     */
    public static void logWaitingTime(long elapsedTime) {
        Map<String, String> eventParameters = new HashMap<>();
        eventParameters.put(EVENT_PARAM_ELAPSED_TIME, String.valueOf(elapsedTime));

        logEvent(EVENT_NAME_WAITING_TIME, eventParameters);
    }

    /**
     * option is the clicked prehome choice, sent under "Prehome Event".
     */
    public static void logEventInPreHomeOption(String option) {
        Log.d(TAG, "Logging event: " + EVENT_CLICKED_PREHOME_EVENT + ", with name: " + option);
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_PREHOME_EVENT, option);

        logEvent(EVENT_CLICKED_PREHOME_EVENT, parameters);
    }

    /**
     * The category name is stored under the "Category ID" key, next to the store state's constant
     * name.
     */
    public static void logHomeCategory(String categoryName, StoreState.StoreStateEnum storeState) {
        Map<String, String> categoryNameParams = new HashMap<>();
        categoryNameParams.put(EVENT_PARAM_CATEGORY_ID, categoryName);
        categoryNameParams.put(EVENT_PARAM_STORE_STATE, storeState.name());
        logEvent(EVENT_HOME_CATEGORY_SELECT, categoryNameParams);
    }

    /**
     * Same event as logHomeCategory, with the session's event name under "Store State" in place of
     * a StoreStateEnum.
     */
    public static void logHomeCategoryWithEventSession(String categoryName, EventSession eventSession) {
        Map<String, String> categoryNameParams = new HashMap<>();
        categoryNameParams.put(EVENT_PARAM_CATEGORY_ID, categoryName);
        categoryNameParams.put(EVENT_PARAM_STORE_STATE, eventSession.getEventName());
        logEvent(EVENT_HOME_CATEGORY_SELECT, categoryNameParams);
    }

    /**
     * The subcategory goes under the lowercase "subcategory" key, next to the store state's
     * constant name.
     */
    public static void logHomeSubcategory(String subcategory, StoreState.StoreStateEnum storeState) {
        Map<String, String> categoryNameParams = new HashMap<>();
        categoryNameParams.put(EVENT_PARAM_SUBCATEGORY, subcategory);
        categoryNameParams.put(EVENT_PARAM_STORE_STATE, storeState.name());
        logEvent(EVENT_HOME_SUBCATEGORY_SELECT, categoryNameParams);
    }

    /**
     * isCheckIn is sent as "true" or "false" together with the screen the tap came from.
     */
    public static void logClickedAddressBar(boolean isCheckIn, String screen) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_IS_CHECK_IN, String.valueOf(isCheckIn));
        parameters.put(EVENT_PARAM_SCREEN, screen);
        logEvent(EVENT_CLICKED_ADDRESS_BAR, parameters);
    }


    // -- Start Facebook Events Logging Methods -----------------------------------------------------

    /**
     * Records when the user has completed the tutorial.
     * */
    public static void logCompletedTutorial() {
        // Facebook-only standard event; when the shared logger is null the call is skipped without
        // error.
        AppEventsLogger logger = ColmappApplication.Companion.getLogger();
        if (logger != null) {
            logger.logEvent("fb_mobile_tutorial_completion");
        }
    }

    /**
     * Records when the user has skipped the tutorial.
     * */
    public static void logSkippedTutorial() {
        // Uses the "Skipped Tutorial" constant as a custom Facebook name rather than a standard
        // fb_ event.
        AppEventsLogger logger = ColmappApplication.Companion.getLogger();
        if (logger != null) {
            logger.logEvent(LogEventUtility.EVENT_SKIP_TUTORIAL);
        }
    }

    /**
     * Records when the user clicks the log in button.
     * */
    public static void logClickedLogIn() {
        AppEventsLogger logger = ColmappApplication.Companion.getLogger();
        if (logger != null) {
            logger.logEvent(LogEventUtility.EVENT_NAME_CLICKED_LOG_IN);
        }
    }

    /**
     * Records when the user logs in.
     * */
    public static void logLoggedIn() {
        AppEventsLogger logger = ColmappApplication.Companion.getLogger();
        if (logger != null) {
            logger.logEvent(LogEventUtility.EVENT_NAME_LOGGED_IN);
        }
    }

    /**
     * Goes through the one-argument logEvent, which writes a debug line and then sends to both
     * SDKs.
     */
    public static void logSessionEnded() {
        logEvent(LogEventUtility.EVENT_NAME_SESSION_ENDED);
    }

    /**
     * Records when the user selects a store (not matter if it's on Check in).
     * */
    public static void logSelectStore(Colmado store, boolean isCheckIn) {
        // isCheckIn is a real boolean in this Bundle, unlike the map-based events where it is the
        // text "true" or "false". Store id and name come from the Colmado, which must be non-null.
        Bundle parameters = new Bundle();
        parameters.putString(EVENT_PARAM_STORE_ID, store.getId());
        parameters.putString(EVENT_PARAM_STORE_NAME, store.getName());
        parameters.putBoolean(EVENT_PARAM_IS_CHECK_IN, isCheckIn);

        AppEventsLogger logger = ColmappApplication.Companion.getLogger();
        if (logger != null) {
            logger.logEvent(LogEventUtility.EVENT_NAME_SELECT_STORE, parameters);
        }
    }

    /**
     * Facebook-only and without parameters; the literal matches the text of
     * EVENT_NAME_CONFIRM_ORDER.
     */
    public static void logConfirmOrder() {
        AppEventsLogger logger = ColmappApplication.Companion.getLogger();
        if (logger != null) {
            logger.logEvent("Confirm Order");
        }
    }

    /**
     * Uses entity_id for the order id, where logOrderReceived uses increment_id; the status is the
     * order's raw status string.
     */
    public static void logViewNotificationDetail(Order order) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_ORDER_ID, order.getEntity_id());
        parameters.put(EVENT_PARAM_ORDER_STATUS, order.getStatus());

        logEvent(LogEventUtility.EVENT_NAME_VIEW_NOTIFICATION_DETAIL, parameters);
    }

    /**
     * All four values go out as strings, with isCheckIn as "true" or "false".
     */
    public static void logSelectSearchCategory(String fromScreen, String categoryId, String categoryName, boolean isCheckIn) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_SCREEN, fromScreen);
        parameters.put(EVENT_PARAM_CATEGORY_ID, categoryId);
        parameters.put(EVENT_PARAM_CATEGORY_NAME, categoryName);
        parameters.put(EVENT_PARAM_IS_CHECK_IN, String.valueOf(isCheckIn));

        logEvent(LogEventUtility.EVENT_NAME_SELECT_SEARCH_CATEGORY, parameters);
    }

    /**
     * The change-store event carries only the order's id and status, not the store.
     */
    public static void logChangeStore(Order order) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_ORDER_ID, order.getEntity_id());
        parameters.put(EVENT_PARAM_ORDER_STATUS, order.getStatus());

        logEvent(LogEventUtility.EVENT_NAME_CHANGE_STORE, parameters);
    }

    /**
     * logContactStore, logClickedOrderReceived and logClickedOrderNotReceived send these same four
     * keys and differ only in event name; logOrderCancelled adds a checkin flag.
     */
    public static void logContactSupport(Order order) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_ORDER_ID, order.getEntity_id());
        parameters.put(EVENT_PARAM_ORDER_STATUS, order.getStatus());
        parameters.put(EVENT_PARAM_STORE_ID, order.getColmado_id());
        parameters.put(EVENT_PARAM_STORE_NAME, order.getColmado_name());

        logEvent(LogEventUtility.EVENT_NAME_CONTACT_SUPPORT, parameters);
    }

    public static void logContactStore(Order order) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_ORDER_ID, order.getEntity_id());
        parameters.put(EVENT_PARAM_ORDER_STATUS, order.getStatus());
        parameters.put(EVENT_PARAM_STORE_ID, order.getColmado_id());
        parameters.put(EVENT_PARAM_STORE_NAME, order.getColmado_name());

        logEvent(LogEventUtility.EVENT_NAME_CONTACT_STORE, parameters);
    }

    public static void logClickedOrderReceived(Order order) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_ORDER_ID, order.getEntity_id());
        parameters.put(EVENT_PARAM_ORDER_STATUS, order.getStatus());
        parameters.put(EVENT_PARAM_STORE_ID, order.getColmado_id());
        parameters.put(EVENT_PARAM_STORE_NAME, order.getColmado_name());

        logEvent(LogEventUtility.EVENT_NAME_CLICKED_ORDER_RECEIVED, parameters);
    }

    public static void logClickedOrderNotReceived(Order order) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_ORDER_ID, order.getEntity_id());
        parameters.put(EVENT_PARAM_ORDER_STATUS, order.getStatus());
        parameters.put(EVENT_PARAM_STORE_ID, order.getColmado_id());
        parameters.put(EVENT_PARAM_STORE_NAME, order.getColmado_name());

        logEvent(LogEventUtility.EVENT_NAME_CLICKED_ORDER_NOT_RECEIVED, parameters);
    }

    public static void logOrderCancelled(Order order) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_ORDER_ID, order.getEntity_id());
        parameters.put(EVENT_PARAM_ORDER_STATUS, order.getStatus());
        parameters.put(EVENT_PARAM_STORE_ID, order.getColmado_id());
        parameters.put(EVENT_PARAM_STORE_NAME, order.getColmado_name());
        // Checkin state is read at logging time from the activity's global store state, not from
        // the order; it is the same test isCheckIn performs.
        parameters.put(EVENT_PARAM_IS_CHECK_IN, String.valueOf(StoreState.StoreStateEnum.CHECKIN.equals(ColmappActivity.getStoreState().getStoreStateEnum())));

        logEvent(LogEventUtility.EVENT_NAME_ORDER_CANCELLED, parameters);
    }

    public static void logPaymentMethod(CreateOrderRequest order) {
        Map<String, String> parameters = new HashMap<>();
        // String.valueOf turns a missing store id into "null" rather than throwing.
        parameters.put(EVENT_PARAM_STORE_ID, String.valueOf(order.getStoreId()));
        parameters.put(EVENT_PARAM_IS_CHECK_IN, String.valueOf(isCheckIn()));

        logEvent(LogEventUtility.EVENT_NAME_PAYMENT_METHOD, parameters);
    }

    public static void logFollowUpOrder(Order order) {
        Map<String, String> parameters = new HashMap<>();
        // String.valueOf gives "null" for a missing store id instead of throwing.
        parameters.put(EVENT_PARAM_STORE_ID, String.valueOf(order.getColmado_id()));
        parameters.put(EVENT_PARAM_IS_CHECK_IN, String.valueOf(isCheckIn()));

        logEvent(LogEventUtility.EVENT_NAME_FOLLOW_UP_ORDER, parameters);
    }

    /**
     * Only the store name is attached.
     */
    public static void logClickedBeerHolidayCancel(String storeName) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_STORE_NAME, storeName);

        logEvent(LogEventUtility.EVENT_NAME_CLICKED_BEERHOLIDAY_CANCEL, parameters);
    }

    public static void logClickedBeerHolidaySend(String storeName) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put(EVENT_PARAM_STORE_NAME, storeName);

        logEvent(LogEventUtility.EVENT_NAME_CLICKED_BEERHOLIDAY_CANCEL, parameters);
    }

    // -- Start auxiliary methods -------------------------------------------------------------------
    private static boolean isCheckIn() {
        // True only when the current store state's enum equals CHECKIN.
        // ColmappActivity.getStoreState() must return an object, since it is dereferenced;
        // comparing from the constant side means a null enum gives false.
        return StoreState.StoreStateEnum.CHECKIN.equals(ColmappActivity.getStoreState().getStoreStateEnum());
    }
    // -- End auxiliary methods ---------------------------------------------------------------------

    public static void logViewList(Context context, List<Product> productsList) {
        // Firebase view_item_list for a product list, under the fixed list id "product_category"
        // and a Spanish list name; no value or currency is sent.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle consolidate = new Bundle();
        Parcelable[] itemsArray = new Parcelable[productsList.size()];
        int index = 0;

        for (Product product : productsList) {
            Bundle product_params = new Bundle();
            product_params.putString("item_id", product.getEntityId());
            // As in logVIEWContent, quantity is the product's limit rather than a cart count.
            product_params.putLong("quantity", product.getProductLimit());
            if (product.getName().length() < 101) {
                product_params.putString("item_name", product.getName());
            } else {
                product_params.putString("item_name", product.getName().substring(0, 99));
            }

            String nameCategory = "[";
            List<Category> categories = CategoryRepository.INSTANCE.getCategories().isEmpty() ? new ArrayList<>()
                    : CategoryRepository.INSTANCE.getCategories().get(0).getSubCategories();

            for (Category category : categories) {
                for (Integer id : product.getCategories()) {
                    if (category.getId().equals(String.valueOf(id))) {
                        nameCategory = nameCategory + category.getName() + ", ";
                        break;
                    }
                }
            }

            // A joined name list loses its trailing ", " and gets its closing bracket, e.g.
            // "[Beer, " becomes "[Beer]".
            if (nameCategory.length() > 1) {
                nameCategory = nameCategory.substring(0, nameCategory.length() - 2) + "]";
            }

            product_params.putDouble("price", product.getPrice());
            product_params.putString("item_category", nameCategory);

            itemsArray[index] = product_params;
            index++;
        }

        consolidate.putParcelableArray("items", itemsArray);
        consolidate.putString("item_list_id", "product_category");
        consolidate.putString("item_list_name", "Categoria de productos");

        firebaseAnalytics.logEvent("view_item_list", consolidate);
    }

    /**
     * Firebase view_cart: one item Bundle per cart product carrying price, currency, category, its
     * discount and the given affiliation, with the cart total at the top level.
     */
    public static void logViewCart(Context context, List<Product> carProductsList, String affiliation) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Parcelable[] itemsArray = new Parcelable[carProductsList.size()];
        double totalOrder = 0.0;
        int index = 0;

        for (Product product : carProductsList) {
            Bundle params = new Bundle();
            // Same total as logInitCheckoutFirebase: 2 at 45.0 plus 1 at 30.0 gives 120.0.
            totalOrder = totalOrder + (product.getPrice() * product.getQty());

            params.putString("item_id", product.getEntityId());
            params.putLong("quantity", product.getQty());
            if (product.getName().length() < 101) {
                params.putString("item_name", product.getName());
            } else {
                params.putString("item_name", product.getName().substring(0, 99));
            }

            String nameCategory = "[";
            List<Category> categories = CategoryRepository.INSTANCE.getCategories().isEmpty() ? new ArrayList<>()
                    : CategoryRepository.INSTANCE.getCategories().get(0).getSubCategories();

            for (Category category : categories) {
                for (Integer id : product.getCategories()) {
                    if (category.getId().equals(String.valueOf(id))) {
                        nameCategory = nameCategory + category.getName() + ", ";
                        break;
                    }
                }
            }

            nameCategory = nameCategory.substring(0, Math.max(nameCategory.length() - 2, 1)) + "]";

            params.putDouble("price", product.getPrice());
            params.putString("currency", "DOP");
            params.putString("item_category", nameCategory);
            // A product with no discounted amount reports 0.0; otherwise the boxed value is
            // unboxed into the Bundle.
            if (product.getDiscountedAmount() == null) {
                params.putDouble("discount", 0.0);
            } else {
                params.putDouble("discount", product.getDiscountedAmount());
            }
            // Affiliation is set on each item here, whereas begin_checkout and purchase put it on
            // the event bundle.
            params.putString("affiliation", affiliation);

            itemsArray[index] = params;
            index++;
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArray("items", itemsArray);
        bundle.putDouble("value", totalOrder);
        bundle.putString("currency", "DOP");

        firebaseAnalytics.logEvent("view_cart", bundle);
    }

    /**
     * Firebase purchase for a placed order: one item per ordered product, then value, discount,
     * coupon and transaction id from the order. Totals are parsed from the order's strings, so
     * they must be plain decimals.
     */
    public static void logPurchase(Order order, String codeCoupon, Context context) {
        Parcelable[] itemsArray = new Parcelable[order.getProducts().size()];
        int index = 0;

        for (Product product : order.getProducts()) {
            Bundle params = new Bundle();
            params.putString("item_name", product.getName().length() > 100 ? product.getName().substring(0, 99) : product.getName());

            // categories come from the repository copy of the ordered product
            for (Product repositoryProduct : ProductsRepository.INSTANCE.getProducts()) {
                // The ordered product's own categories are not used; its id is looked up in
                // ProductsRepository and the first match's categories are resolved. With no match
                // the item has no item_category key at all.
                if (!repositoryProduct.getEntityId().equals(product.getEntityId())) {
                    continue;
                }

                String nameCategory = "[";
                List<Category> categories = CategoryRepository.INSTANCE.getCategories().isEmpty() ? new ArrayList<>()
                        : CategoryRepository.INSTANCE.getCategories().get(0).getSubCategories();

                for (Category category : categories) {
                    for (Integer id : repositoryProduct.getCategories()) {
                        if (category.getId().equals(String.valueOf(id))) {
                            nameCategory = nameCategory + category.getName() + ", ";
                            break;
                        }
                    }
                }

                params.putString("item_category", nameCategory.substring(0, Math.max(nameCategory.length() - 2, 1)) + "]");
                // Stops at the first repository product with this id, so later duplicates are
                // ignored.
                break;
            }

            params.putString("item_id", product.getEntityId());
            params.putLong("quantity", product.getQty());
            params.putDouble("price", product.getPrice());

            itemsArray[index] = params;
            index++;
        }

        Bundle bundle = new Bundle();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        bundle.putParcelableArray("items", itemsArray);
        // Double.parseDouble throws NumberFormatException on non-numeric text and
        // NullPointerException on null, so both the grand total and the discount amount must be
        // set.
        bundle.putDouble("value", Double.parseDouble(order.getGrand_total()));
        bundle.putString("currency", "DOP");
        bundle.putString("affiliation", order.getColmado_name());
        bundle.putString("coupon", codeCoupon);
        bundle.putDouble("discount", Double.parseDouble(order.getDiscount_amount()));
        // transaction_id is the increment id, the same id logOrderPurchase sends to Facebook as
        // order_id.
        bundle.putString("transaction_id", order.getIncrement_id());

        firebaseAnalytics.logEvent("purchase", bundle);
    }


    /**
     * Screen names for logPageViewEvent; each constant carries the lowercase, underscore-joined
     * value that both Facebook and Google Analytics receive.
     */
    public enum PageViewEvent {
        HOME("home"),
        HOME_CHECKIN("home_checkin"),
        PRELOGIN("prelogin"),
        LOGIN("iniciar_sesion"),
        REGISTER("registro"),
        RECOVER_PASSWORD("recuperar_contrasena"),
        PRIVACY_POLICIES("politicas_de_privacidad"),
        CUSTOMER_PROFILE("perfil_de_usuario"),
        PENDING_ORDERS("pedidos_pendientes"),
        PENDING_ORDERS_DETAILS("pedidos_pendientes_detalle"),
        ORDER_HISTORY("pedidos_historial"),
        REEDEM_COUPON("redimir_cupon"),
        COUPON_LIST("listado_de_cupones"),
        ADDRESS("direcciones_del_usuario"),
        ADD_ADDRESS("agregar_direccion"),
        EDIT_ADDRESS("editar_direccion"),
        REFER_FRIENDS_EMAIL("referir_amigos_email"),
        REFER_FRIENDS_SMS("referir_amigos_sms"),
        HELP("ayuda_preguntas"),
        MY_ACCOUNT("mi_cuenta"),
        NOTIFICATION("notificaciones"),
        BENEFITS("beneficios"),
        BENEFITS_RAFFLE("beneficios_rifas"),
        BENEFITS_HISTORY("beneficios_historial"),
        BENEFITS_ARTICLES("beneficios_articulos"),
        BENEFITS_TICKETS("beneficios_boletos"),
        BENEFITS_ACTIVITIES("beneficios_actividades"),
        BENEFITS_PRODUCTS("beneficios_productos"),
        BENEFITS_CART("beneficios_carrito"),
        CHECKIN("modal_checkin"),
        PRODUCTS_CHECKIN("checkin_productos"),
        CHECKIN_STORES("lista_de_colmados_checkin"),
        CHECKIN_CART("checkin_carrito"),
        CHECKIN_CART_DETAIL("checkin_carrito_detalle"),
        SUGGEST_STORE("sugerir_colmado"),
        LIST_STORES("lista_colmados"),
        STORES_MAP_VIEW("colmados_mapa"),
        STORE_PROFILE("perfil_colmado"),
        CART_VIEW("carrito"),
        CATEGORY("categorias"),
        PRODUCTS("productos"),
        PROMOTIONS("promociones"),
        CONGRATULATIONS("felicidades_compra"),
        PRODUCT_DETAIL("detalle_producto"),
        BENEFITS_RAFFLE_DETAIL("beneficios_rifas_detalle"),
        CHECKIN_SELECT_SEAT_STADIUM("checkin_asientos_estadio"),
        VALIDATE_PHONE_NUMBER("validar_telefono"),
        VALIDATE_PHONE_NUMBER_CODE("validar_telefono_codigo"),
        CHANGE_STORE("cambiar_colmado"),
        PAYMENT_METHODS("metodos_de_pago"),
        ADD_CREDIT_CARD("agregar_tarjeta"),
        ABOUT("acerca_de_colmapp"),
        PROFILE_CONFIGURATION("configuracion_de_perfil"),
        ORDER_EVALUATION("evaluacion_de_orden"),
        ORDER_HISTORY_DETAIL("pedidos_detalles"),
        PRE_SHOPPING_CART("pre_shopping_cart"),
        SEARCH("busqueda_categorias"),
        SEARCH_NO_RESULT("busqueda_sin_resultado"),
        ;

        private final String value;

        PageViewEvent(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Wraps the value as PageViewEvent{value='home'} for debugging; the analytics calls use
         * getValue, so changing this text does not change what is sent.
         */
        @Override
        public String toString() {
            return "PageViewEvent{" +
                    "value='" + value + '\'' +
                    '}';
        }
    }
}
