/*
 * Runs social sign-in and session setup. A Google sign-in result, or a Customer supplied by the
 * caller with a SocialNetwork label, is sent to the backend social login endpoint, and the
 * returned JWT is decoded into that customer. The customer is then stored encrypted and published
 * through UserUtility and UserRepository. A successful login leads to phone confirmation or to the
 * pre-home load, which opens PreHomeActivity, the address editor or MainActivity. The object
 * caches the preferences, so initializeCustomerFromSocialNetwork must run before
 * initializeCustomer or saveCustomerToPreferences can use them; it also caches the Google client,
 * which only logInWithGoogle creates and signOutGoogleIntent needs.
 */
package net.norlario.colmapp.utils.login

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.os.Process
import android.util.Log
import android.view.View
import android.widget.EditText

import com.appsflyer.AppsFlyerLib
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.api.services.people.v1.model.Person
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.IOException
import java.util.HashMap

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.features.addeditaddress.AddEditAddressActivity
import net.norlario.colmapp.clean.features.main.DeprecatedHomeOperations
import net.norlario.colmapp.clean.features.main.MainActivity
import net.norlario.colmapp.clean.features.phoneconfirmation.PhoneConfirmationActivity
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity
import net.norlario.colmapp.clean.features.register.AbstractRegisterActivity
import net.norlario.colmapp.clean.features.register.RegisterPresentationModel
import net.norlario.colmapp.clean.features.register.SocialNetworkRegisterActivity
import net.norlario.colmapp.client.TokenRefresherCallback
import net.norlario.colmapp.client.WebServiceClient
import net.norlario.colmapp.core.ColmappActivity
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.LoginRegisterResponse
import net.norlario.colmapp.model.dto.LoginRequest
import net.norlario.colmapp.model.dto.PreHomeResponse
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.model.parsers.AddressListEntityParser
import net.norlario.colmapp.model.services.rest.Callable
import net.norlario.colmapp.presenter.BenefitPresenter
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.ColmappCallBack
import net.norlario.colmapp.utils.ColmappPreferences
import net.norlario.colmapp.utils.SharePreferenceEncryptor
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.location.LocationUtility
import net.norlario.colmapp.utils.services.HttpMethod
import net.norlario.colmapp.utils.store.StoreState
import net.norlario.colmapp.utils.user.UserUtility

import org.jose4j.jwt.MalformedClaimException
import org.jose4j.jwt.consumer.InvalidJwtException
import org.jose4j.jwt.consumer.JwtConsumerBuilder

import retrofit2.Call
import retrofit2.Response

/**
 * Because this is an object, every field below is process-wide and shared by all activities, so a
 * second login overwrites the same customer, cached preferences and Google client.
 */
object LoginHelper {

    /**
     * Read permissions exposed for the Facebook login flow.
     */
    val FACEBOOK_PERMISSIONS = listOf("public_profile", "email", "user_friends", "user_birthday")
    /**
     * Comma-separated list of profile fields, kept as a single string rather than a list.
     */
    private val FACEBOOK_FIELDS = "id,name,link,birthday,email,picture,gender"

    /**
     * Holds the options most recently built by getGoogleSignInOptionsInstance; each call replaces
     * it.
     */
    private var gso: GoogleSignInOptions? = null
    /**
     * Assigned only in initializeCustomerFromSocialNetwork and read with !! elsewhere, so it is
     * null until that method has run once in the process.
     */
    private var sharedPreferences: SharePreferenceEncryptor? = null
    /**
     * Created by logInWithGoogle; while it is null, signOutGoogleIntent does nothing.
     */
    private var mGoogleSignInClient: GoogleSignInClient? = null

    /**
     * Preference key under which the serialized customer is stored encrypted;
     * getCustomerDefaultAddres also uses it as the request parameter name for the entity id.
     */
    var CUSTOMER_PREFERENCES_KEY = "Customer"
        private set
    /**
     * Returned by getUserGenderFromGoogle when the Person or its gender list is missing.
     */
    private var NOT_AVAILABLE = "N/A"

    /**
     * Log tag built from the fully qualified class name.
     */
    private val TAG = LoginHelper::class.java.name

    /**
     * parser to parse jwt token from backend
     */
    private val jwtConsumer =
        JwtConsumerBuilder().setSkipAllDefaultValidators().setSkipSignatureVerification().build()

    /**
     * customer singleton instance
     *
     * @see Customer
     */
    private val customer = Customer()

    /**
     * enum type for social network types
     */
    enum class SocialNetwork(val label: String) {
        // The label, not the enum name, is what initializeCustomerFromSocialNetwork sends as the
        // socialNetwork field of the login request.
        GOOGLE("google"),
        FACEBOOK("facebook")
    }

