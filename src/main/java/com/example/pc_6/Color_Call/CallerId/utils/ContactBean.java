package com.example.pc_6.Color_Call.CallerId.utils;

/**
 * A contact's display name and number as found by a phone lookup.
 */
public class ContactBean {
    public String name;
    public String number;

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
