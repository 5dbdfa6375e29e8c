/*
 * Shows the signed-in customer's name, email, points and photo, with menu buttons that open other
 * screens and one that signs out. onCreateView inflates and binds the views, builds the loading
 * dialog and init-load receiver, fills the values and attaches listeners; onResume fills the
 * values again. The Addresses button can defer opening the list until an init-load broadcast
 * arrives. It coordinates with the receiver, which is registered between onStart and onStop,
 * through waitingForAddress. The static eventLogger is shared with the static signOut, which
 * resets the app's user state and restarts at the splash screen.
 */
package net.norlario.colmapp.view.profile;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import net.norlario.colmapp.R;
import net.norlario.colmapp.clean.data.source.local.PreferencesManager;
import net.norlario.colmapp.clean.data.source.repositories.SettingsRepository;
import net.norlario.colmapp.clean.data.source.repositories.ShoppingCartRepository;
import net.norlario.colmapp.clean.features.about.AboutActivity;
import net.norlario.colmapp.clean.features.addresslist.AddressListActivity;
import net.norlario.colmapp.clean.features.benefit.BenefitProductsActivity;
import net.norlario.colmapp.clean.features.coupon.CouponActivity;
import net.norlario.colmapp.clean.features.finances.paymentmethod.FinancesPaymentMethodActivity;
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity;
import net.norlario.colmapp.clean.features.profile.AccountActivity;
import net.norlario.colmapp.clean.features.splashscreen.SplashScreenActivity;
import net.norlario.colmapp.clean.usecases.user.AuthenticationInteractor;
import net.norlario.colmapp.clean.usecases.user.PreHomeSettingsInteractor;
import net.norlario.colmapp.clean.utils.logging.EventLogger;
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl;
import net.norlario.colmapp.core.ColmappApplication;
import net.norlario.colmapp.core.ColmappFragment;
import net.norlario.colmapp.model.entities.Customer;
import net.norlario.colmapp.utils.ColmappPreferences;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.Utility;
import net.norlario.colmapp.utils.location.LocationUtility;
import net.norlario.colmapp.utils.login.LoginHelper;
import net.norlario.colmapp.utils.product.ProductHelper;
import net.norlario.colmapp.utils.user.UserUtility;
import net.norlario.colmapp.view.profile.contactus.ContactUsActivity;
import net.norlario.colmapp.view.refer_friends.ReferFriendsActivity;

public class ProfileFragment extends ColmappFragment {

    private TextView toolbarNoBackTitle;
    private ImageView profileImage;
    private TextView profileName;
    private TextView email;
    private TextView txtQuanty;
    private RelativeLayout aboutButton;
    private RelativeLayout addressesButton;
    private RelativeLayout helpButton;
    private RelativeLayout closeSessionButton;
    private RelativeLayout inviteFriendButton;
    private RelativeLayout financeButton;
    private RelativeLayout couponsAndOffers;
    private ImageButton editProfileButton;
    private Button pointQty;

    private View rootView;
    private ProgressDialog dialog;

    private BroadcastReceiver initLoadReceiver;

    /**
     * Set to true by an Addresses tap that arrives before the initial load has finished, and read
     * by initLoadReceiver to decide whether to open the address list.
     */
    private Boolean waitingForAddress = false;

