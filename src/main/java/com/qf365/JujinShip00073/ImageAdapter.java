/*
 * Supplies the carousel with the three built-in pictures as an endless strip. Every position maps
 * to imgs[position % imgs.length], and each row view is inflated once and reused after that.
 */
package com.qf365.JujinShip00073;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

// 没有店铺数据时轮播图使用的内置图片
public class ImageAdapter extends BaseAdapter {
	public static int[] imgs = { R.drawable.sylb_1, R.drawable.sylb_2, R.drawable.sylb_3 };
	private Context context;

	public ImageAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		// 无限循环显示
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		// Wrapping by imgs.length turns any position into a picture. For example, position 4 gives
		// imgs[1].
		return imgs[position % imgs.length];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The view is inflated with no parent, so Gallery layout params are set by hand here.
			// A reused view already carries them.
			convertView = LayoutInflater.from(context).inflate(R.layout.item, null);
			convertView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
		}
		ImageView img_content = (ImageView) convertView.findViewById(R.id.gallery_image);
		img_content.setImageResource(imgs[position % imgs.length]);
		return convertView;
	}
}
