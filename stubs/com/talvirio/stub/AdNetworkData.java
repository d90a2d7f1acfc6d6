/*
 * Stand-in data for the outside ad network stand-ins (Unity Ads, StartApp, PlayOn): reads the small
 * data file stubs/adnetworks.json (another file may be named by the system property
 * "telnono.stub.adnetworks"), which lists per network the ids that get no fill, or whose show fails:
 * {"<network>": {"<list>": ["id", ...]}}. A missing file or list marks nothing.
 */
package com.talvirio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class AdNetworkData {

    private static JsonObject data;

    private AdNetworkData() {
    }

    /** Whether the data file puts {@code id} in the list {@code list} of {@code network}. */
    public static synchronized boolean marks(String network, String list, String id) {
        if (data == null) {
            data = read(new File(System.getProperty("telnono.stub.adnetworks", "stubs/adnetworks.json")));
        }
        JsonObject lists = data.has(network) ? data.getAsJsonObject(network) : new JsonObject();
        if (id == null || !lists.has(list)) {
            return false;
        }
        for (JsonElement marked : lists.getAsJsonArray(list)) {
            if (id.equals(marked.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject read(File file) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            return new JsonObject();
        }
    }
}
