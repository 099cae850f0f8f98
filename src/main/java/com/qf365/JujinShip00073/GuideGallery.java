/*
 * Keeps the dot row under the home carousel in step with the picture shown. setImageActivity
 * stores the MenuActivity and installs a selection listener, which maps each selected position
 * onto one dot.
 */
package com.qf365.JujinShip00073;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;

// 首页轮播图：显示的图片改变时（手势滑动或定时切换），让下方的圆点跟着移动
public class GuideGallery extends Gallery {
	private MenuActivity menuActivity;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(MenuActivity menuActivity) {
		this.menuActivity = menuActivity;
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				LinearLayout points = (LinearLayout) menuActivity.findViewById(R.id.gallery_point_linear);
				if (points.getChildCount() > 0) {
					// The adapter repeats its pictures without end, so the position is reduced
					// modulo the dot count. With 3 dots, position 7 selects dot 1. The check above
					// keeps this from dividing by zero before any dots exist.
					menuActivity.changePointView(position % points.getChildCount());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
