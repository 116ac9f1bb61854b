/*
 * Holds the icon and title views of one ContactRestoreGuide row, together with the activity that
 * shows the row.
 */
package com.jallaren.antivirus.contact;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one ContactRestoreGuide row.
 */
class RestoreGuideItemHolder {
	final ContactRestoreGuide contactRestoreGuide;
	ImageView icon;
	TextView title;

	RestoreGuideItemHolder(ContactRestoreGuide contactRestoreGuide) {
		this.contactRestoreGuide = contactRestoreGuide;
	}
}
