// Stand-in for the host's pack stack (host API used by the mod): every classpath root's <type>/<ns>/<path> files.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.resources.Identifier;

public class ClasspathResourceManager implements ResourceManager {
    private final String type;
    private final Map<Identifier, Resource> index = new TreeMap<>();

    /** type is "assets" or "data"; roots are indexed once, the first root holding an id wins. */
    public ClasspathResourceManager(String type) {
        this.type = type;
        for (Path root : roots()) {
            try {
                if (Files.isDirectory(root)) indexDirectory(root);
                else if (Files.isRegularFile(root)) indexJar(root);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot scan " + root, e);
            }
        }
    }

    @Override
    public Map<Identifier, Resource> listResources(String folder, Predicate<Identifier> filter) {
        String prefix = folder.endsWith("/") ? folder : folder + "/";
        Map<Identifier, Resource> out = new TreeMap<>();
        index.forEach((id, res) -> {
            if (id.getPath().startsWith(prefix) && filter.test(id)) out.put(id, res);
        });
        return out;
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        return Optional.ofNullable(index.get(id));
    }

    /** Classpath entries plus every root the class loader serves type/ or a manifest from. */
    private Set<Path> roots() {
        Set<Path> roots = new LinkedHashSet<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) roots.add(Path.of(entry).toAbsolutePath().normalize());
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = ClasspathResourceManager.class.getClassLoader();
        try {
            addRoots(roots, loader.getResources(type), type);
            addRoots(roots, loader.getResources("META-INF/MANIFEST.MF"), "META-INF/MANIFEST.MF");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    private static void addRoots(Set<Path> roots, Enumeration<URL> urls, String name) throws IOException {
        for (URL url : Collections.list(urls)) {
            try {
                if ("jar".equals(url.getProtocol())) {
                    URL jar = ((JarURLConnection) url.openConnection()).getJarFileURL();
                    roots.add(Path.of(jar.toURI()).toAbsolutePath().normalize());
                } else if ("file".equals(url.getProtocol())) {
                    Path p = Path.of(url.toURI());
                    for (int i = name.split("/").length; i > 0; i--) p = p.getParent();
                    roots.add(p.toAbsolutePath().normalize());
                }
            } catch (URISyntaxException | RuntimeException ignored) {
                // Roots that are not plain files or jars are skipped.
            }
        }
    }

    private void indexDirectory(Path root) throws IOException {
        Path base = root.resolve(type);
        if (!Files.isDirectory(base)) return;
        try (Stream<Path> files = Files.walk(base)) {
            files.filter(Files::isRegularFile).forEach(file -> {
                String rel = base.relativize(file).toString().replace(File.separatorChar, '/');
                add(rel, () -> Files.newInputStream(file));
            });
        }
    }

    private void indexJar(Path jar) throws IOException {
        String prefix = type + "/";
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith(prefix)) continue;
                add(name.substring(prefix.length()), () -> openJarEntry(jar, name));
            }
        } catch (java.util.zip.ZipException notAJar) {
            // Regular files that are not archives hold no resources.
        }
    }

    private static InputStream openJarEntry(Path jar, String name) throws IOException {
        ZipFile zip = new ZipFile(jar.toFile());
        InputStream in = zip.getInputStream(zip.getEntry(name));
        // Closing the stream closes the archive too.
        return new java.io.FilterInputStream(in) {
            @Override
            public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    zip.close();
                }
            }
        };
    }

    /** rel is "ns/path"; files directly under type/ (no namespace) are skipped. */
    private void add(String rel, Resource.Opener opener) {
        int slash = rel.indexOf('/');
        if (slash <= 0 || slash == rel.length() - 1) return;
        try {
            Identifier id = Identifier.fromNamespaceAndPath(rel.substring(0, slash), rel.substring(slash + 1));
            // An id found under several roots keeps the file from the first root, in classpath
            // order. The host instead lets a pack higher in its stack replace a lower pack's file.
            index.putIfAbsent(id, new Resource(opener));
        } catch (IllegalArgumentException badName) {
            // Files whose names are not valid ids (upper case, spaces) are not resources.
        }
    }
}
