/*
 * Plays through keys on one canvas started once for the class: a new game from the title, moving,
 * firing, being hit and dying, picking up items and using them, and the charged breath. After the
 * first test, each test starts a fresh easy game from the in-game menu. Bullets, enemies and
 * pickups are placed straight into the pools at the dragon's position, so hits and pickups happen
 * without waiting for them.
 */
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Jobs 3 to 6, by the keys on the canvas that Midlet creates; job 3 starts from the title, so runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayJobsTest {
    static GameCanvas c;

    @BeforeClass
    public static void start() throws Exception {
        c = EmulatorSupport.start();
    }

    static DisplayAccess keys() {
        return MIDletBridge.getMIDletAccess(EmulatorSupport.midlet).getDisplayAccess();
    }

    /** Neu starten from the in-game menu, easy mode. */
    static void newGame() throws Exception {
        // The right soft key opens the in-game menu, down moves to Neu starten, 53 chooses it, and
        // 53 accepts easy mode.
        EmulatorSupport.key(-7, -2, 53, 53);
        // player.active waits until the dragon is spawned in the new stage, not just until the
        // state switched.
        EmulatorSupport.waitFor("stage 1", () -> c.screenState == 3 && !c.newGameRequested && c.player.active);
        assertEquals(0, c.settings[2]);
    }

    /** Holds a key until cond holds and a few frames more. */
    static void hold(int code, Callable<Boolean> cond) throws Exception {
        keys().keyPressed(code);
        EmulatorSupport.waitFor("key " + code, cond);
        Thread.sleep(300);
        keys().keyReleased(code);
    }

    /** The one enemy bullet, standing on the dragon. */
    static void bullet(int damage) {
        // Clears bullets 0 to 18 and uses the last slot. Kind, damage, size and a speed of 0 are
        // set before spawn, because spawn keeps them, so the bullet stays on the dragon.
        for (int i = 0; i < 19; i++) {
            c.bullets[i].active = false;
        }
        Sprite b = c.bullets[19];
        b.kind = 2;
        b.damage = damage;
        b.width = b.height = 3;
        b.speed = 0;
        b.spawn(c.player.x, c.player.y);
    }

    static void pickup(int item) throws Exception {
        // Pickup slot 4 is placed, standing still, on the dragon; the wait ends once the game has
        // collected it and freed the slot.
        Sprite p = c.pickups[4];
        p.item = item;
        p.width = 6;
        p.velX = p.velY = 0;
        p.spawn(c.player.x, c.player.y);
        EmulatorSupport.waitFor("the pickup", () -> !p.active);
    }

    @Test
    public void job03NewGameAsksTheModeAndStartsStageOne() throws Exception {
        c.shotTimer = Short.MAX_VALUE; // as after 38 minutes on the title
        EmulatorSupport.key(-7);
        assertTrue(c.difficultyDialogOpen);
        // The right soft key in the mode dialog closes it without starting a game.
        EmulatorSupport.key(-7);
        assertFalse(c.difficultyDialogOpen);
        // 53 opens the dialog again, down picks the hard mode, and the left soft key accepts,
        // hence settings[2] 1 below.
        EmulatorSupport.key(53, -2, -6);
        EmulatorSupport.waitFor("stage 1", () -> c.screenState == 3 && !c.newGameRequested);
        // Stage 1 starts with health 19 and score 0, at x 64, half of the 128-pixel width.
        assertArrayEquals(new int[] {1, 1, 19, 0, 64}, new int[] {c.currentStage, c.settings[2], c.player.health, c.player.score, c.player.x});
        assertTrue("SPIELBEGINN", c.phaseTimer < 25);
        EmulatorSupport.waitFor("a shot", () -> c.shots[0].active);
    }

    @Test
    public void job04MoveFireSpawnKillBeHitAndDie() throws Exception {
        newGame();
        EmulatorSupport.waitFor("the first record's enemy", () -> c.enemies[0].active && c.enemies[0].kind == 0);
        EmulatorSupport.waitFor("a shot", () -> c.shots[0].active);
        Sprite e = c.enemies[0];
        // Health 1, placed 30 pixels straight above the dragon, so the first shot to reach it
        // kills it.
        e.health = 1;
        e.x = c.player.x;
        e.y = c.player.y - 30;
        EmulatorSupport.waitFor("a kill", () -> c.killCount > 0 && c.player.score > 0);
        // Holding -4 takes x to 120, 4 takes it to 8, 2 takes y to 18, and down takes it to 122;
        // the dragon must stop at each of these edges.
        int[][] moves = {{-4, 120, 0}, {52, 8, 0}, {50, 18, 1}, {-2, 122, 1}}; // key, edge, axis
        for (int[] m : moves) {
            hold(m[0], () -> (m[2] == 0 ? c.player.x : c.player.y) == m[1]);
            assertEquals(m[1], m[2] == 0 ? c.player.x : c.player.y);
        }
        // The blink after a hit must be over first, so that the next bullet's damage comes off.
        EmulatorSupport.waitFor("no blink", () -> !c.invulnerable);
        int health = c.player.health;
        bullet(3);
        EmulatorSupport.waitFor("the hit", () -> c.player.health < health);
        assertEquals(health - 3, c.player.health);
        EmulatorSupport.waitFor("no blink", () -> !c.invulnerable);
        // 40 is more than any health left after 19 - 3, so the dragon dies and game over shows,
        // with Menü on the right soft key.
        bullet(40);
        EmulatorSupport.waitFor("SPIEL VORBEI", () -> c.gameOverShown && "Men\u00fc".equals(c.rightLabel));
        assertTrue(c.player.dying);
    }

    @Test
    public void job05ItemsPowerUpFillSlotsAndOneAndThreeUseThem() throws Exception {
        newGame();
        // Item 1 raises player.kind to 1; items 3 and 5 fill the item slots in the order they were
        // picked up.
        pickup(1);
        pickup(3);
        pickup(5);
        assertEquals(1, c.player.kind);
        assertArrayEquals(new int[] {3, 5, 0, 0, 0}, c.collectedItems);
        c.selectCooldown = c.useCooldown = Short.MAX_VALUE; // as after 38 minutes with no scroll
        // 49 (key 1) selects slot 1, which holds item 5. Then 51 (key 3) uses it, and using it
        // again reaches item 3 in slot 0.
        EmulatorSupport.key(49);
        assertEquals(1, c.selectedItem);
        EmulatorSupport.key(51);
        assertTrue("blue: shield", c.shieldActive);
        assertArrayEquals(new int[] {3, 0, 0, 0, 0}, c.collectedItems);
        EmulatorSupport.key(51);
        assertTrue("red: fire stream", c.fireStreamActive);
        EmulatorSupport.waitFor("the fire column", () -> c.columnActive && !c.fireStreamActive);
    }

    @Test
    public void job06HoldFiveToChargeAndReleaseToBreathe() throws Exception {
        newGame();
        keys().keyPressed(53);
        // chargeLevel 2 is a partial charge; releasing then must neither breathe nor keep the
        // charge.
        EmulatorSupport.waitFor("a part charge", () -> c.chargeLevel >= 2);
        keys().keyReleased(53);
        Thread.sleep(300);
        assertFalse("an early release wastes it", c.breathActive || c.chargeFull);
        keys().keyPressed(53);
        // A full gauge reads 14 together with chargeFull; only releasing then starts the breath.
        EmulatorSupport.waitFor("a full gauge", () -> c.chargeFull && c.chargeLevel == 14);
        keys().keyReleased(53);
        EmulatorSupport.waitFor("the breath", () -> c.breathActive);
    }
}
