/*
 * Runs the mod end to end: each test pipes a command script into a separate JVM running
 * net.minecraft.Game on the test's own class path, then checks the chat, sound, particle and HUD
 * lines it prints. play returns that whole output, and assertShows and chat pick lines from it. In
 * "at x y z yaw", yaw 0 faces +Z and 90 faces -X, so a sight line runs along (-sin yaw, cos yaw).
 */
package alaa.modid.client;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Each test plays a script in a fresh stand-in game (stubs/net/minecraft/Game), which loads the mod
 * from fabric.mod.json as the README's start command does. Presses not meant as a double tap are
 * at least 7 ticks (350 ms) apart.
 */
class PlayerLocatorModClientTest {
    /** Sight lines from (0, 0) and (150, 75) that cross at (100, 100). */
    private static final String TARGET_100_100 = """
            at 0 64 0 -45
            key K
            tick 7
            at 150 64 75 63.4349488
            key K
            tick 1
            """;
    /** The same, ten times as far: the target's chunk lies beyond the render distance. */
    private static final String TARGET_1000_1000 = TARGET_100_100.replace("150 64 75", "1500 64 750");

    /**
     * Closing stdin at the end of the try block ends Game's read loop, so the process exits and
     * readAllBytes returns. stderr is merged in, so a failed exit check shows everything printed.
     */
    private static String play(String script) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Process game = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "net.minecraft.Game")
                .redirectErrorStream(true).start();
        try (OutputStream in = game.getOutputStream()) {
            in.write(script.getBytes(UTF_8));
        }
        String out = new String(game.getInputStream().readAllBytes(), UTF_8);
        assertEquals(0, game.waitFor(), out);
        return out;
    }

    /**
     * Each line must appear whole with its newline, in any order, so the start of a longer printed
     * line does not match.
     */
    private static void assertShows(String out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line + "\n"), () -> "missing: " + line + "\nin:\n" + out);
    }

    /**
     * Keeps chat lines in printed order, minus the 6-character "chat: " prefix.
     */
    private static List<String> chat(String out) {
        return out.lines().filter(line -> line.startsWith("chat: ")).map(line -> line.substring(6)).toList();
    }

    @Test
    void loaderRegistersTheKBindingWithTheTickHandler() throws Exception {
        // J has no binding, so its tick draws nothing; only the K press reaches the mod.
        assertEquals("""
                hud: nothing drawn
                sound: field_14627 0.8 1.2
                chat: §a[Multi-Sample] Ray #1 saved! (Add more or double-tap K to clear)
                hud: nothing drawn
                """, play("key J\ntick 1\nkey K\ntick 1\n"));
    }

    @Test
    void multiSampleSavesRaysAndFromTwoOnGivesTheBestFitTarget() throws Exception {
        // Yaw -45 from (0, 0) gives the line x = z; yaw 63.43 from (150, 75) runs along (-2, 1)
        // and meets it after 25 steps at (100, 100). Y 77 is the ground set first.
        String out = play("ground 77\n" + TARGET_100_100);
        assertFalse(out.substring(0, out.indexOf("Ray #2")).contains("Target"), out);
        assertShows(out,
                "chat: §a[Multi-Sample] Ray #2 saved! (Add more or double-tap K to clear)",
                "sound: field_14709 0.7 1.5",
                "chat: §b[Best-Fit Target] X: 100.0 | Y: 77 | Z: 100.0 (Samples: 2)",
                "chat: §c[Nether Portal Coords] X: 12.5 | Z: 12.5");
        // From (1500, 750) the player's chunk is (93, 46) and the target's (62, 62), more than 12
        // apart, so the height query gives -64 and the expected Y is 64, not 77.
        assertShows(play("ground 77\n" + TARGET_1000_1000),
                "chat: §b[Best-Fit Target] X: 1000.0 | Y: 64 | Z: 1000.0 (Samples: 2)");
    }

    @Test
    void classicModeCrossesPointAWithTheNextSightLine() throws Exception {
        // Shift-K switches to Classic; after the release, the first K stores Point A and the
        // second crosses it with the new sight line.
        String out = play("sneak on\nkey K\ntick 1\nsneak off\ntick 7\n" + TARGET_100_100);
        assertEquals(List.of(
                "§e[MFMod] All points, rays, and markers cleared.",
                "§e[MFMod] Switched mode to: §bClassic 2-Point",
                "§a[Classic Mode] Point A saved at X: 0.0, Z: 0.0",
                "§b[Classic Target] X: 100.0 | Y: 64 | Z: 100.0",
                "§c[Nether Portal Coords] X: 12.5 | Z: 12.5"), chat(out));
        assertShows(play("sneak on\nkey K\ntick 1\nsneak off\ntick 7\n" + TARGET_1000_1000),
                "chat: §b[Classic Target] X: 1000.0 | Y: 64 | Z: 1000.0");
    }

    @Test
    void shiftKSwitchesModesBothWaysAndClearsAllData() throws Exception {
        // Two shift-Ks switch to Classic and back, each clearing data, so the last plain K saves
        // ray #1 again.
        String out = play("""
                key K
                tick 7
                sneak on
                key K
                tick 7
                key K
                tick 7
                sneak off
                key K
                tick 1
                """);
        assertEquals(List.of(
                "§a[Multi-Sample] Ray #1 saved! (Add more or double-tap K to clear)",
                "§e[MFMod] All points, rays, and markers cleared.",
                "§e[MFMod] Switched mode to: §bClassic 2-Point",
                "§e[MFMod] All points, rays, and markers cleared.",
                "§e[MFMod] Switched mode to: §bMulti-Sample (Least Squares)",
                "§a[Multi-Sample] Ray #1 saved! (Add more or double-tap K to clear)"), chat(out));
        assertShows(out, "sound: field_15015 0.8 0.8");
    }

    @Test
    void doubleTapClearsAndAThirdQuickTapCountsAsANewPress() throws Exception {
        // Ray #3 comes 7 ticks after ray #2; the next K, 1 tick later, is a double tap and clears;
        // the one after that saves a fresh ray #1 instead of clearing again.
        String out = play(TARGET_100_100 + "tick 7\nkey K\ntick 1\nkey K\ntick 1\nkey K\ntick 1\n");
        assertEquals(List.of(
                "§a[Multi-Sample] Ray #3 saved! (Add more or double-tap K to clear)",
                "§b[Best-Fit Target] X: 100.0 | Y: 64 | Z: 100.0 (Samples: 3)",
                "§c[Nether Portal Coords] X: 12.5 | Z: 12.5",
                "§e[MFMod] All points, rays, and markers cleared.",
                "§a[Multi-Sample] Ray #1 saved! (Add more or double-tap K to clear)"), chat(out).subList(4, 9));
        assertTrue(out.endsWith("hud: nothing drawn\n"), out);
    }

    @Test
    void trailFollowsTheSidewaysLineThroughTheFirstRayOrPointAAtSurfaceHeight() throws Exception {
        // Yaw 0 makes the sideways line run along X. Each tick gives 25 points 1 apart at surface
        // height plus 0.1 (80.10 over column 7 0). Around x -5.4 they span 7 to -17 (150 points
        // are six ticks). Anchored at Point A (-5.4, 3), they keep its fraction: 11.60 to -12.40
        // around x 0.
        String out = play("""
                ground 70
                column 7 0 80
                tick 1
                at 0 64 0 0
                key K
                tick 2
                at -5.4 64 3 0
                tick 6
                sneak on
                key K
                tick 7
                sneak off
                key K
                tick 1
                at 0 64 3 0
                tick 1
                """);
        assertTrue(out.startsWith("hud: nothing drawn\n"), out);
        assertShows(out,
                "particles: field_11211 x25 first 12.00 70.10 0.00 last -12.00 70.10 0.00",
                "particles: field_11211 x150 first 7.00 80.10 0.00 last -17.00 70.10 0.00",
                "particles: field_11211 x25 first 11.60 70.10 3.00 last -12.40 70.10 3.00");
    }

    @Test
    void netherPortalHighlightStandsAtTheNetherCoordinates() throws Exception {
        String out = play(TARGET_100_100 + "tick 1\ndimension nether\ntick 1\n");
        String overworld = out.substring(0, out.lastIndexOf("particles: field_11211"));
        assertFalse(overworld.contains("field_11214"), out);
        // Both sets start at (12.5, 12.5), the target divided by 8, and span 1 block in X.
        assertShows(out.substring(overworld.length()),
                "particles: field_11214 x14 first 12.50 64.00 12.50 last 13.50 67.00 12.50",
                "particles: field_11240 x14 first 12.50 65.00 12.50 last 13.50 65.00 12.50");
    }

    @Test
    void hudWaypointStandsAtTheTargetsAngle() throws Exception {
        // The target is 141.4 blocks away at yaw 45. Yaw 15 leaves it 30 degrees right, and 30/35
        // of the 240-px half screen puts the box centre near 445. Text starts half its stub width
        // left of that: "141m" is 24 px wide, so x = 433.
        String out = play(TARGET_100_100 + "at 200 64 0 15\ntick 1\n");
        assertTrue(out.endsWith("""
                hud: fill 425,20 to 465,44 #CC0D1117
                hud: fill 425,20 to 465,21 #FF00FFCC
                hud: text "◆" at 442,23 #FF00FFCC shadow
                hud: text "141m" at 433,33 #FFFFFFFF shadow
                """), out);
    }

    @Test
    void threeRaysThatDoNotMeetGiveTheBestFitOnTheFlooredColumn() throws Exception {
        // The lines z = 0, x = -100.5 and z = -3 share no point; the fit keeps x -100.5 and takes
        // z -1.5, midway between the Z lines. Y 50 comes from floored column -101 -2, not -100 -1.
        // Nether: -100.5/8 = -12.56, -1.5/8 = -0.19.
        String out = play("""
                column -101 -2 50
                column -100 -1 99
                at 0 64 0 90
                key K
                tick 7
                at -100.5 64 100 180
                key K
                tick 7
                at -200 64 -3 -90
                key K
                tick 1
                """);
        assertShows(out,
                "chat: §b[Best-Fit Target] X: -100.5 | Y: 50 | Z: -1.5 (Samples: 3)",
                "chat: §c[Nether Portal Coords] X: -12.6 | Z: -0.2");
    }

    @Test
    void parallelSightLinesAreRefusedInEachMode() throws Exception {
        // In Multi-Sample, a ray 0.5 degrees off is still saved as #2 but warned, and the
        // 45-degree third ray gives a 3-sample fit. In Classic, 0.05 degrees is refused, and the
        // next K stores a new Point A.
        String out = play("""
                at 0 64 0 0
                key K
                tick 7
                at 10 64 0 0.5
                key K
                tick 7
                at 200 64 0 45
                key K
                tick 7
                sneak on
                key K
                tick 7
                sneak off
                at 0 64 0 0
                key K
                tick 7
                at 10 64 0 0.05
                key K
                tick 7
                key K
                tick 1
                """);
        assertEquals(List.of(
                "§a[Multi-Sample] Ray #2 saved! (Add more or double-tap K to clear)",
                "§c[MFMod] Rays are too parallel! Walk sideways to change angles.",
                "§a[Multi-Sample] Ray #3 saved! (Add more or double-tap K to clear)",
                "§b[Best-Fit Target] X: 4.1 | Y: 64 | Z: 195.9 (Samples: 3)"), chat(out).subList(1, 5));
        assertEquals(List.of(
                "§a[Classic Mode] Point A saved at X: 0.0, Z: 0.0",
                "§c[Classic Error] Lines are parallel or too close! Walk further sideways.",
                "§a[Classic Mode] Point A saved at X: 10.0, Z: 0.0"), chat(out).subList(8, 11));
    }

    @Test
    void hudPinsOutOfViewTargetsToTheEdges() throws Exception {
        // Yaw 85 leaves the yaw-45 target 40 degrees left, past the 35-degree half FOV, so the box
        // pins at x 5 with an arrow. Yaw -105 leaves it 150 degrees right, behind, so it pins at
        // 480 - 5.
        String left = play(TARGET_100_100 + "at 200 64 0 85\ntick 1\n");
        assertShows(left, "hud: fill 5,20 to 45,44 #CC0D1117", "hud: text \"◀\" at 22,23 #FFFFAA00 shadow");
        String behindRight = play(TARGET_100_100 + "at 200 64 0 -105\ntick 1\n");
        assertShows(behindRight, "hud: fill 435,20 to 475,44 #CC0D1117", "hud: text \"▶\" at 452,23 #FFFFAA00 shadow");
    }

    @Test
    void arrivalChimesOnceAndClearsOnlyTheMarkerOfThePlayersDimension() throws Exception {
        // From (12.5, 0) at yaw 10, the Nether marker at (12.5, 12.5) is 12.5 blocks and 10
        // degrees left, so its box centre is 171. The Overworld shows 5m at 5 blocks and chimes at
        // 1.5.
        String out = play(TARGET_100_100 + """
                dimension nether
                at 12.5 64 0 10
                tick 1
                dimension overworld
                at 100 64 95 0
                tick 3
                at 100 64 98.5 0
                tick 1
                dimension nether
                at 12.5 64 0 10
                tick 1
                """);
        // Split with limit -1 keeps trailing empty pieces, so the piece count minus one counts
        // chimes.
        assertEquals(1, out.split("sound: field_14725 1.0 1.5\n", -1).length - 1, out);
        assertTrue(out.contains("hud: text \"5m\" at "), out);
        String overworld = out.substring(0, out.lastIndexOf("particles: field_11211"));
        assertTrue(overworld.endsWith("hud: nothing drawn\n"), out);
        String netherMarker = """
                hud: fill 134,20 to 208,44 #CC0D1117
                hud: fill 134,20 to 208,21 #FFA020F0
                hud: text "◆" at 168,23 #FFA020F0 shadow
                hud: text "Nether: 12m" at 142,33 #FFFFFFFF shadow
                """;
        // The identical Nether marker before and after shows that arriving in the Overworld left
        // it in place.
        assertTrue(out.endsWith(netherMarker) && overworld.contains(netherMarker), out);
    }
}
