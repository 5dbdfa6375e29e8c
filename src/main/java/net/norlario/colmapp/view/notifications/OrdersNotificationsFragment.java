/*
 * Shows a two-tab pager, with order history first and notifications second, under a fixed toolbar
 * title. onCreateView inflates the layout, sets backgrounds on two tab views and swaps them when a
 * tab is selected. It also builds the pager through setupViewPager and registers a local broadcast
 * receiver that flips a flag when the init-load broadcast arrives. setUserVisibleHint hides a
 * container in the host activity and can build the pager again once the fragment is visible and
 * resumed, unless the host is PreHomeActivity. onDestroyView unregisters the receiver, so each
 * registration is paired with an unregistration within one view lifetime.
 */
package net.norlario.colmapp.view.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.LinkedHashMap;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.ViewPagerAdapter;
import net.norlario.colmapp.clean.features.notification.NotificationFragment;
import net.norlario.colmapp.clean.features.orders.HistoricalOrderFragment;
import net.norlario.colmapp.clean.features.prehome.PreHomeActivity;
import net.norlario.colmapp.core.ColmappFragment;
import net.norlario.colmapp.utils.ColmappPreferences;

public class OrdersNotificationsFragment extends ColmappFragment {
    /**
     * Gates setupViewPager, which runs only while this is false; each guarded call sets it true
     * straight after.
     */
    private boolean isViewPagerLoaded = false;
    private ViewPager mViewPager;
    /**
     * Set only through setActivity, which newInstance calls; the activity is kept in this field
     * and not in the arguments bundle.
     */
    private AppCompatActivity mActivity;
    private TabLayout mTabLayout;
    private ViewPagerAdapter mPagerAdapter;
    private View rootView;
    private TextView toolbarNoBackTitle;
    /**
     * Becomes true once the init-load broadcast is received by initLoadReceiver.
     */
    private boolean initLoadPerformed = false;
    /**
     * Kept in a field so onDestroyView can unregister the same instance it registered.
     */
    private BroadcastReceiver  initLoadReceiver;


    /**
     * The arguments bundle is empty; the activity is handed over by direct assignment.
     */
    public static OrdersNotificationsFragment newInstance(AppCompatActivity mActivity) {
        Bundle args = new Bundle();
        OrdersNotificationsFragment fragment = new OrdersNotificationsFragment();
        fragment.setActivity(mActivity);
        fragment.setArguments(args);
        return fragment;
    }

    public void setActivity(AppCompatActivity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view left over from an earlier creation is detached from its old parent before a new
        // one is inflated.
        if (rootView != null) {
            ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(rootView);
            }
        }
        // Only InflateException is caught, then printed and reported to Crashlytics. rootView then
        // keeps its earlier value, or null on the first creation, and that is returned.
        try {
            rootView = inflater.inflate(R.layout.fragment_orders_notifications, container, false);

            mViewPager = rootView.findViewById(R.id.order_notifications_view_pager);
            mTabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
            toolbarNoBackTitle = (TextView) rootView.findViewById(R.id.toolbarNoBackTitle);

            toolbarNoBackTitle.setText(this.getResources().getString(R.string.home_tab_bar_order_history_title));

            // Children 0 and 1 of the TabLayout's first child are read, so the inflated layout
            // must already hold at least two tab views at this point.
            final View firstTab = ((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(0);
            final View secondTab = ((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(1);

            firstTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.selected));
            secondTab.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.unselected));

            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int position = tab.getPosition();
                    // Both branches repaint both views: position 0 uses the selected/unselected
                    // pair and position 1 the ontab pair. Any other position leaves the
                    // backgrounds unchanged.
                    switch (position) {
                        case 0: {
                            swithTabColors(firstTab, R.drawable.selected, secondTab, R.drawable.unselected);
                            break;
                        }
                        case 1: {
                            swithTabColors(firstTab, R.drawable.ontabselected, secondTab, R.drawable.ontabunselected);
                            break;
                        }
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            if (!isViewPagerLoaded) {
                setupViewPager();
                isViewPagerLoaded = true;
            }
            isViewPagerLoaded = false;

            // The receiver only records that the init load happened. LocalBroadcastManager
            // delivers only broadcasts sent inside this process with the action from
            // ColmappPreferences.
            initLoadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    initLoadPerformed = true;
                }
            };
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(initLoadReceiver,
                    new IntentFilter(ColmappPreferences.INIT_LOAD_BROADCAST.getProperty()));
        } catch (InflateException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return rootView;
    }

    /**
     * The LinkedHashMap keeps insertion order, so orders lands at position 0 and messages at
     * position 1, matching the tab switch. Titles are the keys, so two equal titles would collapse
     * into one tab. Each call creates new page fragments and a new adapter on the child fragment
     * manager.
     */
    private void setupViewPager() {
        LinkedHashMap<String, Fragment> tabs = new LinkedHashMap<>();
        tabs.put(getString(R.string.orders_notifications_orders), new HistoricalOrderFragment());
        tabs.put(getString(R.string.orders_notifications_messages), new NotificationFragment());
        mPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

        // Keys and values are both turned into arrays in insertion order, so index i pairs each
        // title with its fragment.
        for (int i = 0; i < tabs.size(); i++) {
            Fragment tab = tabs.values().toArray(new Fragment[0])[i];
            String tabTitle = tabs.keySet().toArray(new String[0])[i];
            mPagerAdapter.addFragment(tab, tabTitle);
        }
        // A limit of 4 is more than the two pages, so once created both pages are kept alive next
        // to each other.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the host is PreHomeActivity nothing happens. Otherwise, when the fragment is
        // visible and resumed, the host's pre-login container is hidden. The result of
        // findViewById is used without a check, so the host layout must contain that id.
        if (!(getActivity() instanceof PreHomeActivity)) {
            if (isVisibleToUser && isResumed()) {
                View mPreLoginContainer = getActivity().findViewById(R.id.pre_login_main_container_framelayout);
                mPreLoginContainer.setVisibility(View.GONE);

                if (!isViewPagerLoaded) {
                    setupViewPager();
                    isViewPagerLoaded = true;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mPagerAdapter is null only while setupViewPager has not run, for example after a failed
        // inflation.
        if (mPagerAdapter != null)
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Clearing the field afterwards keeps a second call from unregistering the same receiver
        // again.
        if (initLoadReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(initLoadReceiver);
            initLoadReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Both drawables are looked up again through getContext on every call.
     */
    private void swithTabColors (View firstView, int firstViewDrawable, View secondView, int secondViewDrawable ) {
        firstView.setBackground(ContextCompat.getDrawable(getContext(), firstViewDrawable));
        secondView.setBackground(ContextCompat.getDrawable(getContext(), secondViewDrawable));
    }
}
