package com.zalvorio.enwepoker.emoji;

/**
 * One emoji, held as the text it inserts.
 */
public class Emojicon {

    private final String emoji;

    public Emojicon(int codePoint) {
        this.emoji = new String(Character.toChars(codePoint));
    }

    public String getEmoji() {
        return emoji;
    }
}
