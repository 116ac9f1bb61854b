package com.jallaren.antivirus.contact;

/**
 * The user-details screen a login closes; nothing here opens it, so its instance stays null.
 */
class ContactUserComplete {
	static ContactUserComplete instance;
}
