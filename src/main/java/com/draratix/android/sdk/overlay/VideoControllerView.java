package com.draratix.android.sdk.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draratix.android.R;
import com.draratix.android.sdk.utility.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A VideoControllerView shows a logo, a countdown and a close button for a video.
 *
 * @param context the context used to create this VideoControllerView.
 * @param closeOnLeft Whether the close button is shown on the left hand of the
 * VideoControllerView; otherwise it is placed in the middle and hidden.
 */
public final class VideoControllerView extends RelativeLayout {
    public static final int initialValue;
    public final SimpleDateFormat timeFormat;
    public final CloseButton closeButton;
    public final ImageView logoView;
    public final TextView countdownView;

    static
    {
        initialValue = 0;
    }

    {
        timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
    }

    public VideoControllerView(Context context, boolean closeOnLeft) {
        super(context);
        // GMT keeps the local zone offset out of durations: 65000 ms formats as "01:05". The
        // minutes wrap each hour, so 3665000 ms also shows "01:05".
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        setId(R.id.draratix_video_controller_root_view);
        setTag(VideoControllerView.class.getSimpleName());
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The radius is in raw pixels, 12 px regardless of density.
        gradientDrawable.setCornerRadius(12.0F);
        gradientDrawable.setColor(Color.BLACK);
        gradientDrawable.setAlpha(180);
        setBackground(gradientDrawable);
        // Created without a background, unlike CloseButton(context, true).
        closeButton = new CloseButton(context);
        logoView = createLogoView();
        this.countdownView = createCountdownView();
        // The child views must exist before this point, because both branches add all three.
        if(!closeOnLeft) {
            addView(logoView, getLayoutParamsForLeftHorizontal());
            addView(closeButton, getLayoutParamsForMiddleHorizontal());
            addView(countdownView, getLayoutParamsForRightHorizontal());
            // INVISIBLE rather than GONE, so the hidden close button still takes up space in the
            // middle.
            closeButton.setVisibility(View.INVISIBLE);
        } else {
            addView(closeButton, getLayoutParamsForLeftHorizontal());
            addView(logoView, getLayoutParamsForMiddleHorizontal());
            addView(countdownView, getLayoutParamsForRightHorizontal());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static final class LayoutParamsFactory {
        public static RelativeLayout.LayoutParams create(AppCompatActivity context) {
            int internalSafeAdMargin, externalSafeAdMargin;
            int videoControllerWidth = 270;
            int maxAllowedWidth = DisplayUtils.dpToPx(34, context) + DisplayUtils.dpToPx(videoControllerWidth, context) + DisplayUtils.dpToPx(34, context);
            // At density 2 the threshold is 68 + 540 + 68 = 676 px. A 1080 px wide screen then
            // gets width dpToPx(270) and zero side margins. A 600 px screen gets MATCH_PARENT with
            // 68 px on each side.
            boolean fullscreen = context.getResources().getDisplayMetrics().widthPixels > maxAllowedWidth;
            // Setup the bottom bar for the video view
            int width = fullscreen ? DisplayUtils.dpToPx(videoControllerWidth, context) : ViewGroup.LayoutParams.MATCH_PARENT;
            internalSafeAdMargin = fullscreen ? 0 : DisplayUtils.dpToPx(34, context);
            externalSafeAdMargin = fullscreen ? 0 : DisplayUtils.dpToPx(34, context);
            RelativeLayout.LayoutParams videoControllerLayoutParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            videoControllerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The bar sits at the bottom of its parent.
            videoControllerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // The bottom margin is 35dp in the fixed-width case and 34dp when the bar spans the
            // parent.
            videoControllerLayoutParams.setMargins(
                    internalSafeAdMargin,
                    0,
                    externalSafeAdMargin,
                    DisplayUtils.dpToPx(fullscreen ? 35 : 34, context)
            );
            return videoControllerLayoutParams;
        }
    }

    /**
     * 12dp from the parent's left edge and 8dp above and below. The view is centred vertically.
     */
    private ViewGroup.LayoutParams getLayoutParamsForLeftHorizontal() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(
                DisplayUtils.dpToPx(12, getContext()),
                DisplayUtils.dpToPx(8, getContext()),
                0,
                DisplayUtils.dpToPx(8, getContext())
        );
        return params;
    }

    private ViewGroup.LayoutParams getLayoutParamsForMiddleHorizontal() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(
                0,
                DisplayUtils.dpToPx(8, getContext()),
                0,
                DisplayUtils.dpToPx(8, getContext())
        );
        return params;
    }

    /**
     * Mirrors the left slot: 12dp from the right edge and 8dp above and below.
     */
    private RelativeLayout.LayoutParams getLayoutParamsForRightHorizontal() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(
                0,
                DisplayUtils.dpToPx(8, getContext()),
                DisplayUtils.dpToPx(12, getContext()),
                DisplayUtils.dpToPx(8, getContext())
        );
        return params;
    }

    /**
     * Hides the close button and moves the logo to the left and the countdown to the right.
     */
    public final void resetLayout() {
        closeButton.setVisibility(View.INVISIBLE);
        logoView.setLayoutParams(getLayoutParamsForLeftHorizontal());
        countdownView.setLayoutParams(getLayoutParamsForRightHorizontal());
    }

    public final ImageView createLogoView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.draratix_video_logo);
        imageView.setId(R.id.draratix_video_controller_logo_imageview);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setAdjustViewBounds(true);
        return imageView;
    }

    public final TextView createCountdownView() {
        TextView textView = new TextView(getContext());
        textView.setId(R.id.draratix_video_controller_countdown_view);
        // Shows the draratix_count_down_default text until something else sets the countdown.
        textView.setText(getContext().getString(R.string.draratix_count_down_default));
        textView.setSingleLine();
        textView.setTextColor(Color.WHITE);
        // Pixels, matching what dpToPx returns.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPx(15, getContext()));
        return textView;
    }

    /**
     * A function that allows the user to set an action when the close button on the
     * VideoControllerView is pressed.
     *
     * @param listener The listener that handles the click.
     */
    public final void setCloseButtonOnClickListener(
            Function1<? super View, Unit> listener) {
        // Adapts the Kotlin function to a View click listener and passes it the clicked view.
        closeButton.setOnClickListener(view -> dispatchClick(listener, view));
    }

    public static final void dispatchClick(Function1 listener, View view) {
        listener.invoke(view);
    }
}
