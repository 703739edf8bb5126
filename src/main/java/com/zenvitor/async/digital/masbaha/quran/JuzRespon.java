/*
 * Only the data object is mapped; Gson ignores code and status.
 */
package com.zenvitor.async.digital.masbaha.quran;

/**
 * Answer of GET juz/{id}/{edition}: {"code":200,"status":"OK","data":{...}}.
 */
public class JuzRespon {

    private Juz data;

    public Juz getData() {
        return data;
    }
}
