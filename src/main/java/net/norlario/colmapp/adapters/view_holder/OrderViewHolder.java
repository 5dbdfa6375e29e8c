/*
 * Holds and fills the views of one order row in a RecyclerView list, with a layout chosen by order
 * type. The constructor looks up raffle-row views for RAFFLE_ORDER and the full order-card views
 * for every other type, so bindElement must later get the same type, since each branch only
 * touches the fields its constructor branch found. For historical orders the first status-history
 * entry decides which action buttons show and what they do. Clicks call into OrderPresenter, then
 * redraw or reload the OrderAdapter and may open the change-store, feedback or details screens.
 * Rows are recycled, so each historical bind first resets buttons, listeners, texts and the status
 * image.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.features.orders.CancelQuestionAdapter;
import net.norlario.colmapp.adapters.OrderAdapter;
import net.norlario.colmapp.clean.features.changestore.ChangeStoreActivity;
import net.norlario.colmapp.clean.features.orderdetails.OrderDetailsActivity;
import net.norlario.colmapp.clean.features.orderfeedback.OrderFeedbackActivity;
import net.norlario.colmapp.core.Presenter;
import net.norlario.colmapp.model.entities.Order;
import net.norlario.colmapp.model.entities.Product;
import net.norlario.colmapp.presenter.OrderPresenter;
import net.norlario.colmapp.utils.ColmappCallBack;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.benefits.BenefitShoppingCartUIUtility;
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility;
import net.norlario.colmapp.utils.date.DateUtility;
import net.norlario.colmapp.utils.orders.OrdersUtility;
import net.norlario.colmapp.utils.user.UserUtility;

/**
 * Keeps the looked-up views so that rebinding a recycled row does not search the view tree again.
 */
