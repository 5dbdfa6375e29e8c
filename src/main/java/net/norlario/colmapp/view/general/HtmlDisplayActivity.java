/*
 * Displays an HTML string passed in the intent as styled text, under a toolbar title taken from
 * the same intent. Both ways out, the toolbar button and the system back key, only finish the
 * activity. Values are applied after the listeners are set, and nothing is filled in when the
 * intent has no extras.
 */
package net.norlario.colmapp.view.general;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.core.ColmappActivity;
import net.norlario.colmapp.presenter.HtmlDisplayPresenter;

public class HtmlDisplayActivity extends ColmappActivity {
    private static final String TAG = HtmlDisplayActivity.class.getName();
    @BindView(R.id.ib_back)
    public ImageButton closeButton;

    @BindView(R.id.tv_toolbar_title)
    public TextView toolbarTitle;
    @BindView(R.id.htmlTextView)
    public TextView htmlTextView;
    private String htmlText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_display);
        presenter = new HtmlDisplayPresenter();
        setupPresenter();
        setUpEvents();
        setUpValues();

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void setUpValues() {
        if (getIntent().getExtras() != null) {
            toolbarTitle.setText(getIntent().getExtras().getString("screenTitle"));
            // The key is spelled "htlmResource", so callers must put the HTML under exactly this
            // key.
            htmlText = getIntent().getExtras().getString("htlmResource");
            // API 24 and above use the overload that takes flags, where 0 selects the legacy
            // parsing mode; older devices fall back to the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                htmlTextView.setText(Html.fromHtml(htmlText, 0));
            } else {
                htmlTextView.setText(Html.fromHtml(htmlText));
            }

        }
    }

    public void setUpEvents() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
