/*
 * Routes the launch without showing UI of its own. It opens the main screen, opens a notification
 * screen when a "param" extra was passed, opens the guide when the stored guide version differs
 * from the current resource value, and then finishes itself.
 */
package com.drasatro.plw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drasatro.common.utils.PreferenceUtils;
import com.drasatro.plw.act.ActGuide;
import com.drasatro.plw.act.ActMain;
import com.drasatro.plw.act.ActNotification;

/**
 * 只是完成快速启动的工作
 */
public class AppStarter extends Activity {

	/**
	 * 启动引导页
	 */
	private void startGuide() {
		Intent guide = new Intent();
		guide.setClass(AppStarter.this, ActGuide.class);
		startActivity(guide);
	}

	/**
	 * 启动主页
	 */
	private void startMain() {
		Intent home = new Intent();
		home.setClass(AppStarter.this, ActMain.class);
		startActivity(home);
		if (getIntent().hasExtra("param")) {
			Intent param = new Intent();
			param.setClass(AppStarter.this, ActNotification.class);
			param.putExtra("param", getIntent().getStringExtra("param"));
			startActivity(param);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Main is started first, so the notification and guide screens started afterwards are
		// launched after it.
		startMain();

		String version = PreferenceUtils.getSystemString(getResources().getString(R.string.last_guide_version_key), "");
		if (!getResources().getString(R.string.last_guide_version_value).equals(version)) {
			startGuide();
		}

		finish();
	}



}
