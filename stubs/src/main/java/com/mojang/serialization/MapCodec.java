// Stand-in for DataFixerUpper's MapCodec: reads and writes a value as entries of a plain Map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract void encode(A value, Map<String, Object> into);

    public abstract A decode(Map<?, ?> from);

    public static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override public void encode(A value, Map<String, Object> into) { into.put(name, codec.encode(value)); }

            @Override public A decode(Map<?, ?> from) {
                // A missing key throws here, whereas DataFixerUpper's field decoder returns a
                // DataResult error for it.
                if (!from.containsKey(name)) throw new IllegalStateException("No key " + name + " in " + from);
                return codec.decode(from.get(name));
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(this::decode, (o, map) -> encode(getter.apply(o), map));
    }

    public Codec<A> codec() {
        return Codec.of(value -> {
            Map<String, Object> map = new LinkedHashMap<>();
            encode(value, map);
            return map;
        }, o -> {
            if (!(o instanceof Map<?, ?> map)) throw new IllegalStateException("Not a map: " + o);
            return decode(map);
        });
    }
}
