/*
 * Checks timed teleports to a home. steve() saves home base at 10.5, 70, -3.5 and moves the player
 * to 0.5, 64, 0.5, so a teleport line naming 10.5 70.0 -3.5 can only come from reaching the home.
 * waitSeconds turns seconds into ticks at 20 per second, and the recorded lines are checked for
 * countdown, cancel, teleport and cooldown output.
 */
package CalnoVel.donutHomes;

import static org.junit.jupiter.api.Assertions.*;

import CalnoVel.donutHomes.models.Home;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

/** Job 5: teleport warmup, its cancelling, cooldown, bypass permissions and unloaded worlds. */
class TeleportTest extends PluginTest {

    StandInPlayer steve() {
        StandInPlayer p = join("Steve");
        p.setLocation(at(10.5, 70, -3.5));
        run(p, "sethome base");
        p.setLocation(at(0.5, 64, 0.5));
        return p;
    }

    @Test
    void warmupCountsDownThenTeleportsAndCooldownRefuses() {
        StandInPlayer p = steve();
        String s = say(p, "home base");
        // A 3 s default warmup is expected: after one second the action bar reads 2s, after two
        // nothing has teleported, and the third second teleports.
        assertTrue(s.contains("Teleporting in 3s. Do not move!") && s.contains("sound: BLOCK_NOTE_BLOCK_PLING"), s);
        s = waitSeconds(p, 1);
        assertTrue(s.contains("actionbar: ⌂ Teleporting in 2s ...") && s.contains("particle: PORTAL"), s);
        assertFalse(waitSeconds(p, 1).contains("teleport:"));
        s = waitSeconds(p, 1);
        assertTrue(s.contains("teleport: world 10.5 70.0 -3.5") && s.contains("sound: ENTITY_ENDERMAN_TELEPORT")
            && s.contains("Teleported to base."), s);
        // The cooldown left may read 4 or 5 seconds, so either is accepted.
        assertTrue(say(p, "home base").matches("(?s).*Wait [45]s before teleporting again.*"));
        p.setPermission("donuthomes.bypass.cooldown", true);
        p.setPermission("donuthomes.bypass.warmup", true);
        assertTrue(say(p, "home base").contains("teleport: world"));
    }

    @Test
    void moveToAnotherBlockOrDamageCancels() {
        StandInPlayer p = steve();
        run(p, "home base");
        // 0.9, 64.5, 0.1 all floor into block 0, 64, 0, so this move must not cancel; x 1.1 below
        // enters block 1 and does.
        assertFalse(server.move(p, at(0.9, 64.5, 0.1)));
        p.clearReceived();
        server.move(p, at(1.1, 64, 0.5));
        String s = String.join("\n", p.received());
        assertTrue(s.contains("Teleport cancelled: you moved.") && s.contains("actionbar: ✘ Teleport cancelled")
            && s.contains("sound: ENTITY_VILLAGER_NO"), s);
        run(p, "home base");
        server.damage(p);
        assertTrue(p.received().contains("chat: Homes » Teleport cancelled: you took damage."));
        // Four seconds, more than the warmup, pass after the damage cancel, yet no teleport comes.
        assertFalse(waitSeconds(p, 4).contains("teleport:"));
        // With both cancel settings off, movement and damage leave the warmup running, and it
        // teleports 3 seconds later.
        config("cancel-on-move", false);
        config("cancel-on-damage", false);
        run(p, "home base");
        server.move(p, at(30, 64, 30));
        server.damage(p);
        assertTrue(waitSeconds(p, 3).contains("teleport: world 10.5"));
    }

    @Test
    void homeInUnloadedWorldIsRefused() {
        config("teleport-warmup", 0);
        StandInPlayer p = join("Steve");
        // Saved directly, then clearCache(), so /home reads it from storage; gone_world is a world
        // the test server never created.
        plugin.getStorageHandler().saveHome(new Home("old", p.getUniqueId(), "gone_world", 1, 2, 3, 0, 0, 0, 1));
        plugin.getHomeManager().clearCache();
        String s = say(p, "home old");
        assertTrue(s.contains("The world for this home no longer exists!") && !s.contains("teleport:"), s);
        run(p, "sethome base");
        assertTrue(say(p, "home base").contains("Teleported"));
    }
}
