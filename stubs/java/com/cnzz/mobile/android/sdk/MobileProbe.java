// Stand-in for an outside statistics SDK: only logs that statistics started.
package com.cnzz.mobile.android.sdk;

import android.content.Context;
import android.util.Log;

public class MobileProbe {
	public static void startStatistic(Context context, String id, String channel) {
		Log.i("MobileProbe", "statistics started, id=" + id + ", channel=" + channel);
	}
}
