/*
 * Calls wrapText, keyPressed, loadProgress and saveProgress directly on unstarted canvases.
 * Settings that one canvas writes are read back by a fresh canvas through the shared record store.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** The rules under jobs 2, 11 and 13, on a canvas whose thread does not run. */
public class MenuRulesTest {

    @Test
    public void wrapTextBreaksAtAmpersandAndTildeAndCutsLongWords() {
        Font f = EmulatorSupport.canvas().smallFont;
        // Each row gives the input, then the expected lines at a width too large to force a break.
        // & ends a line and is dropped, a trailing & adds no empty line, and ~ is dropped, joining
        // its neighbours.
        String[][] wide = {{"ab&cd ef", "ab", "cd ef"}, {"one&two&", "one", "two"}, {"a~b~c d", "abc d"}};
        for (String[] w : wide) {
            assertArrayEquals(Arrays.copyOfRange(w, 1, w.length), GameCanvas.wrapText(f, w[0], 1000));
        }
        // With room for a single aaaa, the tilde is where the line breaks.
        assertArrayEquals(new String[] {"aaaa", "aaaa"}, GameCanvas.wrapText(f, "aaaa~aaaa", f.stringWidth("aaaa") + 1));
        // The line breaks at the space that would overflow, and keeps as many words as fit.
        assertArrayEquals(new String[] {"aa aa", "aa"}, GameCanvas.wrapText(f, "aa aa aa", f.stringWidth("aa aa") + 1));
        // A word wider than 40 is cut into pieces. Joined, they must give the word back, and every
        // piece but the last must be at most 30 pixels wide.
        String[] cut = GameCanvas.wrapText(f, "abcdefghijklmnopqrstuvwxyz", 40);
        assertEquals("abcdefghijklmnopqrstuvwxyz", String.join("", cut));
        for (int i = 0; i < cut.length - 1; i++) {
            assertTrue(cut[i], f.stringWidth(cut[i]) <= 30);
        }
    }

    @Test
    public void theMenuWrapsAndInstructionsStopAtTheFirstAndLastPage() throws Exception {
        GameCanvas c = EmulatorSupport.canvas();
        c.screenState = 2;
        c.titleMenuOpen = true;
        // 2 on Spielen (1) wraps up to Beenden (7), and down on 7 wraps to 1.
        c.keyPressed(50);
        assertEquals(7, c.menuSelection);
        c.keyPressed(-2);
        assertEquals(1, c.menuSelection);
        int p = c.itemsPerPage;
        // Three pages of p lines, the last holding one line, so the page offsets are 0, p and 2p.
        c.helpLines = new String[2 * p + 1];
        c.menuSelection = 3;
        c.keyPressed(53);
        // Up on the first page stays at 0, two downs reach 2p, 8 on the last page stays there, and
        // 2 goes back to p.
        int[][] steps = {{-1, 0}, {-2, p}, {-2, 2 * p}, {56, 2 * p}, {50, p}};
        for (int[] s : steps) {
            c.keyPressed(s[0]);
            assertEquals(s[1], Play.get(c, "helpScrollOffset"));
        }
    }

    @Test
    public void theSoundSettingIsSavedWithTheHeaderAndReadBack() {
        GameCanvas c = EmulatorSupport.canvas();
        c.loadSounds();
        c.loadProgress(1);
        c.settings[0] = 3;
        c.settings[2] = 1;
        c.screenState = 2;
        c.soundDialogOpen = true;
        // 53 switches sound off in the open dialog, and the right soft key closes it, which saves.
        c.keyPressed(53);
        c.keyPressed(-7);
        GameCanvas next = EmulatorSupport.canvas();
        next.loadSounds();
        next.loadProgress(1);
        assertArrayEquals(new byte[] {3, 0, 1, 1}, next.settings);
        next.playMusic((short) 0);
        // With the sound setting 0 read back, playMusic leaves the music silent (state 1).
        assertEquals(1, next.currentSound.getState());
        next.settings[1] = 1;
        // Sound is switched on and saved to slot 0; after the reload, the title music is the
        // current sound and plays (state 0).
        next.saveProgress(0);
        next.loadProgress(1);
        next.playMusic((short) 0);
        assertSame(next.sounds[0], next.currentSound);
        assertEquals(0, next.currentSound.getState());
    }
}
