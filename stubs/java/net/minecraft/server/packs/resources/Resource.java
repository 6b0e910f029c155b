// Stand-in for the host's resource handle (host API used by the mod): opens one file of a pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public final class Resource {
    @FunctionalInterface
    public interface Opener {
        InputStream open() throws IOException;
    }

    private final Opener opener;

    public Resource(Opener opener) {
        this.opener = opener;
    }

    public InputStream open() throws IOException {
        return opener.open();
    }
}
