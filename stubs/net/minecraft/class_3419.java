// Stand-in for Minecraft (not served here): sound categories.
package net.minecraft;

public enum class_3419 {
    field_15248
}
