package com.jallaren.antivirus.contact;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one ContactGuide row.
 */
class GuideItemHolder {
	final ContactGuide contactGuide;
	ImageView icon;
	TextView title;

	GuideItemHolder(ContactGuide contactGuide) {
		this.contactGuide = contactGuide;
	}
}
