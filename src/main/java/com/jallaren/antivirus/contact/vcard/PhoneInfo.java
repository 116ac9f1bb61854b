package com.jallaren.antivirus.contact.vcard;

/**
 * One phone row; ContactDataReader keys it by the number's last 8 characters.
 */
public class PhoneInfo {
    public final String number;

    public PhoneInfo(int id, int type, String label, String number) {
        this.number = number;
    }
}
