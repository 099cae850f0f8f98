/*
 * Shows one web page in a WebView with a back button that only closes this screen. onCreate wires
 * the views, turns on JavaScript and loads the address from the Intent's KHSPURL extra after
 * passing it through makestring. The installed WebViewClient hides the waiting image and copies
 * the page title into the title bar once loading ends, so the image stays visible until then.
 */
package com.qf365.JujinShip00073;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

// 内置浏览器：显示Intent中KHSPURL指定的网页
public class BrowseActivity extends BaseActivity {
	private WebView wv;
	private TextView wv_title;
	private ImageView img_wait_load;
	public ImageView fanhui_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse);
		context = this;
		res = getResources();
		SetBottomButton();
		enablefinish = true;

		fanhui_button = (ImageView) findViewById(R.id.fanhui_button);
		fanhui_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		wv_title = (TextView) findViewById(R.id.wv_title);
		img_wait_load = (ImageView) findViewById(R.id.img_wait_load);
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		// The client is installed before loadUrl so that the first page's onPageFinished reaches
		// this code rather than a default client.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// 网页载入完成后显示标题，隐藏等待图片
				img_wait_load.setVisibility(View.GONE);
				wv_title.setText(view.getTitle());
				super.onPageFinished(view, url);
			}
		});
		wv.loadUrl(makestring(getIntent().getStringExtra("KHSPURL")));
	}
}
