/*
 * Shows one order's number, prefixed with '#', and its total, with a checkbox that mirrors whether
 * the order id is in the shared list from BenefitUtility.getOrdersParticipate(). Checking the box
 * adds the id, and unchecking it removes every copy.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.Order;
import net.norlario.colmapp.utils.benefits.BenefitUtility;

public class RaffleOrdersViewHolder extends RecyclerView.ViewHolder{

    public TextView OrderIDText,OrderAmount;
    private CheckBox selectOrder;

    public RaffleOrdersViewHolder(View itemView) {
        super(itemView);
        OrderIDText = itemView.findViewById(R.id.orderId);
        OrderAmount = itemView.findViewById(R.id.orderAmount);
        selectOrder = itemView.findViewById(R.id.selectOrderBox);
    }

    public void bindElement(final Order order, final Context ctx) {
        String increment_id = "#" + order.getIncrement_id();
        OrderIDText.setText(increment_id);
        OrderAmount.setText(order.getGrand_total());
        // The entity id must parse as an int, or the bind throws NumberFormatException.
        final int orderId = Integer.parseInt(order.getEntity_id());
        // The listener is removed first so that restoring the checked state from the list does not
        // fire an earlier row's listener and change the list.
        selectOrder.setOnCheckedChangeListener(null);
        selectOrder.setChecked(BenefitUtility.getOrdersParticipate().contains(orderId));
        selectOrder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    BenefitUtility.getOrdersParticipate().add(orderId);
                } else {
                    // The i-- after a removal revisits the index that now holds the next element.
                    // For example, [7, 7, 9] with 7 unchecked removes index 0 twice, leaving [9].
                    for (int i = 0; i<BenefitUtility.getOrdersParticipate().size(); i ++) {
                        if (BenefitUtility.getOrdersParticipate().get(i) == orderId) {
                            BenefitUtility.getOrdersParticipate().remove(i);
                            i--;
                        }
                    }
                }
            }
        });
    }

}
