// Stand-in for the game's transforming class loader (host machinery the mod's mixins need): child-first, runs Mixin on every class it defines.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.loading.mixin.StandInMixinService;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * NeoForge's loader separates shared and game classes by module layers, but this stub decides by a
 * fixed list of name prefixes. A class whose bytes are not on the parent's class path and that is
 * not a platform class is asked from Mixin's generator, and the parent loads it only when nothing
 * is generated.
 */
public final class TransformingClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    /** Loaded once by the launcher's loader and shared: JDK, test and mixin machinery, logging, the bootstrap itself. */
    private static final List<String> PARENT_PREFIXES = List.of(
            "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.xml.", "org.w3c.", "org.ietf.",
            "org.spongepowered.", "org.objectweb.asm.", "org.junit.", "junit.", "org.opentest4j.", "org.apiguardian.",
            "org.apache.logging.log4j.", "org.apache.maven.",
            "net.neoforged.fml.loading.mixin.",
            "net.neoforged.fml.loading.FMLLoader", "net.neoforged.fml.loading.StandInLauncher",
            "net.neoforged.fml.loading.TransformingClassLoader", "net.neoforged.fml.loading.Dist");

    private final IMixinTransformer transformer;
    private final Map<URL, ProtectionDomain> domains = new ConcurrentHashMap<>();

    TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("standin-game", parent);
        this.transformer = transformer;
    }

    static boolean loadedByParent(String name) {
        for (String prefix : PARENT_PREFIXES) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = loadedByParent(name) ? getParent().loadClass(name) : defineGameClass(name);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private Class<?> defineGameClass(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = getParent().getResource(path);
        // a JDK class that the prefixes missed
        if (url == null || ClassLoader.getPlatformClassLoader().getResource(path) != null) {
            byte[] generated = url == null ? generate(name) : null;
            if (generated == null) return getParent().loadClass(name);
            return define(name, generated, null);
        }
        byte[] bytes;
        try {
            bytes = StandInMixinService.classBytes(name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        if (bytes == null) throw new ClassNotFoundException(name);
        return define(name, transformer.transformClassBytes(name, name, bytes), url);
    }

    private byte[] generate(String name) {
        return transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
    }

    private Class<?> define(String name, byte[] bytes, URL url) {
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            String pkg = name.substring(0, dot);
            if (getDefinedPackage(pkg) == null) {
                try {
                    definePackage(pkg, null, null, null, null, null, null, null);
                } catch (IllegalArgumentException alreadyDefined) {
                    // another thread got there first
                }
            }
        }
        return defineClass(name, bytes, 0, bytes.length, url == null ? null : domainOf(url, name));
    }

    /** One protection domain per class path root, so code sources point at the jar or folder the class came from. */
    private ProtectionDomain domainOf(URL classUrl, String name) {
        String s = classUrl.toString();
        String root;
        if (s.startsWith("jar:")) {
            root = s.substring(4, s.indexOf("!/"));
        } else {
            root = s.substring(0, s.length() - (name.replace('.', '/') + ".class").length());
        }
        try {
            URL rootUrl = URI.create(root).toURL();
            return domains.computeIfAbsent(rootUrl,
                    u -> new ProtectionDomain(new CodeSource(u, (Certificate[]) null), null, this, null));
        } catch (MalformedURLException | IllegalArgumentException e) {
            return null;
        }
    }
}
