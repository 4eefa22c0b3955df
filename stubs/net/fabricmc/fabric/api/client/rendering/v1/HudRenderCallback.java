// Stand-in for Fabric API (not served here).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;

public interface HudRenderCallback {
    /** Called by the game each time it draws the HUD. */
    Event<HudRenderCallback> EVENT = new Event<>();

    /** tickCounter: the number of client ticks run so far. */
    void onHudRender(class_332 drawContext, long tickCounter);
}
