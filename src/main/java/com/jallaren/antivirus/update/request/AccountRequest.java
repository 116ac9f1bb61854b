package com.jallaren.antivirus.update.request;

import android.content.ContentValues;

/** An account request (register, login, change password, upload or download of the contacts backup) with the user's fields. */
public class AccountRequest extends BaseRequest {
	private static final String[] FIELDS = {"UserName", "Password", "NewPassword", "Data"};
	private ContentValues values;

	public AccountRequest(ContentValues values, int command) {
		super(values);
		this.values = values;
		super.setCommand(String.valueOf(command));
	}

	@Override
	public String build() {
		appendHeader();
		appendMobileInfo();
		buffer.append("\t<AccountInfo>\n");
		for (String field : FIELDS) {
			if (values.containsKey(field)) {
				buffer.append("\t\t<").append(field).append('>').append(values.getAsString(field))
						.append("</").append(field).append(">\n");
			}
		}
		buffer.append("\t</AccountInfo>\n</Request>");
		return buffer.toString();
	}
}
