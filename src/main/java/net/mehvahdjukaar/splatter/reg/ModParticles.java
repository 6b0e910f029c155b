/*
 * Declares the mod's particle types through RegHelper: three plain types and a gib type whose
 * GibParticleOption payload is encoded with its codec and stream codec.
 */
package net.mehvahdjukaar.splatter.reg;

import net.mehvahdjukaar.moonlight.api.misc.RegSupplier;
import net.mehvahdjukaar.moonlight.api.platform.RegHelper;
import net.mehvahdjukaar.splatter.Splatter;
import net.mehvahdjukaar.splatter.gibs.GibParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;

public final class ModParticles {
    public static final RegSupplier<SimpleParticleType> CEILING_DRIP = RegHelper.registerParticle(Splatter.res("ceiling_drip"));
    public static final RegSupplier<SimpleParticleType> BLOOD_SPLOTCH = RegHelper.registerParticle(Splatter.res("blood_splotch"));
    public static final RegSupplier<SimpleParticleType> BLOOD_FLECK = RegHelper.registerParticle(Splatter.res("blood_fleck"));
    public static final RegSupplier<ParticleType<GibParticleOption>> GIB = RegHelper.registerParticle(Splatter.res("gib"),
            GibParticleOption.CODEC, GibParticleOption.STREAM_CODEC);

    /**
     * The body is empty; calling it loads this class, which runs the static field initializers
     * above and with them every registration.
     */
    public static void init() {
    }
}
