package com.jallaren.antivirus.contact.vcard;

/**
 * One instant messaging row, keyed by handle.
 */
public class ImInfo {
    public final String handle;

    public ImInfo(int id, int protocol, String customProtocol, String handle) {
        this.handle = handle;
    }
}
