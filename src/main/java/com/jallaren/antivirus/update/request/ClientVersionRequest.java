/*
 * Command 16 request: the base header and device blocks, then a VirusInfo element carrying
 * ClientVersion from the values (empty when that key is absent), then the closing tag.
 */
package com.jallaren.antivirus.update.request;

import android.content.ContentValues;

import com.jallaren.antivirus.Codec;

public class ClientVersionRequest extends BaseRequest {
	private ContentValues values;

	public ClientVersionRequest(ContentValues values) {
		super(values);
		this.values = values;
		super.setCommand("16");
	}

	@Override
	public String build() {
		appendHeader();
		appendMobileInfo();
		buffer.append("\n\t<VirusInfo>").append("\n\t\t");
		buffer.append("<ClientVersion>");
		if(values.containsKey("ClientVersion"))
		{
			buffer.append(values.getAsString("ClientVersion"));
		}
		buffer.append("</ClientVersion>").append("\n\t");
		buffer.append("</VirusInfo>").append("\n");
		buffer.append("</Request>");
		return buffer.toString();
	}

	@Override
	public byte[] encode() {
		return Codec.encode(build().getBytes());
	}
}
