/*
 * Keeps only the formatted address of a postal row; the street, city and other parts given to the
 * constructor are not stored.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * One postal address row, keyed by formatted address.
 */
public class PostalInfo {
    public final String formattedAddress;

    public PostalInfo(int id, int type, String label, String formattedAddress,
                      String street, String pobox, String neighborhood, String city, String region,
                      String postcode, String country) {
        this.formattedAddress = formattedAddress;
    }
}
