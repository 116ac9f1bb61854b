package com.jallaren.antivirus;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the protection switch and the virus database dates in the app's preferences.
 */
public class ProtectionController {
	/** The date of the database that ships with the app (res/raw/nqvdb.db). */
	private static final String SHIPPED_DB_DATE = "2011-06-01";

	private SharedPreferences settings;

	public ProtectionController(Context context) {
		settings = context.getSharedPreferences("protection", Context.MODE_PRIVATE);
	}

	public boolean isEnabled() {
		return settings.getBoolean("enabled", false);
	}

	public void setEnabled(boolean enabled) {
		settings.edit().putBoolean("enabled", enabled).commit();
	}

	public String getCurrentDbDate() {
		return settings.getString("current_db_date", SHIPPED_DB_DATE);
	}

	public void setCurrentDbDate(String date) {
		settings.edit().putString("current_db_date", date).commit();
	}

	/** The date of a downloaded database not yet applied; empty until a download. */
	public String getDatabaseLoadDate() {
		return settings.getString("db_load_date", "");
	}

	public void setDatabaseLoadDate(String date) {
		settings.edit().putString("db_load_date", date).commit();
	}

	public String getDatabasePath() {
		return settings.getString("db_path", "");
	}

	public void setDatabasePath(String path) {
		settings.edit().putString("db_path", path).commit();
	}

	public void setScanDate(String date) {
		settings.edit().putString("scan_date", date).commit();
	}
}
