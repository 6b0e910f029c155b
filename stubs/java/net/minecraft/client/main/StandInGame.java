// Stand-in for the game itself (host machinery, not mod API): boots the loader with the mod, then plays the host's part
// for a scene: an integrated server and its client (or a dedicated server), blocks and mobs mirrored on both sides,
// player connections, ticks and frames.
package net.minecraft.client.main;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.mehvahdjukaar.moonlight.api.platform.network.NetworkHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DrawLog;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

public final class StandInGame {
    private static StandInGame instance;

    public final ServerLevel server = new ServerLevel();
    /** Null on a dedicated server. */
    @Nullable
    public final Minecraft minecraft;
    @Nullable
    public final ClientLevel client;

    /** Another player's client, seen from the server: it only records the payload channels it was sent. */
    public record RemoteClient(List<Identifier> payloads) implements ClientGamePacketListener {
        @Override
        public void handleDamageEvent(int entityId, DamageSource source) {
        }

        @Override
        public void handleEntityDeath(int entityId, DamageSource source) {
        }

        @Override
        public void handleCustomPayload(Identifier channel, RegistryFriendlyByteBuf buf) {
            payloads.add(channel);
        }
    }

    /** Boots once per class loader with the launcher's options (`[--dev] [--server] [--gameDir dir]`). */
    public static synchronized StandInGame boot(String... args) {
        if (instance == null) instance = new StandInGame(StandInLauncher.Options.parse(args));
        return instance;
    }

    private StandInGame(StandInLauncher.Options options) {
        boolean clientSide = !options.server();
        this.minecraft = clientSide ? new Minecraft() : null;
        this.client = clientSide ? new ClientLevel() : null;
        if (clientSide) minecraft.level = client;
        ModLoader.loadMods(options.dist(), options.production(), options.gameDir());
    }

    public void setBlock(BlockPos pos, Block block) {
        server.setBlockAndUpdate(pos, block.defaultBlockState());
        if (client != null) client.setBlockAndUpdate(pos, block.defaultBlockState());
    }

    /** Fills the box between two corners, both included. */
    public void fill(int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        for (BlockPos pos : BlockPos.betweenClosed(x0, y0, z0, x1, y1, z1)) setBlock(pos, block);
    }

    /** A mob on the server, with its copy under the same id on the client. Returns the server one. */
    public LivingEntity spawn(EntityType<? extends LivingEntity> type, double x, double y, double z) {
        LivingEntity mob = new LivingEntity(type, server);
        mob.setPos(x, y, z);
        server.addFreshEntity(mob);
        if (client != null) mirror(mob, new LivingEntity(type, client));
        return mob;
    }

    /** The local player joins: a server player linked to this client; the server has the mod's channels or none. */
    public ServerPlayer join(double x, double y, double z, boolean serverHasMod) {
        // the client's previous connection is closed: its server player no longer gets packets
        if (minecraft.getConnection() != null) {
            for (ServerPlayer p : server.players()) if (p.connection == minecraft.getConnection()) p.connection = null;
        }
        ServerPlayer player = new ServerPlayer(server);
        player.setPos(x, y, z);
        server.addFreshEntity(player);
        LocalPlayer local = new LocalPlayer(client);
        mirror(player, local);
        ClientPacketListener connection = new ClientPacketListener(client,
                serverHasMod ? NetworkHelper.channels() : Set.of());
        minecraft.setConnection(connection);
        minecraft.player = local;
        player.connection = connection;
        return player;
    }

