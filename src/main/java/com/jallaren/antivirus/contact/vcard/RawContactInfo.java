/*
 * Holds the display name and the raw contact and contact ids, all as strings; the integer id
 * passed first is not kept.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * One raw contact as loadRawContacts lists it.
 */
public class RawContactInfo {
    public final String displayName;
    public final String rawContactId;
    public final String contactId;

    public RawContactInfo(int id, String displayName, String rawContactId, String contactId) {
        this.displayName = displayName;
        this.rawContactId = rawContactId;
        this.contactId = contactId;
    }
}
