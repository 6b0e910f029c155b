// Stand-in for Moonlight's PlatHelper (API used by the mod): side, dev flag and mod presence, read from the stand-in loader.
package net.mehvahdjukaar.moonlight.api.platform;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;

public final class PlatHelper {

    public enum Side {
        CLIENT,
        SERVER;

        public boolean isClient() {
            return this == CLIENT;
        }
    }

    private PlatHelper() {
    }

    public static Side getPhysicalSide() {
        return FMLEnvironment.dist.isClient() ? Side.CLIENT : Side.SERVER;
    }

    /** A development run (the launcher's --dev). */
    public static boolean isDev() {
        return !FMLEnvironment.production;
    }

    public static boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
