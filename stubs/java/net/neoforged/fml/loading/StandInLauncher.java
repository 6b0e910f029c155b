// Stand-in for the game launcher (host machinery): parses the options, makes the transforming loader and runs a scene through it.
package net.neoforged.fml.loading;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class StandInLauncher {

    /** `[--dev] [--server] [--gameDir <dir>] [SceneClass [scene args...]]`. */
    public record Options(boolean dev, boolean server, Path gameDir, String scene, List<String> sceneArgs) {
        public static Options parse(String[] args) {
            boolean dev = false;
            boolean server = false;
            Path gameDir = Path.of("run");
            String scene = null;
            List<String> rest = new ArrayList<>();
            for (int i = 0; i < args.length; i++) {
                String a = args[i];
                if (scene != null) rest.add(a);
                else if (a.equals("--dev")) dev = true;
                else if (a.equals("--server")) server = true;
                else if (a.equals("--gameDir")) {
                    if (i + 1 >= args.length) throw new IllegalArgumentException("--gameDir needs a directory");
                    gameDir = Path.of(args[++i]);
                } else if (a.startsWith("--")) throw new IllegalArgumentException("unknown option " + a);
                else if (!a.isBlank()) scene = a; // an empty argument is an option left unset by the start command
            }
            return new Options(dev, server, gameDir, scene, List.copyOf(rest));
        }

        public Dist dist() {
            return server ? Dist.DEDICATED_SERVER : Dist.CLIENT;
        }

        public boolean production() {
            return !dev;
        }

        /** The options as the scene receives them: the flags, then the scene's own arguments. */
        public String[] toArgs() {
            List<String> out = new ArrayList<>();
            if (dev) out.add("--dev");
            if (server) out.add("--server");
            out.add("--gameDir");
            out.add(gameDir.toString());
            out.addAll(sceneArgs);
            return out.toArray(String[]::new);
        }
    }

    private StandInLauncher() {
    }

    public static void main(String[] args) throws Throwable {
        Options options = Options.parse(args);
        FMLLoader.setLaunchDist(options.dist());
        ClassLoader game = FMLLoader.transformingLoader();
        Thread.currentThread().setContextClassLoader(game);
        try {
            if (options.scene() == null) {
                // no scene: be the smallest host, a client object if needed, and just load the mods
                if (options.dist().isClient()) {
                    Class.forName("net.minecraft.client.Minecraft", true, game).getConstructor().newInstance();
                }
                Class<?> modLoader = Class.forName("net.neoforged.fml.ModLoader", true, game);
                modLoader.getMethod("loadMods", Dist.class, boolean.class, Path.class)
                        .invoke(null, options.dist(), options.production(), options.gameDir());
                return;
            }
            Method main = Class.forName(options.scene(), true, game).getMethod("main", String[].class);
            if (!Modifier.isStatic(main.getModifiers())) throw new IllegalArgumentException(options.scene() + ".main is not static");
            main.invoke(null, (Object) options.toArgs());
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
