// Stand-in for Minecraft's Entity: position, velocity (gravity, drag, full-block collision),
// fire, riding, removal. Entities are ticked by their ServerLevel.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    protected Level level;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public int tickCount;
    /** Set when the velocity was changed by the server and should reach clients. */
    public boolean syncVelocity;
    /** No gravity and no collision (spectators). */
    public boolean noPhysics;
    protected boolean onGround;
    protected double fallDistance;
    private int remainingFireTicks;
    private boolean removed;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    /**
     * Built from the type id in English here, where vanilla gives the type's translatable
     * description or a custom name.
     */
    public Component getName() { return Component.literal(type.displayName()); }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        fallDistance = 0;
    }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public float getBbWidth() { return type.width(); }

    public float getBbHeight() { return type.height(); }

    public AABB getBoundingBox() {
        double r = getBbWidth() / 2.0;
        return new AABB(x - r, y, z - r, x + r, y + getBbHeight(), z + r);
    }

    public float getEyeHeight() { return getBbHeight() * 0.85F; }

    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }

    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public boolean onGround() { return onGround; }

    public boolean isAlive() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void discard() {
        removed = true;
    }

    public boolean isSpectator() { return false; }

    public void kill(ServerLevel level) { discard(); }

    public double distanceToSqr(Vec3 p) { return p.distanceToSqr(x, y, z); }

    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }

    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }

    /** Only living entities take damage here. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    // --- fire ---

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, Mth.floor(seconds * 20.0F));
    }

    public void clearFire() { remainingFireTicks = 0; }

    /** Called every 20 ticks while burning. */
    protected void burn(ServerLevel level) {
    }

    // --- riding: nothing in the stand-in world mounts anything, so no entity has a vehicle or passengers ---

    public Entity getVehicle() { return null; }

    public List<Entity> getPassengers() { return List.of(); }

    public boolean isPassengerOfSameVehicle(Entity other) { return other == this; }

    // --- ticking ---

    public void tick() {
        tickCount++;
        move();
        if (isInWater()) clearFire();
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel server) burn(server);
            remainingFireTicks--;
        }
        if (y < level.getMinY() - 64 && level instanceof ServerLevel server) onBelowWorld(server);
    }

    protected void onBelowWorld(ServerLevel level) { discard(); }

    protected double getGravity() { return 0.08; }

    public boolean isInWater() {
        // Tests a single block for any fluid, where vanilla compares fluid heights against the
        // whole bounding box.
        return !level.getFluidState(BlockPos.containing(x, y + 0.1, z)).isEmpty();
    }

    private boolean solidAt(double px, double py, double pz) {
        BlockPos at = BlockPos.containing(px, py, pz);
        // Any non-empty collision shape counts as a full block here, whereas vanilla collides
        // against the shape itself, so slabs and similar blocks act as full cubes.
        return !level.getBlockState(at).getCollisionShape(level, at).isEmpty();
    }

    private boolean blocked(double px, double py, double pz) {
        return solidAt(px, py + 0.01, pz) || solidAt(px, py + getBbHeight() - 0.01, pz);
    }

    /** Moves by the velocity: gravity, then x, z and y against full blocks, then drag. */
    protected void move() {
        if (noPhysics) {
            setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
            return;
        }
        // Walls are tested at two points on the centre column and floor and ceiling at one point,
        // where vanilla sweeps the whole bounding box and can step up, so a wide entity here can
        // overlap blocks at its edges.
        boolean water = isInWater();
        double vx = deltaMovement.x, vy = deltaMovement.y - (water ? 0.02 : getGravity()), vz = deltaMovement.z;
        double nx = x + vx, nz = z + vz, ny = y + vy;
        if (blocked(nx, y, z)) {
            nx = x;
            vx = 0;
        }
        if (blocked(nx, y, nz)) {
            nz = z;
            vz = 0;
        }
        boolean landed = false;
        if (vy < 0 && solidAt(nx, ny, nz)) {
            ny = Math.floor(ny) + 1;
            vy = 0;
            landed = true;
        } else if (vy > 0 && solidAt(nx, ny + getBbHeight(), nz)) {
            ny = Math.floor(ny + getBbHeight()) - getBbHeight();
            vy = 0;
        }
        if (ny < y && !water) fallDistance += y - ny;
        if (water) fallDistance = 0;
        setPos(nx, ny, nz);
        onGround = landed;
        if (landed && fallDistance > 0) {
            if (level instanceof ServerLevel server) land(server, fallDistance);
            fallDistance = 0;
        }
        double drag = onGround ? 0.546 : 0.91;
        vx *= drag;
        vz *= drag;
        vy *= water ? 0.8 : 0.98;
        if (Math.abs(vx) < 0.003) vx = 0;
        if (Math.abs(vz) < 0.003) vz = 0;
        deltaMovement = new Vec3(vx, vy, vz);
    }

    /** Landing after a fall of {@code distance} blocks. */
    protected void land(ServerLevel level, double distance) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
