package com.example.pc_6.Color_Call.BlockContact;

/**
 * A blocked number with the name shown for it.
 */
public class BlockContact {
    private String number;
    private String name;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
