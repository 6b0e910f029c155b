// Stand-in for NeoForge's mod loading (host machinery): finds @Mod classes, constructs them, runs registrations, events and the reload.
package net.neoforged.fml;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import net.mehvahdjukaar.moonlight.api.platform.ClientHelper;
import net.mehvahdjukaar.moonlight.api.platform.RegHelper;
import net.mehvahdjukaar.moonlight.api.platform.network.NetworkHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.tags.TagLoader;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterParticleGroupsEvent;
import net.neoforged.neoforge.client.event.RegisterTextureAtlasesEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    private static final Logger LOGGER = LogManager.getLogger("ModLoader");
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";

    private static final Map<String, IEventBus> BUSES = new LinkedHashMap<>();
    private static boolean loaded;

    private ModLoader() {
    }

    /**
     * Loads every @Mod on the class path, once per JVM: later calls with the same side return at once, with the
     * other side they throw. On a client the host must have made `new Minecraft()` first.
     */
    public static synchronized ModList loadMods(Dist dist, boolean production, Path gameDir) {
        if (loaded) {
            if (dist != FMLEnvironment.dist) throw new IllegalStateException("mods already loaded for " + FMLEnvironment.dist);
            return ModList.get();
        }
        if (dist != FMLLoader.launchDist()) {
            LOGGER.warn("Loading mods for {} but mixins were set up for {}", dist, FMLLoader.launchDist());
        }
        if (dist.isClient() && Minecraft.getInstance() == null) {
            throw new IllegalStateException("create the Minecraft instance before loading mods on a client");
        }
        FMLEnvironment.dist = dist;
        FMLEnvironment.production = production;
        FMLPaths.setGameDir(gameDir);
        loaded = true;

        Map<String, String> found = discover();
        found.forEach((className, modId) -> ModList.get().put(new ModList.ModInfo(modId, className, null)));
        ClassLoader loader = ModLoader.class.getClassLoader();
        found.forEach((className, modId) -> {
            IEventBus bus = BusBuilder.builder().build();
            BUSES.put(modId, bus);
            Object instance = construct(className, modId, bus, dist, loader);
            ModList.get().put(new ModList.ModInfo(modId, className, instance));
        });
        LOGGER.info("Loaded {} mod(s) for {}: {}", found.size(), dist, found.values());

        // Only these registrations and two client events run here. NeoForge's lifecycle also posts
        // events such as common and client setup to each mod bus, and no mod receives them in this
        // stub.
        RegHelper.runRegistrations();
        NetworkHelper.runRegistrations(dist.isClient());
        if (dist.isClient()) {
            Minecraft mc = Minecraft.getInstance();
            BUSES.values().forEach(bus -> bus.post(new RegisterTextureAtlasesEvent(mc.getAtlasManager())));
            BUSES.values().forEach(bus -> bus.post(new RegisterParticleGroupsEvent(mc.particleEngine)));
            ClientHelper.runParticleRegistrations(mc.particleEngine);
            ClientHelper.runRenderPipelineRegistrations();
        }
        reloadResources();
        return ModList.get();
    }

    /** The resource reload: tags on both sides; on a client then atlases, models, particle sprites and the mods' client reload listeners. */
    public static synchronized void reloadResources() {
        if (!loaded) throw new IllegalStateException("mods not loaded");
        // Tags are the only data this reload loads. A real data reload also loads recipes, loot
        // tables and other data-pack content.
        TagLoader.loadAll(new ClasspathResourceManager("data"));
        if (FMLEnvironment.dist.isClient()) {
            ClasspathResourceManager assets = new ClasspathResourceManager("assets");
            // atlases, then block models and particle sprite sets
            Minecraft.getInstance().reloadResources(assets);
            ClientHelper.runClientReloadListeners(assets);
        }
    }

    public static synchronized boolean isLoaded() {
        return loaded;
    }

    private static Object construct(String className, String modId, IEventBus bus, Dist dist, ClassLoader loader) {
        try {
            Class<?> c = Class.forName(className, true, loader);
            Constructor<?> best = null;
            for (Constructor<?> ctor : c.getConstructors()) {
                boolean usable = true;
                for (Class<?> p : ctor.getParameterTypes()) {
                    // A constructor may only take IEventBus and Dist here. NeoForge also lets a
                    // mod constructor take its ModContainer.
                    usable &= p == IEventBus.class || p == Dist.class;
                }
                if (usable && (best == null || ctor.getParameterCount() > best.getParameterCount())) best = ctor;
            }
            if (best == null) throw new IllegalStateException(className + " has no public constructor taking (IEventBus[, Dist])");
            Object[] args = new Object[best.getParameterCount()];
            Class<?>[] types = best.getParameterTypes();
            for (int i = 0; i < args.length; i++) args[i] = types[i] == IEventBus.class ? bus : dist;
            return best.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("mod " + modId + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("mod " + modId + " could not be constructed", e);
        }
    }

    // ---- discovery ----

    /** @Mod class name -> mod id, sorted by class name. */
    static Map<String, String> discover() {
        // Mods are found by scanning class files for the @Mod annotation and are ordered by class
        // name. NeoForge instead finds mods through each mod's metadata file and orders them by
        // their declared dependencies.
        Map<String, String> mods = new TreeMap<>();
        Set<String> ids = new LinkedHashSet<>();
        for (Path root : classPathDirectories()) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    String[] mod = modIn(Files.readAllBytes(file));
                    if (mod == null || mods.containsKey(mod[0])) continue;
                    if (!ids.add(mod[1])) throw new IllegalStateException("two @Mod classes claim the id " + mod[1]);
                    mods.put(mod[0], mod[1]);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot scan " + root, e);
            }
        }
        return mods;
    }

    /** {class name, mod id} if the class file carries @Mod, else null. */
    private static String[] modIn(byte[] bytes) {
        if (!new String(bytes, StandardCharsets.ISO_8859_1).contains(MOD_DESC)) return null;
        String[] result = new String[2];
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                result[0] = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(MOD_DESC)) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if (name.equals("value")) result[1] = (String) value;
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return result[1] == null ? null : result;
    }

    /** Directories on the class path: java.class.path (following manifest Class-Path of jars) and the loader's roots. */
    private static Set<Path> classPathDirectories() {
        Set<Path> entries = new LinkedHashSet<>();
        List<Path> queue = new ArrayList<>();
        for (String s : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!s.isBlank()) queue.add(Path.of(s).toAbsolutePath().normalize());
        }
        while (!queue.isEmpty()) {
            Path p = queue.remove(0);
            if (!entries.add(p) || !Files.isRegularFile(p)) continue;
            try (JarFile jar = new JarFile(p.toFile())) {
                Manifest mf = jar.getManifest();
                String cp = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
                if (cp == null) continue;
                for (String ref : cp.trim().split("\\s+")) {
                    try {
                        queue.add(Path.of(p.getParent().toUri().resolve(ref)).toAbsolutePath().normalize());
                    } catch (IllegalArgumentException | java.nio.file.FileSystemNotFoundException ignored) {
                        // not a file reference
                    }
                }
            } catch (IOException ignored) {
                // not a jar
            }
        }
        try {
            Enumeration<URL> roots = ModLoader.class.getClassLoader().getResources("");
            for (URL url : Collections.list(roots)) {
                if (url.getProtocol().equals("file")) entries.add(Path.of(url.toURI()).toAbsolutePath().normalize());
            }
        } catch (IOException | URISyntaxException ignored) {
            // java.class.path is enough
        }
        Set<Path> dirs = new LinkedHashSet<>();
        for (Path p : entries) {
            if (Files.isDirectory(p)) dirs.add(p);
        }
        return dirs;
    }
}
