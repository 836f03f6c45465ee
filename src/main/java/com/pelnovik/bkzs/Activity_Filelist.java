/*
 * Lets the user walk storage folders and pick one file whose extension the caller passes in the
 * ExtName extra, then returns that file's full path. The path shown in textCurrentPath is the
 * browser's position: each button or folder click rewrites that text, and LoadPath rebuilds the
 * adapter from it through LoadFilelist, which also refills the shared list and sets the parent
 * path. Folders are listed before files, and each group is sorted by name. Picking a file or
 * cancelling finishes the activity with the path, or an empty string, in the SelectFile extra.
 */
package com.pelnovik.bkzs;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Activity_Filelist extends ListActivity {

	/**
	 * Result codes for setResult; Activity_ImportData treats any nonzero code as a selection and 0
	 * as a cancel.
	 */
	private static final int FINISHCODE_CANCEL = 0;
	private static final int FINISHCODE_SELECTED = 1;

	private TextView textCurrentPath;

	/**
	 * mStrParentPath is empty while the root of the current volume is shown, which makes the
	 * parent button do nothing; mStrRootPath is that root and is replaced when the user switches
	 * volume.
	 */
	private String mStrParentPath = "";
	private String mStrRootPath = "";
	private String mStrExtname = "";

	SimpleAdapter adapter;

	/**
	 * SimpleAdapter binds by position: the map key ItemIcon fills the image view and ItemText
	 * fills the filename view.
	 */
	int[] intTo = { R.id.imageFilelistItemIcon, R.id.textFilelistItemFilename };
	String[] strFrom = { "ItemIcon", "ItemText" };

	/**
	 * LoadFilelist clears and refills this one list, and the click listener indexes it by
	 * position, so it matches the adapter last set.
	 */
	final List<HashMap<String, ?>> list = new ArrayList<HashMap<String, ?>>();

	// 开始创建Activity
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filelist);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mStrExtname = bundle.getString("ExtName");

		mStrRootPath = getInnerSDCardPath();
		textCurrentPath = (TextView) findViewById(R.id.textCurrentPath);
		textCurrentPath.setText(mStrRootPath);

		setListAdapter(LoadPath());

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// IsFile holds a boxed Boolean, so equals(true) compares it with Boolean.TRUE. A
				// folder is opened by appending its name to the shown path, e.g.
				// /storage/emulated/0 plus Download gives /storage/emulated/0/Download, and the
				// list is then reloaded.
				if (list.get(position).get("IsFile").equals(true)) {
					FinishActivity(textCurrentPath.getText().toString() + "/" + list.get(position).get("ItemText").toString());
				} else {
					textCurrentPath.setText(textCurrentPath.getText().toString() + "/" + list.get(position).get("ItemText").toString());
					setListAdapter(LoadPath());
				}
			}
		});
	}

	private void FinishActivity(String sFilename) {
		Intent intentBackward = new Intent();
		intentBackward.putExtra("SelectFile", sFilename);
		// The empty name sent by the cancel button selects the cancel code; the SelectFile extra
		// is attached in both cases.
		if (sFilename.length() > 0) {
			setResult(FINISHCODE_SELECTED, intentBackward);
		} else {
			setResult(FINISHCODE_CANCEL, intentBackward);
		}
		finish();
	}

	/** 取消(返回主界面) */
	public void buttonFilelistCancelClick(View v) {
		FinishActivity("");
	}

	/** 返回上层目录 */
	public void ButtonReturnParentPathClick(View v) {
		if (mStrParentPath.length() > 0) {
			textCurrentPath.setText(mStrParentPath);
			setListAdapter(LoadPath());
		}
	}

	/** 显示内置存储路径 */
	public void buttonInnerSDCardClick(View view) {
		mStrRootPath = getInnerSDCardPath();
		textCurrentPath.setText(mStrRootPath);
		setListAdapter(LoadPath());
	}

	/** 显示外置存储路径 */
	public void buttonExtSDCardClick(View view) {
		String strExtSDCardPath = getExtSDCardPath();
		if (strExtSDCardPath == null) {
			Toast.makeText(getApplicationContext(), "请插入外置存储卡", Toast.LENGTH_SHORT).show();
		} else {
			mStrRootPath = strExtSDCardPath;
			textCurrentPath.setText(mStrRootPath);
			setListAdapter(LoadPath());
		}
	}

	/** 取内置存储卡路径 */
	private String getInnerSDCardPath() {
		String s = null;
		try {
			StorageManager sm = (StorageManager) Activity_Filelist.this.getSystemService(Context.STORAGE_SERVICE);
			// Volume 0 is taken as internal storage and volume 1 as external. Any failure,
			// including an empty list, falls back to the primary external storage.
			s = ((String[]) StorageManager.class.getMethod("getVolumePaths").invoke(sm))[0];
		} catch (Exception e) {
			s = Environment.getExternalStorageDirectory().getPath();
		}
		return s;
	}

	/** 取外置存储卡路径 */
	private String getExtSDCardPath() {
		String s = null;
		try {
			StorageManager sm = (StorageManager) Activity_Filelist.this.getSystemService(Context.STORAGE_SERVICE);
			// getVolumePaths is looked up by reflection; null is returned when fewer than two
			// volumes are listed or the call fails, and the caller turns that into a toast.
			String[] paths = (String[]) StorageManager.class.getMethod("getVolumePaths").invoke(sm);
			if (paths.length > 1) {
				s = paths[1];
			}
		} catch (Exception e) {
		}
		return s;
	}

	/** 通过路径名加载文件列表 */
	private SimpleAdapter LoadPath() {
		String strPathName = textCurrentPath.getText().toString();
		return new SimpleAdapter(this, LoadFilelist(strPathName), R.layout.item_filelist, strFrom, intTo);
	}

	/** 加载指定目录下的文件列表 */
	private List<HashMap<String, ?>> LoadFilelist(String sPath) {
		File pathDir = new File(sPath);
		// 上层目录
		if (sPath.equals(mStrRootPath)) {
			mStrParentPath = "";
		} else {
			mStrParentPath = pathDir.getParent();
		}
		// 获取目录和文件列表
		list.clear();

		// 目录列表
		File[] dirs = pathDir.listFiles(new FileTypeFilter(".", 0));
		// listFiles returns null when the path cannot be listed, for example when it is not a
		// readable directory; that section of the list is then left empty.
		if (dirs != null) {
			Arrays.sort(dirs, sComparator); // 排序
			for (File d : dirs) {
				HashMap<String, Object> dirItem = new HashMap<String, Object>();
				dirItem.put("ItemIcon", R.drawable.icon_folder);
				dirItem.put("ItemText", d.getName());
				dirItem.put("IsFile", false);
				list.add(dirItem);
			}
		}
		// 文件列表
		File[] files = pathDir.listFiles(new FileTypeFilter(mStrExtname, 1));
		if (files != null) {
			Arrays.sort(files, sComparator); // 排序
			for (File f : files) {
				HashMap<String, Object> dirItem = new HashMap<String, Object>();
				dirItem.put("ItemIcon", R.drawable.icon_xls);
				dirItem.put("ItemText", f.getName());
				dirItem.put("IsFile", true);
				list.add(dirItem);
			}
		}
		return list;
	}

	/**
	 * Orders by lowercased name, so README.xls sorts between a.xls and z.xls rather than before
	 * both.
	 */
	public static Comparator<File> sComparator = new Comparator<File>() {
		@Override
		public int compare(File file1, File file2) {
			return (file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase()));
		}
	};

}
