package com.oblavo.client.player;

import com.oblavo.network.BhPlayerNetwork;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.ForgeConfigSpec;

import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryStack;

public class PlayerImpostorManager {

    private static PlayerImpostorManager INSTANCE;
    /**
     * Lazily built, one instance per class loader. synchronized keeps concurrent first calls from
     * making two.
     */
    public static synchronized PlayerImpostorManager get() { if (INSTANCE == null) INSTANCE = new PlayerImpostorManager(); return INSTANCE; }

    private static final class Sample { final long tick; final double x,y,z; final float yaw,pitch,bodyYaw,headYaw;
        Sample(long t,double x,double y,double z,float yaw,float pitch,float bodyYaw,float headYaw){this.tick=t;this.x=x;this.y=y;this.z=z;this.yaw=yaw;this.pitch=pitch;this.bodyYaw=bodyYaw;this.headYaw=headYaw;} }

    private static final class Ghost {
        final UUID uuid; String name; ResourceLocation dim; long lastUpdateGameTick; RemotePlayer fake;
        final Deque<Sample> buf = new ArrayDeque<>(4);
        boolean sneaking, sprinting, swimming, fallFlying;

        // Smoothed outbound angles for rendering
        boolean smInit = false;
        float smYaw, smPitch, smBodyYaw, smHeadYaw;
        // Store times for dt in exponential smoothing
        double lastSmoothTime = Double.NaN;
        double lastRenderTime = Double.NaN;
        // Walk animation accumulator and last integrated game tick
        int lastTickIdx = Integer.MIN_VALUE;
        float tickWalkSpeed = 0f;
        // Drive walk update once per game tick
        int lastWalkUpdateTickIdx = Integer.MIN_VALUE;

        // Swing animation tracker
        int lastSwingSeq = 0;

        // Client-side item use state for remote ghosts (blocking/eating visuals)
        boolean usingItem = false;
        int useRemaining = 0; // ticks remaining for use animation
        InteractionHand usingHand = InteractionHand.MAIN_HAND;

        Ghost(UUID id){this.uuid=id;}
    }

    private final Map<UUID, Ghost> ghosts = new HashMap<>();

    public void clearAll(){ ghosts.clear(); }
    public void remove(UUID id){ ghosts.remove(id); }

    public void applySnapshot(BhPlayerNetwork.S2CPlayerSnapshots pkt){
        var mc = Minecraft.m_91087_(); var level = mc.f_91073_; if (level == null) return;
        // Snapshots for any other dimension are dropped whole and don't refresh
        // lastUpdateGameTick.
        if (!level.m_46472_().m_135782_().equals(pkt.dimension)) return; // client filter
        long now = level.m_46467_(); UUID self = mc.f_91074_ != null ? mc.f_91074_.m_20148_() : null;
        // The local player's own entry is skipped, so no ghost of oneself is ever built.
        for (var s : pkt.snapshots){ if (self != null && self.equals(s.uuid)) continue; var g = ghosts.computeIfAbsent(s.uuid, Ghost::new);
            // A null name falls back to "ghost" for the profile. The ghost record still stores the
            // null.
            if (g.fake == null){ g.fake = new ImpostorPlayer(level, new GameProfile(s.uuid, s.name == null? "ghost" : s.name)); g.fake.m_6842_(false); }
            // Samples are stamped with the client's level time on arrival, not a server tick. Only
            // the newest 4 are kept, enough for one Catmull-Rom window.
            g.name = s.name; g.dim = pkt.dimension; g.lastUpdateGameTick = now; g.buf.addLast(new Sample(now, s.x, s.y, s.z, s.yaw, s.pitch, s.bodyYaw, s.headYaw)); while (g.buf.size() > 4) g.buf.removeFirst();
            // Apply equipment first so model/arms update correctly
            g.fake.m_8061_(EquipmentSlot.MAINHAND, s.mainHand);
            g.fake.m_8061_(EquipmentSlot.OFFHAND, s.offHand);
            g.fake.m_8061_(EquipmentSlot.HEAD, s.head);
            g.fake.m_8061_(EquipmentSlot.CHEST, s.chest);
            g.fake.m_8061_(EquipmentSlot.LEGS, s.legs);
            g.fake.m_8061_(EquipmentSlot.FEET, s.feet);
            g.sneaking=s.sneaking; g.sprinting=s.sprinting; g.swimming=s.swimming; g.fallFlying=s.fallFlying;
            // Apply use state
            g.usingItem = s.usingItem;
            g.useRemaining = s.useRemaining;
            // Hand codes: 1 is off hand, any other value is main hand. The same rule applies to
            // swingHand below.
            g.usingHand = (s.usingHand==1)? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            if (g.fake instanceof ImpostorPlayer ip){ ip.applyMotionStates(g.sneaking,g.sprinting,g.swimming,g.fallFlying);
                ip.applyUseState(g.usingItem, g.useRemaining, g.usingHand);
                // Attack swing trigger on seq change
                if (s.swingSeq > g.lastSwingSeq){ ip.triggerAttackSwing((s.swingHand==1)? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND); g.lastSwingSeq = s.swingSeq; }
            }
        }
    }

