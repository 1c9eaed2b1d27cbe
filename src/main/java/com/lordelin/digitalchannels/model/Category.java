package com.lordelin.digitalchannels.model;

/**
 * An offer category; its name is also the category asked for when loading its products.
 */
public class Category {

    private String name;

    public String getName() {
        return name;
    }
}
