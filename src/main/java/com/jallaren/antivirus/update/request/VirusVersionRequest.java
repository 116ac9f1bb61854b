/*
 * Command 11 request that adds a VirusInfo element with the VirusVersion value, empty when that
 * key is absent, after the base device blocks.
 */
package com.jallaren.antivirus.update.request;

import android.content.ContentValues;

import com.jallaren.antivirus.Codec;

public class VirusVersionRequest extends BaseRequest {

	private ContentValues values;

	public VirusVersionRequest(ContentValues values) {
		super(values);
		this.values = values;
		super.setCommand("11");
	}

	@Override
	public String build() {
		appendHeader();
		appendMobileInfo();
		buffer.append("\n\t<VirusInfo>").append("\n\t\t");
		buffer.append("<VirusVersion>");
		if (values.containsKey("VirusVersion")) {
			buffer.append(values.getAsString("VirusVersion"));
		}
		buffer.append("</VirusVersion>").append("\n\t");
		buffer.append("</VirusInfo>").append("\n");
		buffer.append("</Request>");
		return buffer.toString();
	}

	@Override
	public byte[] encode() {
		return Codec.encode(build().getBytes());
	}
}
