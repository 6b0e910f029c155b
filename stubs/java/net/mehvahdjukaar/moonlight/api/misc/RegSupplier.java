// Stand-in for Moonlight's RegSupplier (API used by the mod): a registry entry that exists once the loader has run the registrations.
package net.mehvahdjukaar.moonlight.api.misc;

import java.util.function.Supplier;

public interface RegSupplier<T> extends Supplier<T> {
    /** The registered object; throws before the loader has run the registrations. */
    @Override
    T get();
}
