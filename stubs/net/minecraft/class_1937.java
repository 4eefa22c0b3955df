// Stand-in for Minecraft (not served here): a world, with flat ground unless a column is set.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1937 {
    public static final String field_25180 = "the_nether";

    final String key;
    int ground = 64;
    final Map<String, Integer> columns = new HashMap<>();
    final List<Particle> particles = new ArrayList<>();

    class_1937(String key) {
        this.key = key;
    }

    public String method_27983() {
        return key;
    }

    /** The surface height of the column at x, z. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        return columns.getOrDefault(x + " " + z, ground);
    }

    public void method_8406(class_2398 type, double x, double y, double z, double vx, double vy, double vz) {
        particles.add(new Particle(type, x, y, z));
    }

    public void method_8396(class_1657 player, class_243 pos, class_3417 sound, class_3419 category, float volume, float pitch) {
        System.out.println("sound: " + sound + " " + volume + " " + pitch);
    }

    record Particle(class_2398 type, double x, double y, double z) {
    }
}
