// Stand-in for Minecraft's Registry: ids to values, in registration order. A registry may have a
// loader that finds missing entries in data files (the damage types do).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();
    private final Function<Identifier, T> loader;

    public Registry(ResourceKey<? extends Registry<T>> key, Function<Identifier, T> loader) {
        this.key = key;
        this.loader = loader;
    }

    public Registry(ResourceKey<? extends Registry<T>> key) { this(key, id -> null); }

    public static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        registry.put(id, value);
        return value;
    }

    public static <T> T register(Registry<? super T> registry, ResourceKey<?> key, T value) {
        return register(registry, key.identifier(), value);
    }

    public static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, Identifier id, T value) {
        return registry.put(id, value);
    }

    private Holder.Reference<T> put(Identifier id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        ids.put(value, id);
        return ref;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public T getValue(Identifier id) {
        Holder.Reference<T> ref = byId.get(id);
        if (ref == null) {
            // An unknown id is loaded and registered on its first lookup here (containsKey
            // included); a vanilla registry just returns null and takes no entries once frozen.
            T loaded = loader.apply(id);
            if (loaded == null) return null;
            ref = put(id, loaded);
        }
        return ref.value();
    }

    public Identifier getKey(T value) { return ids.get(value); }

    public boolean containsKey(Identifier id) { return getValue(id) != null; }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> k) {
        if (getValue(k.identifier()) == null) throw new IllegalStateException("Missing element " + k);
        return byId.get(k.identifier());
    }

    public Set<Identifier> keySet() { return byId.keySet(); }
}
