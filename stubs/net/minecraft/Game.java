// Stand-in for Minecraft with Fabric Loader (not served here). It loads the client entrypoints
// named in fabric.mod.json, then runs one player in an Overworld world from commands read one a
// line on standard input (see README.md), printing chat, sounds, particles and HUD draws.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Game {
    private static final class_310 client = class_310.method_1551();
    private static final Map<String, class_1937> worlds =
            Map.of("overworld", new class_1937("overworld"), "nether", new class_1937(class_1937.field_25180));
    private static long ticks = 0;

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8));
        client.field_1687 = worlds.get("overworld");
        client.field_1724 = new class_1657();
        try (Reader modJson = new InputStreamReader(Game.class.getResourceAsStream("/fabric.mod.json"), UTF_8)) {
            JsonElement entrypoints = JsonParser.parseReader(modJson).getAsJsonObject().get("entrypoints");
            for (JsonElement name : entrypoints.getAsJsonObject().getAsJsonArray("client")) {
                // Only plain class-name strings are read here, each built by its no-argument
                // constructor; Fabric Loader also accepts entries written as objects with an
                // adapter and a value.
                Object entrypoint = Class.forName(name.getAsString()).getDeclaredConstructor().newInstance();
                ((ClientModInitializer) entrypoint).onInitializeClient();
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                run(line.trim().split("\\s+"));
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                System.out.println("cannot read: " + line);
            }
        }
    }

    private static void run(String[] w) throws InterruptedException {
        class_1657 player = client.field_1724;
        switch (w[0]) {
            case "" -> { }
            case "at" -> {
                player.pos = new class_243(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                player.yaw = Float.parseFloat(w[4]);
            }
            case "sneak" -> player.sneaking = onOrOff(w[1]);
            case "key" -> {
                if (!w[1].matches("[A-Za-z]")) throw new IllegalArgumentException();
                int glfwKey = Character.toUpperCase(w[1].charAt(0)); // GLFW_KEY_A..Z are 'A'..'Z'
                for (class_304 binding : KeyBindingHelper.BINDINGS) {
                    if (binding.keyCode == glfwKey) binding.unhandledPresses++;
                }
            }
            case "tick" -> tick(Integer.parseInt(w[1]));
            case "dimension" -> {
                if (!worlds.containsKey(w[1])) throw new IllegalArgumentException();
                client.field_1687 = worlds.get(w[1]);
            }
            case "ground" -> client.field_1687.ground = Integer.parseInt(w[1]);
            case "column" -> client.field_1687.columns.put(
                    Integer.parseInt(w[1]) + " " + Integer.parseInt(w[2]), Integer.parseInt(w[3]));
            default -> throw new IllegalArgumentException();
        }
    }

    private static boolean onOrOff(String word) {
        if (!word.matches("on|off")) throw new IllegalArgumentException();
        return word.equals("on");
    }

    /** Runs n client ticks at 20 a second, each followed by a HUD frame, then prints what they showed. */
    private static void tick(int n) throws InterruptedException {
        class_332 frame = null;
        for (int i = 0; i < n; i++) {
            for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners) {
                listener.onEndTick(client);
            }
            // Each tick gets one fresh HUD frame and only the last frame is printed, whereas the
            // real client draws HUD frames at its own frame rate, apart from its 20 ticks a
            // second.
            frame = new class_332();
            ticks++;
            for (HudRenderCallback listener : HudRenderCallback.EVENT.listeners) {
                listener.onHudRender(frame, ticks);
            }
            Thread.sleep(50);
        }
        Map<class_2398, List<class_1937.Particle>> byType = new LinkedHashMap<>();
        for (class_1937.Particle p : client.field_1687.particles) {
            byType.computeIfAbsent(p.type(), type -> new ArrayList<>()).add(p);
        }
        client.field_1687.particles.clear();
        byType.forEach((type, list) -> System.out.printf("particles: %s x%d first %s last %s%n",
                type, list.size(), at(list.get(0)), at(list.get(list.size() - 1))));
        if (frame == null || frame.draws.isEmpty()) System.out.println("hud: nothing drawn");
        else frame.draws.forEach(draw -> System.out.println("hud: " + draw));
    }

    private static String at(class_1937.Particle p) {
        return String.format("%.2f %.2f %.2f", p.x(), p.y(), p.z());
    }
}
