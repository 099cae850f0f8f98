// Stand-in for an outside sharing SDK: no social platform is available here.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public abstract class AbstractWeibo {
	private final Context context;

	public AbstractWeibo(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public static void initSDK(Context context) {
		Log.i("ShareSDK", "sharing SDK started");
	}

	public static void stopSDK(Context context) {
		Log.i("ShareSDK", "sharing SDK stopped");
	}
}
