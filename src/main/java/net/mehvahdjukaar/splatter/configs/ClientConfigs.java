/*
 * Declares the client settings: a static initializer adds every entry to one ConfigBuilder,
 * grouped into sections that are each opened with push and closed with pop, and stores the
 * Supplier it gets back for each entry in a public static final field. Once the last section is
 * popped, the builder is built into SPEC and force-loaded. Other code reads a setting by calling
 * get() on its field. For example, the ceiling drip particle reads CEILING_DRIP_LAND_DECAL at the
 * moment a drop lands.
 */
package net.mehvahdjukaar.splatter.configs;

import java.util.List;
import java.util.function.Supplier;

import net.mehvahdjukaar.moonlight.api.platform.configs.ConfigBuilder;
import net.mehvahdjukaar.moonlight.api.platform.configs.ConfigType;
import net.mehvahdjukaar.moonlight.api.platform.configs.ModConfigHolder;
import net.mehvahdjukaar.splatter.Splatter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.ExtraCodecs;

public final class ClientConfigs {

    /**
     * Assigned at the very end of the static block, after every entry has been registered and
     * every section has been closed.
     */
    public static final ModConfigHolder SPEC;
    /**
     * Used only as the second default entry of collision_occluders below, where the true flag
     * makes it a tag rather than a single block id.
     */
    private static final Identifier GLASS_PANES_TAG = Identifier.fromNamespaceAndPath("c", "glass_panes");

    /**
     * Has no body. Calling it makes the JVM initialize the class, which runs the static block
     * below and so builds and loads SPEC.
     */
    public static void init() {
    }

