/*
 * Holds an in-memory list of orders in a static field and offers lookup, insertion and filtering
 * over it. It also builds product requests, sums quantities, opens the order detail screen from a
 * notification, and sends local broadcasts when an order changes. The list is shared by every
 * caller in the process. getOrders returns the live list, so updateOrder, insertOrderAt and
 * AddOrder change what every reader sees, and setOrders swaps in the caller's list itself. The
 * ordersCalled flag and the order being detailed are kept in OrdersRepository.INSTANCE instead.
 * OrderStatus maps status names to a display label and a color.
 */
package net.norlario.colmapp.utils.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.data.source.repositories.OrdersRepository;
import net.norlario.colmapp.clean.features.orderdetails.OrderDetailsActivity;
import net.norlario.colmapp.model.dto.ProductRequest;
import net.norlario.colmapp.model.entities.Notification;
import net.norlario.colmapp.model.entities.Order;
import net.norlario.colmapp.model.entities.OrderStatusHistory;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.presenter.OrderPresenter;
import net.norlario.colmapp.utils.Callback;
import net.norlario.colmapp.utils.ColmappPreferences;
import net.norlario.colmapp.utils.UIUtility;

public class OrdersUtility {

    /**
     * Starts empty and is replaced by reference in setOrders.
     */
    private static List<Order> orders = new ArrayList<>();

    /*To retrieve orders by order id*/
    public static Order getOrderById(String orderID) {
        // Linear search that returns the first order with this entity id, or null if no order has
        // it.
        Order orderToRetrieve = null;

        for (Order order : getOrders()) {
            if (order.getEntity_id().equals(orderID)) {
                orderToRetrieve = order;
                break;
            }
        }

        return orderToRetrieve;
    }

    /*To retrieve orders by Increment ID*/
    public static Order getOrderByIncrementId(String incrementId) {
        // Same search as getOrderById, but it matches the increment id.
        Order orderToRetrieve = null;

        for (Order order : getOrders()) {
            if (order.getIncrement_id().equals(incrementId)) {
                orderToRetrieve = order;
                break;
            }
        }

        return orderToRetrieve;
    }

    /*To retrieve the current status label of an order*/
    public static String getCurrentStatus(Order order) {
        String currentStatus = "";
        // Only the first history entry is read, so statusHistory must not be empty, or get(0)
        // throws.
        OrderStatusHistory history = order.getStatusHistory().get(0);

        currentStatus = history.getStatusLabel();

        return currentStatus;
    }

    /*To retrieve the list position of an order by order id, -1 if absent*/
    public static int getOrderPositionById(String orderId) {
        // position counts the orders before the match. If the loop ends without a break, position
        // equals the size and becomes -1. Example: with three orders and a match on the second,
        // the result is 1; with no match the count reaches 3 and the result is -1.
        int position = 0;

        for (Order order : getOrders()) {
            if (order.getEntity_id().equals(orderId)) {
                break;
            }
            position++;
        }


        if (position >= getOrders().size()) {
            position = -1;
        }

        return position;
    }

    /*Update order list in specific position*/
    public static void updateOrder(Order order, int index) {
        // Replaces the order in place. An index outside 0 to size-1 throws from List.set.
        getOrders().set(index, order);
    }

    /*To retrieve order from list by index*/
    public static Order getOrderAt(int index) {
        Order order = null;
        try {
            // Unlike updateOrder, any failure here, including an index out of range, gives null
            // instead of an exception.
            order = getOrders().get(index);
        } catch (Exception e) {
            // out of range: no order
        }
        return order;
    }

    /*Insert order on specific position*/
    public static void insertOrderAt(int position, Order order) {
        // position may be 0 to size. Later orders shift up by one, so positions read earlier from
        // getOrderPositionById may no longer be right.
        getOrders().add(position, order);
    }

    public static List<Order> getOrdersByStatus(String orderStatus) {

        // orderStatus is a list of statuses split on the pipe sign, which is escaped because it
        // means alternation in a regex. Example: "pending|canceled" keeps orders in either status,
        // in list order. A status that appears twice in the input adds its orders twice.
        String[] statuses = orderStatus.split("\\|");

        List<Order> filteredOrders = new ArrayList<>();

        for (Order o : getOrders()) {
            for (String s : statuses) {
                if (o.getStatus().equals(s)) {
                    filteredOrders.add(o);
                }
            }
        }

        return filteredOrders;
    }

