// Stand-in for DataFixerUpper's Codec: encodes a value to plain Java values (Map, List, Number,
// String, Boolean) and decodes it back. Bad input throws IllegalStateException.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    /**
     * Returns the plain value itself, whereas DataFixerUpper's Codec encodes through a DynamicOps
     * into the target format and wraps the outcome in a DataResult.
     */
    Object encode(A value);

    A decode(Object plain);

    Codec<Double> DOUBLE = of(v -> v, o -> number(o).doubleValue());
    Codec<Long> LONG = of(v -> v, o -> number(o).longValue());

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override public Object encode(A value) { return encoder.apply(value); }
            @Override public A decode(Object plain) { return decoder.apply(plain); }
        };
    }

    private static Number number(Object o) {
        if (o instanceof Number n) return n;
        throw new IllegalStateException("Not a number: " + o);
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            List<Object> out = new ArrayList<>(list.size());
            for (A a : list) out.add(encode(a));
            return out;
        }, o -> {
            if (!(o instanceof List<?> in)) throw new IllegalStateException("Not a list: " + o);
            List<A> out = new ArrayList<>(in.size());
            for (Object e : in) out.add(decode(e));
            return out;
        });
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), o -> to.apply(decode(o)));
    }
}
