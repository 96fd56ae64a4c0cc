/*
 * Fetches and lists the records for a date chosen in a DatePicker. The button shows a progress
 * dialog and starts a thread that calls the "getKaoq" web service with the user name encrypted by
 * CryptDES.encrypt_comm and a "name;yyyy-MM-dd" parameter. The thread posts STOP to mHandler,
 * which closes the dialog and either alerts on failure or, when the reply's first ';' field is
 * "succ", passes the second field to loadData. loadData saves that XML as FilePath plus
 * yyyyMMdd.xml, reads three ';'-separated lists from its worklog elements and binds them row by
 * row into the ListView.
 */
package com.talrilio.tsd.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.talrilio.tsd.android.function.CryptDES;
import com.talrilio.tsd.android.function.FUNCTION;
import com.talrilio.tsd.android.function.xmlFile;
import com.talrilio.tsd.android.meta.Constant;
import com.talrilio.tsd.android.transport.WebServiceCaller;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryWork extends Activity {
	private DatePicker datePicker;
	private String xmlStr;
	private String errMsg;
	private Button btn;
	private Thread Thd_Server;
	private boolean ConnectFailure;
	private ProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.queryworkatt);
		datePicker = (DatePicker) findViewById(R.id.datepicker);
		btn = (Button) this.findViewById(R.id.buttonquery);
		
		// The language index stored in UserDTO by the login screen picks the label text.
		btn.setText(getStringArray(R.array.querybtn)[UserDTO.getLanguage()]);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getQueryString();
			}
		});

	}
	
	
	private String[] getStringArray(int id) {
		return getResources().getStringArray(id);
	}
	
	/**
	 * Row count comes from the name list; the time and address lists are indexed in parallel, so
	 * they need at least as many entries. With name "A;B", am "08:00;09:00" and amaddress "X;Y",
	 * the first row reads "A" over "08:00 @ X". The split limit of -1 keeps trailing empty fields,
	 * so "a;;" yields three entries.
	 */
	private void loadData(String xmlstr, String date) {
		xmlFile file = new xmlFile();
		file.Write(Constant.FilePath + date + ".xml", xmlstr);

		String tempStrName[] = null;
		String tempStrLocation[] = null;
		String tempStrTime[] = null;
		ListView list = null;
		SimpleAdapter adapter;

		try {
			tempStrName = (xmlFile.ReadXML(Constant.FilePath + date + ".xml",
					"worklog", "name")).split(";", -1);
			tempStrLocation = (xmlFile.ReadXML(Constant.FilePath + date
					+ ".xml", "worklog", "amaddress")).split(";", -1);
			tempStrTime = (xmlFile.ReadXML(Constant.FilePath + date + ".xml",
					"worklog", "am")).split(";", -1);
		} catch (Exception e) {
			e.printStackTrace();
			// A read failure returns before the list is touched, so it keeps whatever it showed
			// before.
			return;
		}

		list = (ListView) findViewById(R.id.listView1);

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();

		for (int i = 0; i < tempStrName.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("NameList", tempStrName[i]);
			map.put("LocationInfo", tempStrTime[i] + " @ "
					+ tempStrLocation[i]);
			data.add(map);

		}

		adapter = new SimpleAdapter(this, data, R.layout.queryworklist,
				new String[] { "NameList", "LocationInfo" }, new int[] {
						R.id.NameList, R.id.LocationInfo });

		list.setAdapter(adapter);

	}

	private void getQueryString() {

		ConnectFailure = false;
		// Unlike the login screen, these titles are fixed English text, not localized arrays.
		progressDialog = ProgressDialog.show(QueryWork.this,
				"Please wait...", "Loading...",
				true, false, new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						Toast.makeText(
								QueryWork.this,
								getStringArray(R.array.progressnothide)[UserDTO.getLanguage()],
								Toast.LENGTH_SHORT).show();
					}
				});

		Thd_Server = new Thread(new Runnable() {
			public void run() {
				String strDate;
				String uName = UserDTO.getUsername();
				String crypt = CryptDES.encrypt_comm(UserDTO.getUsername());
				
				LinkedHashMap<String, String> hash = new LinkedHashMap<String, String>();
				
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// getMonth is zero-based, hence +1; parsing and reformatting pads the parts,
					// so a picker on 5 March gives "-03-05"; if parsing fails, today's date is
					// used instead.
					strDate = df.format(df.parse(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth())) ;
				} catch (Exception e) {
					strDate = df.format(new Date());
				}
				
	
				
				hash.put("crypt", crypt);
				// The server receives the plain name and date joined by ';', next to the encrypted
				// name.
				hash.put("kaoqxx", uName + ";" + strDate);
				
				xmlStr = WebServiceCaller.doCallWebService("","getKaoq", hash);
				


				// Only a null reply counts as a failure here; an empty reply goes on to the
				// success path.
				if(xmlStr == null)
				{
					ConnectFailure = true;
					errMsg = getStringArray(R.array.progressnothide)[UserDTO.getLanguage()];
				}

				// 定义消息

				Message Msg = new Message();
				Msg.what = Constant.STOP;
				mHandler.sendMessage(Msg);

			}

		});

		Thd_Server.start();

	}
	
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.STOP: // ****************************接收到线程发出的停止信号
				// Interrupts the worker if it is still alive when its STOP is handled, and closes
				// the dialog either way.
				if (Thd_Server.isAlive()) // 如果发送完成消息的时候，WebService线程还存活，中断该线程。
				{
					Thd_Server.interrupt();
					progressDialog.dismiss();
				}
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				System.out.println("--------------Stoped-------------"+xmlStr);

				if (ConnectFailure) {
					FUNCTION.AlertWindow(QueryWork.this, getStringArray(R.array.connectfailure)[UserDTO.getLanguage()]
					                         				+ "\n"
					                         				+ getStringArray(R.array.tryagain)[UserDTO.getLanguage()]);
				} else {

					// The reply is read as "succ;<xml>"; any other first field shows nothing.
					String[] arrStr = xmlStr.split(";");
					if(arrStr[0].equalsIgnoreCase("succ"))
					{
						// The saved file is named yyyyMMdd, e.g. 20240305.xml, while the server
						// was sent the dashed form.
						loadData(arrStr[1], String.format("%04d%02d%02d", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
					}

				}
				

				break;
			}
		}
	};

}
