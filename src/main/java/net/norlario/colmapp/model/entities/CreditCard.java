package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A card as shown in the card list and sent under "tarjeta" of an order.
 */
public class CreditCard {

    @JsonProperty("card_number")
    private String cardNumber;

    @JsonProperty("card_name")
    private String cardName;

    @JsonProperty("exp_date")
    private String expDate;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardName() {
        return cardName;
    }

    public String getExpDate() {
        return expDate;
    }
}
