// Stand-in for Minecraft (not served here): a key binding.
package net.minecraft;

public class class_304 {
    final int keyCode;
    int unhandledPresses;

    public class_304(String translationKey, class_3675.class_307 type, int keyCode, class_11900 category) {
        this.keyCode = keyCode;
    }

    /** True once for each press of the key not yet handled. */
    public boolean method_1436() {
        if (unhandledPresses == 0) return false;
        unhandledPresses--;
        return true;
    }

    public enum class_11900 {
        field_62556
    }
}
