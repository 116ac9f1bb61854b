package com.jallaren.antivirus.contact.vcard;

/**
 * One relation row, keyed by name.
 */
public class RelationInfo {
    public final String name;

    public RelationInfo(int id, int type, String label, String name) {
        this.name = name;
    }
}
