// Stand-in for NeoForge's early loader (host machinery the mod's mixins need): starts Mixin and makes the transforming class loader.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.fml.loading.mixin.StandInMixinService;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Mixin configs are found by a plain line scan instead of a TOML parser, as NeoForge uses. Only a
 * `config = "..."` line after a `[[mixins]]` header counts, and any other `[` header ends that
 * block. A quoted name that holds a quote or runs over more than one line is not found.
 */
public final class FMLLoader {
    private static final Pattern CONFIG_LINE = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"");

    private static Dist launchDist = Dist.CLIENT;
    private static TransformingClassLoader loader;
    private static List<String> mixinConfigs = List.of();

    private FMLLoader() {
    }

    /** Chooses the side Mixin applies side-specific mixins for; only before the loader exists. */
    public static synchronized void setLaunchDist(Dist dist) {
        if (loader != null && dist != launchDist) {
            throw new IllegalStateException("transforming loader already made for " + launchDist);
        }
        launchDist = dist;
    }

    public static synchronized Dist launchDist() {
        return launchDist;
    }

    /** The mixin configs found in META-INF/neoforge.mods.toml files (after the loader is made). */
    public static synchronized List<String> mixinConfigs() {
        return mixinConfigs;
    }

    /** The one child-first loader whose game and mod classes have gone through Mixin; made on first call. */
    public static synchronized ClassLoader transformingLoader() {
        if (loader == null) loader = create();
        return loader;
    }

    private static TransformingClassLoader create() {
        ClassLoader parent = FMLLoader.class.getClassLoader();
        if (System.getProperty("mixin.service") == null) {
            System.setProperty("mixin.service", StandInMixinService.class.getName());
        }
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment()
                .setSide(launchDist.isClient() ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        mixinConfigs = List.copyOf(findMixinConfigs(parent));
        for (String config : mixinConfigs) {
            Mixins.addConfiguration(config);
        }
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = ((StandInMixinService) MixinService.getService()).createTransformer();
        TransformingClassLoader created = new TransformingClassLoader(parent, transformer);
        StandInMixinService.setGameLoader(created);
        return created;
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method m = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            m.setAccessible(true);
            m.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to phase " + phase, e);
        }
    }

    /** Every `config = "..."` inside a [[mixins]] block of each META-INF/neoforge.mods.toml on the class path. */
    static Set<String> findMixinConfigs(ClassLoader from) {
        Set<String> configs = new LinkedHashSet<>();
        try {
            Enumeration<URL> tomls = from.getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                URL url = tomls.nextElement();
                try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                    configs.addAll(mixinConfigsIn(in.lines().toList()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read mods.toml files", e);
        }
        return configs;
    }

    private static List<String> mixinConfigsIn(List<String> lines) {
        List<String> configs = new ArrayList<>();
        boolean inMixins = false;
        for (String raw : lines) {
            String line = raw.strip();
            if (line.startsWith("[")) {
                inMixins = line.replace(" ", "").equals("[[mixins]]");
                continue;
            }
            Matcher m = CONFIG_LINE.matcher(line);
            if (inMixins && m.find()) configs.add(m.group(1));
        }
        return configs;
    }
}
