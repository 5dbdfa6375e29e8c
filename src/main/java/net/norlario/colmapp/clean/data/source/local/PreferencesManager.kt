/*
 * Gives typed reads and writes of individual app settings, all kept in the default shared
 * preferences of the given context through one SharePreferenceEncryptor wrapper. Each accessor
 * pairs a key from ColmappPreferences or LoginHelper with one of the wrapper's put or get methods.
 * Customer, deep-link action and baseball settings are turned into JSON with Gson when written and
 * parsed back when read. The customer and arbitrary properties use putStringEncrypted and
 * getStringDecode while most other values use putString and getString, so a reader must use the
 * same family as the writer of its key. Conversion errors are swallowed: a failed write stores
 * nothing and a failed read returns null.
 */
package net.norlario.colmapp.clean.data.source.local

import android.content.Context
import android.preference.PreferenceManager
import com.google.gson.Gson
import net.norlario.colmapp.clean.data.models.baseball.BaseballSettings
import net.norlario.colmapp.clean.usecases.actiondispatcher.Action
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.SharePreferenceEncryptor
import net.norlario.colmapp.utils.login.LoginHelper

class PreferencesManager(context: Context) {

    /**
     * Built once in init and used by every accessor except sharedKeyExists.
     */
    private val sharedPreferences: SharePreferenceEncryptor

    init {
        val pref = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPreferences = SharePreferenceEncryptor.getInstance(context, pref)
    }

    fun saveNotificationToken(token: String) {
        sharedPreferences.putString(ColmappPreferences.TOKEN.getProperty(), token)
        // The flag lets isNotificationTokenSaved tell a stored token apart from an unset key.
        sharedPreferences.putBoolean(ColmappPreferences.SAVED_TOKEN_IN_PREF.getProperty(), true)
    }

    fun setPreference(property: String, value: String) {
        // Any key can be written here; read it back with getPreference, which uses the matching
        // decode method.
        sharedPreferences.putStringEncrypted(property, value)
    }

    fun getPreference(property: String, value: String): String? {
        // value is the fallback handed to getStringDecode for an absent key.
        return sharedPreferences.getStringDecode(property, value)
    }

    fun getNotificationToken(): String? {
        return sharedPreferences.getUnEncodedString(ColmappPreferences.TOKEN.getProperty(), "")
    }

    fun isNotificationTokenSaved(): Boolean {
        return sharedPreferences.getBoolean(ColmappPreferences.SAVED_TOKEN_IN_PREF.getProperty(), false)
    }

    fun saveCustomer(customer: Customer) {
        try {
            // The JSON is written with the encrypted writer under the LoginHelper key that
            // getCustomer and removeCustomer also use.
            val stringJson = Gson().toJson(customer)

            sharedPreferences.putStringEncrypted(
                LoginHelper.CUSTOMER_PREFERENCES_KEY,
                stringJson
            )

        } catch (e: Exception) {
        }
    }

    fun getCustomer(): Customer? {
        try {
            // The null fallback means an absent key skips parsing and the method returns null; a
            // JSON parse error is caught and also gives null.
            val stringJson = sharedPreferences.getStringDecode(
                LoginHelper.CUSTOMER_PREFERENCES_KEY, null
            )
            if (stringJson != null) {
                return Gson().fromJson(stringJson, Customer::class.java)
            }
        } catch (e: Exception) {
        }
        return null
    }

    fun removeCustomer() {
        // After removal getCustomer finds no value and returns null.
        sharedPreferences.removeValue(LoginHelper.CUSTOMER_PREFERENCES_KEY)
    }

    fun getAppVersionCode(): String {
        return sharedPreferences.getString(
            ColmappPreferences.APP_VERSION_CODE.getProperty(),
            ""
        )
    }

    fun saveAppVersionCode(code: String) {
        sharedPreferences.putString(ColmappPreferences.APP_VERSION_CODE.getProperty(), code)
    }

    /**
     * The cart is kept as raw JSON and the caller does the parsing; the fallback is an empty
     * string.
     */
    fun getShoppingCartProductsAsJson(): String {
        return sharedPreferences.getString(
            ColmappPreferences.CART_PREFERENCES_KEY.getProperty(),
            ""
        )
    }

    fun saveShoppingCartProductsAsJson(jsonProductList: String) {
        sharedPreferences.putString(
            ColmappPreferences.CART_PREFERENCES_KEY.getProperty(),
            jsonProductList
        )
    }

    fun removeShoppingCartProducts() {
        // The property syntax and getProperty() name the same key.
        sharedPreferences.removeValue(ColmappPreferences.CART_PREFERENCES_KEY.property)
    }

    fun getGeneralFeedbackAsJson(): String {
        return sharedPreferences.getString(
            ColmappPreferences.GENERAL_FEEDBACK.getProperty(),
            ""
        )
    }

    fun saveGeneralFeedback(jsonGeneralFeedback: String) {
        sharedPreferences.putString(
            ColmappPreferences.GENERAL_FEEDBACK.getProperty(),
            jsonGeneralFeedback
        )
    }

    fun generalFeedbackAlreadyShowed(): Boolean {
        // This returns true until saveGeneralFeedbackAlreadyShowed writes false for this key.
        return sharedPreferences.getBoolean(ColmappPreferences.GENERAL_FEEDBACK_SHOWED.property, true)
    }

