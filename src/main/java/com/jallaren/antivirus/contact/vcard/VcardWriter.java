/*
 * Turns one contact's grouped Data rows into vCard 3.0 text. write() builds the whole card in a
 * StringBuilder, kind by kind. It uses line() to drop empty values and fold long ones, join() for
 * structured values and escape() for each value, then writes the card in one call to a UTF-8
 * writer over the stream. Failures are not thrown: they go into the exporter's errorReason, and
 * write signals them by returning false. close() must run once at the end, through
 * VcardExporter.terminate.
 */
package com.jallaren.antivirus.contact.vcard;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Writes one vCard 3.0 per contact from the rows ContactDataReader.loadContactData groups by
 * mimetype; the values are those of DATA_PROJECTION (data1, data2, ...).
 */
public class VcardWriter {
    /**
     * Indexed by the row's data2 type number. type() never uses index 0, so a type of 0, -1 or
     * past the table writes no TYPE parameter. Example: data2 2 gives ;TYPE=CELL.
     */
    private static final String[] PHONE_TYPES = {"", "HOME", "CELL", "WORK", "WORK,FAX", "HOME,FAX",
            "PAGER", "VOICE"};
    private static final String[] EMAIL_TYPES = {"", "HOME", "WORK", "INTERNET", "CELL"};
    private static final String[] POSTAL_TYPES = {"", "HOME", "WORK"};
    /**
     * Indexed by the IM protocol in data5, so 0 gives X-AIM. Protocols below 0 or past the table,
     * including the custom protocol -1, fall back to X-IM.
     */
    private static final String[] IM_NAMES = {"X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME",
            "X-QQ", "X-GOOGLE-TALK", "X-ICQ", "X-JABBER"};

    private final VcardExporter exporter;
    private final Writer writer;

    public VcardWriter(VcardExporter exporter, OutputStream out) {
        this.exporter = exporter;
        // The stream is wrapped, so closing this writer also closes the stream.
        writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    }

    /** Writes the contact; on failure the exporter's error reason says why. */
    boolean write(Map cdh) {
        StringBuilder sb = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        // rows() returns null for a kind missing from the map, and a for-each over null throws
        // NullPointerException, so the map must hold a list for every kind read here.
        for (ContentValues cv : rows(cdh, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
            line(sb, "FN", data1(cv));
            // N is family;given;middle;prefix;suffix, taken from data3, data2, data5, data4 and
            // data6 of the structured name row.
            line(sb, "N", join(cv, Data.DATA3, Data.DATA2, Data.DATA5, Data.DATA4, Data.DATA6));
        }
        for (ContentValues cv : rows(cdh, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
            line(sb, "NICKNAME", data1(cv));
        }
        for (ContentValues cv : rows(cdh, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
            line(sb, "TEL" + type(PHONE_TYPES, cv), data1(cv));
        }
        for (ContentValues cv : rows(cdh, CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
            line(sb, "EMAIL" + type(EMAIL_TYPES, cv), data1(cv));
        }
        for (ContentValues cv : rows(cdh, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
            // po box; extended; street; city; region; postcode; country
            line(sb, "ADR" + type(POSTAL_TYPES, cv), join(cv, Data.DATA5, Data.DATA6, Data.DATA4,
                    Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10));
        }
        for (ContentValues cv : rows(cdh, CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {
            // A missing or non-numeric protocol parses to -1 and so is written as X-IM.
            int protocol = parse(cv.getAsString(Data.DATA5));
            line(sb, protocol >= 0 && protocol < IM_NAMES.length ? IM_NAMES[protocol] : "X-IM",
                    data1(cv));
        }
        for (ContentValues cv : rows(cdh, CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
            line(sb, "URL", data1(cv));
        }
        for (ContentValues cv : rows(cdh, CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
            int type = parse(cv.getAsString(Data.DATA2));
            // Only the birthday type becomes BDAY. Any other type, or -1 when data2 is missing or
            // not a number, is written as X-EVENT with that number.
            line(sb, type == CommonDataKinds.Event.TYPE_BIRTHDAY ? "BDAY" : "X-EVENT;TYPE=" + type,
                    data1(cv));
        }
        for (ContentValues cv : rows(cdh, CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
            // ORG is company;department from data1 and data5; TITLE comes from data4.
            line(sb, "ORG", join(cv, Data.DATA1, Data.DATA5));
            line(sb, "TITLE", escape(cv.getAsString(Data.DATA4)));
        }
        for (ContentValues cv : rows(cdh, CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
            line(sb, "NOTE", data1(cv));
        }
        for (ContentValues cv : rows(cdh, CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
            byte[] photo = cv.getAsByteArray(Data.DATA15);
            // Photo rows without a blob in data15 are skipped; the image is encoded as one Base64
            // line, which line() then folds.
            if (photo != null) {
                line(sb, "PHOTO;ENCODING=b", Base64.encodeToString(photo, Base64.NO_WRAP));
            }
        }
        sb.append("END:VCARD\r\n");
        try {
            // The card is written only as a whole after it is built. Nothing is flushed here, so
            // output may stay buffered until close().
            writer.write(sb.toString());
            return true;
        } catch (IOException e) {
            // A false return tells the exporter the card was not written; the message is left in
            // its errorReason.
            exporter.errorReason = e.getLocalizedMessage();
            return false;
        }
    }

    /**
     * close has no return value, so a failure while closing is only recorded in the exporter's
     * errorReason.
     */
    void close() {
        try {
            writer.close();
        } catch (IOException e) {
            exporter.errorReason = e.getLocalizedMessage();
        }
    }

    private static List<ContentValues> rows(Map cdh, String mimeType) {
        // The cast is unchecked: each mimetype key is expected to map to a List of ContentValues,
        // and an absent kind gives null.
        return (List<ContentValues>) cdh.get(mimeType);
    }

    /**
     * Returns -1 for null or non-numeric text, which each caller treats as no known type.
     */
    private static int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String type(String[] names, ContentValues cv) {
        int type = parse(cv.getAsString(Data.DATA2));
        return type > 0 && type < names.length ? ";TYPE=" + names[type] : "";
    }

    /** Appends a property, folded at 75 characters; empty values are left out. */
    private static void line(StringBuilder sb, String name, String value) {
        // A value made only of separators, such as ;;;; from join() over five empty fields, counts
        // as empty and writes no line.
        if (TextUtils.isEmpty(value) || value.replace(";", "").isEmpty()) {
            return;
        }
        String text = name + ":" + value;
        // The first line holds 75 characters and each later one 74 after its leading space, so
        // each physical line is at most 75 long. Example: 160 characters give 75, then a space and
        // 74, then a space and 11.
        for (int i = 0, n = 75; i < text.length(); i += n, n = 74) {
            sb.append(i > 0 ? " " : "").append(text, i, Math.min(i + n, text.length()))
                    .append("\r\n");
        }
    }

    private static String join(ContentValues cv, String... keys) {
        String[] parts = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            parts[i] = escape(cv.getAsString(keys[i]));
        }
        // Null or empty parts stay as empty fields, so field positions are kept; five empty parts
        // join to ;;;;.
        return TextUtils.join(";", parts);
    }

    private static String data1(ContentValues cv) {
        return escape(cv.getAsString(Data.DATA1));
    }

    /**
     * The backslash is escaped first so that the backslashes added for semicolons, commas and
     * newlines are not doubled again. null becomes an empty string, which line() then skips.
     */
    private static String escape(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace(";", "\\;")
                .replace(",", "\\,").replace("\n", "\\n");
    }
}
