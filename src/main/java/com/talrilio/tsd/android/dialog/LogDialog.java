/*
 * Shows a dialog that loads the current user's work log from a web service and lets the user send
 * the edited text back. onCreate starts a background thread for the getWorklog call, and the
 * button starts another thread for setWorklog. Each thread stores the reply in xmlStr, flags a
 * failed reply in ConnectFailure and posts a message to mHandler. mHandler then updates the
 * EditText on the thread that built the dialog. Both threads share Thd_Server, xmlStr and
 * ConnectFailure.
 */
package com.talrilio.tsd.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrilio.tsd.android.R;
import com.talrilio.tsd.android.UserDTO;
import com.talrilio.tsd.android.function.CryptDES;
import com.talrilio.tsd.android.meta.Constant;
import com.talrilio.tsd.android.transport.WebServiceCaller;

import java.util.LinkedHashMap;

public class LogDialog extends Dialog {

	Context context;
	private Thread Thd_Server; // 启动与服务端交互
	private boolean ConnectFailure = false;
	private Button btn;
	private String xmlStr; // 像服务器请求返回的数据
	private EditText logEdit;
	/**
	 * Bound to the looper of the thread that constructs the dialog, so the EditText is only
	 * touched there, not on the worker threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.STOP: // 保存日志后返回
				if (Thd_Server.isAlive())
					Thd_Server.interrupt();
				// On failure the box keeps its old text. The flag is then reset so the next
				// request starts clean.
				if (!ConnectFailure) {
					logEdit.setText(xmlStr);
				}
				ConnectFailure = false;
				break;
			case Constant.WORKLOG: // 读取日志后返回
				if (Thd_Server.isAlive())
					Thd_Server.interrupt();
				if (!ConnectFailure) {
					logEdit.setEnabled(true);
					// A reply such as "succ;notes" shows "notes", and "succ" alone shows an empty
					// box. Any other reply is shown whole.
					String[] tempstr = xmlStr.split(";");
					if(tempstr[0].equalsIgnoreCase("succ")){
						logEdit.setText(tempstr.length > 1 ? tempstr[1] : "");
					}else{
						logEdit.setText(xmlStr);	
					}
					logEdit.setSelection(logEdit.getText().length());
				}
				ConnectFailure = false;
				break;
			}
		}
	};

	public LogDialog(Context context) {
		super(context);
		this.context = context;
	}

	public LogDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logdialog);
		logEdit = (EditText) findViewById(R.id.logedit);
		// The box stays disabled until the WORKLOG reply re-enables it.
		logEdit.setText("Loading...");
		logEdit.setEnabled(false);
		getWorklog();
		btn = (Button) findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Thd_Server = new Thread(new Runnable()

				{
					@Override
					public void run() {
						// Sends the username and the box text joined by a semicolon, e.g.
						// "u1;notes".
						String worklog = UserDTO.getUsername() + ";"
								+ logEdit.getText();
						String crypt = CryptDES.encrypt_comm(UserDTO
								.getUsername());
						System.out.println("----:" + worklog);

						// 传递参数
						LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
						map.put("crypt", crypt);
						map.put("kaoqxx", worklog);
						xmlStr = WebServiceCaller.doCallWebService("",
								"setWorklog", map);

						if (xmlStr == null) {
							ConnectFailure = true;
						}
						Message Msg = new Message();
						Msg.what = Constant.STOP;
						mHandler.sendMessage(Msg);
					}
				}

				);
				Thd_Server.start();
			}
		});
	}

	private void getWorklog() {

		Thd_Server = new Thread(new Runnable()

		{
			@Override
			public void run() {
				String username = UserDTO.getUsername();
				String crypt = CryptDES.encrypt_comm(UserDTO.getUsername());
				System.out.println("1----:" + username);

				// 传递参数
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("crypt", crypt);
				// The kaoqxx value repeats the username on both sides of the semicolon, e.g.
				// "u1;u1".
				map.put("kaoqxx", username + ";" + username);
				xmlStr = WebServiceCaller.doCallWebService("",
						"getWorklog", map);
				System.out.println("1&&&---" + xmlStr);
				// Unlike the save path, an empty reply also counts as a failure here.
				if (xmlStr == null || xmlStr.equals("")) {
					ConnectFailure = true;
				}
				Message Msg = new Message();
				Msg.what = Constant.WORKLOG;
				mHandler.sendMessage(Msg);
			}
		}

		);
		Thd_Server.start();
	}
}
