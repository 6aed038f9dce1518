package com.zalvorio.enwepoker.utils;

import android.icu.text.Transliterator;
import android.os.Build;

public class PinyinUtils {

    private static Transliterator transliterator;

    /**
     * Chinese characters become their pinyin letters without tone marks or spaces; other text is
     * kept as ASCII where it has a Latin form. Before Android 10, or where the platform lacks the
     * transliteration rules, the text is returned unchanged.
     */
    public static synchronized String toPinyin(String text) {
        if (text == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text == null ? "" : text;
        }
        if (transliterator == null) {
            try {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            } catch (IllegalArgumentException e) {
                return text;
            }
        }
        return transliterator.transliterate(text).replace(" ", "");
    }
}
