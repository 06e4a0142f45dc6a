// The stand-in host's reader of fabric.mod.json files: every class-path resource `fabric.mod.json`, plus each
// path listed (one a line) in every class-path resource `standin-mods.txt`; listed ones come first.
package standin.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Mods {
    /** A mod: its id, entry point classes by kind (main/client/server), mixin configs with their environment. */
    public record Mod(String id, Map<String, List<String>> entrypoints, Map<String, String> mixins) {}

    private static List<Mod> loaded = List.of();

    private Mods() {}

    public static List<Mod> loaded() {
        return loaded;
    }

    static List<Mod> read(ClassLoader loader) throws IOException {
        List<URL> files = new ArrayList<>();
        for (URL list : Collections.list(loader.getResources("standin-mods.txt"))) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(list.openStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    URL file = loader.getResource(line);
                    if (file == null) throw new IOException("standin-mods.txt lists a missing file: " + line);
                    files.add(file);
                }
            }
        }
        files.addAll(Collections.list(loader.getResources("fabric.mod.json")));
        Map<String, Mod> mods = new LinkedHashMap<>();
        for (URL file : files) {
            Mod mod = parse(file);
            // A duplicate mod id keeps the first file read, so a listed file wins and the others
            // are silently dropped, whereas Fabric Loader refuses to start when two mods share an
            // id.
            mods.putIfAbsent(mod.id(), mod);
        }
        loaded = List.copyOf(mods.values());
        return loaded;
    }

    private static Mod parse(URL file) throws IOException {
        JsonObject json;
        try (Reader in = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
            json = new JsonParser().parse(in).getAsJsonObject();
        }
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> kind : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> classes = new ArrayList<>();
                for (JsonElement e : kind.getValue().getAsJsonArray()) {
                    // An object entry gives only its value class, so any language adapter it names
                    // is ignored, unlike Fabric, which builds the entry point through that
                    // adapter.
                    classes.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
                }
                entrypoints.put(kind.getKey(), classes);
            }
        }
        Map<String, String> mixins = new LinkedHashMap<>();
        if (json.has("mixins")) {
            JsonArray array = json.getAsJsonArray("mixins");
            for (JsonElement e : array) {
                if (e.isJsonObject()) {
                    JsonObject o = e.getAsJsonObject();
                    mixins.put(o.get("config").getAsString(), o.has("environment") ? o.get("environment").getAsString() : "*");
                } else {
                    mixins.put(e.getAsString(), "*");
                }
            }
        }
        // The mod's depends and environment fields are never read, so dependencies go unchecked
        // and client-only mods also load on a dedicated server, unlike Fabric Loader.
        return new Mod(json.get("id").getAsString(), entrypoints, mixins);
    }
}
