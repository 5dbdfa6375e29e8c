// Stand-in for RatingDialog (1.0.8 is pre-androidx): a small rating dialog, which its negative button closes; a rating at or above the threshold opens the app's store page, a lower one asks for feedback and hands it to the form listener.
package com.codemybrainsout.ratingdialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class RatingDialog extends Dialog implements RatingBar.OnRatingBarChangeListener {

    private final Builder builder;
    private TextView titleView;
    private RatingBar ratingBar;
    private Button negativeButton;
    private LinearLayout formLayout;
    private EditText feedbackView;

    private RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int padding = dp(16);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setText(builder.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        content.addView(titleView);

        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        ratingBar.setOnRatingBarChangeListener(this);
        LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingParams.topMargin = padding;
        content.addView(ratingBar, ratingParams);

        negativeButton = new Button(context);
        negativeButton.setText(builder.negativeButtonText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog here; the library's negative button also saves a flag so
                // that the dialog is not shown again.
                dismiss();
            }
        });
        content.addView(negativeButton);

        formLayout = new LinearLayout(context);
        formLayout.setOrientation(LinearLayout.VERTICAL);
        formLayout.setVisibility(View.GONE);

        feedbackView = new EditText(context);
        feedbackView.setHint(builder.formHint);
        formLayout.addView(feedbackView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancelButton = new Button(context);
        cancelButton.setText(builder.formCancelText);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button submitButton = new Button(context);
        submitButton.setText(builder.formSubmitText);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        buttons.addView(cancelButton);
        buttons.addView(submitButton);
        formLayout.addView(buttons);
        content.addView(formLayout);

        setContentView(content);
    }

    @Override
    public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
        if (rating >= builder.threshold) {
            openStorePage();
            dismiss();
        } else {
            titleView.setText(builder.formTitle);
            ratingBar.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            formLayout.setVisibility(View.VISIBLE);
        }
    }

    private void submitFeedback() {
        String feedback = feedbackView.getText().toString().trim();
        // Empty or blank feedback is ignored without any sign in this stub, while the library
        // shakes the feedback field.
        if (TextUtils.isEmpty(feedback)) {
            return;
        }
        if (builder.formListener != null) {
            builder.formListener.onFormSubmitted(feedback);
        }
        dismiss();
    }

    private void openStorePage() {
        Context context = getContext();
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        try {
            // When no store app takes the link, the library shows a toast; this stub shows
            // nothing.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // No store app on this device: the rating goes nowhere.
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    public static class Builder {

        private final Context context;
        private String title;
        private float threshold;
        private String negativeButtonText;
        private String formTitle;
        private String formHint;
        private String formSubmitText;
        private String formCancelText;
        private RatingDialogFormListener formListener;

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder negativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder formTitle(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public Builder formHint(String formHint) {
            this.formHint = formHint;
            return this;
        }

        public Builder formSubmitText(String formSubmitText) {
            this.formSubmitText = formSubmitText;
            return this;
        }

        public Builder formCancelText(String formCancelText) {
            this.formCancelText = formCancelText;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener formListener) {
            this.formListener = formListener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
