/* Stand-in for the JPush SDK's InstrumentedActivity, written for this app's build: a plain Activity base class (there is no push service to report to). */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