    /*To add order to list*/
    public static void AddOrder(Order order) {
        // Appends to the end of the shared list.
        getOrders().add(order);
    }

    /*To retrieve orders list*/
    public static List<Order> getOrders() {
        return orders;
    }

    /*To set orders data*/
    public static void setOrders(List<Order> orders) {
        // Stores the caller's list itself, so later changes to it show up here. A null list makes
        // every method that iterates the orders throw.
        OrdersUtility.orders = orders;
    }

    /*
    To get Orders Called
     */
    public static boolean isOrdersCalled() {

        return OrdersRepository.INSTANCE.getOrdersCalled();

    }
    /*
    To set Orders Called
     */
    public static void setOrdersCalled(boolean ordersCalled) {

        OrdersRepository.INSTANCE.setOrdersCalled(ordersCalled);

    }

    public static ProductRequest createProductRequest(Product p) {
        ProductRequest request = new ProductRequest();

        // Coupon ids get a "-COUPON" suffix, so entity id 42 becomes "42-COUPON" and differs from
        // a normal product with the same id.
        if (Product.ProductType.COUPON.equals(p.getProductType())) {
            request.setId(p.getEntityId() + "-COUPON");
        } else {
            request.setId(p.getEntityId());
        }

        request.setQty(p.getQty());
        request.setPrice(p.getPrice());

        return request;
    }

    public static List<ProductRequest> getProductsFormatted(List<Product> products) {
        List<ProductRequest> responseList = new ArrayList<>();

        for (Product p : products) {
            ProductRequest request = OrdersUtility.createProductRequest(p);
            // Temperature is set only on this path, so requests made by createProductRequest alone
            // lack it.
            request.setTemperature(p.getTemperature());
            responseList.add(request);
        }

        return responseList;
    }

    public static Order getDetailingOrder() {
        return OrdersRepository.INSTANCE.getDetailingOrder();
    }

    public static void setDetailingOrder(Order detailingOrder) {
        OrdersRepository.INSTANCE.setDetailingOrder(detailingOrder);
    }

    //Sum of the quantities of the given products
    public static int getProductsTotalQty(List<Product> products) {
        int totalQty = 0;
        // A null or empty list gives 0.
        if (products != null && !products.isEmpty()) {
            for (Product product : products) {
                totalQty += product.getQty();
            }
        }
        return totalQty;
    }

    //Opens the order detail screen for the notification's order, loading the order first if needed
    public static void startOrderDetailIntent(final Notification notification, final Activity context) {
        // Looks in the local list first.
        final Order orderById = getOrderById(notification.getOrder_id());
        final String type = notification.getType();
        final Intent orderDetailIntent = new Intent(context, OrderDetailsActivity.class);
        orderDetailIntent.putExtra("NotificationType", type);
        orderDetailIntent.putExtra("fromNotification", true);
        orderDetailIntent.putExtra("topic", notification.getTopic());

        // If the order is not in the local list, its details are fetched first. The callback
        // repeats the lookup, so the order being detailed is whatever the list holds for that id
        // once the fetch ends, or null if it is still absent.
        if (orderById == null) {
            OrderPresenter.getOrderDetailsWithID(context, notification.getOrder_id(), true, new Callback() {
                @Override
                public void execute(Map<String, Object> response) {
                    setDetailingOrder(getOrderById(notification.getOrder_id()));
                    UIUtility.startSubActivity(context, orderDetailIntent);
                }
            });
        } else {
            // The intent carries only the notification type, topic and a flag, not the order, so
            // the order to show is stored before the screen starts.
            setDetailingOrder(orderById);
            UIUtility.startSubActivity(context, orderDetailIntent);
        }

    }

