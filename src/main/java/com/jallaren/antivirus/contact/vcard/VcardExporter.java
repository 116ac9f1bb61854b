/*
 * Drives one vCard export. init() collects the raw contacts to write, the caller then loops
 * exportNext() until isDone(), and terminate() closes the writer. setWriter must be called before
 * the first exportNext, and getCount gives the loop's length for progress. With removeRepeat,
 * isDistinct compares each raw contact, kind by kind, with the first raw contact of the same
 * display name. ContactDataReader's checks record differing ones in the static distinctList, which
 * reset() empties between exports.
 */
package com.jallaren.antivirus.contact.vcard;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Exports the raw contacts one by one through a VcardWriter. With removeRepeat, a raw contact
 * that is not the first of its name is exported only when one of ContactDataReader's checks puts
 * it in the distinct list, that is when it holds data its first namesake lacks.
 */
public class VcardExporter {
    /**
     * Both placeholders are filled by args() with a raw contact id and a mimetype, so each load
     * reads one kind of row for one raw contact.
     */
    private static final String SELECTION = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?";

    /** Raw contacts the checks kept apart in this export. */
    private static final List distinctList = new ArrayList();

    private final ContactDataReader reader;
    private final boolean removeRepeat;
    /**
     * Filled once by init(); index walks it from 0, and isDone compares the two.
     */
    private final List exportList = new ArrayList();
    /**
     * The same map is handed to loadContactData for every contact and then passed to the writer.
     */
    private final Map contactData = new HashMap();
    private VcardWriter writer;
    private int index;
    /**
     * Stays empty until a failure. init sets it from a caught exception, and VcardWriter sets it
     * when writing or closing fails.
     */
    String errorReason = "";

    /** Only the default type, vCard 3.0, is written. */
    public VcardExporter(Context context, String vcardType, boolean removeRepeat) {
        // Only the content resolver is kept from the context; the reader runs every query through
        // it.
        reader = new ContactDataReader(context.getContentResolver());
        this.removeRepeat = removeRepeat;
    }

    /**
     * distinctList is static and shared by every exporter, so reset() is what empties it between
     * exports.
     */
    public static void reset() {
        distinctList.clear();
    }

    public void setWriter(VcardWriter writer) {
        this.writer = writer;
    }

