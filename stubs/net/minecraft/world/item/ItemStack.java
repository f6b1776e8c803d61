// Stand-in for the host (Minecraft): a stack of an item, with the item's use animation.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(ResourceLocation.fromNamespaceAndPath("minecraft", "air"), 0, UseAnim.NONE);

    public final ResourceLocation item;
    public final int count;
    public final UseAnim useAnim;

    public ItemStack(ResourceLocation item, int count, UseAnim useAnim) { this.item = item; this.count = count; this.useAnim = useAnim; }

    public ItemStack m_41777_() { return m_41619_() ? f_41583_ : new ItemStack(item, count, useAnim); }
    /**
     * Unlike Minecraft, counted air isn't empty here.
     */
    public boolean m_41619_() { return this == f_41583_ || count <= 0; }
    public UseAnim m_41780_() { return useAnim; }
}
