// Stand-in for the host (Minecraft): a player, its profile and the skin parts it shows.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    public final Set<PlayerModelPart> shownParts = EnumSet.noneOf(PlayerModelPart.class);

    protected Player(GameProfile profile) { this.profile = profile; this.uuid = profile.getId(); }

    public GameProfile m_36316_() { return profile; }
    public boolean m_36170_(PlayerModelPart part) { return shownParts.contains(part); }
}
