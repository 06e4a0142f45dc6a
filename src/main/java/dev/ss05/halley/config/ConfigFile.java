/*
 * Keeps typed settings for one file on disk. Each define call stamps a Value with a dotted path
 * from the current section and appends it to an ordered list, which holds the sections too. load
 * parses the file into a flat map from those dotted paths to raw text and hands each Value its
 * text. save walks the same list to rebuild the whole file, and every set goes through put, which
 * holds the value to its range and saves. List order therefore decides both what a section holds
 * and how the file is laid out.
 */
package dev.ss05.halley.config;

import dev.ss05.halley.HalleyAddon;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A small TOML config file: sections with comments, and typed values with defaults and ranges.
 *
 * <p>Values are defined first (each under the section defined last), then {@link #load()} reads the
 * file. A missing file is written with every default and comment; a missing, unreadable or
 * out-of-range value takes its default or its nearest bound and the file is written again with it.
 * Example: {@code cooldown_seconds = 9000} with a range of 1 ~ 3600 reads as 3600. Until the first
 * load every {@code get()} throws {@link IllegalStateException}.
 */
public final class ConfigFile {
    private final Path file;
    /** Sections and values in definition order, which is also the order they are written in. */
    private final List<Object> entries = new ArrayList<>();
    /**
     * The current section for add(); a value defined before any section is written above the first
     * header and has its bare key as its path.
     */
    private String section = "";
    /**
     * The first load sets this and nothing clears it; it gates get() and decides whether save
     * writes current values or defaults.
     */
    private boolean loaded;

    public ConfigFile(Path file) {
        this.file = file;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Starts a section; the values defined after it go in it. */
    public void section(String name, String... comment) {
        section = name;
        entries.add(new Section(name, comment));
    }

    public BoolValue define(String key, boolean def, String... comment) {
        return add(new BoolValue(this, key, def, comment));
    }

    public IntValue defineInRange(String key, int def, int min, int max, String... comment) {
        return add(new IntValue(this, key, def, min, max, comment));
    }

    public DoubleValue defineInRange(String key, double def, double min, double max, String... comment) {
        return add(new DoubleValue(this, key, def, min, max, comment));
    }

    public <E extends Enum<E>> EnumValue<E> defineEnum(String key, E def, String... comment) {
        return add(new EnumValue<>(this, key, def, comment));
    }

    public ListValue defineList(String key, List<String> def, String... comment) {
        return add(new ListValue(this, key, List.copyOf(def), comment));
    }

    private <V extends Value<?>> V add(V value) {
        // Built the same way parse() joins a header and a key, so the file's map can be looked up
        // with it: key damage under section combat has the path combat.damage.
        value.path = section.isEmpty() ? value.key : section + "." + value.key;
        entries.add(value);
        return value;
    }

    /** Reads the file (writing it first when it is missing). Safe to call again to re-read. */
    public synchronized void load() {
        Map<String, String> raw = new HashMap<>();
        // A missing file is written afterwards, and read stays false, so no value asks for a
        // rewrite of its own.
        boolean write = !Files.exists(file);
        boolean read = false;
        if (!write) {
            try {
                raw = parse(Files.readAllLines(file, StandardCharsets.UTF_8));
                read = true;
            } catch (IOException e) {
                // The values keep their defaults, and the file is left as it is so nothing the
                // player wrote is lost.
                HalleyAddon.LOG.warn("Couldn't read {}, using the defaults: {}", file, e.toString());
            }
        }
        for (Object entry : entries) {
            // The non-short-circuit |= lets every value read its text even after an earlier one
            // has asked for a rewrite.
            if (entry instanceof Value<?> value) write |= value.read(raw.get(value.path), read);
        }
        // Set before save, so written() emits the values just read rather than the defaults.
        loaded = true;
        // Writes only when the file was missing or some value asked for it.
        if (write) save();
    }

    /** Writes every value with its comments, the current values where loaded, else the defaults. */
    public synchronized void save() {
        StringBuilder out = new StringBuilder("# ").append(file.getFileName())
                .append(": lines starting with # are comments. Values out of range are held to it.\n");
        for (Object entry : entries) {
            if (entry instanceof Section s) {
                out.append('\n');
                for (String line : s.comment()) out.append("# ").append(line).append('\n');
                out.append('[').append(s.name()).append("]\n");
            } else if (entry instanceof Value<?> value) {
                for (String line : value.comment) out.append("# ").append(line).append('\n');
                // Each value's range or default line goes just above its key, after its own
                // comment lines.
                out.append("# ").append(value.range()).append('\n');
                // Only the bare key is written and the section header above supplies the prefix;
                // this holds because entries keep definition order.
                out.append(value.key).append(" = ").append(value.written()).append('\n');
            }
        }
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, out, StandardCharsets.UTF_8);
        } catch (IOException e) {
            HalleyAddon.LOG.warn("Couldn't write {}: {}", file, e.toString());
        }
    }

    /** {@code section.key -> raw value text}, comments stripped. */
    private static Map<String, String> parse(List<String> lines) {
        Map<String, String> raw = new HashMap<>();
        String at = "";
        for (String line : lines) {
            // Comments are cut before trimming, so a line holding only a comment becomes empty and
            // is skipped.
            String s = stripComment(line).trim();
            if (s.isEmpty()) continue;
            if (s.startsWith("[") && s.endsWith("]")) {
                at = s.substring(1, s.length() - 1).trim();
                continue;
            }
            int eq = s.indexOf('=');
            // Lines with no '=', or starting with one, are ignored.
            if (eq <= 0) continue;
            String key = unquote(s.substring(0, eq).trim());
            // The value text is kept raw, quotes and all, for each Value's parse to read.
            raw.put(at.isEmpty() ? key : at + "." + key, s.substring(eq + 1).trim());
        }
        return raw;
    }

    /** Cuts a line at the first # outside quotes. */
    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A # inside quotes is kept: the line name = "a#b" # note leaves name = "a#b".
            if (c == '"') quoted = !quoted;
            else if (c == '#' && !quoted) return line.substring(0, i);
        }
        return line;
    }

    private static String quote(String s) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes aren't
        // doubled again; unquote undoes the two steps in reverse order.
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return s;
    }

    private record Section(String name, String[] comment) {}

    /** One key. {@code get()} on each subclass throws until the file is loaded. */
    public abstract static class Value<T> {
        private final ConfigFile owner;
        final String key;
        final String[] comment;
        final T def;
        String path;
        private T value;

        Value(ConfigFile owner, String key, T def, String[] comment) {
            this.owner = owner;
            this.key = key;
            this.def = def;
            this.comment = comment;
        }

        /** The text's value, or null when it can't be read. */
        abstract T parse(String raw);

        /** The nearest allowed value. */
        T fix(T v) {
            return v;
        }

        abstract String write(T v);

        abstract String range();

        /** Takes the file's text for this key; true when the file needs writing again. */
        boolean read(String raw, boolean fileRead) {
            // A null raw means the key was absent from the file; a null parse result also covers
            // text the type can't read.
            T parsed = raw == null ? null : parse(raw);
            if (parsed == null) {
                value = def;
                if (raw != null) {
                    HalleyAddon.LOG.warn("{}: {} = {} can't be read; using {}", owner.file.getFileName(), path, raw, write(def));
                }
                // A key missing from a file that was read is added; an unreadable file is left.
                return raw != null || fileRead;
            }
            value = fix(parsed);
            // When fix() returns a different value, the file held an out-of-range number: -5
            // against 0 ~ 10 becomes 0 and the file is rewritten.
            if (!value.equals(parsed)) {
                HalleyAddon.LOG.warn("{}: {} = {} is out of range; using {}", owner.file.getFileName(), path, raw, write(value));
                return true;
            }
            return false;
        }

        String written() {
            // Before the first load, save writes the defaults.
            return write(owner.loaded ? value : def);
        }

        T value() {
            if (!owner.loaded) throw new IllegalStateException(owner.file.getFileName() + " is not loaded yet (" + path + ")");
            return value;
        }

        /** Sets the value (held to its range) and saves the file at once. */
        void put(T v) {
            // Locks the same monitor as load and save, so a set can't interleave with a load or
            // with another save of this file.
            synchronized (owner) {
                value = fix(v);
                owner.save();
            }
        }
    }

    public static final class BoolValue extends Value<Boolean> {
        BoolValue(ConfigFile owner, String key, boolean def, String[] comment) {
            super(owner, key, def, comment);
        }

        public boolean get() {
            return value();
        }

        public void set(boolean v) {
            put(v);
        }

        @Override Boolean parse(String raw) {
            // Matching ignores case, so TRUE and False are read; anything else, such as yes or 1,
            // is unreadable and falls back to the default.
            return raw.equalsIgnoreCase("true") ? Boolean.TRUE : raw.equalsIgnoreCase("false") ? Boolean.FALSE : null;
        }

        @Override String write(Boolean v) {
            return v.toString();
        }

        @Override String range() {
            return "Default: " + def;
        }
    }

    public static final class IntValue extends Value<Integer> {
        private final int min;
        private final int max;

        IntValue(ConfigFile owner, String key, int def, int min, int max, String[] comment) {
            super(owner, key, def, comment);
            this.min = min;
            this.max = max;
        }

        public int get() {
            return value();
        }

        public void set(int v) {
            put(v);
        }

        @Override Integer parse(String raw) {
            try {
                // Read as a double, so "60.0" and "1e3" work; huge numbers are held to int first.
                double d = Double.parseDouble(raw);
                if (Double.isNaN(d)) return null;
                // Math.round gives a long, which is held to the int bounds before the cast: 2.5
                // reads as 3, and 1e12 reads as Integer.MAX_VALUE, which fix then holds to the
                // range.
                return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(d)));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override Integer fix(Integer v) {
            // Holds the value to min and max: 0 with a range of 1 ~ 3600 becomes 1.
            return Math.max(min, Math.min(max, v));
        }

        @Override String write(Integer v) {
            return v.toString();
        }

        @Override String range() {
            return "Range: " + min + " ~ " + max + ", default " + def;
        }
    }

    public static final class DoubleValue extends Value<Double> {
        private final double min;
        private final double max;

        DoubleValue(ConfigFile owner, String key, double def, double min, double max, String[] comment) {
            super(owner, key, def, comment);
            this.min = min;
            this.max = max;
        }

        public double get() {
            return value();
        }

        public void set(double v) {
            put(v);
        }

        @Override Double parse(String raw) {
            try {
                double d = Double.parseDouble(raw);
                // NaN is refused here because fix couldn't hold it: Math.max and Math.min return
                // NaN for it. Infinities parse and are held to the bounds.
                return Double.isNaN(d) ? null : d;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override Double fix(Double v) {
            return Math.max(min, Math.min(max, v));
        }

        @Override String write(Double v) {
            return v.toString();
        }

        @Override String range() {
            return "Range: " + min + " ~ " + max + ", default " + def;
        }
    }

    public static final class EnumValue<E extends Enum<E>> extends Value<E> {
        EnumValue(ConfigFile owner, String key, E def, String[] comment) {
            super(owner, key, def, comment);
        }

        public E get() {
            return value();
        }

        public void set(E v) {
            put(v);
        }

        @Override E parse(String raw) {
            // Accepts the name quoted or bare and in any case: "full", FULL and Full all match.
            String name = unquote(raw);
            for (E e : def.getDeclaringClass().getEnumConstants()) {
                if (e.name().equalsIgnoreCase(name)) return e;
            }
            return null;
        }

        @Override String write(E v) {
            // Written as the quoted name, which parse reads back.
            return quote(v.name());
        }

        @Override String range() {
            return "Allowed: " + Arrays.stream(def.getDeclaringClass().getEnumConstants()).map(Enum::name)
                    .collect(Collectors.joining(", ")) + "; default " + def.name();
        }
    }

    /** A list of strings, written as {@code ["a", "b"]}. */
    public static final class ListValue extends Value<List<String>> {
        ListValue(ConfigFile owner, String key, List<String> def, String[] comment) {
            super(owner, key, def, comment);
        }

        public List<String> get() {
            return value();
        }

        public void set(List<String> v) {
            // Copied, as the default is in defineList, so later changes to the caller's list don't
            // reach the stored value.
            put(List.copyOf(v));
        }

        @Override List<String> parse(String raw) {
            if (!raw.startsWith("[") || !raw.endsWith("]")) return null;
            List<String> items = new ArrayList<>();
            StringBuilder item = new StringBuilder();
            boolean quoted = false;
            String body = raw.substring(1, raw.length() - 1);
            // The loop runs one past the end with an added comma, which flushes the last item:
            // ["a", "b"] yields a and b, and [] yields an empty list.
            for (int i = 0; i <= body.length(); i++) {
                char c = i < body.length() ? body.charAt(i) : ',';
                // A quote after a backslash doesn't toggle, so the comma in "x\",y" stays inside
                // its item.
                if (c == '"' && (i == 0 || body.charAt(i - 1) != '\\')) quoted = !quoted;
                if (c == ',' && !quoted) {
                    String s = unquote(item.toString().trim());
                    // Empty items are dropped, so a trailing comma adds nothing.
                    if (!s.isEmpty()) items.add(s);
                    item.setLength(0);
                } else {
                    item.append(c);
                }
            }
            // Returns an immutable copy, like the default and set.
            return List.copyOf(items);
        }

        @Override String write(List<String> v) {
            return v.stream().map(ConfigFile::quote).collect(Collectors.joining(", ", "[", "]"));
        }

        @Override String range() {
            return "Default: " + write(def);
        }
    }
}
