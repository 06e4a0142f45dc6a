// Stand-in for RimuLib's ClientPlatform: the loader-specific client calls (Fabric here).
package cyou.rimuru.rimulib.client.platform;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public class ClientPlatform {
    private static final ClientPlatform INSTANCE = new ClientPlatform();
    private final List<KeyMapping> keys = new ArrayList<>();

    public static ClientPlatform get() {
        return INSTANCE;
    }

    /** Keeps the mapping among the library's keys; a KeyMapping already listens once made. */
    public KeyMapping registerKey(KeyMapping key) {
        keys.add(key);
        return key;
    }

    public List<KeyMapping> keys() {
        return List.copyOf(keys);
    }
}
