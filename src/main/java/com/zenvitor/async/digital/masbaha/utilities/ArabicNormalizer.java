/*
 * Computes the result once, in the constructor, with two regex passes. The first deletes every
 * character in the listed ranges, and the second replaces each listed alef form with U+0627.
 */
package com.zenvitor.async.digital.masbaha.utilities;

/**
 * Reduces Arabic text to bare letters for searching: drops harakat, the superscript alef,
 * Quranic annotation marks and tatweel, and folds the alef forms to a plain alef.
 */
public class ArabicNormalizer {

    private final String output;

    public ArabicNormalizer(String input) {
        output = input
                .replaceAll("[\\u064B-\\u065F\\u0670\\u0610-\\u061A\\u06D6-\\u06ED\\u0640]", "")
                .replaceAll("[\\u0623\\u0625\\u0622\\u0671]", "\u0627");
    }

    public String getOutput() {
        return output;
    }
}
