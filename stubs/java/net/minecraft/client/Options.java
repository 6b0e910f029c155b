// Stand-in for the host's video options (host API used by the mod): smooth lighting.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Boolean> ambientOcclusion = new OptionInstance<>(true);

    public OptionInstance<Boolean> ambientOcclusion() {
        return ambientOcclusion;
    }
}
