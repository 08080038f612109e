// Stand-in for the RatingDialog library (com.codemybrainsout.ratingdialog): the served build is made
// on the old support library, which cannot share a resource table with AndroidX here. A small
// AndroidX dialog with the Builder members the app calls: a rating at or above the threshold opens
// the store URL, a lower one shows the feedback form whose submit reaches the listener.
package com.codemybrainsout.ratingdialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

public class RatingDialog extends AppCompatDialog {
    private final Builder builder;
    public final RatingBar ratingBar;
    final TextView title;
    public final EditText feedback;
    public final Button negative, submit, cancel;
    private final LinearLayout form;

    RatingDialog(Context context, Builder builder) {
        super(context);
        this.builder = builder;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 40);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(builder.icon);
        title = text(context, builder.title, builder.titleTextColor);
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setProgressTintList(ColorStateList.valueOf(color(builder.ratingBarColor)));
        ratingBar.setProgressBackgroundTintList(ColorStateList.valueOf(color(builder.ratingBarBackgroundColor)));
        ratingBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        negative = button(context, builder.negativeButtonText, builder.negativeButtonTextColor);
        negative.setOnClickListener(v -> dismiss());

        form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setVisibility(View.GONE);
        feedback = new EditText(context);
        feedback.setHint(builder.formHint);
        submit = button(context, builder.formSubmitText, builder.positiveButtonTextColor);
        cancel = button(context, builder.formCancelText, builder.negativeButtonTextColor);
        submit.setOnClickListener(v -> {
            if (builder.formListener != null) {
                builder.formListener.onFormSubmitted(feedback.getText().toString());
            }
            dismiss();
        });
        cancel.setOnClickListener(v -> dismiss());
        form.addView(text(context, builder.formTitle, builder.titleTextColor));
        form.addView(feedback);
        form.addView(submit);
        form.addView(cancel);

        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (rating >= builder.threshold) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playstoreUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                dismiss();
            } else {
                title.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                negative.setVisibility(View.GONE);
                form.setVisibility(View.VISIBLE);
            }
        });
        root.addView(icon);
        root.addView(title);
        root.addView(ratingBar);
        root.addView(negative);
        root.addView(form);
        setContentView(root);
    }

    private int color(int res) {
        return res == 0 ? 0xFF888888 : ContextCompat.getColor(getContext(), res);
    }

    private TextView text(Context context, String value, int colorRes) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(color(colorRes));
        return view;
    }

    private Button button(Context context, String value, int colorRes) {
        Button button = new Button(context);
        button.setText(value);
        button.setTextColor(color(colorRes));
        return button;
    }

    public static class Builder {
        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        private final Context context;
        int session, titleTextColor, positiveButtonTextColor, negativeButtonTextColor, ratingBarColor, ratingBarBackgroundColor;
        float threshold = 4;
        String title, negativeButtonText, formTitle, formHint, formSubmitText, formCancelText, playstoreUrl;
        Drawable icon;
        RatingDialogFormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** The session on which the dialog shows; this stand-in shows it on every call. */
        public Builder session(int session) { this.session = session; return this; }
        public Builder title(String title) { this.title = title; return this; }
        public Builder threshold(float threshold) { this.threshold = threshold; return this; }
        public Builder icon(Drawable icon) { this.icon = icon; return this; }
        public Builder titleTextColor(int color) { this.titleTextColor = color; return this; }
        public Builder negativeButtonText(String text) { this.negativeButtonText = text; return this; }
        public Builder positiveButtonTextColor(int color) { this.positiveButtonTextColor = color; return this; }
        public Builder negativeButtonTextColor(int color) { this.negativeButtonTextColor = color; return this; }
        public Builder formTitle(String text) { this.formTitle = text; return this; }
        public Builder formHint(String text) { this.formHint = text; return this; }
        public Builder formSubmitText(String text) { this.formSubmitText = text; return this; }
        public Builder formCancelText(String text) { this.formCancelText = text; return this; }
        public Builder ratingBarColor(int color) { this.ratingBarColor = color; return this; }
        public Builder ratingBarBackgroundColor(int color) { this.ratingBarBackgroundColor = color; return this; }
        public Builder playstoreUrl(String url) { this.playstoreUrl = url; return this; }
        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) { this.formListener = listener; return this; }

        public RatingDialog build() {
            return new RatingDialog(context, this);
        }
    }
}
