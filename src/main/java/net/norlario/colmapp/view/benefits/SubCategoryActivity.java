/*
 * Lists the subcategories of one benefit category, chosen by an identifier passed in the launching
 * intent. onCreate binds views and titles the screen. It then scans BenefitUtility's categories
 * for the one whose identifier matches, ignoring case. Its subcategory list goes to a RecyclerView
 * adapter. The back button and system back both finish the activity.
 */
package net.norlario.colmapp.view.benefits;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.BenefitSubCategoryAdapter;
import net.norlario.colmapp.model.entities.BenefitCategory;
import net.norlario.colmapp.utils.benefits.BenefitUtility;

public class SubCategoryActivity extends AppCompatActivity {

    @BindView(R.id.subCategoryList)
    public RecyclerView list;

    @BindView(R.id.backBtn)
    public ImageButton back;

    @BindView(R.id.tittle)
    public TextView tittle;

    /**
     * Stays null if no category matches the intent's identifier.
     */
    List<BenefitCategory> subCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);
        // Binding must follow setContentView, since it searches the views that call put in place.
        ButterKnife.bind(this);

        tittle.setText("Eventos");

        // The extra holds the identifier of the parent category whose subcategories are listed
        String parentCategoryDerived=getIntent().getStringExtra("SubCategories");
        List<BenefitCategory> allBenefitCategories = BenefitUtility.getBenefitCategories();
        // The loop has no break, so if several categories match, the last one's subcategories win.
        for(BenefitCategory benefitCategory : allBenefitCategories){
            // getIdentifier is called on every category, so each must have a non-null identifier;
            // a missing extra (null) simply matches nothing.
            if(benefitCategory.getIdentifier().equalsIgnoreCase(parentCategoryDerived)){
                subCategories= benefitCategory.getSubcategories();
            }
        }
        // Gets subCategories as found above, which may still be null if no category matched.
        BenefitSubCategoryAdapter adapter = new BenefitSubCategoryAdapter(this,
                R.layout.benefits_sub_list_item,subCategories);
        list.setLayoutManager(new LinearLayoutManager((this)));
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
