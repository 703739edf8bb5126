/*
 * Gson fills data with one Surah per edition; callers pick an edition by its list index.
 */
package com.zenvitor.async.digital.masbaha.quran;

import java.util.List;

/**
 * Answer of GET surah/{id}/editions/{list}: one Surah per requested edition, in request order.
 */
public class Quran {

    private List<Surah> data;

    public List<Surah> getData() {
        return data;
    }
}
