package net.mehvahdjukaar.splatter.client.blood;

/**
 * The size tiers blood splats are grouped into. Each tier has its own
 * subfolder of splat textures (see {@link BloodTextures}), a world radius and
 * a projection depth.
 */
public enum BloodTier {

    /** Hit splats by damage class. */
    DAMAGE_SMALL ("damage/small",  0.600f, 3.0f),
    DAMAGE_MEDIUM("damage/medium", 1.000f, 4.0f),
    DAMAGE_LARGE ("damage/large",  1.500f, 5.0f),
    /** Death splats by body size. */
    DEATH_TINY  ("death/tiny",  0.500f, 1.6f),
    DEATH_SMALL ("death/small", 1.000f, 2.5f),
    DEATH_LARGE ("death/large", 1.700f, 3.5f),
    DEATH_HUGE  ("death/huge",  2.800f, 5.5f),
    /** Drip splats. */
    DRIP("drip", 0.1867f, 0.4f);

    /** Asset subfolder under {@code textures/effect/splats/}. */
    public final String folder;
    /** World-space radius. */
    public final float radius;
    /** Projection depth of the decal. */
    public final float depth;

    // ---- damage-splat selection thresholds -------------
    /** Below this damage the {@link #DAMAGE_SMALL} band applies; at/above
     *  {@link #DMG_HEAVY} {@link #DAMAGE_LARGE}. In hit points. */
    private static final float DMG_LIGHT = 4.0f;
    private static final float DMG_HEAVY = 7.0f;
    /** {@code bodySize} band boundaries for hit splats: below
     *  {@link #SIZE_SMALL} a mob counts as small, below {@link #SIZE_LARGE} medium,
     *  else large. */
    private static final float SIZE_SMALL = 0.55f;
    private static final float SIZE_LARGE = 0.85f;
    /** Hit tiers indexed by the smaller of the damage band and the size band. */
    private static final BloodTier[] DAMAGE_TIERS = { DAMAGE_SMALL, DAMAGE_MEDIUM, DAMAGE_LARGE };

    /** Death tiers by body size: below {@code DEATH_SIZE_BOUNDS[i]} -> {@code DEATH_TIERS[i]},
     *  anything beyond the last bound is {@link #DEATH_HUGE}. */
    private static final BloodTier[] DEATH_TIERS  = { DEATH_TINY, DEATH_SMALL, DEATH_LARGE, DEATH_HUGE };
    /**
     * Ascending, and one entry shorter than DEATH_TIERS; the extra tier is returned once every
     * bound is passed.
     */
    private static final float[]     DEATH_SIZE_BOUNDS = { 0.65f, 1.05f, 1.70f };

    BloodTier(String folder, float radius, float depth) {
        this.folder = folder;
        this.radius = radius;
        this.depth = depth;
    }

    /**
     * Size tier of a hit splat: the <em>smaller</em> of the damage band and
     * the {@code bodySize} band, so a small creature never gets a huge splat.
     */
    public static BloodTier forHit(float damage, float bodySize) {
        // Damage below 4 gives 0, 4 up to below 7 gives 1, and 7 or more gives 2.
        int byDamage = damage < DMG_LIGHT ? 0 : damage < DMG_HEAVY ? 1 : 2;
        int bySize   = bodySize < SIZE_SMALL ? 0 : bodySize < SIZE_LARGE ? 1 : 2;
        // Example: damage 10 with size 0.6 gives min(2, 1), which is DAMAGE_MEDIUM. The band order
        // must match DAMAGE_TIERS.
        return DAMAGE_TIERS[Math.min(byDamage, bySize)];
    }

    /** Death-splat tier from the mob's body size. */
    public static BloodTier forDeath(float bodySize) {
        for (int i = 0; i < DEATH_SIZE_BOUNDS.length; i++) {
            // Example: 1.2 passes 0.65 and 1.05 but is below 1.70, giving DEATH_LARGE. Exactly
            // 1.70 gives DEATH_HUGE.
            if (bodySize < DEATH_SIZE_BOUNDS[i]) return DEATH_TIERS[i];
        }
        return DEATH_HUGE;
    }
}