    /**
     *
     *
     * Handles login with google sdk. For updating customer object with the creadentials
     * returned by google sdk.
     *
     * @param result google sdk response object
     * @param showDialog to show progress dialog
     * @param isSilentLogin whether the login is silent
     * @param context login activity
     */
    fun logInWithGoogle(
        result: GoogleSignInResult,
        showDialog: Boolean,
        isSilentLogin: Boolean,
        context: Activity
    ) {
        // This copies the Google fields into the shared customer first, so the backend request
        // below reads the Google ID token from it.
        parseCustomerFromGoogleSignInResult(result)
        // The backend call is asynchronous; this method returns once the request is enqueued, and
        // navigation happens later in the callback.
        initializeCustomerFromSocialNetwork(
            customer,
            SocialNetwork.GOOGLE,
            showDialog,
            isSilentLogin,
            context
        )
        // New options are built on each login and cached in gso as a side effect.
        val gso: GoogleSignInOptions? = getGoogleSignInOptionsInstance(context)
        if (gso != null) {
            // The client is kept only so that signOutGoogleIntent can sign the account out later.
            mGoogleSignInClient = GoogleSignIn.getClient(context, gso)
        }
    }

    /**
     *
     *
     * Parses the google sdk signin result into the customer singleton.
     *
     * @param result google sdk login response
     */
    fun parseCustomerFromGoogleSignInResult(result: GoogleSignInResult?) {
        // Parses into a temporary Customer and then copies field by field, so the shared instance
        // keeps every other field it already had. With a null result or no account, these seven
        // fields are reset to the defaults of a fresh Customer.
        val customer = parseGoogleLoginResponse(result)
        this.customer?.firstname = customer.firstname
        this.customer?.lastname = customer.lastname
        this.customer?.email = customer.email
        this.customer?.id_token = customer.id_token
        this.customer?.socialNetworkToken = customer.socialNetworkToken
        this.customer?.socialNetworkAuthCode = customer.socialNetworkAuthCode
        this.customer?.imageUrl = customer.imageUrl
    }

    /**
     * Has no side effects and builds a new Customer on each call. For an account id of 123 the
     * id_token becomes google123, and a missing id gives just google. A missing given name becomes
     * an empty string, while a missing family name stays null.
     */
    fun parseGoogleLoginResponse(result: GoogleSignInResult?): Customer {
        val acct = result?.signInAccount
        val customer = Customer()
        if (acct != null) {
            customer.firstname = acct.givenName ?: ""
            customer.lastname = acct.familyName
            customer.email = acct.email
            customer.id_token = "google" + (acct.id ?: "")
            customer.socialNetworkToken = acct.idToken
            customer.socialNetworkAuthCode = acct.serverAuthCode
            val photoUrl = acct.photoUrl
            if (photoUrl != null) {
                customer.imageUrl = photoUrl.toString()
            }
        }
        return customer
    }

    /**
     * Builds a Retrofit callback for the email and password login response. A success passes the
     * body, which may be null, straight to callback. An error body is reduced to a fresh response
     * holding only valid_credentials, code and message. A response that is neither successful nor
     * carries an error body calls nothing.
     */
    private fun createLoginCallback(
        context: Activity,
        dialog: ProgressDialog?,
        callback: ColmappCallBack<BaseResponse<LoginRegisterResponse>>
    ): retrofit2.Callback<BaseResponse<LoginRegisterResponse>> {
        return object : TokenRefresherCallback<BaseResponse<LoginRegisterResponse>>() {
            override fun onResponseCompleted(
                call: Call<BaseResponse<LoginRegisterResponse>>,
                response: Response<BaseResponse<LoginRegisterResponse>>,
                responseBodyString: String?
            ) {
                // The dialog is dismissed before any branch, so it is gone even when neither
                // branch below runs.
                Log.d(TAG, " onResponse... this is the response body: " + response.body())
                dialog?.dismiss()
                if (response.isSuccessful) {
                    callback.onReady(response.body())
                } else if (response.errorBody() != null) {
                    try {
                        // An empty error body falls back to the raw body string that
                        // TokenRefresherCallback passes in.
                        val jsonError =
                            response.errorBody()!!.string()
                                .ifEmpty { responseBodyString }
                        val error =
                            Utility.parseError(jsonError)
                        // The error data must be a LinkedHashMap; any other shape throws
                        // ClassCastException and ends in the generic catch below, which shows the
                        // alert that kills the process.
                        val errorMap =
                            error?.data as LinkedHashMap<String, Any>
                        val validCredentials =
                            errorMap["valid_credentials"] as Boolean?
                        val response =
                            BaseResponse(LoginRegisterResponse())
                        // A missing valid_credentials entry makes the !! throw
                        // NullPointerException, which is handled by the same generic catch.
                        response.data.validCredentials = validCredentials!!
                        response.code = error.code
                        response.message = error.message
                        callback.onReady(response)
                    } catch (e: IOException) {
                        // On a read failure the error is only logged and reported; callback is not
                        // called and no alert is shown.
                        Log.e(TAG, "error trying to parse customer", e)
                        FirebaseCrashlytics.getInstance()
                            .recordException(e)
                    } catch (e: Exception) {
                        Log.e(TAG, "error trying to parse customer", e)
                        FirebaseCrashlytics.getInstance()
                            .recordException(e)
                        // Confirming this alert ends the app process instead of returning to the
                        // login screen.
                        UIUtility.showAlertWithoutTheme(
                            context,
                            "Se produjo en la aplicación, favor intente más tarde.",
                            "Información",
                            object : Callback {
                                override fun execute(params: Map<String, Any?>?) {
                                    Process.killProcess(Process.myPid())
                                }
                            })
                    }
                }
            }

            /**
             * Transport failures such as no connection or a timeout end here, and confirming the
             * alert kills the process.
             */
            override fun onFailure(
                call: Call<BaseResponse<LoginRegisterResponse>>,
                t: Throwable
            ) {
                FirebaseCrashlytics.getInstance().recordException(t)
                Log.e(
                    TAG, " onFailure... there was an error...: ",
                    t
                )
                dialog?.dismiss()
                UIUtility.showAlertWithoutTheme(
                    context,
                    "Se produjo un error de comunicación, favor intente mas tarde.",
                    "Información",
                    object : Callback {
                        override fun execute(params: Map<String, Any?>?) {
                            Process.killProcess(Process.myPid())
                        }
                    })
            }
        }
    }

