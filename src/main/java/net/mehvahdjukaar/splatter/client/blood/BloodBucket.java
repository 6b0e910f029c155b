package net.mehvahdjukaar.splatter.client.blood;

/**
 * Size bucket a blood splatter is drawn from — also its asset folder.
 *
 * <ul>
 *   <li>DAMAGE — one hit: SMALL / MEDIUM / LARGE.</li>
 *   <li>DEATH — one burst: TINY / SMALL / LARGE / HUGE.</li>
 *   <li>DRIP — drips.</li>
 * </ul>
 */
public enum BloodBucket {
    // folder · projected radius in blocks · surface depth in blocks
    DAMAGE_SMALL ("damage/small",  0.6f, 3.0f),
    DAMAGE_MEDIUM("damage/medium", 1.0f, 4.0f),
    DAMAGE_LARGE ("damage/large",  1.5f, 5.0f),
    DEATH_TINY   ("death/tiny",    0.5f, 1.6f),
    DEATH_SMALL  ("death/small",   1.0f, 2.5f),
    DEATH_LARGE  ("death/large",   1.7f, 3.5f),
    DEATH_HUGE   ("death/huge",    2.8f, 5.5f),
    /**
     * select never returns DRIP; it is only reachable by name.
     */
    DRIP         ("drip",          0.1867f, 0.4f);

    public final String folder;
    /** Projected radius in blocks. */
    public final float radius;
    /** Surface depth in blocks. */
    public final float depth;

    BloodBucket(String folder, float radius, float depth) {
        this.folder = folder;
        this.radius = radius;
        this.depth = depth;
    }

    /** Damage tiers — bigger hit -> bucket steps up. */
    private static final BloodBucket[] DAMAGE_TIERS =
            {DAMAGE_SMALL, DAMAGE_MEDIUM, DAMAGE_LARGE};
    private static final float DMG_LIGHT = 4f;   // < LIGHT -> SMALL, < HEAVY -> MEDIUM, else LARGE
    private static final float DMG_HEAVY = 7f;
    private static final float SIZE_SMALL = 0.55f, SIZE_LARGE = 0.85f;   // damage-family size cuts
    private static final BloodBucket[] DEATH_TIERS =
            {DEATH_TINY, DEATH_SMALL, DEATH_LARGE, DEATH_HUGE};
    /**
     * Must stay ascending and one entry shorter than DEATH_TIERS: bound i maps to DEATH_TIERS[i],
     * and anything at or past the last bound is HUGE.
     */
    private static final float[] DEATH_SIZE_BOUNDS = {0.65f, 1.05f, 1.7f};   // tiny/small/large cuts


    /** Pick a bucket: death bursts by size, hits by whichever of hp/size says smaller. */
    public static BloodBucket select(float hp, float sizeMetric, boolean deathBurst) {
        if (deathBurst) {
            for (int i = 0; i < DEATH_SIZE_BOUNDS.length; i++) {
                // First bound above sizeMetric wins, e.g. 1.2 -> DEATH_LARGE and 1.7 ->
                // DEATH_HUGE.
                if (sizeMetric < DEATH_SIZE_BOUNDS[i]) return DEATH_TIERS[i];
            }
            return DEATH_HUGE;
        }
        int byHp = hp < DMG_LIGHT ? 0 : hp < DMG_HEAVY ? 1 : 2;
        int bySize = sizeMetric < SIZE_SMALL ? 0 : sizeMetric < SIZE_LARGE ? 1 : 2;
        // The smaller index wins, so a small body caps a heavy hit: hp 8, size 0.5 ->
        // DAMAGE_SMALL.
        return DAMAGE_TIERS[Math.min(byHp, bySize)];
    }
}
