// Stand-in for Minecraft (not served here): the sounds that the mod plays.
package net.minecraft;

public enum class_3417 {
    field_14627, field_14709, field_15015, field_14725;

    /** The sound of a registry entry: here each sound is its own entry. */
    public class_3417 comp_349() {
        return this;
    }
}
