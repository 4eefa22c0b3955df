// Stand-in for Minecraft (not served here): the HUD's draw context, which records its draws.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    final List<String> draws = new ArrayList<>();

    public void method_25294(int left, int top, int right, int bottom, int color) {
        draws.add(String.format("fill %d,%d to %d,%d #%08X", left, top, right, bottom, color));
    }

    public void method_51433(class_310.Font font, String text, int x, int y, int color, boolean shadow) {
        draws.add(String.format("text \"%s\" at %d,%d #%08X%s", text, x, y, color, shadow ? " shadow" : ""));
    }
}
