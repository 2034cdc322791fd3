// Stand-in for support-v4's FragmentActivity (the served AARs need R classes only an Android build makes):
// the app uses no fragments, so the framework's Activity is all it needs.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
