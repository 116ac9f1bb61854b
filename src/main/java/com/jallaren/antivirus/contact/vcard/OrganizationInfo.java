/*
 * Keeps only the company of an organization row; the other nine constructor arguments are accepted
 * and dropped.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * One organization row, keyed by company.
 */
public class OrganizationInfo {
    public final String company;

    public OrganizationInfo(int id, int type, String label, String company,
                            String title, String department, String jobDescription, String symbol,
                            String phoneticName, String officeLocation) {
        this.company = company;
    }
}
