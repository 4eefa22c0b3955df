package alaa.modid.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

/**
 * Main client-side mod class for MFMod (Player Locator Mod).
 * Handles input, sight triangulation (2-point and multi-sample least squares),
 * Overworld/Nether coordinate conversion, and HUD Waypoint rendering.
 */
@Environment(EnvType.CLIENT)
public class PlayerLocatorModClient implements ClientModInitializer {
    // Key binding for marking points
    private static class_304 markPointKey;

    // Modes: true = Multi-Sample (2+ angles), false = Classic 2-Point
    private static boolean multiSampleMode = true;

    // Simple helper class to store a sight angle ray
    @Environment(EnvType.CLIENT)
    private static class SightRay {
        double x, z;   // Player X and Z coordinates
        double dx, dz; // Unit direction vector components

        public SightRay(double x, double z, double dx, double dz) {
            this.x = x;
            this.z = z;
            this.dx = dx;
            this.dz = dz;
        }
    }

    // List to store recordings for Multi-Sample mode
    private static final List<SightRay> recordedRays = new ArrayList<>();

    // Storage for points for Classic 2-Point mode
    private static class_243 posA = null;
    /**
     * The yaw and perpendicular of point A are kept so the trail can be drawn between presses.
     */
    private static double yawA = 0.0;
    private static double perpX = 0.0;
    private static double perpZ = 0.0;

    // Active target position (in local dimension coordinates: Y is actual elevation!)
    private static class_243 activeOverworldPos = null;
    // Corresponding target position in Nether coordinates (Overworld / 8.0)
    private static class_243 activeNetherPos = null;
    // Sound trigger flag so we only play the arrival chime once
    private static boolean playedArrivalSound = false;

    // Double-tap reset trackers
    private static long lastKeyPressTime = 0;
    private static final long DOUBLE_TAP_WINDOW_MS = 300; // 300ms window for double taps

    // Particle layout range (up/down from center)
    private static final int VIEW_RADIUS = 12;

