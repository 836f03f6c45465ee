/*
 * Imports questions from an .xls template into one table of a question database. The database and
 * table come back from ListActivity_SelectLibrary, and the workbook path comes back from
 * Activity_Filelist, both through onActivityResult, and they stay in fields until the start button
 * is pressed. An ImportData thread then works in one transaction: it deletes the table's rows and
 * reads three named sheets row by row, and AddRecToTable inserts one record per row, with options,
 * answers and notes stored as byte arrays from EncryptedText. The thread reports each step to
 * mHandler, which updates the views on the main thread and clears the importing flag at the end.
 */
package com.pelnovik.bkzs;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class Activity_ImportData extends ActionBarActivity {

	/**
	 * Progress codes the import thread sends to mHandler, in the order OPENDB, CLEARDATA, OPENXLS,
	 * one UPDATEPRO per row, and then THEEND or FAILED.
	 */
	private static final int HANDLER_IMPORTDATA_OPENDB = 1;
	private static final int HANDLER_IMPORTDATA_OPENXLS = 2;
	private static final int HANDLER_IMPORTDATA_CLEARDATA = 3;
	private static final int HANDLER_IMPORTDATA_UPDATEPRO = 4;
	private static final int HANDLER_IMPORTDATA_THEEND = 5;
	private static final int HANDLER_IMPORTDATA_FAILED = 6;

	private TextView textDBFile;
	private TextView textDBName;
	private TextView textXLSFile;
	private TextView textProsses;
	private ProgressBar probarImport;

	private SQLiteDatabase mDB;
	private ClsReadExcel mExcel;

	/**
	 * mIntRow is the sheet row shared by ImportSheet and AddRecToTable. mIntTotal counts rows
	 * across all sheets and is shown by mHandler. mBlnImporting blocks a second start and is
	 * cleared only by mHandler.
	 */
	private int mIntRow = 3;
	private int mIntTotal = 0;
	private boolean mBlnImporting = false;

	private String mStrDataname = "";
	private String mStrTablename = "";
	private String mStrXlsFilename = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_importdata);
		textDBFile = (TextView) findViewById(R.id.textImportDBFile);
		textDBName = (TextView) findViewById(R.id.textImportDBName);
		textXLSFile = (TextView) findViewById(R.id.textImportXLSFile);
		textProsses = (TextView) findViewById(R.id.textImportProssese);
		probarImport = (ProgressBar) findViewById(R.id.probarImport);
	}

	@Override
	protected void onActivityResult(int requesCode, int returnCode, Intent intent) {
		super.onActivityResult(requesCode, returnCode, intent);
		// 根据上面发送过去的请求码来区别
		switch (requesCode) {
		case PublicConst.REQUESCODE_TOOLSACTIVITY_FILELIST:
			// Activity_Filelist returns 1 for a picked file and 0 for cancel, so only a real pick
			// reaches this block.
			if (returnCode != 0) // 只有选中后才处理
			{
				mStrXlsFilename = intent.getExtras().getString("SelectFile");
				textXLSFile.setText("模板文件：" + mStrXlsFilename);
			}
			break;
		case PublicConst.REQUESCODE_TOOLSACTIVITY_SELECTDATABASE:
			if (returnCode != 0) // 只有选中后才处理
			{
				Bundle bundle = intent.getExtras();
				// The database file name and the table name drive the import; databasename_chinese
				// is only displayed.
				mStrDataname = bundle.getString("databasename");
				mStrTablename = bundle.getString("tablename");
				textDBFile.setText("题库文件：" + bundle.getString("databasename_chinese"));
				textDBName.setText("题库名称：" + mStrTablename);
			}
			break;
		default:
			break;
		}
	}

	/** 返回 */
	public void buttonImportDataExitClick(View v) {
		this.finish();
	}

	/** 选择题库 */
	public void buttonImportDataSelectDBClick(View v) {
		ShowDatabaseList();
	}

	/** 选择数据模板文件 */
	public void buttonImportDataSelectXLSClick(View v) {
		ShowFilelist();
	}

	/** 开始导入 */
	public void buttonImportDataStartImportClick(View v) {
		// The checks run in order and stop at the first missing choice; a click while an import is
		// running is ignored without a message.
		if (mStrDataname.length() == 0) {
			Toast.makeText(getApplicationContext(), "请选择题库文件", Toast.LENGTH_SHORT).show();
		} else if (mStrTablename.length() == 0) {
			Toast.makeText(getApplicationContext(), "请选择要导入的题库", Toast.LENGTH_SHORT).show();
		} else if (mStrXlsFilename.length() == 0) {
			Toast.makeText(getApplicationContext(), "请选择数据模板文件", Toast.LENGTH_SHORT).show();
		} else if (!mBlnImporting) {
			mBlnImporting = true;
			new ImportData().start();
		}
	}

	/** 显示文件列表界面 **/
	private void ShowFilelist() {
		Intent intentFilelist = new Intent();
		intentFilelist.setClass(this, Activity_Filelist.class);
		intentFilelist.putExtra("ExtName", ".xls");
		startActivityForResult(intentFilelist, PublicConst.REQUESCODE_TOOLSACTIVITY_FILELIST);
	}

	/** 显示题库列表界面 **/
	private void ShowDatabaseList() {
		ClsDatabaseListManager dblm = new ClsDatabaseListManager(this);
		Map<String, ?> mapDBList = dblm.GetAllNames();
		if (mapDBList.isEmpty()) {
			dblm.InstallDatabase();
		} else {
			// Keys and values go out as parallel arrays, with index i of one paired with index i
			// of the other, because both are copied from the same unchanged map.
			String[] strValueArray = new String[mapDBList.size()];
			String[] strKeyArray = new String[mapDBList.size()];
			mapDBList.values().toArray(strValueArray);
			mapDBList.keySet().toArray(strKeyArray);
			Intent intentListDB = new Intent();
			intentListDB.setClass(this, ListActivity_SelectLibrary.class);
			intentListDB.putExtra("values", strValueArray);
			intentListDB.putExtra("keys", strKeyArray);
			intentListDB.putExtra("action", 3);
			startActivityForResult(intentListDB, PublicConst.REQUESCODE_TOOLSACTIVITY_SELECTDATABASE);
		}
	}

	/** 导入题库 */
	private class ImportData extends Thread {
		public void run() {
			mHandler.sendEmptyMessage(HANDLER_IMPORTDATA_OPENDB);
			mDB = openOrCreateDatabase(mStrDataname, Context.MODE_PRIVATE, null);
			mHandler.sendEmptyMessage(HANDLER_IMPORTDATA_CLEARDATA);
			// The table is emptied before the workbook is read, so an import replaces the old
			// questions instead of adding to them. Both are one transaction: a template that
			// cannot be read, or a row whose ID is not a number, leaves the old questions.
			int intResult = HANDLER_IMPORTDATA_FAILED;
			mDB.beginTransaction();
			try {
				// The brackets quote the table name as an SQLite identifier, so names with spaces
				// or Chinese characters work.
				mDB.execSQL("delete from [" + mStrTablename + "]");
				mHandler.sendEmptyMessage(HANDLER_IMPORTDATA_OPENXLS);
				mExcel = new ClsReadExcel();
				mIntTotal = 0;
				// If the workbook cannot be opened, setTransactionSuccessful is skipped, so
				// endTransaction rolls back the delete and FAILED is sent.
				if (mExcel.OpenWorkbook(mStrXlsFilename)) {
					// Sheets are read in this fixed order. AddRecToTable keeps single-choice IDs
					// and adds 10000 to multiple-choice IDs and 20000 to true/false IDs, so ID 5
					// on the second sheet is stored as 10005.
					ImportSheet("单选题");
					ImportSheet("多选题");
					ImportSheet("判断题");
					mDB.setTransactionSuccessful();
					intResult = HANDLER_IMPORTDATA_THEEND;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				mDB.endTransaction();
				mDB.close();
			}
			mHandler.sendEmptyMessage(intResult);
		}
	}

	/** 导入指定工作区的语句 */
	private void ImportSheet(String sSheetname) {
		// Reading starts at row 3 and stops at the first row whose column 1, the question text, is
		// empty, so rows after a blank question are not imported.
		mExcel.OpenSheet(sSheetname);
		mIntRow = 3;
		while (mExcel.GetCells(mIntRow, 1).length() > 0) {
			AddRecToTable(sSheetname);
			mIntTotal++;
			// One message is sent per row; mHandler reads mIntTotal when it runs, so the count it
			// shows may already be ahead of this row.
			mHandler.sendEmptyMessage(HANDLER_IMPORTDATA_UPDATEPRO);
			mIntRow++;
		}
	}

	/** 向指定题库中添加数据行 */
	private void AddRecToTable(String sSheetname) {
		// In the true/false branch bytOptions stays null, so the 备选答案 column gets NULL for those
		// rows.
		String strID = null;
		String strCaption = null;
		byte[] bytOptions = null;
		String strAnwser = "";
		byte[] bytAnwser = null;
		String strType = null;
		byte[] bytWhere = null;
		byte[] bytOther = null;
		if (sSheetname.equals("单选题")) {
			// 读取数据
			strID = mExcel.GetCells(mIntRow, 0);
			strCaption = FullToHalf(mExcel.GetCells(mIntRow, 1));
			strType = mExcel.GetCells(mIntRow, 2).trim();
			// Options are joined with || from columns 4 to 13, and empty cells after the first are
			// skipped. Cells A, empty, C give A||C, while an empty column 4 followed by X gives
			// ||X.
			String strOptions = mExcel.GetCells(mIntRow, 4).trim();
			for (int i = 5; i <= 13; i++) {
				String strTempString = mExcel.GetCells(mIntRow, i).trim();
				if (strTempString.length() > 0) {
					strOptions += "||" + strTempString;
				}
			}
			// Letters A to J or digits map to one digit, with J and 0 both giving 0; e.g. b
			// becomes B and then 2. Any other value leaves the answer empty.
			String strTempString = mExcel.GetCells(mIntRow, 3).trim().toUpperCase();
			if (strTempString.equals("A") || strTempString.equals("1")) {
				strAnwser = "1";
			} else if (strTempString.equals("B") || strTempString.equals("2")) {
				strAnwser = "2";
			} else if (strTempString.equals("C") || strTempString.equals("3")) {
				strAnwser = "3";
			} else if (strTempString.equals("D") || strTempString.equals("4")) {
				strAnwser = "4";
			} else if (strTempString.equals("E") || strTempString.equals("5")) {
				strAnwser = "5";
			} else if (strTempString.equals("F") || strTempString.equals("6")) {
				strAnwser = "6";
			} else if (strTempString.equals("G") || strTempString.equals("7")) {
				strAnwser = "7";
			} else if (strTempString.equals("H") || strTempString.equals("8")) {
				strAnwser = "8";
			} else if (strTempString.equals("I") || strTempString.equals("9")) {
				strAnwser = "9";
			} else if (strTempString.equals("J") || strTempString.equals("0")) {
				strAnwser = "0";
			}
			bytOptions = EncryptedText(strOptions);
			bytAnwser = EncryptedText(strAnwser);
			bytWhere = EncryptedText(mExcel.GetCells(mIntRow, 15));
			bytOther = EncryptedText(mExcel.GetCells(mIntRow, 14));
		}
		if (sSheetname.equals("多选题")) {
			// 读取数据
			strID = ChangID(mExcel.GetCells(mIntRow, 0), 10000);
			strCaption = FullToHalf(mExcel.GetCells(mIntRow, 1));
			strType = mExcel.GetCells(mIntRow, 2).trim();
			String strOptions = mExcel.GetCells(mIntRow, 4).trim();
			for (int i = 5; i <= 13; i++) {
				String strTempString = mExcel.GetCells(mIntRow, i).trim();
				if (strTempString.length() > 0) {
					strOptions += "||" + strTempString;
				}
			}
			String strTempString = mExcel.GetCells(mIntRow, 3).trim().toUpperCase();
			// Each character is mapped on its own and the digits are joined in cell order, so ac
			// gives 13. A,C also gives 13, because commas, J and 0 match no branch.
			for (int i = 1; i <= strTempString.length(); i++) {
				String strTempChar = strTempString.substring(i - 1, i);
				if (strTempChar.equals("A") || strTempChar.equals("1")) {
					strAnwser += "1";
				} else if (strTempChar.equals("B") || strTempChar.equals("2")) {
					strAnwser += "2";
				} else if (strTempChar.equals("C") || strTempChar.equals("3")) {
					strAnwser += "3";
				} else if (strTempChar.equals("D") || strTempChar.equals("4")) {
					strAnwser += "4";
				} else if (strTempChar.equals("E") || strTempChar.equals("5")) {
					strAnwser += "5";
				} else if (strTempChar.equals("F") || strTempChar.equals("6")) {
					strAnwser += "6";
				} else if (strTempChar.equals("G") || strTempChar.equals("7")) {
					strAnwser += "7";
				} else if (strTempChar.equals("H") || strTempChar.equals("8")) {
					strAnwser += "8";
				} else if (strTempChar.equals("I") || strTempChar.equals("9")) {
					strAnwser += "9";
				}
			}
			bytOptions = EncryptedText(strOptions);
			bytAnwser = EncryptedText(strAnwser);
			bytWhere = EncryptedText(mExcel.GetCells(mIntRow, 15));
			bytOther = EncryptedText(mExcel.GetCells(mIntRow, 14));
		}
		if (sSheetname.equals("判断题")) {
			// 读取数据
			strID = ChangID(mExcel.GetCells(mIntRow, 0), 20000);
			strCaption = FullToHalf(mExcel.GetCells(mIntRow, 1));
			strType = mExcel.GetCells(mIntRow, 2).trim();
			// Unlike the other sheets, this cell is not trimmed. Only the listed spellings mean
			// false (2), so 对, an empty cell, or 0 with a trailing space all become true (1).
			String strTempString = mExcel.GetCells(mIntRow, 3).toLowerCase();
			if (strTempString.equals("0") || strTempString.equals("-1") || strTempString.equals("f") || strTempString.equals("false") || strTempString.equals("n") || strTempString.equals("错") || strTempString.equals("错误")) {
				strAnwser = "2";
			} else {
				strAnwser = "1";
			}
			bytAnwser = EncryptedText(strAnwser);
			bytWhere = EncryptedText(mExcel.GetCells(mIntRow, 15));
			bytOther = EncryptedText(mExcel.GetCells(mIntRow, 14));
		}
		// 将数据添入数据库
		ContentValues cv = new ContentValues();
		cv.put("id", strID);
		cv.put("题目", strCaption);
		cv.put("备选答案", bytOptions);
		cv.put("标准答案", bytAnwser);
		cv.put("类别", strType);
		cv.put("出处", bytWhere);
		cv.put("其他", bytOther);
		cv.put("状态", 0);
		cv.put("组卷次数", 0);
		cv.put("错误次数", 0);
		cv.put("考试正确次数", 0);
		mDB.insert("[" + mStrTablename + "]", null, cv);
	}

	/** 替换掉全角英文和数字 **/
	private static String FullToHalf(String input) {
		// Full-width digits (65296 to 65305), lowercase letters (65345 to 65370) and uppercase
		// letters (65313 to 65338) sit 65248 above their ASCII forms; e.g. full-width 1 is 65297
		// and becomes 49, the ASCII digit 1. Full-width spaces and punctuation are left unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] > 65295 && c[i] < 65306) {
				c[i] -= 65248;
			} else if (c[i] > 65344 && c[i] < 65371) {
				c[i] -= 65248;
			} else if (c[i] > 65312 && c[i] < 65339) {
				c[i] -= 65248;
			}

		}
		return new String(c);
	}

	/** 指定的整数加上一个值 */
	private String ChangID(String sID, int iValue) {
		// Integer.parseInt throws NumberFormatException on a blank, on a decimal such as 5.0, or
		// on surrounding spaces; run catches it and rolls back the import.
		return Integer.toString(Integer.parseInt(sID) + iValue);
	}

	/** 加密 **/
	private byte[] EncryptedText(String sText) {
		byte[] bText = null;
		try {
			bText = sText.getBytes("unicode"); // 注意：必须是unicode
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Java's unicode charset gives big-endian UTF-16 with a two-byte byte order mark. Adding 1
		// to even bytes and subtracting 1 from odd ones flips the lowest bit of every byte,
		// negative ones included; e.g. A encodes as FE FF 00 41 and becomes FF FE 01 40.
		int intLength = bText.length;
		for (int i = 0; i < intLength; i++) {
			if (bText[i] % 2 == 0) {
				bText[i] += 1;
			} else {
				bText[i] -= 1;
			}
		}
		// The pairs at indexes 1 and 2, 3 and 4, and so on are swapped, leaving byte 0 and the
		// last byte in place, so FF FE 01 40 becomes FF 01 FE 40.
		for (int i = 1; i < intLength - 1; i += 2) {
			byte bytTemp = bText[i];
			bText[i] = bText[i + 1];
			bText[i + 1] = bytTemp;
		}
		return bText;
	}

	/**
	 * The handler is built while the activity is constructed on the main thread, so its callback
	 * runs there and may touch the views; the import thread only posts codes.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_IMPORTDATA_OPENDB:
				probarImport.setVisibility(View.VISIBLE);
				textProsses.setText("正在打开题库...");
				break;
			case HANDLER_IMPORTDATA_OPENXLS:
				textProsses.setText("正在载入模板数据，请稍后...");
				break;
			case HANDLER_IMPORTDATA_CLEARDATA:
				textProsses.setText("正在删除旧题库中的试题...");
				break;
			case HANDLER_IMPORTDATA_UPDATEPRO:
				textProsses.setText("正在导入第 " + mIntTotal + " 条数据...");
				break;
			case HANDLER_IMPORTDATA_THEEND:
				mBlnImporting = false;
				probarImport.setVisibility(View.GONE);
				textProsses.setText("导入结束，共处理 " + mIntTotal + " 条数据。");
				break;
			case HANDLER_IMPORTDATA_FAILED:
				mBlnImporting = false;
				probarImport.setVisibility(View.GONE);
				textProsses.setText("导入失败，题库中原有的试题未改动。");
				break;
			}
			return true;
		}
	});

}
