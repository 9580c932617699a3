/*
 * Immutable holder of a customer's e-mail address and first and last names, set once in the
 * constructor; no value is checked, so any may be null.
 */
package com.telvozo.pos.customers;

public class CustomerInfoExt {

    private final String email;
    private final String firstname;
    private final String lastname;

    public CustomerInfoExt(String email, String firstname, String lastname) {
        this.email = email;
        this.firstname = firstname;
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }
}
