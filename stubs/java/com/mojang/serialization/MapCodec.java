// Stand-in for DataFixerUpper's map codec (host API used by the mod): converts values to and from string-keyed maps.
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;

public interface MapCodec<A> {
    A parse(Map<String, Object> map);

    Map<String, Object> encode(A value);

    static <A> MapCodec<A> of(Function<Map<String, Object>, ? extends A> decoder,
                              Function<? super A, Map<String, Object>> encoder) {
        return new MapCodec<>() {
            @Override
            public A parse(Map<String, Object> map) {
                return decoder.apply(map);
            }

            @Override
            public Map<String, Object> encode(A value) {
                return encoder.apply(value);
            }
        };
    }

    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(map -> to.apply(parse(map)), value -> encode(from.apply(value)));
    }

    /** The same conversion as a codec over Object (which must be a map). */
    @SuppressWarnings("unchecked")
    default Codec<A> codec() {
        return Codec.of(value -> {
            if (!(value instanceof Map<?, ?> map)) throw new IllegalArgumentException("Not a map: " + value);
            return parse((Map<String, Object>) map);
        }, value -> encode(value));
    }
}
