// Stand-in for NeoForge's physical side (host API used by the loader and Moonlight): client or dedicated server.
package net.neoforged.fml.loading;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
