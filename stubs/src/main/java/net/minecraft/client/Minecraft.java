// Stand-in for Minecraft 1.20.1 net.minecraft.client.Minecraft: the client of the one-process host, holding the
// current screen, font and sound manager; renders the screen headless to a PNG.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import javax.imageio.ImageIO;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static Minecraft instance;
    /** Window in pixels and the GUI scale; screens see the scaled size (427 x 240). */
    public static final int WINDOW_WIDTH = 854, WINDOW_HEIGHT = 480, GUI_SCALE = 2;

    public final Font f_91062_ = new Font();
    private final SoundManager soundManager = new SoundManager();
    @Nullable public Screen f_91080_;
    /** Called after every setScreen with the new screen (null when closed); plain stand-in hook for the start. */
    @Nullable public Consumer<Screen> screenListener;

    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public void m_91152_(@Nullable Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, WINDOW_WIDTH / GUI_SCALE, WINDOW_HEIGHT / GUI_SCALE);
        if (screenListener != null) screenListener.accept(screen);
    }

    /** Client tick: ticks the open screen. */
    public void tick() {
        if (f_91080_ != null) f_91080_.m_86600_();
    }

    /** Renders the current screen (mouse outside the window) onto image; the returned graphics hold the drawn text. */
    public GuiGraphics renderScreen(BufferedImage image) {
        GuiGraphics g = new GuiGraphics(image, GUI_SCALE);
        g.m_280509_(0, 0, WINDOW_WIDTH / GUI_SCALE, WINDOW_HEIGHT / GUI_SCALE, 0xFF2E3B2A);
        if (f_91080_ != null) f_91080_.m_88315_(g, -1, -1, 0F);
        g.close();
        return g;
    }

    /** Writes the current screen, rendered at the window size, to a PNG file. */
    public void saveScreenPng(File file) {
        BufferedImage image = new BufferedImage(WINDOW_WIDTH, WINDOW_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        renderScreen(image);
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
