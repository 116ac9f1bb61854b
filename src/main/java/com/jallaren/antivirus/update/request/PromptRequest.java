/*
 * Command 19 request. Unlike the base class, its appendMobileInfo stops after ClientInfo, and
 * build then calls appendServiceInfo. That method writes ServiceInfo with an extra SN element read
 * through CommonUtils from the Context. The device fields use the same fallbacks as the base
 * class.
 */
package com.jallaren.antivirus.update.request;

import android.content.ContentValues;
import android.content.Context;

import com.jallaren.antivirus.Codec;
import com.jallaren.antivirus.DeviceConstants;
import com.jallaren.antivirus.common.CommonUtils;

public class PromptRequest extends BaseRequest
{

    /**
     * Used only to read the SN value in appendServiceInfo.
     */
    private Context context;

    private ContentValues values;

    public PromptRequest(ContentValues data, Context cxt)
    {
        super(data);
        values = data;
        context = cxt;
        super.setCommand("19");
    }

    @Override
    public String build()
    {
        appendHeader();
        appendMobileInfo();
        appendServiceInfo();
        buffer.append("</Request>");
        return buffer.toString();
    }

    @Override
    public byte[] encode()
    {
        return Codec.encode(build().getBytes());
    }

    /**
     * Writes the same MobileInfo and ClientInfo as the base version but leaves out ServiceInfo, so
     * build can emit its own; the two overrides must be called in build's order.
     */
    @Override
    public void appendMobileInfo()
    {

        buffer.append("\t<MobileInfo>").append("\n");
        buffer.append("\t\t<Model>").append(DeviceConstants.model).append("</Model>").append("\n");
        buffer.append("\t\t<Language>").append("31").append("</Language>").append(
                "\n");
        buffer.append("\t\t<Country>").append("86").append("</Country>").append(
                "\n");

        buffer.append("\t\t<IMEI>");
        if (values.getAsString("IMEI") != null)
        {
            buffer.append(values.getAsString("IMEI"));
        }
        buffer.append("</IMEI>").append("\n");

        buffer.append("\t\t<IMSI>");
        if (values.getAsString("IMSI") != null)
        {
            buffer.append(values.getAsString("IMSI"));
        }

        buffer.append("</IMSI>").append("\n");

        buffer.append("\t\t<SMSCenter>");
        // SC, CellID, LAC and APN default to "1" when absent or empty, while IMEI and IMSI are
        // simply left empty.
        if (values.containsKey("SC") && !values.getAsString("SC").equals(""))
        {
            buffer.append(values.getAsString("SC"));
        }
        else
        {
            buffer.append("1");
        }
        buffer.append("</SMSCenter>").append("\n");

        buffer.append("\t\t<CellID>");
        if (values.containsKey("CellID") && !values.getAsString("CellID").equals(""))
        {
            buffer.append(values.getAsString("CellID"));
        }
        else
        {
            buffer.append("1");
        }
        buffer.append("</CellID>").append("\n");

        buffer.append("\t\t<LAC>");
        if (values.containsKey("LAC") && !values.getAsString("LAC").equals(""))
        {
            buffer.append(values.getAsString("LAC"));
        }
        else
        {
            buffer.append("1");
        }
        buffer.append("</LAC>").append("\n");

        buffer.append("\t\t<APN>");
        if (values.containsKey("APN") && !values.getAsString("APN").equals(""))
        {
            buffer.append(values.getAsString("APN"));
        }
        else
        {
            buffer.append("1");
        }
        buffer.append("</APN>").append("\n");
        buffer.append("\t</MobileInfo>").append("\n").append("\t");

        buffer.append("<ClientInfo>\n\t\t<SoftLanguage>").append(CommonUtils.getLanguageCode()).append("</SoftLanguage>\n");
        buffer.append("\t\t<PlatformID>").append(
                "351").append("</PlatformID>").append(
                "\n");
        buffer.append("\t\t<EditionID>").append(
                String.valueOf(DeviceConstants.editionId)).append("</EditionID>").append(
                "\n");
        buffer.append("\t\t<SubCoopID>").append("202910").append("</SubCoopID>").append(
                "\n");
        // No trailing tab here, because appendServiceInfo writes its own leading tab.
        buffer.append("\t</ClientInfo>").append("\n");

    }

    /**
     * Writes UID (empty when absent), Business 101 and SN; the business text matches what the base
     * class writes.
     */
    public void appendServiceInfo()
    {
        buffer.append("\t<ServiceInfo>").append("\n");
        buffer.append("\t\t<UID>");
        if (values.containsKey("UID"))
        {
            buffer.append(values.getAsString("UID"));
            
        }
        buffer.append("</UID>").append("\n");
        buffer.append("\t\t<Business>").append(String.valueOf(101)).append(
        "</Business>").append("\n");
        buffer.append("\t\t").append("<SN>");
        // A null from readEmbeddedString would appear as the text null, because
        // StringBuffer.append writes null that way.
        String serialNumber = CommonUtils.readEmbeddedString(context);
        buffer.append(serialNumber);
        buffer.append("</SN>").append("\n").append("\t");
        buffer.append("</ServiceInfo>").append("\n");
    }
}
