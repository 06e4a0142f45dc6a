// Stand-in for Minecraft's English language table: every `assets/<namespace>/lang/en_us.json` on the class path,
// read once. Both the server's and the client's text come from here.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

final class Translations {
    private static Map<String, String> table;

    private Translations() {}

    static synchronized String get(String key) {
        if (table == null) table = load();
        return table.get(key);
    }

    /**
     * Reads en_us.json of every namespace found, keeping the first value per key; vanilla's
     * server-side Language loads only Minecraft's own en_us.json.
     */
    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        ClassLoader loader = Translations.class.getClassLoader();
        try {
            TreeSet<String> namespaces = new TreeSet<>();
            for (String root : new String[] {"assets", "META-INF/MANIFEST.MF"}) {
                Enumeration<URL> urls = loader.getResources(root);
                while (urls.hasMoreElements()) namespaces(urls.nextElement(), namespaces);
            }
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                File f = new File(entry);
                if (f.isDirectory()) namespaces(new File(f, "assets").toURI().toURL(), namespaces);
                else if (f.isFile()) namespaces(new URL("jar:" + f.toURI() + "!/assets"), namespaces);
            }
            for (String namespace : namespaces) {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (Reader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = new JsonParser().parse(in).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                            out.putIfAbsent(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[Host] Could not read the language files: " + e);
        }
        return out;
    }

    /** Adds the namespaces under an `assets` folder or jar entry (or the jar a manifest URL points into). */
    private static void namespaces(URL url, TreeSet<String> out) {
        try {
            if (url.getProtocol().equals("file")) {
                File dir = new File(url.toURI());
                String[] names = dir.list();
                if (names != null) for (String n : names) if (new File(dir, n + "/lang/en_us.json").isFile()) out.add(n);
            } else if (url.getProtocol().equals("jar")) {
                JarURLConnection c = (JarURLConnection) url.openConnection();
                c.setUseCaches(false);
                try (JarFile jar = c.getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String[] parts = entries.nextElement().getName().split("/");
                        if (parts.length == 4 && parts[0].equals("assets") && parts[2].equals("lang")
                                && parts[3].equals("en_us.json")) {
                            out.add(parts[1]);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // A root without assets.
        }
    }
}
