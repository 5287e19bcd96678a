/*
 * Holds a name and a number together; both start null and change only through their setters.
 */
package com.example.pc_6.Color_Call.Contact;

/**
 * One address-book phone number with its contact name.
 */
public class Contact {
    private String name;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
