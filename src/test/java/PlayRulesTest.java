/*
 * Checks the play rules by calling GameCanvas methods by name through Play.call on a canvas whose
 * game thread never runs, so each call is one step under the test's control. Before each test,
 * setup loads the sounds and progress slot 1 and puts an active player at (64, 100) with 19 health
 * on stage 1. Tests place sprites with put and clear pools first, so only sprites the called
 * method spawns stay active. They compare several fields at once through v. Most tests walk a
 * table whose rows hold the inputs followed by the expected values.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The rules under jobs 4 to 6, on a canvas whose thread does not run. */
public class PlayRulesTest {
    GameCanvas c;

    @Before
    public void canvas() {
        c = EmulatorSupport.canvas();
        c.loadSounds();
        c.loadProgress(1);
        c.player.active = true;
        c.player.x = 64;
        c.player.y = 100;
        c.player.health = 19;
        c.currentStage = 1;
    }

    /**
     * Passes the method name and arguments to Play.call for c and returns the result; the throws
     * clause lets whatever the called method throws fail the test.
     */
    Object call(String name, Object... args) throws Throwable {
        return Play.call(c, name, args);
    }

    /** An enemy (type) or bullet (kind) of size 5, damage 3. */
    static Sprite put(Sprite s, int type, int x, int y, int hp) {
        s.type = s.kind = type;
        s.width = s.height = 5;
        s.health = hp;
        s.damage = 3;
        s.spawn(x, y);
        return s;
    }

    /**
     * Varargs hand back the array itself, so expected and actual fields line up in one
     * assertArrayEquals and a failure shows them all.
     */
    static int[] v(int... a) {
        return a;
    }

    /**
     * Deactivates every sprite of the pool, so a later count of active sprites sees only those the
     * called method spawned.
     */
    static void clear(Sprite[] pool) {
        for (Sprite s : pool) {
            s.active = false;
        }
    }

    @Test
    public void theShotSpreadGrowsWithThePowerLevel() throws Throwable {
        int[][] cases = {{0, 1, 1, 3}, {4, 3, 2, 4}, {8, 5, 3, 5}}; // kind, shots, half size, damage
        for (int[] k : cases) {
            clear(c.shots);
            c.player.kind = k[0];
            // With shotTimer at 4, only one of the two calls may fire, so the count at the end is
            // exactly one spread.
            c.shotTimer = 4;
            call("fireShots");
            call("fireShots");
            int n = 0;
            for (Sprite s : c.shots) {
                if (s.active) {
                    // Active shots pair off outward from the centre: n = 0 gives w 0, n = 1 and 2
                    // give w 1 on the left (velX -1) and right (+1), n = 3 and 4 give w 2. So the
                    // centre shot has velY -9 and y 91, and the outer pair of a five-shot spread
                    // has velY -7 and y 93.
                    int w = (n + 1) / 2;
                    assertArrayEquals(v(n % 2 == 1 ? -w : w, w - 9, 91 + w, k[2], k[3]), v(s.velX, s.velY, s.y, s.width, s.damage));
                    n++;
                }
            }
            assertEquals("one spread per 4 frames", k[1], n);
        }
    }

