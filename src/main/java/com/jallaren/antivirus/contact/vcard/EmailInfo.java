package com.jallaren.antivirus.contact.vcard;

/**
 * One email row, keyed by address.
 */
public class EmailInfo {
    public final String address;

    public EmailInfo(int id, int type, String label, String address) {
        this.address = address;
    }
}
