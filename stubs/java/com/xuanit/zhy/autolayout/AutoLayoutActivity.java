// Stand-in for zhy's AutoLayout library (here under com.xuanit.zhy.autolayout, not served by any
// registry): the activity base class. The screens built on it lay out with ordinary sizes; views
// that want scaling call AutoUtils.autoSize.
package com.xuanit.zhy.autolayout;

import android.app.Activity;

public class AutoLayoutActivity extends Activity {
}
