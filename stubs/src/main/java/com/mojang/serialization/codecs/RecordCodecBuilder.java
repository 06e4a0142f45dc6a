// Stand-in for DataFixerUpper's RecordCodecBuilder: `create(i -> i.group(6 fields).apply(i, ctor))`
// builds a Codec that writes each field into one Map and builds the record back from it.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<Map<?, ?>, F> decoder;
    private final BiConsumer<O, Map<String, Object>> encoder;

    private RecordCodecBuilder(Function<Map<?, ?>, F> decoder, BiConsumer<O, Map<String, Object>> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<Map<?, ?>, F> decoder, BiConsumer<O, Map<String, Object>> encoder) {
        return new RecordCodecBuilder<>(decoder, encoder);
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> b = builder.apply(new Instance<>());
        return new MapCodec<O>() {
            @Override public void encode(O value, Map<String, Object> into) { b.encoder.accept(value, into); }
            @Override public O decode(Map<?, ?> from) { return b.decoder.apply(from); }
        }.codec();
    }

    F get(Map<?, ?> map) {
        return decoder.apply(map);
    }

    @SafeVarargs
    private static <O> RecordCodecBuilder<O, O> join(Function<Map<?, ?>, O> build, RecordCodecBuilder<O, ?>... fields) {
        return new RecordCodecBuilder<>(build, (o, map) -> {
            for (RecordCodecBuilder<O, ?> f : fields) f.encoder.accept(o, map);
        });
    }

    public interface F6<A, B, C, D, E, G, R> { R apply(A a, B b, C c, D d, E e, G g); }

    public static final class Instance<O> {
        /**
         * Only a six-field group exists here, while DataFixerUpper's Instance has group overloads
         * for one to sixteen fields.
         */
        public <A, B, C, D, E, G> P6<O, A, B, C, D, E, G> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e,
                RecordCodecBuilder<O, G> g) {
            return new P6<>(a, b, c, d, e, g);
        }
    }

    public record P6<O, A, B, C, D, E, G>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
            RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, G> g) {
        public RecordCodecBuilder<O, O> apply(Instance<O> i, F6<A, B, C, D, E, G, O> fn) {
            return join(m -> fn.apply(a.get(m), b.get(m), c.get(m), d.get(m), e.get(m), g.get(m)), a, b, c, d, e, g);
        }
    }
}
