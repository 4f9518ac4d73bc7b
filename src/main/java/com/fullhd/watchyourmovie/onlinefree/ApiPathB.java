package com.fullhd.watchyourmovie.onlinefree;

/**
 * A part of the movie list URL.
 */
public class ApiPathB {

    public static String get() {
        return "2";
    }
}
