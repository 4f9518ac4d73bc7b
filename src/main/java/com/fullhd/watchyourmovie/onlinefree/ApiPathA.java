package com.fullhd.watchyourmovie.onlinefree;

/**
 * A part of the movie list URL.
 */
public class ApiPathA {

    public static String get() {
        return "movies";
    }
}
