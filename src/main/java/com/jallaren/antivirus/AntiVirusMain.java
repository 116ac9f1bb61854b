/*
 * Runs the main screen. onCreate turns the protection switch on, starts MonitorService with a RUN
 * action and wires four buttons: scan, database update, contacts guide and exit. Each resume
 * rewrites the status line with the current database date from ProtectionController, so a changed
 * date shows when the user comes back. The static instance points at the live screen.
 */
package com.jallaren.antivirus;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mymobileprotection20.R;
import com.jallaren.antivirus.antivirus.AntiVirusScanDoing;
import com.jallaren.antivirus.antivirus.MonitorService;
import com.jallaren.antivirus.common.CommonUtils;
import com.jallaren.antivirus.contact.ContactGuide;
import com.jallaren.antivirus.update.DatabaseUpdate;

/**
 * The main screen: turns protection on, starts the install monitor and offers the app's actions.
 */
public class AntiVirusMain extends Activity implements View.OnClickListener {
	public static AntiVirusMain instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.main);

		// This must come before startService, because MonitorService stops itself unless the
		// switch is already on when it is created.
		new ProtectionController(this).setEnabled(true);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.RUN");
		intent.setComponent(new ComponentName(getApplicationContext(), MonitorService.class));
		startService(intent);

		findViewById(R.id.main_scan).setOnClickListener(this);
		findViewById(R.id.main_update).setOnClickListener(this);
		findViewById(R.id.main_contacts).setOnClickListener(this);
		findViewById(R.id.main_exit).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.main_status)).setText(getString(R.string.text_protection_on,
				new ProtectionController(this).getCurrentDbDate()));
	}

	@Override
	protected void onDestroy() {
		// A newer screen may already have replaced the field, so it is cleared only while it still
		// points at this one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_scan:
			startActivity(new Intent(this, AntiVirusScanDoing.class));
			break;
		case R.id.main_update:
			new DatabaseUpdate(this).start();
			break;
		case R.id.main_contacts:
			startActivity(new Intent(this, ContactGuide.class));
			break;
		case R.id.main_exit:
			CommonUtils.exitApp(this);
			break;
		default:
			break;
		}
	}
}
