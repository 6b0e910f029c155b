/*
 * Holds the mod id, the logger and the shader-mod detection flag, and runs shared startup.
 * Particles and networking are registered on every side, while client configs and client
 * registries are set up only on a physical client.
 */
package net.mehvahdjukaar.splatter;

import net.mehvahdjukaar.moonlight.api.platform.PlatHelper;
import net.mehvahdjukaar.splatter.configs.ClientConfigs;
import net.mehvahdjukaar.splatter.network.BloodNetwork;
import net.mehvahdjukaar.splatter.reg.ClientRegistry;
import net.mehvahdjukaar.splatter.reg.ModParticles;
import net.minecraft.resources.Identifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Splatter {
    public static final String MOD_ID = "splatter";

    public static final Logger LOGGER = LogManager.getLogger();

    /**
     * True when Iris or Oculus is installed.
     */
    public static final boolean IRIS_INSTALLED = PlatHelper.isModLoaded("iris") || PlatHelper.isModLoaded("oculus");

    /**
     * Builds an identifier in the splatter namespace, so res("blood") gives splatter:blood.
     */
    public static Identifier res(String name) {
        return Identifier.fromNamespaceAndPath(MOD_ID, name);
    }

    public static void commonInit() {

        ModParticles.init();
        BloodNetwork.init();

        // This checks the physical side, not the logical side, so a dedicated server never runs
        // the client-only setup.
        if (PlatHelper.getPhysicalSide().isClient()) {
            ClientConfigs.init();
            ClientRegistry.init();
        }
    }

}
