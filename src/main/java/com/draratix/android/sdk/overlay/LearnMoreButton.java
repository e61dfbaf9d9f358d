package com.draratix.android.sdk.overlay;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draratix.android.R;
import com.draratix.android.sdk.listener.ListenerHolder;
import com.draratix.android.sdk.utility.DisplayUtils;

/**
 * A LearnMoreButton is a ViewGroup that contains text that a user can press in order to learn more.
 *
 * @param context The context used to create the LearnMoreButton.
 * @param listenerHolder An assertion tool that will ensure that the LearnMoreButton is created on
 * the ui thread.
 */
public final class LearnMoreButton extends RelativeLayout {

    public final ListenerHolder listenerHolder;

    /**
     * The button starts invisible and not clickable; the owner is responsible for showing it.
     */
    public LearnMoreButton(AppCompatActivity context, ListenerHolder listenerHolder) {
        super(context);
        // Must be set before createLabel runs on the last line of the constructor, because
        // createLabel uses listenerHolder.
        this.listenerHolder = listenerHolder;

        setTag(LearnMoreButton.class.getSimpleName());
        setId(R.id.draratix_learn_more_button);
        setVisibility(View.INVISIBLE);
        setClickable(false);
        addView(createLabel());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final TextView createLabel() {
        // Checks that the label is being built on the main thread.
        listenerHolder.assertOnMainThread();
        TextView textView = new TextView(getContext());
        textView.setText(getContext().getString(R.string.draratix_learn_more));
        textView.setSingleLine();
        textView.setTextColor(Color.WHITE);
        // COMPLEX_UNIT_PX matches the pixel value that dpToPx returns.
        // The single-argument setTextSize would read it as sp and scale it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(15, getContext()));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(
                DisplayUtils.dpToPx(12, getContext()),
                DisplayUtils.dpToPx(8, getContext()),
                DisplayUtils.dpToPx(12, getContext()),
                DisplayUtils.dpToPx(8, getContext())
        );
        GradientDrawable gradientDrawable = new GradientDrawable();
        // GradientDrawable takes the radius in pixels, so this is 12 px on any density.
        gradientDrawable.setCornerRadius(12.0F);
        gradientDrawable.setColor(Color.BLACK);
        // 180 out of 255 gives a background about 71% opaque behind the white text.
        gradientDrawable.setAlpha(180);
        textView.setBackground(gradientDrawable);
        return textView;
    }

    /**
     * Returns the same holder that createLabel uses for its main-thread check.
     */
    public final ListenerHolder getAssert() {
        return listenerHolder;
    }
}
