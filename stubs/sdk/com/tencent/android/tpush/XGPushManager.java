// Stand-in for the push SDK's XGPushManager, which no registry serves: it only logs the registration.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {
	public static void registerPush(Context context) {
		Log.i("XGPushManager", "registerPush " + context.getPackageName());
	}
}
