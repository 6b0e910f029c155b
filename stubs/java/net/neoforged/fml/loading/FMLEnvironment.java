// Stand-in for NeoForge's FMLEnvironment (host API used by Moonlight): the physical side and whether this is a production run.
package net.neoforged.fml.loading;

public final class FMLEnvironment {
    /** Set by ModLoader.loadMods; a client until then. */
    public static Dist dist = Dist.CLIENT;
    /** False in a development run (--dev). */
    public static boolean production = true;

    private FMLEnvironment() {
    }
}
