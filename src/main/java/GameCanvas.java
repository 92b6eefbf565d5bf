/*
 * Runs a vertical shooter on a 128 by 128 full-screen canvas along two paths that share public
 * fields. The first is the game thread in run, which loads resources and then steps the world
 * every 70 to 100 ms. The second is the system callbacks paint, keyPressed and keyReleased. run
 * picks its work by screenState: states 2 and 3 move everything, spawn enemies when levelClock
 * reaches a spawnTable entry, resolve hits and advance the stage, and state 4 tallies results. Key
 * handlers only set flags and menu state that run or paint read on the next frame. paint also
 * advances several effect timers, so run forces one paint per update with serviceRepaints.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Enemies, enemy bullets and item pickups (the pickups array) live in fixed pools of 25, 20 and
 * 5, reused by toggling active. Fields such as targetIndex, pickupIndex, bulletLoopIndex, animIndex,
 * paramIndex, placedCount and bulletSlots carry the current slot from one method to the next. A method
 * looping on one of them must not call another that resets it.
 *
 * Holds all game state in public fields. Moves bullets and enemies, and keeps settings, high
 * scores and six save slots in the record store "dragon1".
 *
 * Draws every screen into a fixed 128 by 128 area, picked by screenState in paint. The fields
 * index, tileIndex and breathRung are overwritten as loop counters by the draw methods, so they hold
 * nothing across a paint.
 *
 * Full-screen canvas that draws the game. Sprites come from spriteImages and altImage, with flips and
 * rotations done through DirectGraphics.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Eight tone sequences read by loadSounds from /0.ott to /7.ott. playMusic uses the track
     * number as an index here. From the callers, 0 plays on the title, 1 on a pickup, 2 with the
     * shield, 3 for breath and fire stream, 4 for lightning, 5 at a boss trigger, 6 on a kill and
     * 7 on the results screen.
     */
    public Sound[] sounds = new Sound[8];
    /**
     * The track last started. Right after loadSounds it is the last one loaded, track 7. Many
     * callers call stop on it without a null check, so the sounds have to be loaded before the
     * first game frame.
     */
    public Sound currentSound = null;
    /**
     * Track number of currentSound. saveProgress sets it to 100 when sound is switched off. No
     * track has that number, so the next playMusic call always stops currentSound before deciding
     * whether to start a new track.
     */
    public int currentSoundIndex;
    public InputStream resourceStream = null;
    /**
     * One row per spawn record of the current stage, filled by loadMoveData. Row i belongs to the
     * enemy spawned at spawnTable[runStart + i]. Columns 0 and 1 give its start position, column 2
     * its last step, column 3 its type and column 4 its drop code. animateSprite reads the
     * movement steps from the same row, because each enemy's kind holds its row number.
     */
    public static byte[][] levelData = null;
    /**
     * The last piece of Common_imgs.png, kept outside spriteImages. drawEnemies uses it for types
     * 13, 14 and 25, and for types 23 and 51 while their variant is 0.
     */
    public Image altImage = null;
    public final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Top edge of the soft-key bar. With a small font 12 pixels high this is 128 - 12 - 1 = 115,
     * which leaves rows 115 to 127 for the bar. Menus, the help text and the stage list are all
     * laid out above this line.
     */
    public int baselineY = 128 - this.smallFont.getHeight() - 1;
    /**
     * 77 image slots. Slots 0 to 57 come from the common pack and three single files, and they
     * stay for the whole run. Slots 58 to 76 hold stage art, and nextPhase clears and refills 62
     * to 76 when the stage changes.
     */
    public Image[] spriteImages = new Image[0x4d];
    public Image[] screenImages = new Image[4];
    private Midlet midlet = null;
    private Thread gameThread;
    /**
     * False while the MIDlet is paused. pause clears it, and showNotify and resume set it again.
     * Code in run that changes screen while paused writes previousState instead of screenState, so
     * the restore in showNotify lands on the new screen.
     */
    public boolean running = true;
    public boolean threadStarted = false;
    public boolean finished2 = false;
    public boolean hasSave = false;
    public int score;
    public RecordStore recordStore = null;
    public int savedPower;
    public int savedScore;
    public int savedItem0;
    public int savedItem1;
    public int savedItem2;
    public int savedItem3;
    public int savedItem4;
    public int savedItemCount;
    public int savedSelectedItem;
    public int savedHealth;
    /**
     * The five best scores in descending order. loadProgress(1) reads them from record 2, and
     * saveProgress(1) writes them back after a death or after the last stage.
     */
    public int[] highScores = new int[5];

    /**
     * Menu labels indexed by menuSelection. The title menu draws entries 1 to 7 and the in-game
     * menu entries 0 to 7, and paint rewrites entry 1 for whichever menu it draws.
     * activateSelection acts on these same indices, so a reordering must be made in both places.
     */
    public final static String[] menuItems = {"Weiter", "Spielen", "Laden", "Instruktionen", "Punktestand", "Einstellungen", "Info", "Beenden"};
    public final static String[] difficultyItems = {"Einfacher Modus", "Schwieriger Modus"};
    /**
     * Entry 0 closes the list, and entries 1 to 3 are the stages offered for loading. drawMenus
     * shows entries only up to the number of unlocked stages, taken from settings[0] or
     * settings[3].
     */
    public final static String[] phaseNames = {"Menü", "Phase 1", "Phase 2", "Phase 3"};
    /**
     * drawMenus draws these two-entry lists with index 1 highlighted, so the second entry shows
     * the current sound state under the first.
     */
    public final static String[] soundOnItems = {"Einstellungen", "Ton An"};
    public final static String[] soundOffItems = {"Einstellungen", "Ton Aus"};

    /**
     * Index of the first help line on screen. handleScrollKey keeps it a multiple of itemsPerPage,
     * and activateSelection sets it back to 0 each time the instructions open.
     */
    private int helpScrollOffset;
    /**
     * Number of help lines per page: the rows from y 18 down to baselineY, each one font height
     * plus 1 pixel. A 12-pixel font with baselineY 115 gives 97 / 13 = 7 lines.
     */
    public final int itemsPerPage = (this.baselineY - 18) / (this.smallFont.getHeight() + 1);
    private int scrollOffset = 0;
    private int listOffset = 0;
    public DirectGraphics directGraphics;
    /**
     * Blink counter for the boss bar, cycling 0 to 7 in drawBossBar. The red segment is used on
     * counts 5 to 7 when the bar is low.
     */
    public int barBlinkTimer = 0;
    public int barFillWidth = 0;
    /**
     * Blink counter for the player's health bar, on the same 0 to 7 cycle as the boss bar.
     */
    public int healthBlinkTicks = 0;
    public byte marker = 0;

    /**
     * Read buffer size for Move1.dat to Move3.dat, one per stage: 2868, 2664 and 2775 bytes.
     * loadLevelData reads at most this many bytes, so bytes beyond it in a file are never read.
     */
    public static final int[] moveDataSizes = {0x0b34, 0x0a68, 0x0ad7};
    /**
     * Rows allocated in levelData per stage. They equal the number of spawnTable entries in each
     * stage's run: 176 entries come before the first 3000, and 155 follow it up to the second.
     */
    public static final short[] moveRecordCounts = {176, 155, 157};
    /**
     * Frame numbers, compared with levelClock, at which each spawn record appears. Stage 1 uses
     * entries 0 to 176, stage 2 starts at 177 and stage 3 at 333, and each run ends with 3000.
     * Equal neighbours, such as the five 950s in stage 1, spawn several enemies on the same frame.
     */
    public static final short[] spawnTable = {15, 30, 45, 60, 80, 100, 120, 130, 170, 170, 180, 210, 220, 230, 250, 260, 260,
            280, 290, 292, 294, 320, 322, 324, 340, 340, 340, 340, 350, 352, 354, 380, 382, 384, 400, 400, 400, 400,
            410, 412, 414, 440, 442, 444, 470, 472, 474, 500, 502, 504, 530, 540, 550, 560, 570, 580, 585, 610, 615,
            620, 670, 710, 712, 714, 740, 742, 744, 744, 790, 800, 805, 806, 840, 850, 855, 865, 870, 885, 900, 915,
            950, 950, 950, 950, 950, 985, 985, 985, 985, 985, 1030, 1032, 1034, 1060, 1062, 1064, 1090, 1092, 1094,
            1120, 1122, 1124, 1130, 1130, 1130, 1130, 1130, 1160, 1160, 1160, 1160, 1160, 1160, 1200, 1200, 1200, 1200,
            1200, 1290, 1293, 1293, 1296, 1296, 1299, 1299, 1350, 1353, 1353, 1356, 1356, 1359, 1359, 1410, 1413, 1413,
            1416, 1416, 1419, 1419, 1570, 1630, 1632, 1634, 1670, 1672, 1674, 1680, 1680, 1680, 1680, 1680, 1730, 1730,
            1730, 1730, 1730, 1760, 1763, 1763, 1766, 1766, 1769, 1769, 1810, 1812, 1814, 1840, 1842, 1844, 1860, 1863,
            1863, 1866, 1866, 1869, 1869, 3000, 40, 65, 65, 120, 140, 160, 220, 220, 250, 260, 280, 280, 300, 300, 330,
            330, 330, 330, 380, 384, 394, 404, 414, 430, 435, 440, 440, 440, 445, 450, 455, 460, 460, 460, 480, 480,
            510, 515, 520, 525, 530, 535, 540, 540, 540, 545, 550, 555, 560, 565, 570, 575, 580, 585, 590, 595, 600,
            605, 670, 670, 670, 670, 760, 790, 800, 800, 820, 820, 860, 863, 863, 866, 866, 940, 940, 970, 970, 990,
            990, 1080, 1085, 1090, 1095, 1100, 1105, 1110, 1115, 1120, 1125, 1130, 1135, 1155, 1155, 1185, 1185, 1200,
            1200, 1200, 1220, 1223, 1223, 1226, 1226, 1240, 1243, 1243, 1246, 1246, 1270, 1275, 1280, 1285, 1290, 1295,
            1300, 1300, 1305, 1310, 1315, 1320, 1325, 1330, 1335, 1340, 1345, 1350, 1355, 1360, 1365, 1370, 1370, 1370,
            1390, 1390, 1400, 1400, 1550, 1550, 1550, 1550, 1640, 1690, 1730, 1730, 1800, 1805, 1810, 1815, 1820, 1825,
            1850, 1853, 1853, 1856, 1856, 3000, 40, 40, 40, 40, 60, 65, 65, 70, 90, 90, 90, 140, 145, 170, 170, 175,
            175, 180, 180, 180, 185, 185, 189, 220, 230, 240, 250, 290, 300, 310, 330, 350, 350, 350, 350, 400, 400,
            420, 420, 440, 440, 475, 475, 475, 475, 475, 495, 495, 495, 495, 515, 515, 515, 515, 515, 600, 600, 620,
            620, 780, 810, 810, 850, 850, 850, 850, 880, 880, 900, 900, 920, 940, 960, 1000, 1003, 1003, 1006, 1006,
            1140, 1143, 1143, 1146, 1146, 1150, 1159, 1170, 1188, 1200, 1225, 1240, 1242, 1259, 1266, 1278, 1280, 1280,
            1285, 1285, 1290, 1290, 1350, 1350, 1370, 1370, 1390, 1390, 1400, 1400, 1400, 1410, 1410, 1420, 1420, 1420,
            1430, 1430, 1450, 1450, 1450, 1480, 1480, 1480, 1520, 1520, 1520, 1525, 1525, 1545, 1545, 1565, 1565, 1600,
            1600, 1600, 1630, 1630, 1650, 1650, 1786, 1786, 1821, 1821, 1828, 1828, 1890, 1910, 1910, 1960, 1960, 1960,
            1990, 1990, 2000, 2005, 2005, 2010, 2010, 3000};
    /**
     * These per-phase tables, like moveDataSizes and moveRecordCounts, each hold three entries, one per
     * phase.
     */
    public final short[] bossLoopEnd = {0x03a6, 0x03d4, 0x041a};
    /**
     * Frame to which levelClock rewinds while the mid-stage boss lives. In stage 2, once the clock
     * passes 980 it returns to 710 and spawnIndex to 62. Entry 62 of the stage 2 run is 760, so
     * the spawns from 760 on repeat until the boss dies.
     */
    public final short[] bossLoopRestart = {0x029e, 0x02c6, 0x0320};
    public final short[] bossLoopSpawnIndex = {0x003d, 0x003e, 0x003c};
    /**
     * The same rewind for the final boss. In stage 1, once the clock passes 1900 it returns to
     * 1629 and spawnIndex to 140. Entry 140 is 1630, so the spawns from 1630 to 1900 replay for as
     * long as that boss lives.
     */
    public final short[] finalLoopEnd = {0x076c, 0x074e, 0x07df};
    public final short[] finalLoopRestart = {0x065d, 0x065f, 0x076c};
    public final short[] finalLoopSpawnIndex = {0x008c, 0x008c, 0x0091};

    /**
     * Soft-key texts drawn by drawBottomBar. setSoftKeys sets them at the start of every paint,
     * and null draws nothing on that side.
     */
    public String leftLabel = null;
    public String rightLabel = null;
    /**
     * Requests set by key handlers and carried out by run on its next frame. There the loading
     * screen is shown, the player reset and the stage loaded, so the slow loading happens on the
     * game thread and not inside the key callback.
     */
    public boolean loadRequested = false;
    public boolean newGameRequested = false;
    public boolean titleRequested = false;
    /**
     * Set by any key press during play, by a key 5 release and by pause. run clears it on the
     * first frame it sees it, and if chargeFull is set at that moment the breath attack starts.
     */
    public boolean inputPending = false;
    /**
     * Selects what run and paint do: 0 startup, 1 splash with loading bar, 2 title with a stage
     * running behind it, 3 play, 4 results, 6 instructions, 7 info, 8 scores, 9 paused and 10
     * loading.
     */
    public int screenState = 0;
    /**
     * Screen to go back to from the instructions, scores or info. activateSelection stores the
     * screen whose menu opened them, which is the title, play or results screen.
     */
    public int returnState = 0;
    public String[] helpLines = null;
    /**
     * Animation counter shared by two places. run advances it on frames the player moves, and
     * drawPlayer advances it on every paint and wraps it at 12. dropPickups reads its parity and
     * its remainder by 3 to pick a drop direction.
     */
    public short animTick = 0;
    public short scrollTicks;
    /**
     * Five scroll slots holding item codes 3, 4 or 5, with 0 for empty. collectPickups fills the
     * first empty slot and useItem shifts later entries left, so the first collectedCount slots
     * are always the filled ones.
     */
    public int[] collectedItems;
    /**
     * Most recent key code seen by keyPressed in states 3 and 4. keyReleased sets 16, and run sets
     * 100 after acting on a soft key. Neither value matches a key the run loop checks, so one
     * press is acted on once.
     */
    public int lastKey;
    /**
     * Set by any key on the results screen. It lets the next result line appear after 3 frames
     * instead of 8.
     */
    public boolean fastForward = false;
    public short pageTicks = 0;
    /**
     * Frames since the player last fired. fireShots needs a value above 3, so spreads leave at
     * most every fourth frame. The end of the fire stream sets it to -4, and normal fire resumes 8
     * frames later.
     */
    public int shotTimer = 0;
    /**
     * Held-key flags. keyPressed sets one at a time after clearing them all, keyReleased clears
     * its own, and applyPlayerInput reads them once per frame.
     */
    public boolean selectKeyHeld = false;
    public boolean upKeyHeld = false;
    public boolean useKeyHeld = false;
    public boolean leftKeyHeld = false;
    public boolean chargeKeyHeld = false;
    public boolean rightKeyHeld = false;
    public boolean downKeyHeld = false;
    public int collectedCount = 0;
    public boolean moving = false;
    /**
     * Frames the shield has been up. useItem sets it to 0, and drawPlayer counts it and ends the
     * shield at 100.
     */
    public short shieldTicks;
    /**
     * Frame counter shared by the fire stream, which runs it to 50, and the column that follows,
     * which runs it to 24. run resets it between the two. useItem refuses a stream while the
     * column runs, so the two never count at once.
     */
    public short effectTicks = 0;
    public boolean fireStreamActive = false;
    /**
     * Frame counter of the lightning burst. Only drawLightning advances it; useItem resets it when
     * a new burst starts.
     */
    public short lightningTicks = 0;
    public boolean lightningActive = false;
    public boolean bossBeamActive = false;
    /**
     * 0 before the first nextPhase, then 1 to 3 for the stage loaded, because nextPhase increments
     * it. After the last results tally it is 4, which drawResult turns back to 1 while drawing the
     * heading.
     */
    public int currentStage;
    /**
     * Frames since the stage began, counted only on frames where the stage scrolls. paint shows
     * the start banner while it is below 25.
     */
    public short phaseTimer = 0;
    /**
     * Frames since levelCleared was set. advancePhase uses it to time the fly-out and the switch
     * to the results screen.
     */
    public short exitTicks;
    public short activeSlot = 0;
    public short endingTicks = 0;
    public boolean showEnding = false;
    public boolean bossIntro = false;
    public boolean flyingOut = false;
    /**
     * Highlighted menu entry: 1 to 7 on the title menu and 0 to 7 in the game menu. showNotify and
     * resume set it when they reopen a menu after a pause.
     */
    public short menuSelection = 1;
    /**
     * Entry chosen in the stage list. 0 closes the list, and 1 to 3 pick the stage to load.
     */
    public int choiceIndex = 1;
    /**
     * In-game menu over the play or results screen. While it is set, run freezes the world and
     * keyPressed sends keys to the menu handlers.
     */
    public boolean gameMenuOpen;
    /**
     * Stage list open over the title or game menu. While it is set the title background stops
     * moving.
     */
    public boolean phaseListOpen = false;
    public boolean soundDialogOpen = false;
    /**
     * Charge gauge, 0 to 14 in steps of 2. drawEnergyBar lights this many of its 14 cells, so the
     * gauge reaches 14 after seven frames of adding.
     */
    public short chargeLevel = 0;
    /**
     * Frame count of the breath flame, advanced by drawBreath up to 50. checkBreathHits uses it,
     * capped at 15, as the reach of the flame.
     */
    public short breathLength;
    public short breathRung;
    public boolean chargeStarted = false;
    /**
     * Set when the gauge is full. The next key event, usually the release of key 5, turns it into
     * a breath attack.
     */
    public boolean chargeFull = false;
    /**
     * True while the breath flame runs. drawBreath ends it after 51 frames, and the hit test runs
     * on each of them.
     */
    public boolean breathActive = false;
    /**
     * Progress percent for the splash bar, but also a loop counter in moveShots, initSprites,
     * resetPlayer, nextPhase and spawnEnemies. spawnSprite reads it as the enemy slot being
     * filled, so nothing may change it between spawnEnemies and its spawnSprite call.
     */
    public short loadBar;
    /**
     * Slot numbers used while fireShots places one spread; entry spreadCount is the slot being
     * tried.
     */
    public int[] shotSlots;
    public int[] bulletSlots;
    public short spriteLoopIndex;
    public short index;
    public short animIndex;
    /**
     * Next spawn record of the current stage. It is counted from the stage's start in spawnTable
     * and also used directly as the levelData row. nextPhase resets it, and the boss loops and
     * boss kills move it.
     */
    public short spawnIndex = 0;
    public short hitShotIndex;
    /**
     * The enemy or bullet under test in the hit loops. isFlying and killEnemy read it instead of
     * taking an argument, so it must name the enemy whose health was just lowered.
     */
    public short targetIndex;
    public short collectIndex;
    public short slotIndex;
    public short rowCount;
    public int itemShiftIndex;
    /**
     * Index into collectedItems of the scroll that key 3 uses. drawSelectionFrame marks it.
     */
    public int selectedItem = 0;
    /**
     * Frame number of the stage, compared with spawnTable and with the boss trigger frames. run
     * adds 1 on each play frame, the boss loops rewind it, and a boss kill moves it forward.
     */
    public short levelClock = 0;
    /**
     * Frames since the last item selection step. Both this and useCooldown must exceed 4 before
     * the next step or use.
     */
    public int selectCooldown;
    public int useCooldown;
    public short tileIndex;
    public short wind = 0;
    public boolean showPhaseHint = false;
    /**
     * Screen saved by pause and restored by showNotify and resume.
     */
    public int previousState = 0;
    /**
     * Picks the flash drawPlayer shows while player.flashing is set: the power-up frames when set,
     * the heal frames otherwise.
     */
    public boolean powerUpGlow = false;
    public boolean healGlow = false;
    /**
     * Shield from a scroll. While it is set, bullets and contact cost no health, and the reach for
     * both is 12 pixels on each axis.
     */
    public boolean shieldActive = false;
    /**
     * Set by drawPlayer when the death animation ends. paint then draws the game-over text, and
     * setSoftKeys offers only the menu key.
     */
    public boolean gameOverShown = false;
    /**
     * The player sprite. Its kind is the power level 0 to 8, where kind / 3 sets the spread of 1,
     * 3 or 5 shots and kind % 3 the shot size. Its health runs 0 to 19.
     */
    public Sprite player = null;
    /**
     * Enemy pool. Slots are reused by toggling active, and each sprite's kind holds its levelData
     * row.
     */
    public Sprite[] enemies = null;
    public Sprite[] shots = null;
    public Sprite[] bullets = null;
    public Sprite[] pickups = null;
    /**
     * 0 while images load. run sets it to 1, which hides the splash bar.
     */
    public short loadingDone = 0;
    public short rangeStep;
    /**
     * Set when the final boss of the stage dies. Spawning then stops, the scroll stops and
     * advancePhase counts the exit.
     */
    public boolean levelCleared = false;
    public short invulnerableTicks = 0;
    /**
     * Set by damagePlayer. While it is set, hits cost no health and drawPlayer counts
     * invulnerableTicks toward its end.
     */
    public boolean invulnerable = false;
    public boolean firstFrame = true;
    public short placedCount;
    public short paramIndex;
    /**
     * Signs of the last aimed delta. The aim methods and setSpriteFacing set them and use them
     * within the same call.
     */
    public short dirX;
    public short dirY;
    /**
     * Frames since the stage 1 beam started. advancePhase ends the beam after 40, and both the
     * drawing and the hit test derive their rung heights from it.
     */
    public short beamLength;
    public short beamIndex;
    /**
     * Result tally input. It grows by 1 for each spawnTable entry reached, even when the enemy
     * pool is full and nothing spawns.
     */
    public int spawnedCount;
    public int killCount;
    public int killPercent;
    public int killBonus;
    public int lifeBonus;
    public int baseScore;
    /**
     * Set while the mid-stage boss lives. advancePhase then rewinds levelClock, the screen does
     * not scroll and the boss bar is drawn.
     */
    public boolean bossLoop = false;
    /**
     * The same for the final boss. It ends when that boss dies and levelCleared is set.
     */
    public boolean finalLoop = false;
    /**
     * Slot in enemies of the last boss spawned. The beam, the beam hit test and the boss bar read
     * that slot.
     */
    public short bossIndex;
    /**
     * Point where the fire stream ended. The column that follows stays there while the player
     * moves.
     */
    public int anchorX;
    public int anchorY;
    /**
     * Column effect following the fire stream. It lasts 25 frames and hits everything above its
     * anchor.
     */
    public boolean columnActive = false;
    /**
     * Title menu open. While it is set, the title music is stopped and keys go to
     * handleTitleMenuKey.
     */
    public boolean titleMenuOpen = false;
    /**
     * Damage of the current hit, written just before an enemy's health is reduced.
     */
    public int damage;
    /**
     * Blink counter for the full charge gauge. drawEnergyBar cycles it 0 to 7, and the boss
     * trigger and nextPhase reset it.
     */
    public int chargeBlinkTicks;
    /**
     * Set when the stage 3 results are tallied. The results screen then leads to the ending
     * instead of the next stage.
     */
    public boolean gameCompleted = false;
    /**
     * Shots placed so far in the current spread, and also the variant given to the next shot.
     */
    public short spreadCount;
    /**
     * True on play frames where the stage scrolls. Exploding enemy bullets and enemy debris slide
     * down 1 pixel on those frames, so they stay with the background.
     */
    public boolean scrolled;
    /**
     * Explosion pool of 25 used slots. Enemy debris and the player's death burst share it.
     */
    public Sprite[] particles = null;
    public short difficultyIndex;
    public boolean difficultyDialogOpen = false;
    public short loadDifficultyIndex;
    public boolean loadDifficultyDialogOpen = false;
    /**
     * Four bytes kept in record 1. Byte 0 counts unlocked stages in the normal mode, and byte 1 is
     * 1 while sound is on. Byte 2 is 0 for the normal mode and 1 for the harder one, and byte 3
     * counts unlocked stages in the harder mode.
     */
    public byte[] settings = new byte[4];
    /**
     * Number of result lines shown. run raises it over time, and paint passes it to drawResult.
     */
    public short resultLines;
    public short bombs;
    public short stepDuration;
    public short stepSpawn;
    public short enemyGroup;
    public short armor;
    public short knockbackIndex;
    /**
     * Ten x offsets for pattern 17 shots. spawnEnemies starts again from the first entry whenever
     * a type 26 boss appears.
     */
    public final short[] knockbackTable = {-19, 9, 25, -25, 14, 19,
                                           -9, -3, 3, -14};
    public short stateTicks = 0;
    public short tempIndex;
    public short tempValue;
    public short stageTicks;

    public boolean isActive;
    public short weaponLevel = 0;
    /**
     * 0 or 1, set by drawLightning and read by drawFrame to pick the first or second image of a
     * pair.
     */
    private int lightningFrame = 0;
    /**
     * Pickups placed so far by one multi-item drop.
     */
    public int dropCount;
    public short pickupIndex;
    public short bulletLoopIndex;
    /**
     * Values decoded from levelData by animateSprite for the enemy being stepped. They are only
     * valid during that call.
     */
    public short moveType;
    public short lastStep;

  /**
   * The shot loops read this many entries of shots, so shots must hold at least 20 non-null sprites.
   */
  private static final short MAX_SHOTS = 20;
  public short fadeTimer = 0;
    public short bossTrackedPlayerIndex;
    public short bossSpellCooldown;
    public short bossMissileTimer;
    public int animationMode;
    public boolean exiting = false;
    
    
    /**
     * True while that stage's images fill slots 62 to 76. nextPhase clears the other two flags
     * when it switches stage, so coming back to a stage reloads its art, while starting stage 1
     * again from the title does not.
     */
    public boolean stage1Loaded;
    public boolean stage2Loaded;
    public boolean stage3Loaded;

    /**
     * Only the sprite pools are built here. Images, sounds and level data are loaded by run on the
     * game thread that resume starts.
     */
    public GameCanvas(Midlet midlet) {
        this.midlet = midlet;
        this.initSprites();
    }

    /**
     * Updates the splash bar only on the splash screen. On any screen it still collects garbage
     * and pauses 10 ms, which spaces out the image decodes.
     */
    public void showProgress(int percent) {
        if (this.screenState == 1) {
            this.loadBar = (short) percent;
            repaint();
            serviceRepaints();
        }
        Runtime.getRuntime().gc();
        sleep(10);
    }

    /**
     * Decodes the images shared by all stages. Common_imgs.png holds many PNG files end to end,
     * and each createImage call takes a start offset and a byte length. Each offset is the
     * previous offset plus its length, for example 0 + 218 = 218 and 218 + 205 = 423. Any failure
     * stops the remaining decodes without notice and leaves the later slots null.
     */
    private void loadCommonImages() {
        try {
            Runtime.getRuntime().gc();
            sleep(30);
            resourceStream = getClass().getResourceAsStream("/Common_imgs.png");
            // Exactly 11555 bytes are read. readFully throws if the resource is shorter, and the
            // catch then leaves every slot of this method null.
            byte[] commonData = new byte[11555];
            new DataInputStream(resourceStream).readFully(commonData, 0, 11555);
            resourceStream.close();
            spriteImages[0] = Image.createImage(commonData, 0, 218);
            spriteImages[1] = Image.createImage(commonData, 218, 205);
            spriteImages[2] = Image.createImage(commonData, 423, 198);
            spriteImages[5] = Image.createImage(commonData, 621, 201);
            spriteImages[4] = Image.createImage(commonData, 822, 204);
            spriteImages[3] = Image.createImage(commonData, 1026, 201);
            // The steps from 15 to 70 cover this method, and loadStage1Images continues the bar
            // from 85.
            showProgress(15);
            spriteImages[8] = Image.createImage(commonData, 1227, 163);
            spriteImages[7] = Image.createImage(commonData, 1390, 167);
            spriteImages[6] = Image.createImage(commonData, 1557, 156);
            spriteImages[11] = Image.createImage(commonData, 1713, 200);
            spriteImages[10] = Image.createImage(commonData, 1913, 200);
            spriteImages[9] = Image.createImage(commonData, 2113, 192);
            spriteImages[12] = Image.createImage(commonData, 2305, 160);
            showProgress(25);
            spriteImages[13] = Image.createImage(commonData, 2465, 184);
            spriteImages[14] = Image.createImage(commonData, 2649, 211);
            spriteImages[15] = Image.createImage(commonData, 2860, 203);
            spriteImages[16] = Image.createImage(commonData, 3063, 318);
            showProgress(30);
            spriteImages[17] = Image.createImage(commonData, 3381, 310);
            spriteImages[18] = Image.createImage(commonData, 3691, 378);
            spriteImages[19] = Image.createImage(commonData, 4069, 379);
            spriteImages[20] = Image.createImage(commonData, 4448, 261);
            spriteImages[21] = Image.createImage(commonData, 4709, 321);
            spriteImages[22] = Image.createImage(commonData, 5030, 330);
            showProgress(35);
            spriteImages[23] = Image.createImage(commonData, 5360, 297);
            spriteImages[24] = Image.createImage(commonData, 5657, 308);
            spriteImages[25] = Image.createImage(commonData, 5965, 249);
            spriteImages[26] = Image.createImage(commonData, 6214, 310);
            spriteImages[27] = Image.createImage(commonData, 6524, 153);
            spriteImages[28] = Image.createImage(commonData, 6677, 168);
            spriteImages[29] = Image.createImage(commonData, 6845, 185);
            spriteImages[30] = Image.createImage(commonData, 7030, 175);
            spriteImages[31] = Image.createImage(commonData, 7205, 150);
            spriteImages[32] = Image.createImage(commonData, 7355, 219);
            spriteImages[33] = Image.createImage(commonData, 7574, 292);
            spriteImages[34] = Image.createImage(commonData, 7866, 169);
            spriteImages[35] = Image.createImage(commonData, 8035, 176);
            showProgress(50);
            spriteImages[38] = Image.createImage(commonData, 8211, 121);
            spriteImages[39] = Image.createImage(commonData, 8332, 183);
            spriteImages[41] = Image.createImage(commonData, 8515, 199);
            spriteImages[42] = Image.createImage(commonData, 8714, 139);
            spriteImages[43] = Image.createImage(commonData, 8853, 163);
            spriteImages[44] = Image.createImage(commonData, 9016, 157);
            spriteImages[45] = Image.createImage(commonData, 9173, 135);
            spriteImages[46] = Image.createImage(commonData, 9308, 151);
            spriteImages[47] = Image.createImage(commonData, 9459, 151);
            spriteImages[48] = Image.createImage(commonData, 9610, 132);
            spriteImages[49] = Image.createImage(commonData, 9742, 123);
            spriteImages[54] = Image.createImage(commonData, 9865, 216);
            showProgress(60);
            spriteImages[55] = Image.createImage(commonData, 10081, 229);
            spriteImages[56] = Image.createImage(commonData, 10310, 202);
            spriteImages[57] = Image.createImage(commonData, 10512, 209);
            spriteImages[50] = Image.createImage(commonData, 10721, 149);
            spriteImages[51] = Image.createImage(commonData, 10870, 149);
            spriteImages[52] = Image.createImage(commonData, 11019, 146);
            spriteImages[53] = Image.createImage(commonData, 11165, 181);
            altImage = Image.createImage(commonData, 11346, 209);
            // These three HUD icons are separate resource files and not pieces of the pack.
            spriteImages[36] = Image.createImage("/004001.png");
            spriteImages[37] = Image.createImage("/004201.png");
            spriteImages[40] = Image.createImage("/004401.png");
            showProgress(70);
        } catch (Exception e) {
        } finally {
            try {
                if (resourceStream != null) {
                    resourceStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Decodes the stage 1 art into slots 58 to 76 from Stage1_imgs.png, which is also a set of
     * PNGs read as offset and length pairs. Slots 58 to 61 are filled only here, so they keep
     * stage 1's art through the later stages.
     */
    private void loadStage1Images() {
        try {
            showProgress(85);
            resourceStream = getClass().getResourceAsStream("/Stage1_imgs.png");
            byte[] stage1Data = new byte[4859];
            new DataInputStream(resourceStream).readFully(stage1Data, 0, 4859);
            resourceStream.close();
            showProgress(90);
            spriteImages[58] = Image.createImage(stage1Data, 0, 132);
            spriteImages[59] = Image.createImage(stage1Data, 132, 145);
            spriteImages[60] = Image.createImage(stage1Data, 277, 166);
            spriteImages[61] = Image.createImage(stage1Data, 443, 220);
            spriteImages[62] = Image.createImage(stage1Data, 663, 175);
            spriteImages[63] = Image.createImage(stage1Data, 838, 175);
            spriteImages[64] = Image.createImage(stage1Data, 1013, 231);
            spriteImages[65] = Image.createImage(stage1Data, 1244, 231);
            showProgress(95);
            spriteImages[66] = Image.createImage(stage1Data, 1475, 217);
            spriteImages[67] = Image.createImage(stage1Data, 1692, 220);
            spriteImages[68] = Image.createImage(stage1Data, 1912, 190);
            spriteImages[69] = Image.createImage(stage1Data, 2102, 195);
            spriteImages[70] = Image.createImage(stage1Data, 2297, 177);
            spriteImages[71] = Image.createImage(stage1Data, 2474, 171);
            spriteImages[72] = Image.createImage(stage1Data, 2645, 386);
            spriteImages[73] = Image.createImage(stage1Data, 3031, 383);
            // The file stores slot 76 before slots 74 and 75, so the offsets run 3414, 3671 and
            // 4312.
            spriteImages[76] = Image.createImage(stage1Data, 3414, 257);
            spriteImages[74] = Image.createImage(stage1Data, 3671, 641);
            spriteImages[75] = Image.createImage(stage1Data, 4312, 547);
            showProgress(100);
        } catch (Exception e) {
        } finally {
            try {
                if (resourceStream != null) {
                    resourceStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaces slots 62 to 70 with stage 2 art. The garbage collections between decodes let the
     * memory of the images nextPhase just dropped be reclaimed first.
     */
    private void loadStage2Images() {
        try {
            Runtime.getRuntime().gc();
            sleep(50);
            resourceStream = getClass().getResourceAsStream("/Stage2_imgs.png");
            byte[] stage2Data = new byte[3309];
            new DataInputStream(resourceStream).readFully(stage2Data, 0, 3309);
            resourceStream.close();
            spriteImages[62] = Image.createImage(stage2Data, 0, 185);
            spriteImages[63] = Image.createImage(stage2Data, 185, 268);
            spriteImages[64] = Image.createImage(stage2Data, 453, 357);
            spriteImages[65] = Image.createImage(stage2Data, 1255, 180);
            spriteImages[66] = Image.createImage(stage2Data, 1435, 158);
            Runtime.getRuntime().gc();
            sleep(30);
            spriteImages[67] = Image.createImage(stage2Data, 1593, 399);
            spriteImages[68] = Image.createImage(stage2Data, 1992, 508);
            spriteImages[69] = Image.createImage(stage2Data, 2911, 230);
            spriteImages[70] = Image.createImage(stage2Data, 3141, 168);
            Runtime.getRuntime().gc();
            sleep(30);
        } catch (Exception e) {
        } finally {
            try {
                if (resourceStream != null) {
                    resourceStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaces slots 62 to 67 and 69 to 71 with stage 3 art. Setting resourceStream to null after
     * closing keeps the finally block from closing it a second time.
     */
    private void loadStage3Images() {
        try {
            Runtime.getRuntime().gc();
            sleep(30);
            resourceStream = getClass().getResourceAsStream("/Stage3_imgs.png");
            byte[] stage3Data = new byte[2212];
            new DataInputStream(resourceStream).readFully(stage3Data, 0, 2212);
            resourceStream.close();
            resourceStream = null;
            spriteImages[66] = Image.createImage(stage3Data, 0, 214);
            spriteImages[63] = Image.createImage(stage3Data, 214, 175);
            spriteImages[64] = Image.createImage(stage3Data, 389, 241);
            spriteImages[65] = Image.createImage(stage3Data, 630, 195);
            spriteImages[62] = Image.createImage(stage3Data, 825, 186);
            spriteImages[67] = Image.createImage(stage3Data, 1011, 337);
            spriteImages[69] = Image.createImage(stage3Data, 1348, 556);
            spriteImages[70] = Image.createImage(stage3Data, 1904, 155);
            spriteImages[71] = Image.createImage(stage3Data, 2059, 153);
            Runtime.getRuntime().gc();
            sleep(30);
        } catch (Exception e) {
        } finally {
            try {
                if (resourceStream != null) {
                    resourceStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called when the canvas becomes visible. If the game was paused, the screen from before the
     * pause comes back with its menu open: the title menu on entry 1, the game menu on entry 0.
     * Play then resumes only through the menu.
     */
    public void showNotify() {
        if (!this.running) {
            this.screenState = this.previousState;
            switch (this.screenState) {
                case 2:
                    if (!this.titleMenuOpen) {
                        this.titleMenuOpen = true;
                        this.menuSelection = 1;
                    }
                    break;
                case 3: // fall through
                case 4:
                    if (!this.gameMenuOpen) {
                        this.gameMenuOpen = true;
                        this.menuSelection = 0;
                    }
                    break;
            }
        }
        this.running = true;
    }

    public void hideNotify() {
        pause();
    }

    /**
     * Does the same restore as showNotify and also starts the game thread on its first call.
     * gameThread stays set afterwards, so later calls never start a second thread.
     */
    public void resume() {
        if (!this.running) {
            this.screenState = this.previousState;
            switch (this.screenState) {
                case 2:
                    if (!this.titleMenuOpen) {
                        this.titleMenuOpen = true;
                        this.menuSelection = 1;
                    }
                    break;
                case 3: // fall through
                case 4:
                    if (!this.gameMenuOpen) {
                        this.gameMenuOpen = true;
                        this.menuSelection = 0;
                    }
                    break;
            }
        }
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }
        this.running = true;
    }

    /**
     * Acts only on the first call while running. The held keys and the charge are cleared so no
     * movement carries over the pause. The screen is parked in state 9, which run only sleeps in
     * and paint does not draw, and the MIDlet is told it is paused.
     */
    public void pause() {
        if (this.running) {
            this.running = false;
            this.upKeyHeld = false;
            this.leftKeyHeld = false;
            this.chargeKeyHeld = false;
            this.inputPending = true;
            this.rightKeyHeld = false;
            this.downKeyHeld = false;
            this.chargeLevel = 0;
            this.previousState = this.screenState;
            this.screenState = 9;
            if (this.currentSound != null) {
                this.currentSound.stop();
            }
            this.midlet.notifyPaused();
        }
    }

    /**
     * Game thread body. It shows the splash, loads images, help text, sounds and stored settings,
     * and prepares stage 1. Then it loops forever on screenState: states 2 and 3 leave the switch
     * for the shared world update below it, and the other states repaint or sleep and continue.
     */
    public void run() {
        screenState = 0;
        threadStarted = true;
        // The splash picture goes into screenImages[1], where drawSplash draws it during state 1.
        loadImage((short)1, "com2us");
        sleep(10);
        
        screenState = 1;
        loadCommonImages();

        String helpText = "In Dragon Fire 2 k\u00F6nnen Sie Ihren Drachen w\u00E4hrend des Angriffs in alle vier Richtungen (auf, ab, links, rechts) bewegen.&"
                + "Es gibt drei Arten von Angriff: Standard-, Atem- und Gegenstandsangriff.&"
                + "1. Standardangriff- Ihr Drache schie\u00DFt automatische Feuerb\u00E4lle ab, aber Sie brauchen mehr als das,"
                + " um Ihre Feinde zu besiegen.&"
                + "2. Gegenstandsangriff- Mit den Gegenst\u00E4nden, die man bei Zerst\u00F6rung bestimmter Objekte erh\u00E4lt,"
                + " k\u00F6nnen Sie Ihre Angriffe verst\u00E4rken. Die Gegenst\u00E4nde variieren von einem rot"
                + "en runden Ei, das Standardangriffe um bis zu 9 Stufen verst\u00E4rken kann, bis hin zu"
                + " drei Arten von Schriftrollen, die in besonders kritischen Situationen Verwendung finden."
                + " Es gibt rote, blaue und gelbe Schriftrollen. Die rote Schriftrolle l\u00E4sst Ihren Drachen einen Feuerstrom"
                + " speien. Die blaue Rolle bildet f\u00FCr begrenzte Zeit einen Schutzschild um Ihren Drachen, der ihn vor"
                + " Angriffen beschirmt, und die gelbe ruft einen Blitz herbei, der Ihre Feinde vernichtet. Sie k\u00F6nnen bis"
                + " zu 5 Schriftrollen gleichzeitig besitzen; dr\u00FCcken Sie 1, um eine davon zur Verwendung auszuw\u00E4hlen und"
                + " 3, um sie zu aktivieren. Au\u00DFer diesen Gegenst\u00E4nden gibt es auch noch eine blaue Flasche, die Ihre"
                + " Energie wieder aufstockt.&"
                + "3. Atemangriff- Dr\u00FCcken Sie die Ziffer 5 auf der Tastatur. Dann l\u00E4dt sich unten links am Bildschirm die"
                + " Feueranzeige auf. Wenn sie voll ist, lassen Sie los, um Flammen zu speien. Falls Sie w\u00E4hrend des Ladens getr"
                + "offen werden bzw. die Taste zu fr\u00FCh bewegen oder loslassen, erscheinen keine Flammen. Beachten Sie bitte, dass"
                + " sich der Drache w\u00E4hrend des Ladens nicht bewegen kann.&"
                + "[Tastenbelegung]&"
                + "1. Lenken Sie Ihre Bewegungen \u00FCber 2, 4, 6, und 8, oder mit der Richtungssteuerung.&"
                + "2. Um Atemangriffe aufzuladen, dr\u00FCcken Sie die Ziffer 5.  Zum Abfeuern einfach loslassen.&"
                + "3. Dr\u00FCcken Sie 1, um eine Schriftrolle auszuw\u00E4hlen, und dann 3, um die Wahl zu best\u00E4tigen.&"
                + "4. Dr\u00FCcken Sie den Softkey rechts, um das Spiel anzuhalten.";

        // A width of 116 pixels leaves room for the scrollbar on the right. Each '&' in the text
        // forces a line break.
        helpLines = wrapText(smallFont, helpText, 116);
        loadStage1Images();
        loadSounds();
        // Slot 1 reads the settings and high scores, or on the very first start creates the record
        // store with default records.
        loadProgress(1);

        // Hides the loading bar. nextPhase then loads stage 1, so the title screen has a stage
        // running behind it.
        loadingDone = 1;
        nextPhase();
        this.repaint();

        sleep(50);

        if (screenImages[1] != null) {
            releaseImage((short)1);
        }
        // If a pause arrived during loading, the title becomes the screen that showNotify or
        // resume restores.
        if (running) screenState = 2; else previousState = 2;
        do {
            switch (screenState) {
                case 2:

                    // returnToTitle from the game menu ends up here. The game state is reset and
                    // stage 1 reloaded to run behind the title again.
                    if (titleRequested) {
                        screenState = 10;
                        this.repaint();
                        sleep(10);

                        resetPlayer();
                        nextPhase();

                        menuSelection = 1;
                        gameMenuOpen = false;
                        levelClock = 2;
                        titleMenuOpen = false;

                        titleRequested = false;
                        if (running) screenState = 2; else previousState = 2;
                    }
                    
                    // Keeps the player below the 128-pixel screen while the stage runs behind the
                    // title. fireShots also refuses to fire in state 2, and no held-key flags are
                    // set on the title.
                    player.y = 185;

                    // playMusic(0) is called on every title frame but restarts the track only once
                    // it has stopped, so the music loops without cutting itself off.
                    if (titleMenuOpen) {
                        currentSound.stop();
                    } else {
                        playMusic((short)0);
                    }
                    
                    // While the stage list is open the background stage is frozen, because
                    // continue skips the shared update.
                    if (phaseListOpen) {
                        this.repaint();
                        sleep(80);
                        continue;
                    }
                    break;

                // Play needs no work of its own here and goes on to the shared update after the
                // switch.
                case 3:
                	
                    break;

                case 4:

                    // The results music is track 7, and an open game menu silences it.
                    if (gameMenuOpen) {
                    	currentSound.stop();
                    } else {
                    	playMusic((short)7);
                    }

                    // levelClock is 0 here exactly once per results screen. advancePhase sets it to
                    // -1, and the shared update adds 1 before this case first runs. The
                    // levelClock++ below keeps this block from running again.
                    if (levelClock == 0) {
                        // Worked example for stage 1: 30 kills of 40 spawns give killPercent 75
                        // and killBonus 75 * 100 * 1 = 7500. Health 19 gives lifeBonus 20 * 200 =
                        // 4000. baseScore keeps the score before these bonuses so drawResult can
                        // list it.
                        killPercent = killCount * 100
                                / spawnedCount;
                        killBonus = killPercent * 100 * currentStage;
                        lifeBonus = (player.health + 1) * 200
                                * currentStage;
                        baseScore = player.score;
                        player.score = baseScore + killBonus
                                + lifeBonus;
                        if (currentStage != 3) {
                            nextPhase();
                            // The save slot is the stage number plus 1 when settings[2] is 0, and
                            // plus 4 otherwise. This must stay in step with the loadProgress
                            // offsets used for loadRequested.
                            if (settings[2] == 0) {
                            	saveProgress(currentStage + 1);
                            } else {
                            	saveProgress(currentStage + 4);
                            }
                        } else {
                            currentStage++;
                            gameCompleted = true;
                            // After the last stage the total goes into the high-score list and
                            // record 2 instead of a save slot.
                            insertHighScore();
                            saveProgress(1);
                        }
                    }

                    // An open game menu freezes the tally and the line reveal until it closes.
                    if (gameMenuOpen) {
                        this.repaint();
                        sleep(100);
                        continue;
                    }

                    // The first press of the left soft key only jumps resultLines
                    // to 11 to show every line. A press once resultLines is above 10 leaves the
                    // screen. Setting lastKey to 100 consumes the press, so one keystroke is not
                    // handled twice.
                    if (lastKey == KEY_SOFTKEY1 && resultLines > 10) {
                        if (gameCompleted) {
                            endingTicks = 0;
                            lastKey = 100;
                            screenState = 3;
                            showEnding = true;
                        } else {
                            // nextPhase already loaded the next stage during the tally. Setting -1
                            // restarts that stage's clock, and the first play frame ends with it
                            // at 0.
                            screenState = 3;
                            levelClock = -1;
                            currentSound.stop();
                        }
                    } else if (lastKey == KEY_SOFTKEY1) {
                        resultLines = 11;
                        lastKey = 100;
                    }

                    // Lines appear one per 8 frames, about 0.8 s at 100 ms each. A key press sets
                    // fastForward, and the next line then comes once pageTicks passes 2.
                    if ((fastForward && pageTicks > 2) || pageTicks > 7) {
                        resultLines++;
                        fastForward = false;
                        pageTicks = 0;
                    }

                    pageTicks++;
                    levelClock++;

                    this.repaint();
                    sleep(100);
                    continue;

                // The instructions, info and scores screens only need redrawing, and keyPressed
                // handles their keys.
                case 6:
                case 7:
                case 8:
                    this.repaint();
                    sleep(100);
                    continue;

                // Any other state, such as 9 while paused or 10 during a load, only sleeps.
                default:
                    sleep(100);
                    continue;
            }
            // Shared update for states 2 and 3. An open game menu stops the world: no clock
            // advances and nothing moves.
            if (gameMenuOpen) {
            	currentSound.stop();
                this.repaint();
                sleep(100);
             
            } else {

                // currentStage is set one below choiceIndex before nextPhase(). This matches the
                // results path, which calls nextPhase() while currentStage still names the
                // finished stage.
                if (loadRequested) {
                    screenState = 10;
                    this.repaint();
                    sleep(10);
                    // resetPlayer has to come before loadProgress, which then overwrites power,
                    // items and health with the saved values. In the reverse order the reset would
                    // wipe the loaded save.
                    resetPlayer();
                    // In the normal mode, choice 1 reads slot 2, the record created with starting
                    // values, and choices 2 and 3 read the slots written when stages 2 and 3
                    // began. The harder mode uses slots 5 to 7 in the same way.
                    if (settings[2] == 0) {
                      loadProgress(choiceIndex + 1);
                    } else {
                      loadProgress(choiceIndex + 4);
                    }

                    currentStage = choiceIndex - 1;
                    nextPhase();

                    // 106 is also the spot where the boss intro parks the player; nextPhase had
                    // put it at 100.
                    player.y = 106;

                    showPhaseHint = true;

                    loadRequested = false;
                    if (running) screenState = 3; else previousState = 3;
                }
                // Set by the difficulty dialog. resetPlayer zeroes currentStage, so nextPhase
                // loads stage 1.
                if (newGameRequested) {
                    screenState = 10;
                    this.repaint();
                    sleep(10);
                    resetPlayer();
                    nextPhase();

                    gameMenuOpen = false;
                    player.y = 106;

                    newGameRequested = false;
                    if (running) screenState = 3; else previousState = 3;
                }
                if (inputPending) {
                    inputPending = false;
                    // A full charge fires only on the first key event after it fills, normally the
                    // release of key 5. chargeFull is cleared either way, so a charge completed
                    // while the player is dying is thrown away.
                    if (chargeFull && !player.dying) {
                        breathActive = true;
                        breathLength = 0;
                        chargeBlinkTicks = 0;
                        playMusic((short)3);
                    }
                    chargeFull = false;
                }
                // The boss intro starts at the levelClock values checked below and ends here: 116,
                // 122 and 136 frames later for stages 1, 2 and 3.
                if ((currentStage == 1 && levelClock == 1586)
                        || (currentStage == 2 && levelClock == 1607)
                        || (currentStage == 3 && levelClock == 1912)) {
                    bossIntro = false;
                }
                if (currentStage == 1 && levelClock == 0 && screenState != 2) {
                    showPhaseHint = false;
                }
                if (!showEnding) {
                    if ((currentStage == 1 && levelClock == 1470)
                            || (currentStage == 2 && levelClock == 1485)
                            || (currentStage == 3 && levelClock == 1776)) {
                        // If the player is inactive on the trigger frame, continue skips
                        // levelClock++. The clock then holds on this value, and the boss intro
                        // starts on the first frame the player is active again.
                        if (!player.active) {
                            scrolled = false;
                            this.repaint();
                            sleep(80);
                            continue;
                        }
                        bossIntro = true;
                        chargeFull = false;
                        chargeBlinkTicks = 0;
                        playMusic((short)5);
                    }
                    // During the boss intro the player is walked to (64, 106), and during the
                    // fly-out it climbs 8 pixels a frame. In both cases there is no input and no
                    // fire, and chargeLevel is held at 0.
                    if (bossIntro) {
                        moving = false;
                        chargeLevel = 0;
                        moveTowards(64, 106);
                    } else if (flyingOut) {
                        moving = true;
                        chargeLevel = 0;
                        player.y -= 8;
                    } else {
                        applyPlayerInput();
                        fireShots();
                    }
                    // The order within the frame matters. Enemies animate and may fire before new
                    // ones spawn, and bullets move before the hit tests. A boss kill in the hit
                    // tests clears its loop flag before advancePhase runs, so the clock is not
                    // rewound that frame.
                    moveShots();
                    updateEnemyAnim();
                    // Once the stage is cleared, no more records spawn.
                    if (!levelCleared) {
                        // per-stage start offsets into the spawn table
                        int runStart;
                        if (currentStage == 1) {
                            runStart = 0;
                        } else if (currentStage == 2) {
                            runStart = 177;
                        } else {
                            runStart = 333;
                        }
                        // A stage's spawnTable entries must be in non-decreasing order. The loop
                        // spawns every entry equal to the current frame and stops at the first one
                        // that differs, so a value that levelClock never hits blocks all later
                        // spawns of the stage. spawnIndex counts from runStart.
                        while (spawnTable[runStart + spawnIndex] == levelClock) {
                            spawnedCount++;
                            spawnEnemies();
                            spawnIndex++;
                        }
                    }
                    // Bullets move after the enemies have fired, so a bullet spawned this frame
                    // already moves once.
                    updateSprites();
                    updatePickups();

                    if (breathActive) {
                        checkBreathHits();
                    }

                    // When the stream's 50 frames end, the column takes over at the player's
                    // position for 25 frames, and fire is held for a few frames.
                    if (fireStreamActive) {
                        checkFireStreamHits();
                        effectTicks++;
                        if (effectTicks > 50) {
                            anchorX = player.x;
                            anchorY = player.y;
                            fireStreamActive = false;
                            columnActive = true;
                            effectTicks = 0;
                            shotTimer = -4;
                        }
                    }
                    if (columnActive) {
                        checkColumnHits();
                        effectTicks++;
                        if (effectTicks > 24) {
                            columnActive = false;
                            effectTicks = 0;
                        }
                    }
                    if (lightningActive) {
                        checkLightningHits();
                    }
                    checkShotHits();
                    scrolled = false;
                    // advancePhase may rewind levelClock or switch to the results screen. The
                    // levelClock++ below then applies to the new value.
                    advancePhase();

                    // Contact and bullet hits are checked after everything has moved. After that,
                    // enemies whose explosion has finished are freed and pickups collected.
                    checkCollisions();
                    removeDead();
                    collectPickups();
                    levelClock++;
                    // animTick advances here only while the player moves, in addition to its step
                    // on every paint in drawPlayer.
                    if (moving) {
                        animTick++;
                    }
                    // These counters grow without limit. Only their comparison with 3 or 4
                    // matters.
                    shotTimer++;
                    selectCooldown++;
                    useCooldown++;
                } else {
                    // Ending screen: its frames count toward the automatic return to the title.
                    endingTicks++;

                    // The ending closes after 60 frames, on KEY_STAR, or on KEY_SOFTKEY1.
                    if (endingTicks >= 60 || lastKey == KEY_SOFTKEY1 || lastKey == KEY_STAR) {
                        showEnding = false;
                        titleMenuOpen = false;
                        screenState = 2;
                        // Same reset as the title path: stage 1 reloads and runs behind the title.
                        resetPlayer();
                        nextPhase();

                        menuSelection = 1;
                        gameMenuOpen = false;
                        levelClock = 2;
                    }
                }
                // serviceRepaints waits until paint has run. Because paint advances several timers
                // (breath, lightning, shield, invulnerability and death animations), this keeps
                // them in step with the 70 ms update.
                this.repaint();
                this.serviceRepaints();
                sleep(70);
            }
        } while (true);
    }

    /**
     * An interrupt is ignored, so a sleep may end early.
     */
    public void sleep(int msTime) {
        try {
            Thread.sleep(msTime);
        } catch (InterruptedException e) {
        }
    }

    public void setSoftKeyLabels(String left, String right) {
        leftLabel = left;
        rightLabel = right;
    }

    /**
     * Runs once per play frame after the hit tests. In a boss loop it advances the stage 1 beam
     * and rewinds the clock. Otherwise it advances the scroll counters, or after the stage is
     * cleared it times the exit.
     */
    private void advancePhase() {
        if (bossLoop) {
            // Only the stage 1 mid-boss has a beam. It starts from spawnBullets pattern 7, lasts
            // 41 frames, and each of them may hurt the player.
            if (currentStage == 1 && bossBeamActive) {
                checkBeamHits();
                beamLength++;
                if (beamLength > 40) {
                    bossBeamActive = false;
                    beamLength = 0;
                }
            }

            // In the boss loop, once levelClock passes bossLoopEnd it rewinds to bossLoopRestart and
            // spawnIndex rewinds to bossLoopSpawnIndex, which replays the same spawns. Because spawns match on
            // equality, bossLoopSpawnIndex must point at an entry not earlier than the rewound time. Stage 1:
            // levelClock 935 becomes 670 and spawnIndex becomes 61.
            if (levelClock > bossLoopEnd[currentStage - 1]) {
                levelClock = bossLoopRestart[currentStage - 1];
                spawnIndex = bossLoopSpawnIndex[currentStage - 1];
            }
        } else if (finalLoop) {
            // finalLoop rewinds the same way. In stage 3, levelClock 2016 goes back to 1900 and
            // spawnIndex to 145.
            if (levelClock > finalLoopEnd[currentStage - 1]) {
                levelClock = finalLoopRestart[currentStage - 1];
                spawnIndex = finalLoopSpawnIndex[currentStage - 1];
            }
        } else if (!levelCleared) {
            // scrolled is true only on frames that reach this branch. So nothing drifts with the
            // background during a boss loop or after the stage is cleared.
            phaseTimer++;
            scrollTicks++;
            scrolled = true;
        } else {
            exitTicks++;

            // flyingOut covers exitTicks 101 to 125: 25 frames, each moving the player 8 pixels
            // up. At 126 the results screen starts. The -1 becomes 0 after this frame's
            // levelClock++, which triggers the score tally in state 4.
            if (exitTicks > 100) {
                flyingOut = true;
            }

            if (exitTicks > 125) {
            	
                flyingOut = false;
                levelClock = -1;

                resultLines = 0;
                screenState = 4;
            }
        }
    }

    /**
     * Applies the held keys once per frame. Every key press first clears all held flags, so only
     * the latest key acts: pressing 5 to charge stops any movement.
     */
    private void applyPlayerInput() {
        if (player.active && !player.dying) {
            moving = false;
            // Selection steps to the next slot, wrapping by collectedCount, only if that slot holds an
            // item. It can step at most once every 5 frames. The collectedCount check keeps the modulo
            // off zero.
            if (selectKeyHeld && collectedCount != 0 && selectCooldown > 4) {
                if (collectedItems[(selectedItem + 1) % collectedCount] != 0) {
                    selectedItem = (selectedItem + 1) % collectedCount;
                    selectCooldown = 0;
                }
            }

            if (useKeyHeld) {
                useItem();
            }
            // Moves are 8 pixels a frame, with the bounds checked before moving. From x 64 the
            // player stays between 8 and 120, and from y 100 between 20 and 124.
            if (upKeyHeld) {
                moving = true;
                if (player.y > 24) {
                    player.y -= 8;
                }
            }
            if (downKeyHeld) {
                moving = true;
                if (player.y < 118) {
                    player.y += 8;
                }
            }
            if (rightKeyHeld) {
                moving = true;
                if (player.x < 120) {
                    player.x += 8;
                }
            }
            if (leftKeyHeld) {
                moving = true;
                if (player.x > 8) {
                    player.x -= 8;
                }
            }
            // The first frame with key 5 held only arms the charge. Each later frame adds 2, and
            // the frame after it reaches 14 sets chargeFull. chargeStarted stays set until
            // nextPhase, so later charges in the same stage skip the arming frame. Any running
            // special attack holds the gauge at 0.
            if (chargeKeyHeld) {
                if (breathActive || fireStreamActive || columnActive || lightningActive) {
                    chargeLevel = 0;
                } else if (!chargeStarted) {
                    chargeLevel = 0;
                    chargeStarted = true;
                } else if (chargeLevel < 14) {
                    chargeLevel += 2;
                } else {
                    chargeFull = true;
                }
            }
        }
    }

    /**
     * Uses the selected scroll: 3 starts the fire stream, 4 the lightning and 5 the shield. Stream
     * and lightning refuse while any special attack runs, and the shield refuses while it is up. A
     * refusal keeps the scroll and leaves the cooldown as it is.
     */
    private void useItem() {
        if (collectedCount != 0 && useCooldown > 4) {
            if (collectedItems[selectedItem] == 3) {
                if (breathActive || fireStreamActive || columnActive || lightningActive) {
                    return;
                }
                playMusic((short)3);
                effectTicks = 0;
                fireStreamActive = true;
            } else if (collectedItems[selectedItem] == 4) {
                if (breathActive || fireStreamActive || columnActive || lightningActive) {
                    return;
                }
                playMusic((short)4);
                lightningTicks = 0;
                lightningActive = true;
            } else if (collectedItems[selectedItem] == 5) {
                if (shieldActive) {
                    return;
                }
                playMusic((short)2);
                shieldActive = true;
                shieldTicks = 0;
            }
            // Removal shifts later items left and zeroes the freed last slot, so items stay packed
            // at the front. Example: [3, 5, 4] with selectedItem 1 becomes [3, 4, 0] with
            // collectedCount 2 and selection still 1. Using the last item moves the selection back one.
            if (collectedCount != selectedItem + 1) {
                for (itemShiftIndex = selectedItem; itemShiftIndex < collectedCount - 1; itemShiftIndex++) {
                    collectedItems[itemShiftIndex] = collectedItems[itemShiftIndex + 1];
                }

                collectedItems[itemShiftIndex] = 0;
                collectedCount--;
            } else {
                collectedItems[selectedItem] = 0;
                collectedCount--;
            }
            if (selectedItem == collectedCount && selectedItem != 0) {
                selectedItem--;
            }
            useCooldown = 0;
        }
    }

    /**
     * Fires one spread when the shot timer allows. No spread leaves while the fire stream,
     * lightning or breath runs, while key 5 is held, or while the player is dying. Free slots are
     * taken from the 20-shot pool in order, and if too few are free the spread is left short.
     */
    private void fireShots() {
        if (screenState != 2 && !fireStreamActive && !chargeKeyHeld && !breathActive
                && !lightningActive && !player.dying && shotTimer > 3) {
            spreadCount = 0;
            shotSlots[spreadCount] = 0;
            while (shotSlots[spreadCount] < MAX_SHOTS) {
                if (!shots[shotSlots[spreadCount]].active) {
                    shotTimer = 0;
                    // player.kind % 3 picks the shot: half size 1, 2 or 3, with damage 3, 4 or 5.
                    if (player.kind % 3 == 0) {
                        spawnShot(1, 1, 3);
                    } else if (player.kind % 3 == 1) {
                        spawnShot(2, 2, 4);
                    } else if (player.kind % 3 == 2) {
                        spawnShot(3, 3, 5);
                    }
                    shotSlots[spreadCount + 1] = (shotSlots[spreadCount] + 1);
                    spreadCount++;

                    // the power level decides how many shots make up one spread
                    if (player.kind / 3 == 0) {
                        return;
                    }
                    if (player.kind / 3 == 1 && spreadCount == 3) {
                        return;
                    }
                    if (player.kind / 3 == 2 && spreadCount == 5) {
                        return;
                    }
                }
                shotSlots[spreadCount]++;
            }
        }
    }

    /**
     * Sets up the shot at slot shotSlots[spreadCount]. For spread position n, shot 0 flies
     * straight at y speed -9, shots 1 and 2 lean left and right by 1 at -8, and shots 3 and 4 lean
     * by 2 at -7. Each starts (n + 1) / 2 pixels lower, and variant n picks the matching image in
     * drawFlipped.
     */
    private void spawnShot(int spWidth, int spHeight, int spDamage) {
        shots[shotSlots[spreadCount]].kind = (player.kind % 3);
        shots[shotSlots[spreadCount]].variant = spreadCount;
        shots[shotSlots[spreadCount]].width = spWidth;
        shots[shotSlots[spreadCount]].height = spHeight;
        shots[shotSlots[spreadCount]].damage = spDamage;
        shots[shotSlots[spreadCount]].spawn(player.x, player.y - 9
                + ((spreadCount + 1) / 2));
        shots[shotSlots[spreadCount]].velX = ((spreadCount % 2 == 1)
                ? -1 : 1) * ((spreadCount + 1) / 2);
        shots[shotSlots[spreadCount]].velY = -9 + ((spreadCount + 1) / 2);
    }

    /**
     * Bounds are checked before the move, so a shot is freed on the frame after it leaves 2 to 130
     * across or 2 to 148 down. loadBar serves as the loop counter.
     */
    private void moveShots() {
        for (loadBar = 0; loadBar < MAX_SHOTS; loadBar++) {
            if (shots[loadBar].active) {
                if (shots[loadBar].y < 2 || shots[loadBar].x < 2
                        || shots[loadBar].x > 130 || shots[loadBar].y > 148) {
                    shots[loadBar].active = false;
                } else {
                    shots[loadBar].x += shots[loadBar].velX;
                    shots[loadBar].y += shots[loadBar].velY;
                }
            }
        }
    }

    private void updateEnemyAnim() {
        for (animIndex = 0; animIndex < 25; animIndex++) {
            if (enemies[animIndex].active && !enemies[animIndex].dying) {
                // The frame counter cycles 0 to 15. animateSprite runs while animIndex names this
                // enemy.
                enemies[animIndex].tick = (enemies[animIndex].tick + 1) % 16;
                animateSprite();
            }
        }
    }

    /**
     * Breath hit test. The flame is modelled as rungs from min(breathLength, 15) down in steps of
     * 3. Rung r reaches 3 + r * 3 / 2 pixels sideways and is centred 8 + r * 7 / 2 pixels above
     * the player. At rung 15 that is 25 pixels each side at 60 pixels up, with a half-height of 7
     * plus the target's.
     */
    private void checkBreathHits() {
        for (targetIndex = 24; targetIndex >= 0; targetIndex--) {
            if (!enemies[targetIndex].active || enemies[targetIndex].dying) {
            } else if (player.active && !isFlying()) {
                rangeStep = breathLength;
                if (rangeStep > 15) {
                    rangeStep = 15;
                }
                damage = 1;
                // An enemy takes at most 1 damage per frame here, because the first rung that
                // reaches it ends its loop.
                while (rangeStep >= 0) {
                    if (absDiff(player.x, enemies[targetIndex].x) <=
                            3 + rangeStep * 3 / 2
                            + enemies[targetIndex].width
                            && absDiff(player.y - 8 - rangeStep * 7 / 2,
                            enemies[targetIndex].y) <= (rangeStep / 2)
                            + enemies[targetIndex].height) {

                        enemies[targetIndex].health -= damage;
                        killEnemy();
                        break;
                    }
                    rangeStep -= 3;
                }
            }
        }

        // Bullets of every kind except 6 are tested against all rungs. Kinds 4, 5, 7 and 10 start
        // their explosion, and the others vanish.
        for (targetIndex = 19; targetIndex >= 0; targetIndex--) {
            if (bullets[targetIndex].active && player.active
                    && bullets[targetIndex].kind != 6) {
                rangeStep = breathLength;
                if (rangeStep > 15) {
                    rangeStep = 15;
                }

                while (rangeStep >= 0) {
                    if (absDiff(player.x, bullets[targetIndex].x) <=
                            3 + rangeStep * 3 / 2 +
                            bullets[targetIndex].width
                            && absDiff(player.y - 8 - rangeStep * 7 / 2,
                            bullets[targetIndex].y) <= (rangeStep / 2) +
                            bullets[targetIndex].height) {
                        if (bullets[targetIndex].kind == 4
                         || bullets[targetIndex].kind == 5
                         || bullets[targetIndex].kind == 7
                         || bullets[targetIndex].kind == 10) {
                            bullets[targetIndex].dying = true;
                        } else {
                            bullets[targetIndex].active = false;
                        }
                    }
                    rangeStep -= 3;
                }
            }
        }
    }

    /**
     * Beam hit test against the player. It caps the height like drawBossBeam but steps by 4, so a
     * cap of 18 gives rungs 18, 14, 10, 6 and 2. Each overlapping rung takes 4 health and calls
     * damagePlayer. Because invulnerable is checked only once before the loop, several rungs can
     * hit in one frame.
     */
    private void checkBeamHits() {
        if (shieldActive || invulnerable) {
        } else {
            rangeStep = beamLength;
            if (rangeStep > 18 && rangeStep % 3 == 0) {
                rangeStep = 18;
            }
            if (rangeStep > 18 && rangeStep % 3 == 1) {
                rangeStep = 16;
            }
            if (rangeStep > 18 && rangeStep % 3 == 2) {
                rangeStep = 17;
            }

            while (rangeStep >= 0) {
                if (absDiff(player.x, enemies[bossIndex].x)
                        <= player.width + rangeStep / 2
                        && absDiff(player.y, enemies[bossIndex].y
                        + 9 + rangeStep * 4)
                        <= player.height + rangeStep / 2) {
                    player.health -= 4;
                    damagePlayer();
                }
                rangeStep -= 4;
            }
        }
    }

    /**
     * Fire stream hit test. The stream spans from 4 pixels above the player up to effectTicks * 4
     * pixels higher, matching drawFireStream. Any enemy overlapping it loses 2 health every frame.
     */
    private void checkFireStreamHits() {
        for (targetIndex = 0; targetIndex < 25; targetIndex++) {
            if (enemies[targetIndex].active && !enemies[targetIndex].dying
                    && player.active && !isFlying()
                    && absDiff(player.x, enemies[targetIndex].x)
                    <= 7 + enemies[targetIndex].width && absDiff(player.y - 4
                    - (effectTicks << 1), enemies[targetIndex].y)
                    <= (effectTicks << 1) + enemies[targetIndex].height) {
                damage = 2;
                enemies[targetIndex].health -= damage;
                killEnemy();
            }
        }

        for (targetIndex = 0; targetIndex < 20; targetIndex++) {
            if (bullets[targetIndex].active && player.active
                    && absDiff(player.x, bullets[targetIndex].x) <=
                    7 + bullets[targetIndex].width
                    && absDiff(player.y - 4
                    - (effectTicks << 1), bullets[targetIndex].y)
                    <= (effectTicks << 1) + bullets[targetIndex].height) {
                if (bullets[targetIndex].kind == 4
                        || bullets[targetIndex].kind == 5
                        || bullets[targetIndex].kind == 7
                        || bullets[targetIndex].kind == 10) {
                    bullets[targetIndex].dying = true;
                } else {
                    bullets[targetIndex].active = false;
                }
            }
        }
    }

    /**
     * The column stays at anchorX and covers everything above anchorY. Its lower edge rises 4
     * pixels per frame, so at effectTicks 24 it only reaches targets about 96 pixels above the
     * strike point, allowing for their half-height.
     */
    private void checkColumnHits() {
        for (targetIndex = 0; targetIndex < 25; targetIndex++) {
            if (enemies[targetIndex].active && !enemies[targetIndex].dying
                    && player.active && !isFlying()
                    && absDiff(anchorX, enemies[targetIndex].x)
                    <= 7 + enemies[targetIndex].width &&
                    enemies[targetIndex].y <
                    anchorY + enemies[targetIndex].height - 4 * effectTicks) {
                damage = 2;
                enemies[targetIndex].health -= damage;
                killEnemy();
            }
        }

        for (targetIndex = 0; targetIndex < 20; targetIndex++) {
            if (bullets[targetIndex].active && player.active
                    && absDiff(anchorX, bullets[targetIndex].x)
                    <= 7 + bullets[targetIndex].width
                    && bullets[targetIndex].y
                    < anchorY + bullets[targetIndex].height - 4 * effectTicks) {
                if (bullets[targetIndex].kind == 4
                        || bullets[targetIndex].kind == 5
                        || bullets[targetIndex].kind == 7
                        || bullets[targetIndex].kind == 10) {
                    bullets[targetIndex].dying = true;
                } else {
                    bullets[targetIndex].active = false;
                }
            }
        }
    }

    /**
     * Lightning hits anything in the player's row or column, or near either diagonal through the
     * player, where the last test compares |dx| with |dy|. Example: an enemy 30 across and 28
     * down, 6 wide and 6 high, differs by 2, which is under 5 + 6, so it is hit. Each hit costs 1
     * health per frame for as long as the burst lasts.
     */
    private void checkLightningHits() {
        for (targetIndex = 0; targetIndex < 25; targetIndex++) {
            if (enemies[targetIndex].active && !enemies[targetIndex].dying
                    && player.active && !isFlying()
                    && (absDiff(player.x, enemies[targetIndex].x)
                    < 7 + enemies[targetIndex].width
                    || absDiff(player.y, enemies[targetIndex].y)
                    < 7 + enemies[targetIndex].height
                    || absDiff(absDiff(player.x, enemies[targetIndex].x),
                    absDiff(player.y, enemies[targetIndex].y))
                    < 5 + (enemies[targetIndex].width
                    + enemies[targetIndex].height) / 2)) {
                damage = 1;
                enemies[targetIndex].health -= damage;
                killEnemy();
            }
        }

        for (targetIndex = 0; targetIndex < 20; targetIndex++) {
            if (bullets[targetIndex].active
                    && player.active && (absDiff(player.x, bullets[targetIndex].x)
                    < 7 + bullets[targetIndex].width
                    || absDiff(player.y,
                    bullets[targetIndex].y) < 7 + bullets[targetIndex].height
                    || absDiff(absDiff(player.x, bullets[targetIndex].x),
                    absDiff(player.y, bullets[targetIndex].y))
                    < 5 + (bullets[targetIndex].width + bullets[targetIndex].height) / 2)) {
                if (bullets[targetIndex].kind == 4
                        || bullets[targetIndex].kind == 5
                        || bullets[targetIndex].kind == 7
                        || bullets[targetIndex].kind == 10) {
                    bullets[targetIndex].dying = true;
                } else {
                    bullets[targetIndex].active = false;
                }
            }
        }
    }

    /**
     * deathTicks is advanced by drawEnemies, so an enemy is freed here only after its 13-frame
     * explosion has been drawn.
     */
    private void removeDead() {
        for (targetIndex = 0; targetIndex < 25; targetIndex++) {
            if (enemies[targetIndex].active
                    && enemies[targetIndex].dying
                    && enemies[targetIndex].deathTicks > 12) {
                enemies[targetIndex].deactivate();
            }
        }
    }

    /**
     * Each shot hits at most one enemy and is used up. A surviving enemy starts its hit flash at
     * the point of impact; types 15 and 18 keep the full vertical offset, the others half of it.
     */
    private void checkShotHits() {
        for (hitShotIndex = 0; hitShotIndex < MAX_SHOTS; hitShotIndex++) {
            if (shots[hitShotIndex].active) {
                for (targetIndex = 0; targetIndex < 25; targetIndex++) {
                    if (enemies[targetIndex].active
                            && !enemies[targetIndex].dying && player.active && !isFlying()
                            && absDiff(shots[hitShotIndex].x,
                            enemies[targetIndex].x)
                            <= shots[hitShotIndex].width + enemies[targetIndex].width
                            && absDiff(shots[hitShotIndex].y, enemies[targetIndex].y)
                            <= shots[hitShotIndex].height + enemies[targetIndex].height) {
                        shots[hitShotIndex].active = false;
                        damage = shots[hitShotIndex].damage;
                        enemies[targetIndex].health -= damage;
                        killEnemy();
                        if (!enemies[targetIndex].dying) {
                            enemies[targetIndex].hit = true;
                            enemies[targetIndex].hitState = 1;
                            enemies[targetIndex].hitTicks = 0;
                            enemies[targetIndex].hitOffsetX = shots[hitShotIndex].x - enemies[targetIndex].x;
                            enemies[targetIndex].hitOffsetY = (shots[hitShotIndex].y - enemies[targetIndex].y) / 2;
                            if (enemies[targetIndex].type == 15
                                    || enemies[targetIndex].type == 18) {
                                enemies[targetIndex].hitOffsetY = shots[hitShotIndex].y - enemies[targetIndex].y;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads enemies[targetIndex], so targetIndex must name the enemy being tested. Kinds 16, 17
     * and 19 are never hit by shots, breath, stream, column or lightning.
     */
    private boolean isFlying() {
        if (enemies[targetIndex].type == 16 || enemies[targetIndex].type == 17
                || enemies[targetIndex].type == 19) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs after health was lowered for enemies[targetIndex]. At zero or below the enemy is
     * counted, scored if the player is active, and marked dying. Nothing happens while the player
     * is dying.
     */
    private void killEnemy() {
        if (!player.dying && enemies[targetIndex].health <= 0) {
            killCount++;
            playMusic((short) 6);

            if (player.active) {

                // With settings[2] nonzero, kill points are scaled by 5/2 in integer math: 30
                // gives 75, and 15 gives 37.
                if (settings[2] == 0) {
                    player.score += enemies[targetIndex].score;
                } else {
                    player.score += enemies[targetIndex].score * 5 / 2;
                }

            }
            // Marking this enemy dying before the boss sweep keeps the sweep from counting it a
            // second time.
            enemies[targetIndex].dying = true;

            //Ghi nhan Boss da bi tieu diet
            if (enemies[targetIndex].special && enemies[targetIndex].type != 28) {
                // The sweep uses its own index so that targetIndex still points at the boss for the
                // item drop and link check that follow.
                for (int i = 0; i < 25; i++) {
                    if (enemies[i].active && !enemies[i].dying) {
                        killCount = killCount + 1;
                        enemies[i].dying = true;
                    }
                }
                for (int j = 0; j < 20; j++) {
                    if (bullets[j].active) {
                        bullets[j].active = false;
                    }
                }
                // Mid-bosses 5, 15 and 26 jump the scripted run past their loop. For stage 1 the
                // clock jumps to 875 and spawnIndex to 80, whose entry is 950. Types 6, 18 and 27
                // end the stage.
                if (enemies[targetIndex].type == 5) {
                    bossBeamActive = false;
                    spawnIndex = 80;
                    bossLoop = false;
                    levelClock = 875;
                } else if (enemies[targetIndex].type == 15) {
                    spawnIndex = 79;
                    bossLoop = false;
                    levelClock = 1001;
                } else if (enemies[targetIndex].type == 6 || enemies[targetIndex].type == 18 || enemies[targetIndex].type == 27) {
                    levelCleared = true;
                    finalLoop = false;
                } else if (enemies[targetIndex].type == 26) {
                    spawnIndex = 78;
                    bossLoop = false;
                    levelClock = 1080;
                }

            }

            //Quai vat tha vat pham
            if (enemies[targetIndex].item > 0) {
                dropPickups();
            }

            // A type 1 enemy owns one linked bullet from spawnBullets group 1. The bullet is
            // removed only if it still points back at this enemy, because its slot may have been
            // reused since.
            if (enemies[targetIndex].type ==  1) {
                if (bullets[enemies[targetIndex].link].link == targetIndex) {
                    bullets[enemies[targetIndex].link].active = false;
                }
            }
        }
    }

    /**
     * Drop codes 1 to 5 release that one item, 6 to 11 two items and 12 to 14 three, each into a
     * free pickup slot. If fewer slots are free, fewer items appear. Items 1 and 2 get width 4,
     * and scrolls 3 to 5 width 6.
     */
    private void dropPickups() {
        if (enemies[targetIndex].item < 6) {//1 vat pham
            for (pickupIndex = 0; pickupIndex < 5; pickupIndex++) {
                if (!pickups[pickupIndex].active) {
                    pickups[pickupIndex].spawn(enemies[targetIndex].x, enemies[targetIndex].y);
                    pickups[pickupIndex].item = enemies[targetIndex].item;

                    // A single drop goes left or right by the parity of animTick, and up on one
                    // value in three. A drop near the top edge is sent down.
                    pickups[pickupIndex].velX = animTick % 2 == 0 ? 3 : -3;
                    pickups[pickupIndex].velY = animTick % 3 == 0 ? -2 : 2;
                    if (pickups[pickupIndex].y < 5) {
                        pickups[pickupIndex].velY = 2;
                    }

                    if (pickups[pickupIndex].item <= 2) {
                        pickups[pickupIndex].width = 4;
                    } else {
                        pickups[pickupIndex].width = 6;
                    }
                    break;
                }
            }
        } else if (enemies[targetIndex].item < 12) {//2 vat pham
            dropCount = 0;
            for (pickupIndex = 0; pickupIndex < 5; pickupIndex++) {
                if (!pickups[pickupIndex].active) {
                    pickups[pickupIndex].spawn(enemies[targetIndex].x, enemies[targetIndex].y);
                    pickups[pickupIndex].velX = dropCount == 0 ? 3 : -3;
                    pickups[pickupIndex].velY = 2;

                    if (dropCount == 0) {
                        // Pairs: 6 gives items 2 and 1, 7 gives 1 and 3, 8 gives 1 and 4, 9 gives
                        // 1 and 5, 10 gives 2 and 4, and 11 gives 5 and 3. The first flies right
                        // and the second left.
                        switch (enemies[targetIndex].item) {
                            case 6:
                                pickups[pickupIndex].item = 2;
                                break;
                            case 7:
                                pickups[pickupIndex].item = 1;
                                break;
                            case 8:
                                pickups[pickupIndex].item = 1;
                                break;
                            case 9:
                                pickups[pickupIndex].item = 1;
                                break;
                            case 10:
                                pickups[pickupIndex].item = 2;
                                break;
                            case 11:
                                pickups[pickupIndex].item = 5;
                                break;
                        }
                    } else {
                        switch (enemies[targetIndex].item) {
                            case 6:
                                pickups[pickupIndex].item = 1;
                                break;
                            case 7:
                                pickups[pickupIndex].item = 3;
                                break;
                            case 8:
                                pickups[pickupIndex].item = 4;
                                break;
                            case 9:
                                pickups[pickupIndex].item = 5;
                                break;
                            case 10:
                                pickups[pickupIndex].item = 4;
                                break;
                            case 11:
                                pickups[pickupIndex].item = 3;
                                break;
                        }
                    }

                    if (pickups[pickupIndex].item <= 2) {
                        pickups[pickupIndex].width = 4;
                    } else {
                        pickups[pickupIndex].width = 6;
                    }
                    dropCount++;
                    if (dropCount == 2) {
                        break;
                    }
                }
            }
        } else {//3 vat pham
            dropCount = 0;
            for (pickupIndex = 0; pickupIndex < 5; pickupIndex++) {
                if (!pickups[pickupIndex].active) {
                    pickups[pickupIndex].spawn(enemies[targetIndex].x, enemies[targetIndex].y);
                    // Triples: 12 gives 4, 5 and 2, 13 gives 1, 2 and 3, and 14 gives 4, 1 and 2.
                    // They fly down-left, up-right and down-right.
                    pickups[pickupIndex].velX = dropCount == 0 ? -3 : 3;
                    pickups[pickupIndex].velY = dropCount == 1 ? -2 : 2;

                    if (dropCount == 0) {
                        switch (enemies[targetIndex].item) {
                            case 12:
                                pickups[pickupIndex].item = 4;
                                break;
                            case 13:
                                pickups[pickupIndex].item = 1;
                                break;
                            case 14:
                                pickups[pickupIndex].item = 4;
                                break;
                        }
                    } else if (dropCount == 1) {
                        switch (enemies[targetIndex].item) {
                            case 12:
                                pickups[pickupIndex].item = 5;
                                break;
                            case 13:
                                pickups[pickupIndex].item = 2;
                                break;
                            case 14:
                                pickups[pickupIndex].item = 1;
                                break;
                        }
                    } else {
                        switch (enemies[targetIndex].item) {
                            case 12:
                                pickups[pickupIndex].item = 2;
                                break;
                            case 13:
                                pickups[pickupIndex].item = 3;
                                break;
                            case 14:
                                pickups[pickupIndex].item = 2;
                                break;
                        }
                    }

                    if (pickups[pickupIndex].item <= 2) {
                        pickups[pickupIndex].width = 4;
                    } else {
                        pickups[pickupIndex].width = 6;
                    }
                    dropCount++;
                    if (dropCount == 3) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves each live pickup after bouncePickup has handled the edges. A pickup that has used up
     * its bounces is freed, and freeing one ends the pass for this frame.
     */
    private void updatePickups() {
        for (pickupIndex = 0; pickupIndex < 5; pickupIndex++) {
            if (pickups[pickupIndex].active) {
                bouncePickup();

                if (pickups[pickupIndex].deathTicks >= 7) {
                    pickups[pickupIndex].active = false;
                    return;
                } else {
                    pickups[pickupIndex].x += pickups[pickupIndex].velX;
                    pickups[pickupIndex].y += pickups[pickupIndex].velY;
                }
            }
        }
    }

    /**
     * Both axes are bounded to 0 to 128, checked before the move, so a pickup can pass an edge by
     * one step. The bottom edge always reflects and counts. Left, right and top only turn the
     * pickup inward, uncounted, until deathTicks reaches 2; after that they also reflect and count.
     * Example: two bottom bounces bring deathTicks to 2, from then on any edge counts, and the
     * seventh removes the pickup.
     */
    private void bouncePickup() {
        if (pickups[pickupIndex].x <= 0) {
            if (pickups[pickupIndex].deathTicks < 2) {
                pickups[pickupIndex].velX = 3;
            } else {
                pickups[pickupIndex].velX = 0 - pickups[pickupIndex].velX;
                pickups[pickupIndex].deathTicks++;
            }
        }
        if (pickups[pickupIndex].x >= 128) {
            if (pickups[pickupIndex].deathTicks < 2) {
                pickups[pickupIndex].velX = -3;
            } else {
                pickups[pickupIndex].velX = 0 - pickups[pickupIndex].velX;
                pickups[pickupIndex].deathTicks++;
            }
        }
        if (pickups[pickupIndex].y <= 0) {
            if (pickups[pickupIndex].deathTicks < 2) {
                pickups[pickupIndex].velY = 2;
            } else {
                pickups[pickupIndex].velY = 0 - pickups[pickupIndex].velY;
                pickups[pickupIndex].deathTicks++;
            }
        }
        if (pickups[pickupIndex].y >= 128) {
            pickups[pickupIndex].velY = 0 - pickups[pickupIndex].velY;
            pickups[pickupIndex].deathTicks++;
        }
    }

    /**
     * Player collisions. Enemy bullets are tested first, then body contact. Only the large enemy
     * types can touch the player, and never the types isFlying names.
     */
    private void checkCollisions() {
        //Cong thuc tinh dung ham abs toa do tuyet doi giua 2 diem
        //Xet va cham giua nguoi choi va dan cua quai
        for (bulletLoopIndex = 0; bulletLoopIndex < 20; bulletLoopIndex++) {
            if (bullets[bulletLoopIndex].active && player.active) {
                // While shieldActive is set, the player's extent is a fixed 12 on both axes, and bullets are
                // absorbed without costing hp.
                if (shieldActive) {
                    if (absDiff(bullets[bulletLoopIndex].x, player.x) <= bullets[bulletLoopIndex].width + 12 && absDiff(bullets[bulletLoopIndex].y, player.y) <= bullets[bulletLoopIndex].height + 12) {

                        if (bullets[bulletLoopIndex].kind == 4 || bullets[bulletLoopIndex].kind == 5 || bullets[bulletLoopIndex].kind == 7 || bullets[bulletLoopIndex].kind == 10) {
                            bullets[bulletLoopIndex].dying = true;
                        } else {
                            bullets[bulletLoopIndex].active = false;
                        }
                    }
                } else {
                    if (absDiff(bullets[bulletLoopIndex].x, player.x) <= bullets[bulletLoopIndex].width + player.width && absDiff(bullets[bulletLoopIndex].y, player.y) <= bullets[bulletLoopIndex].height + player.height) {
                        if (bullets[bulletLoopIndex].kind == 4 || bullets[bulletLoopIndex].kind == 5 || bullets[bulletLoopIndex].kind == 7 || bullets[bulletLoopIndex].kind == 10) {
                            bullets[bulletLoopIndex].dying = true;
                        } else {
                            bullets[bulletLoopIndex].active = false;
                        }

                        // invulnerable is set by damagePlayer. While it stays set, hits still use up
                        // bullets but cost no hp.
                        if (!invulnerable) {
                            // With settings[2] nonzero, each bullet hit costs one extra hp.
                            if (settings[2] == 0) {
                                player.health -= bullets[bulletLoopIndex].damage;
                            } else {
                                player.health -= bullets[bulletLoopIndex].damage + 1;
                            }

                            damagePlayer();
                            if (!player.dying) {
                                player.hit = true;
                                player.hitTicks = 0;
                                // Knockback is half the offset from player to bullet, truncated
                                // toward zero. An offset of (7, -4) gives hitOffsetX 3 and hitOffsetY -2.
                                player.hitOffsetX = (bullets[bulletLoopIndex].x - player.x) / 2;
                                player.hitOffsetY = (bullets[bulletLoopIndex].y - player.y) / 2;
                            }
                        }
                    }
                }
            }
        }

        for (targetIndex = 0; targetIndex < 25; targetIndex++) {
            //Lam cho quai vat mat
            if (enemies[targetIndex].active && player.active) {
                if (isFlying() || !isLargeEnemyType(enemies[targetIndex].type)) {
                    continue;
                }

                // Ramming costs the enemy player.damage, which is 2, on every overlapping frame.
                // With the shield up the player loses nothing, and the reach is 12 on each axis.
                if (shieldActive) {
                    if (absDiff(enemies[targetIndex].x, player.x) <= enemies[targetIndex].width + 12 && absDiff(enemies[targetIndex].y, player.y) <= enemies[targetIndex].height + 12) {
                        if (!enemies[targetIndex].dying) {
                            damage = player.damage;
                            enemies[targetIndex].health = enemies[targetIndex].health - damage;
                            killEnemy();

                        }
                    }
                } else {
                    if (absDiff(enemies[targetIndex].x, player.x) <= enemies[targetIndex].width + player.width && absDiff(enemies[targetIndex].y, player.y) <= enemies[targetIndex].height + player.height) {
                        if (!enemies[targetIndex].dying) {
                            damage = player.damage;
                            enemies[targetIndex].health = enemies[targetIndex].health - damage;
                            killEnemy();

                            // Contact damage is the enemy's damage field, which spawnSprite fills
                            // from its attackType argument: 2 for types 3 and 8, 3 for type 4 and
                            // 5 for type 6.
                            if (!invulnerable) {
                                player.health -= enemies[targetIndex].damage;

                                damagePlayer();

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called after the player's health was lowered, and starts 24 frames of invulnerability.
     * Health below 0 starts the death: the music stops, the score enters the high-score list,
     * record 2 is saved and ten explosions are queued with delays 1 to 9. Otherwise the hit costs
     * one power step, for example kind 4 (3-shot spread, size 2) drops to 3 (3-shot spread, size
     * 1).
     */
    private void damagePlayer() {
        if (!player.dying) {
            invulnerableTicks = 0;
            invulnerable = true;
            if (player.health < 0) {
                currentSound.stop();
                player.deathTicks = 0;
                player.dying = true;
                insertHighScore();
                saveProgress(1);
                spawnPlayerParticle(6, 5, 1, 3);
                spawnPlayerParticle(-2, -4, 1, 4);
                spawnPlayerParticle(5, -7, 3, 4);
                spawnPlayerParticle(-6, 3, 4, 3);
                spawnPlayerParticle(4, -8, 5, 4);
                spawnPlayerParticle(-4, -9, 6, 3);
                spawnPlayerParticle(7, 8, 6, 4);
                spawnPlayerParticle(-11, 9, 7, 4);
                spawnPlayerParticle(1, 1, 8, 3);
                spawnPlayerParticle(-1, -1, 9, 4);
            } else {
                if (player.kind > 0) {
                    player.kind--;

                }

            }
        }
    }

    /**
     * Collects pickups with a reach 4 pixels beyond plain overlap. The pickup's width is used on
     * both axes.
     */
    private void collectPickups() {
        if (player.active) {
            for (pickupIndex = 0; pickupIndex < 5; pickupIndex++) {
                if (pickups[pickupIndex].active) {
                    if (absDiff(pickups[pickupIndex].x, player.x) <= pickups[pickupIndex].width + player.width + 4 && absDiff(pickups[pickupIndex].y, player.y) <= pickups[pickupIndex].width + player.height + 4) {
                        if (player.active) {
                            pickups[pickupIndex].active = false;
                            playMusic((short) 1);

                            // An egg raises power only below 8. At 8 it is taken with no effect
                            // and no points. A bottle adds 8 health capped at 19: 5 becomes 13 and
                            // 12 becomes 19.
                            if (pickups[pickupIndex].item == 1 && player.kind < 8) {
                                player.score += 100;
                                player.flashing = true;
                                player.tick = 0;
                                player.kind++;
                                powerUpGlow = true;
                            } else if (pickups[pickupIndex].item == 2) {
                                player.score += 100;
                                player.flashing = true;
                                player.tick = 0;
                                if (player.health >= 11) {
                                    player.health = 19;
                                } else {
                                    player.health = player.health + 8;
                                }
                                healGlow = true;
                            } else if (pickups[pickupIndex].item >= 3 && pickups[pickupIndex].item <= 5) {
                                player.score += 200;
                                for (collectIndex = 0; collectIndex < 5; collectIndex++) {
                                    if (collectedItems[collectIndex] == 0) {
                                        collectedCount++;
                                        collectedItems[collectIndex] = pickups[pickupIndex].item;
                                        return;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Places shots from the enemy at animIndex into free slots of the 20-bullet pool. bulletSlots[0]
     * is the first free slot, and bulletSlots[1] onward hold further slots for multi-shot patterns.
     * Where a pattern sets placedCount, it ends as the number of shots placed, and the group
     * switch uses that count. bulletSlots needs at least 6 entries, because pattern 4 writes
     * bulletSlots[5]. If no slot is free, nothing is spawned or changed.
     */
    private void spawnBullets(int group, short pattern) {
        bulletSlots[0] = 0;
        while (bulletSlots[0] < 20) {
            if (!bullets[bulletSlots[0]].active) {
                switch (pattern) {

                    // Pattern 1 places one shot straight down. Group 1 starts it 8 pixels below
                    // the enemy instead of 5.
                    case 1:
                        if (group == 1) {
                            bullets[bulletSlots[0]].spawn(enemies[animIndex].x, enemies[animIndex].y + 8);
                        } else {
                            bullets[bulletSlots[0]].spawn(enemies[animIndex].x, enemies[animIndex].y + 5);
                        }
                        bullets[bulletSlots[0]].velX = 0;
                        bullets[bulletSlots[0]].velY = 1;
                        placedCount = 1;
                        if (group == 0) {
                            enemies[animIndex].attacking = false;
                        }
                        break;
                    // Pattern 2 places two shots diverging one pixel a frame to each side. They
                    // fall 5 a frame in stage 1 and 4 later, before the speed factor.
                    case 2:
                        bullets[bulletSlots[0]].spawn(enemies[animIndex].x, enemies[animIndex].y + 5);
                        bullets[bulletSlots[0]].velX = -1;
                        bullets[bulletSlots[0]].velY = currentStage == 1 ? 5 : 4;

                        placedCount = 1;
                        bulletSlots[placedCount] = bulletSlots[0] + 1;

                        // If the pool runs out before the pattern is complete, the shots already
                        // placed stay, and placedCount counts only those.
                        while (bulletSlots[placedCount] < 20) {
                            if (placedCount < 2) {
                                if (!bullets[bulletSlots[placedCount]].active) {
                                    bullets[bulletSlots[placedCount]].spawn(enemies[animIndex].x, enemies[animIndex].y + 5);
                                    bullets[bulletSlots[placedCount]].velX = 1;
                                    bullets[bulletSlots[placedCount]].velY = currentStage == 1 ? 5 : 4;

                                    bulletSlots[placedCount + 1] = bulletSlots[placedCount];
                                    placedCount++;
                                }
                            } else {
                                break;
                            }
                            bulletSlots[placedCount]++;
                        }
                        break;
                    // Pattern 3 places three shots falling 4, drifting left, straight and right.
                    case 3:
                        bullets[bulletSlots[0]].spawn(enemies[animIndex].x, enemies[animIndex].y + 5);
                        bullets[bulletSlots[0]].velX = -1;
                        bullets[bulletSlots[0]].velY = 4;

                        placedCount = 1;
                        bulletSlots[placedCount] = bulletSlots[0] + 1;

                        while (bulletSlots[placedCount] < 20) {
                            if (placedCount < 3) {
                                if (!bullets[bulletSlots[placedCount]].active) {
                                    bullets[bulletSlots[placedCount]].spawn(enemies[animIndex].x, enemies[animIndex].y + 5);
                                    if (placedCount == 1) {
                                        bullets[bulletSlots[placedCount]].velX = 0;
                                        bullets[bulletSlots[placedCount]].velY = 4;
                                    } else if (placedCount == 2) {
                                        bullets[bulletSlots[placedCount]].velX = 1;
                                        bullets[bulletSlots[placedCount]].velY = 4;
                                    }
                                    bulletSlots[placedCount + 1] = bulletSlots[placedCount];

                                    placedCount++;
                                }
                            } else {
                                break;
                            }
                            bulletSlots[placedCount]++;
                        }
                        break;
                    // Pattern 4 places five shots fanned from x speed -2 to 2, all falling 2.
                    case 4:
                        bullets[bulletSlots[0]].spawn(enemies[animIndex].x, enemies[animIndex].y + 5);
                        bullets[bulletSlots[0]].velX = -2;
                        bullets[bulletSlots[0]].velY = 2;

                        placedCount = 1;
                        bulletSlots[placedCount] = bulletSlots[0] + 1;

                        while (bulletSlots[placedCount] < 20) {
                            if (placedCount < 5) {
                                if (!bullets[bulletSlots[placedCount]].active) {
                                    bullets[bulletSlots[placedCount]].spawn(enemies[animIndex].x, enemies[animIndex].y + 5);
                                    if (placedCount == 1) {
                                        bullets[bulletSlots[placedCount]].velX = -1;
                                        bullets[bulletSlots[placedCount]].velY = 2;
                                    } else if (placedCount == 2) {
                                        bullets[bulletSlots[placedCount]].velX = 0;
                                        bullets[bulletSlots[placedCount]].velY = 2;
                                    } else if (placedCount == 3) {
                                        bullets[bulletSlots[placedCount]].velX = 1;
                                        bullets[bulletSlots[placedCount]].velY = 2;
                                    } else if (placedCount == 4) {
                                        bullets[bulletSlots[placedCount]].velX = 2;
                                        bullets[bulletSlots[placedCount]].velY = 2;
                                    }
                                    bulletSlots[placedCount + 1] = bulletSlots[placedCount];
                                    placedCount++;
                                }
                            } else {
                                break;
                            }
                            bulletSlots[placedCount]++;
                        }
                        break;
                    // Pattern 5 places one shot aimed at the player through aimBullet. In stages 2
                    // and 3, group 27 starts it 10 pixels low.
                    case 5:
                        placedCount = 0;
                        if (currentStage == 1) {
                            bullets[bulletSlots[placedCount]].spawn(enemies[animIndex].x, enemies[animIndex].y + 5);
                        } else {
                            if (group == 27) {
                                bullets[bulletSlots[placedCount]].spawn(enemies[animIndex].x, enemies[animIndex].y + 10);
                            } else {
                                bullets[bulletSlots[placedCount]].spawn(enemies[animIndex].x, enemies[animIndex].y);
                            }
                        }

                        aimBullet(player.x - enemies[animIndex].x, player.y - enemies[animIndex].y - 5);
                        placedCount = 1;
                        break;
                    // Pattern 6 places two shots 10 pixels left and right of the enemy. Both are
                    // aimed from the enemy centre, so they fly parallel.
                    case 6:
                        enemies[animIndex].attacking = false;
                        placedCount = 0;
                        bullets[bulletSlots[placedCount]].spawn(enemies[animIndex].x - 10, enemies[animIndex].y);
                        aimBullet(player.x - enemies[animIndex].x, player.y - enemies[animIndex].y);
                        placedCount = 1;

                        bulletSlots[placedCount] = bulletSlots[0] + 1;

                        while (bulletSlots[placedCount] < 20) {
                            if (placedCount < 2) {
                                if (!bullets[bulletSlots[placedCount]].active) {
                                    bullets[bulletSlots[placedCount]].spawn(enemies[animIndex].x + 10, enemies[animIndex].y);
                                    aimBullet(player.x - enemies[animIndex].x, player.y - enemies[animIndex].y);

                                    bulletSlots[placedCount + 1] = bulletSlots[placedCount];
                                    placedCount++;
                                }

                            } else {
                                break;
                            }
                            bulletSlots[placedCount]++;
                        }
                        break;
                    // Pattern 7 places no bullet. It starts the stage 1 beam, which advancePhase
                    // times and tests.
                    case 7:
                        bossBeamActive = true;
                        beamLength = 0;

                        break;
                    // Patterns 10, 12 and 14 start a turning shot facing down (dir 0), and
                    // aimSprite turns it one step toward the player at once. Later re-aiming in
                    // updateSprites depends on the kind the group switch gives it.
                    case 10:
                        bullets[bulletSlots[0]].spawn(enemies[animIndex].x, enemies[animIndex].y + 10);
                        bullets[bulletSlots[0]].dir = 0;
                        aimSprite(player.x - enemies[animIndex].x, player.y - enemies[animIndex].y - 10, bulletSlots[0]);
                        placedCount = 1;
                        break;
                    // Pattern 11 uses the eight-direction aim. It starts the shot 16 pixels above
                    // the enemy unless the enemy's variant is 1.
                    case 11:
                        placedCount = 0;
                        bullets[bulletSlots[placedCount]].spawn(enemies[animIndex].x, enemies[animIndex].variant == 1 ? enemies[animIndex].y : enemies[animIndex].y - 16);
                        bullets[bulletSlots[placedCount]].dir = 0;
                        aimSpriteEightWay(player.x - enemies[animIndex].x, enemies[animIndex].variant == 1 ? player.y - enemies[animIndex].y : player.y - enemies[animIndex].y + 16, bulletSlots[0]);
                        placedCount = 1;
                        break;
                    case 12:
                        bullets[bulletSlots[0]].spawn(enemies[animIndex].x, enemies[animIndex].y);
                        bullets[bulletSlots[0]].dir = 0;
                        aimSprite(player.x - enemies[animIndex].x, player.y - enemies[animIndex].y, bulletSlots[0]);
                        placedCount = 1;
                        break;
                    // Pattern 13 steps the enemy's link counter through 0 to 9 on each shot, so
                    // setSpriteSpeed sweeps successive shots from down-left to down-right and
                    // back.
                    case 13:
                        placedCount = 0;
                        bullets[bulletSlots[placedCount]].spawn(enemies[animIndex].x, enemies[animIndex].y);
                        enemies[animIndex].link = (enemies[animIndex].link + 1) % 10;
                        setSpriteSpeed(enemies[animIndex].link);
                        placedCount = 1;
                        break;
                    case 14:
                        bullets[bulletSlots[0]].spawn(enemies[animIndex].x, enemies[animIndex].y + 5);
                        bullets[bulletSlots[0]].dir = 0;
                        aimSprite(player.x - enemies[animIndex].x, player.y - enemies[animIndex].y - 5, bulletSlots[0]);
                        placedCount = 1;
                        break;
                    case 15:
                        // Patterns 15 and 16 start their shot at a fixed point on the top edge
                        // instead of at the enemy.
                        bullets[bulletSlots[0]].spawn(45, 0);
                        bullets[bulletSlots[0]].dir = 0;
                        aimSpriteEightWay(player.x - enemies[animIndex].x, player.y - enemies[animIndex].y, bulletSlots[0]);
                        break;
                    case 16:
                        bullets[bulletSlots[0]].spawn(131, 0);
                        bullets[bulletSlots[0]].dir = 0;
                        aimSpriteEightWay(player.x - enemies[animIndex].x, player.y - enemies[animIndex].y, bulletSlots[0]);
                        break;
                    case 17:
                        // knockbackIndex walks through the ten entries of knockbackTable and wraps back to
                        // 0, so successive shots start at different x offsets from the enemy.
                        bullets[bulletSlots[0]].spawn(enemies[animIndex].x + knockbackTable[knockbackIndex], enemies[animIndex].y + 5);
                        bullets[bulletSlots[0]].velX = 0;
                        bullets[bulletSlots[0]].velY = 1;
                        knockbackIndex++;
                        if (knockbackIndex > 9) {
                            knockbackIndex = 0;
                        }
                        break;
                    default:
                        break;
                }

                // Groups with a loop set parameters for every shot placed. The other groups set
                // them only for bulletSlots[0].
                paramIndex = 0;
                // Group switch. group is the enemy's type byte from levelData. kind chooses the
                // drawing and the behaviour in updateSprites and drawBullets, and tick is reset
                // for kinds that count frames.
                switch (group) {
                    case 0:
                        setBulletParams(3, 6, 6, 6, 0);
                        break;
                    case 1:
                        setBulletParams(4, 6, 7, 5, 1);
                        // Links the bullet and the enemy both ways. killEnemy uses the link to
                        // remove the bullet with its owner.
                        bullets[bulletSlots[0]].link = animIndex;
                        enemies[animIndex].link = bulletSlots[0];
                        break;
                    case 2:
                        while (paramIndex < placedCount) {
                            setBulletParams(2, 3, 3, 1, 2);
                            paramIndex++;
                        }
                        break;
                    case 3:
                        setBulletParams(2, 3, 3, 6, 2);
                        break;
                    case 4:
                        while (paramIndex < placedCount) {
                            setBulletParams(4, 5, 5, 2, 3);
                            bullets[bulletSlots[paramIndex]].tick = 0;
                            paramIndex++;
                        }
                        break;
                    case 6:
                        // Group 6 sets parameters only for pattern 4 shots.
                        if (pattern == 0x04) {
                            while (paramIndex < placedCount) {
                                setBulletParams(4, 3, 3, 2, 2);
                                paramIndex++;
                            }
                        }
                        break;
                    case 7:
                    case 8:
                        setBulletParams(2, 3, 3, 2, 2);
                        break;
                    case 11:
                    case 17:
                        setBulletParams(5, 3, 3, 2, 4);
                        bullets[bulletSlots[0]].tick = 0;
                        break;
                    case 12:
                        setBulletParams(5, 10, 10, 2, 5);
                        bullets[bulletSlots[0]].tick = 0;
                        break;
                    case 13:
                        setBulletParams(3, 3, 3, 7, 2);
                        break;
                    case 14:
                    case 51:
                        while (paramIndex < placedCount) {
                            setBulletParams(3, 3, 3, 2, 2);
                            paramIndex++;
                        }
                        break;
                    case 16:
                    case 25:
                    case 28:
                        setBulletParams(4, 3, 3, 3, 2);
                        break;
                    case 19:
                        setBulletParams(4, 3, 3, 1, 2);
                        break;
                    case 20:
                        setBulletParams(3, 3, 3, 2, 4);
                        bullets[bulletSlots[0]].tick = 0;
                        break;
                    case 21:
                    case 23:
                    case 24:
                        setBulletParams(5, 3, 3, 2, 2);
                        break;
                    case 22:
                        setBulletParams(5, 6, 6, 2, 0);
                        break;
                    case 26:
                        setBulletParams(8, 5, 5, 2, 0x06);
                        bullets[bulletSlots[0]].variant = 0;
                        bullets[bulletSlots[0]].tick = 0;
                        break;
                    case 27:
                        // Group 27 gives aimed pattern 5 shots the plain kind 2. Every other
                        // pattern becomes a turning kind 7 with its tick reset.
                        if (pattern == 0x05) {
                            setBulletParams(2, 3, 3, 2, 2);
                        } else {
                            setBulletParams(6, 8, 8, 2, 7);
                            bullets[bulletSlots[0]].tick = 0;
                        }
                        break;
                }
                break;
            }

            bulletSlots[0]++;
        }
    }

    /**
     * Writes to slot bulletSlots[paramIndex], so callers set paramIndex first. kind becomes the bullet's kind, which
     * checkCollisions tests for 4, 5, 7 and 10. Groups 11 and 17 give 4, group 12 gives 5, and
     * group 27 outside pattern 5 gives 7.
     */
    private void setBulletParams(int damage, int width, int height, int delay, int kind) {
        // The argument called delay is stored in speed, and updateSprites multiplies it into the
        // velocity each frame. Pattern 1 with group 0 therefore moves 6 * 1 = 6 pixels down a
        // frame.
        bullets[bulletSlots[paramIndex]].damage = damage;
        bullets[bulletSlots[paramIndex]].width = width;
        bullets[bulletSlots[paramIndex]].height = height;
        bullets[bulletSlots[paramIndex]].speed = delay;
        bullets[bulletSlots[paramIndex]].kind = kind;
    }

    /**
     * Snaps the direction to the player onto one of five speed pairs per quadrant, chosen by the
     * ratio deltaY/deltaX, then restores the signs. It writes to slot bulletSlots[placedCount], so
     * callers set placedCount first. Example: deltaX -10, deltaY 8 gives 8 < 60, 24 < 50 and 40
     * >= 30, so (2, 2), which becomes (-2, 2). With both deltas 0 the shot goes straight down at
     * (0, 3).
     */
    private void aimBullet(int deltaX, int deltaY) {
        if (deltaX < 0) {
            dirX = -1;
            deltaX = 0 - deltaX;
        } else {
            dirX = 1;
        }

        if (deltaY < 0) {
            dirY = -1;
            deltaY = 0 - deltaY;
        } else {
            dirY = 1;
        }
        if (deltaY >= 6 * deltaX) {
            bullets[bulletSlots[placedCount]].velX = 0;
            bullets[bulletSlots[placedCount]].velY = 3;
        } else if (3 * deltaY >= 5 * deltaX) {
            bullets[bulletSlots[placedCount]].velX = 1;
            bullets[bulletSlots[placedCount]].velY = 3;
        } else if (5 * deltaY >= 3 * deltaX) {
            bullets[bulletSlots[placedCount]].velX = 2;
            bullets[bulletSlots[placedCount]].velY = 2;
        } else if (6 * deltaY >= deltaX) {
            bullets[bulletSlots[placedCount]].velX = 3;
            bullets[bulletSlots[placedCount]].velY = 1;
        } else {
            bullets[bulletSlots[placedCount]].velX = 3;
            bullets[bulletSlots[placedCount]].velY = 0;
        }

        bullets[bulletSlots[placedCount]].velX = bullets[bulletSlots[placedCount]].velX * dirX;
        bullets[bulletSlots[placedCount]].velY = bullets[bulletSlots[placedCount]].velY * dirY;
    }     // animation data per sprite type

    //turns a bullet one step towards (dx, dy), using 12 directions, and sets its velocity
    private void aimSprite(int dx, int dy, int index) {
        // Direction indices go round in twelve steps: 0 is down, 3 left, 6 up and 9 right. The
        // target is found in the first quadrant and mirrored into the right one, then the bullet
        // turns one step the shorter way. Example: dir 0 with target 3 becomes 1, and dir 0 with
        // target 9 becomes 11.
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else dirX = 1;
        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else dirY = 1;
        // direction for the first quadrant
        if (dy >= dx * 5)
            bullets[index].targetDir = 0;
        else if (dy >= dx)
            bullets[index].targetDir = 11;
        else if (dy * 5 >= dx)
            bullets[index].targetDir = 10;
        else
            bullets[index].targetDir = 9;
        if (dirX == -1) bullets[index].targetDir = (12 - bullets[index].targetDir) % 12;    // mirror for negative x
        if (dirY == -1) bullets[index].targetDir = (12 - bullets[index].targetDir + 6) % 12;  // mirror for negative y
        if (bullets[index].dir != bullets[index].targetDir)    // turn only one step per call
            if (bullets[index].dir < 6)
                if (((bullets[index].dir + 6) % 12 > bullets[index].targetDir) && (bullets[index].dir < bullets[index].targetDir))
                    bullets[index].targetDir = (bullets[index].dir + 1) % 12;
                else bullets[index].targetDir = (bullets[index].dir + 11) % 12;
            else if (((bullets[index].dir + 6) % 12 <= bullets[index].targetDir) && (bullets[index].dir >= bullets[index].targetDir))
                bullets[index].targetDir = (bullets[index].dir + 11) % 12;
            else bullets[index].targetDir = (bullets[index].dir + 1) % 12;
        // dir now holds the turned heading, which the next call turns from.
        bullets[index].dir = bullets[index].targetDir;

        switch (bullets[index].targetDir) // velocity for the new direction
        {
            case 0:
                bullets[index].velX = 0;
                bullets[index].velY = 3;
                break;
            case 1:
                bullets[index].velX = -1;
                bullets[index].velY = 2;
                break;
            case 2:
                bullets[index].velX = -2;
                bullets[index].velY = 1;
                break;
            case 3:
                bullets[index].velX = -3;
                bullets[index].velY = 0;
                break;
            case 4:
                bullets[index].velX = -2;
                bullets[index].velY = -1;
                break;
            case 5:
                bullets[index].velX = -1;
                bullets[index].velY = -2;
                break;
            case 6:
                bullets[index].velX = 0;
                bullets[index].velY = -3;
                break;
            case 7:
                bullets[index].velX = 1;
                bullets[index].velY = -2;
                break;
            case 8:
                bullets[index].velX = 2;
                bullets[index].velY = -1;
                break;
            case 9:
                bullets[index].velX = 3;
                bullets[index].velY = 0;
                break;
            case 10:
                bullets[index].velX = 2;
                bullets[index].velY = 1;
                break;
            case 11:
                bullets[index].velX = 1;
                bullets[index].velY = 2;
                break;
            default:
                break;
        }
    }

    //turns a bullet one step towards (dx, dy), using 8 directions, and sets its velocity
    private void aimSpriteEightWay(int dx, int dy, int index) {
        // Eight-direction version: 0 is down, 2 left, 4 up and 6 right. Thresholds at the ratios 5
        // / 2 and 2 / 5 split the quadrant into down, diagonal and sideways, and the bullet turns
        // one step per call as in aimSprite.
        if (dx < 0) {
            dirX = -1;
            dx = 0 - dx;
        } else dirX = 1;
        if (dy < 0) {
            dirY = -1;
            dy = 0 - dy;
        } else dirY = 1;
        // direction for the first quadrant
        if (dy * 2 >= dx * 5)
            bullets[index].targetDir = 0;
        else if (dy * 5 >= dx * 2)
            bullets[index].targetDir = 7;
        else bullets[index].targetDir = 6;
        bullets[index].velX *= dirX;
        bullets[index].velY *= dirY;
        if (dirX == -1) bullets[index].targetDir = (8 - bullets[index].targetDir) % 8;  // mirror for negative x
        if (dirY == -1) bullets[index].targetDir = (8 - bullets[index].targetDir + 4) % 8;  // mirror for negative y
        if (bullets[index].dir != bullets[index].targetDir)    // turn only one step per call
            if (bullets[index].dir < 4)
                if (((bullets[index].dir + 4) % 8 > bullets[index].targetDir) && (bullets[index].dir < bullets[index].targetDir))
                    bullets[index].targetDir = (bullets[index].dir + 1) % 8;
                else bullets[index].targetDir = (bullets[index].dir + 7) % 8;
            else if (((bullets[index].dir + 4) % 8 <= bullets[index].targetDir) && (bullets[index].dir >= bullets[index].targetDir))
                bullets[index].targetDir = (bullets[index].dir + 7) % 8;
            else bullets[index].targetDir = (bullets[index].dir + 1) % 8;
        bullets[index].dir = bullets[index].targetDir;

        switch (bullets[index].targetDir) // velocity for the new direction
        {
            case 0:
                bullets[index].velX = 0;
                bullets[index].velY = 3;
                break;
            case 1:
                bullets[index].velX = -2;
                bullets[index].velY = 2;
                break;
            case 2:
                bullets[index].velX = -3;
                bullets[index].velY = 0;
                break;
            case 3:
                bullets[index].velX = -2;
                bullets[index].velY = -2;
                break;
            case 4:
                bullets[index].velX = 0;
                bullets[index].velY = -3;
                break;
            case 5:
                bullets[index].velX = 2;
                bullets[index].velY = -2;
                break;
            case 6:
                bullets[index].velX = 3;
                bullets[index].velY = 0;
                break;
            case 7:
                bullets[index].velX = 2;
                bullets[index].velY = 2;
                break;
            default:
                break;
        }
    }

    //sets a fixed velocity for the bullet selected by placedCount
    private void setSpriteSpeed(int type) {
        // The ten link values sweep a fan: 0 is (-6, 6), 1 to 4 swing right through (-3, 8), (-1,
        // 9), (1, 9) and (3, 8), 5 is (6, 6), and 6 to 9 come back. It writes the slot at
        // bulletSlots[placedCount].
        switch (type) {
            case 0:
                bullets[bulletSlots[placedCount]].velX = -6;
                bullets[bulletSlots[placedCount]].velY = 6;
                break;
            case 1:
            case 9:
                bullets[bulletSlots[placedCount]].velX = -3;
                bullets[bulletSlots[placedCount]].velY = 8;
                break;
            case 2:
            case 8:
                bullets[bulletSlots[placedCount]].velX = -1;
                bullets[bulletSlots[placedCount]].velY = 9;
                break;
            case 3:
            case 7:
                bullets[bulletSlots[placedCount]].velX = 1;
                bullets[bulletSlots[placedCount]].velY = 9;
                break;
            case 4:
            case 6:
                bullets[bulletSlots[placedCount]].velX = 3;
                bullets[bulletSlots[placedCount]].velY = 8;
                break;
            case 5:
                bullets[bulletSlots[placedCount]].velX = 6;
                bullets[bulletSlots[placedCount]].velY = 6;
                break;
            default:
                break;
        }
    }

    //performs a single cycle of bullet movement
    private void updateSprites() {
        // Per-frame bullet update. Kinds 4, 5 and 7 can be shot down by player shots and re-aim
        // every 5 ticks: kind 5 only at ticks 5 and 10, the others until tick 60. Kind 6 grows and
        // shrinks over 46 ticks and then vanishes. Every live bullet then moves by speed times
        // velocity and is freed once outside 0 to 128.
        for (spriteLoopIndex = 0; spriteLoopIndex < 20; spriteLoopIndex++) {
            if (bullets[spriteLoopIndex].active) {
                // A hooked bullet slides down 1 px on frames where scrolled is set.
                if (bullets[spriteLoopIndex].dying && scrolled) ++bullets[spriteLoopIndex].y;
                if ((bullets[spriteLoopIndex].kind == 4) || (bullets[spriteLoopIndex].kind == 5) || (bullets[spriteLoopIndex].kind == 7)) { // aiming bullets
                    if (bullets[spriteLoopIndex].dying) continue;   // a hooked bullet no longer moves on its own
                    for (int j = 0; j < MAX_SHOTS; j++) {
                        if (shots[j].active && player.active &&
                                (absDiff(bullets[spriteLoopIndex].x, shots[j].x)
                                        <= bullets[spriteLoopIndex].width + shots[j].width + 2) &&
                                (absDiff(bullets[spriteLoopIndex].y, shots[j].y)
                                        <= bullets[spriteLoopIndex].height + shots[j].height + 2)) {  // sizes of both + 2px tolerance
                            bullets[spriteLoopIndex].dying = true;
                            shots[j].active = false;
                        }
                    }
                    ++bullets[spriteLoopIndex].tick;
                    if (bullets[spriteLoopIndex].kind == 4) {
                        if (bullets[spriteLoopIndex].tick % 5 == 0 && bullets[spriteLoopIndex].tick < 60 &&
                                player.active) {  // re-aim at the player every 5 ticks
                            aimSprite(player.x - bullets[spriteLoopIndex].x, player.y - bullets[spriteLoopIndex].y, spriteLoopIndex);
                        }
                    } else if (bullets[spriteLoopIndex].kind == 5) {
                        if (bullets[spriteLoopIndex].tick % 5 == 0 && bullets[spriteLoopIndex].tick < 12 && player.active) {
                            aimSpriteEightWay(player.x - bullets[spriteLoopIndex].x, player.y - bullets[spriteLoopIndex].y, spriteLoopIndex);
                        }
                    } else if (bullets[spriteLoopIndex].kind == 7) {
                        if (bullets[spriteLoopIndex].tick % 5 == 0 && bullets[spriteLoopIndex].tick < 60 &&
                                player.active) {
                            aimSpriteEightWay(player.x - bullets[spriteLoopIndex].x, player.y - bullets[spriteLoopIndex].y, spriteLoopIndex);
                        }
                    }
                } else if (bullets[spriteLoopIndex].kind == 6) { // changes image and size over time, disappears after max time
                    // The kind 6 blast. variant picks the image in drawBullets, and width and
                    // height set the hit box, which peaks at 14 between ticks 28 and 34.
                    if (bullets[spriteLoopIndex].tick < 15) bullets[spriteLoopIndex].variant = 0;
                    else if (bullets[spriteLoopIndex].tick < 22) bullets[spriteLoopIndex].variant = 1;
                    else if (bullets[spriteLoopIndex].tick < 25) {
                        bullets[spriteLoopIndex].width = 7;
                        bullets[spriteLoopIndex].height = 7;
                        bullets[spriteLoopIndex].variant = 2;
                    } else if (bullets[spriteLoopIndex].tick < 28) {
                        bullets[spriteLoopIndex].width = 9;
                        bullets[spriteLoopIndex].height = 9;
                        bullets[spriteLoopIndex].variant = 3;
                    } else if (bullets[spriteLoopIndex].tick < 35) {
                        bullets[spriteLoopIndex].width = 14;
                        bullets[spriteLoopIndex].height = 14;
                        bullets[spriteLoopIndex].variant = 4;
                    } else if (bullets[spriteLoopIndex].tick < 40) {
                        bullets[spriteLoopIndex].width = 12;
                        bullets[spriteLoopIndex].height = 12;
                        bullets[spriteLoopIndex].variant = 5;
                    } else if (bullets[spriteLoopIndex].tick < 43) {
                        bullets[spriteLoopIndex].width = 9;
                        bullets[spriteLoopIndex].height = 9;
                        bullets[spriteLoopIndex].variant = 6;
                    } else if (bullets[spriteLoopIndex].tick < 46) bullets[spriteLoopIndex].variant = 7;
                    else bullets[spriteLoopIndex].active = false;
                    ++bullets[spriteLoopIndex].tick;
                }
                // Bounds are checked before the move, so a bullet is drawn at most once beyond the
                // edge before it is freed.
                if (bullets[spriteLoopIndex].y > 128 || bullets[spriteLoopIndex].x < 0 || bullets[spriteLoopIndex].x > 128 || bullets[spriteLoopIndex].y < 0) {
                    bullets[spriteLoopIndex].active = false;
                } else {
                    bullets[spriteLoopIndex].x += bullets[spriteLoopIndex].speed * bullets[spriteLoopIndex].velX;
                    bullets[spriteLoopIndex].y += bullets[spriteLoopIndex].speed * bullets[spriteLoopIndex].velY;
                }
            }
        }
    }

    //moves an enemy according to its animation data and sets its image
    private void animateSprite() {
        // loop back within the animation while the special behaviour lasts
        if (enemies[animIndex].special) {
            // In stage 1, during the mid-boss loop, steps past 9 return to step 2, and during the
            // final loop steps past 10 return to step 3. Stage 3 uses 8 and 5, and stage 2 has its
            // own limits for types 16 and 19. Rewinding keeps a special enemy from reaching its
            // last step and leaving.
            if (currentStage == 1) {
                if (bossLoop && enemies[animIndex].step > 9) {
                    enemies[animIndex].step = 2;
                    enemies[animIndex].stepTicks = 0;
                } else if (finalLoop && enemies[animIndex].step > 10) {
                    enemies[animIndex].step = 3;
                    enemies[animIndex].stepTicks = 0;
                }
            } else if (currentStage == 2) {
                if (enemies[animIndex].type == 16) {
                    if (enemies[animIndex].step > 4) {
                        enemies[animIndex].step = 2;
                        enemies[animIndex].stepTicks = 0;
                    }
                } else if (enemies[animIndex].type == 19) {
                    if (enemies[animIndex].step > 6) {
                        enemies[animIndex].step = 2;
                        enemies[animIndex].stepTicks = 0;
                    }
                } else if (enemies[animIndex].step > 3) {
                    enemies[animIndex].step = 2;
                    enemies[animIndex].stepTicks = 0;
                }
            } else if (currentStage == 3) {
                if (bossLoop && enemies[animIndex].step > 8) {
                    enemies[animIndex].step = 2;
                    enemies[animIndex].stepTicks = 0;
                } else if (finalLoop && enemies[animIndex].step > 5) {
                    enemies[animIndex].step = 2;
                    enemies[animIndex].stepTicks = 0;
                }
            }
        }

        // each step of a type's data holds three bytes: movement, duration, spawn
        moveType = levelData[enemies[animIndex].kind][3 * (enemies[animIndex].step) + 0 + 2];
        stepDuration = levelData[enemies[animIndex].kind][3 * (enemies[animIndex].step) + 1 + 2];
        stepSpawn = levelData[enemies[animIndex].kind][3 * (enemies[animIndex].step) + 2 + 2];
        // The group is column 3, the same byte spawnEnemies used as the enemy type, so the group
        // switch below and spawnBullets both key on the type.
        enemyGroup = levelData[enemies[animIndex].kind][3];
        lastStep = levelData[enemies[animIndex].kind][2];

        // A step lasts stepDuration + 1 frames. On the frame stepTicks equals the duration, the
        // step's bullet pattern fires, the step advances and stepTicks restarts at 0. After the
        // last step the enemy just deactivates, with no score and no explosion.
        if (enemies[animIndex].stepTicks == stepDuration) {
            if (stepSpawn != 0) spawnBullets(enemyGroup, stepSpawn);
            if (enemies[animIndex].step == lastStep) {
                enemies[animIndex].active = false;
                return;
            } else {
                ++enemies[animIndex].step;
                enemies[animIndex].stepTicks = -1;
            }
        }
        ++enemies[animIndex].stepTicks;

        // Per-group state taken from the current move type: attacking flags for groups 0 and 4,
        // and image variants for groups 12, 24, 23 and 51, which drawEnemies reads.
        switch (enemyGroup) {
            case 0: {
                if (moveType == 27) enemies[animIndex].attacking = true;
                else enemies[animIndex].attacking = false;
            }
            break;
            case 1: {
                // Group 1 on move type 26 drops 5 pixels a frame and skips the normal movement.
                if (moveType == 26) {
                    enemies[animIndex].y += 5;
                    return;
                }
            }
            break;
            case 4: {
                if (moveType == 38 && enemies[animIndex].stepTicks != 0) enemies[animIndex].attacking = true;
                else enemies[animIndex].attacking = false;
            }
            break;
            case 12: {
                if (moveType == 30) {
                    enemies[animIndex].variant = 1;
                } else if (moveType == 31) {
                    enemies[animIndex].variant = 2;
                } else if (moveType == 32) {
                    enemies[animIndex].variant = 3;
                }
            }
            break;
            case 24: {
                switch (moveType) {
                    case 9:
                        enemies[animIndex].variant = 6;
                        break;
                    case 10:
                        enemies[animIndex].variant = 2;
                        break;
                    case 11:
                        enemies[animIndex].variant = 0;
                        break;
                    case 12:
                        enemies[animIndex].variant = 4;
                        break;
                    case 13:
                        enemies[animIndex].variant = 7;
                        break;
                    case 14:
                        enemies[animIndex].variant = 1;
                        break;
                    case 15:
                        enemies[animIndex].variant = 5;
                        break;
                    case 16:
                        enemies[animIndex].variant = 3;
                        break;
                    default:
                        break;
                }
            }
            break;
            case 23:
            case 51: {
                if (moveType == 11) enemies[animIndex].variant = 0;
                else if (moveType == 33) enemies[animIndex].variant = 1;
                else enemies[animIndex].variant = 2;
            }
            break;
        }
        // actual movement
        if ((bossLoop || finalLoop || levelCleared) &&
                (moveType <= 8 || moveType == 27)) --enemies[animIndex].y;
        // Move types up to 8 and type 27 carry a 1-pixel downward drift with the scrolling
        // background. While the screen stands still (boss loops or a cleared stage) the pre-step
        // just above removes it, and types 0 and 1 add 1 back, so no move type drifts then.
        switch (moveType) {
            case 0:
                enemies[animIndex].x += (enemies[animIndex].speed); // right
                if (bossLoop || finalLoop || levelCleared) ++enemies[animIndex].y;
                break;
            case 1:
                enemies[animIndex].x -= (enemies[animIndex].speed); // left
                if (bossLoop || finalLoop || levelCleared) ++enemies[animIndex].y;
                break;
            case 2:
            case 30:
            case 31:
            case 32:
                enemies[animIndex].y += (enemies[animIndex].speed); // down
                ++enemies[animIndex].y;
                break;
            case 3:
                enemies[animIndex].y -= (enemies[animIndex].speed); // up
                ++enemies[animIndex].y;
                break;
            case 4:
                enemies[animIndex].x += (enemies[animIndex].speed - 1); // down + right
                enemies[animIndex].y += (enemies[animIndex].speed - 1);
                ++enemies[animIndex].y;
                break;
            case 5:
                enemies[animIndex].x -= (enemies[animIndex].speed - 1); // down + left
                enemies[animIndex].y += (enemies[animIndex].speed - 1);
                ++enemies[animIndex].y;
                break;
            case 6:
                enemies[animIndex].x += (enemies[animIndex].speed - 1); // up + right
                enemies[animIndex].y -= (enemies[animIndex].speed - 1);
                ++enemies[animIndex].y;
                break;
            case 7:
                enemies[animIndex].x -= (enemies[animIndex].speed - 1); // up + left
                enemies[animIndex].y -= (enemies[animIndex].speed - 1);
                ++enemies[animIndex].y;
                break;
            case 8:
            case 34:
                ++enemies[animIndex].y;
                break;
            case 9:
                enemies[animIndex].x += ((enemies[animIndex].speed)); // right
                break;
            case 10:
                enemies[animIndex].x -= ((enemies[animIndex].speed)); // left
                break;
            case 11:
                enemies[animIndex].y += ((enemies[animIndex].speed)); // down
                break;
            case 12:
                enemies[animIndex].y -= ((enemies[animIndex].speed)); // up
                break;
            case 13:
                enemies[animIndex].x += (enemies[animIndex].speed - 1); // down + right
                enemies[animIndex].y += (enemies[animIndex].speed - 1);
                break;
            case 14:
                enemies[animIndex].x -= (enemies[animIndex].speed - 1); // down + left
                enemies[animIndex].y += (enemies[animIndex].speed - 1);
                break;
            case 15:
                enemies[animIndex].x += (enemies[animIndex].speed - 1); // up + right
                enemies[animIndex].y -= (enemies[animIndex].speed - 1);
                break;
            case 16:
                enemies[animIndex].x -= (enemies[animIndex].speed - 1); // up + left
                enemies[animIndex].y -= (enemies[animIndex].speed - 1);
                break;
            // Move types 17 and 38 turn the animation counter four steps a frame; for 17 only
            // group 4 does.
            case 17: {
                if (enemyGroup == 4) {
                    enemies[animIndex].tick = (enemies[animIndex].tick + 4) % 16;
                }
            }
            break;
            case 18:   // uneven diagonals
                enemies[animIndex].x += (enemies[animIndex].speed - 3);
                enemies[animIndex].y += (enemies[animIndex].speed - 1);
                break;
            case 19:
                enemies[animIndex].x += (enemies[animIndex].speed - 1);
                enemies[animIndex].y += (enemies[animIndex].speed - 3);
                break;
            case 20:
                enemies[animIndex].x -= (enemies[animIndex].speed - 3);
                enemies[animIndex].y += (enemies[animIndex].speed - 1);
                break;
            case 21:
                enemies[animIndex].x -= (enemies[animIndex].speed - 1);
                enemies[animIndex].y += (enemies[animIndex].speed - 3);
                break;
            case 22:
                enemies[animIndex].x += (enemies[animIndex].speed - 3);
                enemies[animIndex].y -= (enemies[animIndex].speed - 1);
                break;
            case 23:
                enemies[animIndex].x += (enemies[animIndex].speed - 1);
                enemies[animIndex].y -= (enemies[animIndex].speed - 3);
                break;
            case 24:
                enemies[animIndex].x -= (enemies[animIndex].speed - 3);
                enemies[animIndex].y -= (enemies[animIndex].speed - 1);
                break;
            case 25:
                enemies[animIndex].x -= (enemies[animIndex].speed - 1);
                enemies[animIndex].y -= (enemies[animIndex].speed - 3);
                break;
            case 27: {
                if (enemyGroup == 1) {
                    enemies[animIndex].tick = (enemies[animIndex].tick + 1) % 16;
                }
                ++enemies[animIndex].y;
                break;
            }
            case 38: {
                enemies[animIndex].tick = (enemies[animIndex].tick + 4) % 16;
                break;
            }
            case 33:
                break;
            case 35:
                --enemies[animIndex].y;
                break;
        }
    }

    // loads all the sounds into the memory
    public void loadSounds() {
        // Byte counts of /0.ott to /7.ott in order. Each must match its file, since exactly that
        // many bytes are read.
        final int[] soundSizes = {116, 18, 70, 41, 23, 99, 25, 52};
        // A failure stops loading without notice and leaves the later entries null. After the loop
        // currentSound is track 7, so the first playMusic(0) stops it before starting track 0.
        try {
            for (int i = 0; i < 8; i++) {
                resourceStream = this.getClass().getResourceAsStream("/" + i + ".ott");
                byte[] b = new byte[soundSizes[i]];
                new DataInputStream(resourceStream).readFully(b, 0, soundSizes[i]);
                resourceStream.close();
                // FORMAT_TONE tells the Sound class that the bytes are a tone sequence.
                sounds[i] = new Sound(b, Sound.FORMAT_TONE);
                currentSound = sounds[i];
                currentSoundIndex = i;
            }
            resourceStream = null;
        } catch (Exception e) {
        }
    }

    // loads the settings and high scores (slot 0 or 1) or a saved game (slot 2 and above)
    public void loadProgress(int slot) {
        // Opens record store dragon1, creating it if absent. In a new store the eight records
        // added below get ids 1 to 8 in order: settings, high scores and six 40-byte saves. Save
        // slots 2 to 7 map to records 3 to 8.
        System.gc();
        try {
            recordStore = RecordStore.openRecordStore("dragon1", true);
            byte[] emptySave = new byte[40];
            byte[] emptyScores = new byte[20];
            if (recordStore.getNumRecords() < 2) { // if there aren't enough records, the database needs to be initialised
                settings[0] = 1; // progress of saves 2 to 4
                settings[1] = 1; // audio
                settings[2] = 0;
                settings[3] = 1; // progress of saves 5 and above
                for (int i = emptySave.length - 1; i >= 0; i--) {
                    emptySave[i] = 0;
                }
                // On this first run the defaults just set stay in settings and highScores stays
                // all zero; nothing is read back.
                recordStore.addRecord(settings, 0, settings.length);
                recordStore.addRecord(emptyScores, 0, emptyScores.length);
                recordStore.addRecord(emptySave, 0, emptySave.length);
                recordStore.addRecord(emptySave, 0, emptySave.length);
                recordStore.addRecord(emptySave, 0, emptySave.length);
                recordStore.addRecord(emptySave, 0, emptySave.length);
                recordStore.addRecord(emptySave, 0, emptySave.length);
                recordStore.addRecord(emptySave, 0, emptySave.length);

                // The saves are then rewritten with health 19 at offset 36, so loading an unused
                // slot starts at full health, power 0 and no items.
                writeInt(emptySave, 0, 0);
                writeInt(emptySave, 4, 0);
                writeInt(emptySave, 8, 0);
                writeInt(emptySave, 12, 0);
                writeInt(emptySave, 16, 0);
                writeInt(emptySave, 20, 0);
                writeInt(emptySave, 24, 0);
                writeInt(emptySave, 28, 0);
                writeInt(emptySave, 32, 0);
                writeInt(emptySave, 36, 19);
                recordStore.setRecord(3, emptySave, 0, emptySave.length);

                recordStore.setRecord(4, emptySave, 0, emptySave.length);
                recordStore.setRecord(5, emptySave, 0, emptySave.length);
                recordStore.setRecord(6, emptySave, 0, emptySave.length);
                recordStore.setRecord(7, emptySave, 0, emptySave.length);
                recordStore.setRecord(8, emptySave, 0, emptySave.length);
            } else { // the actual reading happens here
                if (slot < 2) { // settings
                    // settings is replaced by the stored array, so its length is whatever
                    // record 1 holds.
                    settings = recordStore.getRecord(1);
                    byte[] record = recordStore.getRecord(2);
                    for (int i = 0; i < 5; i++) highScores[i] = readInt(record, i * 4);
                } else { // reads saved game states
                    // slot + 1 is the record id, so slot 2 is record 3.
                    byte[] record = recordStore.getRecord(slot + 1);
                    // Offsets must match saveProgress: 0 is type, 4 score, 8 to 24 collectedItems,
                    // 28 collectedCount, 32 selectedItem and 36 health.
                    player.kind = readInt(record, 0);
                    player.score = readInt(record, 4);
                    collectedItems[0] = readInt(record, 8);
                    collectedItems[1] = readInt(record, 12);
                    collectedItems[2] = readInt(record, 16);
                    collectedItems[3] = readInt(record, 20);
                    collectedItems[4] = readInt(record, 24);
                    collectedCount = readInt(record, 28);
                    selectedItem = readInt(record, 32);
                    player.health = readInt(record, 36);
                    // The stored score is read and then dropped, so a loaded game starts at 0
                    // points.
                    player.score = 0;
                }
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    // saves the settings (slot 0), the high scores (slot 1) or the game state (slot 2 and above)
    public void saveProgress(int slot) {
        // Slot 0 writes settings, slot 1 the high scores, and slots 2 to 7 a 40-byte game record
        // at record slot + 1. A failing store is ignored.
        if (slot < 2) {
            try {
                recordStore = RecordStore.openRecordStore("dragon1", true);
                if (slot != 0) {
                    byte[] record = new byte[20];
                    // Five scores as 4-byte big-endian ints, 20 bytes in all.
                    for (int i = 0; i < 5; i++) writeInt(record, i * 4, highScores[i]);
                    recordStore.setRecord(2, record, 0, record.length);
                } else {
                    recordStore.setRecord(1, settings, 0, settings.length);
                    // Turning sound off stops the track at once. Index 100 makes the next
                    // playMusic stop the sound again before it checks the setting.
                    if (settings[1] == 0) {
                        currentSound.stop();
                        currentSoundIndex = 100;
                    }
                }
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        } else {
            // the header keeps the highest reached save, raised by at most one per save, up to 3
            if (slot < 5) {
                // Slots 2 to 4 share settings[0] and slots 5 to 7 share settings[3]. With
                // the counter at 1, saving slot 4 twice gives 2 and then 3.
                if (settings[0] < slot - 1 && settings[0] < 3) settings[0]++;
            } else if (settings[3] < slot - 4 && settings[3] < 3) settings[3]++;

            // Copies the game state into the saved fields, then writes them at the offsets
            // loadProgress reads. settings is written as well, so the raised unlock counter
            // survives.
            savedPower = player.kind;
            savedScore = player.score;
            savedItem0 = collectedItems[0];
            savedItem1 = collectedItems[1];
            savedItem2 = collectedItems[2];
            savedItem3 = collectedItems[3];
            savedItem4 = collectedItems[4];
            savedItemCount = collectedCount;
            savedSelectedItem = selectedItem;
            savedHealth = player.health;

            try {
                recordStore = RecordStore.openRecordStore("dragon1", true);
                byte[] record = new byte[40];
                writeInt(record, 0, savedPower);
                writeInt(record, 4, savedScore);
                writeInt(record, 8, savedItem0);
                writeInt(record, 12, savedItem1);
                writeInt(record, 16, savedItem2);
                writeInt(record, 20, savedItem3);
                writeInt(record, 24, savedItem4);
                writeInt(record, 28, savedItemCount);
                writeInt(record, 32, savedSelectedItem);
                writeInt(record, 36, savedHealth);
                recordStore.setRecord(slot + 1, record, 0, record.length);

                recordStore.setRecord(1, settings, 0, settings.length);
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    // adds a new highscore
    public void insertHighScore() {
        // Puts player.score at the first place it beats, pushing the later entries down and
        // dropping the last. Example: [500, 300, 200, 100, 0] with 250 becomes [500, 300, 250,
        // 200, 100]. A score equal to an entry goes below it.
        for (int i = 0; i < 5; i++) {
            if (highScores[i] < player.score) {
                if (4 != i) {
                    // shift the lower scores down by one place
                    int[] temp = new int[4 - i];
                    System.arraycopy(highScores, i, temp, 0, temp.length);
                    System.arraycopy(temp, 0, highScores, i + 1, temp.length);
                }
                highScores[i] = player.score;
                return;
            }
        }
    }

    //read big-endian int value from byte array
    private int readInt(byte[] bytes, int offset) {
        // Example: the bytes 0, 0, 1, 44 give 256 + 44 = 300.
        return ((bytes[offset + 0] & 0xff) << 24) | ((bytes[offset + 1] & 0xff) << 16) |
                ((bytes[offset + 2] & 0xff) << 8) | ((bytes[offset + 3] & 0xff) << 0);
    }

    // write big-endian int value to byte array
    private void writeInt(byte[] bytes, int offset, int value) {
        // Example: 300 is written as 0, 0, 1, 44, and negative values keep their two's-complement
        // bytes.
        bytes[offset + 0] = (byte) ((value >> 24) & 0xff);
        bytes[offset + 1] = (byte) ((value >> 16) & 0xff);
        bytes[offset + 2] = (byte) ((value >> 8) & 0xff);
        bytes[offset + 3] = (byte) (0 | (value >> 0) & 0xff);
    }

  /**
   * Draws the current screen. Several helpers also advance game timers here (breathLength,
   * lightningTicks, invulnerableTicks, shieldTicks and the death ticks), so the play screen must
   * be painted once per update, as run does with serviceRepaints.
   */
  public void paint (final Graphics g)
  {
    // The host may hand each paint a new Graphics, so the DirectGraphics is taken anew.
    directGraphics = DirectUtils.getDirectGraphics(g);
    // The soft-key labels are picked first, so drawBottomBar shows the right text.
    setSoftKeys ();
    g.setClip (0, 0, 128, 128);
    switch (screenState) {
    // The title screen draws the stage running behind it, the title art on top and the menu over
    // both.
    case 2:
      drawBackground (g);

      if (bossBeamActive) {
        drawBossBeam (g);
      }

      drawEnemies (g);
      drawBullets (g);

      drawTitle (g);

      if (titleMenuOpen) {
        // menuItems is shared, so entry 1 is relabelled for whichever menu is being drawn.
        menuItems[1] = "Spielen";
        drawMenu (g, menuItems, menuSelection, 1,
          menuItems.length - 1, 13565951, 4210752, 0, 16777215, 0,
          8421631,
          -1);
        drawMenus (g); // Menu, MusicMsg, Diff
      }

      drawBottomBar (g);
      break;
    // An open game menu replaces the play view, and the world is not drawn behind it.
    case 3:
      if (gameMenuOpen) {
        menuItems[1] = "Neu starten";
        drawMenu (g, menuItems, menuSelection, 0,
          menuItems.length,
          13565951,
          4210752,
          0, 16777215, 0, 8421631, -1);
        drawMenus (g); // Menu, MusicMsg, Diff
        drawBottomBar (g);
        break;
      }

      // Layer order: background, enemies, particles, beam, the player's special attacks, player
      // shots, enemy bullets, pickups, the player, then the HUD and overlays.
      drawBackground (g);
      drawEnemies (g);
      drawParticles (g);

      if (currentStage == 1) {
        if ((bossBeamActive))
          drawBossBeam (g);
      }

      if (!player.dying) {

        if (breathActive) {
          drawBreath (g);
        }

        if (fireStreamActive) {
          drawFireStream (g);
        }

        if (columnActive) {
          drawColumn (g);
        }
        if (lightningActive) {
          drawLightning(g);
        }

      }

      drawShots (g);

      drawBullets (g);

      drawPickups (g);

      if (!gameOverShown) {
        drawPlayer (g);
        if (levelCleared) {
          drawPhaseDone (g);
        }

        // phaseTimer counts scrolling frames, so the start banner shows during the first 25.
        if (phaseTimer < 25) {
          drawStartBanner (g);
        }

      }

      drawScoreDigits (g);
      drawSelectionFrame (g);
      drawPowerupSlots (g);
      drawHud (g);

      drawHealthBar (g);
      drawEnergyBar (g);

      if (gameOverShown) {
        drawGameOver (g);
      }

      // The ending clears everything drawn above it and shows only the frame and its text.
      if ((showEnding)) {
        drawFrameOutline (g);
        drawContinued (g);
      }

      break;
    case 8:
      drawScores (g);

      drawBottomBar (g);
      break;
    case 6:
      drawInstructions (g);

      drawBottomBar (g);
      break;
    case 7:
      drawAbout (g);

      drawBottomBar (g);
      break;
    case 1:
      drawSplash (g);
      break;
    case 10:
      drawLoading (g);
      break;
    case 4:
      drawResultFrame (g);
      drawResult (g, resultLines);
      if (gameMenuOpen) {
        menuItems[1] = "Neu starten";
        drawMenu (g, menuItems, menuSelection, 0,
          menuItems.length,
          13565951,
          4210752,
          0, 16777215, 0, 8421631, -1);
        drawMenus (g); // Menu, MusicMsg, Diff
      }

      drawBottomBar (g);
      break;
    }
  }

  /**
   * Shown while run resets and loads a stage.
   */
  private void drawLoading (final Graphics g)
  {
    g.setColor (0);
    g.fillRect (0, 0, 128, 128);

    g.setColor (16777215);
    g.setFont (smallFont);
    // Anchor 17 is TOP | HCENTER, which centres the text on x 64.
    g.drawString ("wird geladen ...", 64, 60, 17);
  }

  /**
   * Five rows 15 pixels apart from y 30, with the numbers starting at x 32.
   */
  private void drawScores (final Graphics g) {
    g.setColor (0);
    g.fillRect (0, 0, 128, 128);

    g.setFont (defaultFont);
    g.setColor (16711680);
    g.drawString ("Punktestand", 64, 7, 17);

    g.setFont (smallFont);
    g.setColor (16777215);
    for (int i = 0; i < 5; i++)
    {
      g.drawString (
        (i + 1) + ".",
          16, 30 + i * 15, 0);
      g.drawString (
        highScores[i] + " Punkte",
          32, 30 + i * 15, 0);
    }
  }

  /**
   * Loads the info picture the first time it is shown; keyPressed drops it when the screen is
   * left.
   */
  private void drawAbout (final Graphics g)
  {
    g.setColor (0);
    g.fillRect (0, 0, 128, 128);

    g.setFont (defaultFont);
    g.setColor (16711680);
    g.drawString ("Info", 64, 7, 17);

    if (screenImages[0] == null)
    {
      loadImage ((short)0, "about");
    }

    if (screenImages[0] != null)
    {
      g.drawImage (screenImages[0], 64, 64, 3);
    }
  }

  /**
   * Fills the bar from baselineY to the bottom. Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM |
   * RIGHT, which puts the labels in the two lower corners.
   */
  private void drawBottomBar (final Graphics g)
  {
    g.setClip (0, 0, 128, 128);
    g.setColor (4821136);
    g.fillRect (0, baselineY, 128, 128 - baselineY);
    g.setColor (0);
    g.setFont (smallFont);
    if (leftLabel != null)
      g.drawString (leftLabel, 2, 127, 36);
    if (rightLabel != null)
      g.drawString (rightLabel, 126, 127, 40);
  }

  /**
   * The clip stops the text at x 118, so the scrollbar in the right-hand column stays untouched.
   */
  private void drawInstructions (final Graphics g)
  {
    g.setClip (0, 0, 128, 128);
    g.setColor (0);
    g.fillRect (0, 0, 128, 128);
    drawScrollbar (g, baselineY, 6, 15);
    g.setFont (smallFont);
    g.setColor (16711680);
    g.drawString ("Instruktionen", 64, 4, 17);
    g.setColor (16777215);
    g.setClip (0, 0, 118, baselineY);
    for (int i = 0; i < itemsPerPage; i++) {
      // Rows outside helpLines are skipped, so helpScrollOffset may run past either end.
      if ((helpScrollOffset + i < 0) || (helpScrollOffset + i >= helpLines.length)) {
        continue;
      }
      g.drawString (helpLines[(helpScrollOffset + i)], 2, 18 + i
        * (smallFont.getHeight() + 1),
        0);
    }
  }

  /**
   * Draws a track at the right edge, height pixels tall and width wide, with a thumb padding
   * pixels tall whose top is computed from the page.
   */
  public void drawScrollbar (final Graphics g, final int height, final int width,
    final int padding)
  {
    int position = height - padding - 2;

    // Whole pages: current page times the track, divided by the last page index. Multiplying first
    // avoids rounding to 0; with a 100 px track, page 1 of last page 3 gives 33. helpLines must hold
    // more than itemsPerPage entries, or the divisor is zero.
    position *= (helpScrollOffset / itemsPerPage);

    position /= ((helpLines.length - 1) / itemsPerPage);

    g.setColor (0);
    g.fillRect (128 - width, 0, width, height);

    g.setColor (12636096);
    g.fillRect (129 - width, 1, width - 2, height - 2);

    g.setColor (255);
    g.fillRect (129 - width, position + 1, width - 2, padding);
  }

  /**
   * Dialogs drawn over the open menu, each through drawMenu with its own list and selection.
   */
  private void drawMenus (final Graphics g) {
    if (difficultyDialogOpen) {
      drawMenu (g, difficultyItems, difficultyIndex, 0, 2, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
    }

    if (loadDifficultyDialogOpen) {
      drawMenu (g, difficultyItems, loadDifficultyIndex, 0, 2, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
    }

    if (phaseListOpen) {
      // "Menü" plus one entry per phase counted in settings[0] or settings[3]; that count must
      // stay at most 3 to fit phaseNames.
      drawMenu (g, phaseNames, choiceIndex, 0,
        (settings[2] == 0) ? settings[0] + 1 : settings[3] + 1, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
    }

    if (soundDialogOpen)
      drawMenu (g, settings[1] == 1 ? soundOnItems : soundOffItems, 1, 0, 2, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
  }

  /**
   * Draws a menu panel whose bottom sits on baselineY. Its height is 7 plus one font height per
   * item. A list too tall for the screen is cut to what fits and scrolled so the selection is the
   * last visible row. Example with a 12-pixel font: 8 items need 103 pixels, which fits above 115.
   */
  public void drawMenu (final Graphics g, final String[] items, int selected,
    int firstItem, int itemCount,
    final int borderColor, final int shadowColor, final int backColor,
    final int innerColor,
    final int textColor, final int highlightColor, final int selectedFlag)
  {
    int menuHeight = 7;

    menuHeight += itemCount * smallFont.getHeight();

    // A selection before the first drawn item is shown on the first one.
    if (selected < firstItem) {
      selected = firstItem;
    }

    // too tall for the screen: show only as many items as fit and scroll to the selection
    if (menuHeight > baselineY) {
      // With a 12-pixel font and baselineY 115, (115 - 7) / 12 = 9 rows fit.
      menuHeight = (baselineY - 7) / smallFont.getHeight();

      menuHeight *= smallFont.getHeight();

      menuHeight += 7;

      itemCount = (baselineY - 7) / smallFont.getHeight();
      if (selected - firstItem >= itemCount) {
        firstItem = selected - itemCount + 1;
      }
    }

    drawPanel (g, baselineY, menuHeight, borderColor, shadowColor, backColor, innerColor);

    g.setColor (highlightColor);
    // The highlight bar is 121 pixels wide, on the selected row counted from the first drawn item.
    g.fillRect (3, baselineY - menuHeight + 3 + smallFont.getHeight()
      * (selected - firstItem),
      121, smallFont.getHeight());

    g.setFont (smallFont);
    g.setColor (textColor);

    int yPos = baselineY - menuHeight + 3;

    for (int i = firstItem; i < firstItem + itemCount; i++)
    {
      g.drawString (items[i], 10, yPos, Graphics.TOP | Graphics.LEFT);
      yPos += smallFont.getHeight();
    }

    // With a flag other than -1, the selected text is drawn again in borderColor.
    if (selectedFlag != -1) {
      g.setColor (borderColor);
      g.drawString (items[selected], 10, baselineY - menuHeight + 3
        + smallFont.getHeight() * (selected - firstItem),
        Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Layered bevel: a border block the full width, a shadow offset 4 pixels, the back colour at 2
   * and the inner field at 3, all ending at y.
   */
  public void drawPanel (final Graphics g, final int y, final int height,
    final int colorA, final int colorB, final int colorC,
    final int colorD)
  {
    g.setClip (0, 0, 128, 128);

    g.setColor (colorA);
    g.fillRect (0, y - height, 128, height);

    g.setColor (colorB);
    g.fillRect (4, y - height + 4, 123, height - 5);

    g.setColor (colorC);
    g.fillRect (2, y - height + 2, 123, height - 5);

    g.setColor (colorD);
    g.fillRect (3, y - height + 3, 121, height - 7);
  }

  private void drawContinued (final Graphics g)
  {
    g.setColor(16777215);
    g.setFont (smallFont);
    // The clip keeps the text inside the double frame.
    g.setClip (10, 18, 118, 86);
    g.drawString ("FORTSETZUNG FOLGT", 10, 64, 20);
  }

  /**
   * Double white frame that leaves the bottom rows free for the soft-key bar; drawFrameOutline
   * draws the same frame down to the bottom edge.
   */
  private void drawResultFrame(final Graphics g)
  {
    g.setColor(0);
    g.setClip(0, 0, 128, 128);
    g.fillRect(0, 0, 128, 128);
    g.setColor(16777215);
    g.setClip(3, 3, 124, 124);
    g.drawLine(3, 3, 124, 3);
    g.drawLine(3, 3, 3, 114);
    g.drawLine(3, 114, 124, 114);
    g.drawLine(124, 3, 124, 114);
    g.drawLine(5, 5, 122, 5);
    g.drawLine(5, 5, 5, 112);
    g.drawLine(5, 112, 122, 112);
    g.drawLine(122, 5, 122, 112);
  }

  private void drawFrameOutline(final Graphics g)
  {
    g.setColor(0);
    g.setClip(0, 0, 128, 128);
    g.fillRect(0, 0, 128, 128);
    g.setColor(16777215);
    g.setClip(3, 3, 124, 124);
    g.drawLine(3, 3, 124, 3);
    g.drawLine(3, 3, 3, 124);
    g.drawLine(3, 124, 124, 124);
    g.drawLine(124, 3, 124, 124);
    g.drawLine(5, 5, 122, 5);
    g.drawLine(5, 5, 5, 122);
    g.drawLine(5, 122, 122, 122);
    g.drawLine(122, 5, 122, 122);
  }

  private void drawResult(final Graphics g, int lines)
  {
    // lines is how many result lines show; above 11 is the full list, below 1 nothing.
    if(lines > 11)
      lines = 11;
    if(lines >= 1)
    {
      g.setFont(smallFont);
      // each step falls through, so a higher step also shows all lines of the lower ones
      switch(lines)
      {
      default:
        return;

      case 1:
        break;

      case 11:
        drawNumber(g, 99, 101, player.score);
      case 10:
        drawOutlinedText(g, 11, 100, "GESAMT : ", 16719872, 7942929);
      case 9:
        drawNumber(g, 99, 87, baseScore);
      case 8:
        drawOutlinedText(g, 11, 86, "PUNKT : ", 7339884, 230144);
      case 7:
        drawOutlinedText(g, 50, 74, "=", 7339884, 230144);
        drawNumber(g, 99, 75, lifeBonus);
      case 6:
        drawResultHealthBar(g);
      case 5:
        drawOutlinedText(g, 11, 65, "HP-PUNKT", 7339884, 230144);
      case 4:
        drawOutlinedText(g, 50, 53, "=", 7339884, 230144);
        drawNumber(g, 99, 55, killBonus);
      case 3:
        drawNumber(g, 90, 43, killPercent);
        g.drawString("%", 100, 42, 0);
      case 2:
        drawOutlinedText(g, 11, 43, "ABSCH\374SSE", 7339884, 230144);
        break;
      }

      // currentStage 1 is shown as PHASE3 by setting it to 4 for the heading and back to 1 below; an
      // incoming 4 also leaves as 1.
      if(currentStage - 1 == 0)
        currentStage = 4;

      drawOutlinedText(g, 11, 18, "PHASE" + (currentStage - 1), 16579836, 254);
      drawOutlinedText(g, 62, 18, "ERGEBNIS", 16579836, 254);

      if(currentStage - 1 == 3)
        currentStage = 1;
    }
  }

  /**
   * Two pixels per health point, so 19 fills 38 pixels of the 40-pixel frame. A negative health is
   * stored back as 0.
   */
  private void drawResultHealthBar(final Graphics g)
  {
    if (player.health < 0)
      player.health = 0;
    g.setColor(458496);
    g.fillRect(68, 67, player.health << 1, 2);
    g.setColor(8407092);
    g.fillRect(68 + (player.health << 1), 67, 38 - (player.health << 1), 2);
    g.setColor(16777215);
    g.drawRoundRect(67, 66, 40, 3, 3, 3);
  }

  /**
   * Draws the text four times, one pixel off in each direction, in outlineColor, then once in
   * fillColor on top.
   */
  private void drawOutlinedText(final Graphics g, final int x, final int y, final String text, final int fillColor, final int outlineColor)
  {
    g.setColor(outlineColor);
    g.drawString(text, x - 1, y, 0);
    g.drawString(text, x + 1, y, 0);
    g.drawString(text, x, y + 1, 0);
    g.drawString(text, x, y - 1, 0);
    g.setColor(fillColor);
    g.drawString(text, x, y, 0);
  }

  // draws the number right-aligned at x, one digit image at a time from the last digit
  private void drawNumber(final Graphics g, final int x, final int y, int value)
  {
    // Cells are 7 by 6 in spriteImages[41], ordered 1 to 9 then 0: digit d from x (d - 1) * 7, zero
    // from 63. At most seven digits; value must not be negative.
    byte digitWidth = 7;
    byte digitHeight = 6;
    index = 0;
    do
    {
      if(index >= 7)
        break;
      // Zero prints one 0; leading zeros are never drawn. 305 puts 5 at x, 0 at x - 7, 3 at x -
      // 14.
      if(value == 0)
      {
        if(index == 0)
          drawImageClipped(g, x - digitWidth * index, y, spriteImages[41], 9 * digitWidth, 0, digitWidth, digitHeight);
        break;
      }
      if(value % 10 != 0)
        drawImageClipped(g, x - digitWidth * index, y, spriteImages[41], (value % 10) * digitWidth - digitWidth, 0, digitWidth, digitHeight);
      else
        drawImageClipped(g, x - digitWidth * index, y, spriteImages[41], 9 * digitWidth, 0, digitWidth, digitHeight);
      value /= 10;
      index++;
    } while(true);
  }

  /**
   * The bar is loadBar pixels wide inside a 101-pixel frame, so each percent is one pixel. It is
   * hidden once loadingDone is set.
   */
  private void drawSplash(final Graphics g)
  {
    g.setColor(16777215);
    g.fillRect(0, 0, 128, 128);
    g.drawImage(screenImages[1], 64, 47, 17);
    directGraphics = DirectUtils.getDirectGraphics(g);
    if(loadingDone == 0)
    {
      g.setColor(16711680);
      g.fillRect(15, 109, loadBar, 9);
      g.setColor(0);
      g.setFont(smallFont);
      g.drawString("wird geladen ...", 14, 96, 0);
      g.drawRect(14, 108, 101, 10);
    }
  }

  private void drawTitle(final Graphics g)
  {
    if (screenImages[3] == null)
      loadImage ((short)3, "title");

    if (screenImages[2] == null)
      loadImage ((short)2, "copyright");

    g.drawImage (screenImages[3], 64, 64, 3);
    g.drawImage (screenImages[2], 64, 112, 3);
  }

  /**
   * Clears to black, then fills with the stage colour except on the lightning flicker frames.
   */
  private void drawBackground(final Graphics g)
  {
    g.setColor(0);
    g.setClip(0, 0, 128, 128);
    g.fillRect(0, 0, 128, 128);

    // A player who is no longer active ends the lightning burst at once.
    if (!player.active)
      lightningActive = false;

    // while lightningActive is set, the background is left black on some frames so it flickers
    if ((!lightningActive) || ((lightningTicks % 16 != 0) && (lightningTicks % 16 != 1) && (lightningTicks % 16 != 4)&& (lightningTicks % 16 != 5)&& (lightningTicks % 16 != 6)&& (lightningTicks % 16 != 7) && (lightningTicks % 16 != 10) && (lightningTicks % 16 != 11)))
    {
      // In each 16-frame cycle, frames 2, 3, 8, 9 and 12 to 15 are colored. A currentStage outside
      // 1 to 3 leaves the screen black.
      switch (currentStage) {
      case 1:
        g.setColor (116, 80, 80);
        g.fillRect(0, 0, 128, 128);
        break;
      case 2:
        g.setColor (0, 0, 130); // blue
        g.fillRect(0, 0, 128, 128);
        break;
      case 3:
        g.setColor (132, 120, 83);
        g.fillRect(0, 0, 128, 128);
        break;
      }
    }
  }


  /**
   * Draws the player and runs its display timers: the body animation, invulnerability, the
   * power-up or heal flash, death, the shield and the hit spark.
   */
  private void drawPlayer (final Graphics g)
  {
    // Cycles 0 to 11: ticks 0-3 show spriteImages[0], 4-5 spriteImages[1], 6-10 spriteImages[2], 11 spriteImages[1];
    // nothing while isPlayerVisible() is false.
    animTick += 1;

    if (animTick >= 12) {
      animTick = 0;
    }

    if ((animTick < 4) && (isPlayerVisible())) {
      g.drawImage (spriteImages[0], player.x - 12, player.y - 10, 0);
    }
    else if ((animTick < 6) && (isPlayerVisible())) {
      g.drawImage (spriteImages[1], player.x - 12, player.y - 10, 0);
    }
    else if ((animTick < 11) && (isPlayerVisible())) {
      g.drawImage (spriteImages[2], player.x - 12, player.y - 10, 0);
    }
    else if ((animTick <= 12) && (isPlayerVisible())) {
      g.drawImage (spriteImages[1], player.x - 12, player.y - 10, 0);
    }

    if (invulnerable)
    {
      // Counts 0 to 23, then returns to 0 as invulnerable ends.
      if (invulnerableTicks > 22) {
        invulnerable = false;
        invulnerableTicks = -1;
      }
      invulnerableTicks += 1;
    }
    // powerUpGlow picks the power-up flash, and otherwise a flashing player shows the heal flash.
    // Both end after 15 ticks.
    if ((powerUpGlow) && (player.flashing))
    {
      // player.tick 0-14 picks three frames of five ticks each: 21-23 here, 24-26 below.
      if (player.tick < 15) {
        g.drawImage (spriteImages[(21 + player.tick / 5)],
                     player.x - 15,
                     player.y - 13, 0);
      } else {
        player.flashing = false;
        powerUpGlow = false;
      }
      player.tick += 1;

    } else if (player.flashing)
    {
      if (player.tick < 15) {
        g.drawImage (spriteImages[(24 + player.tick / 5)],
                     player.x - 15,
                     player.y - 13, 0);
      } else {
        player.flashing = false;
        powerUpGlow = false;
      }
      player.tick += 1;

    }

    // The death animation runs in paint. When it ends, gameOverShown switches paint to the
    // game-over overlay and setSoftKeys to the menu label.
    if (player.dying) {
      player.deathTicks += 1;
      // Ends after 35 ticks or at once on zero health; gameOverShown then switches paint to the
      // game-over draw.
      if ((player.deathTicks >= 35) || (player.health == 0)) {
        player.active = false;
        gameOverShown = true;
      }
    }
    if (shieldActive)
    {
      // Drawn below 82, at 85-87, 91-93 and from 97, skipped in the gaps, so it blinks before
      // shieldActive ends at 100. shieldTicks is not reset here.
      if (shieldTicks < 82) {
        g.drawImage (spriteImages[20], player.x - 16, player.y - 15,
                     0);
      } else if (shieldTicks >= 85) {
        if (shieldTicks < 88) {
          g.drawImage (spriteImages[20], player.x - 16, player.y - 15,
                       0);
        } else if (shieldTicks >= 91) {
          if (shieldTicks < 94) {
            g.drawImage (spriteImages[20], player.x - 16, player.y - 15,
                         0);
          } else if (shieldTicks >= 97)
            g.drawImage (
                         spriteImages[20], player.x - 16, player.y - 15, 0);
        }
      }
      if (shieldTicks >= 100) {
        shieldActive = false;
      }
      shieldTicks = ((short) (shieldTicks + 1));
    }

    if (player.hit) {
      // player.hitTicks 0-5 gives frames 45, 46, 47 for two ticks each.
      g.drawImage (spriteImages[(45 + player.hitTicks / 2)],
                   player.x + player.hitOffsetX - 6,
                   player.y + player.hitOffsetY - 5, 0);

      player.hitTicks += 1;

      if (player.hitTicks > 5) {
        player.hit = false;
        player.hitTicks = 0;
      }
    }
  }

  private void drawBreath (final Graphics g)
  {
    // breathLength counts frames 0 to 50; breathRung is scratch for the rung height.
    breathRung = breathLength;
    if ((breathRung > 15) && (breathRung % 3 == 0)) {
      breathRung = 15;
    }
    if ((breathRung > 15) && (breathRung % 3 == 1)) {
      breathRung = 13;
    }
    if ((breathRung > 15) && (breathRung % 3 == 2)) {
      breathRung = 14;
    }

    // Steps down by 3, a left and right image 4 px higher per unit; heights 0-2 use spriteImages[12],
    // 3-7 spriteImages[13], 8 and up spriteImages[14].
    while (breathRung >= 0) {
      if (breathRung <= 12) {
        g.drawImage (spriteImages[(12 + (breathRung + 2)
                     / 5)],
                     player.x - 4 - breathRung - 11, player.y - 21
                     - (breathRung << 2),
                     0);
        g.drawImage (spriteImages[(12 + (breathRung + 2)
                     / 5)],
                     player.x - 6 + breathRung + 2, player.y - 21
                     - (breathRung << 2),
                     0);
      } else if (breathRung <= 15) {
        g.drawImage (spriteImages[14], player.x - 4 - breathRung - 11,
                     player.y - 21 - (breathRung << 2), 0);
        g.drawImage (spriteImages[14], player.x - 6 + breathRung + 2,
                     player.y - 21 - (breathRung << 2), 0);
      }
      breathRung = ((short) (breathRung - 3));
    }


    breathLength = ((short) (breathLength + 1));
    if (breathLength > 50) {
      breathActive = false;
      breathLength = 0;
    }
  }

  /**
   * Shot images by size class kind % 3. Slots 3, 6 and 9 start each set, and the images are
   * centred by 3, 5 and 8 pixels.
   */
  private void drawShots (final Graphics g)
  {
    index = 0;
    while (index < MAX_SHOTS)
    {
      if (shots[index].active) {
        switch (shots[index].kind % 3) {
        case 0:
          drawFlipped (3, shots[index].variant, shots[index].x - 3, shots[index].y - 3);

          break;
        case 1:

          drawFlipped (6, shots[index].variant,
            shots[index].x - 5, shots[index].y - 5);

          break;
        case 2:

          drawFlipped (9, shots[index].variant,
            shots[index].x - 8, shots[index].y - 8);

        }

      }
      index = ((short) (index + 1));
    }
  }

  private void drawFireStream (final Graphics g)
  {
    // effectTicks * 4 px tall, ending 4 px above player.y, laid top down in 16 px tiles of
    // spriteImages[15]. With effectTicks 10: a 32 by 40 piece at player.y - 44, a tile at player.y -
    // 28, an 18 by 8 piece at player.y - 12. At 4 or less only the first piece is drawn.
    tileIndex = effectTicks;

    drawImageClipped (g,
                      player.x - 6, player.y - (tileIndex << 2) - 4, spriteImages[15],
                      0, 0, 32, tileIndex << 2);

    if (tileIndex > 4) {
      tileIndex = ((short) (tileIndex - 4));

      while (tileIndex > 4) {
        g.drawImage (spriteImages[15], player.x - 6, player.y
                     - (tileIndex << 2) - 4,
                     0);

        tileIndex = ((short) (tileIndex - 4));
      }

      drawImageClipped (g,
                        player.x - 6, player.y - (tileIndex << 2) - 4, spriteImages[15],
                        0,
                        0, 18, tileIndex << 2);
    }
  }

  private void drawColumn (final Graphics g)
  {
    // Seven tiles 16 px apart upward from anchorY - 16, raised by effectTicks * 4 px.
    tileIndex = 0;
    while (tileIndex < 7) {
      g.drawImage (spriteImages[15], anchorX - 6, anchorY - tileIndex
                   * 16 - 16
                   - (effectTicks << 2), 0);

      tileIndex = ((short) (tileIndex + 1));
    }
  }

    private void drawLightning(Graphics g) {
        // The burst lasts 36 calls. lightningTicks is not reset here, so once it reaches 36 every call
        // only clears lightningActive and returns.
        if (this.lightningTicks >= 36) {
            this.lightningActive = false;
            return;
        }
        // lightningFrame alternates 0 and 1 with lightningTicks, so each image pair (16/17 and 18/19) swaps on
        // every call. drawFrame reads this field, so its image changes only when drawLightning sets
        // it.
        this.lightningFrame = this.lightningTicks % 2;
        this.drawFrame(16, this.player.x - 5, this.player.y + 12 + 26 - 26);
        this.drawFrame(16, this.player.x - 5, this.player.y - 12 - 26 - 26);
        this.drawFrame(16, this.player.x - 8, this.player.y + 6 + 26 - 26 + 52);
        this.drawFrame(16, this.player.x - 8, this.player.y - 6 - 26 - 26 - 52);
        this.drawFrame(16, this.player.x - 8, this.player.y + 8 + 20 - 20 + 40 + 40);
        this.drawFrame(16, this.player.x - 8, this.player.y - 8 - 20 - 20 - 40 - 40);
        g.drawImage(this.spriteImages[16 + this.lightningFrame], this.player.x + 14 + 26 - 26, this.player.y - 5, 0);
        g.drawImage(this.spriteImages[16 + this.lightningFrame], this.player.x - 14 - 26 - 26, this.player.y - 5, 0);
        g.drawImage(this.spriteImages[16 + this.lightningFrame], this.player.x + 14 + 26 - 26 + 52, this.player.y - 5, 0);
        g.drawImage(this.spriteImages[16 + this.lightningFrame], this.player.x - 118, this.player.y - 5, 0);
        this.drawFrame(18, this.player.x - 9 - 20 - 20, this.player.y + 9 + 20 - 20);
        this.drawFrame(18, this.player.x + 9 + 20 - 20, this.player.y - 9 - 20 - 20);
        this.drawFrame(18, this.player.x - 29 - 10 - 10 - 40, this.player.y + 8 + 20 - 20 + 40);
        this.drawFrame(18, this.player.x + 9 + 10 - 10 + 40, this.player.y - 8 - 20 - 20 - 40);
        this.drawFrame(18, this.player.x - 4 - 20 - 20 - 40 - 40, this.player.y + 7 + 20 - 20 + 40 + 40);
        this.drawFrame(18, this.player.x + 12 + 20 - 20 + 40 + 40 - 3, this.player.y - 7 - 20 - 20 - 40 - 40);
        g.drawImage(this.spriteImages[18 + this.lightningFrame], this.player.x + 8 + 20 - 20, this.player.y + 8 + 20 - 20, 0);
        g.drawImage(this.spriteImages[18 + this.lightningFrame], this.player.x - 9 - 20 - 20, this.player.y - 9 - 20 - 20, 0);
        g.drawImage(this.spriteImages[18 + this.lightningFrame], this.player.x + 8 + 20 - 20 + 40, this.player.y + 7 + 10 - 10 + 40, 0);
        g.drawImage(this.spriteImages[18 + this.lightningFrame], this.player.x - 5 - 20 - 20 - 40, this.player.y - 5 - 20 - 20 - 40, 0);
        g.drawImage(this.spriteImages[18 + this.lightningFrame], this.player.x + 8 + 20 - 20 + 40 + 40, this.player.y + 4 + 20 - 20 + 40 + 40, 0);
        g.drawImage(this.spriteImages[18 + this.lightningFrame], this.player.x - 4 - 20 - 20 - 40 - 40, this.player.y - 4 - 20 - 20 - 40 - 40, 0);
        ++this.lightningTicks;
    }

    /**
     * Explosion frames 27 to 30 for enemies[index] over deathTicks 0 to 12; at 4, 6 and 9 two
     * frames overlap. Callers advance deathTicks around this call.
     */
    private void drawHitEffect(Graphics g, int xOffset, int yOffset) {
        if (0 <= this.enemies[this.index].deathTicks && this.enemies[this.index].deathTicks <= 4) {
            g.drawImage(this.spriteImages[27], this.enemies[this.index].x - 7 + xOffset, this.enemies[this.index].y - 7 + yOffset, 0);
        }

        if (4 <= this.enemies[this.index].deathTicks && this.enemies[this.index].deathTicks <= 6) {
            g.drawImage(this.spriteImages[28], this.enemies[this.index].x - 7 + xOffset, this.enemies[this.index].y - 7 + yOffset, 0);
        }

        if (6 <= this.enemies[this.index].deathTicks && this.enemies[this.index].deathTicks <= 9) {
            g.drawImage(this.spriteImages[29], this.enemies[this.index].x - 7 + xOffset, this.enemies[this.index].y - 7 + yOffset, 0);
        }

        if (9 <= this.enemies[this.index].deathTicks && this.enemies[this.index].deathTicks <= 12) {
            g.drawImage(this.spriteImages[30], this.enemies[this.index].x - 7 + xOffset, this.enemies[this.index].y - 7 + yOffset, 0);
        }

    }

    private void spawnEnemyParticle(int offsetX, int offsetY, int delay, int kind) {
        for (int i = 0; i < 25; ++i) {
            // particles is a fixed pool of 25 slots. The first inactive slot is
            // reused, and when all 25 are active the request is dropped without any sign.
            if (!this.particles[i].active) {
                this.particles[i].x = this.enemies[this.index].x + offsetX;
                this.particles[i].y = this.enemies[this.index].y + offsetY;
                this.particles[i].active = true;
                this.particles[i].deathTicks = 0 - delay;
                this.particles[i].type = kind;
                return;
            }
        }

    }

    /**
     * Same as spawnEnemyParticle but placed around the player, for the death burst.
     */
    private void spawnPlayerParticle(int offsetX, int offsetY, int delay, int kind) {
        for (int i = 0; i < 25; ++i) {
            if (!this.particles[i].active) {
                this.particles[i].x = this.player.x + offsetX;
                this.particles[i].y = this.player.y + offsetY;
                this.particles[i].active = true;
                this.particles[i].deathTicks = 0 - delay;
                this.particles[i].type = kind;
                return;
            }
        }

    }

    /**
     * Particles first wait out their negative delay, then play frames 27 to 30 over 13 ticks.
     * Types below 3, the enemy debris, slide down 1 pixel when the screen scrolled, while the
     * player's types 3 and 4 stay in place.
     */
    private void drawParticles(Graphics g) {
        for (this.index = 0; this.index < 25; ++this.index) {
            if (this.particles[this.index].active) {
                if (this.scrolled && this.particles[this.index].type < 3) {
                    ++this.particles[this.index].y;
                }

                if (this.particles[this.index].deathTicks < 0) {
                    ++this.particles[this.index].deathTicks;
                } else {
                    if (0 <= this.particles[this.index].deathTicks && this.particles[this.index].deathTicks <= 4) {
                        g.drawImage(this.spriteImages[27], this.particles[this.index].x - 7, this.particles[this.index].y - 7, 0);
                    }

                    if (4 <= this.particles[this.index].deathTicks && this.particles[this.index].deathTicks <= 6) {
                        g.drawImage(this.spriteImages[28], this.particles[this.index].x - 7, this.particles[this.index].y - 7, 0);
                    }

                    if (6 <= this.particles[this.index].deathTicks && this.particles[this.index].deathTicks <= 9) {
                        g.drawImage(this.spriteImages[29], this.particles[this.index].x - 7, this.particles[this.index].y - 7, 0);
                    }

                    if (9 <= this.particles[this.index].deathTicks && this.particles[this.index].deathTicks <= 12) {
                        g.drawImage(this.spriteImages[30], this.particles[this.index].x - 7, this.particles[this.index].y - 7, 0);
                    }

                    ++this.particles[this.index].deathTicks;
                    if (this.particles[this.index].deathTicks > 12) {
                        this.particles[this.index].active = false;
                    }
                }
            }
        }

    }

    /**
     * Draws a symmetric sprite from one half: the image, then the same image at x + xOffset with
     * transform 8192, DirectGraphics.FLIP_HORIZONTAL.
     */
    private void drawMirroredPair(int imgStart, int x, int y, int xOffset) {
        this.directGraphics.drawImage(this.spriteImages[imgStart], x, y, 0, 0);
        this.directGraphics.drawImage(this.spriteImages[imgStart], x + xOffset, y, 0, 8192);
    }

    private void drawFrame(int imgStart, int x, int y) {
        // Picks imgStart or imgStart + 1 according to lightningFrame, which drawLightning sets. The 90 is
        // DirectGraphics.ROTATE_90.
        this.directGraphics.drawImage(this.spriteImages[imgStart + this.lightningFrame], x, y, 0, 90);
    }

    /**
     * Draws the same image turned by DirectGraphics.ROTATE_90.
     */
    private void drawRotated(int imgStart, int x, int y) {
        this.directGraphics.drawImage(this.spriteImages[imgStart], x, y, 0, 90);
    }

    /**
     * Eight-direction drawing. Even dirs use the straight image and odd dirs the diagonal one at
     * imgStart + 1, and each further pair of dirs is a quarter turn, given as 270, 180 and 90.
     */
    private void drawOriented(int imgStart, int dir, int x, int y) {
        switch (dir) {
            case 0:
                this.directGraphics.drawImage(this.spriteImages[imgStart], x, y, 0, 0);
                break;
            case 1:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 1], x, y, 0, 0);
                break;
            case 2:
                this.directGraphics.drawImage(this.spriteImages[imgStart], x, y, 0, 270);
                break;
            case 3:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 1], x, y, 0, 270);
                break;
            case 4:
                this.directGraphics.drawImage(this.spriteImages[imgStart], x, y, 0, 180);
                break;
            case 5:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 1], x, y, 0, 180);
                break;
            case 6:
                this.directGraphics.drawImage(this.spriteImages[imgStart], x, y, 0, 90);
                break;
            case 7:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 1], x, y, 0, 90);
        }

    }

    /**
     * Twelve-direction drawing of bullets[index]. Images imgStart to imgStart + 2 cover three
     * headings, and each further group of three is a quarter-turn rotation of them. offset centres
     * the image.
     */
    private void drawItem(int imgStart, int offset, int type) {
        switch (type) {
            case 0:
                this.directGraphics.drawImage(this.spriteImages[imgStart], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 0);
                break;
            case 1:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 1], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 0);
                break;
            case 2:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 2], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 0);
                break;
            case 3:
                this.directGraphics.drawImage(this.spriteImages[imgStart], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 270);
                break;
            case 4:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 1], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 270);
                break;
            case 5:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 2], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 270);
                break;
            case 6:
                this.directGraphics.drawImage(this.spriteImages[imgStart], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 180);
                break;
            case 7:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 1], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 180);
                break;
            case 8:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 2], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 180);
                break;
            case 9:
                this.directGraphics.drawImage(this.spriteImages[imgStart], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 90);
                break;
            case 10:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 1], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 90);
                break;
            case 11:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 2], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 90);
        }

    }

    /**
     * Shot images by spread variant: 0 the straight image, 1 and 3 the leaning images, 2 and 4
     * those mirrored, matching the left and right lean that spawnShot gives.
     */
    private void drawFlipped(int imgStart, int variant, int x, int y) {
        switch (variant) {
            case 0:
                this.directGraphics.drawImage(this.spriteImages[imgStart], x, y, 0, 0);
                break;
            case 1:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 1], x, y, 0, 0);
                break;
            case 2:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 1], x, y, 0, 8192);
                break;
            case 3:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 2], x, y, 0, 0);
                break;
            case 4:
                this.directGraphics.drawImage(this.spriteImages[imgStart + 2], x, y, 0, 8192);
        }

    }

    /**
     * Draws live enemies and advances their animation state. Dying ones show the explosion and
     * count deathTicks, which removeDead reads. A dying boss queues its debris on the first
     * explosion frame and clears bossLoop or finalLoop.
     */
    private void drawEnemies(Graphics g) {
        // Regular enemies first, then the large types on top of them.
        for (this.index = 0; this.index < 25; ++this.index) {
            if (this.enemies[this.index].active && !this.isLargeEnemyType(this.enemies[this.index].type)) {
                switch (this.enemies[this.index].type) {
                    case 0:
                        if (!this.enemies[this.index].dying) {
                            g.drawImage(this.enemies[this.index].attacking ? this.spriteImages[62] : this.spriteImages[63], this.enemies[this.index].x - 6, this.enemies[this.index].y - 6, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 1:
                        if (!this.enemies[this.index].dying) {
                            g.drawImage(this.spriteImages[64 + this.enemies[this.index].tick / 4 % 2], this.enemies[this.index].x - 8, this.enemies[this.index].y - 8, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 2:
                    case 7:
                        if (!this.enemies[this.index].dying) {
                            g.drawImage(this.spriteImages[66 + this.enemies[this.index].tick / 4 % 2], this.enemies[this.index].x - 8, this.enemies[this.index].y - 8, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 5:
                        if (!this.enemies[this.index].dying) {
                            g.drawImage(this.spriteImages[72 + this.enemies[this.index].tick / 4 % 2], this.enemies[this.index].x - 14, this.enemies[this.index].y - 14, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            // deathTicks is 0 only on the first explosion frame, so the debris is
                            // queued once.
                            if (this.enemies[this.index].deathTicks == 0) {
                                this.spawnEnemyParticle(-8, 3, 2, 1);
                                this.spawnEnemyParticle(8, 1, 3, 2);
                                this.spawnEnemyParticle(0, -7, 7, 1);
                                this.spawnEnemyParticle(-4, 2, 8, 2);
                                this.spawnEnemyParticle(2, 2, 11, 1);
                            }

                            ++this.enemies[this.index].deathTicks;
                            this.bossLoop = false;
                        }
                        break;
                    case 10:
                        if (!this.enemies[this.index].dying) {
                            this.drawMirroredPair(62, this.enemies[this.index].x - 4, this.enemies[this.index].y - 15, 4);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            if (this.enemies[this.index].deathTicks == 0) {
                                this.spawnEnemyParticle(0, -5, 1, 1);
                                this.spawnEnemyParticle(0, 5, 3, 1);
                                this.spawnEnemyParticle(0, 1, 8, 1);
                            }

                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 11:
                        if (!this.enemies[this.index].dying) {
                            this.drawMirroredPair(63, this.enemies[this.index].x - 6, this.enemies[this.index].y - 29, 6);
                            g.drawImage(this.spriteImages[70], this.enemies[this.index].x - 5, this.enemies[this.index].y - 6 + 10, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            if (this.enemies[this.index].deathTicks == 0) {
                                this.spawnEnemyParticle(0, 7, 1, 2);
                                this.spawnEnemyParticle(0, -8, 2, 2);
                                this.spawnEnemyParticle(1, 2, 7, 1);
                                this.spawnEnemyParticle(-1, -1, 9, 1);
                            }

                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 12:
                        if (!this.enemies[this.index].dying) {
                            this.drawMirroredPair(64, this.enemies[this.index].x - 11, this.enemies[this.index].y - 29, 11);
                            if (this.enemies[this.index].variant == 0) {
                                g.drawImage(this.spriteImages[66], this.enemies[this.index].x - 6, this.enemies[this.index].y - 6 - 16, 0);
                                g.drawImage(this.spriteImages[66], this.enemies[this.index].x - 6, this.enemies[this.index].y - 6, 0);
                            } else if (this.enemies[this.index].variant == 1) {
                                g.drawImage(this.spriteImages[66], this.enemies[this.index].x - 6, this.enemies[this.index].y - 6 - 16, 0);
                                g.drawImage(this.spriteImages[65], this.enemies[this.index].x - 9, this.enemies[this.index].y - 9, 0);
                            } else if (this.enemies[this.index].variant == 2) {
                                g.drawImage(this.spriteImages[65], this.enemies[this.index].x - 9, this.enemies[this.index].y - 9 - 16, 0);
                            }
                        } else {
                            this.drawHitEffect(g, 0, 10);
                            if (this.enemies[this.index].deathTicks == 0) {
                                this.spawnEnemyParticle(2, 5, 1, 1);
                                this.spawnEnemyParticle(-2, -4, 2, 1);
                                this.spawnEnemyParticle(0, 14, 5, 2);
                                this.spawnEnemyParticle(0, -14, 5, 2);
                                this.spawnEnemyParticle(1, -6, 8, 1);
                                this.spawnEnemyParticle(-3, 0, 10, 2);
                                this.spawnEnemyParticle(1, 2, 12, 1);
                            }

                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 15:
                        if (!this.enemies[this.index].dying) {
                            this.drawMirroredPair(67, this.enemies[this.index].x - 9, this.enemies[this.index].y - 35, 9);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            if (this.enemies[this.index].deathTicks == 0) {
                                this.spawnEnemyParticle(2, 24, 1, 2);
                                this.spawnEnemyParticle(-2, -22, 1, 2);
                                this.spawnEnemyParticle(1, 1, 3, 1);
                                this.spawnEnemyParticle(0, 7, 5, 2);
                                this.spawnEnemyParticle(0, -8, 5, 2);
                                this.spawnEnemyParticle(1, -3, 8, 1);
                                this.spawnEnemyParticle(-3, 2, 10, 1);
                                this.spawnEnemyParticle(-1, -19, 14, 2);
                                this.spawnEnemyParticle(1, 18, 15, 2);
                                this.spawnEnemyParticle(-1, -9, 17, 1);
                                this.spawnEnemyParticle(1, 11, 18, 1);
                            }

                            ++this.enemies[this.index].deathTicks;
                            this.bossLoop = false;
                        }
                        break;
                    case 16:
                        if (!this.enemies[this.index].dying) {
                            // Types 16 and 28 turn to face the player every frame before being
                            // drawn.
                            this.setSpriteFacing(this.player.x - this.enemies[this.index].x, this.player.y - this.enemies[this.index].y);
                            this.drawOriented(56, this.enemies[this.index].dir, this.enemies[this.index].x - 9, this.enemies[this.index].y - 9);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 17:
                        if (!this.enemies[this.index].dying) {
                            // currentStage 2 switches both the image and its vertical offset.
                            g.drawImage(this.spriteImages[this.currentStage == 2 ? 70 : 53], this.enemies[this.index].x - 5, this.currentStage == 2 ? this.enemies[this.index].y - 6 : this.enemies[this.index].y - 8, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 18:
                        if (!this.enemies[this.index].dying) {
                            this.drawMirroredPair(68, this.enemies[this.index].x - 14, this.enemies[this.index].y - 40, 14);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            if (this.enemies[this.index].deathTicks == 0) {
                                this.spawnEnemyParticle(6, 36, 1, 1);
                                this.spawnEnemyParticle(-2, -10, 1, 2);
                                this.spawnEnemyParticle(5, 69, 3, 2);
                                this.spawnEnemyParticle(-1, 43, 4, 1);
                                this.spawnEnemyParticle(0, 37, 5, 2);
                                this.spawnEnemyParticle(6, -1, 5, 2);
                                this.spawnEnemyParticle(1, 50, 8, 1);
                                this.spawnEnemyParticle(-1, 25, 9, 2);
                                this.spawnEnemyParticle(1, 39, 9, 2);
                                this.spawnEnemyParticle(-3, 62, 10, 1);
                                this.spawnEnemyParticle(0, 17, 12, 2);
                                this.spawnEnemyParticle(-6, 43, 14, 1);
                            }

                            this.finalLoop = false;
                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 19:
                        if (!this.enemies[this.index].dying) {
                            g.drawImage(this.spriteImages[69], this.enemies[this.index].x - 9, this.enemies[this.index].y - 9, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 20:
                        if (!this.enemies[this.index].dying) {
                            g.drawImage(this.spriteImages[53], this.enemies[this.index].x - 6, this.enemies[this.index].y - 6, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 21:
                        if (!this.enemies[this.index].dying) {
                            this.setSpriteFacing(this.player.x - this.enemies[this.index].x, this.player.y - this.enemies[this.index].y);
                            g.drawImage(this.spriteImages[64], this.enemies[this.index].x - 9, this.enemies[this.index].y - 9, 0);
                            this.drawOriented(70, this.enemies[this.index].dir, this.enemies[this.index].x - 9, this.enemies[this.index].y - 9);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 22:
                        if (!this.enemies[this.index].dying) {
                            this.setSpriteFacing(this.player.x - this.enemies[this.index].x, this.player.y - this.enemies[this.index].y);
                            g.drawImage(this.spriteImages[64], this.enemies[this.index].x - 9, this.enemies[this.index].y - 9, 0);
                            this.drawOriented(70, this.enemies[this.index].dir, this.enemies[this.index].x - 9, this.enemies[this.index].y - 9);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 27:
                        if (!this.enemies[this.index].dying) {
                            this.drawMirroredPair(69, this.enemies[this.index].x - 36, this.enemies[this.index].y - 22, 36);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            if (this.enemies[this.index].deathTicks == 0) {
                                this.spawnEnemyParticle(10, 17, 1, 1);
                                this.spawnEnemyParticle(-16, -10, 1, 2);
                                this.spawnEnemyParticle(5, -7, 3, 2);
                                this.spawnEnemyParticle(-1, 12, 4, 1);
                                this.spawnEnemyParticle(14, 0, 5, 2);
                                this.spawnEnemyParticle(7, -8, 5, 2);
                                this.spawnEnemyParticle(-16, 5, 8, 1);
                                this.spawnEnemyParticle(-7, -15, 9, 2);
                                this.spawnEnemyParticle(1, 3, 9, 2);
                                this.spawnEnemyParticle(-3, 7, 10, 1);
                                this.spawnEnemyParticle(0, 17, 12, 2);
                                this.spawnEnemyParticle(-6, -11, 14, 1);
                            }

                            ++this.enemies[this.index].deathTicks;
                            this.finalLoop = false;
                        }
                        break;
                    case 28:
                        if (!this.enemies[this.index].dying) {
                            this.setSpriteFacing(this.player.x - this.enemies[this.index].x, this.player.y - this.enemies[this.index].y);
                            this.drawOriented(56, this.enemies[this.index].dir, this.enemies[this.index].x - 8, this.enemies[this.index].y - 8);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    default:
                        break;
                }

                // The flash is drawn after the body so it sits on top. hitTicks / 2 walks images
                // 42 to 44 over hitTicks 0 to 5. The increment to 6 ends the flash and resets
                // hitState and hitTicks to 0.
                if (this.enemies[this.index].hit) {
                    g.drawImage(this.spriteImages[42 + this.enemies[this.index].hitTicks / 2], this.enemies[this.index].x + this.enemies[this.index].hitOffsetX - 6, this.enemies[this.index].y + this.enemies[this.index].hitOffsetY - 7, 0);
                    ++this.enemies[this.index].hitTicks;
                    if (this.enemies[this.index].hitTicks > 5) {
                        this.enemies[this.index].hit = false;
                        this.enemies[this.index].hitState = 0;
                        this.enemies[this.index].hitTicks = 0;
                    }
                }
            }
        }

        // Second pass for the large types, so they are drawn over the small ones.
        for (this.index = 0; this.index < 25; ++this.index) {
            if (this.enemies[this.index].active && this.isLargeEnemyType(this.enemies[this.index].type)) {
                switch (this.enemies[this.index].type) {
                    case 3:
                    case 8:
                        if (!this.enemies[this.index].dying) {
                            if (this.enemies[this.index].tick < 4) {
                                g.drawImage(this.spriteImages[68], this.enemies[this.index].x - 12, this.enemies[this.index].y - 8, 0);
                            } else if (this.enemies[this.index].tick < 8) {
                                g.drawImage(this.spriteImages[69], this.enemies[this.index].x - 12, this.enemies[this.index].y - 8, 0);
                            } else if (this.enemies[this.index].tick < 12) {
                                g.drawImage(this.spriteImages[68], this.enemies[this.index].x - 12, this.enemies[this.index].y - 8, 0);
                            } else {
                                g.drawImage(this.spriteImages[69], this.enemies[this.index].x - 12, this.enemies[this.index].y - 8, 0);
                            }
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 4:
                        if (!this.enemies[this.index].dying) {
                            if (this.enemies[this.index].tick < 7) {
                                g.drawImage(this.spriteImages[70], this.enemies[this.index].x - 9, this.enemies[this.index].y - 5, 0);
                            } else {
                                g.drawImage(this.spriteImages[71], this.enemies[this.index].x - 9, this.enemies[this.index].y - 5, 0);
                            }

                            // Group 4 enemies show spinning side images while attacking, which
                            // animateSprite sets on move type 38.
                            if (this.enemies[this.index].attacking) {
                                if (this.enemies[this.index].tick % 4 < 2) {
                                    g.drawImage(this.spriteImages[58], this.enemies[this.index].x + 10 - 3, this.enemies[this.index].y - 3, 0);
                                    g.drawImage(this.spriteImages[58], this.enemies[this.index].x - 10 - 3, this.enemies[this.index].y - 3, 0);
                                } else {
                                    this.drawRotated(58, this.enemies[this.index].x + 10 - 3, this.enemies[this.index].y - 3);
                                    this.drawRotated(58, this.enemies[this.index].x - 10 - 3, this.enemies[this.index].y - 3);
                                }
                            }
                        } else {
                            ++this.enemies[this.index].deathTicks;
                            this.drawHitEffect(g, 0, 0);
                        }
                        break;
                    case 6:
                        if (!this.enemies[this.index].dying) {
                            // Type 6 keeps its own 0 to 11 cycle here, showing image 74 for ticks
                            // 0 to 7 and 75 for 8 to 11.
                            this.enemies[this.index].tick = (this.enemies[this.index].tick + 1) % 12;
                            this.drawMirroredPair(74 + this.enemies[this.index].tick / 8 % 2, this.enemies[this.index].x - 30, this.enemies[this.index].y - 15, 30);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            if (this.enemies[this.index].deathTicks == 0) {
                                this.spawnEnemyParticle(-8, 2, 1, 1);
                                this.spawnEnemyParticle(8, -1, 2, 2);
                                this.spawnEnemyParticle(0, 4, 7, 1);
                                this.spawnEnemyParticle(-4, -3, 8, 2);
                                this.spawnEnemyParticle(2, -3, 11, 1);
                            }

                            ++this.enemies[this.index].deathTicks;
                            this.finalLoop = false;
                        }
                        break;
                    case 13:
                    case 14:
                    case 25:
                        if (!this.enemies[this.index].dying) {
                            g.drawImage(this.altImage, this.enemies[this.index].x - 11, this.enemies[this.index].y - 7, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 23:
                    case 51:
                        if (!this.enemies[this.index].dying) {
                            if (this.enemies[this.index].variant == 0) {
                                g.drawImage(this.altImage, this.enemies[this.index].x - 11, this.enemies[this.index].y - 7, 0);
                            } else {
                                // variant indexes spriteImages from 64. It must stay within 1 to 12 to
                                // keep the index inside the 77 slots.
                                g.drawImage(this.spriteImages[64 + this.enemies[this.index].variant], this.enemies[this.index].x - 11, this.enemies[this.index].y - 8, 0);
                            }
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 24:
                        if (!this.enemies[this.index].dying) {
                            this.drawOriented(54, this.enemies[this.index].variant, this.enemies[this.index].x - 11, this.enemies[this.index].y - 11);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].deathTicks;
                        }
                        break;
                    case 26:
                        if (!this.enemies[this.index].dying) {
                            this.drawMirroredPair(67, this.enemies[this.index].x - 24, this.enemies[this.index].y - 19, 24);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            if (this.enemies[this.index].deathTicks == 0) {
                                this.spawnEnemyParticle(6, 36, 1, 1);
                                this.spawnEnemyParticle(-2, -10, 1, 2);
                                this.spawnEnemyParticle(19, 7, 3, 2);
                                this.spawnEnemyParticle(-15, 9, 4, 1);
                                this.spawnEnemyParticle(0, 14, 5, 2);
                                this.spawnEnemyParticle(4, -9, 5, 2);
                                this.spawnEnemyParticle(1, 0, 8, 1);
                                this.spawnEnemyParticle(-1, 25, 9, 2);
                                this.spawnEnemyParticle(10, 9, 9, 2);
                                this.spawnEnemyParticle(-10, 7, 10, 1);
                                this.spawnEnemyParticle(1, 4, 12, 2);
                                this.spawnEnemyParticle(-6, 11, 14, 1);
                                this.spawnEnemyParticle(6, 11, 15, 1);
                            }

                            ++this.enemies[this.index].deathTicks;
                            this.bossLoop = false;
                        }
                        break;
                    default:
                        break;
                }

                if (this.enemies[this.index].hit) {
                    // Type 46 with a nonzero variant skips the image but still runs the timer.
                    // This pass lets hitTicks reach 7, so images 42 to 45 show over eight calls.
                    if (this.enemies[this.index].type != 46 || this.enemies[this.index].variant == 0) {
                        g.drawImage(this.spriteImages[42 + this.enemies[this.index].hitTicks / 2], this.enemies[this.index].x + this.enemies[this.index].hitOffsetX - 6, this.enemies[this.index].y + this.enemies[this.index].hitOffsetY - 7, 0);
                    }

                    ++this.enemies[this.index].hitTicks;
                    if (this.enemies[this.index].hitTicks > 7) {
                        this.enemies[this.index].hit = false;
                        this.enemies[this.index].hitState = 0;
                        this.enemies[this.index].hitTicks = 0;
                    }
                }
            }
        }

    }
	


	
	/**
	 * Writes enemies[index].dir by the eight-direction rule of aimSpriteEightWay, but jumps
	 * straight to the target instead of turning step by step.
	 */
	private void setSpriteFacing(int dx, int dy) {
	    if (dx < 0) { dirX = -1; dx = -dx; } else { dirX = 1; }
	    if (dy < 0) { dirY = -1; dy = -dy; } else { dirY = 1; }
	    if (2 * dy >= 5 * dx)
	    { enemies[index].dir = 0; }
	    else if (5 * dy >= 2 * dx)
	    { enemies[index].dir = 7; }
	    else
	    { enemies[index].dir = 6; }
	    if (dirX == -1) { enemies[index].dir = (8 - enemies[index].dir) % 8; }
	    if (dirY == -1) { enemies[index].dir = (8 - enemies[index].dir + 4) % 8; }
	}
	
	/**
	 * Bullet images by kind. Kinds 4, 5, 7 and 10 show an explosion while dying and are freed here
	 * after 12 ticks, and kind 3 alternates between its plain and rotated image every two draws.
	 */
	private void drawBullets(Graphics graphics) {
	    for (index = 0; index < 20; index++) {
	        if (bullets[index].active) {
	            switch (bullets[index].kind) {
	                case 0:
	                    graphics.drawImage(spriteImages[48], bullets[index].x - 4, bullets[index].y - 4, 0);
	                    break;
	                case 1:
	                    graphics.drawImage(spriteImages[76], bullets[index].x - 5, bullets[index].y - 5, 0);
	                    break;
	                case 2:
	                    graphics.drawImage(spriteImages[49], bullets[index].x - 2, bullets[index].y - 2, 0);
	                    break;
	                case 3:
	                    if (bullets[index].tick % 4 < 2) {
	                        graphics.drawImage(spriteImages[58], bullets[index].x - 4, bullets[index].y - 4, 0);
	                    } else {
	                        drawRotated(58, bullets[index].x - 4, bullets[index].y - 4);
	                    }
	                    bullets[index].tick++;
	                    break;
	                case 4:
	                case 10:
	                    if (!bullets[index].dying) {
	                        drawItem(50, 6, bullets[index].dir);
	                    } else {
	                        // explosion animation, then the effect disappears
	                        bullets[index].deathTicks++;
	                        if (0 <= bullets[index].deathTicks && bullets[index].deathTicks <= 4)
	                            graphics.drawImage(spriteImages[28], bullets[index].x - 7, bullets[index].y - 7, 0);
	                        if (4 <= bullets[index].deathTicks && bullets[index].deathTicks <= 8)
	                            graphics.drawImage(spriteImages[29], bullets[index].x - 7, bullets[index].y - 7, 0);
	                        if (8 <= bullets[index].deathTicks && bullets[index].deathTicks <= 12)
	                            graphics.drawImage(spriteImages[30], bullets[index].x - 7, bullets[index].y - 7, 0);
	                        if (bullets[index].deathTicks >= 12) {
	                            bullets[index].active = false;
	                        }
	                    }
	                    break;
	                case 5:
	                    if (!bullets[index].dying) {
	                        if (bullets[index].dir < 9) {
	                            drawOriented(54, bullets[index].dir, bullets[index].x - 10, bullets[index].y - 10);
	                        } else if (bullets[index].dir == 9) {
	                            graphics.drawImage(spriteImages[65], bullets[index].x - 9, bullets[index].y - 9, 0);
	                        } else
	                            graphics.drawImage(spriteImages[66], bullets[index].x - 9, bullets[index].y - 9, 0);
	                    } else {
	                        bullets[index].deathTicks++;
	                        if (0 <= bullets[index].deathTicks && bullets[index].deathTicks <= 4)
	                            graphics.drawImage(spriteImages[27], bullets[index].x - 7, bullets[index].y - 7, 0);
	                        if (4 <= bullets[index].deathTicks && bullets[index].deathTicks <= 6)
	                            graphics.drawImage(spriteImages[28], bullets[index].x - 7, bullets[index].y - 7, 0);
	                        if (6 <= bullets[index].deathTicks && bullets[index].deathTicks <= 9)
	                            graphics.drawImage(spriteImages[29], bullets[index].x - 7, bullets[index].y - 7, 0);
	                        if (9 <= bullets[index].deathTicks && bullets[index].deathTicks <= 12)
	                            graphics.drawImage(spriteImages[30], bullets[index].x - 7, bullets[index].y - 7, 0);
	                        if (bullets[index].deathTicks >= 12) {
	                            bullets[index].active = false;
	                        }
	                    }
	                    break;
	                case 6:
	                    // Kind 6 blast image by variant; variant 1 shows only on every other tick,
	                    // so it blinks.
	                    if (bullets[index].variant == 0 || (bullets[index].variant == 1 && bullets[index].tick % 2 == 0)) {
	                        graphics.drawImage(spriteImages[59], bullets[index].x - 8, bullets[index].y - 8, 0);
	                    } else if (bullets[index].variant == 2) {
	                        graphics.drawImage(spriteImages[60], bullets[index].x - 8, bullets[index].y - 8, 0);
	                    } else if ((bullets[index].variant == 3 || bullets[index].variant == 6)) {
	                        graphics.drawImage(spriteImages[61], bullets[index].x - 8, bullets[index].y - 8, 0);
	                    } else if (bullets[index].variant == 4) {
	                        drawMirroredPair(62, bullets[index].x - 8, bullets[index].y - 8, 8);
	                    } else if (bullets[index].variant == 5) {
	                        drawMirroredPair(63, bullets[index].x - 8, bullets[index].y - 8, 8);
	                    } else if (bullets[index].variant == 7) {
	                        graphics.drawImage(spriteImages[61], bullets[index].x - 8, bullets[index].y - 8, 0);
	                    }
	                    break;
	                case 7:
	                    if (!bullets[index].dying) {
	                        drawOriented(54, bullets[index].dir, bullets[index].x - 11, bullets[index].y - 11);
	                    } else {
	                        bullets[index].deathTicks++;
	                        if (0 <= bullets[index].deathTicks && bullets[index].deathTicks <= 4)
	                            graphics.drawImage(spriteImages[27], bullets[index].x - 7, bullets[index].y - 7, 0);
	                        if (4 <= bullets[index].deathTicks && bullets[index].deathTicks <= 6)
	                            graphics.drawImage(spriteImages[28], bullets[index].x - 7, bullets[index].y - 7, 0);
	                        if (6 <= bullets[index].deathTicks && bullets[index].deathTicks <= 9)
	                            graphics.drawImage(spriteImages[29], bullets[index].x - 7, bullets[index].y - 7, 0);
	                        if (9 <= bullets[index].deathTicks && bullets[index].deathTicks <= 12)
	                            graphics.drawImage(spriteImages[30], bullets[index].x - 7, bullets[index].y - 7, 0);
	                        if (bullets[index].deathTicks >= 12) {
	                            bullets[index].active = false;
	                        }
	                    }
	                    break;
	            }
	        }
	    }
	}
	
	/**
	 * Draws beam pieces 3 units apart, 4 px per unit, below enemies[bossIndex]. A height above
	 * 18 is cut to 16, 17 or 18, keeping its remainder mod 3, so the step of 3 still ends at 0, 1
	 * or 2. Example: 22 becomes 16, drawing 16, 13, 10, 7, 4 and 1.
	 */
	private void drawBossBeam(Graphics graphics) {
	    beamIndex = beamLength;
	    if (beamIndex > 18 && beamIndex % 3 == 0) beamIndex = 18;
	    if (beamIndex > 18 && beamIndex % 3 == 1) beamIndex = 16;
	    if (beamIndex > 18 && beamIndex % 3 == 2) beamIndex = 17;
	    for (; beamIndex >= 0; beamIndex -= 3) {
	        if (beamIndex <= 13) {
	            graphics.drawImage(spriteImages[59 + (beamIndex + 1) / 5], enemies[bossIndex].x - 8, enemies[bossIndex].y + (beamIndex << 2), 0);
	        } else {
	            graphics.drawImage(spriteImages[61], enemies[bossIndex].x - 8, enemies[bossIndex].y + (beamIndex << 2) + 2, 0);
	        }
	    }
	}
	
	/**
	 * Pickup images 31 to 35 for items 1 to 5, offset by the width so small items and scrolls
	 * centre alike.
	 */
	private void drawPickups(Graphics graphics) {
	    for (index = 0; index < 5; index++) {
	        if (pickups[index].active) {
	            graphics.drawImage(spriteImages[31 + pickups[index].item - 1], pickups[index].x - pickups[index].width + 4, pickups[index].y - pickups[index].width + 4, 0);
	        }
	    }
	}
	
	/**
	 * Score at the top right, right-aligned at x 116. A score above seven digits is capped and
	 * stored back.
	 */
	private void drawScoreDigits(Graphics graphics) {
	    if (player.score > 9999999)
	        player.score = 9999999;
	    int digits = player.score;
	    // digits are drawn right to left from the digit strip
	    for (index = 0; index < 7; index++) {
	        // Same digit strip as drawNumber: cell (d - 1) * 7 for digits 1 to 9 and 63 for zero.
	        // A score of 0 prints a single 0.
	        if (digits == 0) {
	            if (index == 0) {
	                drawImageClipped(graphics, 116 - 7 * index, 3, spriteImages[41], 63, 0, 7, 6);
	            }
	            break;
	        }
	        if (digits % 10 != 0) {
	            drawImageClipped(graphics, 116 - 7 * index, 3, spriteImages[41], (digits % 10) * 7 - 7, 0, 7, 6);
	        } else {
	            drawImageClipped(graphics, 116 - 7 * index, 3, spriteImages[41], 63, 0, 7, 6);
	        }
	        digits /= 10;
	    }
	}
	
	private void drawSelectionFrame(Graphics graphics) {
	    if (collectedCount != 0) {
	        graphics.setColor(0xFFFFFF);
	        graphics.drawRect(128 - 12 * (selectedItem + 1), 118, 11, 9);
	    }
	}
	
	private void drawPowerupSlots(Graphics graphics) {
	    // The loop counter is the field slotIndex, which is left at 5 afterwards.
	    for (slotIndex = 0; slotIndex < 5; slotIndex++) {
	        if (collectedItems[slotIndex] != 0) {
	            // Item value v maps to spriteImages[30 + v], so items start at 3 (image 33). A 0 means
	            // the slot is empty.
	            graphics.drawImage(spriteImages[33 + collectedItems[slotIndex] - 3], 128 - 12 * (slotIndex + 1), 118, 0);
	        }
	    }
	}
	
	private void drawHud(Graphics graphics) {
	    graphics.drawImage(spriteImages[37], 1, 119, 0);
	    graphics.drawImage(spriteImages[36], 1, 3, 0);
	    if ((bossLoop || finalLoop) && !gameOverShown) {
	        graphics.drawImage(spriteImages[40], 1, 12, 0);
	        drawBossBar(graphics);
	    }
	}
	
	private void drawBossBar(Graphics graphics) {
	    switch (currentStage) {
	        case 1:
	            if (bossLoop) {
	                barFillWidth = enemies[bossIndex].health * 11 / 15;
	            } else {
	                barFillWidth = enemies[bossIndex].health * 22 / 45;
	            }
	            break;
	        case 2:
	            barFillWidth = (enemies[bossIndex].health << 2) / 7;
	            break;
	        case 3:
	            if (bossLoop) {
	                barFillWidth = enemies[bossIndex].health / 2;
	            } else {
	                barFillWidth = enemies[bossIndex].health / 4;
	            }
	            break;
	    }
	    if (settings[2] != 0) {
	        barFillWidth <<= 1;
	        barFillWidth /= 3;
	    }
	    barBlinkTimer = (barBlinkTimer + 1) % 8;
	    if (barFillWidth <= 20 && barBlinkTimer >= 5) {
	        graphics.setColor(0xFF6E70);
	        graphics.fillRect(25 + barFillWidth, 14, 88 - barFillWidth, 2);
	    } else {
	        graphics.setColor(0x535970);
	        graphics.fillRect(25 + barFillWidth, 14, 88 - barFillWidth, 2);
	    }
	    graphics.setColor(0xFFF000);
	    graphics.fillRect(25, 14, barFillWidth, 2);
	    graphics.setColor(0xFFFFFF);
	    graphics.drawRoundRect(24, 13, 89, 3, 3, 3);
	}
	
	private void drawHealthBar(Graphics graphics) {
	    if (player.health > 19)
	        player.health = 19;
	    if (player.health < 0)
	        player.health = 0;
	    healthBlinkTicks = (healthBlinkTicks + 1) % 8;
	    if (player.health <= 4 && healthBlinkTicks >= 5 && player.active) {
	        graphics.setColor(0xFF6034);
	        graphics.fillRect(25 + (player.health << 1), 5, 38 - (player.health << 1), 2);
	    } else {
	        graphics.setColor(0x804834);
	        graphics.fillRect(25 + (player.health << 1), 5, 38 - (player.health << 1), 2);
	    }
	    graphics.setColor(0x06FF00);
	    graphics.fillRect(25, 5, player.health << 1, 2);
	    graphics.setColor(0xFFFFFF);
	    graphics.drawRoundRect(24, 4, 39, 3, 3, 3);
	}
	
	private void drawEnergyBar(Graphics graphics) {
	    if (!chargeFull) {
	        // 14 cells of 3 px. The first chargeLevel cells take the left half of the strip (srcX
	        // 0) and the rest take srcX 3.
	        for (int index = 0; index < 14; index++) {
	            if (index < chargeLevel) {
	                drawImageClipped(graphics, 24 + index * 3, 120, spriteImages[38], 0, 0, 3, 6);
	            } else {
	                drawImageClipped(graphics, 24 + index * 3, 120, spriteImages[38], 3, 0, 3, 6);
	            }
	        }
	    } else {
	        // While chargeFull is set, the two strips swap every 4 frames.
	        chargeBlinkTicks = (chargeBlinkTicks + 1) % 8;
	        if (chargeBlinkTicks < 4) {
	            for (int index = 0; index < 14; index++) {
	                drawImageClipped(graphics, 24 + index * 3, 120, spriteImages[39], 0, 0, 3, 6);
	            }
	        } else {
	            for (int index = 0; index < 14; index++) {
	                drawImageClipped(graphics, 24 + index * 3, 120, spriteImages[38], 0, 0, 3, 6);
	            }
	        }
	    }
	}
	
	private void drawOutlinedText(Graphics graphics, String text, int fillColor, int outlineColor) {
	    graphics.setFont(defaultFont);
	    graphics.setColor(outlineColor);
	    graphics.drawString(text, 63, 64, 17);
	    graphics.drawString(text, 65, 64, 17);
	    graphics.drawString(text, 64, 65, 17);
	    graphics.drawString(text, 64, 63, 17);
	    graphics.setColor(fillColor);
	    graphics.drawString(text, 64, 64, 17);
	}
	
	private void drawStartBanner(Graphics graphics) {
	    drawOutlinedText(graphics, "SPIELBEGINN", 0xFCFCFC, 0xFE);
	}
	
	private void drawGameOver(Graphics graphics) {
	    drawOutlinedText(graphics, "SPIEL VORBEI", 0xFF2000, 0x793311);
	    drawBottomBar(graphics);
	}
	
	private void drawPhaseDone(Graphics graphics) {
	    drawOutlinedText(graphics, "PHASE FERTIG", 0xFCFCFC, 0xFE);
	}
	
	private void drawImageClipped(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int w, int h) {
	    graphics.setClip(x, y, w, h);
	    graphics.drawImage(image, x - srcX, y - srcY, 0);
	    graphics.setClip(0, 0, 128, 128);
	}
	
	private void initSprites() {
	    player = new Sprite();
	    shots = new Sprite[21];
	    enemies = new Sprite[26];
	    bullets = new Sprite[21];
	    pickups = new Sprite[6];
	    particles = new Sprite[26];
	    collectedItems = new int[5];
	    shotSlots = new int[21];
	    bulletSlots = new int[21];
	    player.width = 3;
	    player.height = 3;
	    player.damage = 2;
	    player.dying = false;
	    for (loadBar = 0; loadBar < 21; loadBar++)
	        shots[loadBar] = new Sprite();
	    for (loadBar = 0; loadBar < 26; loadBar++)
	        enemies[loadBar] = new Sprite();
	    for (loadBar = 0; loadBar < 21; loadBar++)
	        bullets[loadBar] = new Sprite();
	    for (loadBar = 0; loadBar < 6; loadBar++)
	        pickups[loadBar] = new Sprite();
	    for (loadBar = 0; loadBar < 26; loadBar++)
	        particles[loadBar] = new Sprite();
	    for (loadBar = 0; loadBar < 5; loadBar++)
	        collectedItems[loadBar] = 0;
	    currentStage = 0;
	}
	
	private void resetPlayer() {
	    player.active = true;
	    player.kind = 0;
	    // 19 is the maximum that drawHealthBar allows, so the bar starts full.
	    player.health = 19;
	    player.dying = false;
	    player.score = 0;
	    for (loadBar = 0; loadBar < 5; loadBar++)
	        collectedItems[loadBar] = 0;
	    currentStage = 0;
	    selectedItem = 0;
	    collectedCount = 0;
	    gameCompleted = false;
	}
	
	private void loadMoveData() {
	    int rowLength = 0;
	    if (currentStage == 1)
	        rowLength = 38;
	    else if (currentStage == 2)
	        rowLength = 23;
	    else if (currentStage == 3)
	        rowLength = 32;
	    // currentStage must be 1..3. It picks the row count (176, 155 or 157) from moveRecordCounts and
	    // the row length here. Mode 1 gives 176 rows of 38 bytes.
	    levelData = new byte[moveRecordCounts[currentStage - 1]][rowLength];
	    loadLevelData("/Move" + currentStage + ".dat", levelData, moveRecordCounts[currentStage - 1], moveDataSizes[currentStage - 1]);
	    System.gc();
	    sleep(10);
	}
	
	private void nextPhase() {
	    currentStage++;
	    int imageIndex;
	    // only one stage's image set (slots 62..76) is kept in memory
	    if (currentStage == 1 ) {
	        stage2Loaded = false;
	        stage3Loaded = false;
	        if (!stage1Loaded) {
	            for (imageIndex = 62; imageIndex <= 76; imageIndex++)
	                spriteImages[imageIndex] = null;
	            loadStage1Images();
	            stage1Loaded = true;
	        }
	    } else if (currentStage == 2 ) {
	        stage1Loaded = false;
	        stage3Loaded = false;
	        if (!stage2Loaded) {
	            for (imageIndex = 62; imageIndex <= 76; imageIndex++)
	                spriteImages[imageIndex] = null;
	            loadStage2Images();
	            stage2Loaded = true;
	        }
	    } else if (currentStage == 3 ) {
	        stage2Loaded = false;
	        stage1Loaded = false;
	        if (!stage3Loaded) {
	            for (imageIndex = 62; imageIndex <= 76; imageIndex++)
	                spriteImages[imageIndex] = null;
	            loadStage3Images();
	            stage3Loaded = true;
	        }
	    }
	    loadMoveData();
	    repaint();
	    phaseTimer = 0;
	    flyingOut = false;
	    player.x = 64;
	    player.y = 100;
	    spawnIndex =0;
	    levelClock = 0;
	    for (loadBar = 0; loadBar < MAX_SHOTS; loadBar++)
	        shots[loadBar].active = false;
	    for (loadBar = 0; loadBar < 25; loadBar++)
	        enemies[loadBar].active = false;
	    for (loadBar=0; loadBar < 20; loadBar++)
	        bullets[loadBar].active = false;
	    for (loadBar=0; loadBar < 5; loadBar++)
	        pickups[loadBar].active = false;
	    for (loadBar = 0; loadBar < 25; loadBar++)
	        particles[loadBar].active = false;
	    bossBeamActive = false;
	    beamLength = 0;
	    fireStreamActive = false;
	    columnActive = false;
	    lightningActive = false;
	    bossLoop = false;
	    finalLoop = false;
	    chargeStarted = false;
	    breathActive = false;
	    powerUpGlow = false;
	    healGlow = false;
	    shieldActive = false;
	    gameOverShown = false;
	    levelCleared = false;
	    invulnerable = false;
	    chargeFull = false;
	    chargeBlinkTicks = 0;
	    inputPending = false;
	    chargeLevel = 0;
	    showEnding = false;
	    bossIntro = false;
	    gameMenuOpen = false;
	    phaseListOpen = false;
	    spawnedCount = 0;
	    killCount = 0;
	    lastKey = 16;
	    exitTicks = 0;
	    scrollTicks = 0;
	    player.flashing = false;
	}
	
	/**
	 * Splits text into lines that fit maxWidth. '&' forces a line break,
	 * '~' marks an extra break point and is removed from the output.
	 */
	public static String[] wrapText(Font font, String text, int maxWidth) {
	    int length = text.length();
	    int lineCount;
	    lineCount = font.stringWidth(text)/maxWidth;
	    lineCount *= 3;
	    if (lineCount < 10) {
	        lineCount = 10;
	    }
	    String[] lines = new String[lineCount];
	    boolean forceBreak = false;
	    int lineIndex = 0;
	    int lineStart = 0;
	    int breakPos=0;
	    int nextBreak = 0;
	    int idx = 0;
	    // When there is no '&', the text length stands for "no forced break".
	    int ampersandPos = text.indexOf('&');
	    if (-1 == ampersandPos) {
	        ampersandPos = length;
	    }
	    do {
	        idx = text.indexOf("~", breakPos + 1);
	        breakPos= text.indexOf(' ', breakPos + 1);
	        if (-1 == breakPos) {
	            breakPos= length;
	        }
	        if (idx != -1 && idx < breakPos) {
	            breakPos = idx;
	        }
	        if (-1 != breakPos) {
	            idx = text.indexOf("~", breakPos + 1);
	            nextBreak = text.indexOf(' ',breakPos + 1);
	            if (-1 == nextBreak) {
	                nextBreak = length;
	            }
	            if (idx != -1 && idx < nextBreak) {
	                nextBreak = idx;
	            }
	            if (ampersandPos != length) {
	                idx = text.indexOf('&', breakPos + 1);
	                if (idx < nextBreak) {
	                    nextBreak = idx;
	                }
	            }
	        }
	        if (ampersandPos <= breakPos) {
	            forceBreak = true;
	            breakPos= ampersandPos;
	            ampersandPos = text.indexOf('&', ampersandPos + 1);
	            if (-1 == ampersandPos) {
	                ampersandPos = length;
	            }
	        }
	        if (true == forceBreak || maxWidth < font.substringWidth(text, lineStart, nextBreak - lineStart)) {
	            forceBreak = false;
	            if (maxWidth < font.substringWidth(text, lineStart, breakPos- lineStart)) {
	                do {
	                    breakPos--;
	                } while (maxWidth - 10 < font.substringWidth(text, lineStart, breakPos- lineStart));
	                lines[lineIndex] = text.substring(lineStart, breakPos);
	                breakPos--;
	            } else {
	                lines[lineIndex] = text.substring(lineStart, breakPos);
	                while ((idx = lines[lineIndex].indexOf('~')) != -1) {
	                         lines[lineIndex]=lines[lineIndex].substring(0, idx) + lines[lineIndex].substring(idx + 1);
	                }
	            }
	            lineIndex++;
	            if (lineIndex >= lineCount) {
	                String[] temp = new String[lineCount];
	                System.arraycopy(lines, 0, temp, 0, lineCount);
	                lineCount <<= 1;
	                lines = new String[lineCount];
	                System.arraycopy(temp, 0, lines, 0, temp.length);
	            }
	            lineStart = ++breakPos;
	        }
	    } while (breakPos< length);
	    String[] trimmed = new String[lineIndex];
	    System.arraycopy(lines, 0, trimmed, 0, lineIndex);
	    return trimmed;
	}

	public void keyPressed(int keyCode) {
		switch (screenState) {
        case 1:
            repaint();
            return;
        case 2:
            if (!loadDifficultyDialogOpen && !soundDialogOpen && !difficultyDialogOpen && !phaseListOpen) {
                if (keyCode == KEY_SOFTKEY2 && !titleMenuOpen) {
                    openDifficultyDialog();
                    titleMenuOpen = true;
                    menuSelection = 1;
                    return;
                }
                if (!titleMenuOpen) {
                    if (keyCode == KEY_SOFTKEY1) {
                        titleMenuOpen = true;
                        return;
                    }
                    break;
                }
                handleTitleMenuKey(keyCode);
                return;
            } else if (difficultyDialogOpen) {
                handleDifficultyKey(keyCode);
                return;
            } else if (loadDifficultyDialogOpen) {
                handleLoadDifficultyKey(keyCode);
                return;
            } else if (phaseListOpen) {
                handlePhaseListKey(keyCode);
                return;
            } else {
                handleSoundToggle(keyCode);
                return;
            }
        case 3:
            if (gameMenuOpen) {
                if (!loadDifficultyDialogOpen && !soundDialogOpen && !difficultyDialogOpen && !phaseListOpen) {
                    handleGameMenuKey(keyCode);
                    return;
                } else if (difficultyDialogOpen) {
                    handleDifficultyKey(keyCode);
                    return;
                } else if (loadDifficultyDialogOpen) {
                    handleLoadDifficultyKey(keyCode);
                    return;
                } else if (phaseListOpen) {
                    handlePhaseListKey(keyCode);
                    return;
                } else {
                    handleSoundToggle(keyCode);
                    return;
                }
            } else {
                // Each press clears all movement flags, so only the latest key's action is set.
                // -1..-4 are the arrow keys.
                lastKey = keyCode;
                selectKeyHeld = false;
                upKeyHeld = false;
                useKeyHeld = false;
                leftKeyHeld = false;
                chargeKeyHeld = false;
                rightKeyHeld = false;
                downKeyHeld = false;
                inputPending = true;
                switch (keyCode) {
                // The right soft key sets gameMenuOpen, which routes later presses to the menu
                // handlers above.
                case KEY_SOFTKEY2:
                    gameMenuOpen = true;
                    menuSelection = 0;
                    return;
                case KEY_NUM1:
                    selectKeyHeld = true;
                    return;
                case -1:
                case KEY_NUM2:
                    upKeyHeld = true;
                    return;
                case KEY_NUM3:
                    useKeyHeld = true;
                    return;
                case -3:
                case KEY_NUM4:
                    leftKeyHeld = true;
                    return;
                case KEY_NUM5:
                    chargeKeyHeld = true;
                    return;
                case -4:
                case KEY_NUM6:
                    rightKeyHeld = true;
                    return;
                case -2:
                case KEY_NUM8:
                    downKeyHeld = true;
                 }
                return;
            }
        case 4:
            if (gameMenuOpen) {
                if (!loadDifficultyDialogOpen && !soundDialogOpen && !difficultyDialogOpen && !phaseListOpen) {
                    handleGameMenuKey(keyCode);
                    return;
                } else if (difficultyDialogOpen) {
                    handleDifficultyKey(keyCode);
                    return;
                } else if (loadDifficultyDialogOpen) {
                    handleLoadDifficultyKey(keyCode);
                    return;
                } else if (phaseListOpen) {
                    handlePhaseListKey(keyCode);
                    return;
                } else {
                    handleSoundToggle(keyCode);
                    return;
                }
            } else {
                // Here the right soft key opens the menu only when levelClock is nonzero.
                if (keyCode == KEY_SOFTKEY2 && levelClock!= 0) {
                    gameMenuOpen = true;
                    menuSelection = 0;
                }
                lastKey = keyCode;
                fastForward = true;
                return;
            }
        
        case 6:
            handleScrollKey(keyCode);
            return;
        case 7:
            // Only the right soft key or '5' leaves this screen, returning to the state stored in
            // returnState. This one also drops screenImages[0].
            if (keyCode != KEY_SOFTKEY2 && keyCode != KEY_NUM5) {
                return;
            }
            screenState = returnState;
            screenImages[0] = null;
            return;
        case 8:
            if (keyCode != KEY_SOFTKEY2 && keyCode != KEY_NUM5) {
                return;
            }
            screenState = returnState;
            return;        }
	}

	/**
	 * Picks the two labels passed to setSoftKeyLabels for the current screenState. States not listed leave
	 * the labels unchanged.
	 */
	private void setSoftKeys() {
		switch (screenState) {
			case 1:
			case 10:
				setSoftKeyLabels(null, null);
				break;
			case 6:
			case 7:
			case 8:
				setSoftKeyLabels(null, "Zurück");
				break;
			case 2:
				if (titleMenuOpen) {
					setSoftKeyLabels("Auswahl", "Zurück");
				} else {
					setSoftKeyLabels("Menü", "Spielen");
				}
				break;
			case 3:
				if (gameMenuOpen) {
					setSoftKeyLabels("Auswahl", "Zurück");
				} else if (showEnding) {
					setSoftKeyLabels("Nächste", "Menü");
				} else if (gameOverShown) {
					setSoftKeyLabels(null, "Menü");
				} else {
					setSoftKeyLabels(null, null);
				}
				break;
			case 4:
				if (gameMenuOpen) {
					setSoftKeyLabels("Auswahl", "Zurück");
				} else if (resultLines > 10) {
					if (gameCompleted) {
						setSoftKeyLabels("Epilog", "Menü");
					} else {
						setSoftKeyLabels("Nächste Phase", "Menü");
					}
				} else {
					setSoftKeyLabels("Überspringen", "Menü");
				}
				break;
		}
	}

	/**
	 * Up, down, 2 or 8 toggle difficultyIndex between 0 and 1. Select stores it in settings[2]
	 * before saving.
	 */
	private void handleDifficultyKey(int key) {
		if (key == -1 || key == -2 || key == KEY_NUM2 || key == KEY_NUM8) {
			if (difficultyIndex == 0) {
				difficultyIndex = 1;
			} else {
				difficultyIndex = 0;
			}
		} else if (key == KEY_NUM5 || key == KEY_SOFTKEY1) {
			settings[2] = (byte) difficultyIndex;
			saveProgress(0);
			screenState = 3;
			gameMenuOpen = false;
			difficultyDialogOpen = false;
			newGameRequested = true;
			releaseImage((short) 3);
			releaseImage((short) 2);
		} else if (key == KEY_SOFTKEY2) {
			difficultyDialogOpen = false;
		}
	}

	/**
	 * Pages by whole screens, so helpScrollOffset stays a multiple of itemsPerPage between 0 and the
	 * last page start. Select or back returns to the screen saved in returnState.
	 */
	private void handleScrollKey(int key) {
		if (key == -1 || key == KEY_NUM2) {
			if (helpScrollOffset >= itemsPerPage) {
				helpScrollOffset -= itemsPerPage;
			}
		} else if (key == -2 || key == KEY_NUM8) {
			if (helpScrollOffset + itemsPerPage < helpLines.length) {
				helpScrollOffset += itemsPerPage;
			}
		} else if (key == KEY_SOFTKEY2 || key == KEY_NUM5) {
			screenState = returnState;
		}
	}

	private void handleTitleMenuKey(int key) {
		if (key == -1 || key == KEY_NUM2) {
			menuSelection--;
			if (menuSelection == 0) {
				menuSelection = 7;
			}
		} else if (key == -2 || key == KEY_NUM8) {
			menuSelection++;
			if (menuSelection == 8) {
				menuSelection = 1;
			}
		} else if (key == KEY_NUM5 || key == KEY_SOFTKEY1) {
			activateSelection();
		} else if (key == KEY_SOFTKEY2) {
			titleMenuOpen = false;
		}
	}

	private void handleGameMenuKey(int key) {
		if (key == -1 || key == KEY_NUM2) {
			menuSelection--;
			if (menuSelection == -1) {
				menuSelection = 7;
			}
		} else if (key == -2 || key == KEY_NUM8) {
			menuSelection++;
			if (menuSelection == 8) {
				menuSelection = 0;
			}
		} else if (key == KEY_NUM5 || key == KEY_SOFTKEY1) {
			activateSelection();
		} else if (key == KEY_SOFTKEY2) {
			gameMenuOpen = false;
		}
	}

	private void activateSelection() {
		if (menuSelection == 0) {
			gameMenuOpen = false;
		} else if (menuSelection == 1) {
			openDifficultyDialog();
		} else if (menuSelection == 2) {
			loadDifficultyIndex = 0;
			loadDifficultyDialogOpen = true;
		} else if (menuSelection == 3) {
			helpScrollOffset = 0;
			// Entries 3, 4 and 6 store the current screen in returnState so the back key can
			// return to it.
			returnState = screenState;
			screenState = 6;
		} else if (menuSelection == 4) {
			returnState = screenState;
			screenState = 8;
		} else if (menuSelection == 5) {
			soundDialogOpen = true;
		} else if (menuSelection == 6) {
			releaseImage((short) 3);
			releaseImage((short) 2);
			returnState = screenState;
			screenState = 7;
		} else if (menuSelection == 7) {
			if (screenState == 2) {
				currentSound.stop();
				midlet.destroyApp(false);
				midlet.notifyDestroyed();
			} else {
				returnToTitle();
			}
		}
	}

	private void openDifficultyDialog() {
		difficultyIndex = 0;
		difficultyDialogOpen = true;
	}

	private void handleLoadDifficultyKey(int key) {
		if (key == -1 || key == -2 || key == KEY_NUM2 || key == KEY_NUM8) {
			// Toggles loadDifficultyIndex between 0 and 1. Confirming saves it and opens the choice list at
			// index 0.
			if (loadDifficultyIndex == 0) {
				loadDifficultyIndex = 1;
			} else {
				loadDifficultyIndex = 0;
			}
		} else if (key == KEY_NUM5 || key == KEY_SOFTKEY1) {
			settings[2] = (byte) loadDifficultyIndex;
			saveProgress(0);
			loadDifficultyDialogOpen = false;
			phaseListOpen = true;
			choiceIndex = 0;
		} else if (key == KEY_SOFTKEY2) {
			loadDifficultyDialogOpen = false;
		}
	}

	/**
	 * The wrap limit is settings[0] or settings[3], depending on settings[2].
	 * Confirming index 0 just closes the list, while any higher index goes to screen 3.
	 */
	private void handlePhaseListKey(int key) {
		byte maxIndex;
		if (settings[2] == 0) {
			maxIndex = settings[0];
		} else {
			maxIndex = settings[3];
		}
		if (key == -1 || key == KEY_NUM2) {
			choiceIndex--;
			if (choiceIndex == -1) {
				choiceIndex = maxIndex;
			}
		} else if (key == -2 || key == KEY_NUM8) {
			choiceIndex++;
			if (choiceIndex == maxIndex + 1) {
				choiceIndex = 0;
			}
		} else if (key == KEY_NUM5 || key == KEY_SOFTKEY1) {
			if (choiceIndex > 0) {
				screenState = 3;
				loadRequested = true;
				gameMenuOpen = false;
			}
			phaseListOpen = false;
		} else if (key == KEY_SOFTKEY2) {
			phaseListOpen = false;
		}
	}

	private void handleSoundToggle(int key) {
		if (key == KEY_NUM5 || key == KEY_SOFTKEY1) {
			settings[1] = (byte) (1 - settings[1]);
		} else if (key == KEY_SOFTKEY2) {
			soundDialogOpen = false;
			saveProgress(0);
		}
	}

	private void returnToTitle() {
		screenState = 2;
		titleRequested = true;
	}

	@Override
	public void keyReleased(int key) {
		switch (key) {
			case -3:
			case KEY_NUM4:
				leftKeyHeld = false;
				break;
			case -4:
			case KEY_NUM6:
				rightKeyHeld = false;
				break;
			case -1:
			case KEY_NUM2:
				upKeyHeld = false;
				break;
			case -2:
			case KEY_NUM8:
				downKeyHeld = false;
				break;
			case KEY_NUM5:
				chargeKeyHeld = false;
				moving = false;
				inputPending = true;
				chargeLevel = 0;
				break;
			case KEY_NUM1:
				selectKeyHeld = false;
				break;
			case KEY_NUM3:
				useKeyHeld = false;
				break;
		}
		// Every key release resets lastKey to 16.
		lastKey = 16;
	}

	public void loadImage(short index, String name) {
		try {
			screenImages[index] = Image.createImage("/" + name + ".png");
		} catch (Exception e) {
		}
	}

	public void releaseImage(short index) {
		screenImages[index] = null;
		System.gc();
	}

	public void playMusic(short index) {
		if (currentSoundIndex != index) {
			currentSound.stop();
		}
		// Starts the track only when settings[1] is 1 and currentSound reports state 1.
		// currentSound must not be null.
		if (settings[1] == 1 && currentSound.getState() == 1) {
			currentSound = sounds[index];
			currentSoundIndex = index;
			currentSound.play(1);
		}
	}

	public void spawnEnemies() {
		// Use the first free enemy slot for the current level record
		for (loadBar = 0; loadBar < 25; loadBar++) {
			if (!enemies[loadBar].active) {
				enemies[loadBar].type = levelData[spawnIndex][3];
				switch (enemies[loadBar].type) {
					case 0:
						spawnSprite(6, 7, 1, 3, 0, 1500);
						break;
					case 1:
						spawnSprite(8, 8, 1, 3, 0, 1850);
						break;
					case 2:
					case 7:
						spawnSprite(8, 7, 1, 3, 0, 2200);
						break;
					case 3:
					case 8:
						spawnSprite(10, 5, 5, 3, 2, 2430);
						break;
					case 4:
						spawnSprite(10, 5, 6, 3, 3, 2740);
						break;
					case 5:
						spawnSprite(12, 12, 2, 120, 0, 24000);
						enemies[loadBar].special = true;
						bossLoop = true;
						// Boss types record their slot in bossIndex so the bar and explosion code
						// can find them.
						bossIndex = loadBar;
						break;
					case 6:
						spawnSprite(10, 18, 3, 180, 5, 50000);
						enemies[loadBar].special = true;
						finalLoop = true;
						bossIndex = loadBar;
						break;
					case 10:
						spawnSprite(5, 17, 5, 3, 0, 2000);
						break;
					case 11:
						spawnSprite(7, 10, 2, 5, 0, 2350);
						break;
					case 12:
						spawnSprite(12, 27, 2, 7, 0, 2700);
						enemies[loadBar].variant = 0;
						break;
					case 13:
					case 14:
					case 25:
						spawnSprite(11, 8, 5, 3, 4, 1930);
						break;
					case 15:
						spawnSprite(7, 18, 2, 154, 0, 29000);
						enemies[loadBar].special = true;
						bossIndex = loadBar;
						bossLoop = true;
						break;
					case 16:
						spawnSprite(7, 7, 2, 10000, 0, 5000);
						enemies[loadBar].special = true;
						break;
					case 17:
						spawnSprite(6, 6, 2, 10000, 0, 7000);
						enemies[loadBar].special = true;
						break;
					case 18:
						spawnSprite(8, 35, 2, 154, 0, 60000);
						enemies[loadBar].special = true;
						bossIndex = loadBar;
						finalLoop = true;
						break;
					case 19:
						spawnSprite(8, 8, 2, 10000, 0, 20000);
						enemies[loadBar].special = true;
						enemies[loadBar].link = 0;
						break;
					case 20:
						spawnSprite(5, 5, 0, 4, 0, 3000);
						break;
					case 21:
						spawnSprite(8, 9, 2, 8, 0, 3350);
						break;
					case 22:
						spawnSprite(8, 9, 2, 10, 0, 3700);
						break;
					case 23:
					case 51:
						spawnSprite(10, 5, 5, 4, 6, 3930);
						enemies[loadBar].variant = 0;
						break;
					case 24:
						spawnSprite(8, 8, 5, 5, 6, 3240);
						enemies[loadBar].variant = 0;
						break;
					case 26:
						spawnSprite(23, 20, 3, 176, 6, 34000);
						enemies[loadBar].special = true;
						bossIndex = loadBar;
						knockbackIndex = 0;
						bossLoop = true;
						break;
					case 27:
						spawnSprite(26, 20, 3, 352, 0, 75000);
						enemies[loadBar].special = true;
						bossIndex = loadBar;
						finalLoop = true;
						break;
					case 28:
						spawnSprite(6, 6, 0, 110, 0, 10000);
						enemies[loadBar].special = true;
						break;
				}
				break;
			}
		}
	}

	public boolean isLargeEnemyType(int typeCode) {
		switch (typeCode) {
			case 0:
			case 1:
			case 2:
			case 5:
			case 7:
			case 10:
			case 11:
			case 12:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 27:
			case 28:
				return false;
			case 3:
			case 4:
			case 6:
			case 8:
			case 13:
			case 14:
			case 23:
			case 24:
			case 25:
			case 26:
			case 51:
				return true;
		}
		return false;
	}

	public void spawnSprite(int width, int height, int speed, int hp, int attackType, int score) {
		enemies[loadBar].spawn(levelData[spawnIndex][0] + 64, levelData[spawnIndex][1]);
		enemies[loadBar].item = levelData[spawnIndex][4];
		enemies[loadBar].kind = spawnIndex;
		enemies[loadBar].width = width;
		enemies[loadBar].height = height;
		enemies[loadBar].speed = speed;
		enemies[loadBar].damage = attackType;
		enemies[loadBar].score = score / 100;
		// Hit points grow with the player's level
		if (player.kind < 3) {
			enemies[loadBar].health = hp;
		} else if (player.kind < 6) {
			enemies[loadBar].health = (hp * 3) / 2;
		} else {
			enemies[loadBar].health = hp << 1;
		}
		if (enemies[loadBar].type != 20 && enemies[loadBar].type != 21 && enemies[loadBar].type != 22 && enemies[loadBar].type != 23 && enemies[loadBar].type != 51 && enemies[loadBar].type != 24) {
			enemies[loadBar].health = hp;
		}
		// A nonzero settings[2] then scales by 1.5 with integer division, so hp 3 becomes 4.
		if (settings[2] != 0) {
			enemies[loadBar].health = (enemies[loadBar].health * 3) / 2;
		}
	}

	public void moveTowards(int targetX, int targetY) {
		if (player.y >= targetY + 4) {
			player.y -= 4;
		} else if (player.y <= targetY - 4) {
			player.y += 4;
		} else if (player.x >= targetX + 4) {
			player.x -= 4;
		} else if (player.x <= targetX - 4) {
			player.x += 4;
		}
	}

	public boolean isPlayerVisible() {
		if (player.dying && player.deathTicks > 13) {
			return false;
		}
		if (invulnerable) {
			// While invulnerable is set, firing is blocked on 2 of every 8 invulnerableTicks values. A
			// negative invulnerableTicks gives a remainder below 2 and is also blocked.
			if (invulnerableTicks % 8 < 2) {
				return false;
			}
			return true;
		}
		return true;
	}

	public int absDiff(int a, int b) {
		if (a >= b) {
			return a - b;
		}
		return b - a;
	}

	/**
	 * Splits the bytes into records at each byte 57, and the separator is not stored. Every output
	 * row must be long enough for its longest record. A failed read or close is ignored, and the
	 * bytes read up to then are parsed.
	 */
	public void loadLevelData(String path, byte[][] output, short recordCount, int maxSize) {
		int pos = 0;
		InputStream stream = getClass().getResourceAsStream(path);
		byte[] data = new byte[maxSize];
		int length = 0;
		try {
			int count;
			while (length < maxSize && (count = stream.read(data, length, maxSize - length)) > 0) {
				length += count;
			}
			stream.close();
		} catch (Exception e) {
		}
		// Records are separated by the byte value 57
		for (int record = 0; record < recordCount && pos < length; record++) {
			int col = 0;
			while (pos < length) {
				if (data[pos] == 57) {
					pos++;
					break;
				}
				output[record][col] = data[pos++];
				col++;
			}
		}
		data = null;
	}
}
