// Stand-in for DataFixerUpper's codec (host API used by the mod): converts values to and from plain Java data.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Plain data is String, Number, Boolean, List or Map&lt;String, Object&gt;; bad input throws IllegalArgumentException. */
public interface Codec<A> {
    /**
     * Only whole numbers pass this stub's INT, so 2.5 throws. DFU's INT reads any number and
     * truncates it with intValue, so 2.5 gives 2.
     */
    Codec<Integer> INT = of(value -> {
        if (value instanceof Number n && n.doubleValue() == n.intValue()) return n.intValue();
        throw new IllegalArgumentException("Not an int: " + value);
    }, value -> value);

    Codec<String> STRING = of(value -> {
        if (value instanceof String s) return s;
        throw new IllegalArgumentException("Not a string: " + value);
    }, value -> value);

    /**
     * DFU's parse takes a DynamicOps and returns a DataResult, which holds an error rather than
     * throwing on bad input.
     */
    A parse(Object value);

    Object encodeStart(A value);

    static <A> Codec<A> of(Function<Object, ? extends A> decoder, Function<? super A, Object> encoder) {
        return new Codec<>() {
            @Override
            public A parse(Object value) {
                return decoder.apply(value);
            }

            @Override
            public Object encodeStart(A value) {
                return encoder.apply(value);
            }
        };
    }

    static Codec<Integer> intRange(int min, int max) {
        return of(value -> {
            int v = INT.parse(value);
            if (v < min || v > max) throw new IllegalArgumentException("Value " + v + " outside of range [" + min + ":" + max + "]");
            return v;
        }, value -> value);
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(value -> to.apply(parse(value)), value -> encodeStart(from.apply(value)));
    }

    default Codec<List<A>> listOf() {
        return of(value -> {
            if (!(value instanceof List<?> list)) throw new IllegalArgumentException("Not a list: " + value);
            List<A> out = new ArrayList<>(list.size());
            for (Object e : list) out.add(parse(e));
            return out;
        }, values -> {
            List<Object> out = new ArrayList<>(values.size());
            for (A v : values) out.add(encodeStart(v));
            return out;
        });
    }

    /** The value stored under one key of a map. */
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(map -> {
            if (!map.containsKey(name)) throw new IllegalArgumentException("No key " + name + " in " + map);
            return parse(map.get(name));
        }, value -> {
            java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
            map.put(name, encodeStart(value));
            return map;
        });
    }
}