    @Test
    public void aRecordSpawnsItsEnemyWhichFollowsItsSteps() throws Throwable {
        // a file shorter than the read size: only its own bytes are parsed
        byte[][] rows = new byte[2][2];
        c.loadLevelData("/Short.dat", rows, (short) 2, 20);
        assertArrayEquals(new byte[][] {{1, 2}, {3, 4}}, rows);
        // Row 0 is left empty so the record under test sits at spawnIndex 1, and row 2 is the
        // stage 1 boss used further down. Byte 3 of a record is the enemy type, as the test writes
        // it there and reads it back from e.type.
        GameCanvas.levelData = new byte[][] {{}, {-10, 20, 2, 21, 7}, {0, 5, 2, 5, 0}};
        // Hit points follow type, power level and mode: type 21 has 8 at power 0, 12 at power 4
        // and 16 at power 6. In hard mode 8 becomes 12 and type 10's 3 becomes 4, three halves
        // rounded down (4.5 to 4).
        int[][] cases = {{21, 0, 0, 8}, {21, 4, 0, 12}, {21, 6, 0, 16}, {10, 6, 0, 3}, {21, 0, 1, 12}, {10, 6, 1, 4}};
        Sprite e = c.enemies[0];
        for (int[] k : cases) { // type, power level, mode, hp
            e.active = false;
            // Set true before the spawn so the assertion below proves spawnEnemies clears flags
            // left from an earlier life of the slot.
            e.dying = e.special = true;
            GameCanvas.levelData[1][3] = (byte) k[0];
            c.player.kind = k[1];
            c.settings[2] = (byte) k[2];
            c.spawnIndex = 1;
            c.spawnEnemies();
            assertTrue(e.active && !e.dying && !e.special);
            // A fresh spawn starts at kind 1 and step 1 in every case.
            assertArrayEquals(v(54, 20, k[0], 1, 7, k[3], 1), v(e.x, e.y, e.type, e.kind, e.item, e.health, e.step));
        }
        // down (move 11) for 3 frames, right (9) and fire pattern 1 at the end of step 2, then gone
        GameCanvas.levelData[1] = new byte[] {-10, 20, 2, 0, 0, 11, 2, 0, 9, 1, 1};
        // Frees slot 0 again so the new record spawns into e.
        e.active = false;
        c.spawnEnemies();
        // Five frames take the enemy from (54, 20) to its last place (55, 23) and off the field;
        // the one bullet starts 5 below it at (55, 28), moving down at velY 1.
        for (int i = 0; i < 5; i++) {
            call("updateEnemyAnim");
        }
        Sprite b = c.bullets[0];
        assertArrayEquals(v(0, 55, 23, 1, 55, 28, 1), v(e.active ? 1 : 0, e.x, e.y, b.active ? 1 : 0, b.x, b.y, b.velY));
        // hard mode: the stage 1 boss has 3/2 hp, and its bar, cut to two thirds, is full
        c.spawnIndex = 2;
        // settings[2] is still 1 from the last case above, so this spawns the hard-mode boss: 180
        // hp is three halves of 120.
        c.spawnEnemies();
        assertTrue(e.special && c.bossLoop && c.bossIndex == 0 && e.health == 180);
        // An off-screen image gives a Graphics, so drawBossBar runs without a display and only
        // barFillWidth is checked.
        call("drawBossBar", Image.createImage(128, 128).getGraphics());
        assertEquals(88, c.barFillWidth);
    }

    @Test
    public void bulletPatternsSpreadAndAimAtTheDragon() throws Throwable {
        // Enemy slot 3 at (60, 40) is the shooter, marked attacking, and animIndex is set to the
        // same slot.
        put(c.enemies[3], 0, 60, 40, 3).attacking = true;
        c.animIndex = 3;
        // group, pattern, player x, y; then velX, velY of each bullet, speed, kind
        int[][] cases = {{0, 1, 60, 100, 0, 1, 6, 0}, {2, 3, 60, 100, -1, 4, 0, 4, 1, 4, 1, 2},
            {4, 4, 60, 100, -2, 2, -1, 2, 0, 2, 1, 2, 2, 2, 2, 3}, {8, 5, 50, 53, -2, 2, 2, 2},
            {8, 5, 60, 100, 0, 3, 2, 2}, {11, 12, 100, 40, 1, 2, 2, 4}, {19, 13, 60, 100, -3, 8, 1, 2}};
        // Each row holds 4 inputs, a velocity pair per bullet, then the shared speed and kind, so
        // (length - 6) / 2 bullets: the rows fire 1, 3, 5, 1, 1, 1 and 1. Rows 4 and 5 aim pattern
        // 5: the dragon at (50, 53), down-left of the shooter, gets (-2, 2), and at (60, 100),
        // straight below, gets (0, 3).
        for (int[] k : cases) {
            clear(c.bullets);
            c.player.x = k[2];
            c.player.y = k[3];
            call("spawnBullets", k[0], (short) k[1]);
            int n = 0;
            for (Sprite b : c.bullets) {
                if (b.active) {
                    assertArrayEquals(v(k[4 + 2 * n], k[5 + 2 * n], k[k.length - 2], k[k.length - 1]), v(b.velX, b.velY, b.speed, b.kind));
                    n++;
                }
            }
            assertEquals((k.length - 6) / 2, n);
        }
        // Firing ends the shooter's attack, whatever the pattern.
        assertFalse(c.enemies[3].attacking);
    }

