// Stand-in for Moonlight's ConfigBuilder (API used by the mod): typed config entries under push/pop sections, built into a ModConfigHolder.
package net.mehvahdjukaar.moonlight.api.platform.configs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;

public final class ConfigBuilder {
    private final Identifier name;
    private final ConfigType type;
    private final List<String> path = new ArrayList<>();
    private final List<ModConfigHolder.Entry<?>> entries = new ArrayList<>();
    private final Set<String> paths = new HashSet<>();
    private final Map<List<String>, String> sectionComments = new HashMap<>();
    private String pendingComment;

    private ConfigBuilder(Identifier name, ConfigType type) {
        this.name = name;
        this.type = type;
    }

    /** The file is `<name's namespace>-<type>.toml` in the config folder. */
    public static ConfigBuilder create(Identifier name, ConfigType type) {
        return new ConfigBuilder(name, type);
    }

    /** Item icon of the next section in Moonlight's config screen; the stand-in has no screen, so only checked. */
    public ConfigBuilder icon(String itemId) {
        Identifier.parse(itemId);
        return this;
    }

    /** Comment of the next entry or section. */
    public ConfigBuilder comment(String comment) {
        this.pendingComment = comment;
        return this;
    }

    public ConfigBuilder push(String section) {
        path.add(section);
        String comment = takeComment();
        if (comment != null) sectionComments.put(List.copyOf(path), comment);
        return this;
    }

    public ConfigBuilder pop() {
        if (path.isEmpty()) throw new IllegalStateException("pop() without push()");
        path.remove(path.size() - 1);
        return this;
    }

    public ModConfigHolder build() {
        if (!path.isEmpty()) throw new IllegalStateException("config section " + String.join(".", path) + " not popped");
        return new ModConfigHolder(name.getNamespace() + "-" + type.fileSuffix() + ".toml", entries, sectionComments);
    }

    // ---- entries ----

    /** The section's on/off switch: a boolean "enabled", true by default. */
    public Supplier<Boolean> mainFeature() {
        return define("enabled", true);
    }

    public Supplier<Boolean> define(String name, boolean defaultValue) {
        return add(name, List.of(), defaultValue, v -> v, (raw, warn) -> {
            if (raw instanceof Boolean b) return b;
            warn.accept(String.valueOf(raw) + " is not true or false, using the default " + defaultValue);
            return null;
        });
    }

    public Supplier<Integer> define(String name, int defaultValue, int min, int max) {
        return add(name, rangeNotes(min, max, defaultValue), defaultValue, v -> v, (raw, warn) -> {
            Double d = number(raw, warn, defaultValue);
            if (d == null) return null;
            if (d != Math.rint(d)) {
                warn.accept(String.valueOf(raw) + " is not a whole number, using the default " + defaultValue);
                return null;
            }
            return (int) Math.round(clamp(d, min, max, warn));
        });
    }

    public Supplier<Double> define(String name, double defaultValue, double min, double max) {
        return add(name, rangeNotes(min, max, defaultValue), defaultValue, v -> v, (raw, warn) -> {
            Double d = number(raw, warn, defaultValue);
            return d == null ? null : clamp(d, min, max, warn);
        });
    }

    public Supplier<Float> define(String name, float defaultValue, float min, float max) {
        return add(name, rangeNotes(min, max, defaultValue), defaultValue, v -> v, (raw, warn) -> {
            Double d = number(raw, warn, defaultValue);
            return d == null ? null : (float) clamp(d, min, max, warn);
        });
    }

    /** A range shown as a slider in Moonlight's config screen; stored like define(name, default, min, max). */
    public Supplier<Integer> defineSlider(String name, int defaultValue, int min, int max) {
        return define(name, defaultValue, min, max);
    }

    public Supplier<Double> defineSlider(String name, double defaultValue, double min, double max) {
        return define(name, defaultValue, min, max);
    }

    public Supplier<Float> defineSlider(String name, float defaultValue, float min, float max) {
        return define(name, defaultValue, min, max);
    }

