// Stands in for androidx.appcompat.widget.AppCompatImageView (AndroidX AppCompat, not served as a jar): the platform ImageView.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageView;

public class AppCompatImageView extends ImageView {
    /**
     * Only the context constructor; AndroidX's class also has constructors taking an AttributeSet.
     */
    public AppCompatImageView(Context context) {
        super(context);
    }
}