    /**
     * Static so the static signOut can flush it. It holds the logger built by the latest
     * onCreateView that had a non-null context, and is null until then.
     */
    private static EventLogger eventLogger = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A previously built rootView that is still attached to a parent is detached before a new
        // one is inflated and replaces it.
        ViewGroup parent;
        if (rootView != null) {
            parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // If inflation throws, the error is printed and recorded. In that case rootView keeps its
        // earlier value (possibly null), and the views, receiver and dialog are not set up.
        try {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
            profileImage = (ImageView) rootView.findViewById(R.id.profileImage);
            profileName = (TextView) rootView.findViewById(R.id.profileName);
            email = (TextView) rootView.findViewById(R.id.email);
            aboutButton = (RelativeLayout) rootView.findViewById(R.id.aboutButton);
            pointQty = (Button) rootView.findViewById(R.id.btnPointQty);
            addressesButton = (RelativeLayout) rootView.findViewById(R.id.addressButton);
            helpButton = (RelativeLayout) rootView.findViewById(R.id.helpButton);
            closeSessionButton = (RelativeLayout) rootView.findViewById(R.id.closeSessionButton);
            toolbarNoBackTitle = (TextView) rootView.findViewById(R.id.pre_home_toolbar_title);
            inviteFriendButton = (RelativeLayout) rootView.findViewById(R.id.invitefriendBtn);
            financeButton = (RelativeLayout) rootView.findViewById(R.id.financeButton);
            couponsAndOffers = (RelativeLayout) rootView.findViewById(R.id.couponsAndOffers);
            editProfileButton = (ImageButton) rootView.findViewById(R.id.editProfile);
            txtQuanty = rootView.findViewById(R.id.txtPointQrty);

            // Registered in onStart and unregistered in onStop. It always hides the loading
            // dialog, and opens the address list only if a deferred Addresses tap is pending.
            initLoadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    hideLoadingDialog();
                    if (waitingForAddress) {
                        Intent mIntent = new Intent(getActivity(), AddressListActivity.class);
                        mIntent.putExtra("isFromProfileMgt", true);
                        getActivity().startActivity(mIntent);
                    }
                }
            };

            // Cancelable by the back key or an outside touch, so the user can stop waiting for the
            // deferred address list.
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setMessage(getString(R.string.loading_dialog_label));

            initializeValues();
            setupEvents();

