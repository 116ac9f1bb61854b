package com.jallaren.antivirus.contact.vcard;

/**
 * One event row, keyed by start date.
 */
public class EventInfo {
    public final String startDate;

    public EventInfo(int id, String startDate, String contactId) {
        this.startDate = startDate;
    }
}
