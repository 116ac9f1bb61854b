/*
 * Shows a found virus taken from the intent extras name, path, virusname and type, and offers
 * remove or close. Remove passes the rebuilt VirusInfo to ScanThread.removeVirus and toasts the
 * result using the scan screen's text mapping.
 */
package com.jallaren.antivirus.antivirus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mymobileprotection20.R;

/**
 * Tells of a virus the install monitor found, and offers to remove it.
 */
public class MonitorVirusTip extends Activity implements View.OnClickListener {
	private VirusInfo virus = new VirusInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.virus_tip);
		Intent intent = getIntent();
		virus.name = intent.getStringExtra("name");
		virus.path = intent.getStringExtra("path");
		virus.virusName = intent.getStringExtra("virusname");
		// With no type extra, the virus is taken as an installed app (2).
		virus.type = intent.getIntExtra("type", 2);
		((TextView) findViewById(R.id.virus_tip_text)).setText(getString(R.string.text_virus_tip,
				virus.name, virus.path, virus.virusName));
		findViewById(R.id.virus_tip_remove).setOnClickListener(this);
		findViewById(R.id.virus_tip_close).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.virus_tip_remove) {
			int result = ScanThread.removeVirus(virus, this);
			Toast.makeText(this, AntiVirusScanDoing.removeResultText(result), Toast.LENGTH_LONG).show();
		}
		// Runs for both buttons, after the toast is queued, so the toast still shows once the
		// screen is gone.
		finish();
	}
}
