// Stand-in for Minecraft (not served here): the client, with a screen 480 px wide and a FOV of 70.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_1937 field_1687;
    public class_1657 field_1724;
    public final Font field_1772 = new Font();
    public final Options field_1690 = new Options(new Option(70));
    private final Window window = new Window(480);

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public Window method_22683() {
        return window;
    }

    public static class Font {
        /** The text's width in pixels: narrow characters take 2, the others 6. */
        public int method_1727(String text) {
            return text.codePoints().map(c -> "!'.,:;il| ".indexOf(c) >= 0 ? 2 : 6).sum();
        }
    }

    // Each record component is named as the game's accessor for it.
    public record Options(Option method_41808) {
    }

    public record Option(Integer method_41753) {
    }

    public record Window(int method_4486) {
    }
}
