/*
 * Builds a skip control: a RelativeLayout holding one rounded, semi-transparent TextView label,
 * created invisible and not clickable. The public currentPosition and elapsedMillis fields drive
 * setVisibility, and this class only reads or resets them. When the position falls in a window
 * around skipOffset and at least 1000 ms have elapsed, setVisibility forces the view visible
 * whatever was requested. A click resets elapsedMillis. setOnClickListener leaves the view
 * non-clickable, so setClickable(true) must be called before taps register.
 */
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

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A skip controller that shows a label to skip the video.
 *
 * @param context The context used to create this SkipButton.
 * @param skipOffset The amount of milliseconds until this SkipButton should be presented.
 * @param listenerHolder An assertion tool that will ensure that the SkipButton is created on
 * the ui thread.
 */
public final class SkipButton extends RelativeLayout {

    /**
     * Implementers need not override onSkip, because its default does nothing.
     */
    public interface SkipControllerListener {
        default void onSkip() {
            // do nothing
        }
    }

    public final ListenerHolder listenerHolder;
    /**
     * Compared against currentPosition in setVisibility; the class doc gives it in milliseconds.
     */
    public final int skipOffset;
    public SkipControllerListener skipListener;
    public final SimpleDateFormat timeFormat;
    public final TextView skipLabel;
    public boolean alreadyHiddenAfterThreeSeconds;
    public boolean skipOffsetReached;
    public boolean visibleWhenSkipOffsetReached;
    /**
     * setVisibility subtracts skipOffset from this value to decide whether to force the view
     * visible.
     */
    public int currentPosition;

    // Reset to 0 whenever the button is clicked.
    public int elapsedMillis;

    public SkipButton(AppCompatActivity context, int skipOffset, ListenerHolder listenerHolder) {
        super(context);
        this.skipOffset = skipOffset;
        // Must be set before createSkipLabel runs, because that method calls
        // listenerHolder.assertOnMainThread and would otherwise hit a null field.
        this.listenerHolder = listenerHolder;

        this.timeFormat = new SimpleDateFormat("ss", Locale.US);

        setTag(SkipButton.class.getSimpleName());
        setId(R.id.draratix_skip_controller);
        // elapsedMillis is still 0 here, so the setVisibility override cannot force VISIBLE and
        // the view really starts invisible.
        setVisibility(View.INVISIBLE);
        setClickable(false);

        skipLabel = createSkipLabel();
        addView(skipLabel);
    }

    public final TextView createSkipLabel() {
        listenerHolder.assertOnMainThread();
        TextView textView = new TextView(getContext());
        textView.setTag(SkipButton.class.getSimpleName());
        // The first label shows 30 through the draratix_skip_in format until something replaces the
        // text.
        textView.setText(getContext().getString(R.string.draratix_skip_in, 30));
        textView.setSingleLine();
        textView.setTextColor(Color.WHITE);
        // The size is given in pixels because dpToPx has already converted the 15 dp; at density 2
        // that is 30 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(15, getContext()));
        // A fixed width of 80 dp (160 px at density 2) stops the label from resizing when its text
        // changes.
        textView.setWidth(DisplayUtils.dpToPx(80, getContext()));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(
                0,
                DisplayUtils.dpToPx(8, getContext()),
                0,
                DisplayUtils.dpToPx(8, getContext())
        );
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(12.0F);
        gradientDrawable.setColor(Color.BLACK);
        // Alpha 180 of 255 makes the black background about 70% opaque.
        gradientDrawable.setAlpha(180);
        textView.setBackground(gradientDrawable);
        return textView;
    }

    public final boolean getAlreadyHiddenAfterThreeSeconds() {
        return this.alreadyHiddenAfterThreeSeconds;
    }

    public final boolean getSkipOffsetReached() {
        return this.skipOffsetReached;
    }

    public final boolean getVisibleWhenSkipOffsetReached() {
        return this.visibleWhenSkipOffsetReached;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final boolean performClick() {
        // Cleared before the click is dispatched, so a setVisibility call made from the click
        // listener sees elapsedMillis 0 and is not overridden.
        elapsedMillis = 0;
        return super.performClick();
    }

    public final void setAlreadyHiddenAfterThreeSeconds(boolean value) {
        this.alreadyHiddenAfterThreeSeconds = value;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        // View.setOnClickListener makes the view clickable; this undoes that, so registering a
        // listener alone does not enable taps.
        this.setClickable(false);
    }

    public final void setSkipControllerListener(SkipControllerListener skipControllerListener) {
        this.skipListener = skipControllerListener;
    }

    public final void setSkipOffsetReached(boolean value) {
        this.skipOffsetReached = value;
    }

    @Override
    public void setVisibility(int visibility) {
        // Example: skipOffset 5000 and currentPosition 6500 give 1500, inside the window; with
        // elapsedMillis 1200 a request for INVISIBLE becomes VISIBLE. At currentPosition 8000 the
        // value is 3000 and the request is honoured.
        int skipAt = this.currentPosition - this.skipOffset;
        // Both ends are exclusive, so the window runs from -999 to 2999, and elapsedMillis must be
        // at least 1000. Outside these conditions the requested visibility passes through
        // unchanged.
        if (skipAt > -1000 && skipAt < 3000 && this.elapsedMillis >= 1000) {
            visibility = View.VISIBLE;
        }

        super.setVisibility(visibility);
    }

    public final void setVisibleWhenSkipOffsetReached(boolean value) {
        this.visibleWhenSkipOffsetReached = value;
    }
}