    @Test
    public void aKillScoresByModeAndDropsOneTwoOrThreeItems() throws Throwable {
        // code, mode, points; then item, velX, velY of each drop
        int[][] cases = {{3, 0, 30, 3, 3, -2}, {9, 1, 75, 1, 3, 2, 5, -3, 2}, {13, 0, 30, 1, -3, 2, 2, 3, -2, 3, 3, 2}};
        // Base score 30 stays 30 in normal mode and becomes 75, two and a half times, in hard
        // mode. Item codes 3, 9 and 13 drop one, two and three pickups: items (3), (1, 5) and (1,
        // 2, 3).
        for (int[] k : cases) {
            clear(c.pickups);
            c.player.score = 0;
            c.settings[2] = (byte) k[1];
            // An enemy with 0 hp at (50, 60) in slot 2, chosen for killEnemy through targetIndex;
            // every drop starts at that point.
            Sprite e = put(c.enemies[2], 0, 50, 60, 0);
            e.item = k[0];
            e.score = 30;
            c.targetIndex = 2;
            call("killEnemy");
            assertTrue(e.dying && c.player.score == k[2]);
            for (int d = 0; d < 5; d++) {
                Sprite m = c.pickups[d];
                // Pickup d must be active just when the row holds a triple for it, so the slots
                // past a kill's drops stay empty.
                assertEquals(3 * d + 3 < k.length, m.active);
                if (m.active) {
                    int item = k[3 * d + 3];
                    // Items 1 and 2 are 4 wide, the others 6.
                    assertArrayEquals(v(50, 60, item, item <= 2 ? 4 : 6, k[3 * d + 4], k[3 * d + 5]), v(m.x, m.y, m.item, m.width, m.velX, m.velY));
                }
            }
        }
    }

    @Test
    public void itemsArePickedUpIntoPackedSlotsAndUsed() throws Throwable {
        // a dropped bottle is reached as far below the dragon as beside it
        int[][] drops = {{74, 100}, {64, 110}};
        // One drop lies 10 pixels right of the dragon at (64, 100), the other 10 pixels below it.
        for (int[] d : drops) {
            put(c.enemies[2], 0, d[0], d[1], 0).item = 2;
            c.targetIndex = 2;
            call("killEnemy");
            call("collectPickups");
            assertFalse("collected from " + d[1], c.pickups[0].active);
        }
        c.player.score = 0;
        c.player.kind = 7;
        c.player.health = 12;
        // From kind 7, the two 1s leave the kind at 8, one more and no higher, and the 2 brings
        // health from 12 to 19. Items 3, 4 and 5 fill the slots in pickup order until all five are
        // full, so the last 5 is not stored.
        for (int item : v(1, 1, 2, 3, 5, 4, 3, 3, 5)) {
            put(c.pickups[0], 0, 64, 100, 0).item = item;
            call("collectPickups");
        }
        assertArrayEquals(v(8, 19, 1400, 5), v(c.player.kind, c.player.health, c.player.score, c.collectedCount));
        assertArrayEquals(v(3, 5, 4, 3, 3), c.collectedItems);
        // Three held items, 3, 5, 4, with the cursor on the 5 in slot 1 and the use key down.
        c.collectedItems = v(3, 5, 4, 0, 0);
        c.collectedCount = 3;
        c.selectedItem = 1;
        c.useKeyHeld = true;
        // each use: cooldown; then shield, lightning, the slots as digits, collectedCount, selectedItem after it
        int[][] uses = {{5, 1, 0, 34000, 2, 1}, {0, 1, 0, 34000, 2, 1}, {5, 1, 1, 30000, 1, 0}, {5, 1, 1, 30000, 1, 0}};
        // The slots read as a five-digit number, slot 0 first: 34000 is 3, 4 after the 5 is used
        // and the shield rises. Row 2, with cooldown 0, changes nothing. Row 3 uses the 4, so
        // lightning comes on and the cursor falls back to slot 0. Row 4 leaves the 3 in place.
        for (int[] u : uses) {
            c.useCooldown = (short) u[0];
            call("applyPlayerInput");
            int slots = 0;
            for (int item : c.collectedItems) {
                slots = 10 * slots + item;
            }
            assertArrayEquals(v(u[1], u[2], u[3], u[4], u[5]), v(c.shieldActive ? 1 : 0, c.lightningActive ? 1 : 0, slots, c.collectedCount, c.selectedItem));
        }
        assertFalse("red waits for the lightning", c.fireStreamActive);
    }

