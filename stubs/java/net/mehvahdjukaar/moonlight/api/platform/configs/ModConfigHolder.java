// Stand-in for Moonlight's ModConfigHolder (API used by the mod): a built config whose entries load from <config dir>/<modid>-<type>.toml,
// read and written with night-config's TOML parser and writer, as the host does.
package net.mehvahdjukaar.moonlight.api.platform.configs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.WritingException;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import net.neoforged.fml.loading.FMLPaths;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModConfigHolder {
    private static final Logger LOGGER = LogManager.getLogger("Moonlight/Config");

    private final String fileName;
    private final List<Entry<?>> entries;
    private final Map<List<String>, String> sectionComments;

    ModConfigHolder(String fileName, List<Entry<?>> entries, Map<List<String>, String> sectionComments) {
        this.fileName = fileName;
        this.entries = List.copyOf(entries);
        this.sectionComments = Map.copyOf(sectionComments);
    }

    public Path getFile() {
        return FMLPaths.CONFIGDIR.get().resolve(fileName);
    }

    /**
     * Reads the file into the entries. A missing file, or one lacking entries or holding bad values, is (re)written
     * with the values in use; a file that is not valid TOML is left alone and every entry keeps its default.
     */
    public synchronized void forceLoad() {
        Path file = getFile();
        boolean write;
        if (!Files.exists(file)) {
            entries.forEach(Entry::reset);
            write = true;
        } else {
            CommentedConfig values;
            try {
                values = new TomlParser().parse(Files.readString(file, StandardCharsets.UTF_8));
            } catch (ParsingException | IOException e) {
                LOGGER.warn("Config {} could not be read ({}); using defaults", fileName, e.getMessage());
                entries.forEach(Entry::reset);
                return;
            }
            write = false;
            Set<String> known = new HashSet<>();
            for (Entry<?> entry : entries) {
                String path = entry.path();
                known.add(path);
                Object raw = values.get(entry.keyPath());
                if (raw == null) {
                    entry.reset();
                    write = true;
                } else if (!entry.load(raw, msg -> LOGGER.warn("Config {}: {}: {}", fileName, path, msg))) {
                    write = true;
                }
            }
            forEachPath(values, "", key -> {
                if (!known.contains(key)) LOGGER.warn("Config {}: unknown entry {} ignored", fileName, key);
            });
        }
        if (write) save(file);
    }

    /** The dotted path of every value in a parsed table, its sub-tables walked into. */
    private static void forEachPath(UnmodifiableConfig table, String prefix, Consumer<String> action) {
        for (UnmodifiableConfig.Entry e : table.entrySet()) {
            if (e.getValue() instanceof UnmodifiableConfig sub) forEachPath(sub, prefix + e.getKey() + ".", action);
            else action.accept(prefix + e.getKey());
        }
    }

    private void save(Path file) {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (Entry<?> entry : entries) {
            out.set(entry.keyPath(), entry.encoded());
            List<String> lines = new ArrayList<>(entry.notes);
            if (entry.comment != null) lines.add(0, entry.comment);
            out.setComment(entry.keyPath(), comment(lines));
        }
        sectionComments.forEach((section, comment) -> out.setComment(section, comment(List.of(comment))));
        try {
            Files.createDirectories(file.getParent());
            new TomlWriter().write(out, file, WritingMode.REPLACE);
        } catch (IOException | WritingException e) {
            LOGGER.warn("Config {} could not be written: {}", fileName, e.getMessage());
        }
    }

    /** Comment lines, each set off from its '#' by a space. */
    private static String comment(List<String> lines) {
        return lines.stream().flatMap(String::lines).map(line -> " " + line).collect(Collectors.joining("\n"));
    }

    /** One value: its place in the file, its default and how raw TOML values become it. */
    static final class Entry<T> implements Supplier<T> {
        /** Turns a raw TOML value into the entry's value, reporting problems; null means "use the default". */
        interface Reader<T> {
            T read(Object raw, Consumer<String> warn);
        }

        final List<String> section;
        final String key;
        final String comment;
        final List<String> notes;
        private final T defaultValue;
        private final Function<T, Object> encoder;
        private final Reader<T> reader;
        private volatile T value;

        Entry(List<String> section, String key, String comment, List<String> notes, T defaultValue,
              Function<T, Object> encoder, Reader<T> reader) {
            this.section = List.copyOf(section);
            this.key = key;
            this.comment = comment;
            this.notes = notes;
            this.defaultValue = defaultValue;
            this.encoder = encoder;
            this.reader = reader;
            this.value = defaultValue;
        }

        String path() {
            return String.join(".", keyPath());
        }

        List<String> keyPath() {
            List<String> path = new ArrayList<>(section);
            path.add(key);
            return path;
        }

        void reset() {
            value = defaultValue;
        }

        /** Loads a raw value; false when it had to be corrected or replaced by the default. */
        boolean load(Object raw, Consumer<String> warn) {
            boolean[] clean = {true};
            T read = reader.read(raw, msg -> {
                clean[0] = false;
                warn.accept(msg);
            });
            value = read == null ? defaultValue : read;
            return clean[0] && read != null;
        }

        /** The value as plain TOML data. */
        Object encoded() {
            return encoder.apply(value);
        }

        @Override
        public T get() {
            return value;
        }
    }
}
