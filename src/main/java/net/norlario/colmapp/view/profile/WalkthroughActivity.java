package net.norlario.colmapp.view.profile;

import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.WalkthroughPagerAdapter;
import net.norlario.colmapp.model.entities.Walkthrough;

/**
 * The app's introduction: a few swipeable pages, each a picture with a caption, with dots for the
 * page and a button that moves on. Past the last page the screen closes and the caller's screen
 * shows again.
 */
public class WalkthroughActivity extends AppCompatActivity {

    private ViewPager pager;
    private Button continueButton;
    private List<Walkthrough> pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        pages = new ArrayList<>();
        pages.add(new Walkthrough(R.drawable.ic_store, false, "Encuentra los colmados cerca de ti"));
        pages.add(new Walkthrough(R.drawable.carrito_icon, false, "Arma tu carrito y recibe tu pedido donde estés"));
        pages.add(new Walkthrough(R.drawable.ic_points, false, "Acumula puntos y canjéalos por beneficios"));

        pager = findViewById(R.id.walkthroughViewPager);
        pager.setAdapter(new WalkthroughPagerAdapter(this, pages, R.layout.walkthrough_page_item));
        TabLayout dots = findViewById(R.id.walkthroughTabLayout);
        dots.setupWithViewPager(pager, true);

        continueButton = findViewById(R.id.walkthroughContinueButton);
        continueButton.setOnClickListener(v -> {
            int next = pager.getCurrentItem() + 1;
            if (next < pages.size()) {
                pager.setCurrentItem(next, true);
            } else {
                finish();
            }
        });

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButton(position);
            }
        });
        updateButton(0);
    }

    private void updateButton(int position) {
        continueButton.setText(position == pages.size() - 1 ? "Comenzar" : "Siguiente");
    }
}
