/*
 * Shows the about screen and handles its three buttons: two open web addresses taken from string
 * resources through an ACTION_VIEW intent, and one asks ClsUpdateManager to check for a newer
 * version.
 */
package com.pelnovik.bkzs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

public class Activity_About extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	/** 取联机帮助网页 */
	public void buttonAboutHelpOnlineClick(View view) {
		// The address is read from resources on each click; if no installed app can handle the
		// view intent, startActivity throws ActivityNotFoundException.
		Uri stringURLHelpOnline = Uri.parse(getString(R.string.About_String_URLHelpOnline));
		Intent intentHelpOnline = new Intent(Intent.ACTION_VIEW, stringURLHelpOnline);
		startActivity(intentHelpOnline);
	}

	/** 联系在线客服 */
	public void buttonAboutQuestionClick(View view) {
		Uri stringURLQuestion = Uri.parse(getString(R.string.About_String_URLQuestion));
		Intent intentQuestion = new Intent(Intent.ACTION_VIEW, stringURLQuestion);
		startActivity(intentQuestion);
	}

	/** 检查更新 */
	public void buttonAboutUpdateClick(View view) {
		ClsUpdateManager updateManager = new ClsUpdateManager(this);
		updateManager.checkUpdate(false);
	}

}
