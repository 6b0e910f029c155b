// Stand-in for Moonlight's ModConfigHolder (API used by the mod): a built config whose entries load from <config dir>/<modid>-<type>.toml.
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

import net.neoforged.fml.loading.FMLPaths;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModConfigHolder {
    private static final Logger LOGGER = LogManager.getLogger("Moonlight/Config");

    private final String fileName;
    private final List<Entry<?>> entries;
    private final Map<String, String> sectionComments;

    ModConfigHolder(String fileName, List<Entry<?>> entries, Map<String, String> sectionComments) {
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
            Map<String, Object> values;
            try {
                values = TomlFile.parse(Files.readString(file, StandardCharsets.UTF_8));
            } catch (TomlFile.SyntaxException | IOException e) {
                LOGGER.warn("Config {} could not be read ({}); using defaults", fileName, e.getMessage());
                entries.forEach(Entry::reset);
                return;
            }
            write = false;
            Set<String> known = new HashSet<>();
            for (Entry<?> entry : entries) {
                String path = entry.path();
                known.add(path);
                Object raw = values.get(path);
                if (raw == null) {
                    entry.reset();
                    write = true;
                } else if (!entry.load(raw, msg -> LOGGER.warn("Config {}: {}: {}", fileName, path, msg))) {
                    write = true;
                }
            }
            for (String key : values.keySet()) {
                if (!known.contains(key)) LOGGER.warn("Config {}: unknown entry {} ignored", fileName, key);
            }
        }
        if (write) save(file);
    }

    private void save(Path file) {
        StringBuilder out = new StringBuilder();
        // root entries first: anything after a [header] belongs to that table
        Map<String, List<Entry<?>>> bySection = new LinkedHashMap<>();
        bySection.put("", new ArrayList<>());
        for (Entry<?> entry : entries) {
            bySection.computeIfAbsent(String.join(".", entry.section), k -> new ArrayList<>()).add(entry);
        }
        bySection.forEach((section, list) -> {
            if (list.isEmpty()) return;
            if (!section.isEmpty()) {
                if (!out.isEmpty()) out.append('\n');
                String comment = sectionComments.get(section);
                if (comment != null) appendComment(out, comment);
                out.append('[').append(String.join(".", list.get(0).section.stream().map(TomlFile::key).toList()))
                        .append("]\n");
            }
            for (Entry<?> entry : list) {
                if (entry.comment != null) appendComment(out, entry.comment);
                for (String note : entry.notes) out.append("# ").append(note).append('\n');
                out.append(TomlFile.key(entry.key)).append(" = ").append(entry.encoded()).append('\n');
            }
        });
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("Config {} could not be written: {}", fileName, e.getMessage());
        }
    }

    /** Comment lines, wrapped at about 100 columns. */
    private static void appendComment(StringBuilder out, String comment) {
        for (String paragraph : comment.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (!line.isEmpty() && line.length() + 1 + word.length() > 98) {
                    out.append("# ").append(line).append('\n');
                    line.setLength(0);
                }
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
            }
            out.append("# ").append(line).append('\n');
        }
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
            return section.isEmpty() ? key : String.join(".", section) + "." + key;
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

        String encoded() {
            return TomlFile.value(encoder.apply(value));
        }

        @Override
        public T get() {
            return value;
        }
    }
}