    static {
        // Entries are added in the order written, and their section follows from the push/pop pair
        // they sit between, so moving an entry across a pop moves it into another section.
        ConfigBuilder builder = ConfigBuilder.create(Splatter.res("client"), ConfigType.CLIENT);

        // Each push here is matched by a pop before the next icon/push. An unmatched pair would
        // leave the following entries nested inside this section.
        builder.icon("minecraft:barrier").push("general");

        // Defaults to an empty list, and its entries are typed against the entity type registry.
        BLOODLESS_ENTITIES = builder
                .comment("Extra entities that never bleed, on top of the #splatter:bloodless entity tag. " +
                        "The tag is the better place for this when you can edit a datapack; use the list for mobs " +
                        "you just want silenced on your own client.")
                .defineRegistryList("bloodless_entities", List.of(), BuiltInRegistries.ENTITY_TYPE);

        // The default supplier builds two entries, both flagged as tags: the vanilla impermeable
        // block tag and GLASS_PANES_TAG. Entries go through TAG_OR_ELEMENT_ID, so a plain block id
        // and a #tag are both accepted.
        COLLISION_OCCLUDERS = builder
                .comment("Blocks that stop a spray with the shape you'd walk into rather than with their texture, " +
                        "written as block ids or #block_tags. Blood is normally blocked by a block's opaque texels, " +
                        "which sends a spray straight through a window: glass has its faces, but every texel bar the " +
                        "frame is see-through, so nothing stops the ray. List a block here and its collision shape does " +
                        "the blocking instead, and blood covers it rather than only catching on the odd opaque texel.")
                .defineObjectList("collision_occluders",
                        () -> List.of(new ExtraCodecs.TagOrElementLocation(BlockTags.IMPERMEABLE.location(), true),
                                new ExtraCodecs.TagOrElementLocation(GLASS_PANES_TAG, true)),
                        ExtraCodecs.TAG_OR_ELEMENT_ID);

        // Built from double arguments, so unlike the float sliders elsewhere this field is a
        // Supplier<Double>. It ranges from 0.25 to 4.0, and the default of 1.0 is the unscaled
        // setting.
        BODY_SIZE_SCALE = builder
                .comment("Scales how big a mob reads when its blood picks a size tier, so this is the one dial for " +
                        "how much blood everything bleeds. A mob's size is measured as the cube root of its hitbox " +
                        "volume, meaning bulk counts and not just height: at 1 a chicken measures 0.48, a player 0.87, " +
                        "a cow 1.13 and a ravager 2.03. Above 1 pushes every mob up the tiers (at 2 a player pools " +
                        "like a ravager), below 1 pushes them all down.")
                .defineSlider("body_size_scale", 1.0, 0.25, 4.0);

        // Plain boolean, off by default.
        DEBUG_PROJECTION = builder
                .comment("Draws a wireframe marker at every spray source: the projection's start cross-section " +
                        "and the direction it was cast along. Debug aid for tuning splatter shape.")
                .define("debug_projection", false);

        builder.pop();

        builder.icon("minecraft:spyglass").push("rendering");

        // Enum-valued entry, defaulting to CYLINDER. Its choices are the two ProjectionMode
        // constants at the bottom of this class.
        PROJECTION_MODE = builder
                .comment("Shape of the projector volume a stain is cast through. Cylinder keeps the splatter the " +
                        "same size on every surface it touches, cone makes it grow with distance like a real spray.")
                .define("projection_mode", ProjectionMode.CYLINDER);

        UV_TESSELLATION = builder
                .comment("Subdivide decal geometry so the texture follows curved and angled surfaces instead of " +
                        "stretching across them. Costs a little performance.")
                .define("uv_tessellation", false);

        // Integer slider from 2 to 8 with a default of 4. It is defined on its own, independent of
        // the uv_tessellation toggle above.
        UV_TESS_LEVEL = builder
                .comment("How finely tessellated decals are subdivided. Higher looks better on oblique faces " +
                        "and costs more.")
                .defineSlider("uv_tess_level", 4, 2, 8);

        GRID_SNAP = builder
                .comment("Snaps decal pixels onto the world block grid so blood reads as chunky, axis aligned " +
                        "pixels like a vanilla texture instead of smearing along surfaces the spray hit at an " +
                        "angle. Has no effect while a shaderpack is overriding our shader.")
                .define("grid_snap", true);

        // Integer slider from 4 to 64. The default of 16 is the vanilla texel density the comment
        // text refers to.
        GRID_SNAP_RESOLUTION = builder
                .comment("Pixels per block the snap grid uses. 16 matches vanilla block texture resolution; " +
                        "higher keeps more of the splat's detail but snaps less visibly.")
                .defineSlider("grid_snap_resolution", 16, 4, 64);

        // Float slider from 0 to 4. Its lower bound of 0 is the value the description treats as
        // showing the whole stain at once.
        BLOOD_REVEAL_SPEED = builder
                .comment("Speed, in blocks per tick, at which a stain appears outward from the spray source, so " +
                        "fragments show up in the order their droplets would have landed. 0 shows the whole " +
                        "stain at once.")
                .defineSlider("blood_reveal_speed", 0.55f, 0.0f, 4.0f);

        // Defined with define and explicit bounds rather than as a slider. The lower bound of 1
        // means the interval can never be set to zero.
        RELIGHT_INTERVAL_TICKS = builder
                .comment("How often, in ticks, a stain resamples the light it sits in. Block light only ever changes " +
                        "on a tick, so 1 is already exact and costs nothing extra to keep. Raising it trades " +
                        "accuracy for speed when a lot of stains are on screen: a stain can then lag behind a " +
                        "torch being placed or a door opening by up to this many ticks.")
                .define("relight_interval_ticks", 1, 1, 40);

        builder.pop();

        builder.icon("minecraft:sponge").push("fade");

        // Both fade entries allow values from 0 to 72000 ticks.
        FADE_GRACE_TICKS = builder
                .comment("Ticks a stain stays at full opacity before it starts fading.")
                .define("grace_ticks", 200, 0, 72000);

        // A value of 0 is within range and is the case the description says removes stains
        // instantly.
        FADE_DURATION_TICKS = builder
                .comment("Ticks over which a stain fades out once the grace period is over. 0 makes stains " +
                        "disappear instantly instead of fading.")
                .define("duration_ticks", 40, 0, 72000);

        builder.pop();

        builder.icon("minecraft:honey_block").push("runoff");

        // Enum-valued entry defaulting to OFF, chosen from the four RunoffMode constants below.
        RUNOFF_MODE = builder
                .comment("How blood runs down a vertical face. Off disables it, stretch anchors the top edge and " +
                        "elongates the stain, slide moves the whole stain down, no stretch only dries the top " +
                        "without moving anything.")
                .define("mode", RunoffMode.OFF);

        // Bounded to at most 0.001, with a default of 0.0004.
        RUNOFF_SPEED = builder
                .comment("How far, in blocks per tick, blood runs down a fully vertical face.")
                .defineSlider("speed", 0.0004f, 0.0f, 0.001f);

        // Float slider from 0 to 1, defaulting to 0.65.
        RUNOFF_MAX_TILT = builder
                .comment("Faces flatter than this never run. 0 means only perfectly vertical faces run, " +
                        "1 means even floors do.")
                .defineSlider("max_tilt", 0.65f, 0.0f, 1.0f);

        builder.pop();

        builder.icon("minecraft:pointed_dripstone").push("ceiling_drip");

        // Created with mainFeature() rather than define, so no key or default value is written
        // here. The gibs and entity_overlay toggles are built the same way.
        CEILING_DRIP_ENABLED = builder
                .comment("Blood pooled on a ceiling drips down onto whatever is below it.")
                .mainFeature();

        // The lower bound of 1 means a drip attempt can happen at most once per tick for each
        // stain.
        CEILING_DRIP_INTERVAL = builder
                .comment("Ticks between drip attempts for each stain.")
                .define("interval_ticks", 20, 1, 1200);

        CEILING_DRIP_CHANCE = builder
                .comment("Chance that a given attempt actually spawns a drip.")
                .defineSlider("chance", 0.35f, 0.0f, 1.0f);

        // Its bounds of 0.5 to 1 keep the threshold from ever accepting faces that point less than
        // halfway downward.
        CEILING_DRIP_MIN_NORMAL_Y = builder
                .comment("How steeply a face must point downward to count as a ceiling. 1 accepts only " +
                        "perfectly flat ceilings.")
                .defineSlider("min_normal_y", 0.75f, 0.5f, 1.0f);

        CEILING_DRIP_MIN_COVERAGE = builder
                .comment("Fraction of a stain that must sit on ceiling faces before it can drip at all.")
                .defineSlider("min_ceiling_coverage", 0.55f, 0.0f, 1.0f);

        // Read in BloodCeilingDripParticle.landOn. When true, it adds a DRIP-tier decal cast
        // straight down from 0.1 above the surface top. When false, it spawns a BLOOD_SPLOTCH
        // particle 0.01 above the surface instead.
        CEILING_DRIP_LAND_DECAL = builder
                .comment("What a drip leaves where it lands. On casts a small floor stain that blends with " +
                        "existing blood, off spawns a flat splotch particle.")
                .define("land_decal", true);

        builder.pop();

        builder.icon("minecraft:redstone").push("flecks");

        // Integer slider from 0 to 64, defaulting to 14.
        FLECK_COUNT = builder
                .comment("Base number of blood flecks a hit throws. The blow's damage scales this up, to at " +
                        "most three times as many, and every spray is jittered around that so no two hits " +
                        "throw the exact same amount. 0 turns flecks off.")
                .defineSlider("count", 14, 0, 64);

        FLECK_SPREAD = builder
                .comment("How far apart, in blocks, flecks start from each other around the wound. 0 fires " +
                        "them all from one exact point, which reads as a single point emitter on dense sprays.")
                .defineSlider("start_spread", 0.09f, 0.0f, 0.5f);

        // Float slider from 0 to 2, defaulting to 0.46. The blood_reveal_speed it is paired with
        // in the description defaults to 0.55.
        FLECK_SPEED = builder
                .comment("Launch speed of a fleck, in blocks per tick, randomized per droplet either side of " +
                        "this. Worth keeping near blood_reveal_speed so droplets arrive along with the stain " +
                        "they painted.")
                .defineSlider("start_speed", 0.46f, 0.0f, 2.0f);

        builder.pop();

        builder.icon("minecraft:rotten_flesh").push("gibs");

        GIBS_ENABLED = builder
                .comment("Dying mobs burst into chunks of meat that tumble, bounce off the world and leave " +
                        "little stains where they slap the floor.")
                .mainFeature();

        // Integer slider from 0 to 48, defaulting to 6.
        GIB_COUNT = builder
                .comment("Base number of chunks a death throws. Bigger bodies throw up to three times this, " +
                        "smaller ones down to half.")
                .defineSlider("count", 6, 0, 48);

        GIB_SPEED = builder
                .comment("Launch speed of a chunk, in blocks per tick, randomized per chunk. Also decides " +
                        "how far from the body chunks land.")
                .defineSlider("start_speed", 0.30f, 0.0f, 2.0f);

        builder.pop();

        builder.icon("minecraft:red_dye").push("entity_overlay");

        ENTITY_OVERLAY = builder
                .comment("Blood is painted directly onto a wounded mob's skin, not just onto the world around it.")
                .mainFeature();

        // The two intensity sliders both run from 0 to 1, with defaults of 0.4 per hit and 0.04
        // per point of damage.
        OVERLAY_INTENSITY_PER_HIT = builder
                .comment("How bloody a single hit makes a mob, before the damage bonus below.")
                .defineSlider("intensity_per_hit", 0.4f, 0.0f, 1.0f);

        OVERLAY_INTENSITY_PER_DAMAGE = builder
                .comment("Extra bloodiness per point of damage, up to 20 damage, so harder blows leave " +
                        "more behind.")
                .defineSlider("intensity_per_damage", 0.04f, 0.0f, 1.0f);

        // The lower bound is 20 ticks, not 0, so the overlay is never removed instantly.
        OVERLAY_LINGER_TICKS = builder
                .comment("Ticks a fully bloodied mob takes to come clean. Mobs that keep getting hit stay bloody.")
                .define("linger_ticks", 240, 20, 12000);

        builder.pop();

        // Built only after the last pop, once every section is closed, and then forceLoad is
        // called on the holder straight away.
        SPEC = builder.build();
        SPEC.forceLoad();
    }