    @Override
    public void onInitializeClient() {
        // Button 'K' to mark points
        markPointKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.mfmod.mark_point",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_K,
                class_304.class_11900.field_62556
        ));

        // Each tick runs in order: trails first, then the portal highlight, then any queued key
        // presses.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // 1. Spawn visible particle trails
            if (client.field_1687 != null && client.field_1724 != null) {
                if (multiSampleMode) {
                    if (!recordedRays.isEmpty()) {
                        spawnFirstRayTrailParticles(client);
                    }
                } else {
                    if (posA != null) {
                        spawnClassicTrailParticles(client);
                    }
                }
            }

            // Highlight Nether portal placement coordinates if in Nether
            if (activeNetherPos != null && client.field_1687 != null && client.field_1687.method_27983() == class_1937.field_25180) {
                spawnNetherPortalHighlight(client);
            }

            // 2. Handle Key Presses & Double-Tap Heuristic
            while (markPointKey.method_1436()) {
                // This returns from the whole tick handler, not just the loop, so no further
                // presses are handled this tick.
                if (client.field_1724 == null || client.field_1687 == null) return;

                long currentTime = System.currentTimeMillis();
                long timeSinceLastPress = currentTime - lastKeyPressTime;

                // Check for double-tap
                if (timeSinceLastPress <= DOUBLE_TAP_WINDOW_MS) {
                    // DOUBLE TAP DETECTED -> Reset list
                    clearAllData(client.field_1724);
                    // With the timer at 0, a third quick tap measures against time 0. It counts as
                    // a new single press instead of a second reset.
                    lastKeyPressTime = 0; // Reset timer so triple tap doesn't trigger twice
                    continue;
                }
                lastKeyPressTime = currentTime;

                // Toggle mode if Shift is held down
                if (client.field_1724.method_5715()) {
                    multiSampleMode = !multiSampleMode;
                    clearAllData(client.field_1724);
                    String modeName = multiSampleMode ? "Multi-Sample (Least Squares)" : "Classic 2-Point";
                    client.field_1724.method_7353(class_2561.method_43470("§e[MFMod] Switched mode to: §b" + modeName), false);
                    continue;
                }

                if (multiSampleMode) {
                    addRayAndCalculate(client.field_1724);
                } else {
                    handleClassicPoint(client.field_1724);
                }
            }
        });

        // 3. Register HUD Renderer
        HudRenderCallback.EVENT.register((drawContext, renderTickCounter) -> {
            class_310 client = class_310.method_1551();
            // The HUD is skipped only when both targets are gone. A target remaining in the other
            // dimension still gets past this check.
            if (activeOverworldPos == null && activeNetherPos == null) return;
            if (client.field_1724 == null) return;

            renderHUDMarker(drawContext, client);
        });
    }

    /**
     * Clears recordings, sound cooldowns, active markers, and resets modes to a clean starting state.
     */
    private void clearAllData(class_1657 player) {
        recordedRays.clear();
        posA = null;
        activeOverworldPos = null;
        activeNetherPos = null;
        playedArrivalSound = false;
        // This assumes the world is present, which the tick handler confirms before any press is
        // handled.
        class_310.method_1551().field_1687.method_8396(player, player.method_24515(), class_3417.field_15015.comp_349(), class_3419.field_15248, 0.8f, 0.8f);
        player.method_7353(class_2561.method_43470("§e[MFMod] All points, rays, and markers cleared."), false);
    }

    /**
     * Records a new sight ray angle and executes linear least squares intersection math if 2+ lines are saved.
     */
    private void addRayAndCalculate(class_1657 player) {
        class_243 playerPos = player.method_30950(1.0f);
        double yaw = player.method_5705(1.0f);

        // Convert yaw heading to direction unit vectors
        double rad = Math.toRadians(-yaw);
        // A yaw of 0 gives (0, 1), which is +Z, and a yaw of 90 gives (-1, 0). The HUD's
        // atan2(-dx, dz) inverts this mapping, so both must change together.
        double dx = Math.sin(rad);
        double dz = Math.cos(rad);

        // Register the ray
        recordedRays.add(new SightRay(playerPos.field_1352, playerPos.field_1350, dx, dz));

        // Play ping
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null) {
            client.field_1687.method_8396(player, player.method_24515(), class_3417.field_14627, class_3419.field_15248, 0.8f, 1.2f);
        }

        player.method_7353(class_2561.method_43470(String.format("§a[Multi-Sample] Ray #%d saved! (Add more or double-tap K to clear)", recordedRays.size())), false);

        // Run the math if 2 or more
        if (recordedRays.size() >= 2) {
            solveLeastSquaresTarget(player);
        }
    }

    /**
     * Solves the target coordinate (X, Z) that minimizes the squared perpendicular distances to all recorded rays.
     * Formula derived from normal equations:
     * target_x = (sum(nz^2)*sum(nx*pDist) - sum(nx*nz)*sum(nz*pDist)) / (sum(nx^2)*sum(nz^2) - (sum(nx*nz))^2)
     * target_z = (sum(nx^2)*sum(nz*pDist) - sum(nx*nz)*sum(nx*pDist)) / (sum(nx^2)*sum(nz^2) - (sum(nx*nz))^2)
     */
    private void solveLeastSquaresTarget(class_1657 player) {
        double sumA = 0, sumB = 0, sumC = 0, sumD = 0, sumE = 0;

        for (SightRay ray : recordedRays) {
            // Normal unit vector is perpendicular to direction
            double nx = -ray.dz;
            double nz = ray.dx;

            // Each ray becomes the line nx*X + nz*Z = pDist. Example: a ray from (10, 0) heading
            // +Z has normal (-1, 0) and pDist -10, which is the line X = 10.
            double pDist = nx * ray.x + nz * ray.z; // Perpendicular distance from origin{0,0}

            sumA += nx * nx;
            sumB += nx * nz;
            sumC += nz * nz;
            sumD += nx * pDist;
            sumE += nz * pDist;
        }

        // The determinant of the normal matrix equals the sum over every pair of rays of sin² of
        // the angle between them. For two rays the 0.0001 limit rejects crossings under about 0.57
        // degrees. Repeated or opposite headings give zero.
        double det = (sumA * sumC) - (sumB * sumB);

        // If lines are almost parallel / single line repeated, lines cannot cross!
        if (Math.abs(det) < 0.0001) {
            player.method_7353(class_2561.method_43470("§c[MFMod] Rays are too parallel! Walk sideways to change angles."), false);
            return;
        }

        // This is Cramer's rule on the 2x2 normal equations. Rays are solved as full lines, so the
        // best fit can lie behind where a sample was taken.
        double targetX = (sumC * sumD - sumB * sumE) / det;
        double targetZ = (sumA * sumE - sumB * sumD) / det;

        // Fetch actual elevation at target
        int targetY = 64; // default, also kept where the target's chunk isn't loaded
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null && client.field_1687.method_8393((int) Math.floor(targetX) >> 4, (int) Math.floor(targetZ) >> 4)) {
            // Coordinates are floored before the int cast so negative values round down. For
            // example, -0.5 becomes block -1, not 0.
            targetY = client.field_1687.method_8624(class_2902.class_2903.field_13202, (int) Math.floor(targetX), (int) Math.floor(targetZ));
        }

        // Compute Overworld -> Nether translation
        double netherX = targetX / 8.0;
        double netherZ = targetZ / 8.0;

        activeOverworldPos = new class_243(targetX, targetY, targetZ);
        activeNetherPos = new class_243(netherX, 64, netherZ);
        playedArrivalSound = false;

        // Play ready triangulation chime
        if (client.field_1687 != null) {
            client.field_1687.method_8396(player, player.method_24515(), class_3417.field_14709, class_3419.field_15248, 0.7f, 1.5f);
        }

        // Msg coordinates to player chat
        player.method_7353(class_2561.method_43470(String.format("§b[Best-Fit Target] X: %.1f | Y: %d | Z: %.1f (Samples: %d)", targetX, targetY, targetZ, recordedRays.size())), false);
        player.method_7353(class_2561.method_43470(String.format("§c[Nether Portal Coords] X: %.1f | Z: %.1f", netherX, netherZ)), false);
    }

    /**
     * Spawns trail particles near the player along the line through the first saved ray's origin,
     * perpendicular to its direction.
     */
    private void spawnFirstRayTrailParticles(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (recordedRays.isEmpty()) return;

        SightRay firstRay = recordedRays.get(0);
        class_243 playerPos = client.field_1724.method_30950(1.0f);

        double dx = playerPos.field_1352 - firstRay.x;
        double dz = playerPos.field_1350 - firstRay.z;

        // local normal vector variables for projection
        double pX = -firstRay.dz;
        double pZ = firstRay.dx;

        // This is the signed sideways offset of the player from the first ray, in blocks, because
        // the normal is a unit vector. Example: 5.4 rounds to step 5, and particles are drawn at
        // steps -7 through 17.
        double currentDistance = dx * pX + dz * pZ;
        int currentStep = (int) Math.round(currentDistance);

        // This gives 2*VIEW_RADIUS+1 = 25 particles, one block apart, centred on the player's
        // nearest step.
        for (int i = currentStep - VIEW_RADIUS; i <= currentStep + VIEW_RADIUS; i++) {
            double sampleX = firstRay.x + pX * i;
            double sampleZ = firstRay.z + pZ * i;

            int blockX = (int) Math.floor(sampleX);
            int blockZ = (int) Math.floor(sampleZ);

            int surfaceY = client.field_1687.method_8624(class_2902.class_2903.field_13202, blockX, blockZ);

            client.field_1687.method_8406(
                    class_2398.field_11211,
                    sampleX, surfaceY + 0.1, sampleZ,
                    0.0, 0.02, 0.0
            );
        }
    }

    /**
     * Classic two-point triangulation system helper.
     */
    private void handleClassicPoint(class_1657 player) {
        if (posA == null) {
            posA = player.method_30950(1.0f);
            yawA = player.method_5705(1.0f);

            double radA = Math.toRadians(-yawA);
            double fwdX = Math.sin(radA);
            double fwdZ = Math.cos(radA);

            // The forward vector is rotated the same way as the multi-sample normal, so both trail
            // modes draw the same kind of line.
            perpX = -fwdZ;
            perpZ = fwdX;

            activeOverworldPos = null;
            activeNetherPos = null;
            playedArrivalSound = false;

            // Like the clear path, this relies on the tick handler having already confirmed the
            // world is present.
            class_310.method_1551().field_1687.method_8396(player, player.method_24515(), class_3417.field_14627, class_3419.field_15248, 0.8f, 1.2f);
            player.method_7353(class_2561.method_43470(String.format("§a[Classic Mode] Point A saved at X: %.1f, Z: %.1f", posA.field_1352, posA.field_1350)), false);
        } else {
            class_243 posB = player.method_30950(1.0f);
            double yawB = player.method_5705(1.0f);

            calculateClassicTarget(player, posA, yawA, posB, yawB);
            // Point A is dropped even when the calculation rejected parallel rays, so the next
            // press starts a fresh point A.
            posA = null;
        }
    }

    private void calculateClassicTarget(class_1657 player, class_243 pA, double yawA, class_243 pB, double yawB) {
        double radA = Math.toRadians(-yawA);
        double radB = Math.toRadians(-yawB);

        double dirX_A = Math.sin(radA);
        double dirZ_A = Math.cos(radA);

        double dirX_B = Math.sin(radB);
        double dirZ_B = Math.cos(radB);

        // This equals sin(radA - radB). The classic limit of 0.001 allows crossings down to about
        // 0.057 degrees, finer than the multi-sample limit.
        double det = dirX_A * dirZ_B - dirZ_A * dirX_B;
        class_310 client = class_310.method_1551();

        if (Math.abs(det) < 0.001) {
            player.method_7353(class_2561.method_43470("§c[Classic Error] Lines are parallel or too close! Walk further sideways."), false);
            return;
        }

        double dx = pB.field_1352 - pA.field_1352;
        double dz = pB.field_1350 - pA.field_1350;

        // Solves pA + t*dirA = pB + s*dirB for t. Since dirA is a unit vector, t is the distance
        // along ray A. A negative t puts the target behind point A.
        double t = (dx * dirZ_B - dz * dirX_B) / det;

        double targetX = pA.field_1352 + t * dirX_A;
        double targetZ = pA.field_1350 + t * dirZ_A;

        int targetY = 64;
        if (client.field_1687 != null && client.field_1687.method_8393((int) Math.floor(targetX) >> 4, (int) Math.floor(targetZ) >> 4)) {
            targetY = client.field_1687.method_8624(class_2902.class_2903.field_13202, (int) Math.floor(targetX), (int) Math.floor(targetZ));
        }

        double netherX = targetX / 8.0;
        double netherZ = targetZ / 8.0;

        activeOverworldPos = new class_243(targetX, targetY, targetZ);
        activeNetherPos = new class_243(netherX, 64, netherZ);
        playedArrivalSound = false;

        if (client.field_1687 != null) {
            client.field_1687.method_8396(player, player.method_24515(), class_3417.field_14709, class_3419.field_15248, 0.7f, 1.5f);
        }

        player.method_7353(class_2561.method_43470(String.format("§b[Classic Target] X: %.1f | Y: %d | Z: %.1f", targetX, targetY, targetZ)), false);
        player.method_7353(class_2561.method_43470(String.format("§c[Nether Portal Coords] X: %.1f | Z: %.1f", netherX, netherZ)), false);
    }

    /**
     * Spawns local trail particles along the perpendicular Classic axis.
     */
    private void spawnClassicTrailParticles(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) return;
        if (posA == null) return;

        class_243 playerPos = client.field_1724.method_30950(1.0f);
        double dx = playerPos.field_1352 - posA.field_1352;
        double dz = playerPos.field_1350 - posA.field_1350;

        double currentDistance = dx * perpX + dz * perpZ;
        int currentStep = (int) Math.round(currentDistance);

        for (int i = currentStep - VIEW_RADIUS; i <= currentStep + VIEW_RADIUS; i++) {
            double sampleX = posA.field_1352 + perpX * i;
            double sampleZ = posA.field_1350 + perpZ * i;

            int blockX = (int) Math.floor(sampleX);
            int blockZ = (int) Math.floor(sampleZ);

            int surfaceY = client.field_1687.method_8624(class_2902.class_2903.field_13202, blockX, blockZ);

            client.field_1687.method_8406(
                    class_2398.field_11211,
                    sampleX, surfaceY + 0.1, sampleZ,
                    0.0, 0.02, 0.0
            );
        }
    }

    /**
     * Spawns particles at the Nether portal coordinates to show the player where to build.
     */
    private void spawnNetherPortalHighlight(class_310 client) {
        if (client.field_1687 == null || activeNetherPos == null) return;

        double baseX = Math.floor(activeNetherPos.field_1352);
        double baseY = activeNetherPos.field_1351; // Y is 64 on Nether plane
        double baseZ = Math.floor(activeNetherPos.field_1350);

        // Draw two particle columns side by side
        for (double xOffset : new double[]{0.0, 1.0}) {
            for (double yOffset = 0.0; yOffset <= 3.0; yOffset += 0.5) {
                client.field_1687.method_8406(class_2398.field_11214, baseX + xOffset + 0.5, baseY + yOffset, baseZ + 0.5, 0, 0, 0);
                client.field_1687.method_8406(class_2398.field_11240, baseX + xOffset + 0.5, baseY + 1.0, baseZ + 0.5, 0, 0.01, 0);
            }
        }
    }

    /**
     * Renders a 2D floating HUD layout directly on the screen, tracking marker horizontal angles and showing yellow edge arrows.
     */
    private void renderHUDMarker(class_332 drawContext, class_310 client) {
        class_1657 player = client.field_1724;
        if (player == null || client.field_1687 == null) return;

        // Choose tracking target based on dimension verification!
        boolean inNether = client.field_1687.method_27983() == class_1937.field_25180;
        class_243 targetPos = inNether ? activeNetherPos : activeOverworldPos;
        if (targetPos == null) return;

        class_243 pPos = player.method_30950(1.0f);
        double dx = targetPos.field_1352 - pPos.field_1352;
        double dz = targetPos.field_1350 - pPos.field_1350;
        double distance = Math.sqrt(dx * dx + dz * dz);

        // Arrival sound pop logic
        if (distance <= 8.0) {
            if (!playedArrivalSound) {
                playedArrivalSound = true;
                client.field_1687.method_8396(player, player.method_24515(), class_3417.field_14725.comp_349(), class_3419.field_15248, 1.0f, 1.5f);
            }
        }

        // Only the marker for the current dimension is cleared, and the other dimension's marker
        // stays active.
        if (distance < 2.0) {
            // Arrived completely, clear marker
            if (inNether) activeNetherPos = null;
            else activeOverworldPos = null;
            return;
        }

        // Compute heading vectors
        double targetYaw = Math.toDegrees(Math.atan2(-dx, dz));
        double playerYaw = class_3532.method_15393(player.method_5705(1.0f));

        // The relative angle is treated as signed, with negative values pinned to the left edge.
        double relativeAngle = class_3532.method_15338(targetYaw - playerYaw);

        int screenWidth = client.method_22683().method_4486();
        double fov = client.field_1690.method_41808().method_41753();
        // A relative angle of ±fov/2 maps to the screen edges. Example: width 1920 and fov 70 with
        // an angle of 17.5 gives x = 1440.
        double screenX = (screenWidth / 2.0) + (relativeAngle / (fov / 2.0)) * (screenWidth / 2.0);

        boolean isEdge = false;
        String icon = "◆";
        // Targets beyond half the fov, or behind the player, are pinned 25 px from the edge on the
        // side given by the angle's sign.
        if (Math.abs(relativeAngle) > fov / 2.0 || relativeAngle > 90 || relativeAngle < -90) {
            isEdge = true;
            if (relativeAngle < 0) {
                screenX = 25;
                icon = "◀";
            } else {
                screenX = screenWidth - 25;
                icon = "▶";
            }
        }

        String label = inNether ? "Nether: " : "";
        String distText = String.format("%s%dm", label, (int) distance);

        // Texts config
        int iconWidth = client.field_1772.method_1727(icon);
        int distWidth = client.field_1772.method_1727(distText);

        int drawY = 22;
        int centerX = (int) screenX;
        int boxWidth = Math.max(distWidth, iconWidth) + 16;

        int boxLeft = centerX - (boxWidth / 2);
        int boxRight = centerX + (boxWidth / 2);

        // Color combinations
        int headerColor = inNether ? 0xFFA020F0 : 0xFF00FFCC; // Purple in Nether, aqua green in Overworld

        // Draw waypoint backdrop & details
        drawContext.method_25294(boxLeft, drawY - 2, boxRight, drawY + 22, 0xCC0D1117); // Translucent dark background
        drawContext.method_25294(boxLeft, drawY - 2, boxRight, drawY - 1, headerColor); // Dynamic colored top border line

        // Point indicator arrow color adjusts if out of user view box
        int iconColor = isEdge ? 0xFFFFAA00 : headerColor;

        // Draw icons or key info markers
        drawContext.method_51433(client.field_1772, icon, centerX - (iconWidth / 2), drawY + 1, iconColor, true);

        // Draw formatted distance and dimension prefix
        drawContext.method_51433(client.field_1772, distText, centerX - (distWidth / 2), drawY + 11, 0xFFFFFFFF, true);
    }
}
