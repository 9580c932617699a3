/*
 * Holds a company and contact identity with address and registration strings, a ticket string, a
 * total, a date, a cancel flag and a print count, and fills them from a fifteen-column row. The
 * ten-argument constructor sets only the identity, address and registration strings. The reader
 * instead starts from the no-argument constructor and assigns fields directly, covering every
 * field except physical_person. As a result, physical_person stays false for records read from a
 * row. Records built with the ten-argument constructor keep default ticket, total, dateFacture,
 * cancel and nb_print until the setters are used.
 */
package com.telvozo.pos.ticket;

import com.telvozo.basic.BasicException;
import com.telvozo.data.loader.DataRead;
import com.telvozo.data.loader.SerializerRead;

import java.util.Date;

public class Facture {
    private String id;
    private String company;
    private String name_contact;
    private String address;
    private String zip_code;
    private String city;
    private String country;
    private String siret;
    private String code_NAF;
    private String num_tva;
    /**
     * A ticket reference kept as a plain string, read from column 11.
     */
    private String ticket;
    private double total;
    private Date dateFacture;
    /**
     * Read from column 13 as a boolean; false until set.
     */
    private boolean cancel;
    /**
     * Print count read from column 14; starts at 0 for records built in memory.
     */
    private int nb_print;
    /**
     * Not read by getSerializerRead, so it changes only through setPhysical_person.
     */
    private boolean physical_person;

    /**
     * Sets only the fields for columns 1 to 10; total stays 0.0, cancel false, nb_print 0, and
     * ticket and dateFacture null.
     */
    public Facture(String id, String company, String name_contact, String address, String zip_code, String city, String country, String siret, String code_NAF, String num_tva) {
        this.id = id;
        this.company = company;
        this.name_contact = name_contact;
        this.address = address;
        this.zip_code = zip_code;
        this.city = city;
        this.country = country;
        this.siret = siret;
        this.code_NAF = code_NAF;
        this.num_tva = num_tva;
    }

    public Facture() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getName_contact() {
        return name_contact;
    }

    public void setName_contact(String name_contact) {
        this.name_contact = name_contact;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZip_code() {
        return zip_code;
    }

    public void setZip_code(String zip_code) {
        this.zip_code = zip_code;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSiret() {
        return siret;
    }

    public void setSiret(String siret) {
        this.siret = siret;
    }

    public String getCode_NAF() {
        return code_NAF;
    }

    public void setCode_NAF(String code_NAF) {
        this.code_NAF = code_NAF;
    }

    public String getNum_tva() {
        return num_tva;
    }

    public void setNum_tva(String num_tva) {
        this.num_tva = num_tva;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public Date getDateFacture() {
        return dateFacture;
    }

    public void setDateFacture(Date dateFacture) {
        this.dateFacture = dateFacture;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public int getNb_print() {
        return nb_print;
    }

    public void setNb_print(int nb_print) {
        this.nb_print = nb_print;
    }

    public boolean isPhysical_person() {
        return physical_person;
    }

    public void setPhysical_person(boolean physical_person) {
        this.physical_person = physical_person;
    }

    public static SerializerRead getSerializerRead() {
        return new SerializerRead() {
            @Override
            public Object readValues(DataRead dr) throws BasicException {
                // Assigns fields directly instead of using the ten-argument constructor, so all
                // fifteen columns are filled in one pass.
                Facture facture = new Facture();
                facture.id =  dr.getString(1);
                facture.company =  dr.getString(2);
                facture.name_contact =  dr.getString(3);
                facture.address =  dr.getString(4);
                facture.zip_code =  dr.getString(5);
                facture.city =  dr.getString(6);
                facture.country =  dr.getString(7);
                facture.siret =  dr.getString(8);
                facture.code_NAF =  dr.getString(9);
                // Columns 1 to 10 follow the same order as the constructor parameters.
                facture.num_tva =  dr.getString(10);
                facture.ticket =  dr.getString(11);
                // The last four columns come in the order total, cancel, nb_print, then date,
                // which differs from the field declaration order. Keep these indexes in step with
                // the row's actual column order.
                facture.total =  dr.getDouble(12);
                facture.cancel =  dr.getBoolean(13);
                facture.nb_print =  dr.getInt(14);
                facture.dateFacture =  dr.getTimestamp(15);
                return facture;
            }
        };    
    }
}
