/*
 * Runs its jobs in name order on one canvas started once for the class. Each test leaves the title
 * showing, so the next one can open the menu from there. The helpers find a menu entry by stepping
 * down, read the emulator's screen pixels for painted rows and the scrollbar thumb, read the
 * private help offset by reflection, and read the saved sound byte from the record store. Job 15
 * ends the Midlet, so it must stay last in name order.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 2 and 11 to 15, by the keys on the canvas that Midlet creates; job 15 ends it, so runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
    static GameCanvas c;

    @BeforeClass
    public static void start() throws Exception {
        c = EmulatorSupport.start();
    }

    /** The menu open (left soft key) at entry n: 1 Spielen ... 7 Beenden. */
    static void openAt(int n) throws Exception {
        // The menu is opened only if it is closed. Then at most 7 down steps are taken, enough to
        // reach any entry of the wrapping list.
        if (!c.titleMenuOpen) {
            EmulatorSupport.key(-6);
        }
        for (int i = 0; i < 7 && c.menuSelection != n; i++) {
            EmulatorSupport.key(-2);
        }
        assertEquals(n, c.menuSelection);
    }

    /**
     * True if any pixel in the 60 x 12 box at (x0, y0) is pure white; a painted score row is found
     * this way.
     */
    static boolean white(int x0, int y0) {
        for (int y = y0; y < y0 + 12; y++) {
            for (int x = x0; x < x0 + 60; x++) {
                if ((EmulatorSupport.screen().getRGB(x, y) & 0xffffff) == 0xffffff) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean thumbAt(int y) throws Exception {
        // Waits for a repaint, then tests x 124 at row y for pure blue, the colour the tests take
        // as the scrollbar thumb.
        Thread.sleep(250);
        return (EmulatorSupport.screen().getRGB(124, y) & 0xffffff) == 0x0000ff;
    }

    static int scroll() throws Exception {
        return (Integer) Play.get(c, "helpScrollOffset");
    }

    static int storedSound() throws Exception {
        // false opens the store without creating it. Byte 1 of record 1 is the sound setting, as
        // it was last saved.
        RecordStore rs = RecordStore.openRecordStore("dragon1", false);
        int v = rs.getRecord(1)[1];
        rs.closeRecordStore();
        return v;
    }

    @Test
    public void job02MenuOpensMovesWrapsAndCloses() throws Exception {
        EmulatorSupport.key(-6);
        assertTrue(c.titleMenuOpen);
        EmulatorSupport.waitFor("the menu labels", () -> "Auswahl".equals(c.leftLabel) && "Zur\u00fcck".equals(c.rightLabel));
        // Pairs of key and selection: up from Spielen (1) wraps to 7, 8 wraps forward to 1, down
        // goes to 2, and 2 goes back to 1.
        int[][] moves = {{-1, 7}, {56, 1}, {-2, 2}, {50, 1}};
        for (int[] m : moves) {
            EmulatorSupport.key(m[0]);
            assertEquals(m[1], c.menuSelection);
        }
        EmulatorSupport.key(-7);
        assertFalse(c.titleMenuOpen);
    }

    @Test
    public void job11InstructionsPageByScreensWithTheScrollbar() throws Exception {
        openAt(3);
        EmulatorSupport.key(53);
        assertEquals(6, c.screenState);
        // The help must span more than two pages for the paging to be tested, and the thumb starts
        // at the top, at y 8.
        int p = c.itemsPerPage;
        assertTrue(c.helpLines.length > 2 * p && thumbAt(8));
        EmulatorSupport.key(-2);
        assertEquals(p, scroll());
        // The 8 key is pressed more times than there are pages left, so the offset must stop on
        // the last page.
        for (int i = 0; i < c.helpLines.length / p; i++) {
            EmulatorSupport.key(56);
        }
        int last = scroll();
        // The last page starts at a multiple of p, inside the text, and reaches its end; for
        // example, 25 lines with p = 10 stop at 20.
        assertTrue(last % p == 0 && last < c.helpLines.length && last + p >= c.helpLines.length);
        assertTrue("the thumb at the bottom", thumbAt(105) && !thumbAt(8));
        EmulatorSupport.key(-1);
        assertEquals(last - p, scroll());
        EmulatorSupport.key(-7);
        assertEquals(2, c.screenState);
        // With the menu still on entry 3, the left soft key shows the instructions again from
        // offset 0, and 53 then leaves them for the title.
        EmulatorSupport.key(-6);
        assertEquals(0, scroll());
        EmulatorSupport.key(53);
        assertEquals(2, c.screenState);
    }

    @Test
    public void job12ScoresShowFiveRows() throws Exception {
        openAt(4);
        EmulatorSupport.key(53);
        assertEquals(8, c.screenState);
        Thread.sleep(300);
        // Row y runs as 30 + 15 * row, from 30 to 105. Rows 0 to 4 must show white, and row 5 must
        // not.
        for (int row = 0; row < 6; row++) {
            assertEquals("row " + row, row < 5, white(16, 30 + row * 15));
        }
        EmulatorSupport.key(-7);
        assertEquals(2, c.screenState);
    }

    @Test
    public void job13SoundIsSavedOnCloseAndOffMeansSilence() throws Exception {
        openAt(5);
        // The first 53 opens the sound dialog, and the second switches sound off.
        EmulatorSupport.key(53, 53);
        assertEquals(0, c.settings[1]);
        assertEquals("saved only on close", 1, storedSound());
        // The first right soft key closes the dialog and saves; the second closes the menu, and
        // after that no title music may start.
        EmulatorSupport.key(-7);
        assertEquals(0, storedSound());
        EmulatorSupport.key(-7);
        Thread.sleep(400);
        assertEquals("no title music", 1, c.currentSound.getState());
        openAt(5);
        // The left soft key selects the entry and then switches sound on. The two right soft keys
        // close the dialog and the menu, and sounds[0] must then play.
        EmulatorSupport.key(-6, -6, -7, -7);
        EmulatorSupport.waitFor("the title music", () -> c.currentSound == c.sounds[0] && c.currentSound.getState() == 0);
    }

    @Test
    public void job14InfoShowsTheAboutPicture() throws Exception {
        openAt(6);
        // On entry 6 the left soft key selects, as 53 does. The about picture loads into
        // screenImages[0] and is dropped again on leaving.
        EmulatorSupport.key(-6);
        assertEquals(7, c.screenState);
        EmulatorSupport.waitFor("the about picture", () -> c.screenImages[0] != null);
        EmulatorSupport.key(53);
        assertEquals(2, c.screenState);
        assertNull(c.screenImages[0]);
    }

    @Test
    public void job15ExitEndsTheMidlet() throws Exception {
        openAt(7);
        EmulatorSupport.key(53);
        // Beenden stops the sound, and the emulator no longer has this Midlet as current.
        assertEquals(1, c.currentSound.getState());
        assertNotSame(EmulatorSupport.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
