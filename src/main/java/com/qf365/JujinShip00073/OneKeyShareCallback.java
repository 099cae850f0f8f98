/*
 * Shows a short completion toast, built from the share platform's context, each time a share
 * completes. The action code and the result map are ignored.
 */
package com.qf365.JujinShip00073;

import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import java.util.HashMap;

// 分享的回调：分享完成后提示用户
public class OneKeyShareCallback implements WeiboActionListener {
	public void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res) {
		Toast.makeText(weibo.getContext(), R.string.share_completed, Toast.LENGTH_SHORT).show();
	}
}
