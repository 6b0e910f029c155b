// Stand-in for Moonlight's ConfigType (API used by the mod): which side a config file belongs to; names the file.
package net.mehvahdjukaar.moonlight.api.platform.configs;

import java.util.Locale;

public enum ConfigType {
    CLIENT,
    COMMON;

    /** The file-name part: `<modid>-<this>.toml`. */
    public String fileSuffix() {
        return name().toLowerCase(Locale.ROOT);
    }
}
