// Stand-in for the host's client (host API used by the mod): the singleton holding the client level, renderers and task queue.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.sprite.AtlasManager;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer(this);
    private final AtlasManager atlasManager = new AtlasManager();
    private final ModelManager modelManager = new ModelManager(atlasManager);
    public final ParticleEngine particleEngine = new ParticleEngine(atlasManager);
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    @Nullable
    private ClientPacketListener connection;

    /** The host makes one client; it becomes the instance. */
    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queues the task for the client thread (see runAllTasks). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs every queued task, those queued meanwhile included, on the calling (client) thread. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Reloads client resources in dependency order: atlases, then models and particle sprite sets. */
    public void reloadResources(ResourceManager resources) {
        atlasManager.onResourceManagerReload(resources);
        modelManager.onResourceManagerReload(resources);
        particleEngine.onResourceManagerReload(resources);
    }

    /** One client tick: queued tasks, the client level's clock, then particles. */
    public void tick() {
        runAllTasks();
        if (level != null) level.tickTime();
        particleEngine.tick();
    }

    /** Draws one frame from the main camera, partialTick (0..1) past the last tick. */
    public void renderFrame(float partialTick) {
        deltaTracker.setPartialTick(partialTick);
        levelRenderer.renderLevel(gameRenderer.getMainCamera(), partialTick);
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }
}