    /**
     * Sends the social token with the device IMEI and the stored notification key to the backend.
     * A success goes through initializeCustomer with the given customer. A 404 error offers
     * registration, and any other parsed error goes to initializeCustomer without a customer. When
     * showDialog is false the dialog is still created and dismissed but never shown.
     */
    fun initializeCustomerFromSocialNetwork(
        customer: Customer,
        socialNetwork: SocialNetwork,
        showDialog: Boolean,
        isSilentLogin: Boolean,
        activity: Activity
    ) {
        // This caches the preferences for initializeCustomer and saveCustomerToPreferences, which
        // dereference them with !!.
        sharedPreferences =
            ColmappApplication.getPreferences()
        val dialog = ProgressDialog(activity)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage("Cargando...")
        if (showDialog) {
            dialog.show()
        }
        // The notification key defaults to an empty string when no push token has been stored yet.
        val notificationKey = sharedPreferences!!.getString(
            ColmappPreferences.TOKEN.property, ""
        )
        val loginRequestBaseRequest =
            BaseRequest(LoginRequest())
        loginRequestBaseRequest.data!!.socialNetwork = socialNetwork.label
        // For Google this is the ID token copied from the sign-in account by
        // parseGoogleLoginResponse.
        loginRequestBaseRequest.data!!.token = customer.socialNetworkToken
        loginRequestBaseRequest.data!!.imei =
            Utility.getDeviceImei(activity)
        loginRequestBaseRequest.data!!.notificationKey = notificationKey
        val call =
            WebServiceClient.getInstance().colmappService
                .socialLogin(loginRequestBaseRequest)
        call.enqueue(object :
            TokenRefresherCallback<BaseResponse<LoginRegisterResponse>>() {
            override fun onResponseCompleted(
                call: Call<BaseResponse<LoginRegisterResponse>>,
                response: Response<BaseResponse<LoginRegisterResponse>>,
                responseBodyString: String?
            ) {
                dialog.dismiss()
                Log.d(
                    TAG,
                    " onResponse... this is the response body: " + response.body()
                )
                if (response.isSuccessful) {
                    // The same dialog is passed on so that initializeCustomer can dismiss it again
                    // in its finally block.
                    initializeCustomer(customer, response.body(), activity, dialog, showDialog, isSilentLogin)
                } else if (response.errorBody() != null) {
                    try {
                        val error =
                            Utility.parseError(response.errorBody()!!.string())
                        // For a 404 code, OK opens the social registration screen prefilled from
                        // the customer, and Cancelar signs out of every provider and clears the
                        // stored session.
                        if (BaseResponse.CODE_404 == error?.code) {
                            UIUtility.showAlertWithTwoButtons(
                                activity,
                                error.message ?: "",
                                activity.getString(R.string.alert_label_information),
                                "OK", object : Callback {
                                    override fun execute(maps: Map<String, Any?>?) {
                                        val intent =
                                            Intent(
                                                activity,
                                                SocialNetworkRegisterActivity::class.java
                                            )
                                        // The cast requires Customer to implement Parcelable; the
                                        // receiving screen gets both the raw customer and the enum
                                        // under these two keys.
                                        intent.putExtra("customer", customer as Parcelable)
                                        intent.putExtra("socialNetwork", socialNetwork)
                                        val registerPresentationModel =
                                            RegisterPresentationModel()
                                        registerPresentationModel.firstName =
                                            customer.firstname
                                        registerPresentationModel.lastName =
                                            customer.lastName
                                        registerPresentationModel.email = customer.email
                                        registerPresentationModel.socialNetworkToken =
                                            customer.authToken
                                        registerPresentationModel.customer = customer
                                        registerPresentationModel.socialNetwork =
                                            socialNetwork
                                        registerPresentationModel.socialNetworkToken =
                                            customer.socialNetworkToken
                                        registerPresentationModel.socialNetworkServerAuthCode =
                                            customer.socialNetworkAuthCode
                                        intent.putExtra(
                                            AbstractRegisterActivity.REGISTER_REQUEST_EXTRA,
                                            registerPresentationModel
                                        )
                                        UIUtility.startSubActivity(
                                            activity,
                                            intent
                                        )
                                    }
                                }, "Cancelar", object : Callback {
                                    override fun execute(maps: Map<String, Any?>?) {
                                        signOut(
                                            activity
                                        )
                                    }
                                })
                        } else {
                            // The customer is passed as null because only the 200 branch of
                            // initializeCustomer needs it, and that branch throws when it is
                            // missing. Codes such as 400, 401 and 420 are handled there.
                            initializeCustomer(
                                null,
                                error as BaseResponse<LoginRegisterResponse>?,
                                activity,
                                dialog,
                                showDialog,
                                isSilentLogin
                            )
                        }
                    } catch (e: IOException) {
                        // The dialog is already dismissed, so a server error alert is shown.
                        Log.e(TAG, "error trying to parse error", e)
                        FirebaseCrashlytics.getInstance().recordException(e)
                        Utility.showServerError(activity, e)
                    } catch (e: Exception) {
                        // Unparseable error bodies, such as a failed cast or unexpected JSON, end
                        // here, and confirming the alert kills the process.
                        Log.e(TAG, "error trying to parse customer", e)
                        FirebaseCrashlytics.getInstance().recordException(e)
                        UIUtility.showAlertWithoutTheme(
                            activity,
                            "Se produjo en la aplicación, favor intente más tarde.",
                            "Información",
                            object : Callback {
                                override fun execute(params: Map<String, Any?>?) {
                                    Process.killProcess(Process.myPid())
                                }
                            })
                    }
                }
            }

            // Unlike the response path, a network failure here always ends in an alert whose
            // confirmation kills the process.
            override fun onFailure(
                call: Call<BaseResponse<LoginRegisterResponse>>,
                t: Throwable
            ) {
                dialog.dismiss()
                FirebaseCrashlytics.getInstance().recordException(t)
                Log.e(
                    TAG, " onFailure... there was an error...: ",
                    t
                )
                UIUtility.showAlertWithoutTheme(
                    activity,
                    "Se produjo en la aplicación, favor intente más tarde.",
                    "Información",
                    object : Callback {
                        override fun execute(params: Map<String, Any?>?) {
                            Process.killProcess(Process.myPid())
                        }
                    })
            }
        })
    }

