/*
 * Main menu screen that optionally checks for an app update on start, then sends each button tap
 * to another screen. The three mode buttons call ShowDatabaseList with action 0, 1 or 2.
 * ShowDatabaseList installs a question bank when none is listed; otherwise it hands the bank keys,
 * names and action to ListActivity_SelectLibrary. The other buttons open the tools, settings or
 * about screens, or close this one.
 */
package com.pelnovik.bkzs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import java.util.Map;

public class Activity_Main extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 取得当前设置
		SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);

		// 检查更新
		if (sharedPreferences.getBoolean("AutoUpdate", true)) {
			// 初始化检查软件更新
			ClsUpdateManager update = new ClsUpdateManager(this);
			// The AutoUpdate flag read from the private "config" preferences defaults to true, so
			// a fresh install with no saved setting still checks.
			update.checkUpdate(true);
		}
	}

	/**
	 * 显示题库列表
	 * 
	 * @param action
	 *            0：背题。1：刷题。2：考试
	 */
	private void ShowDatabaseList(int action) {
		// 题库配置对象
		ClsDatabaseListManager dblm = new ClsDatabaseListManager(this);
		// 获取所有题库名称列表
		Map<String, ?> mapDBList = dblm.GetAllNames();
		// 如果总数为零，没有任何题库，则弹出安装
		if (mapDBList.isEmpty()) {
			// 安装题库
			dblm.InstallDatabase();
		} else {
			// Both arrays are sized from the same map and filled one after the other with nothing
			// changing it in between, so the receiving list can pair keys[i] with values[i].
			// Copying into a String[] requires every stored value to be a String.
			String[] strValueArray = new String[mapDBList.size()];
			String[] strKeyArray = new String[mapDBList.size()];
			mapDBList.values().toArray(strValueArray);
			mapDBList.keySet().toArray(strKeyArray);

			// 构造描绘
			Intent intent = new Intent();
			intent.setClass(this, ListActivity_SelectLibrary.class);
			// 存储数据
			intent.putExtra("values", strValueArray);
			intent.putExtra("keys", strKeyArray);
			// The 0, 1 or 2 from the mode buttons is passed on so the list screen knows which mode
			// to open.
			intent.putExtra("action", action);
			// 跳转界面
			startActivity(intent);
		}
	}

	/**
	 * 背题模式<br>
	 * 
	 * @param v
	 */
	public void buttonMainReadClick(View v) {
		// 显示题库列表
		ShowDatabaseList(0);
	}

	/**
	 * 刷题模式<br>
	 * 
	 * @param v
	 */
	public void buttonMainStudyClick(View v) {
		// 显示题库列表
		ShowDatabaseList(1);
	}

	/**
	 * 考试模式<br>
	 * 
	 * @param v
	 */
	public void buttonMainTestClick(View v) {
		ShowDatabaseList(2);
	}

	/**
	 * 工具栏<br>
	 * 
	 * @param v
	 */
	public void buttonMainToolsClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, Activity_Tools.class);
		startActivity(intent);
	}

	/**
	 * 设置<br>
	 * 
	 * @param v
	 */
	public void buttonMainSetClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, Activity_Set.class);
		startActivity(intent);
	}

	/**
	 * 关于<br>
	 * 
	 * @param v
	 */
	public void buttonMainAboutClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, Activity_About.class);
		startActivity(intent);
	}

	/**
	 * 退出<br>
	 * 
	 * @param v
	 */
	public void buttonMainExitClick(View v) {
		finish();
	}
}
