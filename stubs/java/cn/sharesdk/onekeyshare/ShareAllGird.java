// Stand-in for an outside sharing SDK: hands the text to the system share sheet
// and then reports the share as completed to the named callback class.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

public class ShareAllGird {
	private final Context context;

	public ShareAllGird(Context context) {
		this.context = context;
	}

	public void show(Intent i) {
		String title = i.getStringExtra("title");
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, i.getStringExtra("text"));
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);

		String callback = i.getStringExtra("callback");
		if (callback == null) {
			return;
		}
		try {
			Object listener = Class.forName(callback).getDeclaredConstructor().newInstance();
			if (listener instanceof WeiboActionListener) {
				((WeiboActionListener) listener).onComplete(new AbstractWeibo(context) {}, 9, new HashMap<>());
			}
		} catch (Exception e) {
			Log.w("ShareAllGird", "cannot create callback " + callback, e);
		}
	}
}
