// Stand-in for FancyShowCaseView (not served here): told when the custom overlay view has been inflated.
package me.toptas.fancyshowcase;

import android.view.View;

public interface OnViewInflateListener {
    void onViewInflated(View view);
}
