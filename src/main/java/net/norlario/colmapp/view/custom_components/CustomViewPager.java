package net.norlario.colmapp.view.custom_components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The app's pager type in layouts (promotion banners, category pages). It behaves as a ViewPager.
 * ViewPager has no three-argument constructor, so only the two inflation constructors exist.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
