/*
 * Reads contact data from the Android contacts provider through a ContentResolver and compares
 * per-field maps of two contacts to decide whether a raw contact id differs. Each load method runs
 * one query, gets or creates an inner map under a caller-chosen key (clearing it only when rows
 * come back), and files each row under one of its fields, so rows sharing that value collapse to
 * the last one. Each check method reads maps or NameInfo objects of the same kinds the loaders
 * build, and appends the given raw id to the caller's list at most once, on the first difference
 * it finds. An OutOfMemoryError inside a loader is swallowed, and the row count reached so far is
 * returned.
 */
package com.jallaren.antivirus.contact.vcard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import com.jallaren.antivirus.common.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no state beyond the resolver, so one instance can serve many loads. Results live only in
 * the maps and lists that callers pass in and keep.
 */
public class ContactDataReader {

    /**
     * Every query in this class goes through this resolver. A null resolver would throw on the
     * first query, because the try blocks catch only OutOfMemoryError.
     */
    private final ContentResolver resolver;

    /**
     * Stores the resolver as given. Nothing is queried until one of the load or query methods is
     * called.
     */
    public ContactDataReader(final ContentResolver r) {
        resolver = r;
    }

    /**
     * Returns column 0 of the first matching Data row, or -1 when the cursor is null, the query
     * matches no rows, or an OutOfMemoryError is caught. Because the sort order names the
     * projected column with no direction, SQL sorts ascending, so the result is the lowest value
     * among the matches. For example, matches 42 and 17 give 17.
     */
    public int queryFirstInt(final String selection, final String[] selargs) {
        int value = -1;

        try {

            // The cursor is closed only on the non-null path below. The caller's selection and
            // arguments are passed through unchanged.
            Cursor cur = resolver.query(ContactsContract.Data.CONTENT_URI,
                    ContactColumns.ID_PROJECTION, selection, selargs, ContactColumns.ID_PROJECTION[0]);


            if (cur != null) {
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    value = cur.getInt(0);
                } else {
                    value = -1;
                }
                cur.close();
            } else {
                value = -1;
            }
        } catch (OutOfMemoryError ome) {

        }
        return value;
    }

    /**
     * Resets eleven mime-type lists in cdh and then fills them with one ContentValues per Data row
     * of the contact whose id is cid. The return value counts every row the cursor yields,
     * including rows whose mime type is empty or not one of the eleven, which are built but stored
     * nowhere. For example, three rows (a name, a phone and one of another type) leave one entry
     * each in the name and phone lists and return 3.
     */
    public int loadContactData(final Map cdh, final String cid) {
        int size = 0;
        int fldSize = ContactColumns.DATA_PROJECTION.length;
        // The contact id goes in as a bound argument rather than being joined into the string, so
        // cid is not parsed as SQL.
        String selection = "contact_id=?";
        String[] selargs = {cid};
        Cursor cur = null;

        try {
            // Initialize: name, phone, address, email, ...
            List list;

            // Each of the eleven keys is made to map to an empty list before the query runs. A
            // list left from an earlier contact is cleared in place, so a caller holding it sees
            // it emptied. This means a contact with no rows still leaves empty lists behind rather
            // than stale ones, and the add calls further down never meet a null list.
            list = (List) cdh.get(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            if (list == null) {
                list = new ArrayList();
                cdh.put(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                        list);
            } else {
                list.clear();
            }
            list = (List) cdh.get(CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
            if (list == null) {
                list = new ArrayList();
                cdh.put(CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, list);
            } else {
                list.clear();
            }
            list = (List) cdh.get(CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            if (list == null) {
                list = new ArrayList();
                cdh.put(CommonDataKinds.Phone.CONTENT_ITEM_TYPE, list);
            } else {
                list.clear();
            }
            list = (List) cdh.get(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            if (list == null) {
                list = new ArrayList();
                cdh.put(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                        list);
            } else {
                list.clear();
            }
            list = (List) cdh.get(CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            if (list == null) {
                list = new ArrayList();
                cdh.put(CommonDataKinds.Email.CONTENT_ITEM_TYPE, list);
            } else {
                list.clear();
            }
            list = (List) cdh.get(CommonDataKinds.Im.CONTENT_ITEM_TYPE);
            if (list == null) {
                list = new ArrayList();
                cdh.put(CommonDataKinds.Im.CONTENT_ITEM_TYPE, list);
            } else {
                list.clear();
            }
            list = (List) cdh.get(CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            if (list == null) {
                list = new ArrayList();
                cdh.put(CommonDataKinds.Website.CONTENT_ITEM_TYPE, list);
            } else {
                list.clear();
            }
            list = (List) cdh.get(CommonDataKinds.Event.CONTENT_ITEM_TYPE);
            if (list == null) {
                list = new ArrayList();
                cdh.put(CommonDataKinds.Event.CONTENT_ITEM_TYPE, list);
            } else {
                list.clear();
            }
            list = (List) cdh.get(CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            if (list == null) {
                list = new ArrayList();
                cdh.put(CommonDataKinds.Organization.CONTENT_ITEM_TYPE, list);
            } else {
                list.clear();
            }
            list = (List) cdh.get(CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            if (list == null) {
                list = new ArrayList();
                cdh.put(CommonDataKinds.Photo.CONTENT_ITEM_TYPE, list);
            } else {
                list.clear();
            }
            list = (List) cdh.get(CommonDataKinds.Note.CONTENT_ITEM_TYPE);
            if (list == null) {
                list = new ArrayList();
                cdh.put(CommonDataKinds.Note.CONTENT_ITEM_TYPE, list);
            } else {
                list.clear();
            }

            // Query all rows with given contact id
            cur = resolver.query(ContactsContract.Data.CONTENT_URI,
                    ContactColumns.DATA_PROJECTION, selection, selargs, null);

            // A null cursor or zero rows skips straight to the finally block, so the method
            // returns 0 with all eleven lists empty.
            if (cur != null) {
                int cnt = cur.getCount();
                if (cnt > 0) {
                    cur.moveToFirst();
                    // Reassigned from column 0 on every row, so each row is classified by its own
                    // mime type. The loop relies on DATA_PROJECTION listing the mime type first.
                    String mimeType = "";
                    for (int i = 0; i < cnt; i++) {
                        ContentValues fldHash =
                                new ContentValues();
                        for (int j = 0; j < fldSize; j++) {
                            // Every projected column is copied under its projection name. Values
                            // are read as strings, except the one photo column, so numeric columns
                            // arrive as their string form.
                            if (j == 0) {
                                mimeType = cur.getString(j);
                                fldHash.put(ContactColumns.DATA_PROJECTION[j], mimeType);
                            } else {
                                // Column 20 holds the photo blob for photo rows
                                if (!TextUtils.isEmpty(mimeType) && mimeType.equalsIgnoreCase(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                                        && j == 20) {
                                    fldHash.put(ContactColumns.DATA_PROJECTION[j], cur.getBlob(j));
                                } else {
                                    fldHash.put(ContactColumns.DATA_PROJECTION[j], cur.getString(j));
                                }

                            }
                        }
                        // Matching is case-insensitive, and the first equal type wins. Rows with a
                        // null or empty mime type fall through here without being stored.
                        if (!TextUtils.isEmpty(mimeType)) {
                            if (mimeType.equalsIgnoreCase(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                                list = (List) cdh.get(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                                list.add(fldHash);
                            } else if (mimeType.equalsIgnoreCase(CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)) {
                                list = (List) cdh.get(CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
                                list.add(fldHash);
                            } else if (mimeType.equalsIgnoreCase(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                                list = (List) cdh.get(CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                list.add(fldHash);
                            } else if (mimeType.equalsIgnoreCase(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                                list = (List) cdh.get(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                                list.add(fldHash);
                            } else if (mimeType.equalsIgnoreCase(CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                                list = (List) cdh.get(CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                                list.add(fldHash);
                            } else if (mimeType.equalsIgnoreCase(CommonDataKinds.Im.CONTENT_ITEM_TYPE)) {
                                list = (List) cdh.get(CommonDataKinds.Im.CONTENT_ITEM_TYPE);
                                list.add(fldHash);
                            } else if (mimeType.equalsIgnoreCase(CommonDataKinds.Website.CONTENT_ITEM_TYPE)) {
                                list = (List) cdh.get(CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                                list.add(fldHash);
                            } else if (mimeType.equalsIgnoreCase(CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
                                list = (List) cdh.get(CommonDataKinds.Event.CONTENT_ITEM_TYPE);
                                list.add(fldHash);
                            } else if (mimeType.equalsIgnoreCase(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                                list = (List) cdh.get(CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                                list.add(fldHash);
                            } else if (mimeType.equalsIgnoreCase(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)) {
                                list = (List) cdh.get(CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                                list.add(fldHash);
                            } else if (mimeType.equalsIgnoreCase(CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                                list = (List) cdh.get(CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                                list.add(fldHash);
                            }

                        }

                        // The loop is bounded by getCount, so the result of moveToNext is not
                        // checked. Any row that was read is counted, even if an OutOfMemoryError
                        // then ends the loop.
                        cur.moveToNext();
                        size++;
                    }
                }
            }
        } catch (OutOfMemoryError ome) {

        } finally {
            // Unlike the other loaders, this cursor is closed in a finally block, so it is
            // released even after a caught OutOfMemoryError.
            if (cur != null) {
                cur.close();
            }
        }
        // The count is the number of rows read, not the number stored. After a caught
        // OutOfMemoryError it is the count reached so far, and the lists hold what was added
        // before the error.
        return size;
    }

    /**
     * Builds one NameInfo per matching Data row from columns 0, 4, 5, 6, 7, 8 and 1, and files it
     * in the inner map under the string in column 2. A later row with the same column-2 value
     * replaces the earlier one, but every row is counted. Returns that count.
     */
    public int loadNameInfos(final Map nhs, final String nhsKey, final String selection, final String[] selargs) {
        int size = 0;

        try {
            // Query all rows matching the selection
            Cursor cur = resolver.query(ContactsContract.Data.CONTENT_URI,
                    ContactColumns.NAME_PROJECTION, selection, selargs, ContactColumns.NAME_PROJECTION[0]);

            if (cur != null) {
                int cnt = cur.getCount();
                if (cnt > 0) {
                    cur.moveToFirst();

                    // The inner map is created or cleared only once rows exist. With no rows,
                    // whatever map is already stored under nhsKey keeps its old entries.
                    Map nameHash = (Map) nhs.get(nhsKey);
                    if (nameHash != null) {
                        nameHash.clear();
                    } else {
                        nameHash = new HashMap();
                        nhs.put(nhsKey, nameHash);
                    }

                    for (int i = 0; i < cnt; i++) {
                        NameInfo ni = new NameInfo(cur.getInt(0), cur.getString(4),
                                cur.getString(5), cur.getString(6), cur.getString(7),
                                cur.getString(8), cur.getString(1));

                        // Rows whose column 2 is null all share the single null key a HashMap
                        // allows, so only the last of them is kept.
                        nameHash.put(cur.getString(2), ni);
                        cur.moveToNext();
                        size++;
                    }
                }
                cur.close();
            }
        } catch (OutOfMemoryError ome) {

        }
        return size;
    }

    /**
     * Appends rid to distinctList, and returns at once, at the first entry of repeatNics whose
     * name parts conflict with fni. A conflict is any one of: the joined given-plus-family names
     * are both non-empty and differ ignoring case; the prefixes are both non-empty and differ
     * case-sensitively; or the middle names or suffixes are both non-empty and differ ignoring
     * case. An empty part on either side never counts as a conflict. An empty repeatNics adds
     * nothing, and a null fni throws NullPointerException.
     */
    public void checkSameName(final String rid, final List distinctList, final NameInfo fni, final Map repeatNics) {
        long startTime = System.currentTimeMillis();
        int size = 0;
        try {
            // The full name is the given and family names joined with no separator, trimmed after
            // each append. For example, given " Ann " and family "Lee" become "Ann" and then
            // "AnnLee". So "Ann Lee" and "AnnLee" compare as different strings.
            String fcn = "";
            String gcn = "";
            if (!TextUtils.isEmpty(fni.givenName)) {
                fcn += fni.givenName;
                fcn = fcn.trim();
            }
            if (!TextUtils.isEmpty(fni.familyName)) {
                fcn += fni.familyName;
                fcn = fcn.trim();
            }

            // Compare against each repeated name
            NameInfo ni;
            // Only the values of repeatNics are used, and each is cast to NameInfo, so a value of
            // any other type throws ClassCastException.
            Iterator neti = repeatNics.entrySet().iterator();

            while (neti.hasNext()) {
                size++;
                Map.Entry en = (Map.Entry) neti.next();
                ni = (NameInfo) en.getValue();

                gcn = "";
                if (!TextUtils.isEmpty(ni.givenName)) {
                    gcn += ni.givenName;
                    gcn = gcn.trim();
                }
                if (!TextUtils.isEmpty(ni.familyName)) {
                    gcn += ni.familyName;
                    gcn = gcn.trim();
                }
                // Full names are compared first. A difference here decides the result before the
                // prefix, middle name and suffix are looked at.
                if (!TextUtils.isEmpty(fcn)
                        && !TextUtils.isEmpty(gcn)
                        && !fcn.equalsIgnoreCase(gcn)) {
                    distinctList.add(rid);
                    return;
                }

                // Prefixes alone are compared with equals, so "Dr" and "DR" count as different,
                // while the middle-name and suffix checks ignore case.
                if (!TextUtils.isEmpty(fni.prefix) && !TextUtils.isEmpty(ni.prefix)
                        && !fni.prefix.equals(ni.prefix)) {
                    distinctList.add(rid);
                    return;
                }
                if (!TextUtils.isEmpty(fni.middleName) && !TextUtils.isEmpty(ni.middleName)
                        && !fni.middleName.equalsIgnoreCase(ni.middleName)) {
                    distinctList.add(rid);
                    return;
                }
                if (!TextUtils.isEmpty(fni.suffix) && !TextUtils.isEmpty(ni.suffix)
                        && !fni.suffix.equalsIgnoreCase(ni.suffix)) {
                    distinctList.add(rid);
                    return;
                }
            }
        } finally {
            long endTime = System.currentTimeMillis();
        }
    }

    /**
     * Appends rid to distinctList unless every key of fhs is also a key of ghs. Values are never
     * compared. For example, keys {a,b} against {a,b,c} add nothing, while {a,d} against {a,b,c}
     * add rid when d is reached. An empty fhs never adds rid.
     */
    public void checkSameKeys(final String rid, final List distinctList,
                              final Map fhs, final Map ghs) {
        long startTime = System.currentTimeMillis();
        int size = 0;
        try {
            // This is a shortcut: a map with more keys cannot have all its keys in a smaller one.
            if (fhs.size() > ghs.size()) {
                distinctList.add(rid);
                return;
            }

            String key;
            // Keys are cast to String, so a map with keys of any other type throws
            // ClassCastException here. A null key passes the cast, and containsKey then looks for
            // a null key in the other map.
            Iterator hit = fhs.entrySet().iterator();

            while (hit.hasNext()) {
                size++;
                Map.Entry en = (Map.Entry) hit.next();
                key = (String) en.getKey();
                // The method returns right after the add, so rid appears at most once per call,
                // whatever the number of missing keys.
                if (!ghs.containsKey(key)) {
                    distinctList.add(rid);
                    return;
                }
            }
        } finally {
            long endTime = System.currentTimeMillis();
        }
    }

    /**
     * Uses the same subset-of-keys test as checkSameKeys, and first passes the raw id to
     * CommonUtils.logEvent. For maps built by loadPhoneInfos the keys are trailing eight-character
     * numbers, so two numbers that end in the same eight characters count as the same.
     */
    public void checkSamePhone(final String rid, final List distinctList, final Map fphs, final Map phs) {
        long startTime = System.currentTimeMillis();
        // Logging happens before the comparison, so it runs on every call, whether or not rid ends
        // up in the list.
        CommonUtils.logEvent("vcardcontact", "checkSamePhone: rawId=" + rid);
        int size = 0;
        try {
            // Compare number of fields in two maps
            if (fphs.size() > phs.size()) {
                distinctList.add(rid);
                return;
            }
            // Check each key in two maps
            String key;
            Iterator hit = fphs.entrySet().iterator();

            while (hit.hasNext()) {
                size++;
                Map.Entry en = (Map.Entry) hit.next();
                key = (String) en.getKey();
                if (!phs.containsKey(key)) {
                    distinctList.add(rid);
                    return;
                }
            }
        } finally {
            long endTime = System.currentTimeMillis();
        }
    }

    /**
     * Uses the same subset-of-keys test and logging as checkSamePhone. For maps from
     * loadPostalInfos the keys are the PostalInfo formattedAddress values, so an address matches
     * only on an exact, case-sensitive string.
     */
    public void checkSamePostal(final String rid, final List distinctList, final Map fphs, final Map phs) {
        long startTime = System.currentTimeMillis();
        CommonUtils.logEvent("vcardcontact", "checkSamePostal: rawId=" + rid);
        int size = 0;
        try {
            // Compare number of fields in two maps
            if (fphs.size() > phs.size()) {
                distinctList.add(rid);
                return;
            }
            // Check each key in two maps
            String key;
            Iterator hit = fphs.entrySet().iterator();

            while (hit.hasNext()) {
                size++;
                Map.Entry en = (Map.Entry) hit.next();
                key = (String) en.getKey();
                if (!phs.containsKey(key)) {
                    distinctList.add(rid);
                    return;
                }
            }
        } finally {
            long endTime = System.currentTimeMillis();
        }
    }

    /**
     * Uses the same subset-of-keys test, without logging. For maps from loadEmailInfos the keys
     * are EmailInfo address values, matched exactly and case-sensitively.
     */
    public void checkSameEmail(final String rid, final List distinctList,
                               final Map fehs, final Map eis) {
        long startTime = System.currentTimeMillis();
        int size = 0;
        try {
            // Compare number of fields in two maps
            if (fehs.size() > eis.size()) {
                distinctList.add(rid);
                return;
            }
            // Check each key in two maps
            String key;
            Iterator eit = fehs.entrySet().iterator();

            while (eit.hasNext()) {
                size++;
                Map.Entry en = (Map.Entry) eit.next();
                key = (String) en.getKey();
                if (!eis.containsKey(key)) {
                    distinctList.add(rid);
                    return;
                }
            }
        } finally {
            long endTime = System.currentTimeMillis();
        }
    }

    /**
     * Uses the same subset-of-keys test. For maps from loadImInfos the keys are ImInfo handle
     * values, and differences in other ImInfo fields go unnoticed.
     */
    public void checkSameIm(final String rid, final List distinctList, final Map fihs, final Map ihs) {
        long startTime = System.currentTimeMillis();
        int size = 0;
        try {
            // Compare number of fields in two maps
            if (fihs.size() > ihs.size()) {
                distinctList.add(rid);
                return;
            }
            // Check each key in two maps
            String key;
            Iterator hit = fihs.entrySet().iterator();

            while (hit.hasNext()) {
                size++;
                Map.Entry en = (Map.Entry) hit.next();
                key = (String) en.getKey();
                if (!ihs.containsKey(key)) {
                    distinctList.add(rid);
                    return;
                }
            }
        } finally {
            long endTime = System.currentTimeMillis();
        }
    }

    /**
     * Uses the same subset-of-keys test. For maps from loadWebsiteInfos the keys are the url
     * values, so the type and label carried in each WebsiteInfo play no part.
     */
    public void checkSameWebsite(final String rid, final List distinctList,
                                 final Map fwhs, final Map whs) {
        long startTime = System.currentTimeMillis();
        int size = 0;
        try {
            // Compare number of entries in two maps
            if (fwhs.size() > whs.size()) {
                distinctList.add(rid);
                return;
            }
            // Check each key in two maps
            String key;
            Iterator wit = fwhs.entrySet().iterator();

            while (wit.hasNext()) {
                size++;
                Map.Entry en = (Map.Entry) wit.next();
                key = (String) en.getKey();
                if (!whs.containsKey(key)) {
                    distinctList.add(rid);
                    return;
                }
            }
        } finally {
            long endTime = System.currentTimeMillis();
        }
    }

    /**
     * Uses the same subset-of-keys test. For maps from loadOrganizationInfos the keys are company
     * values, so two entries for the same company with different other fields match.
     */
    public void checkSameOrganization(final String rid, final List distinctList, final Map foghs, final Map ogns) {
        long startTime = System.currentTimeMillis();
        int size = 0;
        try {
            // Compare number of entries in two maps
            if (foghs.size() > ogns.size()) {
                distinctList.add(rid);
                return;
            }
            // Check each key in two maps
            String key;
            Iterator wit = foghs.entrySet().iterator();

            while (wit.hasNext()) {
                size++;
                Map.Entry en = (Map.Entry) wit.next();
                key = (String) en.getKey();
                if (!ogns.containsKey(key)) {
                    distinctList.add(rid);
                    return;
                }
            }
        } finally {
            long endTime = System.currentTimeMillis();
        }
    }

    /**
     * Uses the same subset-of-keys test. For maps from loadEventInfos the keys are start-date
     * strings, and rows with an empty date never reach those maps.
     */
    public void checkSameEvent(final String rid, final List distinctList, final Map fehs, final Map ehs) {
        long startTime = System.currentTimeMillis();
        int size = 0;
        try {
            // Compare number of entries in two maps
            if (fehs.size() > ehs.size()) {
                distinctList.add(rid);
                return;
            }
            // Check each key in two maps
            String key;
            Iterator wit = fehs.entrySet().iterator();

            while (wit.hasNext()) {
                size++;
                Map.Entry en = (Map.Entry) wit.next();
                key = (String) en.getKey();
                if (!ehs.containsKey(key)) {
                    distinctList.add(rid);
                    return;
                }
            }
        } finally {
            long endTime = System.currentTimeMillis();
        }
    }

    /**
     * Queries the phone table and, for every row with a non-empty column 6, files two PhoneInfo
     * copies under the number cut to its last eight characters. One copy goes into pis, which is
     * never cleared here and so builds up across calls; the other goes into the inner map under
     * phsKey. Rows with an empty column 6 are skipped but still counted in the returned size.
     */
    public int loadPhoneInfos(final Map phs, final String phsKey, final Map pis, final String selection, final String[] selargs) {
        int size = 0;

        try {
            // Query all rows matching the selection
            Cursor cur = resolver.query(CommonDataKinds.Phone.CONTENT_URI,
                    ContactColumns.PHONE_PROJECTION, selection, selargs, ContactColumns.PHONE_PROJECTION[0]);

            if (cur != null) {
                int cnt = cur.getCount();
                if (cnt > 0) {
                    cur.moveToFirst();

                    // Get Phones Hash
                    Map phHash = (Map) phs.get(phsKey);
                    if (phHash != null) {
                        phHash.clear();
                    } else {
                        phHash = new HashMap();
                        phs.put(phsKey, phHash);
                    }

                    // Store Phone Hash to Phones
                    for (int i = 0; i < cnt; i++) {
                        // The emptiness test runs before any PhoneInfo is built, so a null or
                        // empty column 6 never reaches the length call below.
                        String sortedPn = cur.getString(6);
                        if (!TextUtils.isEmpty(sortedPn)) {
                            PhoneInfo pi = new PhoneInfo(cur.getInt(0), cur.getInt(4),
                                    cur.getString(5), sortedPn);
                            // The cut is counted in characters, not digits. For example,
                            // "0123456789" has length 10, so substring(2) keeps "23456789". A
                            // number of eight characters or fewer is kept whole.
                            int len = pi.number.length();
                            String lastDigits = "";
                            // Keep only the last 8 characters of the number
                            if (len > 8) {
                                lastDigits = pi.number.substring(len - 8);
                            } else {
                                lastDigits = pi.number;
                            }
                            // Two separate objects are built, so pis and the inner map never share
                            // a PhoneInfo instance, and changing one map's entry leaves the
                            // other's alone.
                            PhoneInfo fpi = new PhoneInfo(cur.getInt(0), cur.getInt(4),
                                    cur.getString(5), lastDigits);
                            PhoneInfo gpi = new PhoneInfo(cur.getInt(0), cur.getInt(4),
                                    cur.getString(5), lastDigits);
                            // Keyed by the cut number, so two numbers with the same last eight
                            // characters collapse to whichever row comes last, in both maps.
                            pis.put(fpi.number, fpi);
                            phHash.put(gpi.number, gpi);
                        }

                        cur.moveToNext();
                        size++;
                    }
                }
                cur.close();
            }
        } catch (OutOfMemoryError ome) {

        }
        return size;
    }

    /**
     * Builds one PostalInfo per row from columns 0, 4 and 5 through 13, filed under its
     * formattedAddress in the inner map at phsKey. Duplicate or null addresses keep only the last
     * row, but every row is counted.
     */
    public int loadPostalInfos(final Map phs, final String phsKey, final String selection, final String[] selargs) {
        int size = 0;

        try {
            // Query all rows matching the selection
            Cursor cur = resolver.query(CommonDataKinds.StructuredPostal.CONTENT_URI,
                    ContactColumns.POSTAL_PROJECTION, selection, selargs, ContactColumns.POSTAL_PROJECTION[0]);

            if (cur != null) {
                int cnt = cur.getCount();
                if (cnt > 0) {
                    cur.moveToFirst();

                    // Get Postals Hash
                    Map phHash = (Map) phs.get(phsKey);
                    if (phHash != null) {
                        phHash.clear();
                    } else {
                        phHash = new HashMap();
                        phs.put(phsKey, phHash);
                    }

                    // Store Postal Hash to Postals
                    for (int i = 0; i < cnt; i++) {
                        PostalInfo pi = new PostalInfo(cur.getInt(0), cur.getInt(4),
                                cur.getString(5), cur.getString(6), cur.getString(7),
                                cur.getString(8), cur.getString(9), cur.getString(10),
                                cur.getString(11), cur.getString(12), cur.getString(13));

                        // There is no emptiness filter here, unlike the phone and event loaders,
                        // so an empty or null address still gets an entry.
                        phHash.put(pi.formattedAddress, pi);
                        cur.moveToNext();
                        size++;
                    }
                }
                cur.close();
            }
        } catch (OutOfMemoryError ome) {

        }
        return size;
    }

    /**
     * Builds one EmailInfo per email row from columns 0, 4, 5 and 6, filed under its address in
     * the inner map at ehsKey. The inner map is replaced in place only when rows are returned.
     */
    public int loadEmailInfos(final Map ehs, final String ehsKey, final String selection, final String[] selargs) {
        int size = 0;

        try {
            // Query all rows matching the selection
            Cursor cur = resolver.query(CommonDataKinds.Email.CONTENT_URI,
                    ContactColumns.EMAIL_PROJECTION, selection, selargs, ContactColumns.EMAIL_PROJECTION[0]);

            if (cur != null) {
                int cnt = cur.getCount();
                if (cnt > 0) {
                    cur.moveToFirst();

                    // Get Emails Hash
                    Map emHash = (Map) ehs.get(ehsKey);
                    if (emHash != null) {
                        emHash.clear();
                    } else {
                        emHash = new HashMap();
                        ehs.put(ehsKey, emHash);
                    }

                    // Store Email Hash to Emails
                    for (int i = 0; i < cnt; i++) {
                        EmailInfo ei = new EmailInfo(cur.getInt(0), cur.getInt(4),
                                cur.getString(5), cur.getString(6));

                        // Rows with the same address collapse to the last one, so the map may hold
                        // fewer entries than the returned count.
                        emHash.put(ei.address, ei);
                        cur.moveToNext();
                        size++;
                    }
                }
                cur.close();
            }
        } catch (OutOfMemoryError ome) {

        }
        return size;
    }

    /**
     * Fills the map in wis under wisKey, keyed by url; duplicate urls keep the last row. The inner
     * map is cleared only when the query returns rows.
     */
    public int loadWebsiteInfos(final Map wis, final String wisKey, final String selection, final String[] selargs) {
        int size = 0;

        try {
            // Query all rows matching the selection
            Cursor cur = resolver.query(ContactsContract.Data.CONTENT_URI,
                    ContactColumns.WEBSITE_PROJECTION, selection, selargs, ContactColumns.WEBSITE_PROJECTION[0]);

            if (cur != null) {
                int cnt = cur.getCount();
                if (cnt > 0) {
                    cur.moveToFirst();

                    // Get Websites Hash
                    Map whHash = (Map) wis.get(wisKey);
                    if (whHash != null) {
                        whHash.clear();
                    } else {
                        whHash = new HashMap();
                        wis.put(wisKey, whHash);
                    }

                    // Store Website Hash to Websites
                    for (int i = 0; i < cnt; i++) {
                        // Column 7 is read as an int and the rest as strings. This order must
                        // match WEBSITE_PROJECTION and the WebsiteInfo constructor.
                        WebsiteInfo wi = new WebsiteInfo(cur.getInt(0), cur.getInt(4),
                                cur.getString(5), cur.getString(6), cur.getInt(7),
                                cur.getString(8));

                        whHash.put(wi.url, wi);
                        cur.moveToNext();
                        size++;
                    }
                }
                cur.close();
            }
        } catch (OutOfMemoryError ome) {
        }
        return size;
    }

    /**
     * Builds one NicknameInfo per matching Data row, filed under its name in the inner map at
     * nhsKey. As with the other loaders, with no rows the existing inner map is left untouched.
     */
    public int loadNicknameInfos(final Map nhs, final String nhsKey, final String selection, final String[] selargs) {
        int size = 0;
        try {
            // Query all rows matching the selection
            Cursor cur = resolver.query(ContactsContract.Data.CONTENT_URI,
                    ContactColumns.NICKNAME_PROJECTION, selection, selargs, ContactColumns.NICKNAME_PROJECTION[0]);

            if (cur != null) {
                int cnt = cur.getCount();
                if (cnt > 0) {
                    cur.moveToFirst();

                    // Get Nickname Hash
                    Map nnmHash = (Map) nhs.get(nhsKey);
                    if (nnmHash != null) {
                        nnmHash.clear();
                    } else {
                        nnmHash = new HashMap();
                        nhs.put(nhsKey, nnmHash);
                    }

                    for (int i = 0; i < cnt; i++) {
                        NicknameInfo ni = new NicknameInfo(cur.getInt(0), cur.getInt(4),
                                cur.getString(5), cur.getString(6));

                        // Equal names collapse to the last row. A null name takes the one null
                        // key.
                        nnmHash.put(ni.name, ni);
                        cur.moveToNext();
                        size++;
                    }
                }
                cur.close();
            }
        } catch (OutOfMemoryError ome) {

        }
        return size;
    }

    /**
     * Builds one OrganizationInfo per matching Data row from columns 0, 4 and 5 through 12, filed
     * under its company in the inner map at ogsKey.
     */
    public int loadOrganizationInfos(final Map oghs, final String ogsKey, final String selection, final String[] selargs) {
        int size = 0;

        try {
            // Query all rows matching the selection
            Cursor cur = resolver.query(ContactsContract.Data.CONTENT_URI,
                    ContactColumns.ORGANIZATION_PROJECTION, selection, selargs, ContactColumns.ORGANIZATION_PROJECTION[0]);

            if (cur != null) {
                int cnt = cur.getCount();
                if (cnt > 0) {
                    cur.moveToFirst();

                    // Get Organizations Hash
                    Map whHash = (Map) oghs.get(ogsKey);
                    if (whHash != null) {
                        whHash.clear();
                    } else {
                        whHash = new HashMap();
                        oghs.put(ogsKey, whHash);
                    }

                    // Store Organization Hash to Organizations
                    for (int i = 0; i < cnt; i++) {
                        OrganizationInfo wi = new OrganizationInfo(cur.getInt(0), cur.getInt(4),
                                cur.getString(5), cur.getString(6),
                                cur.getString(7), cur.getString(8),
                                cur.getString(9), cur.getString(10),
                                cur.getString(11), cur.getString(12));

                        // Two organization rows with the same company, or both with none, leave
                        // only the later one in the map.
                        whHash.put(wi.company, wi);
                        cur.moveToNext();
                        size++;
                    }
                }
                cur.close();
            }
        } catch (OutOfMemoryError ome) {

        }
        return size;
    }

    /**
     * Builds one EventInfo per matching Data row from columns 0, 4 and 1, and files it under its
     * start date in the inner map at ehsKey. The count includes rows that are left out of the map.
     */
    public int loadEventInfos(final Map ehs, final String ehsKey, final String selection, final String[] selargs) {
        int size = 0;

        try {
            // Query all rows matching the selection
            Cursor cur = resolver.query(ContactsContract.Data.CONTENT_URI,
                    ContactColumns.EVENT_PROJECTION, selection, selargs, ContactColumns.EVENT_PROJECTION[0]);

            if (cur != null) {
                int cnt = cur.getCount();
                if (cnt > 0) {
                    cur.moveToFirst();

                    // Get Events Hash
                    Map whHash = (Map) ehs.get(ehsKey);
                    if (whHash != null) {
                        whHash.clear();
                    } else {
                        whHash = new HashMap();
                        ehs.put(ehsKey, whHash);
                    }

                    // Store Event Hash to Events
                    for (int i = 0; i < cnt; i++) {
                        EventInfo wi = new EventInfo(cur.getInt(0), cur.getString(4),
                                cur.getString(1));


                        // Events with an empty start date are counted but not stored, because they
                        // would have no usable key.
                        if (!TextUtils.isEmpty(wi.startDate)) {
                            whHash.put(wi.startDate, wi);
                        }
                        cur.moveToNext();
                        size++;
                    }
                }
                cur.close();
            }
        } catch (OutOfMemoryError ome) {

        }
        return size;
    }

    /**
     * Builds one ImInfo per matching Data row from columns 0, 4, 5 and 6, filed under its handle
     * in the inner map at ihsKey.
     */
    public int loadImInfos(final Map ihs, final String ihsKey, final String selection, final String[] selargs) {
        int size = 0;

        try {
            // Query all rows matching the selection
            Cursor cur = resolver.query(ContactsContract.Data.CONTENT_URI,
                    ContactColumns.IM_PROJECTION, selection, selargs, ContactColumns.IM_PROJECTION[0]);

            if (cur != null) {
                int cnt = cur.getCount();
                if (cnt > 0) {
                    cur.moveToFirst();

                    // Get Ims Hash
                    Map imHash = (Map) ihs.get(ihsKey);
                    if (imHash != null) {
                        imHash.clear();
                    } else {
                        imHash = new HashMap();
                        ihs.put(ihsKey, imHash);
                    }

                    // Store Im Hash to Ims
                    for (int i = 0; i < cnt; i++) {
                        ImInfo ni = new ImInfo(cur.getInt(0), cur.getInt(4),
                                cur.getString(5), cur.getString(6));

                        // Handles are matched exactly, so the same handle written with different
                        // case makes two entries.
                        imHash.put(ni.handle, ni);
                        cur.moveToNext();
                        size++;
                    }
                }
                cur.close();
            }
        } catch (OutOfMemoryError ome) {

        }
        return size;
    }

    /**
     * Unlike the other loaders, this one fills rls itself rather than an inner map, with one
     * RelationInfo per row filed under its name.
     */
    public int loadRelationInfos(final Map rls, final String selection, final String[] selargs) {
        int size = 0;

        try {
            // Query all rows matching the selection
            Cursor cur = resolver.query(ContactsContract.Data.CONTENT_URI,
                    ContactColumns.RELATION_PROJECTION, selection, selargs, ContactColumns.RELATION_PROJECTION[0]);

            if (cur != null) {
                int cnt = cur.getCount();
                if (cnt > 0) {
                    cur.moveToFirst();

                    // The map is cleared only after the query returns rows, so an empty result
                    // leaves the previous relations in place.
                    rls.clear();
                    for (int i = 0; i < cnt; i++) {
                        RelationInfo ri = new RelationInfo(cur.getInt(0), cur.getInt(4),
                                cur.getString(5), cur.getString(6));

                        rls.put(ri.name, ri);
                        cur.moveToNext();
                        size++;
                    }
                }
                cur.close();
            }
        } catch (OutOfMemoryError ome) {

        }
        return size;
    }


    /**
     * Fills crs with one RawContactInfo per matching Data row, filed under its rawContactId, and
     * returns the number of rows read.
     */
    public int loadRawContacts(final Map crs, final String selection, final String[] selargs) {
        int size = 0;
        try {
            // Cleared before the query, so a null cursor, no rows, or an early OutOfMemoryError
            // leaves crs empty rather than holding stale entries, unlike the other loaders.
            crs.clear();

            // Query all rows with selection
            Cursor cur = resolver.query(ContactsContract.Data.CONTENT_URI,
                    ContactColumns.RAW_CONTACT_PROJECTION, selection, selargs, ContactColumns.RAW_CONTACT_PROJECTION[0]);

            if (cur != null) {
                int cnt = cur.getCount();
                if (cnt > 0) {
                    cur.moveToFirst();
                    for (int i = 0; i < cnt; i++) {
                        RawContactInfo cr = new RawContactInfo(cur.getInt(0), cur.getString(4),
                                cur.getString(2), cur.getString(1));

                        // Several Data rows of the same raw contact share one rawContactId, so the
                        // last row read replaces the others. The count still includes every row.
                        crs.put(cr.rawContactId, cr);
                        cur.moveToNext();
                        size++;
                    }
                }
                cur.close();
            }
        } catch (OutOfMemoryError ome) {

        }

        // After a caught OutOfMemoryError, crs holds the entries added before it and the count
        // reflects the same rows.
        return size;
    }
}
