// Stand-in for NeoForge's ModList (host API used by Moonlight's PlatHelper.isModLoaded): the mods the loader found.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ModList {
    /** One loaded mod: its id, its @Mod class and (once constructed) its instance. */
    public record ModInfo(String modId, String className, Object instance) {
    }

    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModInfo> mods = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    void put(ModInfo info) {
        mods.put(info.modId(), info);
    }
}