    fun saveGeneralFeedbackAlreadyShowed() {
        sharedPreferences.putBoolean(
            ColmappPreferences.GENERAL_FEEDBACK_SHOWED.property, false
        )
    }

    fun getOrdersPendingOfFeedbackAsJson(): String {
        return sharedPreferences.getUnEncodedString(
            ColmappPreferences.ORDERS_PENDING_OF_FEEDBACK.getProperty(),
            ""
        )
    }

    fun saveOrdersPendingOfFeedback(jsonOrdersPendingOfFeedBack: String) {
        sharedPreferences.putString(
            ColmappPreferences.ORDERS_PENDING_OF_FEEDBACK.getProperty(),
            jsonOrdersPendingOfFeedBack
        )
    }

    fun saveDefaultCreditCard(jsonDefaultCreditCard: String) {
        sharedPreferences.putString(
            ColmappPreferences.DEFAULT_CREDIT_CARD.getProperty(),
            jsonDefaultCreditCard
        )
    }

    fun getDefaultCreditCard(): String {
        return sharedPreferences.getString(
            ColmappPreferences.DEFAULT_CREDIT_CARD.property,
            ""
        )
    }

    fun getDeepLinkAction(): Action? {
        try {
            val stringJson = sharedPreferences.getString(
                ColmappPreferences.DEEP_LINK_ACTION.property,
                ""
            )
            if (stringJson != null) {
                // Any exception from Gson is caught, so an unparsable value gives null.
                return Gson().fromJson(stringJson, Action::class.java)
            }
        } catch (e: Exception) {
        }
        return null
    }

    fun saveDeepLinkAction(action: Action) {
        try {
            // If serialization throws, nothing is written and any earlier action stays stored.
            val stringJson = Gson().toJson(action)

            sharedPreferences.putString(
                ColmappPreferences.DEEP_LINK_ACTION.property,
                stringJson
            )

        } catch (e: Exception) {
        }
    }

    fun removeDeepLinkAction() {
        sharedPreferences.removeValue(ColmappPreferences.DEEP_LINK_ACTION.property)
    }

    fun getRedisLastUpdatedTime(): Long? {
        // This returns 0L when no time has been stored yet.
        return sharedPreferences.getLong(ColmappPreferences.REDIS_UPDATED_TIME.property, 0L)
    }

    fun setRedisLastUpdatedTime(updatedTime: Long) {
        sharedPreferences.putLong(ColmappPreferences.REDIS_UPDATED_TIME.property, updatedTime)
    }

    fun saveBaseballSettings(baseballSetting: BaseballSettings) {
        try {
            // Written with the plain writer and read back with getString in getBaseballSettings.
            val stringJson = Gson().toJson(baseballSetting)

            sharedPreferences.putString(
                ColmappPreferences.BASEBALL_SEATS.property,
                stringJson
            )

        } catch (e: Exception) {
        }
    }

    fun shouldFetchInitLoad(): Boolean {
        // The fallback is false, so this is true only after setShouldFetchInitLoad(true).
        return sharedPreferences.getBoolean(ColmappPreferences.SHOULD_CALL_INIT_LOAD.property, false)
    }

    fun setShouldFetchInitLoad(shouldFetchInitLoad: Boolean) {
        sharedPreferences.putBoolean(
            ColmappPreferences.SHOULD_CALL_INIT_LOAD.property,
            shouldFetchInitLoad
        )
    }

    fun getBaseballSettings(): BaseballSettings? {
        try {
            val stringJson = sharedPreferences.getString(
                ColmappPreferences.BASEBALL_SEATS.property,
                ""
            )
            if (stringJson != null) {
                return Gson().fromJson(stringJson, BaseballSettings::class.java)
            }
        } catch (e: Exception) {
        }
        return null
    }

    fun shouldShowCreditCardTutorial(): Boolean {
        // The fallback is true, so the tutorial counts as pending until a false value is saved.
        return sharedPreferences.getBoolean(
            ColmappPreferences.SHOULD_SHOW_CREDIT_CARD_TUTORIAL.property,
            true
        )
    }

    fun setShouldShowCreditCardTutorial(shouldShowCreditCardTutorial: Boolean) {
        sharedPreferences.putBoolean(
            ColmappPreferences.SHOULD_SHOW_CREDIT_CARD_TUTORIAL.property,
            shouldShowCreditCardTutorial
        )
    }

    fun setIsAdult(isAdult: Boolean) {
        sharedPreferences.putBoolean(
            ColmappPreferences.IS_ADULT.property,
            isAdult
        )
    }

    /**
     * After removal guestUserIsAdult falls back to false.
     */
    fun removeIsAdultCache() {
        sharedPreferences.removeValue(
            ColmappPreferences.IS_ADULT.property
        )
    }

    fun guestUserIsAdult() = sharedPreferences.getBoolean(
        ColmappPreferences.IS_ADULT.property,
        false
    )

    fun sharedKeyExists(context: Context, key: String): Boolean {
        // This skips the wrapper and checks the raw default preferences of the passed context, so
        // key must be the name as stored there.
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key)
    }
}
