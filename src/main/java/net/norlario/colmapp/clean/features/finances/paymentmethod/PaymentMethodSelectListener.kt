/*
 * Callbacks from the payment-method and credit-card rows to the screen that handles them.
 */
package net.norlario.colmapp.clean.features.finances.paymentmethod

interface PaymentMethodSelectListener {

    fun onPaymentMethodSelected(paymentMethod: SelectablePaymentMethod)

    fun onAddCreditCard()

    fun onCreditCardSelected(creditCard: SelectableCreditCard)

    fun onCreditCardDeleted(creditCard: SelectableCreditCard)
}
