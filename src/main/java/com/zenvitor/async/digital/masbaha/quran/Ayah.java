/*
 * Gson sets text by reflection from the JSON key of the same name.
 */
package com.zenvitor.async.digital.masbaha.quran;

/**
 * One ayah of an edition as the API returns it, filled in by Gson.
 */
public class Ayah {

    private String text;

    public String getText() {
        return text;
    }
}
