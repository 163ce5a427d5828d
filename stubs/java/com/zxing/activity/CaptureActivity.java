// Stand-in for the zxing scanner's CaptureActivity (the real scanner library is not available and
// there is no camera): it returns no scan. A real scan answers resultCode 1 with the text in extra "result".
package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
