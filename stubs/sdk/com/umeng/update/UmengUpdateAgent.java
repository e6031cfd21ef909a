// Stand-in for the update check SDK's UmengUpdateAgent, which no registry serves: it only logs the call.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update " + context.getPackageName());
	}
}
