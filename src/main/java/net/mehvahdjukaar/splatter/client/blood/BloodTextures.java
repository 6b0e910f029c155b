package net.mehvahdjukaar.splatter.client.blood;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.mehvahdjukaar.splatter.Splatter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.RandomSource;

/**
 * Discovers the splat textures each {@link BloodTier} draws from: every
 * {@code .png} under {@code textures/effect/splats/<tier folder>/}. A tier with
 * no textures falls back to the single default {@code effect/blood} texture.
 *
 * <p>Rescanned on every resource reload.
 */
public final class BloodTextures implements ResourceManagerReloadListener {

    private static final String FOLDER = "textures/effect/splats";
    /** Used when a tier has no splat texture. */
    private static final Identifier DEFAULT = Splatter.res("effect/blood");

    /** Resolved splat texture ids per tier, re-populated on every resource reload. */
    private static volatile Map<BloodTier, List<Identifier>> TIERS = emptyTiers();

    @Override
    public void onResourceManagerReload(ResourceManager resources) {
        Map<BloodTier, List<Identifier>> map = emptyTiers();
        for (Identifier png : resources.listResources(FOLDER,
                p -> p.getPath().endsWith(".png")).keySet()) {
            String path = png.getPath();                                       // textures/effect/splats/<tier>/<name>.png
            // Example: textures/effect/splats/drip/a.png becomes effect/splats/drip/a.
            String spritePath = path.substring("textures/".length(), path.length() - ".png".length());
            // Substring match on "/<folder>/"; tiers are checked in enum order and the first match
            // wins.
            BloodTier tier = tierOf(spritePath);
            // PNGs outside every tier folder are ignored. map.get never returns null because
            // emptyTiers fills every tier.
            if (tier != null) map.get(tier).add(png.withPath(spritePath));
        }
        // A tier with no textures falls back to the default one; the others are
        // sorted so their order is the same on every reload.
        for (List<Identifier> list : map.values()) {
            if (list.isEmpty()) list.add(DEFAULT);
            else list.sort(Identifier::compareTo);
        }
        TIERS = map;
        // Called only after TIERS is swapped, so any rebuild sees the new lists.
        BloodCoverageMask.invalidate();
        Splatter.LOGGER.info("[blood] loaded splat textures: {}", Arrays.stream(BloodTier.values())
                .map(t -> t.folder + "=" + map.get(t).size()).toList());
    }

    /** The tier whose folder appears in {@code spritePath}, or null. */
    private static BloodTier tierOf(String spritePath) {
        for (BloodTier tier : BloodTier.values()) {
            if (spritePath.contains("/" + tier.folder + "/")) return tier;
        }
        return null;
    }

    /** Never empty after a reload -- a tier always resolves to at least the default. */
    public static Identifier random(BloodTier tier, RandomSource random) {
        // This must be called after a reload: before that the lists are empty and nextInt(0)
        // fails.
        List<Identifier> list = TIERS.get(tier);
        return list.get(random.nextInt(list.size()));
    }

    private static Map<BloodTier, List<Identifier>> emptyTiers() {
        Map<BloodTier, List<Identifier>> map = new EnumMap<>(BloodTier.class);
        // Mutable lists, so the reload can add entries and sort them in place.
        for (BloodTier tier : BloodTier.values()) map.put(tier, new ArrayList<>());
        return map;
    }
}
