package com.featureds.contris;

/**
 * Stand-in: the app reads its URL parts through this decoder. It decodes nothing and returns the
 * text as given, so the parts in strings.xml are plain text that point at the catalogue stand-in.
 */
public class StringDecoder {

    public static String decode(String text, String key) {
        return text;
    }
}
