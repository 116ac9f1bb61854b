/*
 * Holds the icon and title views of one backup guide row, together with the screen that owns it.
 */
package com.jallaren.antivirus.contact;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one ContactBackupGuide row.
 */
class BackupGuideItemHolder {
	final ContactBackupGuide contactBackupGuide;
	ImageView icon;
	TextView title;

	BackupGuideItemHolder(ContactBackupGuide contactBackupGuide) {
		this.contactBackupGuide = contactBackupGuide;
	}
}
