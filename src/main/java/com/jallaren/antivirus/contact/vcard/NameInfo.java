/*
 * Carries the five parts of one structured name. The row id and contact id passed to the
 * constructor are not kept, so only these parts are available for comparison.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * One structured name row, as checkSameName compares it.
 */
public class NameInfo {
    public final String givenName;
    public final String familyName;
    public final String prefix;
    public final String middleName;
    public final String suffix;

    public NameInfo(int id, String givenName, String familyName, String prefix,
                    String middleName, String suffix, String contactId) {
        this.givenName = givenName;
        this.familyName = familyName;
        this.prefix = prefix;
        this.middleName = middleName;
        this.suffix = suffix;
    }
}
