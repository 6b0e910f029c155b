// Stand-in for the host's extra codecs (host API used by the mod): "#ns:tag" or "ns:id" references.
package net.minecraft.util;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

public final class ExtraCodecs {
    public static final Codec<TagOrElementLocation> TAG_OR_ELEMENT_ID = Codec.STRING.xmap(
            s -> s.startsWith("#") ? new TagOrElementLocation(Identifier.parse(s.substring(1)), true)
                    : new TagOrElementLocation(Identifier.parse(s), false),
            TagOrElementLocation::toString);

    private ExtraCodecs() {
    }

    public record TagOrElementLocation(Identifier id, boolean tag) {
        @Override
        public String toString() {
            return (tag ? "#" : "") + id;
        }
    }
}
