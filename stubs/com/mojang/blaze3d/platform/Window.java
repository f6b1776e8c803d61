// Stand-in for the host (Mojang blaze3d): the game window's size in pixels.
package com.mojang.blaze3d.platform;

public class Window {
    public int width, height;

    public int m_85441_() { return width; }
    public int m_85442_() { return height; }
}
