/*
 * An immutable pair of surah and ayah numbers. Nothing checks their range, and readers such as
 * JuzAdapter subtract one to index arrays.
 */
package com.zenvitor.async.digital.masbaha.quran;

/**
 * A place in the Quran given by surah number and ayah number within that surah, both starting
 * at 1.
 */
public class Reference {

    private final int surah;
    private final int ayah;

    public Reference(int surah, int ayah) {
        this.surah = surah;
        this.ayah = ayah;
    }

    public int getSurah() {
        return surah;
    }

    public int getAyah() {
        return ayah;
    }
}