    /** Another player, on another machine: only what its connection is sent is kept. */
    public RemoteClient addRemotePlayer(double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server);
        player.setPos(x, y, z);
        RemoteClient remote = new RemoteClient(new ArrayList<>());
        player.connection = remote;
        server.addFreshEntity(player);
        return remote;
    }

    private void mirror(Entity serverEntity, Entity copy) {
        copy.setId(serverEntity.getId());
        copy.setPos(serverEntity.getX(), serverEntity.getY(), serverEntity.getZ());
        copy.setYRot(serverEntity.getYRot());
        copy.setXRot(serverEntity.getXRot());
        client.addFreshEntity(copy);
    }

    /** The client's copy of a server entity. */
    public <T extends Entity> T onClient(T serverEntity) {
        @SuppressWarnings("unchecked") T copy = (T) client.getEntity(serverEntity.getId());
        return copy;
    }

    /** Turns an entity (both copies) to look at a point. */
    public void lookAt(Entity entity, Vec3 target) {
        Vec3 d = target.subtract(entity.getEyePosition());
        float yRot = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float xRot = (float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        for (Entity e : client == null ? List.of(entity) : List.of(entity, onClient(entity))) {
            e.setYRot(yRot);
            e.setXRot(xRot);
        }
    }

    /** A melee hit by a player (or mob) on the server. */
    public boolean attack(LivingEntity attacker, LivingEntity victim, float damage) {
        return victim.hurtServer(server, new DamageSource(DamageTypes.PLAYER_ATTACK, attacker, attacker), damage);
    }

    public boolean hurt(LivingEntity victim, DamageSource source, float damage) {
        return victim.hurtServer(server, source, damage);
    }

    /** The local player right-clicks with an item in the main hand; true when a listener cancelled the use. */
    public boolean rightClickItem(Item item) {
        LocalPlayer local = minecraft.player;
        local.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(local, InteractionHand.MAIN_HAND)).isCanceled();
    }

    /** One game tick on both sides: the server clock, then the client (its queued tasks, clock and particles). */
    public void tick() {
        server.tickTime();
        if (minecraft != null) minecraft.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /**
     * Waits until work handed to the mod's background threads has come back to the client thread, and runs it: the
     * game would pick it up on a later frame.
     */
    public void settle() {
        long deadline = System.currentTimeMillis() + 5000;
        long idleSince = -1;
        do {
            minecraft.runAllTasks();
            // a worker woken for a task handed over just now still reads as parked until it is scheduled, which
            // under load can take a while: only parked for a stretch counts as done
            long now = System.currentTimeMillis();
            idleSince = backgroundIdle() ? (idleSince < 0 ? now : idleSince) : -1;
            if (idleSince >= 0 && now - idleSince >= 25) {
                minecraft.runAllTasks();
                return;
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < deadline);
        throw new IllegalStateException("background work did not finish");
    }

    /** True when every mod worker thread is parked waiting for work. */
    private static boolean backgroundIdle() {
        for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
            if (!info.getThreadName().startsWith("Splatter")) continue;
            if (info.getThreadState() == Thread.State.RUNNABLE || info.getThreadState() == Thread.State.BLOCKED) return false;
        }
        // a worker woken for new work reads as parked until it runs; where the OS shows thread states (Linux), it
        // already reads as runnable there
        File[] tasks = new File("/proc/self/task").listFiles();
        for (File task : tasks == null ? new File[0] : tasks) {
            try {
                if (!Files.readString(task.toPath().resolve("comm")).startsWith("Splatter")) continue;
                String stat = Files.readString(task.toPath().resolve("stat"));
                if (stat.charAt(stat.lastIndexOf(')') + 2) == 'R') return false;
            } catch (IOException e) {
                // the thread has ended
            }
        }
        return true;
    }

    /** Draws one frame from the local player's eyes, looking where the player looks; DrawLog then holds just it. */
    public void frame(float partialTick) {
        DrawLog.clear();
        LocalPlayer local = minecraft.player;
        if (local != null) {
            minecraft.gameRenderer.getMainCamera().setPosition(local.getEyePosition());
            minecraft.gameRenderer.getMainCamera().setRotation(local.getYRot(), local.getXRot());
        }
        minecraft.renderFrame(partialTick);
    }
}