            if (getContext() != null) {
                eventLogger = new EventLoggerImpl(getContext());
            }
        } catch (InflateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return rootView;
    }

    public void initializeValues() {

        // Reads the customer from UserUtility on each call. Because onResume calls this again, the
        // header reflects the current customer each time the fragment resumes.
        Customer customer = UserUtility.getCustomer();
        toolbarNoBackTitle.setText(getResources().getString(R.string.profile_fragment_title));
        profileName.setText(customer.getFirstname() + " " + customer.getLastname());
        email.setText(customer.getEmail());


        // Points are shown only when they are neither empty nor "0". For example, "120" is
        // displayed, while "0" leaves the text view's current content unchanged.
        String points = customer.getPoints();
        if (!points.equals("") && !points.equals("0")){
            txtQuanty.setText(points);
        }

        pointQty.setOnClickListener(v-> {
            UIUtility.startSubActivity(getActivity(), BenefitProductsActivity.class);
        });

        // The photo is loaded only for a non-null, non-empty URL. Otherwise the image view keeps
        // whatever it already shows.
        if (customer.getImageUrl() != null && !customer.getImageUrl().isEmpty())
            UIUtility.loadImage(getActivity(), customer.getImageUrl(), profileImage);
    }

    private void setupEvents() {
        editProfileButton.setOnClickListener(v->{
            UIUtility.startSubActivity(getActivity(), AccountActivity.class);
        });

        addressesButton.setOnClickListener(v->{
            // The list opens only after the init-load broadcast when the initial load is pending
            // and pre-home is enabled. Otherwise it opens at once with isFromPrehome set from the
            // host activity type. The deferred launch in the receiver sends only isFromProfileMgt.
            if (!ColmappApplication.initLoadPerformed && PreHomeSettingsInteractor.Companion.getIS_PRE_HOME_ENABLED()) {
                showLoadingDialog();
                waitingForAddress = true;
            }
            else {
                LogEventUtility.logEvent("Clicked Addresses");
                Intent mIntent = new Intent(getActivity(), AddressListActivity.class);
                mIntent.putExtra("isFromProfileMgt", true);
                mIntent.putExtra("isFromPrehome", getActivity() instanceof PreHomeActivity);
                getActivity().startActivity(mIntent);
            }
        });

        aboutButton.setOnClickListener(v -> {
                    LogEventUtility.logEvent("Clicked About Colmapp");
                    Intent mIntent = new Intent(getActivity(), AboutActivity.class);
                    getActivity().startActivity(mIntent);
                }
        );

        helpButton.setOnClickListener(v -> {
                    Intent mIntent = new Intent(getActivity(), ContactUsActivity.class);
                    getActivity().startActivity(mIntent);
                }
        );

        inviteFriendButton.setOnClickListener(v -> {
                    LogEventUtility.logEvent("Clicked Invite Friends");
                    // When Utility.checkPermissions returns true, READ_CONTACTS is requested with
                    // request code 9004 and ReferFriendsActivity is not opened on that tap.
                    // Otherwise the referral screen opens directly.
                    if (Utility.checkPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS})) {
                        Utility.requestPermissions(getActivity(), 9004, new String[]{Manifest.permission.READ_CONTACTS});
                    } else {
                        startActivity(new Intent(getActivity(), ReferFriendsActivity.class));
                    }

                }
        );

        financeButton.setOnClickListener(v -> UIUtility.startSubActivity(getActivity(), FinancesPaymentMethodActivity.class));
        couponsAndOffers.setOnClickListener(v -> {
            LogEventUtility.logEvent("Clicked Coupons");
            Intent mIntent = new Intent(getActivity(), CouponActivity.class);
            // Coupons are opened with isReadOnly set to true.
            mIntent.putExtra("isReadOnly", true);
            UIUtility.startSubActivity(getActivity(), mIntent);
        });

        closeSessionButton.setOnClickListener(v -> {
                    LogEventUtility.logSessionEnded();
                    signOut(getActivity());
                }
        );
    }

    /**
     * Static so any Activity can trigger sign-out without a fragment instance. It signs out of
     * authentication and login, empties the cart, product lists and repository cart, replaces the
     * customer with an empty Customer, and clears location state and the cache. It then resets the
     * settings hash, flushes events and opens the splash screen last.
     */
    public static void signOut(Activity activity) {
        new AuthenticationInteractor().signOut();

        PreferencesManager preferencesManager = new PreferencesManager(activity.getApplicationContext());
        // Stored as the string "false" through String.valueOf.
        preferencesManager.setPreference("IS_APP_LATEST_VERSION", String.valueOf(false));


        LoginHelper.INSTANCE.signOut(activity);
        ProductHelper.getCart().removeAllProducts(activity);
        ProductHelper.getProducts().clear();
        UserUtility.setCustomer(new Customer());
        LocationUtility.clearUtility();
        LocationUtility.setSelectedAddress(null);
        LocationUtility.setAddresses(new ArrayList<>());
        LocationUtility.setIsSelectingForOrder(false);
        Utility.deleteCache(activity);
        ShoppingCartRepository shoppingCartRepository = ShoppingCartRepository.INSTANCE;
        shoppingCartRepository.getProducts().clear();

        // The cart is saved only after the cart and product lists above have been emptied.
        ProductHelper.saveCartToPreferences(activity);
        SettingsRepository.INSTANCE.setCurrentHash("");

        // Flushes only when a fragment view was created at some point. Otherwise eventLogger is
        // still null.
        if (eventLogger != null) eventLogger.flushEvents();

        UIUtility.startActivity(activity, SplashScreenActivity.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so broadcasts sent while the fragment is stopped
        // do not reach this receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(initLoadReceiver,
                new IntentFilter(ColmappPreferences.INIT_LOAD_BROADCAST.getProperty()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header from the current customer every time the fragment resumes.
        initializeValues();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending events are flushed each time the fragment stops, before the receiver is
        // unregistered.
        if (eventLogger != null) eventLogger.flushEvents();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(initLoadReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only when the fragment is visible and resumed inside a host other than PreHomeActivity
        // does it hide the host's pre_home_button_container. Inside PreHomeActivity the container
        // is left untouched.
        if (!(getActivity() instanceof PreHomeActivity) && isVisibleToUser && isResumed()) {
            getActivity().findViewById(R.id.pre_home_button_container).setVisibility(View.GONE);
        }
    }

    public void showLoadingDialog() {
        // The dialog is the one built in onCreateView. The deferred Addresses tap shows it, and
        // initLoadReceiver dismisses it through hideLoadingDialog.
        dialog.show();
    }

    public void hideLoadingDialog() {
        dialog.dismiss();
    }


}
