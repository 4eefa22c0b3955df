// Stand-in for Minecraft (not served here): a world, with flat ground unless a column is set, and
// chunks loaded within 12 chunks (the render distance) of the player's.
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

    /** Whether the chunk is loaded. */
    public boolean method_8393(int chunkX, int chunkZ) {
        class_243 pos = class_310.method_1551().field_1724.pos;
        return Math.abs(chunkX - ((int) Math.floor(pos.field_1352) >> 4)) <= 12
                && Math.abs(chunkZ - ((int) Math.floor(pos.field_1350) >> 4)) <= 12;
    }

    /** The surface height of the column at x, z, or the world's bottom, -64, where its chunk isn't loaded. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        if (!method_8393(x >> 4, z >> 4)) return -64;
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
