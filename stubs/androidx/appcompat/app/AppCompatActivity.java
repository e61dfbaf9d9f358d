// Stands in for androidx.appcompat.app.AppCompatActivity (AndroidX AppCompat, not served as a jar): the platform Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * The SDK's activities and views only use what the platform Activity already offers.
 */
public class AppCompatActivity extends Activity {
}
