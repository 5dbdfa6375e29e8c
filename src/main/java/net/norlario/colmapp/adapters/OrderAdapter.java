/*
 * Lists orders newest first, each row inflated from the layout its order type supplies and filled
 * by an OrderViewHolder. The constructor sorts the given list in place by creation time. refresh
 * rebuilds the list from OrdersUtility.getOrders() plus BenefitUtility.getValidOrders(), sorts it
 * the same way and redraws every row. Each holder also receives the presenter, context, order type
 * and this adapter.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.norlario.colmapp.adapters.view_holder.OrderViewHolder;
import net.norlario.colmapp.core.Presenter;
import net.norlario.colmapp.model.entities.Order;
import net.norlario.colmapp.presenter.OrderPresenter;
import net.norlario.colmapp.utils.benefits.BenefitUtility;
import net.norlario.colmapp.utils.orders.OrdersUtility;

public class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder> implements AdapterRefresh {
    private Presenter presenter;
    private List<Order> orders;
    private Context context;
    private OrderPresenter.OrderTypeEnum orderTypeEnum;
    private Comparator<Order> mOrderComparator;


    public OrderAdapter(Presenter presenter, List<Order> orders, Context context, OrderPresenter.OrderTypeEnum orderTypeEnum) {
        this.presenter = presenter;
        this.orders = orders;
        this.context = context;
        this.orderTypeEnum = orderTypeEnum;
        // Newest orders first
        mOrderComparator = new Comparator<Order>() {
            @Override
            public int compare(Order order, Order order2) {
                long date1, date2;
                try {
                    SimpleDateFormat dateFormat;
                    // created_at must match yyyy-MM-dd HH:mm:ss and is read in the device's
                    // default time zone; a new formatter is built for every comparison.
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = dateFormat.parse(order.getCreated_at());
                    Calendar c1 = Calendar.getInstance();
                    c1.setTime(date);

                    Date fecha2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order2.getCreated_at());
                    Calendar c2 = Calendar.getInstance();
                    c2.setTime(fecha2);

                    date1 = c1.getTimeInMillis();
                    date2 = c2.getTimeInMillis();

                    // The later timestamp sorts first: millisecond values 2000 against 1000 give
                    // -1.
                    if (date1 > date2) {
                        return -1;
                    } else if (date1 < date2) {
                        return 1;
                    } else {
                        return 0;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If either date fails to parse, the two orders compare as equal, and the stable
                // sort keeps their relative places.
                return 0;
            }
        };
        // Sorts the caller's list object itself, so the caller sees the new order too.
        Collections.sort(orders, mOrderComparator);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(orderTypeEnum.getlayout(), parent, false);

        return new OrderViewHolder(view, orderTypeEnum);

    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        holder.bindElement(presenter, orders.get(position), context, orderTypeEnum, this);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public List<Order> getOrders() {
        return orders;
    }

    @Override
    public void refresh() {
        // Valid benefit orders are appended before sorting, so both kinds end up interleaved by
        // date.
        List<Order> orders1 = OrdersUtility.getOrders();
        orders1.addAll(BenefitUtility.getValidOrders());
        this.orders = orders1;
        Collections.sort(orders, mOrderComparator);
        // Whole-list redraw, since both the set and the order of rows may change.
        notifyDataSetChanged();
    }
}
