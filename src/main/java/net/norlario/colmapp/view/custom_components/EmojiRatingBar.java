package net.norlario.colmapp.view.custom_components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * Rating control of the order feedback screen. It behaves as a RatingBar; the layout gives it its look.
 */
public class EmojiRatingBar extends AppCompatRatingBar {

    public EmojiRatingBar(Context context) {
        super(context);
    }

    public EmojiRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
