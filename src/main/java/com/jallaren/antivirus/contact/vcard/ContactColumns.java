/*
 * Holds the column lists that ContactDataReader passes as projections when it queries the contacts
 * Data table. There is one wide list for reading all of a contact's rows, small ones for ids and
 * display names, and one per data kind for the duplicate checks. Because rows are read by column
 * position, the order of each list is part of its contract with the reader and the Info
 * constructors.
 */
package com.jallaren.antivirus.contact.vcard;

import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;

/**
 * Projections for ContactDataReader. Columns 0 to 3 of the per-kind projections are the row id,
 * contact id, raw contact id and mimetype; the kind's own columns start at 4, in the order the
 * reader passes them to the info constructors.
 */
public class ContactColumns {

    /** Column 0 is the mimetype, column 20 the photo blob (data15). */
    public static final String[] DATA_PROJECTION = {
            Data.MIMETYPE, Data._ID, Data.RAW_CONTACT_ID, Data.CONTACT_ID, Data.IS_PRIMARY,
            Data.IS_SUPER_PRIMARY, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5,
            Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA11, Data.DATA12,
            Data.DATA13, Data.DATA14, Data.DATA15};

    /**
     * A single column, so a query with it returns just the raw contact id of each matching Data
     * row, at position 0.
     */
    public static final String[] ID_PROJECTION = {Data.RAW_CONTACT_ID};

    /**
     * The display name is column 4, after the four shared id and mimetype columns; RawContactInfo
     * stores it with the raw contact and contact ids.
     */
    public static final String[] RAW_CONTACT_PROJECTION = {
            Data._ID, Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DISPLAY_NAME};

    /**
     * Columns 4 to 8 are given name, family name, prefix, middle name and suffix, the same order
     * as the NameInfo constructor parameters after the id.
     */
    public static final String[] NAME_PROJECTION = {
            Data._ID, Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.MIMETYPE,
            CommonDataKinds.StructuredName.GIVEN_NAME, CommonDataKinds.StructuredName.FAMILY_NAME,
            CommonDataKinds.StructuredName.PREFIX, CommonDataKinds.StructuredName.MIDDLE_NAME,
            CommonDataKinds.StructuredName.SUFFIX};

    /**
     * Type, label and number sit at 4 to 6, in PhoneInfo's parameter order.
     */
    public static final String[] PHONE_PROJECTION = {
            Data._ID, Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.MIMETYPE,
            CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.LABEL, CommonDataKinds.Phone.NUMBER};

    /**
     * The ten postal columns, from type at 4 to country at 13, follow PostalInfo's parameter
     * order; the formatted address is at 6.
     */
    public static final String[] POSTAL_PROJECTION = {
            Data._ID, Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.MIMETYPE,
            CommonDataKinds.StructuredPostal.TYPE, CommonDataKinds.StructuredPostal.LABEL,
            CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
            CommonDataKinds.StructuredPostal.STREET, CommonDataKinds.StructuredPostal.POBOX,
            CommonDataKinds.StructuredPostal.NEIGHBORHOOD, CommonDataKinds.StructuredPostal.CITY,
            CommonDataKinds.StructuredPostal.REGION, CommonDataKinds.StructuredPostal.POSTCODE,
            CommonDataKinds.StructuredPostal.COUNTRY};

    /**
     * Type, label and address sit at 4 to 6, as EmailInfo takes them.
     */
    public static final String[] EMAIL_PROJECTION = {
            Data._ID, Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.MIMETYPE,
            CommonDataKinds.Email.TYPE, CommonDataKinds.Email.LABEL, CommonDataKinds.Email.ADDRESS};

    /**
     * Protocol, custom protocol and handle, as ImInfo takes them; the handle at 6 is the value
     * ImInfo keeps.
     */
    public static final String[] IM_PROJECTION = {
            Data._ID, Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.MIMETYPE,
            CommonDataKinds.Im.PROTOCOL, CommonDataKinds.Im.CUSTOM_PROTOCOL,
            CommonDataKinds.Im.DATA};

    /**
     * Besides type, label and url, this list adds is-primary and data version at 7 and 8, matching
     * WebsiteInfo's last two constructor parameters.
     */
    public static final String[] WEBSITE_PROJECTION = {
            Data._ID, Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.MIMETYPE,
            CommonDataKinds.Website.TYPE, CommonDataKinds.Website.LABEL,
            CommonDataKinds.Website.URL, Data.IS_PRIMARY, Data.DATA_VERSION};

    /**
     * Type, label and name, in NicknameInfo's parameter order.
     */
    public static final String[] NICKNAME_PROJECTION = {
            Data._ID, Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.MIMETYPE,
            CommonDataKinds.Nickname.TYPE, CommonDataKinds.Nickname.LABEL,
            CommonDataKinds.Nickname.NAME};

    /**
     * Nine organization columns from type to office location, in OrganizationInfo's parameter
     * order; the company is at 6.
     */
    public static final String[] ORGANIZATION_PROJECTION = {
            Data._ID, Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.MIMETYPE,
            CommonDataKinds.Organization.TYPE, CommonDataKinds.Organization.LABEL,
            CommonDataKinds.Organization.COMPANY, CommonDataKinds.Organization.TITLE,
            CommonDataKinds.Organization.DEPARTMENT, CommonDataKinds.Organization.JOB_DESCRIPTION,
            CommonDataKinds.Organization.SYMBOL, CommonDataKinds.Organization.PHONETIC_NAME,
            CommonDataKinds.Organization.OFFICE_LOCATION};

    /**
     * Only the start date is read at 4; the event type is not part of this list.
     */
    public static final String[] EVENT_PROJECTION = {
            Data._ID, Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.MIMETYPE,
            CommonDataKinds.Event.START_DATE};

    /**
     * Type, label and name, in RelationInfo's parameter order.
     */
    public static final String[] RELATION_PROJECTION = {
            Data._ID, Data.CONTACT_ID, Data.RAW_CONTACT_ID, Data.MIMETYPE,
            CommonDataKinds.Relation.TYPE, CommonDataKinds.Relation.LABEL,
            CommonDataKinds.Relation.NAME};
}
