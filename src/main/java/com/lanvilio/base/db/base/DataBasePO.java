package com.lanvilio.base.db.base;

/**
 * Describes the app database: for now only its file name, e.g. "lanvilio.db".
 */
public class DataBasePO {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
