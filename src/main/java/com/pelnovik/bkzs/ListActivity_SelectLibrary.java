/*
 * Lets the user pick a question-bank database and then a table inside it, checks the bank's
 * registration record, and then hands the choice on. The choice goes to a reading, study or test
 * activity, or back to the caller. onCreate reads the file names, display names and an action code
 * from the launching intent. OpenDatabase opens the file and reads MSysInfo, then either calls
 * GetSelectedTable directly or waits for the register dialog's callbacks. GetSelectedTable filters
 * out non-question tables before OpenWin packs the extras and finishes. The database opened on the
 * way is held in mDB until onDestroy closes it.
 */
package com.pelnovik.bkzs;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;

/**
 * 用于为列表显示设置适配器显示题库列表
 *
 */
public class ListActivity_SelectLibrary extends ListActivity {
	//活动的类型
	private int mIntAction;
	//选择的题库
	private String mStrFilenames;
	private String mStrFilenames_Chinese;
	//选择的数据库表
	private String mStrTablename;
	//是否已注册
	private boolean mBlnRegisted;
	//题库表
	private String[] mTables;
	//当前打开的题库数据库
	private SQLiteDatabase mDB=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("选择题库");
		// 用于获取上一个活动的提交过来的集合数据
		Intent intent = getIntent();
		Bundle bl = intent.getExtras();
		// "values" holds database file names and "keys" their display names, matched by index, so
		// both arrays must have the same length; the click handler reads the same position from
		// each.
		final String[] strArrFilenames = bl.getStringArray("values");
		final String[] strArrChinesenames = bl.getStringArray("keys");
		mIntAction=bl.getInt("action");
		// 只有一个库就跳过该页面
		if (strArrFilenames.length == 1) {
			mStrFilenames = strArrFilenames[0];
			mStrFilenames_Chinese = strArrChinesenames[0];
			OpenDatabase();
		} else {
			// 为列表显示设置适配器
			setListAdapter(new ArrayAdapter<String>(this,
					R.layout.item_list, strArrChinesenames));
			ListView lv = getListView();
			// 允许文本过滤
			lv.setTextFilterEnabled(true);
			// 为选项单击事件添加侦听器，所以可以添加自己的动作
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				//点击列表后将文件名传入，然后打开文件
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {
					mStrFilenames=strArrFilenames[position];
					mStrFilenames_Chinese=strArrChinesenames[position];
					OpenDatabase();
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		if (mDB!=null&&mDB.isOpen())
			mDB.close();
		super.onDestroy();
	}
	//打开数据库，并检查注册情况，若未注册显示注册窗口
	private void OpenDatabase(){
		//检查是否存在数据库
		File file = new File(getApplicationContext().getDatabasePath(mStrFilenames).getAbsolutePath());  
		// When the file is missing, only a toast is shown and the activity stays on its list.
		if(file.exists()){
			mDB=openOrCreateDatabase(mStrFilenames, MODE_PRIVATE, null);
			//得到注册信息
			Cursor cursor=mDB.rawQuery("select info,hid from MSysInfo",null);
			// Only the first MSysInfo row is read: column 0 is the registration blob and column 1
			// the hidden code passed to IsRegistered.
			cursor.moveToFirst();
			byte[] bytRegisterInfo=cursor.getBlob(0);
			String strHideCode=cursor.getString(1);
			cursor.close();
			//判断注册信息是否合法
			final ClsRegisterManager regManager=new ClsRegisterManager(this);
			if (regManager.IsRegistered(bytRegisterInfo, strHideCode)) {
				mBlnRegisted = true;
				GetSelectedTable();
			}
			else {
				mBlnRegisted = false;
				regManager.SetRegisterListening(new ClsRegisterManager.RegisterListening() {	
					@Override
					public void Registered() {
						//将注册信息写入数据库
						ContentValues cv=new ContentValues();
						cv.put("info", regManager.GetRegistrInfo());
						// The new registration info is written to the row with rowid 1.
						mDB.update("MSysInfo", cv, "rowid=1", null);
						mBlnRegisted = true;
						GetSelectedTable();
					}
					@Override
					public void Probation() {
						// Continues with mBlnRegisted still false, which OpenWin passes on as the
						// "register" extra.
						GetSelectedTable();			
					}			
					@Override
					public void Close() {
						// The database is closed here before finish, so onDestroy finds it no
						// longer open and skips its own close.
						mDB.close();
						ListActivity_SelectLibrary.this.finish();
					}
				});
				regManager.ShowRegisterBox();
			}
		}
		else
			Toast.makeText(this, "数据库文件丢失，请重新安装！", Toast.LENGTH_LONG).show();
	}
	//获取选择的表并打开该表
	private void GetSelectedTable(){
		String sql="select name from sqlite_master where type='table'";
		Cursor cursor=mDB.rawQuery(sql, null);
		// Sized for every table, then cut to the question tables kept below, since a bank may lack
		// one of the four skipped tables or hold SQLite's own.
		mTables=new String[cursor.getCount()];
		int i=0;
		String strTableName;
		while(cursor.moveToNext()){
			strTableName=cursor.getString(0);
			if(!(strTableName.equals("MSysInfo")||strTableName.equals("Itembank")||
					strTableName.equals("android_metadata")||strTableName.equals("TestItemID")||strTableName.startsWith("sqlite_"))){
				mTables[i++]=strTableName;
			}
		}
		cursor.close();
		// Example: if the bank has the tables MSysInfo, Itembank, android_metadata, A and B, the
		// count is 5 but i ends at 2, so mTables becomes {A, B} and the chooser dialog is shown.
		mTables=Arrays.copyOf(mTables, i);
		//当有多个时做一个选择，否则直接打开
		if (mTables.length==1) {//指定库只有一个表则直接打开
			mStrTablename=mTables[0];
			OpenWin();
		}
		else {
			AlertDialog.Builder lstTables=new AlertDialog.Builder(this);
			lstTables.setTitle("选择题库");
			lstTables.setItems(mTables, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mStrTablename=mTables[which];
					OpenWin();
				}
			});
			lstTables.create().show();
		}
	}
	//依据传递回来的数据决定打开哪个活动
	private void OpenWin(){
		Intent toIntent=new Intent();
		toIntent.putExtra("databasename", mStrFilenames);
		toIntent.putExtra("tablename", mStrTablename);
		toIntent.putExtra("databasename_chinese", mStrFilenames_Chinese);
		toIntent.putExtra("register", mBlnRegisted);
		//决定打开哪个活动
		switch(mIntAction){
		case 0:
			toIntent.setClass(this, Activity_Read.class);
			startActivity(toIntent);
			break;
		case 2:
			toIntent.setClass(this, Activity_Test.class);
			startActivity(toIntent);
			break;
		case 1:
			toIntent.setClass(this, Activity_Study.class);
			startActivity(toIntent);
			break;
		case 3:	
			setResult(2, toIntent);
			break;
		}
		// Runs for every action, so this screen closes once a table has been chosen.
		finish();
	}
}
