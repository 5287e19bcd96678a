package com.example.pc_6.Color_Call.Utils;

/**
 * A category with the thumbnail name shown for it.
 */
public class Item {
    private final String itemName;
    private final String category;

    public Item(String itemName, String category) {
        this.itemName = itemName;
        this.category = category;
    }

    public String getItemName() {
        return itemName;
    }

    public String getCategory() {
        return category;
    }
}
