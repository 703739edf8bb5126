/*
 * Specializes AyahAdapter through its two hooks. getArabicText cuts the basmala prefix from the
 * first row of surahs after the first, and isArabicOnly returns a flag the screen sets. Both
 * settings are read on each bind, so the caller must refresh the list after changing either.
 */
package com.zenvitor.async.digital.masbaha.adapter;

import android.content.Context;

import com.zenvitor.async.digital.masbaha.quran.Ayah;

import java.util.List;

/**
 * Ayah rows of one surah (or of search results): Arabic, then transliteration, then
 * translation (tarjama). Drops the basmala the edition puts at the head of ayah 1, since the
 * screen shows it above the list, and can show the Arabic text alone.
 */
public class SurahAdapter extends AyahAdapter {

    /**
     * Basmala as the quran-uthmani edition writes it at the head of ayah 1, with its trailing
     * space.
     */
    private static final String BASMALA = "بِسْمِ ٱللَّهِ ٱلرَّحْمَـٰنِ ٱلرَّحِيمِ ";

    private int surahIndex;
    private boolean on;

    public SurahAdapter(List<Ayah> arabic, List<Ayah> tarjama, List<Ayah> transliterations, Context context, Listener listener) {
        // The argument order differs from the superclass: tarjama goes third, as the bottom text,
        // and transliterations second.
        super(context, arabic, transliterations, tarjama, listener);
    }

    /**
     * Sets the surah the rows belong to, or 0 for search results. Only for a surah above 1 does
     * row 0 lose its leading basmala.
     */
    public void setSurahIndex(int surahIndex) {
        this.surahIndex = surahIndex;
    }

    /**
     * True (the one-block view mode) makes rows show the Arabic text alone.
     */
    public void setOn(boolean on) {
        this.on = on;
    }

    @Override
    protected String getArabicText(int position) {
        String text = super.getArabicText(position);
        // Surah 1 and search results (0) keep the text whole. So does a first ayah without the
        // exact prefix. trim drops any whitespace left at the cut.
        if (surahIndex > 1 && position == 0 && text.startsWith(BASMALA)) {
            return text.substring(BASMALA.length()).trim();
        }
        return text;
    }

    @Override
    protected boolean isArabicOnly() {
        return on;
    }
}
