package com.draratix.android.sdk.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.draratix.android.R;
import com.draratix.android.sdk.utility.DisplayUtils;

/**
 * A CloseButton shows the close button image.
 *
 * @param context The context used to create the CloseButton.
 * @param withBackground Whether or not this close button should have a round background.
 */
public final class CloseButton extends AppCompatImageView {

    public CloseButton(Context context) {
        // Delegates with withBackground false, so the button has no round background.
        this(context, false);
    }

    public CloseButton(Context context, boolean withBackground) {
        super(context);
        // Every CloseButton gets this same fixed id, so lookups by id find whichever one the
        // hierarchy reaches first.
        setId(R.id.draratix_video_controller_close_button);
        setTag(CloseButton.class.getSimpleName());
        // 8dp padding on every side enlarges the touch area around the image.
        setPadding(
                DisplayUtils.dpToPx(8, context),
                DisplayUtils.dpToPx(8, context),
                DisplayUtils.dpToPx(8, context),
                DisplayUtils.dpToPx(8, context)
        );
        // CENTER_INSIDE with adjusted bounds keeps the close image unscaled, or shrinks it to fit,
        // without distortion.
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setAdjustViewBounds(true);
        setImageResource(R.drawable.draratix_close_button);
        
        if (withBackground) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            // An oval gives a round backdrop.
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(Color.DKGRAY);
            // 180 out of 255 is about 71% opaque.
            gradientDrawable.setAlpha(180);
            setBackground(gradientDrawable);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
