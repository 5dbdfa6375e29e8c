package net.norlario.colmapp.clean.features.creditcard.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.dto.CreditCard;
import net.norlario.colmapp.utils.date.DateUtility;

/**
 * Display helpers shared by the saved-card rows and the card views on the payment screens.
 */
public class CreditCardUtils {

    /**
     * The API sends the expiration as "yyyyMM"; it is shown as "MM/yy", e.g. "202512" as "12/25".
     */
    public static String formatDate(String expiration) {
        return DateUtility.getExpirationDateFormat(expiration);
    }

    /**
     * The brand's logo for "Visa" and "MasterCard", a generic card icon for any other or no brand.
     */
    public static Drawable getCardLogo(Context context, String brand) {
        int logo;
        if ("Visa".equals(brand)) {
            logo = R.drawable.visa_card;
        } else if ("MasterCard".equals(brand)) {
            logo = R.drawable.master_card;
        } else {
            logo = R.drawable.ic_credit_card;
        }
        return ContextCompat.getDrawable(context, logo);
    }

    /**
     * Only enabled cards can pay; any other card still waits for its activation.
     */
    public static void setStatus(Context context, TextView statusView, CreditCard creditCard) {
        boolean enabled = creditCard != null && Boolean.TRUE.equals(creditCard.getEnabled());
        statusView.setText(enabled ? "Activa" : "Pendiente de activación");
    }
}
