package net.mehvahdjukaar.splatter.client.decal;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

/**
 * A kind of decal: its render types, how it fades and its optional effect. Register a type once
 * with {@link DecalTypeRegistry#register}.
 */
public interface DecalType {

    /** Registry name. */
    Identifier id();

    /** Render type used for stains whose polys were tessellated into quads. */
    default RenderType tessellatedRenderType() {
        // Tessellated stains are emitted as four-vertex quads, so an override must take quads.
        return DecalRenderTypes.DECAL_QUADS;
    }

    /** Render type used for stains drawn as triangle fans. */
    default RenderType fanRenderType() {
        // Fan stains are emitted as separate triangles, so an override must take triangles.
        return DecalRenderTypes.DECAL_TRIS;
    }

    /** Per-vertex alpha multiplier at this age. */
    float fade(long age);

    /** Distance the reveal front advances from the stain's source per tick; 0 or less = off. */
    default float revealSpeed() {
        // Zero or negative disables the reveal, and the renderer then packs a fully revealed
        // signal.
        return 0f;
    }

    /** The type's behaviour, or null for a pure data type (fade and nothing else). */
    @Nullable
    default DecalEffect effect() {
        // Null skips both the global tick and per-stain shaping.
        return null;
    }
}
