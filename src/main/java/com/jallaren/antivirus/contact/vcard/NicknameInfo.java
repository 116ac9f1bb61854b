package com.jallaren.antivirus.contact.vcard;

/**
 * One nickname row, keyed by name.
 */
public class NicknameInfo {
    public final String name;

    public NicknameInfo(int id, int type, String label, String name) {
        this.name = name;
    }
}
