/*
 * Supplies ViewPager pages from a list of Walkthrough entries. Each page is inflated from the
 * layout resource id passed to the constructor, and shows the entry's drawable and caption.
 * instantiateItem adds the page to the container and returns that same view as the page key.
 * destroyItem removes it, and isViewFromObject compares by identity.
 */
package net.norlario.colmapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.Walkthrough;

/**
 * A {@link PagerAdapter} that
 * initializes the pages of the Walkthroughs
 **/

public class WalkthroughPagerAdapter extends PagerAdapter {

    private Context context;
    private List<Walkthrough> images;
    private TextView captionTextView;
    /**
     * A layout resource id used for every page, and that layout must contain imagePageView and
     * captionTextView.
     */
    private int walkthrough_layotut;
    private String caption;

    private ImageView imageView;
    private Button continueButton;

    public WalkthroughPagerAdapter(Context context, List<Walkthrough> images, int walkthrough_layout) {
        this.context = context;
        this.images = images;
        this.walkthrough_layotut = walkthrough_layout;
    }


    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the inflated view itself as the key
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated without attaching, because the adapter must add the page to the container
        // itself further down.
        ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(this.walkthrough_layotut, container, false);

        // These fields are overwritten for each page instantiated, so they only ever refer to the
        // most recently created page.
        imageView = itemView.findViewById(R.id.imagePageView);
        captionTextView = itemView.findViewById(R.id.captionTextView);

        //get walkthrough data
        int image = images.get(position).getImage();

        // getImage holds a drawable resource id, not a URL.
        imageView.setImageResource(image);

        captionTextView.setText(images.get(position).getCaption());

        container.addView(itemView);


        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so the cast always matches.
        container.removeView((View) object);
    }


}
