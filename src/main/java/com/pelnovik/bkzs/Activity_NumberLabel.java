/*
 * Shows the question numbers of a session as clickable labels in three grids and returns the
 * tapped one to the calling screen. onCreate reads from the launching Intent the three counts, the
 * shared answer and doubt arrays, and whether the test is over. It starts one AddLable thread per
 * grid; each thread builds the grid's adapter over its own stretch of the arrays and attaches it
 * on the UI thread. A tap posts a message to mHandler, which sets result code 1 with the position
 * and grid type, then finishes.
 */
package com.pelnovik.bkzs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

public class Activity_NumberLabel extends ActionBarActivity {

	private View_MyGrid gvSC, gvMC, gvBI;
	private TextView textMeaage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_numberlabel);

		// 初始化所有组建
		gvSC = (View_MyGrid) findViewById(R.id.mygridNumberLabelSC);
		gvMC = (View_MyGrid) findViewById(R.id.mygridNumberLabelMC);
		gvBI = (View_MyGrid) findViewById(R.id.mygridNumberLabelBI);
		textMeaage = (TextView) findViewById(R.id.textNumberLabelMessage);

		// These tags become the returned "type": 0, 1 and 2 in grid order. The handler parses them
		// with Integer.parseInt, so they must stay numeric strings.
		gvSC.setTag("0");
		gvMC.setTag("1");
		gvBI.setTag("2");
		// 创建/增加数字标签
		CreatNumberLable();
	}

	/**
	 * 创建/增加数字标签
	 */
	private void CreatNumberLable() {
		Intent intent = getIntent(); // 得到启动本组建的Intent
		Bundle bundle = intent.getExtras(); // 得到存储的数据

		// 取得传参
		int intSCCount = bundle.getInt("scount", 0);
		int intMCCount = bundle.getInt("mcount", 0);
		int intBICount = bundle.getInt("bcount", 0);
		String[] strAnwser = bundle.getStringArray("anwser");
		int[] intDoubt = bundle.getIntArray("doubt");
		boolean blnTestOver = bundle.getBoolean("testover");

		// 设置数据显示效果
		if (blnTestOver)
			textMeaage.setText(getString(R.string.NumberLabel_LabelCaption_MessageOver));
		else
			textMeaage.setText(getString(R.string.NumberLabel_LabelCaption_MessageNormal));

		// The grids cover consecutive stretches of the shared arrays. With scount 10, mcount 5 and
		// bcount 3, they start at 0, 10 and 15 and hold 10, 5 and 3 labels.
		new AddLable(gvSC, strAnwser, intDoubt, 0, intSCCount).start();
		new AddLable(gvMC, strAnwser, intDoubt, intSCCount, intMCCount).start();
		new AddLable(gvBI, strAnwser, intDoubt, intSCCount + intMCCount, intBICount).start();
	}

	/**
	 * Runs on the main thread. Message code 1 ends the screen with result code 1; other codes are
	 * ignored.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent();

				intent.putExtra("index", msg.arg1);
				// index is the position within the tapped grid, not across all three, so it
				// identifies a question only together with type.
				intent.putExtra("type", Integer.parseInt(msg.obj.toString()));

				setResult(1, intent);
				finish();
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Builds one grid's adapter off the main thread, then sets it and its click listener on the UI
	 * thread.
	 */
	private class AddLable extends Thread {
		private View_MyGrid gv;
		private String[] sAnwsers;
		private int[] iDoubts;
		private int iStart, iCount;

		AddLable(View_MyGrid gv, String[] sAnwsers, int[] iDoubts, int iStart, int iCount) {
			this.gv = gv;
			this.sAnwsers = sAnwsers;
			this.iDoubts = iDoubts;
			this.iStart = iStart;
			this.iCount = iCount;
		}

		@Override
		public void run() {
			// 创建数字标签适配器
			final Adapter_GridView aryAdapter = new Adapter_GridView(Activity_NumberLabel.this, sAnwsers, iDoubts, iStart, iCount);
			// Views may only be changed on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					gv.setAdapter(aryAdapter);
					gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						// 点击某一标签，执行该事件
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
							// 定位到点击的数字标签
							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = index;
							// The grid's tag from onCreate tells the handler which of the three
							// grids was tapped.
							msg.obj = parent.getTag().toString();

							mHandler.sendMessage(msg);
						}
					});
				}
			});
		}

	}

	/**
	 * 取消<br>
	 * 
	 * @param v
	 */
	public void buttonNumberLabelCancelClick(View v) {
		finish();
	}
}