    public <E extends Enum<E>> Supplier<E> define(String name, E defaultValue) {
        E[] values = defaultValue.getDeclaringClass().getEnumConstants();
        List<String> notes = List.of("Allowed Values: " + String.join(", ", Arrays.stream(values).map(Enum::name).toList()),
                "Default: " + defaultValue.name());
        return add(name, notes, defaultValue, Enum::name, (raw, warn) -> {
            if (raw instanceof String s) {
                for (E e : values) {
                    if (e.name().equalsIgnoreCase(s.strip())) return e;
                }
            }
            warn.accept(String.valueOf(raw) + " is not one of " + Arrays.toString(values) + ", using the default " + defaultValue);
            return null;
        });
    }

    /** Ids of entries of the registry; ids the registry lacks are dropped with a warning. */
    public Supplier<List<Identifier>> defineRegistryList(String name, List<Identifier> defaultValue, Registry<?> registry) {
        return add(name, List.of("Default: " + defaultValue), List.copyOf(defaultValue),
                v -> v.stream().map(Identifier::toString).toList(),
                (raw, warn) -> readList(raw, warn, element -> {
                    if (!(element instanceof String s)) throw new IllegalArgumentException("not an id string");
                    Identifier id = Identifier.parse(s.strip());
                    if (registry.get(id).isEmpty()) throw new IllegalArgumentException("no such registry entry");
                    return id;
                }));
    }

    /** A list of values, each written and read through the codec; elements the codec rejects are dropped with a warning. */
    public <T> Supplier<List<T>> defineObjectList(String name, Supplier<List<T>> defaultValue, Codec<T> codec) {
        List<T> defaults = List.copyOf(defaultValue.get());
        return add(name, List.of(), defaults, v -> v.stream().map(codec::encodeStart).toList(),
                (raw, warn) -> readList(raw, warn, codec::parse));
    }

    // ---- helpers ----

    private <T> Supplier<T> add(String key, List<String> notes, T defaultValue, Function<T, Object> encoder,
                                ModConfigHolder.Entry.Reader<T> reader) {
        ModConfigHolder.Entry<T> entry = new ModConfigHolder.Entry<>(path, key, takeComment(), notes, defaultValue,
                encoder, reader);
        if (!paths.add(entry.path())) throw new IllegalStateException("config entry " + entry.path() + " defined twice");
        entries.add(entry);
        return entry;
    }

    private String takeComment() {
        String c = pendingComment;
        pendingComment = null;
        return c;
    }

    private static List<String> rangeNotes(Number min, Number max, Number defaultValue) {
        return List.of("Range: " + min + " ~ " + max, "Default: " + defaultValue);
    }

    private static Double number(Object raw, Consumer<String> warn, Object defaultValue) {
        if (raw instanceof Number n && !Double.isNaN(n.doubleValue())) return n.doubleValue();
        warn.accept(String.valueOf(raw) + " is not a number, using the default " + defaultValue);
        return null;
    }

    private static double clamp(double d, double min, double max, Consumer<String> warn) {
        if (d < min || d > max) {
            double c = Math.max(min, Math.min(max, d));
            warn.accept(String.format(Locale.ROOT, "%s is outside %s ~ %s, clamped to %s", fmt(d), fmt(min), fmt(max), fmt(c)));
            return c;
        }
        return d;
    }

    private static String fmt(double d) {
        return d == Math.rint(d) && !Double.isInfinite(d) ? Long.toString((long) d) : Double.toString(d);
    }

    private static <T> List<T> readList(Object raw, Consumer<String> warn, Function<Object, T> parse) {
        if (!(raw instanceof List<?> list)) {
            warn.accept(String.valueOf(raw) + " is not a list, using the default");
            return null;
        }
        List<T> out = new ArrayList<>();
        for (Object element : list) {
            try {
                out.add(parse.apply(element));
            } catch (RuntimeException e) {
                warn.accept("dropped " + String.valueOf(element) + " (" + e.getMessage() + ")");
            }
        }
        return List.copyOf(out);
    }
}
