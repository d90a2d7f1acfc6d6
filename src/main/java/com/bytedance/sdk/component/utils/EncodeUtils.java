package com.bytedance.sdk.component.utils;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** The compressed envelope of a report body: gzip, then Base64, in the field "payload". */
public class EncodeUtils {

    public static JSONObject encode(JSONObject json) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The gzip stream must be closed before toByteArray, because closing writes the gzip
            // trailer.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            // NO_WRAP keeps the Base64 text on one line.
            return new JSONObject().put("payload", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (IOException | JSONException e) {
            // On failure the same object comes back unwrapped, with no payload field.
            return json;
        }
    }

    /** The text inside an encoded payload, or null when it is not one. */
    public static String decode(String encoded) {
        // Bad Base64 or a null input throws a RuntimeException. Text that is not gzip throws an
        // IOException. Both give null.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
