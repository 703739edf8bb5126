/*
 * Gson fills number and ayahs by reflection from the JSON keys of the same names.
 */
package com.zenvitor.async.digital.masbaha.quran;

import java.util.List;

/**
 * The data part of a juz answer: the juz number and its ayahs in one edition.
 */
public class Juz {

    private int number;
    private List<Ayah> ayahs;

    public int getNumber() {
        return number;
    }

    public List<Ayah> getAyahs() {
        return ayahs;
    }
}
