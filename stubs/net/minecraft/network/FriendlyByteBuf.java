// Stand-in for the host (Minecraft): the game's reads and writes over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;

/**
 * This stub's reads and writes throw IllegalArgumentException and IllegalStateException, where the
 * game throws EncoderException and DecoderException.
 */
public class FriendlyByteBuf {
    private static final int MAX_LOCATION_LENGTH = 32767;
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }

    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too long (" + s.length() + " > " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String m_130136_(int maxLength) {
        int length = m_130242_();
        // A UTF-8 character of the BMP takes at most three bytes.
        if (length < 0 || length > maxLength * 3) throw new IllegalArgumentException("String too long (" + length + " bytes)");
        String s = source.readCharSequence(length, StandardCharsets.UTF_8).toString();
        if (s.length() > maxLength) throw new IllegalArgumentException("String too long (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf m_130085_(ResourceLocation location) { return m_130072_(location.toString(), MAX_LOCATION_LENGTH); }

    public ResourceLocation m_130281_() {
        String s = m_130136_(MAX_LOCATION_LENGTH);
        int colon = s.indexOf(':');
        // A string with no colon throws here, while the game's ResourceLocation reads it as an id
        // in the minecraft namespace.
        return ResourceLocation.fromNamespaceAndPath(s.substring(0, colon), s.substring(colon + 1));
    }

    /**
     * This stub writes a namespaced id, a VarInt count and the use animation, where the game
     * writes the item's registry id, a byte count and the stack's tag.
     */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        writeBoolean(!stack.m_41619_());
        if (stack.m_41619_()) return this;
        m_130085_(stack.item);
        m_130130_(stack.count);
        return m_130130_(stack.useAnim.ordinal());
    }

    public ItemStack m_130267_() {
        if (!readBoolean()) return ItemStack.f_41583_;
        return new ItemStack(m_130281_(), m_130242_(), UseAnim.values()[m_130242_()]);
    }

    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public FriendlyByteBuf writeByte(int v) { source.writeByte(v); return this; }
    public double readDouble() { return source.readDouble(); }
    public float readFloat() { return source.readFloat(); }
    public boolean readBoolean() { return source.readBoolean(); }
    public byte readByte() { return source.readByte(); }
}