    @Test
    public void holdingFiveChargesAndTheBreathHitsItsCone() throws Throwable {
        // Each call adds 2 to chargeLevel, counted from 0 on the first call, up to 14 at the
        // eighth call. chargeFull turns on only at the ninth call, one call after 14 is reached.
        c.chargeKeyHeld = true;
        for (int i = 0; i <= 8; i++) {
            call("applyPlayerInput");
            assertArrayEquals(v(Math.min(2 * i, 14), i == 8 ? 1 : 0), v(c.chargeLevel, c.chargeFull ? 1 : 0));
        }
        // Near and the type 16 flyer stand 60 above the dragon at (64, 100), tough with 5 hp just
        // beside them, and side is 40 to the right.
        Sprite near = put(c.enemies[0], 0, 64, 40, 1);
        Sprite side = put(c.enemies[1], 0, 104, 40, 1);
        Sprite flying = put(c.enemies[2], 16, 64, 40, 1);
        Sprite tough = put(c.enemies[3], 0, 62, 42, 5);
        // Bullets of kinds 6, 4 and 2 at the same spot take the breath three ways: 6 stays, 4
        // starts dying, 2 goes at once.
        Sprite b6 = put(c.bullets[0], 6, 64, 40, 0);
        Sprite b4 = put(c.bullets[1], 4, 64, 40, 0);
        Sprite b2 = put(c.bullets[2], 2, 64, 40, 0);
        call("checkBreathHits");
        assertFalse("breathLength 0: a short breath", near.dying || !b2.active);
        c.breathLength = 15;
        call("checkBreathHits");
        // Only side and the flyer escape; tough, with 5 hp, loses 1 and lives.
        assertTrue(near.dying && !side.dying && !flying.dying && tough.health == 4);
        assertTrue(b6.active && !b6.dying && b4.dying && !b2.active);
    }

    @Test
    public void bulletsAndContactHurtAndHealthBelowZeroKills() throws Throwable {
        // Power kind 4 and score 777 let the test see the hit drop the kind by one and the later
        // death keep the score.
        c.player.kind = 4;
        c.player.score = 777;
        Sprite b = put(c.bullets[0], 2, 70, 96, 0);
        // A kind 2 bullet of damage 3 at (70, 96) hits: health 19 falls to 16, the kind to 3, and
        // the dragon turns invulnerable.
        call("checkCollisions");
        assertArrayEquals(v(16, 3, 3, -2), v(c.player.health, c.player.kind, c.player.hitOffsetX, c.player.hitOffsetY));
        assertTrue(!b.active && c.invulnerable && c.player.hit);
        put(b, 2, 64, 100, 0);
        call("checkCollisions");
        assertTrue("used up while invulnerable", !b.active && c.player.health == 16);
        c.invulnerable = false;
        c.shieldActive = true;
        put(b, 4, 74, 110, 0);
        call("checkCollisions");
        assertTrue("the shield absorbs", b.dying && c.player.health == 16);
        c.shieldActive = false;
        // In hard mode damage 3 costs 4, so 16 falls to 12.
        c.settings[2] = 1;
        put(b, 2, 64, 100, 0);
        call("checkCollisions");
        assertEquals("hard: one more", 12, c.player.health);
        c.settings[2] = 0;
        c.invulnerable = false;
        // Only the type 3 enemy hurts by touch here: it loses 2 and the dragon 3, from 12 to 9,
        // while the flyer and the type 10 enemy keep their 9.
        Sprite flyer = put(c.enemies[1], 16, 64, 100, 9);
        Sprite small = put(c.enemies[2], 10, 64, 100, 9);
        Sprite large = put(c.enemies[3], 3, 64, 100, 9);
        call("checkCollisions");
        assertArrayEquals("contact", v(9, 9, 7, 9), v(flyer.health, small.health, large.health, c.player.health));
        // With hp 0, health 1 and damage 1 leave exactly 0 and the dragon lives. With hp -1,
        // health 2 and damage 3 leave -1 and it dies.
        for (int hp : v(0, -1)) {
            c.invulnerable = false;
            c.player.health = 1 - hp;
            put(b, 2, 64, 100, 0).damage = 1 - 2 * hp;
            call("checkCollisions");
            assertEquals("dies below 0", hp < 0, c.player.dying);
        }
        // The death entered 777 at the top of the high scores.
        assertEquals(777, c.highScores[0]);
    }
}
