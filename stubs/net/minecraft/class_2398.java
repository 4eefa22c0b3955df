// Stand-in for Minecraft (not served here): the particle types that the mod spawns.
package net.minecraft;

public enum class_2398 {
    field_11211, field_11214, field_11240
}
