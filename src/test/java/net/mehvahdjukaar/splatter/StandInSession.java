package net.mehvahdjukaar.splatter;

import net.neoforged.fml.loading.FMLLoader;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/** Runs the tests inside the stand-in loader, so game and mod classes reach them with the mixins applied. */
public class StandInSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(FMLLoader.transformingLoader());
    }
}
