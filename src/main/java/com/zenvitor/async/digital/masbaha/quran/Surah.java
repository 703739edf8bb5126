/*
 * Gson fills the four fields by reflection from JSON keys of the same names, and the getters
 * return them as received. numberOfAyahs is the count the API sent, not the size of ayahs.
 */
package com.zenvitor.async.digital.masbaha.quran;

import java.util.List;

/**
 * One surah in one edition, with its ayahs, as the API returns it.
 */
public class Surah {

    private int number;
    private String revelationType;
    private int numberOfAyahs;
    private List<Ayah> ayahs;

    public int getNumber() {
        return number;
    }

    public int getNumberOfAyahs() {
        return numberOfAyahs;
    }

    public String getRevelationType() {
        return revelationType;
    }

    public List<Ayah> getAyahs() {
        return ayahs;
    }
}