    public void renderPass(RenderLevelStageEvent event, boolean blendingEnabled) {
        final Minecraft mc = Minecraft.m_91087_();

        if (blendingEnabled) return;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) return; // single-pass to avoid duplicates
        if (!ENABLED.get()) return; if (IN_RENDER) return; // guard re-entrancy
        // Only render when the current viewport is the main window framebuffer (avoid duplicates in portals/minimap/etc.)
        if (!isMainFramebufferViewport()) return;

        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        long tickNow = mc.f_91073_.m_46467_();
        float pt = event.getPartialTick();
        int ptBits = Float.floatToIntBits(pt);
        // The partial tick is compared by bit pattern, so only an exactly repeated tick and
        // partial tick count as the same frame. The stamp is written only after a full pass, so an
        // early return leaves the previous one.
        if (tickNow == LAST_FRAME_TICK && ptBits == LAST_FRAME_PT_BITS) return; // dedupe within the same frame
        // IN_RENDER is static, so the guard covers every instance and any nested call made from
        // inside the dispatcher.
        IN_RENDER = true;
        try {
        double nowContinuous = tickNow + pt;

        // Compute distance cap based on client's loaded chunks, not a constant
        int chunks = mc.f_91066_.m_193772_();
        // Keep ghosts inside loaded area with a small margin
        double defaultR = Math.max(64.0, chunks * 16.0 * 0.95);
        double R = Math.min(defaultR, MAX_DISTANCE.get()); // capped by config

        int delay = Math.max(0, INTERP_DELAY_TICKS.get());
        int maxEx = Math.max(0, MAX_EXTRAP_TICKS.get());
        // Playback runs delay ticks behind now, so there are usually samples on both sides of
        // target to interpolate between, instead of extrapolating.
        double target = nowContinuous - delay;
        // Ghosts closer than this are skipped, which also keeps R / dist away from a near-zero
        // divisor.
        double nearFuse = Math.max(0.75, MIN_THRESHOLD.get());

        Vec3 camPos = mc.f_91063_.m_109153_().m_90583_();
        MultiBufferSource.BufferSource src = mc.m_91269_().m_110104_();
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        PoseStack pose = event.getPoseStack();

        // prune stalled ghosts
        ghosts.values().removeIf(g -> tickNow - g.lastUpdateGameTick > 200);

        // cap is at least 1. Only ghosts actually drawn count toward it, so skipped ones don't use
        // up the budget.
        int rendered = 0; final int cap = Math.max(1, MAX_GHOSTS.get());
        for (var g : ghosts.values()) {
            if (g.fake == null) continue;
            if (IvGhostSuppressClient.shouldHide(g.uuid)) continue; // suppress if IV ghost active
            if (g.dim==null || !g.dim.equals(mc.f_91073_.m_46472_().m_135782_())) continue;
            // A real entity with this UUID in the level takes precedence over its ghost.
            if (mc.f_91073_.m_46003_(g.uuid)!=null) continue; // suppress if a real player appears here
            if (g.buf.isEmpty()) continue;

            // Interpolate pose at desired target tick for smooth playback
            var ir = interpolate(g.buf, target, maxEx);
            // Integrate walk speed once per integer tick based on two samples for proper limb amplitude
            int tickIdx = (int)Math.floor(target);
            // Walk speed is measured over one whole tick between positions at tickIdx - 1 and
            // tickIdx. That keeps limb amplitude independent of frame rate.
            if (tickIdx != g.lastTickIdx){
                var irPrev = interpolate(g.buf, tickIdx - 1, maxEx);
                var irCur  = interpolate(g.buf, tickIdx, maxEx);
                if (irPrev != null && irCur != null){
                    double dx = irCur.x - irPrev.x;
                    double dz = irCur.z - irPrev.z;
                    double horizDist = Math.sqrt(dx*dx + dz*dz); // blocks this game tick
                    // Fraction of full walk speed this tick, in (0..1)
                    double frac = Math.max(0.0, Math.min(1.0, horizDist * 4.0));
                    g.tickWalkSpeed = (float) frac;
                } else {
                    g.tickWalkSpeed = 0f;
                }
                g.lastTickIdx = tickIdx;
            }
            float yaw=ir.yaw,pit=ir.pitch,bodyYaw=ir.bodyYaw,headYaw=ir.headYaw;
            g.fake.m_6034_(ir.x, ir.y, ir.z);
            // Exponential smoothing of outbound angles with proper dt; 1 tick ≈ 0.05 s
            if (Double.isNaN(g.lastSmoothTime)){
                g.lastSmoothTime = nowContinuous;
                g.smYaw = yaw; g.smPitch = pit; g.smBodyYaw = bodyYaw; g.smHeadYaw = headYaw; g.smInit = true;
            } else {
                double dtS = Math.max(0.0, (nowContinuous - g.lastSmoothTime)); g.lastSmoothTime = nowContinuous;
                double tau = Math.max(0.05, ANGLE_SMOOTHING_TAU_TICKS.get());
                // alpha is the share of the gap closed this frame. With dt 1 tick and tau 0.9,
                // alpha = 1 - e^(-1.11), about 0.67, before the gain scales it. A gain of 0
                // freezes the angles at their first values.
                double alpha = 1.0 - Math.exp(-dtS / tau); alpha *= Mth.m_14008_(ANGLE_SMOOTHING_GAIN.get(), 0.0, 1.0) ;
                g.smYaw = smoothAngleExp(g.smYaw, yaw, alpha);
                g.smPitch = smoothAngleExp(g.smPitch, pit, alpha);
                g.smBodyYaw = smoothAngleExp(g.smBodyYaw, bodyYaw, alpha);
                g.smHeadYaw = smoothAngleExp(g.smHeadYaw, headYaw, alpha);
            }
            // Apply smoothed angles
            g.fake.m_146922_(g.smYaw); g.fake.m_146926_(g.smPitch); g.fake.f_20883_ = g.smBodyYaw; g.fake.m_5616_(g.smHeadYaw);
            // Sync previous-frame values so the renderer does not interpolate from stale state
            freezeInterpolation(g.fake); g.fake.m_6858_(g.sprinting);

            // Compute dt for animation progress integration based on rendered frame time
            double lastTime = g.lastRenderTime; double dt = Double.isNaN(lastTime) ? 0.05 : Math.max(0.0001, (nowContinuous - lastTime));
            g.lastRenderTime = nowContinuous;

            // Advance synthetic animations and walk progress once per game tick
            if (g.fake instanceof ImpostorPlayer ip){
                float rate = (float) ANIM_RATE_SCALE.get().doubleValue();
                // Walk is stepped once per integer target tick, however many frames render within
                // it.
                if (tickIdx != g.lastWalkUpdateTickIdx){
                    ip.advanceWalkAnimation(g.tickWalkSpeed, 1.0f * rate); // one vanilla tick step
                    g.lastWalkUpdateTickIdx = tickIdx;
                }
                ip.advanceSyntheticAnimations((float) dt * rate);
            }

            // Place ghost far near boundary, scale to cap (handle potential NaN/Inf)
            double dx = ir.x - camPos.f_82479_, dy = ir.y - camPos.f_82480_, dz = ir.z - camPos.f_82481_;
            if (!Double.isFinite(dx) || !Double.isFinite(dy) || !Double.isFinite(dz)) continue;
            // Projects the ghost onto a sphere of radius R around the camera and scales the model
            // by the same factor, so its size on screen matches its true distance. At 3000 blocks
            // with R = 768, s = 0.256: drawn 768 blocks out at quarter size. A ghost nearer than R
            // gets s > 1 and is pushed outward and enlarged, e.g. 10 blocks gives s = 76.8.
            double dist = Math.sqrt(dx*dx + dy*dy + dz*dz); if (!Double.isFinite(dist) || dist < nearFuse) continue; double s = R / dist;
            double tx = dx * s, ty = dy * s, tz = dz * s; if (!Double.isFinite(tx) || !Double.isFinite(ty) || !Double.isFinite(tz)) continue;

            pose.m_85836_(); pose.m_85837_(tx, ty, tz); pose.m_85841_((float) s, (float) s, (float) s);
            int packedLight = LevelRenderer.m_109541_(mc.f_91073_, BlockPos.m_274561_(ir.x, ir.y + 1.5, ir.z));
            // Pass 0 as entityYaw since we applied our smoothed angles explicitly above
            dispatcher.m_114384_(g.fake, 0.0, 0.0, 0.0, 0.0f, (float)(nowContinuous - Math.floor(nowContinuous)), pose, src, packedLight);
            // The pose push above and this pop must stay paired. The ghost-count break comes after
            // the pop so the stack stays balanced.
            pose.m_85849_(); if (++rendered >= cap) break;
        }
        LAST_FRAME_TICK = tickNow; LAST_FRAME_PT_BITS = ptBits;
        } finally { IN_RENDER = false; }
    }

    // Detect whether current viewport matches the main window framebuffer (not portals/minimap/etc.)
    private static boolean isMainFramebufferViewport(){
        var mc = Minecraft.m_91087_();
        // With no window available, the viewport check passes instead of blocking rendering.
        if (mc == null || mc.m_91268_() == null) return true; // assume OK if unknown
        int winW = mc.m_91268_().m_85441_();
        int winH = mc.m_91268_().m_85442_();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            IntBuffer vp = stack.mallocInt(4);
            GL11.glGetIntegerv(GL11.GL_VIEWPORT, vp);
            int vw = vp.get(2);
            int vh = vp.get(3);
            // If viewport size differs from main window framebuffer, we're likely inside a sub-pass (portal, map, etc.)
            if (vw <= 0 || vh <= 0) return true; // fallback
            // Exact size match only; any sub-pass with a different viewport size is skipped.
            return vw == winW && vh == winH;
        }
    }

    // Re-entrancy and dedupe guards
    private static boolean IN_RENDER = false;
    private static long LAST_FRAME_TICK = Long.MIN_VALUE;
    private static int LAST_FRAME_PT_BITS = 0;

    private static void freezeInterpolation(RemotePlayer p) {
        p.m_146867_();
        // Copies current body and head rotation into their previous-frame slots, so the renderer's
        // partial-tick blend shows the smoothed angles as they are.
        p.f_20884_=p.f_20883_; p.f_20886_=p.m_6080_();
    }

    private record InterpResult(double x,double y,double z,float yaw,float pitch,float bodyYaw,float headYaw){}

    private static InterpResult interpolate(Deque<Sample> buf, double target, int maxEx) {
        int n=buf.size(); var arr = buf.toArray(new Sample[n]);
        // Finds the first sample at or after target. Past the two bound checks below, target lies
        // strictly between the oldest and newest ticks, so i is in 1..n-1 and the segment i-1..i
        // exists.
        int i=0; while(i<n && arr[i].tick < target) i++;
        // Requires a non-empty buffer; renderPass skips ghosts whose buffer is empty before
        // calling.
        double t0Bound = arr[0].tick, t1Bound = arr[n-1].tick;
        if (target <= t0Bound){ Sample s=arr[0]; return new InterpResult(s.x,s.y,s.z,s.yaw,s.pitch,s.bodyYaw,s.headYaw); }
        if (target >= t1Bound){
            // Tick-based extrapolation, clamped to maxEx ticks past the newest sample
            double limit = Math.min(target, t1Bound + maxEx);
            if (n>=2){
                // dt is floored at 1 tick because several snapshots can arrive within one client
                // tick and carry the same tick stamp. alpha is how far past the newest sample we
                // extrapolate, at most maxEx ticks. With target 3.5 ticks past b and maxEx 2,
                // alpha is 2.
                Sample a=arr[n-2], b=arr[n-1]; double dt=Math.max(1.0,(b.tick-a.tick)); double alpha = (limit - b.tick);
                double vx=(b.x-a.x)/dt, vy=(b.y-a.y)/dt, vz=(b.z-a.z)/dt;
                double x=b.x + alpha*vx, y=b.y + alpha*vy, z=b.z + alpha*vz;
                float yaw = advanceAngle(a.yaw, b.yaw, (float)(alpha/dt));
                float pit = advanceAngle(a.pitch, b.pitch, (float)(alpha/dt));
                float by = advanceAngle(a.bodyYaw, b.bodyYaw, (float)(alpha/dt));
                float hy = advanceAngle(a.headYaw, b.headYaw, (float)(alpha/dt));
                return new InterpResult(x,y,z,yaw,pit,by,hy);
            } else { Sample s=arr[n-1]; return new InterpResult(s.x,s.y,s.z,s.yaw,s.pitch,s.bodyYaw,s.headYaw); }
        }
        // Segment between i-1..i (guaranteed)
        int i1 = Math.max(0, i-1), i2 = Math.min(n-1, i); int i0 = Math.max(0, i1-1), i3 = Math.min(n-1, i2+1);
        var p0 = arr[i0]; var p1 = arr[i1]; var p2 = arr[i2]; var p3 = arr[i3];

        // Catmull–Rom for positions
        double u = (target - p1.tick) / Math.max(1e-4, (p2.tick - p1.tick));
        u = Mth.m_14008_(u, 0.0, 1.0);

        double x = catmull(p0.x, p1.x, p2.x, p3.x, u);
        double y = catmull(p0.y, p1.y, p2.y, p3.y, u);
        double z = catmull(p0.z, p1.z, p2.z, p3.z, u);

        // Wrap-aware lerp for angles between p1 and p2
        float yaw = lerpAngle(p1.yaw, p2.yaw, (float)u);
        float pit = lerpAngle(p1.pitch, p2.pitch, (float)u);
        float by  = lerpAngle(p1.bodyYaw, p2.bodyYaw, (float)u);
        float hy  = lerpAngle(p1.headYaw, p2.headYaw, (float)u);
        return new InterpResult(x,y,z,yaw,pit,by,hy);
    }

    private static double catmull(double p0,double p1,double p2,double p3,double u){
        // Returns p1 at u = 0 and p2 at u = 1, so the curve passes through the samples. p0 and p3
        // only shape the tangents.
        double u2=u*u, u3=u2*u; return 0.5*((2*p1) + (-p0+p2)*u + (2*p0-5*p1+4*p2-p3)*u2 + (-p0+3*p1-3*p2+p3)*u3);
    }
    private static float lerpAngle(float a,float b,float t){ return a + Mth.m_14177_(b-a)*t; }
    private static float advanceAngle(float a,float b,float alpha){ return b + Mth.m_14177_(b-a)*alpha; }
    private static float smoothAngleExp(float prev, float target, double alpha){ float d = Mth.m_14177_(target - prev); double a = Mth.m_14008_(alpha, 0.0, 1.0); return prev + d*(float)a; }

    // Config
    public static final ForgeConfigSpec CLIENT_SPEC; public static final ForgeConfigSpec.DoubleValue MAX_DISTANCE;
    public static final ForgeConfigSpec.DoubleValue MIN_THRESHOLD; public static final ForgeConfigSpec.IntValue INTERP_DELAY_TICKS;
    public static final ForgeConfigSpec.IntValue MAX_EXTRAP_TICKS; public static final ForgeConfigSpec.DoubleValue ANGLE_SMOOTHING_GAIN;
    public static final ForgeConfigSpec.DoubleValue ANGLE_SMOOTHING_TAU_TICKS; public static final ForgeConfigSpec.DoubleValue ANIM_RATE_SCALE;
    public static final ForgeConfigSpec.BooleanValue ENABLED; public static final ForgeConfigSpec.IntValue MAX_GHOSTS;
    public static final ForgeConfigSpec.BooleanValue FORCE_SKIN_LAYERS;
    public static final ForgeConfigSpec.BooleanValue SHOW_CAPE_LAYER;
    static{ var b=new ForgeConfigSpec.Builder(); b.push("oblavo.playerImpostors");
        // Upper bound on the projection radius in blocks; the runtime radius never exceeds it.
        MAX_DISTANCE = b.defineInRange("maxDistance", 768.0, 64.0, 10000.0);
        // Minimum distance for rendering a ghost. Values <0.75 are raised to 0.75 at runtime.
        MIN_THRESHOLD= b.defineInRange("minThreshold", 0.0, 0.0, 256.0);
        // Playback delay in ticks behind the newest sample
        INTERP_DELAY_TICKS = b.defineInRange("interpDelayTicks", 3, 0, 20);
        // Extrapolation beyond the newest sample stops after this many ticks; the ghost then holds
        // there.
        MAX_EXTRAP_TICKS  = b.defineInRange("maxExtrapTicks", 2, 0, 6);
        ANGLE_SMOOTHING_GAIN = b.defineInRange("angleSmoothingGain", 1.0, 0.0, 1.0);
        // Time constant for EMA smoothing of angles (in game ticks; 1 tick ≈ 0.05s)
        ANGLE_SMOOTHING_TAU_TICKS = b.defineInRange("angleSmoothingTauTicks", 0.9, 0.05, 5.0);
        ANIM_RATE_SCALE   = b.defineInRange("animRateScale", 1.0, 0.5, 1.5);
        ENABLED = b.define("enabled", true); MAX_GHOSTS = b.defineInRange("maxGhosts", 64, 1, 256);
        FORCE_SKIN_LAYERS = b.define("forceSkinLayers", true);
        SHOW_CAPE_LAYER   = b.define("showCapeLayer", false);
        b.pop(); CLIENT_SPEC=b.build(); }

    // Client-only player whose motion, use and swing state is driven by snapshots
    private static final class ImpostorPlayer extends RemotePlayer {
        private boolean impSneak, impSprint, impSwim, impFly; // swimming/crouch/sprint/fly
        // Client-side item use bookkeeping
        private boolean impUsing = false; private float impUseRemaining = 0; private InteractionHand impUseHand = InteractionHand.MAIN_HAND;

        // Swim/crawling fields
        private float swimAmt = 0.0f, swimAmtO = 0.0f; // ~swimAmount & old per vanilla
        private float flyTicks = 0; // elytra flight ticks

        // Attack swing state
        private float attackPos = 0.0f, attackPrev = 0.0f; // animation progress 0..1
        private boolean attackActive = false;
        private InteractionHand attackHand = InteractionHand.MAIN_HAND;

        // Walk animation reflection wiring
        private static final Field F_WALK_ANIM; private static final MethodHandle MH_WALK_UPDATE; private static final MethodHandle MH_WALK_SET_SPEED;
        // Fallback: direct field handles if we must hand-roll
        private static final Field F_WALK_POS; private static final Field F_WALK_SPEED;
        static {
            Field fWalk = null; MethodHandle mhUpd = null; MethodHandle mhSet = null; Field fPos=null, fSpd=null;
            try {
                fWalk = LivingEntity.class.getDeclaredField("walkAnimation");
                fWalk.setAccessible(true);
                Class<?> wa = fWalk.getType();
                // Look up update(float,float) and setSpeed(float)
                for (Method m : wa.getDeclaredMethods()){
                    if (m.getName().equals("update") && m.getParameterCount()==2 && m.getParameterTypes()[0]==float.class && m.getParameterTypes()[1]==float.class){ m.setAccessible(true); mhUpd = MethodHandles.lookup().unreflect(m); }
                    else if (m.getName().equals("setSpeed") && m.getParameterCount()==1 && m.getParameterTypes()[0]==float.class){ m.setAccessible(true); mhSet = MethodHandles.lookup().unreflect(m); }
                }
                // Try known field names
                try { fPos = wa.getDeclaredField("position"); fPos.setAccessible(true);} catch (Throwable ignored) {}
                try { fSpd = wa.getDeclaredField("speed"); fSpd.setAccessible(true);} catch (Throwable ignored) {}
            } catch (Throwable ignored) { }
            F_WALK_ANIM = fWalk; MH_WALK_UPDATE = mhUpd; MH_WALK_SET_SPEED = mhSet; F_WALK_POS = fPos; F_WALK_SPEED = fSpd;
        }

        public ImpostorPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }
        void applyMotionStates(boolean sneak,boolean sprint,boolean swim,boolean fly){ this.impSneak=sneak; this.impSprint=sprint; this.impSwim=swim; this.impFly=fly; }
        void applyUseState(boolean using, int remaining, InteractionHand hand){ this.impUsing = using; this.impUseRemaining = Math.max(0, remaining); this.impUseHand = (hand==null)? InteractionHand.MAIN_HAND : hand; }
        void triggerAttackSwing(InteractionHand hand){ this.attackHand = (hand==null)? InteractionHand.MAIN_HAND : hand; this.attackActive = true; this.attackPrev = 0f; this.attackPos = 0f; }

        // Limb animation and synthetic animations
        void advanceWalkAnimation(float normalizedSpeed, float dtTicks){
            try {
                // Use the vanilla walkAnimation directly; reflection is the fallback
                this.f_267362_.m_267771_(normalizedSpeed);
                this.f_267362_.m_267566_(normalizedSpeed, dtTicks);
                return;
            } catch (Throwable e) {
                Object wa = null;
                try {
                    if (F_WALK_ANIM != null) wa = F_WALK_ANIM.get(this);
                    if (wa != null) {
                        if (MH_WALK_SET_SPEED != null) MH_WALK_SET_SPEED.invoke(wa, normalizedSpeed);
                        if (MH_WALK_UPDATE != null) {
                            MH_WALK_UPDATE.invoke(wa, normalizedSpeed, dtTicks);
                        } else {
                            // Hand-rolled update through the raw fields
                            if (F_WALK_SPEED != null) F_WALK_SPEED.setFloat(wa, normalizedSpeed);
                            // Hand-rolled step: position advances by speed * dtTicks. Speed 0.4
                            // over 1 tick adds 0.4.
                            if (F_WALK_POS != null) F_WALK_POS.setFloat(wa, F_WALK_POS.getFloat(wa) + normalizedSpeed * dtTicks);
                        }
                    }
                } catch (Throwable ignored) { }
                return;
            }
        }

        void advanceSyntheticAnimations(float dtTicks){
            // ---- Swim/Crawl amount (drive smooth transitions) ----
            swimAmtO = swimAmt;
            float target = impSwim ? 1.0f : 0.0f;
            // simple critically-damped-ish approach; tuneable constant ~0.35 per tick
            float k = 0.35f * dtTicks; // dt-aware
            swimAmt += (target - swimAmt) * k;
            swimAmt = Mth.m_14036_(swimAmt, 0.0f, 1.0f);

            // ---- Elytra flight accumulate (wing flap drive) ----
            if (this.impFly) {
                // vanilla accumulates per tick; approximate with dt
                this.flyTicks += dtTicks;
            } else { this.flyTicks = 0; }

            // ---- Attack swing ----
            attackPrev = attackPos;
            if (attackActive){
                // Advance towards 1 over ~6 ticks
                attackPos += dtTicks / 6.0f;
                // Reaching 1 resets to 0 at once, so the blended progress never reports the end of
                // the swing.
                if (attackPos >= 1.0f){ attackPos = 0f; attackPrev = 0f; attackActive = false; }
            } else if (attackPos > 0f){
                // decay quickly if we stopped (shouldn't happen mid-swing, but safe)
                attackPos = Math.max(0f, attackPos - dtTicks / 6.0f);
            }

            // ---- Use/blocking progress ----
            if (impUsing && impUseRemaining > 0){
                // Counts down by the frame's ticks and never below 0.
                impUseRemaining = Math.max(0, impUseRemaining - dtTicks);
            }
        }

        // States
        public boolean m_6144_(){ return impSneak; }
        public boolean m_6047_(){ return impSneak; }
        public boolean m_20142_(){ return impSprint; }
        // Swim/crawl recognized as server swimming state
        public boolean m_6069_(){ return impSwim; }
        public boolean m_6067_(){ return impSwim; }
        // Elytra flying
        public boolean m_21255_(){ return impFly; }
        // Pose mapping for models that key off pose (HumanoidModel uses this)
        public Pose m_20089_(){
            // Pose priority: elytra over swimming over sneaking.
            if (impFly) return Pose.FALL_FLYING;
            if (impSwim) return Pose.SWIMMING;
            if (impSneak) return Pose.CROUCHING;
            return Pose.STANDING;
        }

        // Safe animation scalars for model readers
        public float m_20998_(float pt){ return Mth.m_14179_(pt, swimAmtO, swimAmt); }
        public int m_21256_(){ return (int) flyTicks; }
        public float m_21324_(float pt){ return Mth.m_14179_(pt, attackPrev, attackPos); }

        // Expose use/block visuals to model: just report some active use and expose requested hand
        public boolean m_6117_(){ return impUsing; }
        public int m_21212_(){ return (int) impUseRemaining; }
        public InteractionHand m_7655_(){ return impUseHand; }
        /**
         * While using, the active item is whatever is held in the use hand; otherwise the
         * inherited behaviour applies.
         */
        @Override public ItemStack m_21211_(){ return impUsing ? this.m_21120_(impUseHand) : super.m_21211_(); }
        // Treat as blocking when using a block item (shield pose mirrors vanilla via UseAnim.BLOCK)
        public boolean m_21254_() {
            if (!impUsing) return false;
            var stack = this.m_21120_(impUseHand);
            // Blocking is reported only for a non-empty stack in the use hand whose use animation
            // is BLOCK.
            return (stack != null && !stack.m_41619_() && stack.m_41780_() == UseAnim.BLOCK);
        }

        // Show full skin overlay layers regardless of server options (if enabled)
        @Override public boolean m_36170_(PlayerModelPart part){
            if (FORCE_SKIN_LAYERS.get()){
                // With forcing on, the cape follows its own option and the six overlay parts
                // always show. Other parts, or forcing off, fall back to the inherited answer.
                if (part == PlayerModelPart.CAPE) return SHOW_CAPE_LAYER.get();
                if (part == PlayerModelPart.HAT ||
                    part == PlayerModelPart.JACKET ||
                    part == PlayerModelPart.LEFT_SLEEVE ||
                    part == PlayerModelPart.RIGHT_SLEEVE ||
                    part == PlayerModelPart.LEFT_PANTS_LEG ||
                    part == PlayerModelPart.RIGHT_PANTS_LEG) return true;
            }
            return super.m_36170_(part);
        }
    }
}
