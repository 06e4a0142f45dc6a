// Stand-in for Minecraft's DimensionDataStorage: a level's SavedData. Each is written through its
// codec as JSON to <dir>/<namespace>/<path>.json; the files are read when the storage is made and
// decoded when their type is first asked for.
package net.minecraft.world.level.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DimensionDataStorage {
    private static final Logger LOG = LoggerFactory.getLogger("DimensionDataStorage");

    private final Path dir;
    private final Map<Identifier, Object> read = new HashMap<>();
    private final Map<Identifier, Entry<?>> loaded = new LinkedHashMap<>();

    private record Entry<T extends SavedData>(SavedDataType<T> type, T data) {
    }

    /**
     * Every .json file is read and parsed at once here, whereas Minecraft reads a file only when
     * its type is first asked for.
     */
    public DimensionDataStorage(Path dir) {
        this.dir = dir;
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                String rel = dir.relativize(file).toString().replace('\\', '/');
                int slash = rel.indexOf('/');
                if (slash < 0) continue;
                Identifier id = Identifier.fromNamespaceAndPath(rel.substring(0, slash),
                        rel.substring(slash + 1, rel.length() - 5));
                try {
                    read.put(id, plain(new JsonParser().parse(Files.readString(file, StandardCharsets.UTF_8))));
                } catch (RuntimeException e) {
                    LOG.error("Could not read saved data {}", file, e);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        Entry<?> e = loaded.get(type.id());
        if (e != null) return (T) e.data();
        Object plain = read.remove(type.id());
        if (plain == null) return null;
        try {
            // No data fixing of old saves here, unlike Minecraft, which updates them through
            // dataFixType.
            T data = type.codec().decode(plain);
            loaded.put(type.id(), new Entry<>(type, data));
            return data;
        } catch (RuntimeException ex) {
            LOG.error("Could not load saved data {}", type.id(), ex);
            return null;
        }
    }

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            loaded.put(type.id(), new Entry<>(type, data));
        }
        return data;
    }

    /** Writes every dirty SavedData. */
    public void save() {
        for (Entry<?> e : loaded.values()) write(e);
    }

    private <T extends SavedData> void write(Entry<T> e) {
        if (!e.data().isDirty()) return;
        // Pretty JSON here, whereas Minecraft saves compressed NBT .dat files.
        Path file = dir.resolve(e.type().id().getNamespace()).resolve(e.type().id().getPath() + ".json");
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().serializeSpecialFloatingPointValues().create()
                    .toJson(json(e.type().codec().encode(e.data()))), StandardCharsets.UTF_8);
            e.data().setDirty(false);
        } catch (IOException | RuntimeException ex) {
            LOG.error("Could not save data {}", e.type().id(), ex);
        }
    }

    /** Plain Java value to JSON. */
    public static JsonElement json(Object o) {
        if (o == null) return JsonNull.INSTANCE;
        if (o instanceof Map<?, ?> map) {
            JsonObject obj = new JsonObject();
            map.forEach((k, v) -> obj.add(String.valueOf(k), json(v)));
            return obj;
        }
        if (o instanceof List<?> list) {
            JsonArray arr = new JsonArray();
            for (Object v : list) arr.add(json(v));
            return arr;
        }
        if (o instanceof Number n) return new JsonPrimitive(n);
        if (o instanceof Boolean b) return new JsonPrimitive(b);
        return new JsonPrimitive(o.toString());
    }

    /** JSON to plain Java values; whole numbers become Long, others Double. */
    public static Object plain(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (var entry : e.getAsJsonObject().entrySet()) map.put(entry.getKey(), plain(entry.getValue()));
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement v : e.getAsJsonArray()) list.add(plain(v));
            return list;
        }
        if (e.isJsonNull()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String text = p.getAsString();
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException notWhole) {
            return Double.parseDouble(text);
        }
    }
}
