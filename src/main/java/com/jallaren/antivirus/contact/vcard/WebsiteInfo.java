package com.jallaren.antivirus.contact.vcard;

/**
 * One website row, keyed by url.
 */
public class WebsiteInfo {
    public final String url;

    public WebsiteInfo(int id, int type, String label, String url, int isPrimary,
                       String dataVersion) {
        this.url = url;
    }
}