    /**
     * Dispatches on the backend code. For 200 it decodes the token into customer, stores it and
     * routes to phone confirmation or pre-home. For 400 and 401 it alerts and marks the credential
     * fields. For 420 it silently signs out, and any other code gets a generic alert. Any
     * exception, including a null baseResponse or customer on the 200 path, is reported and shown
     * as a server error, and the dialog is always dismissed at the end.
     */
    fun initializeCustomer(
        customer: Customer?, baseResponse: BaseResponse<LoginRegisterResponse>?,
        context: Activity, dialog: ProgressDialog, showDialog: Boolean, isSilentLogin: Boolean
    ) {

        try {
            // A null baseResponse makes the !! throw here, and the outer catch turns that into a
            // server error alert.
            if (BaseResponse.CODE_200 == baseResponse!!.code) {
                val jwtToken = baseResponse.data.token
                val customerObj = customer
                    ?: throw NullPointerException()
                // The claims are parsed before saving, so the stored copy includes entity_id and
                // the other token fields. A token that fails JWT parsing still leaves authToken
                // set, and the flow goes on.
                parseCustomerFromToken(customerObj, jwtToken)
                // Needs sharedPreferences cached by initializeCustomerFromSocialNetwork; if it is
                // still null, the NullPointerException is caught below as a server error.
                sharedPreferences!!
                    .putStringEncrypted(
                        CUSTOMER_PREFERENCES_KEY,
                        Utility.toString(customerObj)
                    )
                // The analytics user id is the backend entity_id taken from the token.
                AppsFlyerLib.getInstance()
                    .setCustomerUserId(customerObj.entity_id)
                // An existing global customer is replaced only when it has no entity_id or an
                // empty one. Otherwise the old object is kept, and only its auth token and
                // walkthrough flag are refreshed below.
                if (UserUtility.getCustomer() == null) {
                    UserUtility.setCustomer(customerObj)
                } else {
                    try {
                        if (UserUtility.getCustomer().entity_id == null || "" == UserUtility.getCustomer().entity_id) {
                            UserUtility.setCustomer(customerObj)
                        }
                    } catch (e: Exception) {
                        // If reading the current customer throws, replacing it is tried once; a
                        // second failure is rethrown to the outer catch.
                        try {
                            UserUtility.setCustomer(customerObj)
                        } catch (e: Exception) {
                            throw e
                        }
                    }
                }
                try {
                    UserUtility.getCustomer().authToken = customerObj.authToken
                    UserUtility.getCustomer().walkthroughSaw = customerObj.walkthroughSaw
                } catch (e: Exception) {
                    e.stackTrace
                }
                // The repository is pointed at whatever UserUtility now holds, which is either the
                // new customer or the kept one.
                UserRepository.customer = UserUtility.getCustomer()
                // Only an explicit false goes to phone confirmation. A true or a missing
                // has_verified_phone claim goes to pre-home.
                if (UserUtility.getCustomer().hasVerifiedPhone != null &&
                    !UserUtility.getCustomer().hasVerifiedPhone!!
                ) {
                    Log.d(TAG, "Verify phone saw is 1...")
                    // Benefits and feedback questions are requested in both branches before
                    // navigating.
                    BenefitPresenter.loadBenefits(context)
                    DeprecatedHomeOperations.getFeedbackQuestions(context)
                    Log.d(
                        TAG, "has  verified phone:" +
                                UserUtility.getCustomer().hasVerifiedPhone
                    )
                    val intent = Intent(context, PhoneConfirmationActivity::class.java)
                    // The confirmation screen is told that this is an existing customer and gets
                    // an empty phone number, so it has no number to prefill.
                    intent.putExtra("isExistingCustomer", true)
                    intent.putExtra("phoneNumber", "")
                    intent.putExtra("isSilentLogin", isSilentLogin)
                    UIUtility.startSubActivity(context, intent)
                } else {
                    Log.d(TAG, "Heading home...")
                    BenefitPresenter.loadBenefits(context)
                    DeprecatedHomeOperations.getFeedbackQuestions(context)
                    displayPreHome(context, showDialog)
                }
            } else if (BaseResponse.CODE_401 == baseResponse?.code || BaseResponse.CODE_400 == baseResponse?.code) {
                // The backend message is preferred, with the localized try-again text as the
                // fallback.
                val message = baseResponse?.message ?: context.getString(
                    R.string.alert_label_error_try_again
                )
                UIUtility.showAlertWithoutTheme(
                    context,
                    message,
                    context.getString(R.string.alert_label_information),
                    object : Callback {
                        override fun execute(params: Map<String, Any?>?) {
                            // Confirming clears the stored customer and then highlights both
                            // credential fields. This requires the current screen to contain
                            // EditText views with the ids userNameTextView and passwordTextView,
                            // or the cast fails inside the callback.
                            sharedPreferences!!.removeValue(
                                CUSTOMER_PREFERENCES_KEY
                            )
                            val userName =
                                context.findViewById<View>(
                                    R.id.userNameTextView
                                ) as EditText
                            val password = context.findViewById<View>(
                                R.id.passwordTextView
                            ) as EditText
                            Utility.markError(password, context)
                            Utility.markError(userName, context)
                        }
                    })
            } else if (BaseResponse.CODE_420 == baseResponse?.code) {
                // A 420 code shows no alert; it clears the stored customer and signs out of both
                // Google and Facebook.
                sharedPreferences!!.removeValue(
                    CUSTOMER_PREFERENCES_KEY
                )
                signOutGoogleIntent(context)
                FacebookLoginHelper.getInstance().signOut()
            } else {
                val message =
                    baseResponse?.message
                        ?: context.getString(
                            R.string.alert_label_error_try_again
                        )
                UIUtility.showAlertWithoutTheme(
                    context,
                    message,
                    context.getString(R.string.alert_label_information),
                    object : Callback {
                        override fun execute(params: Map<String, Any?>?) {
                            // For unexpected codes, confirming only clears the stored customer and
                            // leaves the UI as it is.
                            sharedPreferences!!.removeValue(
                                CUSTOMER_PREFERENCES_KEY
                            )
                        }
                    })
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            Log.e(TAG, "Error trying initialize customer", e)
            Utility.showServerError(context, e)
        } finally {
            try {
                dialog.dismiss()
            } catch (ioex: Exception) {
                Log.e(TAG, "Problemas al momento de esconder el Dialog -> " + ioex.message)
            }
        }
    }

    /**
     * Loads the pre-home categories and stores them through Utility.setHomeMenuList. An empty list
     * goes straight to displayHomeActivity, and a non-empty one runs
     * DeprecatedHomeOperations.initLoad and then opens PreHomeActivity. Without internet no
     * request is made and only the no-connection dialog appears.
     */
    fun displayPreHome(activity: Activity, showDialog: Boolean) {
        if (Utility.isInternetAvailable(activity.applicationContext)) {
            // This dialog is not shown in this method; it is handed to displayHomeActivity or
            // initLoad and dismissed after the branch.
            val dialog = ProgressDialog(activity)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Cargando...")
            val call: Call<BaseResponse<PreHomeResponse>> =
                WebServiceClient.getInstance().colmappService.preHome
            call.enqueue(object :
                TokenRefresherCallback<BaseResponse<PreHomeResponse>>() {
                override fun onResponseCompleted(
                    call: Call<BaseResponse<PreHomeResponse>>,
                    response: Response<BaseResponse<PreHomeResponse>>,
                    responseBodyString: String?
                ) {
                    Log.d(
                        TAG,
                        " onResponse... this is the response body: " +
                                response.body())
                    try {
                        // With an error body the body check is skipped, so a non-null body is only
                        // required when there is no error body. A null body with no error body
                        // throws, and the outer catch only logs it.
                        if (response.errorBody() != null || BaseResponse.CODE_200 != response.body()!!.code) {
                            try {
                                // The error comes from the parsed error body, or falls back to the
                                // successful body whose code was not 200.
                                val error = response.errorBody()?.let { Utility.parseError(it.string()) }
                                    ?: response.body()!!
                                // Only a 400 code shows an alert; other error codes leave the user
                                // on the current screen with no message.
                                if (BaseResponse.CODE_400 == error.code) {
                                    UIUtility.showAlertWithoutTheme(
                                        activity,
                                        null,
                                        error.message,
                                        "Información"
                                    )
                                }
                            } catch (e: IOException) {
                                FirebaseCrashlytics.getInstance().recordException(e)
                                Log.e(TAG, "error on prehome load", e)
                            }
                        } else {
                            Utility.setHomeMenuList(response.body()!!.data.categories)
                            // Example: an empty categories list skips pre-home, while a list of
                            // three categories runs initLoad and then opens PreHomeActivity.
                            if (Utility.getHomeMenuList().size == 0) {
                                displayHomeActivity(activity, dialog)
                            } else {
                                DeprecatedHomeOperations.initLoad(
                                    activity,
                                    dialog,
                                    showDialog,
                                    object : ColmappCallBack<Any?> {
                                        override fun onReady(result: Any?) {
                                            UIUtility.startActivity(
                                                activity,
                                                PreHomeActivity::class.java
                                            )
                                        }
                                    })
                            }
                        }
                        dialog.dismiss()
                    } catch (e: Exception) {
                        Log.e(
                            TAG,
                            "there has been an error trying to load the prehome", e
                        )
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }

                override fun onFailure(
                    call: Call<BaseResponse<PreHomeResponse>>,
                    t: Throwable
                ) {
                    Log.e(
                        TAG,
                        " onFailure... there was an error...: ",
                        t
                    )
                    dialog.dismiss()
                    Log.e(TAG, "Error on initial load", t)
                    FirebaseCrashlytics.getInstance().recordException(t)
                    // Confirming this alert kills the process, as with the login transport
                    // failures.
                    UIUtility.showAlertWithoutTheme(
                        activity,
                        "Se produjo al iniciar la aplicación.",
                        "Información",
                        object : Callback {
                            override fun execute(params: Map<String, Any?>?) {
                                Process.killProcess(Process.myPid())
                            }
                        })
                }
            })
        } else {
            UIUtility.showNoInternetDialog(activity)
        }
    }

    /**
     * Sends users with no saved address to the address editor before the home screen. Otherwise it
     * runs the home initial load, and when that is ready it resets the store filter to all stores
     * and opens MainActivity.
     */
    fun displayHomeActivity(activity: Activity, dialog: ProgressDialog) {
        val customer = UserUtility.getCustomer()
        // addressCount comes from the address_count token claim decoded in parseCustomerFromToken.
        if (customer.addressCount == 0) {
            val intent = Intent(activity, AddEditAddressActivity::class.java)
            intent.putExtra("fromLogin", true)
            intent.putExtra("hasNoDefaultAddress", true)
            // This replaces all flags with single-top, and the two extras tell the editor that it
            // was opened from login without a default address.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP

            UIUtility.startSubActivity(activity, intent)
        } else {
            DeprecatedHomeOperations.initLoad(activity, dialog, true,
                object : ColmappCallBack<Any?> {
                    override fun onReady(response: Any?) {
                        // The store state is reset to ALL_STORES with no specific store before the
                        // main screen opens.
                        ColmappActivity.setStoreState(StoreState(StoreState.StoreStateEnum.ALL_STORES, null))
                        val intent = Intent(activity, MainActivity::class.java)
                        // CLEAR_TOP together with SINGLE_TOP removes the login screens above an
                        // existing MainActivity instance and reuses that instance.
                        intent.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        intent.putExtra("fromLogin", true)
                        UIUtility.startActivity(activity, intent)
                    }
                })
        }
    }

    /**
     * Does nothing unless logInWithGoogle created a client earlier in this process; the completion
     * is only logged.
     */
    fun signOutGoogleIntent(context: Activity) {
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient!!.signOut()
                .addOnCompleteListener(context, object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        Log.d(TAG, "Google signout onComplete()" + task.result)
                    }
                })
        }
    }


    /**
     * Fetches the customer's addresses with a GET request that sends the global customer's
     * entity_id. Every address whose primaryShipping is 1 is passed to LocationUtility in list
     * order, so when several are flagged the last one is applied last. The dialog is shown before
     * the call and always dismissed afterwards.
     */
    private fun getCustomerDefaultAddres(
        context: Activity,
        dialog: ProgressDialog
    ) {
        val params = HashMap<String, String>()
        // Requires UserUtility to already hold a customer, because its entity_id is read here
        // before the request is built.
        params[CUSTOMER_PREFERENCES_KEY] = UserUtility.getCustomer().entity_id
        // Each builder step uses a safe call, so the request is silently skipped when the API
        // instance is null.
        ColmappApplication.getColmappAPI()?.setEndPoint("/address")
            ?.setHttpMethod(HttpMethod.GET)
            ?.setParameters(params)
            ?.call(object :
                Callable<AddressListEntityParser>(AddressListEntityParser::class.java) {
                override fun onPreExecute() {
                    dialog.show()
                }

                override fun onPostExecute(addressListEntityParser: AddressListEntityParser) {
                    try {
                        // The success marker is compared exactly as the backend sends it; any
                        // other errorCode shows an alert built from the errorCode and message.
                        if ("sucess-01" == addressListEntityParser.errorCode) {
                            val addressList = addressListEntityParser.entities
                            val arrLength = addressList.size
                            for (i in 0 until arrLength) {
                                if ("1" == addressList[i].primaryShipping) {
                                    LocationUtility.updateSelectedAddress(addressList[i])
                                }
                            }
                        } else {
                            UIUtility.showAlertWithoutTheme(
                                context,
                                addressListEntityParser.errorCode,
                                addressListEntityParser.message,
                                "Información"
                            )
                            Log.d("Login", "Error addres not found")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                    } finally {
                        dialog.dismiss()
                    }
                }
            })
    }

    /**
     *
     *
     * Get the person gender.
     *
     * @param person [Person] object
     * @return Male Femele or N/A
     */
    fun getUserGenderFromGoogle(person: Person?): String {
        // Example: a Person with genders whose first value is female returns female; a null Person
        // or an empty list returns N/A. Only the first gender entry is read.
        var gender: String? = NOT_AVAILABLE
        if (person != null) {
            if (person.genders != null && !person.genders.isEmpty()) {
                val genderObject = person.genders[0]
                gender = genderObject.value
            }
        }
        return gender!!
    }

    /**
     *
     *
     * Builds the option for the google sign in and sets the
     * configuration for the oauth2 request, also defines the scope
     * we are using (profile in this case) and then requests the email
     * for the account.
     *
     * @param context the login activity context
     * @return options for google sign in
     */
    @Synchronized
    fun getGoogleSignInOptionsInstance(
        context: Context
    ): GoogleSignInOptions? {
        // The same clientId resource is used for both the server auth code and the ID token. The
        // second argument of requestServerAuthCode is false, so a refresh-token grant is not
        // forced. The profile scope and email are requested on top of the default sign-in.
        val options = GoogleSignInOptions.Builder(
            GoogleSignInOptions.DEFAULT_SIGN_IN
        )
            .requestServerAuthCode(
                context.getString(R.string.clientId),
                false
            )
            .requestIdToken(context.getString(R.string.clientId))
            .requestScopes(
                Scope(
                    "https://www.googleapis.com/auth" +
                            "/userinfo.profile"
                )
            )
            .requestEmail()
            .build()
        // Synchronized so that concurrent callers do not interleave the write to the shared gso
        // field.
        gso = options
        return gso
    }

    /**
     * Sets authToken first and then copies the claims under data into customer. Only
     * InvalidJwtException and MalformedClaimException are caught here, leaving the customer partly
     * filled. A missing or wrongly typed claim that is cast below, such as
     * available_offers_per_imei or default_payment_method, throws to the caller; in
     * initializeCustomer that becomes a server error alert.
     */
    fun parseCustomerFromToken(customer: Customer, token: String) {
        try {
            // The token is stored even if parsing fails below, so later requests still carry it.
            customer.authToken = token
            // get the claims from the jwt token body
            val jwtClaims = jwtConsumer.processToClaims(token)
            @Suppress("UNCHECKED_CAST") val customerMap =
                jwtClaims.getClaimValue("data", MutableMap::class.java) as
                        MutableMap<String, Any>
            val jwtExpirationDate =
                jwtClaims.getClaimValue("exp", Long::class.javaObjectType)
            // The string claims are cast with as String?, so a missing claim sets the field to
            // null while a non-string value throws ClassCastException.
            customer.entity_id = customerMap["entity_id"] as String?
            customer.email = customerMap["email"] as String?
            customer.firstname = customerMap["firstname"] as String?
            customer.lastname = customerMap["lastname"] as String?
            customer.phonenumber = customerMap["phonenumber"] as String?
            customer.cedula = customerMap["cedula"] as String?
            customer.dob = customerMap["dob"] as String?
            customer.stores_availability = customerMap["availability_stores"] as String?
            customer.news_bulletin = customerMap["news_bulletin"] as String?
            customer.identification_type = customerMap["identification_type"] as String?
            customer.gender = customerMap["gender"] as String?
            customer.customer_points = customerMap["customer_points"] as String?
            customer.availableOffersPerImei = (customerMap["available_offers_per_imei"] as Long).toInt()
            // The offer counters are read as Long and narrowed to Int, so a claim sent as 3
            // becomes 3, and a missing claim throws NullPointerException.
            customer.availableOffersPerCustomer = (customerMap["available_offers_per_customer"] as Long).toInt()

            // has_promotions_locked can be null, so it defaults to false
            val hasPromotionsLocked = customerMap["has_promotions_locked"] as Boolean? ?: false
            // The backend flag is inverted: a locked value of true makes the customer unable to
            // buy promotions.
            customer.isAbleToBuyPromotions = !hasPromotionsLocked
            // A missing is_adult claim counts as adult.
            customer.isAdult = customerMap["is_adult"] as Boolean? ?: true
            customer.blockedPaymentMethods = (
                    customerMap["blocked_payment_methods"] as? MutableList<String>
                    )
            // toString keeps this working whether the claim arrives as a number or a string.
            // Example: 0 gives false, and 1 gives true as long as the customer's existing
            // walkthroughSaw is not null.
            val walkthroughSaw = customerMap["walkthrough_saw"].toString()
            customer.walkthroughSaw = (customer.walkthroughSaw != null && walkthroughSaw != "" && "0" != walkthroughSaw)
            // The default address is always cleared here and has to be set again elsewhere.
            customer.defaultAddress = null
            // Left null when the claim is missing, which initializeCustomer treats as verified.
            customer.hasVerifiedPhone = customerMap["has_verified_phone"] as Boolean?
            if (customerMap["points"] != null) {
                // The existing points value is kept when the claim is missing.
                customer.points = customerMap["points"] as String?
            }
            // Going through toString accepts both numeric and string claims, for example 2 or "2"
            // gives 2; a missing claim gives the text null, and toInt then throws
            // NumberFormatException.
            customer.addressCount = customerMap["address_count"].toString().toInt()
            // The exp claim is the standard JWT expiry in seconds since the epoch and is stored
            // unchanged.
            customer.authTokenExpirationDate = jwtExpirationDate as Long
            customer.defaultPaymentMethod = (
                    customerMap["default_payment_method"] as Long).toInt()
        } catch (e: InvalidJwtException) {
            Log.e(TAG, "error parsing token from server", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: MalformedClaimException) {
            Log.e(TAG, "error parsing token from server", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     *
     *
     * Parsers the jwt token for guest users.
     *
     * @param customer customer instance
     * @param guestToken guest jwt token
     */
    fun parseGuestCustomerFromToken(
        customer: Customer,
        guestToken: String
    ) {
        // Guest tokens only update isGuest and the expiry, and each is set only when its claim is
        // present, so any previous value otherwise stays. Parse failures are logged and reported,
        // and the token has already been stored.
        try {
            customer.authToken = guestToken
            // get the claims from the jwt token body
            val jwtClaims = jwtConsumer.processToClaims(guestToken)
            val guest = jwtClaims
                .getClaimValue("isGuest", Boolean::class.javaObjectType)
            val jwtExpirationDate = jwtClaims
                .getClaimValue("exp", Long::class.javaObjectType)
            if (guest != null) {
                customer.isGuest = guest
            }
            if (jwtExpirationDate != null) {
                customer.authTokenExpirationDate = jwtExpirationDate
            }
        } catch (e: InvalidJwtException) {
            Log.e(
                TAG, "error parsing guest " +
                        "token from server", e
            )
            FirebaseCrashlytics.getInstance().recordException(e)
        } catch (e: MalformedClaimException) {
            Log.e(TAG, "error parsing token from server", e)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Reads the preferences from the application instead of the cached field, so it works even
     * before any social login has run. It clears the stored customer and hashKey, then signs out
     * of Google, which does nothing without a client, and of Facebook.
     */
    fun signOut(activity: Activity) {

        ColmappApplication.getPreferences()?.removeValue(CUSTOMER_PREFERENCES_KEY)
        ColmappApplication.getPreferences()?.removeValue("hashKey")
        signOutGoogleIntent(activity)
        FacebookLoginHelper.getInstance().signOut()
    }

    /**
     * Needs sharedPreferences cached by initializeCustomerFromSocialNetwork. When it is null, the
     * !! throws NullPointerException, which the IOException handler does not catch. A write that
     * fails with IOException is only logged, and the customer stays unsaved.
     */
    fun saveCustomerToPreferences(customer: Customer) {
        try {
            sharedPreferences!!.putStringEncrypted(
                CUSTOMER_PREFERENCES_KEY,
                Utility.toString(customer)
            )
        } catch (e: IOException) {
            Log.e(TAG, "error trying to save customer to preferences", e)
        }

    }
}
