/*
 * Holds a saved credit card row and shows its number, card name and expiry date.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.CreditCard;
import net.norlario.colmapp.view.custom_components.CustomTextView;

public class CreditCardViewHolder extends RecyclerView.ViewHolder {

    private RadioButton selectedCreditCard;
    private CustomTextView creditCardNumber;
    private CustomTextView creditCardName;
    private CustomTextView expirationDate;

    public CreditCardViewHolder(View itemView) {
        super(itemView);

        selectedCreditCard = (RadioButton) itemView.findViewById(R.id.selectedCreditCard);
        creditCardNumber = (CustomTextView) itemView.findViewById(R.id.creditCardNumber);
        creditCardName = (CustomTextView) itemView.findViewById(R.id.creditCardName);
        expirationDate = (CustomTextView) itemView.findViewById(R.id.expirationDate);
    }


    public void bindElement(CreditCard creditCard) {
        // The three texts are set exactly as the CreditCard getters return them, with no masking
        // or reformatting here.
        creditCardNumber.setText(creditCard.getCardNumber());
        creditCardName.setText(creditCard.getCardName());
        expirationDate.setText(creditCard.getExpDate());
    }

}
