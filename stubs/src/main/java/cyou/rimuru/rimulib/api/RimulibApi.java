// Stand-in for RimuLib's RimulibApi: add-ons announce themselves and the library version they need.
package cyou.rimuru.rimulib.api;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RimulibApi {
    public static final String VERSION = "1.2.2";
    private static final Map<String, String> CONNECTED = new LinkedHashMap<>();

    private RimulibApi() {}

    public static void connect(String modId, Class<?> modClass, String version) {
        CONNECTED.put(modId, version);
        if (compare(version, VERSION) > 0) {
            System.out.println("[rimulib] " + modId + " (" + modClass.getName() + ") wants RimuLib " + version
                    + " but " + VERSION + " is loaded");
        }
    }

    public static Map<String, String> connected() {
        return Map.copyOf(CONNECTED);
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = part(x, i), q = part(y, i);
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