    /*Send BroadCast to update the order data on Order Status Change*/
    public static void sendStatusChangeBroadCast(String orderId, Context context) {
        // A local broadcast stays inside the app. Receivers pick it up through the action named by
        // ORDER_STATUS_CHANGED.
        Intent intent = new Intent(ColmappPreferences.ORDER_STATUS_CHANGED.getProperty());
        intent.putExtra("OrderID", orderId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /*Send BroadCast To enable not received Button*/
    public static void sendEnableNotReceiveBroadCast(String orderId, String enableNotReceive, Context context) {
        Intent intent = new Intent(ColmappPreferences.ORDER_ENABLE_NOT_RECEIVE.getProperty());
        intent.putExtra("OrderID", orderId);
        // The flag is sent as a String extra, not a boolean.
        intent.putExtra("EnableNotReceive", enableNotReceive);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Constant names are matched case-insensitively against status strings, and each carries a
     * display label and a color resource. NOT_AVALIBLE, with an empty label, is the fallback.
     */
    public enum OrderStatus {

        PENDING("Pendiente", R.color.order_pending),
        ORDEN_DESPACHADA("Orden despachada", R.color.order_on_the_way),
        ORDEN_ENTREGADA("Avísanos cuando llegue", R.color.order_on_the_way),
        ORDEN_RECHAZADA("Rechazada", R.color.order_rejected),
        CANCELED("Cancelada", R.color.order_rejected),
        ORDEN_NO_RECIBIDA("No Recibida", R.color.order_rejected),
        ORDEN_RECIBIDA("Recibida", R.color.order_recieved),
        NOT_AVALIBLE("", R.color.order_pending),
        ORDEN_RETRASADA("Orden retrasada", R.color.order_pending),
        ORDEN_NO_RECIBIDA_AUN("No recibida aun", R.color.order_rejected);

        private String label;
        private int color;

        OrderStatus(String pLabel, int pColor) {
            this.label = pLabel;
            this.color = pColor;
        }

        public String getLabel() {
            return label;
        }

        public int getColor() {
            return color;
        }

        public static OrderStatus getOrderStatus(Order o) {

            OrderStatus returnStatus = NOT_AVALIBLE;

            // A null order, a null or empty status, or a null history gives NOT_AVALIBLE. An empty
            // history passes this check but then throws at get(0) below.
            if (o == null || o.getStatus() == null || o.getStatus().isEmpty() || o.getStatusHistory() == null) {
                return returnStatus;
            }

            // The status name comes from the first history entry, and the state that refines
            // ORDEN_NO_RECIBIDA comes from the last one.
            int lastIndex = o.getStatusHistory().size() - 1;

            // A status that matches no constant leaves NOT_AVALIBLE.
            for (OrderStatus s : OrderStatus.values()) {
                if (s.name().equalsIgnoreCase(o.getStatusHistory().get(0).getStatus())) {
                    returnStatus = s;
                    break;
                }
            }

            // Example: a PENDING order with getDelayed true is shown as ORDEN_RETRASADA. An
            // ORDEN_NO_RECIBIDA order whose last history state is "orden_no_recibida_aun" becomes
            // ORDEN_NO_RECIBIDA_AUN.
            if (PENDING.equals(returnStatus) && o.getDelayed()) {
                returnStatus = ORDEN_RETRASADA;
            }

            if (ORDEN_NO_RECIBIDA.equals(returnStatus)
                    && o.getStatusHistory().get(lastIndex).getState().equalsIgnoreCase(ORDEN_NO_RECIBIDA_AUN.name())) {
                returnStatus = ORDEN_NO_RECIBIDA_AUN;
            }

            return returnStatus;
        }

        public static OrderStatus getOrderStatusFromString(String status) {
            OrderStatus returnStatus = NOT_AVALIBLE;

            if (status == null || status.isEmpty()) {
                return NOT_AVALIBLE;
            }

            // There is no break, so the last match would win, but constant names are unique, so at
            // most one matches. Example: "orden_recibida" gives ORDEN_RECIBIDA, and an unknown
            // string gives NOT_AVALIBLE.
            for (OrderStatus s : OrderStatus.values()) {
                if (s.name().equalsIgnoreCase(status)) {
                    returnStatus = s;
                }
            }

            return returnStatus;

        }

    }
}
