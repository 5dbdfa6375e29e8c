package net.norlario.colmapp.view.profile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.WalkthroughPagerAdapter;
import net.norlario.colmapp.model.entities.Walkthrough;

/**
 * The app's introduction: swipeable pages, each a picture with its caption, and a button that moves
 * to the next page. Past the last page the screen closes and the caller's screen shows again.
 */
public class WalkthroughActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        final List<Walkthrough> pages = Arrays.asList(
                new Walkthrough(R.drawable.ic_store, false, getString(R.string.walkthrough_stores_caption)),
                new Walkthrough(R.drawable.carrito_icon, false, getString(R.string.walkthrough_cart_caption)),
                new Walkthrough(R.drawable.ic_points, false, getString(R.string.walkthrough_points_caption)));
        final ViewPager pager = findViewById(R.id.walkthroughViewPager);
        pager.setAdapter(new WalkthroughPagerAdapter(this, pages, R.layout.walkthrough_page_item));

        findViewById(R.id.walkthroughContinueButton).setOnClickListener(v -> {
            if (pager.getCurrentItem() < pages.size() - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                finish();
            }
        });
    }
}
