// Stand-in for the JPush SDK's InstrumentedActivity (the real SDK is not available); a plain Activity.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
