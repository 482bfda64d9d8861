/*
 * Builds a LinkPreview for a URL off the caller's thread: fetch runs read on the executor, and
 * read downloads the page with load, scans it with the META pattern and also downloads the
 * og:image. The result, or null on an I/O failure, is posted back through the handler. Each
 * download times out after 15 seconds for the connect and 15 seconds for each read.
 */
package com.NorviLin;

import android.os.Handler;
import android.text.Html;

import com.lanvedor.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads a page on the given executor and reads its og:title, og:description, og:image (fetched as
 * the thumbnail) and og:video; the listener hears the result on the handler, null when the page
 * could not be read.
 */
public final class LinkPreviewFetcher {
    private static final int MAX_BYTES = 512 * 1024;
    /**
     * Captures the og: property name and its content; the tag must list property before content,
     * and the content must not contain quote characters.
     */
    private static final Pattern META = Pattern.compile("<meta\\s+[^>]*property=[\"']og:(\\w+)[\"'][^>]*content=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

    private LinkPreviewFetcher() {
    }

    public interface Listener {
        void onFetched(LinkPreview preview, boolean done);
    }

    public static void fetch(Handler handler, Executor executor, String url, Listener listener) {
        executor.execute(() -> {
            LinkPreview preview = null;
            try {
                preview = read(url);
            } catch (IOException e) {
                Log.w("linkpreview/failed " + url + " " + e);
            }
            // The listener always gets exactly one call, with done true.
            LinkPreview result = preview;
            handler.post(() -> listener.onFetched(result, true));
        });
    }

    private static LinkPreview read(String url) throws IOException {
        LinkPreview preview = new LinkPreview();
        preview.url = url;
        // The page is decoded as UTF-8 whatever charset it declares.
        Matcher matcher = META.matcher(new String(load(url), StandardCharsets.UTF_8));
        String image = null;
        while (matcher.find()) {
            String value = Html.fromHtml(matcher.group(2)).toString();
            // A repeated property overwrites the earlier value, so the last tag wins; og:url
            // replaces the requested URL.
            switch (matcher.group(1).toLowerCase()) {
                case "title":
                    preview.title = value;
                    break;
                case "description":
                    preview.description = value;
                    break;
                case "image":
                    image = value;
                    break;
                case "video":
                    preview.video = new LinkPreview.Video(value);
                    break;
                case "url":
                    preview.url = value;
                    break;
            }
        }
        if (image != null) {
            // A relative image path is resolved against the page URL; a failing image download
            // throws, so the whole preview becomes null.
            preview.thumbnail = load(new URL(new URL(url), image).toString());
        }
        return preview;
    }

    private static byte[] load(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reading stops once at least MAX_BYTES are held; the last write can overshoot by less
            // than one 8192-byte buffer.
            while ((n = in.read(buffer)) > 0 && out.size() < MAX_BYTES) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
