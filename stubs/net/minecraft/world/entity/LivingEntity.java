// Stand-in for the host (Minecraft): a living entity's body and head yaw, equipment, item use,
// elytra flight, swing and walk animation.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;

public abstract class LivingEntity extends Entity {
    public float f_20883_, f_20884_, f_20886_;
    public float yHeadRot;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    public final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public boolean usingItem, fallFlying;
    public int useItemRemaining;
    public InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    /** swinging and swingingArm, under their runtime names. */
    public boolean f_20911_;
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;

    public float m_6080_() { return yHeadRot; }
    public void m_5616_(float yaw) { yHeadRot = yaw; }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public boolean m_6117_() { return usingItem; }
    public int m_21212_() { return useItemRemaining; }
    public InteractionHand m_7655_() { return usedItemHand; }
    public ItemStack m_21211_() { return m_6117_() ? m_21120_(m_7655_()) : ItemStack.f_41583_; }
    public boolean m_21254_() { return m_6117_() && m_21211_().m_41780_() == UseAnim.BLOCK; }

    public boolean m_21255_() { return fallFlying; }
    /**
     * Fall-flying ticks are a fixed 0 here; the game counts ticks spent gliding.
     */
    public int m_21256_() { return 0; }
    /**
     * The swimming flag gives 1 or 0 and partialTick is ignored; the game blends old and new
     * amounts by it.
     */
    public float m_20998_(float partialTick) { return m_6069_() ? 1.0f : 0.0f; }
    /**
     * A fixed 0 here, unlike the game's interpolated swing.
     */
    public float m_21324_(float partialTick) { return 0.0f; }
}
