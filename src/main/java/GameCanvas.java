import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends FullCanvas implements Runnable {

    public Sound[] sounds = new Sound[8];
    public Sound currentSound = null;
    public int currentSoundIndex;
    public InputStream resourceStream = null;
    public static byte[][] levelData = null;
    public Image altImage = null;
    public final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Takes the 128-pixel screen height and keeps one line of small text plus a 1-pixel gap below
     * this baseline. With a 12-pixel font, that gives 128 - 12 - 1 = 115.
     */
    public int baselineY = 128 - this.smallFont.getHeight() - 1;
    /**
     * 0x4d is 77 slots, indices 0 to 76. Index 76 is the highest one written, in loadStage1Images.
     */
    public Image[] images2 = new Image[0x4d];
    public Image[] images = new Image[4];
    private Midlet midlet = null;
    private Thread gameThread;
    public boolean running = true;
    public boolean running2 = false;
    public boolean finished2 = false;
    public boolean hasSave = false;
    public int score;
    public RecordStore recordStore = null;
    public int lives;
    public int savedScore;
    public int cursorX;
    public int cursorY;
    public int offsetX;
    public int offsetY;
    public int savedParam4;
    public int phase;
    public int savedTotal;
    public int savedLives;
    public int[] highScores = new int[5];

    public final static String[] menuItems = {"Weiter", "Spielen", "Laden", "Instruktionen", "Punktestand", "Einstellungen", "Info", "Beenden"};
    public final static String[] difficultyItems = {"Einfacher Modus", "Schwieriger Modus"};
    /**
     * Index 0 is the menu, so the phase names sit at indices 1 to 3, one above the index into the
     * three-entry phase tables.
     */
    public final static String[] phaseNames = {"Menü", "Phase 1", "Phase 2", "Phase 3"};
    public final static String[] soundOnItems = {"Einstellungen", "Ton An"};
    public final static String[] soundOffItems = {"Einstellungen", "Ton Aus"};

    private int scrollOffset2;
    /**
     * Field initializers run in declaration order, so smallFont and baselineY are already set
     * here. For example, with a 12-pixel font, baselineY is 115 and (115 - 18) / 13 = 7 items per
     * page.
     */
    public final int itemsPerPage = (this.baselineY - 18) / (this.smallFont.getHeight() + 1);
    private int scrollOffset = 0;
    private int listOffset = 0;
    public DirectGraphics directGraphics;
    public int barBlinkTimer = 0;
    public int barFillWidth = 0;
    public int counter = 0;
    public byte marker = 0;

    public static final int[] colorPalette = {0x0b34, 0x0a68, 0x0ad7};
    public static final short[] frameWidths = {(short) 176, (short) 155, (short) 157};
    /**
     * Three non-decreasing runs, each ended by 3000, one run per entry of the three-element phase
     * tables. A reader walking a run stops at the 3000 entry, so it must stay larger than every
     * value before it.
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
     * These per-phase tables, like colorPalette and frameWidths, each hold three entries, one per
     * phase.
     */
    public final short[] phaseEndX = {(short) 0x03a6, (short) 0x03d4, (short) 0x041a};
    public final short[] phaseStartX = {(short) 0x029e, (short) 0x02c6, (short) 0x0320};
    public final short[] heights = {(short) 0x003d, (short) 0x003e, (short) 0x003c};
    public final short[] phaseBossEnd = {(short) 0x076c, (short) 0x074e, (short) 0x07df};
    public final short[] phaseBossRestart = {(short) 0x065d, (short) 0x065f, (short) 0x076c};
    public final short[] dims = {(short) 0x008c, (short) 0x008c, (short) 0x0091};

    public String playerName = null;
    public String bottomText = null;
    public boolean levelReturn = false;
    public boolean gameOver = false;
    public boolean gameStarted = false;
    public boolean inputPending = false;
    public int screenState = 0;
    public int subState = 0;
    public String[] labels = null;
    public short animTick = 0;
    public short stageNumber;
    public int[] collectedItems;
    public int spawnCount;
    public boolean fireHeld = false;
    public short chargeTicks = 0;
    public short ammo2 = 0;
    public boolean autoUse = false;
    public boolean jumping = false;
    public boolean falling = false;
    public boolean dashing = false;
    public boolean breathHeld = false;
    public boolean hovering = false;
    public boolean downKeyHeld = false;
    public int bonusCount = 0;
    public boolean invincible = false;
    public short flashTimer;
    public short breathTicks = 0;
    public boolean breathing = false;
    public short animFrame = 0;
    public boolean animating = false;
    public boolean bossAlive = false;
    public int attackMode;
    public short stepSize = 0;
    public short spawnDelay;
    public short activeSlot = 0;
    public short gameOverTimer = 0;
    public boolean hasNextLevel = false;
    public boolean breathActive = false;
    public boolean bossAttacking = false;
    public short menuSelection = 1;
    public int choiceIndex = 1;
    public boolean gameLost;
    public boolean inChoice = false;
    public boolean dialogOpen = false;
    public short idleTicks = 0;
    public short scoreMultiplier;
    public short enemyCount;
    public boolean doubleJump = false;
    public boolean flashing = false;
    public boolean breathRelease = false;
    public short loadBar;
    public int[] hitCounts;
    public int[] extraCounts;
    public short spriteLoopIndex;
    public short index;
    public short animIndex;
    public short coinCount = 0;
    public short bossLimit;
    public short blockHeight;
    public short collectIndex;
    public short maxFrames;
    public short rowCount;
    public int bestScore;
    public int stageTimer = 0;
    public short comboCount = 0;
    public short deathFrame;
    public short exitX;
    public short exitY;
    public short wind = 0;
    public boolean showPhaseHint = false;
    public int previousState = 0;
    public boolean dirty = false;
    public boolean blinking = false;
    public boolean ducking = false;
    public boolean waiting = false;
    public Sprite player = null;
    public Sprite[] enemies = null;
    public Sprite[] shots = null;
    public Sprite[] bullets = null;
    public Sprite[] missiles = null;
    public short gameClock = 0;
    public short bossPhase;
    public boolean bossFight = false;
    public short ammoCount = 0;
    public boolean blinking2 = false;
    public boolean firstFrame = true;
    public short columnIndex2;
    public short pivotY;
    public short dirX;
    public short dirY;
    public short columnHeight;
    public short columnIndex;
    public int enemyTotal;
    public int killCount;
    public int accuracyPercent;
    public int bonusPoints2;
    public int maxScore;
    public int bonusPoints;
    public boolean barVisible = false;
    public boolean exploding = false;
    public short blockIndex;
    public int anchorX;
    public int anchorY;
    public boolean bonusActive2 = false;
    public boolean gameOver2 = false;
    public int damage;
    public int chargeAccum;
    public boolean checkpoint = false;
    public short spawnIndex;
    public boolean frameTick;
    public Sprite[] bosses = null;
    public short difficultyIndex;
    public boolean bonusActive = false;
    public short frameIndex;
    public boolean gameOver3 = false;
    public byte[] headerRecord = new byte[4];
    public short enemyCount2;
    public short bombs;
    public short frameDuration;
    public short jumpHeight;
    public short actionType;
    public short armor;
    public short shotTimer;
    /**
     * The ten entries sum to 0: -19 + 9 + 25 - 25 + 14 + 19 - 9 - 3 + 3 - 14.
     */
    public final short[] knockbackTable = {(short) -19, (short) 9, (short) 25, (short) -25, (short) 14, (short) 19,
                                           (short) -9, (short) -3, (short) 3, (short) -14};

    public GameCanvas(Midlet midlet) {
        this.midlet = midlet;
        this.initSprites();
    }

    public void showProgress(int i) {
        // The bar is only redrawn while screenState is 1. serviceRepaints forces the paint to
        // happen before loading continues on this thread. The gc and sleep run in every state.
        if (this.screenState == 1) {
            this.loadBar = (short) i;
            repaint();
            serviceRepaints();
        }
        Runtime.getRuntime().gc();
        sleep(10);
    }

    private void loadCommonImages() {
        try {
            Runtime.getRuntime().gc();
            sleep(30);
            // A collection is run before each large buffer is allocated, to leave room for it on a
            // small heap.
            resourceStream = getClass().getResourceAsStream("/Common_imgs.png");
            // The buffer length must equal the total of all slices below. Each slice starts where
            // the previous one ends: 0 + 218 = 218, 218 + 205 = 423, and so on up to 11346 + 209 =
            // 11555. Changing one image means shifting every later offset.
            byte[] commonData = new byte[11555];
            resourceStream.read(commonData, 0, 11555);
            resourceStream.close();
            // Slots are filled in the order the images lie in the buffer, not in index order. That
            // is why 5, 4 and 3 appear reversed, and why 36, 37 and 40 come from separate files.
            images2[0] = Image.createImage(commonData, 0, 218);
            images2[1] = Image.createImage(commonData, 218, 205);
            images2[2] = Image.createImage(commonData, 423, 198);
            images2[5] = Image.createImage(commonData, 621, 201);
            images2[4] = Image.createImage(commonData, 822, 204);
            images2[3] = Image.createImage(commonData, 1026, 201);
            showProgress(15);
            images2[8] = Image.createImage(commonData, 1227, 163);
            images2[7] = Image.createImage(commonData, 1390, 167);
            images2[6] = Image.createImage(commonData, 1557, 156);
            images2[11] = Image.createImage(commonData, 1713, 200);
            images2[10] = Image.createImage(commonData, 1913, 200);
            images2[9] = Image.createImage(commonData, 2113, 192);
            images2[12] = Image.createImage(commonData, 2305, 160);
            showProgress(25);
            images2[13] = Image.createImage(commonData, 2465, 184);
            images2[14] = Image.createImage(commonData, 2649, 211);
            images2[15] = Image.createImage(commonData, 2860, 203);
            images2[16] = Image.createImage(commonData, 3063, 318);
            showProgress(30);
            images2[17] = Image.createImage(commonData, 3381, 310);
            images2[18] = Image.createImage(commonData, 3691, 378);
            images2[19] = Image.createImage(commonData, 4069, 379);
            images2[20] = Image.createImage(commonData, 4448, 261);
            images2[21] = Image.createImage(commonData, 4709, 321);
            images2[22] = Image.createImage(commonData, 5030, 330);
            showProgress(35);
            images2[23] = Image.createImage(commonData, 5360, 297);
            images2[24] = Image.createImage(commonData, 5657, 308);
            images2[25] = Image.createImage(commonData, 5965, 249);
            images2[26] = Image.createImage(commonData, 6214, 310);
            images2[27] = Image.createImage(commonData, 6524, 153);
            images2[28] = Image.createImage(commonData, 6677, 168);
            images2[29] = Image.createImage(commonData, 6845, 185);
            images2[30] = Image.createImage(commonData, 7030, 175);
            images2[31] = Image.createImage(commonData, 7205, 150);
            images2[32] = Image.createImage(commonData, 7355, 219);
            images2[33] = Image.createImage(commonData, 7574, 292);
            images2[34] = Image.createImage(commonData, 7866, 169);
            images2[35] = Image.createImage(commonData, 8035, 176);
            showProgress(50);
            images2[38] = Image.createImage(commonData, 8211, 121);
            images2[39] = Image.createImage(commonData, 8332, 183);
            images2[41] = Image.createImage(commonData, 8515, 199);
            images2[42] = Image.createImage(commonData, 8714, 139);
            images2[43] = Image.createImage(commonData, 8853, 163);
            images2[44] = Image.createImage(commonData, 9016, 157);
            images2[45] = Image.createImage(commonData, 9173, 135);
            images2[46] = Image.createImage(commonData, 9308, 151);
            images2[47] = Image.createImage(commonData, 9459, 151);
            images2[48] = Image.createImage(commonData, 9610, 132);
            images2[49] = Image.createImage(commonData, 9742, 123);
            images2[54] = Image.createImage(commonData, 9865, 216);
            showProgress(60);
            images2[55] = Image.createImage(commonData, 10081, 229);
            images2[56] = Image.createImage(commonData, 10310, 202);
            images2[57] = Image.createImage(commonData, 10512, 209);
            images2[50] = Image.createImage(commonData, 10721, 149);
            images2[51] = Image.createImage(commonData, 10870, 149);
            images2[52] = Image.createImage(commonData, 11019, 146);
            images2[53] = Image.createImage(commonData, 11165, 181);
            // altImage is the last slice and ends exactly at the buffer size.
            altImage = Image.createImage(commonData, 11346, 209);
            images2[36] = Image.createImage("/004001.png");
            images2[37] = Image.createImage("/004201.png");
            images2[40] = Image.createImage("/004401.png");
            showProgress(70);
        } catch (Exception e) {
        } finally {
            // The stream is already closed after a successful read. This close only matters when
            // an exception was thrown before that point. Any exception in the try block ends
            // loading without notice, and every slot after the failing one stays as it was.
            try {
                if (resourceStream != null) {
                    resourceStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private void loadStage1Images() {
        try {
            showProgress(85);
            resourceStream = getClass().getResourceAsStream("/Stage1_imgs.png");
            // Slices run from 0 to 4312 + 547 = 4859, the buffer size. Progress continues from the
            // 70 reached by loadCommonImages up to 100.
            byte[] stage1Data = new byte[4859];
            resourceStream.read(stage1Data, 0, 4859);
            resourceStream.close();
            showProgress(90);
            images2[58] = Image.createImage(stage1Data, 0, 132);
            images2[59] = Image.createImage(stage1Data, 132, 145);
            images2[60] = Image.createImage(stage1Data, 277, 166);
            images2[61] = Image.createImage(stage1Data, 443, 220);
            images2[62] = Image.createImage(stage1Data, 663, 175);
            images2[63] = Image.createImage(stage1Data, 838, 175);
            images2[64] = Image.createImage(stage1Data, 1013, 231);
            images2[65] = Image.createImage(stage1Data, 1244, 231);
            showProgress(95);
            images2[66] = Image.createImage(stage1Data, 1475, 217);
            images2[67] = Image.createImage(stage1Data, 1692, 220);
            images2[68] = Image.createImage(stage1Data, 1912, 190);
            images2[69] = Image.createImage(stage1Data, 2102, 195);
            images2[70] = Image.createImage(stage1Data, 2297, 177);
            images2[71] = Image.createImage(stage1Data, 2474, 171);
            images2[72] = Image.createImage(stage1Data, 2645, 386);
            images2[73] = Image.createImage(stage1Data, 3031, 383);
            images2[76] = Image.createImage(stage1Data, 3414, 257);
            images2[74] = Image.createImage(stage1Data, 3671, 641);
            images2[75] = Image.createImage(stage1Data, 4312, 547);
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

    private void loadStage2Images() {
        try {
            Runtime.getRuntime().gc();
            sleep(50);
            resourceStream = getClass().getResourceAsStream("/Stage2_imgs.png");
            byte[] stage2Data = new byte[3309];
            resourceStream.read(stage2Data, 0, 3309);
            resourceStream.close();
            // Stage images reuse slots 62 and up, so loading this stage replaces whatever an
            // earlier stage left there. Slots this method does not write keep their previous
            // image. The last slice ends at 3141 + 168 = 3309, the buffer size.
            images2[62] = Image.createImage(stage2Data, 0, 185);
            images2[63] = Image.createImage(stage2Data, 185, 268);
            images2[64] = Image.createImage(stage2Data, 453, 357);
            images2[65] = Image.createImage(stage2Data, 1255, 180);
            images2[66] = Image.createImage(stage2Data, 1435, 158);
            Runtime.getRuntime().gc();
            sleep(30);
            images2[67] = Image.createImage(stage2Data, 1593, 399);
            images2[68] = Image.createImage(stage2Data, 1992, 508);
            images2[69] = Image.createImage(stage2Data, 2911, 230);
            images2[70] = Image.createImage(stage2Data, 3141, 168);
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

    private void loadStage3Images() {
        try {
            Runtime.getRuntime().gc();
            sleep(30);
            resourceStream = getClass().getResourceAsStream("/Stage3_imgs.png");
            byte[] stage3Data = new byte[2212];
            resourceStream.read(stage3Data, 0, 2212);
            resourceStream.close();
            // Clearing the field here means the finally block does not close this stream a second
            // time.
            resourceStream = null;
            // Same slot range as stage 1 and stage 2, written in buffer order. The slices run
            // contiguously from 0 to 2059 + 153 = 2212.
            images2[66] = Image.createImage(stage3Data, 0, 214);
            images2[63] = Image.createImage(stage3Data, 214, 175);
            images2[64] = Image.createImage(stage3Data, 389, 241);
            images2[65] = Image.createImage(stage3Data, 630, 195);
            images2[62] = Image.createImage(stage3Data, 825, 186);
            images2[67] = Image.createImage(stage3Data, 1011, 337);
            images2[69] = Image.createImage(stage3Data, 1348, 556);
            images2[70] = Image.createImage(stage3Data, 1904, 155);
            images2[71] = Image.createImage(stage3Data, 2059, 153);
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

    public void showNotify() {
        // Only a screen that pause has replaced with state 9 gets restored. When running is still
        // true, the current screenState is left alone.
        if (!this.running) {
            this.screenState = this.previousState;
            switch (this.screenState) {
                case 2:
                    // Sets the flag and the default selection only the first time. A later resume
                    // does not reset a choice already made.
                    if (!this.gameOver2) {
                        this.gameOver2 = true;
                        this.menuSelection = 1;
                    }
                    break;
                case 3: // fall through
                case 4:
                    // States 3 and 4 share this handling. menuSelection starts at 0 here but at 1
                    // for state 2.
                    if (!this.gameLost) {
                        this.gameLost = true;
                        this.menuSelection = 0;
                    }
                    break;
            }
        }
        this.running = true;
    }

    /**
     * Hiding the canvas goes through the same pause path as an explicit pause.
     */
    public void hideNotify() {
        pause();
    }

    /**
     * Restores the interrupted screen the same way showNotify does and also makes sure the game
     * thread is running.
     */
    public void resume() {
        if (!this.running) {
            this.screenState = this.previousState;
            switch (this.screenState) {
                case 2:
                    if (!this.gameOver2) {
                        this.gameOver2 = true;
                        this.menuSelection = 1;
                    }
                    break;
                case 3: // fall through
                case 4:
                    if (!this.gameLost) {
                        this.gameLost = true;
                        this.menuSelection = 0;
                    }
                    break;
            }
        }
        // Starts the game loop only once. Later calls only restore state and set running, so no
        // second thread is created.
        if (this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }
        this.running = true;
    }

    /**
     * The guard keeps a second call, such as hideNotify followed by an explicit pause, from saving
     * state 9 into previousState. If that happened, resume would restore the pause screen instead
     * of the screen that was interrupted.
     */
    public void pause() {
        if (this.running) {
            this.running = false;
            // Clears every held-key flag so a key released while the canvas was hidden does not
            // stay pressed after resume.
            this.jumping = false;
            this.dashing = false;
            this.breathHeld = false;
            this.inputPending = true;
            this.hovering = false;
            this.downKeyHeld = false;
            this.idleTicks = 0;
            this.previousState = this.screenState;
            // State 9 is the pause screen. previousState, saved just above, is what showNotify and
            // resume restore.
            this.screenState = 9;
            // currentSound is null until a sound has been chosen, so the null check is needed.
            if (this.currentSound != null) {
                this.currentSound.stop();
            }
            this.midlet.notifyPaused();
        }
    }

}