    /** Lists every raw contact with data, in the order of its first data row. */
    public boolean init() {
        Map crs = new LinkedHashMap();
        try {
            // The LinkedHashMap keeps insertion order, so contacts are exported in the order
            // loadRawContacts adds them.
            reader.loadRawContacts(crs, null, null);
            for (Object o : crs.values()) {
                RawContactInfo rci = (RawContactInfo) o;
                // Without removeRepeat every raw contact is listed. With it, isDistinct decides,
                // and all its comparison queries run here in init rather than during export.
                if (!removeRepeat || isDistinct(rci)) {
                    exportList.add(rci);
                }
            }
        } catch (RuntimeException e) {
            // Only RuntimeExceptions are caught; exportList may then still hold the contacts added
            // before the failure.
            errorReason = e.getLocalizedMessage();
            return false;
        }
        return true;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public int getCount() {
        return exportList.size();
    }

    public boolean isDone() {
        return index >= exportList.size();
    }

    /**
     * Callers must check isDone first. index is advanced before the write, so a failed write still
     * moves on to the next contact, and a call past the end throws IndexOutOfBoundsException.
     */
    public boolean exportNext() {
        RawContactInfo rci = (RawContactInfo) exportList.get(index++);
        // The lookup uses the contact id, not the raw contact id of the listed entry.
        reader.loadContactData(contactData, rci.contactId);
        return writer.write(contactData);
    }

    /**
     * Does nothing when no writer was set.
     */
    public void terminate() {
        if (writer != null) {
            writer.close();
        }
    }

    /**
     * Returns true when the raw contact has no display name. It also returns true when
     * queryFirstInt finds no namesake (a negative result) or returns this raw contact's own id.
     * Otherwise it loads both raw contacts' rows for each of ten kinds and lets the reader's
     * checks add rid to distinctList. Example: raw contacts 5 and 9 are both named Ann and the
     * query returns 5; if 9 has a phone that 5 lacks, checkSamePhone lists 9, and 9 is exported.
     */
    private boolean isDistinct(RawContactInfo rci) {
        String rid = rci.rawContactId;
        if (TextUtils.isEmpty(rci.displayName)) {
            return true;
        }
        // The result is compared below with this raw contact's id as a string; a negative result
        // is treated as no namesake.
        int first = reader.queryFirstInt(Data.MIMETYPE + "=? AND " + Data.DISPLAY_NAME + "=?",
                new String[] {StructuredName.CONTENT_ITEM_TYPE, rci.displayName});
        if (first < 0 || rid.equals(String.valueOf(first))) {
            return true;
        }
        // Each kind loads this raw contact's rows under "f" and the first one's under "g" of a
        // fresh map, since the loaders leave an inner map as it was when no row matches.
        String fid = String.valueOf(first);
        Map hs = new HashMap();
        reader.loadNameInfos(hs, "f", SELECTION, args(rid, StructuredName.CONTENT_ITEM_TYPE));
        reader.loadNameInfos(hs, "g", SELECTION, args(fid, StructuredName.CONTENT_ITEM_TYPE));
        // Each of this raw contact's names is checked against the full set of the namesake's
        // names.
        for (Object ni : get(hs, "f").values()) {
            reader.checkSameName(rid, distinctList, (NameInfo) ni, get(hs, "g"));
        }
        hs = new HashMap();
        reader.loadPhoneInfos(hs, "f", new HashMap(), SELECTION,
                args(rid, Phone.CONTENT_ITEM_TYPE));
        reader.loadPhoneInfos(hs, "g", new HashMap(), SELECTION,
                args(fid, Phone.CONTENT_ITEM_TYPE));
        reader.checkSamePhone(rid, distinctList, get(hs, "f"), get(hs, "g"));
        hs = new HashMap();
        reader.loadPostalInfos(hs, "f", SELECTION, args(rid, StructuredPostal.CONTENT_ITEM_TYPE));
        reader.loadPostalInfos(hs, "g", SELECTION, args(fid, StructuredPostal.CONTENT_ITEM_TYPE));
        reader.checkSamePostal(rid, distinctList, get(hs, "f"), get(hs, "g"));
        hs = new HashMap();
        reader.loadEmailInfos(hs, "f", SELECTION, args(rid, Email.CONTENT_ITEM_TYPE));
        reader.loadEmailInfos(hs, "g", SELECTION, args(fid, Email.CONTENT_ITEM_TYPE));
        reader.checkSameEmail(rid, distinctList, get(hs, "f"), get(hs, "g"));
        hs = new HashMap();
        reader.loadImInfos(hs, "f", SELECTION, args(rid, Im.CONTENT_ITEM_TYPE));
        reader.loadImInfos(hs, "g", SELECTION, args(fid, Im.CONTENT_ITEM_TYPE));
        reader.checkSameIm(rid, distinctList, get(hs, "f"), get(hs, "g"));
        hs = new HashMap();
        reader.loadWebsiteInfos(hs, "f", SELECTION, args(rid, Website.CONTENT_ITEM_TYPE));
        reader.loadWebsiteInfos(hs, "g", SELECTION, args(fid, Website.CONTENT_ITEM_TYPE));
        reader.checkSameWebsite(rid, distinctList, get(hs, "f"), get(hs, "g"));
        hs = new HashMap();
        reader.loadOrganizationInfos(hs, "f", SELECTION, args(rid, Organization.CONTENT_ITEM_TYPE));
        reader.loadOrganizationInfos(hs, "g", SELECTION, args(fid, Organization.CONTENT_ITEM_TYPE));
        reader.checkSameOrganization(rid, distinctList, get(hs, "f"), get(hs, "g"));
        hs = new HashMap();
        reader.loadEventInfos(hs, "f", SELECTION, args(rid, Event.CONTENT_ITEM_TYPE));
        reader.loadEventInfos(hs, "g", SELECTION, args(fid, Event.CONTENT_ITEM_TYPE));
        reader.checkSameEvent(rid, distinctList, get(hs, "f"), get(hs, "g"));
        hs = new HashMap();
        reader.loadNicknameInfos(hs, "f", SELECTION, args(rid, Nickname.CONTENT_ITEM_TYPE));
        reader.loadNicknameInfos(hs, "g", SELECTION, args(fid, Nickname.CONTENT_ITEM_TYPE));
        // Nicknames and relations have no kind-specific check; both go through checkSameKeys.
        reader.checkSameKeys(rid, distinctList, get(hs, "f"), get(hs, "g"));
        // Relations are loaded without an inner key, so two separate maps take the place of f and
        // g in one map.
        Map fh = new HashMap();
        Map gh = new HashMap();
        reader.loadRelationInfos(fh, SELECTION, args(rid, Relation.CONTENT_ITEM_TYPE));
        reader.loadRelationInfos(gh, SELECTION, args(fid, Relation.CONTENT_ITEM_TYPE));
        reader.checkSameKeys(rid, distinctList, fh, gh);
        // The answer rests on the shared list, so a rid added earlier and not cleared by reset()
        // also counts as distinct.
        return distinctList.contains(rid);
    }

    private static String[] args(String rawContactId, String mimeType) {
        return new String[] {rawContactId, mimeType};
    }

    /**
     * A kind with no matching rows leaves no inner map, so an empty map is returned and the checks
     * always receive a non-null map.
     */
    private static Map get(Map hs, String key) {
        Map m = (Map) hs.get(key);
        return m != null ? m : new HashMap();
    }
}