public class OrderViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = OrderViewHolder.class.getName();

    /**
     * Set only for RAFFLE_ORDER rows and null for every other type.
     */
    private TextView orderNumberTextView;

    /**
     * Set for every type except RAFFLE_ORDER; PENDING_ORDER rows only ever write this field.
     */
    private TextView orderIdTextView;
    /**
     * Shared by both layouts but looked up under a different view ID in each constructor branch.
     */
    private TextView orderDateTextView;
    private TextView orderStatusTextView;
    private TextView orderTypeTextView;
    private TextView orderGrandTotalTextView;
    private TextView orderStoreNameTextView;
    private TextView orderPaymentMethodTextView;
    private ImageView orderPaymentMethodIcon;
    private TextView orderStatusDescription;
    /**
     * action1 and action2 are reused buttons whose text, visibility and click listener change with
     * the order status on each bind.
     */
    private Button action1;
    private Button action2;
    /**
     * A TextView used as the cancel button; its text comes from an HTML string resource.
     */
    private TextView cancelButton;
    private LinearLayout detailsButton;
    private ImageView statusImage;
    /**
     * Parent of the action buttons, so hiding it hides the whole action row whatever its
     * children's visibility is.
     */
    private LinearLayout buttonActionLayout;


    /**
     * Any type other than RAFFLE_ORDER falls to the default branch, which expects the order-card
     * layout. A view ID missing from the inflated layout leaves its field null here rather than
     * failing.
     */
    public OrderViewHolder(View itemView, OrderPresenter.OrderTypeEnum orderType) {
        super(itemView);

        switch (orderType) {

            default:
                // Historical and pending orders
                try {
                    // Only this lookup is guarded; if it throws, the stack trace is printed and
                    // orderStatusTextView stays null.
                    this.orderStatusTextView = itemView.findViewById(R.id.statusText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.orderTypeTextView = itemView.findViewById(R.id.orderType);
                this.orderIdTextView = itemView.findViewById(R.id.orderId);
                this.orderDateTextView = itemView.findViewById(R.id.orderDate);
                this.orderGrandTotalTextView = itemView.findViewById(R.id.totalAmountText);
                this.orderStoreNameTextView = itemView.findViewById(R.id.storeName);
                this.orderPaymentMethodTextView = itemView.findViewById(R.id.paymentMethodText);
                this.orderPaymentMethodIcon = itemView.findViewById(R.id.paymentMethodIcon);
                orderStatusDescription = itemView.findViewById(R.id.statusDescription);
                action1 = itemView.findViewById(R.id.action1);
                detailsButton = itemView.findViewById(R.id.detalleBtn);
                action2 = itemView.findViewById(R.id.action2);
                cancelButton = itemView.findViewById(R.id.cancelarBtn);
                statusImage = itemView.findViewById(R.id.statusImage);
                buttonActionLayout = itemView.findViewById(R.id.buttonTable);
                break;
            case RAFFLE_ORDER:
                orderNumberTextView = itemView.findViewById(R.id.orderNumberTextView);
                orderDateTextView = itemView.findViewById(R.id.orderDateTextView);
                break;
        }

    }

    /**
     * presenter must be an OrderPresenter for historical rows because the click handlers cast it,
     * and context must be an Activity because screens are started through a cast. Listeners
     * capture item, context and adapter, so a click acts on the order last bound to this row.
     */
    public void bindElement(final Presenter presenter, Order item, Context context, OrderPresenter.OrderTypeEnum orderType, OrderAdapter adapter) {

        switch (orderType) {

            // The page-view event below fires on every bind of a historical row, so once per row
            // shown or recycled, not once per screen.
            case HISTORICAL_ORDER:
                // Historical Orders

                // Log Event
                LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.ORDER_HISTORY);

                // getCheckin may be null; null and false both label the order as delivery.
                if (item.getCheckin() != null && item.getCheckin()) {
                    orderTypeTextView.setText(R.string.orders_type_checkin);
                } else {
                    orderTypeTextView.setText(R.string.orders_type_delivery);
                }

                // The format string receives the increment id as its argument.
                orderIdTextView.setText(context.getString(R.string.orders_increment_id, item.getIncrement_id()));
                orderStoreNameTextView.setText(item.getColmado_name());
                // The created time comes from the unix timestamp and is shown through
                // DateUtility's formatting; raffle rows show the created_at text instead.
                Date date = DateUtility.getDate(item.getCreated_at_unix());
                orderDateTextView.setText(DateUtility.toFormattedString(date));
                cancelButton.setText(Html.fromHtml(context.getString(R.string.orders_cancel_button)));

                // Payment is either card or cash here; benefit orders overwrite both the icon and
                // the label further down.
                if (item.isPaymentMethodIsCard()) {
                    orderPaymentMethodIcon.setImageResource(R.drawable.ic_credit_card_black_24dp);
                    orderPaymentMethodTextView.setText(R.string.shopping_cart_payment_method_credit_card);
                } else {
                    orderPaymentMethodIcon.setImageResource(R.drawable.ic_money_bill);
                    orderPaymentMethodTextView.setText(R.string.shopping_cart_payment_method_cash);
                }

                // Clear what a previous order may have left in this row.
                buttonActionLayout.setVisibility(View.GONE);
                action1.setVisibility(View.GONE);
                action2.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                action1.setOnClickListener(null);
                action2.setOnClickListener(null);
                orderStatusTextView.setText("");
                orderStatusDescription.setText("");
                statusImage.setImageDrawable(null);

                // With no status history the row keeps the cleared state from above: no buttons,
                // empty status text and description, and no status image.
                if (item.getStatusHistory() != null && !item.getStatusHistory().isEmpty()) {


                    item.getStatusHistory().size();
                    // Entry 0 is taken as the latest status. Its status picks the branch below,
                    // its state only matters for ORDEN_NO_RECIBIDA, and its comment becomes the
                    // description.
                    String lastStatus = item.getStatusHistory().get(0).getStatus();
                    String lastState = item.getStatusHistory().get(0).getState();
                    String lastComment = item.getStatusHistory().get(0).getComment();

                    // The label comes from OrdersUtility's reading of the whole order, which need
                    // not match the raw status string compared below.
                    OrdersUtility.OrderStatus status = OrdersUtility.OrderStatus.getOrderStatus(item);
                    orderStatusTextView.setText(status.getLabel());
                    orderStatusDescription.setText(lastComment);


                    // Status strings are compared ignoring case, so "pending" and "PENDING" take
                    // the same branch; a status matching no branch leaves every action hidden.
                    if (lastStatus.equalsIgnoreCase("PENDING")) {

                        action1.setVisibility(View.GONE);
                        // A delayed pending order offers a change-store button as well as cancel,
                        // with cancel pushed to the end of the row; otherwise only cancel shows.
                        if (item.getDelayed()) {
                            action2.setVisibility(View.VISIBLE);
                            cancelButton.setVisibility(View.VISIBLE);
                            cancelButton.setClickable(true);
                            cancelButton.setFocusable(true);
                            action2.setText(Html.fromHtml(context.getString(R.string.orders_change_store_button)));
                            buttonActionLayout.setVisibility(View.VISIBLE);
                            cancelButton.setGravity(Gravity.END);

                            // The whole order is passed to the change-store screen as the "order"
                            // extra, and the change is logged after the screen starts.
                            action2.setOnClickListener(view -> {

                                Intent intent = new Intent(context, ChangeStoreActivity.class);
                                intent.putExtra("order", item);
                                UIUtility.startSubActivity((Activity) context, intent);
                                LogEventUtility.logChangeStore(item);

                            });

                        } else {

                            action2.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.VISIBLE);
                            cancelButton.setClickable(true);
                            cancelButton.setFocusable(true);
                            buttonActionLayout.setVisibility(View.VISIBLE);

                        }
                        statusImage.setImageResource(R.drawable.ic_refresh_20dp);


                    } else if (lastStatus.equalsIgnoreCase("ORDEN_NO_RECIBIDA")) {

                        action1.setVisibility(View.VISIBLE);
                        action2.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        action1.setText(Html.fromHtml(context.getString(R.string.orders_received_button)));
                        action2.setText(Html.fromHtml(context.getString(R.string.orders_not_received_button)));
                        statusImage.setImageResource(R.drawable.ic_cancel);
                        statusImage.setImageResource(R.drawable.ic_refresh_20dp);

                        // For the not-yet-received state both buttons get listeners, to confirm
                        // receipt or report it missing; any other state shows only the confirm
                        // button.
                        if (lastState.equalsIgnoreCase("ORDEN_NO_RECIBIDA_AUN")) {
                            buttonActionLayout.setVisibility(View.VISIBLE);
                            // receiveOrder answers through a callback, and a null order means
                            // nothing changes on screen. On success the list redraws and the
                            // feedback screen opens with increment_id, entity_id and
                            // isFromOrderOnWay set to false.
                            action1.setOnClickListener(view -> {
                                ((OrderPresenter) presenter).receiveOrder(item, order -> {


                                    if (order != null) {
                                        adapter.notifyDataSetChanged();
                                        Intent intent = new Intent(context, OrderFeedbackActivity.class);
                                        intent.putExtra("increment_id", item.getIncrement_id());
                                        intent.putExtra("entity_id", item.getEntity_id());
                                        intent.putExtra("isFromOrderOnWay", false);
                                        UIUtility.startSubActivity((Activity) context, intent);
                                        LogEventUtility.logOrderReceived(item, context);
                                    }
                                });
                            });
                            // Only an alert is shown; no presenter call is made. The button stays
                            // hidden until the row is bound again and reset.
                            action2.setOnClickListener(view -> {
                                UIUtility.showAlertWithoutTheme(context, "Nos pondremos en contacto con el colmado.", "Oops");
                                action2.setVisibility(View.GONE);
                            });
                        } else {

                            // Same confirm action as the branch above, with the not-received
                            // button hidden.
                            action1.setVisibility(View.VISIBLE);
                            action2.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            buttonActionLayout.setVisibility(View.VISIBLE);
                            action1.setOnClickListener(view -> {
                                ((OrderPresenter) presenter).receiveOrder(item, order -> {
                                    if (order != null) {
                                        adapter.notifyDataSetChanged();
                                        Intent intent = new Intent(context, OrderFeedbackActivity.class);
                                        intent.putExtra("increment_id", item.getIncrement_id());
                                        intent.putExtra("entity_id", item.getEntity_id());
                                        intent.putExtra("isFromOrderOnWay", false);
                                        UIUtility.startSubActivity((Activity) context, intent);
                                        LogEventUtility.logOrderReceived(item, context);
                                    }
                                });
                            });
                        }
                    } else if (lastStatus.equalsIgnoreCase("ORDEN_ENTREGADA")) {
                        // Delivered orders ask the user to confirm or deny receipt, and both
                        // answers go to the presenter.
                        buttonActionLayout.setVisibility(View.VISIBLE);
                        action1.setVisibility(View.VISIBLE);
                        action2.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        action1.setText(Html.fromHtml(context.getString(R.string.orders_received_button)));
                        action2.setText(Html.fromHtml(context.getString(R.string.orders_not_received_button)));
                        statusImage.setImageResource(R.drawable.cesta);
                        statusImage.setImageResource(R.drawable.ic_refresh_20dp);

                        action1.setOnClickListener(view -> {
                            ((OrderPresenter) presenter).receiveOrder(item, order -> {
                                if (order != null) {
                                    adapter.notifyDataSetChanged();
                                    Intent intent = new Intent(context, OrderFeedbackActivity.class);
                                    intent.putExtra("increment_id", item.getIncrement_id());
                                    intent.putExtra("entity_id", item.getEntity_id());
                                    intent.putExtra("isFromOrderOnWay", false);
                                    UIUtility.startSubActivity((Activity) context, intent);
                                    // Unlike the other confirm handlers, this one also logs the
                                    // click event before the received event.
                                    LogEventUtility.logClickedOrderReceived(item);
                                    LogEventUtility.logOrderReceived(item, context);
                                }
                            });
                        });

                        // The order returned by notReceiveOrder becomes OrdersUtility's detailing
                        // order before the list redraws; a null result leaves both unchanged.
                        action2.setOnClickListener(view -> {
                            ((OrderPresenter) presenter).notReceiveOrder(item, order -> {
                                if (order != null) {
                                    OrdersUtility.setDetailingOrder(order);
                                    adapter.notifyDataSetChanged();
                                    LogEventUtility.logClickedOrderNotReceived(item);
                                }
                            });
                        });

                    } else if (lastStatus.equalsIgnoreCase("ORDEN_RECHAZADA")) {
                        // Rejected orders offer change store and cancel; the change-store click
                        // here logs nothing, unlike the pending case.
                        action1.setVisibility(View.GONE);
                        action2.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        action2.setText(Html.fromHtml(context.getString(R.string.orders_change_store_button)));
                        statusImage.setImageResource(R.drawable.cancel_rejected);

                        buttonActionLayout.setVisibility(View.VISIBLE);
                        action2.setOnClickListener(view -> {
                            Intent intent = new Intent(context, ChangeStoreActivity.class);
                            intent.putExtra("order", item);
                            UIUtility.startSubActivity((Activity) context, intent);

                        });
                    } else if (lastStatus.equalsIgnoreCase("CANCELED")) {

                        // Canceled orders show no actions, only the cancel icon.
                        cancelButton.setVisibility(View.GONE);
                        cancelButton.setClickable(true);
                        cancelButton.setFocusable(true);
                        action1.setVisibility(View.GONE);
                        action2.setVisibility(View.GONE);
                        statusImage.setImageResource(R.drawable.ic_cancel);
                        buttonActionLayout.setVisibility(View.GONE);

                    } else if (lastStatus.equalsIgnoreCase("ORDEN_RECIBIDA")) {
                        // Received, dispatched and empty statuses show no actions; only received
                        // orders get the check icon, the others keep the cleared image.
                        statusImage.setImageResource(R.drawable.ic_check_circle);
                        buttonActionLayout.setVisibility(View.GONE);


                    } else if (lastStatus.equalsIgnoreCase("ORDEN_DESPACHADA")) {
                        buttonActionLayout.setVisibility(View.GONE);


                    } else if (lastStatus.equalsIgnoreCase("")) {
                        buttonActionLayout.setVisibility(View.GONE);

                    }
                }


                // grand_total is a numeric string, and Double.parseDouble throws on a null or
                // non-numeric value. Example: "350.00" becomes 350.0 and is formatted by the cart
                // utility.
                orderGrandTotalTextView.setText(ShoppingCartUIUtility.getPriceFormatted(context, Double.parseDouble(item.getGrand_total())));

                // Runs after the status branch, so for benefit orders it overrides the type label,
                // price format, status text, image and payment method, and hides every action. The
                // status text becomes the raw status string, not the label from OrdersUtility.
                if (item.isBenefit()) {

                    orderTypeTextView.setText(R.string.orders_type_benefit);
                    orderGrandTotalTextView.setText(BenefitShoppingCartUIUtility.getPriceFormatted(context, Double.parseDouble(item.getGrand_total())));
                    orderStatusTextView.setText(item.getStatus());
                    statusImage.setImageResource(R.drawable.ic_refresh_20dp);
                    orderPaymentMethodIcon.setImageResource(R.drawable.ic_points);
                    orderPaymentMethodTextView.setText(R.string.shopping_cart_payment_method_points);
                    buttonActionLayout.setVisibility(View.GONE);

                }
                // The details screen receives the benefit flag and entity id, while the order
                // itself is handed over as OrdersUtility's detailing order, set before the screen
                // starts.
                detailsButton.setOnClickListener(view -> {
                    Intent intent = new Intent(context, OrderDetailsActivity.class);
                    intent.putExtra("Benefit", item.isBenefit());
                    intent.putExtra("OrderID", item.getEntity_id());
                    OrdersUtility.setDetailingOrder(item);
                    UIUtility.startSubActivity((Activity) context, intent);
                    LogEventUtility.logViewNotificationDetail(item);
                });
                // Each click builds a fresh dialog that lists the cancel questions for this order.
                cancelButton.setOnClickListener(view -> {
                    Dialog dialogoAlerta;
                    dialogoAlerta = new Dialog(context);
                    dialogoAlerta.setContentView(R.layout.modal_cancel_order_review);
                    Button ok = dialogoAlerta.findViewById(R.id.okbutton);
                    Button cancel = dialogoAlerta.findViewById(R.id.cancelbutton);
                    // The stored order with this increment id gets its responses filled from the
                    // user's feedback and cancel questions, and those responses feed the question
                    // list below. Both lookups need OrdersUtility to find that order.
                    OrdersUtility.getOrderByIncrementId(item.getIncrement_id()).setResponsebyId(UserUtility.getFeedbackQuestions(), UserUtility.getFeedback_cancel_questions());
                    RecyclerView rv = dialogoAlerta.findViewById(R.id.CancelQuestrecyclerView);
                    rv.setLayoutManager(new LinearLayoutManager(context));
                    CancelQuestionAdapter cancelQuestionAdapter = new CancelQuestionAdapter(context, OrdersUtility.getOrderByIncrementId(item.getIncrement_id()).getResponse(), item.getIncrement_id());

                    rv.setAdapter(cancelQuestionAdapter);
                    cancelQuestionAdapter.notifyDataSetChanged();

                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((OrderPresenter) presenter).sendCancelFeedBack(item.getIncrement_id(), cancelQuestionAdapter.getQuestions(), new ColmappCallBack<Boolean>() {
                                @Override
                                public void onReady(Boolean response) {

                                    ((OrderPresenter) presenter).cancelOrder(item, new ColmappCallBack<Boolean>() {
                                        @Override
                                        public void onReady(Boolean response) {

                                            adapter.refresh();
                                            adapter.notifyDataSetChanged();

                                        }
                                    });

                                }
                            });

                            // The dialog closes right after the feedback request starts, without
                            // waiting for either callback.
                            dialogoAlerta.dismiss();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing the dialog this way sends nothing to the presenter.
                            dialogoAlerta.dismiss();
                        }
                    });

                    dialogoAlerta.show();

                });

                // is_festival is a string flag where only "1" counts, and it must not be null.
                if (item.getIs_festival().equals("1")) {
                    // Festival orders get their product list replaced on each bind by one product
                    // built from the festival fields. Example: quantity "2", ticket "VIP", price
                    // "500" give one product named VIP with qty 2 and price 500.0. Integer.valueOf
                    // and Double.parseDouble throw if those fields are not numeric.
                    List<Product> festivalProduct = new ArrayList<>();
                    Product prod = new Product();

                    prod.setQty(Integer.valueOf(item.getFestival_quantity()));
                    prod.setName(item.getFestival_ticket());
                    prod.setPrice(Double.parseDouble(item.getFestival_price()));
                    festivalProduct.add(prod);

                    item.setProducts(festivalProduct);
                }
                break;

            case RAFFLE_ORDER:
                // Raffle rows show the increment id after "#", so 100045 becomes "#100045", and
                // the created_at text as received.
                orderNumberTextView.setText("#" + item.getIncrement_id());
                orderDateTextView.setText(item.getCreated_at());
                break;

            // Pending rows set only the id text; every other card view keeps whatever the layout
            // or an earlier bind left in it.
            case PENDING_ORDER:
                // Pending Orders
                orderIdTextView.setText("Orden #" + item.getIncrement_id());
                break;

            // Any other type leaves the row untouched.
            default:
                break;
        }
    }
}