    // General
    public static final Supplier<List<Identifier>> BLOODLESS_ENTITIES;
    public static final Supplier<List<ExtraCodecs.TagOrElementLocation>> COLLISION_OCCLUDERS;
    /**
     * A Double, unlike the other numeric sliders, because its defineSlider call was given double
     * arguments.
     */
    public static final Supplier<Double> BODY_SIZE_SCALE;
    public static final Supplier<Boolean> DEBUG_PROJECTION;
    // Rendering
    public static final Supplier<ProjectionMode> PROJECTION_MODE;
    public static final Supplier<Boolean> UV_TESSELLATION;
    public static final Supplier<Integer> UV_TESS_LEVEL;
    public static final Supplier<Boolean> GRID_SNAP;
    public static final Supplier<Integer> GRID_SNAP_RESOLUTION;
    /**
     * A Float because its slider was given float bounds. The integer sliders above it produce
     * Integer suppliers in the same way.
     */
    public static final Supplier<Float> BLOOD_REVEAL_SPEED;
    public static final Supplier<Integer> RELIGHT_INTERVAL_TICKS;
    // Fade
    public static final Supplier<Integer> FADE_GRACE_TICKS;
    public static final Supplier<Integer> FADE_DURATION_TICKS;
    // Runoff
    public static final Supplier<RunoffMode> RUNOFF_MODE;
    public static final Supplier<Float> RUNOFF_SPEED;
    public static final Supplier<Float> RUNOFF_MAX_TILT;
    // Ceiling drip
    public static final Supplier<Boolean> CEILING_DRIP_ENABLED;
    public static final Supplier<Integer> CEILING_DRIP_INTERVAL;
    public static final Supplier<Float> CEILING_DRIP_CHANCE;
    public static final Supplier<Float> CEILING_DRIP_MIN_NORMAL_Y;
    public static final Supplier<Float> CEILING_DRIP_MIN_COVERAGE;
    public static final Supplier<Boolean> CEILING_DRIP_LAND_DECAL;
    // Flecks
    public static final Supplier<Integer> FLECK_COUNT;
    public static final Supplier<Float> FLECK_SPREAD;
    public static final Supplier<Float> FLECK_SPEED;
    // Gibs
    public static final Supplier<Boolean> GIBS_ENABLED;
    public static final Supplier<Integer> GIB_COUNT;
    public static final Supplier<Float> GIB_SPEED;
    // Entity overlay
    public static final Supplier<Boolean> ENTITY_OVERLAY;
    public static final Supplier<Float> OVERLAY_INTENSITY_PER_HIT;
    public static final Supplier<Float> OVERLAY_INTENSITY_PER_DAMAGE;
    public static final Supplier<Integer> OVERLAY_LINGER_TICKS;

    /**
     * Values for projection_mode, read through PROJECTION_MODE.
     */
    public enum ProjectionMode {
        CYLINDER,
        CONE
    }

    /**
     * Values for runoff mode, read through RUNOFF_MODE. The config defaults to OFF.
     */
    public enum RunoffMode {
        OFF,
        STRETCH,
        SLIDE,
        NO_STRETCH
    }
}
