/*
 * Tests combine these steps: a new game from the title, changes made while the loop is held, the
 * run to a stage's tally, and then reading back what was saved. Private GameCanvas members are
 * reached by reflection. Changes from the test thread go through held, so the game loop is not in
 * a frame while fields change under it.
 */
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Shared steps of the tests: private calls, holding the play loop, reaching the stage end. */
final class Play {

    /** Where each stage's run starts in GameCanvas.spawnTable. */
    static final int[] START = {0, 177, 333};

    interface Step {
        void run() throws Exception;
    }

    private Play() {
    }

    static Object get(GameCanvas c, String name) throws Exception {
        // getDeclaredField finds only fields declared in GameCanvas itself, not inherited ones.
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(c);
    }

    /** Calls a private GameCanvas method by name and argument count. */
    static Object call(GameCanvas c, String name, Object... args) throws Exception {
        for (Method m : GameCanvas.class.getDeclaredMethods()) {
            // The first method with that name and argument count is taken; argument types are not
            // checked.
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(c, args);
                } catch (InvocationTargetException e) {
                    // The cause is rethrown as it is, so assertion errors and game exceptions
                    // reach the test unwrapped.
                    if (e.getCause() instanceof Error) {
                        throw (Error) e.getCause();
                    }
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Holds a key down until cond holds: the results and ending screens read the key only on their
     * 100 ms ticks, and a release in between clears it.
     */
    static void press(int code, String what, Callable<Boolean> cond) throws Exception {
        DisplayAccess da = MIDletBridge.getMIDletAccess(EmulatorSupport.midlet).getDisplayAccess();
        da.keyPressed(code);
        EmulatorSupport.waitFor(what, cond);
        da.keyReleased(code);
        // As in EmulatorSupport.key, a 150 ms gap follows the release.
        Thread.sleep(150);
    }

    /** Runs the change while the play loop stands still (while gameMenuOpen is set it only repaints). */
    static void held(GameCanvas c, Step change) throws Exception {
        c.gameMenuOpen = true;
        // The 250 ms let the loop finish the frame it was in before change runs.
        Thread.sleep(250);
        change.run();
        c.gameMenuOpen = false;
    }

    /** From the title: "Spielen" (right soft key), the mode (1: down to Schwieriger), then play. */
    static void newGame(GameCanvas c, int mode) throws Exception {
        EmulatorSupport.key(-7);
        if (mode == 1) {
            EmulatorSupport.key(-2);
        }
        EmulatorSupport.key(53);
        // levelClock > 3 ensures that play has run a few ticks, not just switched state.
        EmulatorSupport.waitFor("play", () -> c.screenState == 3 && !c.newGameRequested && c.levelClock > 3);
    }

    /** Kills the boss the way a hit does: health 0, then killEnemy. */
    static void killBoss(GameCanvas c) throws Exception {
        // killEnemy acts on targetIndex, so it is pointed at the boss first.
        c.targetIndex = c.bossIndex;
        c.enemies[c.bossIndex].health = 0;
        call(c, "killEnemy");
    }

    /** Spawns the final boss (entry idx) at its time, kills it, sets the tally inputs, waits for the tally. */
    static void endStage(GameCanvas c, int idx, int kills, int total, int health, int score) throws Exception {
        held(c, () -> {
            c.spawnIndex = (short) idx;
            // levelClock is set to one tick before the boss's time in this stage's part of
            // spawnTable, so the next ticks spawn it. For stage 2 and idx 139, it reads
            // spawnTable[177 + 139], that is spawnTable[316].
            c.levelClock = (short) (GameCanvas.spawnTable[START[c.currentStage - 1] + idx] - 1);
        });
        EmulatorSupport.waitFor("the final boss", () -> c.finalLoop);
        held(c, () -> {
            killBoss(c);
            c.killCount = kills;
            c.spawnedCount = total;
            c.player.health = health;
            c.player.score = score;
            c.exitTicks = 115;
        });
        // On screen 4, levelClock > 0 means the tally has run; the results screen checks the same
        // value before it opens its menu.
        EmulatorSupport.waitFor("the tally", () -> c.screenState == 4 && c.levelClock > 0);
    }

    /** The int at offset in record id of the game's record store. */
    static int recordInt(int id, int offset) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("dragon1", false);
        byte[] b = rs.getRecord(id);
        rs.closeRecordStore();
        // Big-endian: the first byte keeps its sign and the others are masked to 0..255, so bytes
        // 00 00 02 BC give 700.
        return (b[offset] << 24) | ((b[offset + 1] & 0xff) << 16) | ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
    }
}
