// The stand-in host's Mixin global property store (Mixin finds it through META-INF/services).
package standin.host;

import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IPropertyKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps Mixin's global properties in one map by key name, with every access synchronized; a stored
 * null reads back as the default.
 */
public final class GlobalProperties implements IGlobalPropertyService {
    /**
     * Keys equal by name, so two resolveKey calls for one name reach the same value.
     */
    private record Key(String name) implements IPropertyKey {}

    private final Map<String, Object> values = new HashMap<>();

    @Override
    public IPropertyKey resolveKey(String name) {
        return new Key(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getProperty(IPropertyKey key) {
        return (T) values.get(((Key) key).name());
    }

    @Override
    public synchronized void setProperty(IPropertyKey key, Object value) {
        values.put(((Key) key).name(), value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getProperty(IPropertyKey key, T defaultValue) {
        Object value = values.get(((Key) key).name());
        return value != null ? (T) value : defaultValue;
    }

    @Override
    public synchronized String getPropertyString(IPropertyKey key, String defaultValue) {
        Object value = values.get(((Key) key).name());
        return value != null ? value.toString() : defaultValue;
    }
}
