package com.featureds.contris;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Utils {

    /** Returns the body of a GET of url; throws IOException when the request fails. */
    public static String downloadUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }

    /** How many columns of columnWidthDp fit the screen's width; at least one. */
    public static int calculateColumns(Context context, float columnWidthDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(1, (int) (metrics.widthPixels / metrics.density / columnWidthDp));
    }
}
