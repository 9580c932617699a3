/*
 * Holds seven immutable strings that are fixed at construction and read back only through getters.
 * Nothing is checked or trimmed, so a null or empty argument comes back exactly as given.
 */
package com.telvozo.pos.ticket;

/** The company details printed at the head of a ticket. */
public class MarqueNFC {

    private final String company;
    private final String adresse1;
    private final String zipCode;
    private final String city;
    private final String siret;
    private final String intraTVA;
    private final String codeNAF;

    /**
     * Arguments follow the field order. All seven are strings, so swapping two of them, such as
     * zipCode and city, still compiles and goes unnoticed.
     */
    public MarqueNFC(String company, String adresse1, String zipCode, String city, String siret, String intraTVA, String codeNAF) {
        this.company = company;
        this.adresse1 = adresse1;
        this.zipCode = zipCode;
        this.city = city;
        this.siret = siret;
        this.intraTVA = intraTVA;
        this.codeNAF = codeNAF;
    }

    public String getCompany() {
        return company;
    }

    public String getAdresse1() {
        return adresse1;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getCity() {
        return city;
    }

    public String getSiret() {
        return siret;
    }

    public String getIntraTVA() {
        return intraTVA;
    }

    public String getCodeNAF() {
        return codeNAF;
    }
}
