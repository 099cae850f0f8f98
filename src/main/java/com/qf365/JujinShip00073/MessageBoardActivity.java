/*
 * Collects feedback text and sends it to the server. The click handler trims the text and rejects
 * anything under 10 characters. Otherwise it shows a progress dialog and posts a "USER_FEEDBACK"
 * request with QCONTENT and QTYPE on a new thread. The parsed return code comes back through
 * Message.arg1 to handler2 on the main thread, which closes the dialog and shows a success or
 * failure toast.
 */
package com.qf365.JujinShip00073;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quhb.json.JsonResponse;

import java.util.HashMap;

public class MessageBoardActivity extends BaseActivity {
	public ImageView fanhui_button;
	private Button button_updata_message;
	private EditText edit_text_user_updata_message;
	private Handler handler2;
	private ProgressDialog pd;
	private String user_msg_content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_board);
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

		edit_text_user_updata_message = (EditText) this
				.findViewById(R.id.edit_text_user_updata_message);
		button_updata_message = (Button) this
				.findViewById(R.id.button_updata_message);

		// Created in onCreate without a Looper argument, so it runs on the main thread, where the
		// worker thread's result can safely close the dialog and show toasts.
		handler2 = new Handler() {
			public void handleMessage(Message msg) {
				pd.dismiss();
				// Only code 0 counts as success; -1 from the catch block and any other server code
				// all take the failure branch.
				switch (msg.arg1) {
				case 0:
					Toast.makeText(context, "提交成功", Toast.LENGTH_LONG).show();
					break;
				default:
					Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};

		button_updata_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				user_msg_content = edit_text_user_updata_message.getText()
						.toString();
				user_msg_content = user_msg_content.trim();
				// The check runs after trim, so "   abc   " counts as 3 characters and is
				// rejected, as is empty input.
				if (user_msg_content.length() < 10) {
					Toast.makeText(context,
							"内容太少了，请多输入点试试",
							Toast.LENGTH_LONG).show();
					return;
				}

				// pd is assigned here before the thread starts, which is what lets handler2
				// dismiss it when the result arrives.
				pd = ProgressDialog.show(context, null, "正在提交反馈信息 …");

				new Thread(new Runnable() {
					public void run() {
						Message message = handler2.obtainMessage();
						int ret_code = -1;
						try {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("QCONTENT", user_msg_content);
							params.put("QTYPE",
									"A");
							JsonResponse jsonresponse = GetJsonResponse(
									"USER_FEEDBACK", params);
							// parseInt throws if the code is null or not numeric; the catch below
							// maps that, and any request failure, to -1.
							ret_code = Integer.parseInt(jsonresponse
									.getRet_code());
						} catch (Exception e) {
							ret_code = -1;
						}
						message.arg1 = ret_code;
						handler2.sendMessage(message);
					}
				}).start();
			}
		});

	}

}
