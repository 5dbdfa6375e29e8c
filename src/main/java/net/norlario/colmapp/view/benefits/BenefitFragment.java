/*
 * Builds the benefits screen: onCreateView inflates the layout, caches its views in fields and
 * then calls SetUpBenefits, which fills everything from the shared BenefitUtility and UserUtility
 * state rather than from fragment arguments. When benefits were loaded and at least one category
 * exists, the promo pager gets the subcategories of the "events" category, the customer's name,
 * photo and formatted point balance are shown, and the full category list goes to the
 * RecyclerView. Otherwise only the no-benefits message is shown. The pager adapter is detached in
 * onDestroy, and the host activity's loading view is hidden when the fragment becomes visible.
 */
package net.norlario.colmapp.view.benefits;

import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.BenefitCategoryAdapter;
import net.norlario.colmapp.adapters.BenefitPromoPagerAdapter;
import net.norlario.colmapp.core.ColmappFragment;
import net.norlario.colmapp.model.entities.BenefitCategory;
import net.norlario.colmapp.presenter.BenefitPresenter;
import net.norlario.colmapp.utils.UIUtility;
import net.norlario.colmapp.utils.benefits.BenefitUtility;
import net.norlario.colmapp.utils.user.UserUtility;

public class BenefitFragment extends ColmappFragment<BenefitPresenter> {
    private static final String TAG = BenefitFragment.class.getName();

    public TextView titleTextView;
    public TextView profileName;
    public TextView noBenefitText;
    public TextView pointsQuantity;
    public ImageView profileImage;
    public ImageButton backButton;
    public RecyclerView benefitList;

    private ViewPager pager;

    private View rootView;
    private TextView pointsSuffix;

    /**
     * Starts as an empty list, so the pager gets an empty list rather than null when no category
     * is identified as "events".
     */
    List<BenefitCategory> subCategories =new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // If a root view from an earlier call is still attached to a parent, it is removed from
        // that parent before a new layout is inflated in its place.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.content_benefits, container, false);
            pointsQuantity = (TextView) rootView.findViewById(R.id.puntosText);
            benefitList = (RecyclerView) rootView.findViewById(R.id.benefitsList);
            profileName=(TextView)rootView.findViewById(R.id.profileNameText);
            noBenefitText=(TextView)rootView.findViewById(R.id.nobenefitText);
            pager = (ViewPager) rootView.findViewById(R.id.viewPagerBenefits);
            profileImage=(ImageView)rootView.findViewById(R.id.imageProfileView);
            pointsSuffix = (TextView)rootView.findViewById(R.id.pointsSuffix);
            // Runs only after every field it uses has been looked up; calling it earlier would
            // reach null views.
            SetUpBenefits();
        } catch (InflateException e) {

        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // Hides the host activity's loading view each time this fragment becomes visible to
            // the user.
            getActivity().findViewById(R.id.loading).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        pager.setAdapter(null);
        super.onDestroy();
    }

    public void SetUpBenefits() {
        // Needs both the loaded flag and a non-empty category list; if either is missing, the
        // no-benefits text is shown and the list is hidden.
        if (BenefitUtility.isBenefitCalled()) {
            List<BenefitCategory> benCat= BenefitUtility.getBenefitCategories();
            if (benCat.size() > 0) {

               for(BenefitCategory cat:benCat){
                    // The identifier match ignores case, so "Events" also matches; if several
                    // categories match, the subcategories of the last one win.
                    if(cat.getIdentifier().equalsIgnoreCase("events")){
                        subCategories=cat.getSubcategories();
                    }
                }

                BenefitPromoPagerAdapter adapter = new BenefitPromoPagerAdapter(getActivity(),pager, subCategories);
                pager.setAdapter(adapter);
                // Keeps up to ten pages on each side of the current one alive, so swiping back and
                // forth does not rebuild them.
                pager.setOffscreenPageLimit(10);
                TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.promo_pager_tab);
                // The true flag makes the tab indicators rebuild whenever the pager adapter's data
                // changes.
                tabLayout.setupWithViewPager(pager, true);

                noBenefitText.setVisibility(View.GONE);
                // The photo is loaded only for a non-null, non-empty URL; otherwise the image view
                // keeps its layout default.
                if(UserUtility.getCustomer().getImageUrl()!=null&&!UserUtility.getCustomer().getImageUrl().isEmpty())
                    UIUtility.loadImage(getActivity(),UserUtility.getCustomer().getImageUrl(),profileImage);
                profileName.setText(UserUtility.getCustomer().getFirstname()+" "+UserUtility.getCustomer().getLastname());
                // The pattern drops decimals and groups thousands with the default locale's
                // separator; for example, 1234.6 becomes "1,235" under a US-style locale.
                DecimalFormat df = new DecimalFormat("#,###");
                double points;
                // A missing points string counts as zero; a non-numeric one makes
                // Double.parseDouble throw NumberFormatException.
                if (UserUtility.getCustomer().getCustomer_points() == null){
                    points = 0;
                } else{
                    points = Double.parseDouble(UserUtility.getCustomer().getCustomer_points());
                }
                String done = df.format(points);
                pointsQuantity.setText(done);
                // A balance below 2, such as 0 or 1, gets the singular label; 2 and above get the
                // plural one.
                if(points <2){
                    pointsSuffix.setText(getResources().getString(R.string.benefits_screen_point_label));
                }else{
                    pointsSuffix.setText(getResources().getString(R.string.benefits_screen_points_label));
                }
                // The list adapter receives every category, including the "events" one whose
                // subcategories feed the pager.
                BenefitCategoryAdapter benefitCategoryAdapter =new BenefitCategoryAdapter(benCat,getActivity());
                benefitList.setLayoutManager(new LinearLayoutManager(getActivity()));

                benefitList.setAdapter(benefitCategoryAdapter);
                benefitCategoryAdapter.notifyDataSetChanged();


            } else {
                noBenefitText.setVisibility(View.VISIBLE);
                benefitList.setVisibility(View.GONE);
            }
        } else {
            noBenefitText.setVisibility(View.VISIBLE);
            benefitList.setVisibility(View.GONE);
        }
    }

}
