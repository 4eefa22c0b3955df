// Stand-in for Minecraft (not served here): the player.
package net.minecraft;

public class class_1657 {
    class_243 pos = new class_243(0, 64, 0);
    float yaw; // 0 faces +Z, 90 faces -X
    boolean sneaking;

    public class_243 method_30950(float tickDelta) {
        return pos;
    }

    public float method_5705(float tickDelta) {
        return yaw;
    }

    public boolean method_5715() {
        return sneaking;
    }

    /** The block position: the position floored. */
    public class_243 method_24515() {
        return new class_243(Math.floor(pos.field_1352), Math.floor(pos.field_1351), Math.floor(pos.field_1350));
    }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("chat: " + message.text());
    }
}
