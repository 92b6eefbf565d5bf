import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

	
	final public Font defaultFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public int baselineY = 128 - smallFont.getHeight() - 1;
    
    public Image[] images2 = new Image[77];
    public Image[] images = new Image[4];
    
    
    public boolean stage1Loaded;
    public boolean stage2Loaded;
    public boolean stage3Loaded;
    
    public static final String[] phaseNames={"Menü", "Phase 1", "Phase 2", "Phase 3"};
    
    private int combo=0;
    public int barBlinkTimer=0;
    public int barFillWidth=0;
    public int counter=0;
    
    public static final int[] colorPalette = { 2868, 2664, 2775 };
    public static final short[] frameWidths = { 176, 155, 157 };
    public final short[] phaseStartX = { 670,710, 800};
    public boolean inputPending = false;
    public int screenState = 0;
    public int frameCounter = 0;
    public String[] labels = null;
    
    public short menuIndex;
    public int[] collectedItems;
    public int cursor;
  
	public boolean chargeReady = false;
  
    public short ammo2=0;
    
    public boolean autoUse = false;
    public boolean jumping = false;
    public boolean falling = false;
    public boolean dashing = false;
    public boolean breathHeld = false;
    public boolean hovering = false;
    public boolean downKeyHeld = false;
    public int bonusCount=0;
    
    public short breathTicks=0;
    public boolean breathing = false;
    public boolean animating = false;
    public boolean bossAlive = false;
    public int attackMode;
    public short phaseTimer=0;
    public short bossCounter;
    public short activeSlot=0;
    public boolean hasNextLevel = false;
    public boolean breathActive = false;
    public boolean bossAttacking = false;
    public short menuSelection = 1;
    public boolean gameLost;
    public boolean inChoice = false;
    public boolean dialogOpen = false;
    public short chargeHold=0;
    public short bossHp;
    public boolean doubleJump = false;
    public boolean flashing = false;
    public boolean breathRelease = false;
    public short loadBar;
    
    public int[] hitCounts;
    public int[] offsetsY;
    public short  index;
    public short coinCount=0;
    public short blockWidth;
    public short blockHeight;
    public short maxFrames;
    public int combo2=0;
	
    public short comboCount=0;
    public short deathFrame;
    public boolean dirty = false;
    public boolean blinking = false;
    public boolean ducking = false;
    public boolean finished=false;
    public Sprite player = null;
	public Sprite[] enemies = null;
    public Sprite[] shots = null;
    public Sprite[] bullets = null;
    public Sprite[] missiles = null;
	public boolean bossFight = false;
	public boolean blinking2 = false;
	public short dirX;
    public short dirY;
	public short columnHeight;
	public short columnIndex;
	public int enemyTotal;
    public int killCount;
	public int bonusPoints2;
	public int bonusPoints;
	public boolean barVisible=false;
	public boolean exploding=false;
	public short blockIndex;
	public boolean bonusActive2=false;
	public boolean softKeyHeld=false;
	public int chargeAccum;
	public boolean checkpoint=false;
	public Sprite[] bosses = null;
	public boolean bonusActive=false;
	public boolean gameOver3 = false;
	public byte[] headerRecord2 = new byte[4];
	public short bombs;
	public short armor;
	public short ammo;
	public static byte[][] levelData = null;
	


	
	/**
	 * Turns the vector (dx, dy) into one of eight facings for enemies[index] and leaves the signs
	 * in dirX and dirY. It works on the absolute values: dy >= 2.5*dx gives 0, dy >= 0.4*dx gives
	 * 7, flatter gives 6. It then mirrors for a negative dx (0,7,6 become 0,1,2) and for a
	 * negative dy (f becomes (12-f)%8). Example: (1, -10) gives 0 first, then 4 after the dy
	 * mirror.
	 */
	private void setSpriteFacing(int dx, int dy) {
	    if (dx < 0) { dirX = -1; dx = -dx; } else { dirX = 1; }
	    if (dy < 0) { dirY = -1; dy = -dy; } else { dirY = 1; }
	    if (2 * dy >= 5 * dx)
	    { enemies[index].facing = 0; }
	    else if (5 * dy >= 2 * dx)
	    { enemies[index].facing = 7; }
	    else
	    { enemies[index].facing = 6; }
	    if (dirX == -1) { enemies[index].facing = (8 - enemies[index].facing) % 8; }
	    if (dirY == -1) { enemies[index].facing = (8 - enemies[index].facing + 4) % 8; }
	}
	
	private void drawEffects(Graphics graphics) {
	    // The loop counter is the shared field index, so nothing called inside may change it. Only
	    // slots 0..19 are drawn.
	    for (index = 0; index < 20; index++) {
	        if (bullets[index].active) {
	            switch (bullets[index].kind) {
	                case 0:
	                    graphics.drawImage(images2[48], bullets[index].posX - 4, bullets[index].posY - 4, 0);
	                    break;
	                case 1:
	                    graphics.drawImage(images2[76], bullets[index].posX - 5, bullets[index].posY - 5, 0);
	                    break;
	                case 2:
	                    graphics.drawImage(images2[49], bullets[index].posX - 2, bullets[index].posY - 2, 0);
	                    break;
	                case 3:
	                    // Switches between the plain and the rotated image every 2 ticks.
	                    if (bullets[index].animTick % 4 < 2) {
	                        graphics.drawImage(images2[58], bullets[index].posX - 4, bullets[index].posY - 4, 0);
	                    } else {
	                        drawRotated(58, bullets[index].posX - 4, bullets[index].posY - 4);
	                    }
	                    bullets[index].animTick++;
	                    break;
	                case 4:
	                case 10:
	                    if (!bullets[index].triggered) {
	                        drawItem(50, 6, bullets[index].facing);
	                    } else {
	                        // explosion animation, then the effect disappears
	                        bullets[index].timer++;
	                        // The timer is raised before these tests, so the first frame seen is
	                        // tick 1. At ticks 4 and 8 both neighbouring frames draw, the later
	                        // one on top. The effect is switched off on the tick that draws the
	                        // last frame.
	                        if (0 <= bullets[index].timer && bullets[index].timer <= 4)
	                            graphics.drawImage(images2[28], bullets[index].posX - 7, bullets[index].posY - 7, 0);
	                        if (4 <= bullets[index].timer && bullets[index].timer <= 8)
	                            graphics.drawImage(images2[29], bullets[index].posX - 7, bullets[index].posY - 7, 0);
	                        if (8 <= bullets[index].timer && bullets[index].timer <= 12)
	                            graphics.drawImage(images2[30], bullets[index].posX - 7, bullets[index].posY - 7, 0);
	                        if (bullets[index].timer >= 12) {
	                            bullets[index].active = false;
	                        }
	                    }
	                    break;
	                case 5:
	                    if (!bullets[index].triggered) {
	                        // Facings 0..8 use the oriented sprite; 9 and anything above it use
	                        // their own single images.
	                        if (bullets[index].facing < 9) {
	                            drawOriented(54, bullets[index].facing, bullets[index].posX - 10, bullets[index].posY - 10);
	                        } else if (bullets[index].facing == 9) {
	                            graphics.drawImage(images2[65], bullets[index].posX - 9, bullets[index].posY - 9, 0);
	                        } else
	                            graphics.drawImage(images2[66], bullets[index].posX - 9, bullets[index].posY - 9, 0);
	                    } else {
	                        bullets[index].timer++;
	                        if (0 <= bullets[index].timer && bullets[index].timer <= 4)
	                            graphics.drawImage(images2[27], bullets[index].posX - 7, bullets[index].posY - 7, 0);
	                        if (4 <= bullets[index].timer && bullets[index].timer <= 6)
	                            graphics.drawImage(images2[28], bullets[index].posX - 7, bullets[index].posY - 7, 0);
	                        if (6 <= bullets[index].timer && bullets[index].timer <= 9)
	                            graphics.drawImage(images2[29], bullets[index].posX - 7, bullets[index].posY - 7, 0);
	                        if (9 <= bullets[index].timer && bullets[index].timer <= 12)
	                            graphics.drawImage(images2[30], bullets[index].posX - 7, bullets[index].posY - 7, 0);
	                        if (bullets[index].timer >= 12) {
	                            bullets[index].active = false;
	                        }
	                    }
	                    break;
	                case 6:
	                    if (bullets[index].variant == 0 || (bullets[index].variant == 1 && bullets[index].animTick % 2 == 0)) {
	                        graphics.drawImage(images2[59], bullets[index].posX - 8, bullets[index].posY - 8, 0);
	                    } else if (bullets[index].variant == 2) {
	                        graphics.drawImage(images2[60], bullets[index].posX - 8, bullets[index].posY - 8, 0);
	                    } else if ((bullets[index].variant == 3 || bullets[index].variant == 6)) {
	                        graphics.drawImage(images2[61], bullets[index].posX - 8, bullets[index].posY - 8, 0);
	                    } else if (bullets[index].variant == 4) {
	                        drawMirroredPair(62, bullets[index].posX - 8, bullets[index].posY - 8, 8);
	                    } else if (bullets[index].variant == 5) {
	                        drawMirroredPair(63, bullets[index].posX - 8, bullets[index].posY - 8, 8);
	                    } else if (bullets[index].variant == 7) {
	                        graphics.drawImage(images2[61], bullets[index].posX - 8, bullets[index].posY - 8, 0);
	                    }
	                    break;
	                case 7:
	                    if (!bullets[index].triggered) {
	                        drawOriented(54, bullets[index].facing, bullets[index].posX - 11, bullets[index].posY - 11);
	                    } else {
	                        bullets[index].timer++;
	                        if (0 <= bullets[index].timer && bullets[index].timer <= 4)
	                            graphics.drawImage(images2[27], bullets[index].posX - 7, bullets[index].posY - 7, 0);
	                        if (4 <= bullets[index].timer && bullets[index].timer <= 6)
	                            graphics.drawImage(images2[28], bullets[index].posX - 7, bullets[index].posY - 7, 0);
	                        if (6 <= bullets[index].timer && bullets[index].timer <= 9)
	                            graphics.drawImage(images2[29], bullets[index].posX - 7, bullets[index].posY - 7, 0);
	                        if (9 <= bullets[index].timer && bullets[index].timer <= 12)
	                            graphics.drawImage(images2[30], bullets[index].posX - 7, bullets[index].posY - 7, 0);
	                        if (bullets[index].timer >= 12) {
	                            bullets[index].active = false;
	                        }
	                    }
	                    break;
	            }
	        }
	    }
	}
	
	/**
	 * Draws column pieces 3 units apart, 4 px per unit, below enemies[blockIndex]. A height above
	 * 18 is cut to 16, 17 or 18, keeping its remainder mod 3, so the step of 3 still ends at 0, 1
	 * or 2. Example: 22 becomes 16, drawing 16, 13, 10, 7, 4 and 1.
	 */
	private void drawBlockColumn(Graphics graphics) {
	    columnIndex = columnHeight;
	    if (columnIndex > 18 && columnIndex % 3 == 0) columnIndex = 18;
	    if (columnIndex > 18 && columnIndex % 3 == 1) columnIndex = 16;
	    if (columnIndex > 18 && columnIndex % 3 == 2) columnIndex = 17;
	    for (; columnIndex >= 0; columnIndex -= 3) {
	        if (columnIndex <= 13) {
	            // Units 0..3 use image 59, 4..8 use 60 and 9..13 use 61. Units above 13 use 61
	            // shifted down 2 px.
	            graphics.drawImage(images2[59 + (columnIndex + 1) / 5], enemies[blockIndex].posX - 8, enemies[blockIndex].posY + (columnIndex << 2), 0);
	        } else {
	            graphics.drawImage(images2[61], enemies[blockIndex].posX - 8, enemies[blockIndex].posY + (columnIndex << 2) + 2, 0);
	        }
	    }
	}
	
	private void drawSpecialSprites(Graphics graphics) {
	    for (index = 0; index < 5; index++) {
	        if (missiles[index].active) {
	            graphics.drawImage(images2[31 + missiles[index].level - 1], missiles[index].posX - missiles[index].radius + 4, missiles[index].posY - missiles[index].radius + 4, 0);
	        }
	    }
	}
	
	/**
	 * Caps the stored score at seven digits, which is all the HUD has room for.
	 */
	private void drawScoreDigits(Graphics graphics) {
	    if (player.score > 9999999)
	        player.score = 9999999;
	    int digits = player.score;
	    // digits are drawn right to left from the digit strip
	    for (index = 0; index < 7; index++) {
	        if (digits == 0) {
	            if (index == 0) {
	                drawImageClipped(graphics, 116 - 7 * index, 3, images2[41], 63, 0, 7, 6);
	            }
	            break;
	        }
	        if (digits % 10 != 0) {
	            drawImageClipped(graphics, 116 - 7 * index, 3, images2[41], (digits % 10) * 7 - 7, 0, 7, 6);
	        } else {
	            drawImageClipped(graphics, 116 - 7 * index, 3, images2[41], 63, 0, 7, 6);
	        }
	        digits /= 10;
	    }
	}
	
	private void drawSelectionFrame(Graphics graphics) {
	    if (bonusCount != 0) {
	        graphics.setColor(0xFFFFFF);
	        // Uses the same slot positions as drawPowerupSlots: slot i sits at x = 116 - 12*i.
	        graphics.drawRect(128 - 12 * (combo2 + 1), 118, 11, 9);
	    }
	}
	
	private void drawPowerupSlots(Graphics graphics) {
	    // The loop counter is the field maxFrames, which is left at 5 afterwards.
	    for (maxFrames = 0; maxFrames < 5; maxFrames++) {
	        if (collectedItems[maxFrames] != 0) {
	            // Item value v maps to images2[30 + v], so items start at 3 (image 33). A 0 means
	            // the slot is empty.
	            graphics.drawImage(images2[33 + collectedItems[maxFrames] - 3], 128 - 12 * (maxFrames + 1), 118, 0);
	        }
	    }
	}
	
	private void drawHud(Graphics graphics) {
	    graphics.drawImage(images2[37], 1, 119, 0);
	    graphics.drawImage(images2[36], 1, 3, 0);
	    if ((barVisible || exploding) && !finished) {
	        graphics.drawImage(images2[40], 1, 12, 0);
	        drawTimerBar(graphics);
	    }
	}
	
	private void drawTimerBar(Graphics graphics) {
	    switch (attackMode) {
	        case 1:
	            if (barVisible) {
	                // Scales the size to the 88 px track, so 120 fills it here, 180 in the next
	                // branch, 154 in mode 2, and 176 or 352 in mode 3. Any other mode keeps the
	                // width from the last call.
	                barFillWidth = enemies[blockIndex].size * 11 / 15;
	            } else {
	                barFillWidth = enemies[blockIndex].size * 22 / 45;
	            }
	            break;
	        case 2:
	            barFillWidth = (enemies[blockIndex].size << 2) / 7;
	            break;
	        case 3:
	            if (barVisible) {
	                barFillWidth = enemies[blockIndex].size / 2;
	            } else {
	                barFillWidth = enemies[blockIndex].size / 4;
	            }
	            break;
	    }
	    // A nonzero header flag cuts the fill to two thirds, e.g. 88 becomes 58.
	    if (headerRecord2[2] != 0) {
	        barFillWidth <<= 1;
	        barFillWidth /= 3;
	    }
	    // At 20 px or less, the empty part flashes red on 3 of every 8 frames.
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
	
	private void drawProgressBar(Graphics graphics) {
	    // Clamps the value itself, not just the drawing, to 0..19. Each unit is 2 px of the 38 px
	    // track.
	    if (player.size > 19)
	        player.size = 19;
	    if (player.size < 0)
	        player.size = 0;
	    counter = (counter + 1) % 8;
	    // Blinks only while the player is active and at 4 units or less.
	    if (player.size <= 4 && counter >= 5 && player.active) {
	        graphics.setColor(0xFF6034);
	        graphics.fillRect(25 + (player.size << 1), 5, 38 - (player.size << 1), 2);
	    } else {
	        graphics.setColor(0x804834);
	        graphics.fillRect(25 + (player.size << 1), 5, 38 - (player.size << 1), 2);
	    }
	    graphics.setColor(0x06FF00);
	    graphics.fillRect(25, 5, player.size << 1, 2);
	    graphics.setColor(0xFFFFFF);
	    graphics.drawRoundRect(24, 4, 39, 3, 3, 3);
	}
	
	private void drawEnergyBar(Graphics graphics) {
	    if (!flashing) {
	        // 14 cells of 3 px. The first chargeHold cells take the left half of the strip (srcX
	        // 0) and the rest take srcX 3.
	        for (int index = 0; index < 14; index++) {
	            if (index < chargeHold) {
	                drawImageClipped(graphics, 24 + index * 3, 120, images2[38], 0, 0, 3, 6);
	            } else {
	                drawImageClipped(graphics, 24 + index * 3, 120, images2[38], 3, 0, 3, 6);
	            }
	        }
	    } else {
	        // While flashing, the two strips swap every 4 frames.
	        chargeAccum = (chargeAccum + 1) % 8;
	        if (chargeAccum < 4) {
	            for (int index = 0; index < 14; index++) {
	                drawImageClipped(graphics, 24 + index * 3, 120, images2[39], 0, 0, 3, 6);
	            }
	        } else {
	            for (int index = 0; index < 14; index++) {
	                drawImageClipped(graphics, 24 + index * 3, 120, images2[38], 0, 0, 3, 6);
	            }
	        }
	    }
	}
	
	/**
	 * Draws the text four times, offset by one pixel each way, to make the outline, then draws the
	 * fill on top. Anchor 17 is HCENTER|TOP, which centres it at x 64.
	 */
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
	
	/**
	 * Clips to the target rectangle and shifts the image so only the source cell shows. Afterwards
	 * the clip goes back to the full 128x128 screen, so any earlier clip is lost.
	 */
	private void drawImageClipped(Graphics graphics, int x, int y, Image image, int srcX, int srcY, int w, int h) {
	    graphics.setClip(x, y, w, h);
	    graphics.drawImage(image, x - srcX, y - srcY, 0);
	    graphics.setClip(0, 0, 128, 128);
	}
	
	private void initSprites() {
	    player = new Sprite();
	    // Every slot is filled, so no pool entry is ever null. nextPhase resets 20, 25, 5 and 25
	    // of these slots, one fewer than each pool holds.
	    shots = new Sprite[21];
	    enemies = new Sprite[26];
	    bullets = new Sprite[21];
	    missiles = new Sprite[6];
	    bosses = new Sprite[26];
	    collectedItems = new int[5];
	    hitCounts = new int[21];
	    offsetsY = new int[21];
	    player.radius = 3;
	    player.lives = 3;
	    player.weapon = 2;
	    player.triggered = false;
	    for (loadBar = 0; loadBar < 21; loadBar++)
	        shots[loadBar] = new Sprite();
	    for (loadBar = 0; loadBar < 26; loadBar++)
	        enemies[loadBar] = new Sprite();
	    for (loadBar = 0; loadBar < 21; loadBar++)
	        bullets[loadBar] = new Sprite();
	    for (loadBar = 0; loadBar < 6; loadBar++)
	        missiles[loadBar] = new Sprite();
	    for (loadBar = 0; loadBar < 26; loadBar++)
	        bosses[loadBar] = new Sprite();
	    for (loadBar = 0; loadBar < 5; loadBar++)
	        collectedItems[loadBar] = 0;
	    attackMode = 0;
	}
	
	private void resetPlayer() {
	    player.active = true;
	    player.kind = 0;
	    // 19 is the maximum that drawProgressBar allows, so the bar starts full.
	    player.size = 19;
	    player.triggered = false;
	    player.score = 0;
	    for (loadBar = 0; loadBar < 5; loadBar++)
	        collectedItems[loadBar] = 0;
	    attackMode = 0;
	    combo2 = 0;
	    bonusCount = 0;
	    checkpoint = false;
	}
	
	private void loadMoveData() {
	    int rowLength = 0;
	    if (attackMode == 1)
	        rowLength = 38;
	    else if (attackMode == 2)
	        rowLength = 23;
	    else if (attackMode == 3)
	        rowLength = 32;
	    // attackMode must be 1..3. It picks the row count (176, 155 or 157) from frameWidths and
	    // the row length here. Mode 1 gives 176 rows of 38 bytes.
	    levelData = new byte[frameWidths[attackMode - 1]][rowLength];
	    loadLevelData("/Move" + attackMode + ".dat", levelData, frameWidths[attackMode - 1], colorPalette[attackMode - 1]);
	    // Asks for a collection right after the previous levelData is dropped.
	    System.gc();
	    sleep(10);
	}
	
	private void nextPhase() {
	    // Raised before anything else, so the loaders and loadMoveData below see the new phase. It
	    // must still be 1..3 after this.
	    attackMode++;
	    int imageIndex;
	    // only one stage's image set (slots 62..76) is kept in memory
	    if (attackMode == 1 ) {
	        stage2Loaded = false;
	        stage3Loaded = false;
	        if (!stage1Loaded) {
	            for (imageIndex = 62; imageIndex <= 76; imageIndex++)
	                images2[imageIndex] = null;
	            loadStage1Images();
	            stage1Loaded = true;
	        }
	    } else if (attackMode == 2 ) {
	        stage1Loaded = false;
	        stage3Loaded = false;
	        if (!stage2Loaded) {
	            for (imageIndex = 62; imageIndex <= 76; imageIndex++)
	                images2[imageIndex] = null;
	            loadStage2Images();
	            stage2Loaded = true;
	        }
	    } else if (attackMode == 3 ) {
	        stage2Loaded = false;
	        stage1Loaded = false;
	        if (!stage3Loaded) {
	            for (imageIndex = 62; imageIndex <= 76; imageIndex++)
	                images2[imageIndex] = null;
	            loadStage3Images();
	            stage3Loaded = true;
	        }
	    }
	    // Loaded before the state reset. Everything below returns the phase to its start.
	    loadMoveData();
	    repaint();
	    phaseTimer = 0;
	    bossAttacking = false;
	    player.posX = 64;
	    player.posY = 100;
	    coinCount =0;
	    comboCount = 0;
	    for (loadBar = 0; loadBar < 20; loadBar++)
	        shots[loadBar].active = false;
	    for (loadBar = 0; loadBar < 25; loadBar++)
	        enemies[loadBar].active = false;
	    for (loadBar=0; loadBar < 20; loadBar++)
	        bullets[loadBar].active = false;
	    for (loadBar=0; loadBar < 5; loadBar++)
	        missiles[loadBar].active = false;
	    for (loadBar = 0; loadBar < 25; loadBar++)
	        bosses[loadBar].active = false;
	    bossAlive = false;
	    columnHeight = 0;
	    breathing = false;
	    bonusActive2 = false;
	    animating = false;
	    barVisible = false;
	    exploding = false;
	    doubleJump = false;
	    breathRelease = false;
	    dirty = false;
	    blinking = false;
	    ducking = false;
	    finished = false;
	    bossFight = false;
	    blinking2 = false;
	    flashing = false;
	    chargeAccum = 0;
	    inputPending = false;
	    chargeHold = 0;
	    hasNextLevel = false;
	    breathActive = false;
	    gameLost = false;
	    inChoice = false;
	    enemyTotal = 0;
	    killCount = 0;
	    cursor = 16;
	    bossCounter = 0;
	    menuIndex = 0;
	    player.grounded = false;
	}
	
	/**
	 * Splits text into lines that fit maxWidth. '&' forces a line break,
	 * '~' marks an extra break point and is removed from the output.
	 */
	public static String[] wrapText(Font font, String text, int maxWidth) {
	    int length = text.length();
	    int lineCount;
	    // First guess at capacity: three times the number of full-width widths the text spans, but
	    // at least 10. It doubles when full, and the result is copied to an exact-length array.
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
	    // 38 is '&'. When there is none, the text length stands for "no forced break".
	    int ampersandPos = text.indexOf(38);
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
	        // Breaks when a '&' is due or when the text up to the next break point would overflow.
	        // The current line then ends at breakPos.
	        if (true == forceBreak || maxWidth < font.substringWidth(text, lineStart, nextBreak - lineStart)) {
	            forceBreak = false;
	            if (maxWidth < font.substringWidth(text, lineStart, breakPos- lineStart)) {
	                // A single word that is too long is cut where it fits within maxWidth - 10.
	                // The decrement after it makes the next line start at the first character that
	                // was cut.
	                do {
	                    breakPos--;
	                } while (maxWidth - 10 < font.substringWidth(text, lineStart, breakPos- lineStart));
	                lines[lineIndex] = text.substring(lineStart, breakPos);
	                breakPos--;
	            } else {
	                lines[lineIndex] = text.substring(lineStart, breakPos);
	                // Only the first '~' in a line is removed.
	                if ((idx = lines[lineIndex].indexOf('~')) != -1) {
	                         lines[lineIndex]=new StringBuffer().append(lines[lineIndex].substring(0, idx)).append(lines[lineIndex].substring(idx + 1)).toString();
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
	            // Moves past the space, '~' or '&' that ended the line.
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
            // In this state any key only triggers a repaint.
            repaint();
            return;
        case 2:
            if (!gameOver3 && !dialogOpen && !bonusActive && !inChoice) {
                if (keyCode == KEY_SOFT2 && !softKeyHeld) {
                    openMainMenu();
                    softKeyHeld = true;
                    menuSelection = 1;
                    return;
                }
                if (!softKeyHeld) {
                    if (keyCode == KEY_SOFT1) {
                        softKeyHeld = true;
                        return;
                    }
                    // Leaves the switch without doing anything else.
                    break;
                }
                cycleChoiceWrapOne(keyCode);
                return;
            } else if (bonusActive) {
                handleActionKey(keyCode);
                return;
            } else if (gameOver3) {
                handleToggleKey(keyCode);
                return;
            } else if (inChoice) {
                cycleSelectionIndex(keyCode);
                return;
            } else {
                handleSoundToggle(keyCode);
                return;
            }
        case 3:
            if (gameLost) {
                if (!gameOver3 && !dialogOpen && !bonusActive && !inChoice) {
                    cycleChoiceWrapZero(keyCode);
                    return;
                } else if (bonusActive) {
                    handleActionKey(keyCode);
                    return;
                } else if (gameOver3) {
                    handleToggleKey(keyCode);
                    return;
                } else if (inChoice) {
                    cycleSelectionIndex(keyCode);
                    return;
                } else {
                    handleSoundToggle(keyCode);
                    return;
                }
            } else {
                // Each press clears all movement flags, so only the latest key's action is set.
                // 49..56 are the digit keys '1'..'8', -1..-4 are the arrow keys and -7 is the
                // right soft key.
                cursor = keyCode;
                autoUse = false;
                jumping = false;
                falling = false;
                dashing = false;
                breathHeld = false;
                hovering = false;
                downKeyHeld = false;
                inputPending = true;
                switch (keyCode) {
                // The right soft key sets gameLost, which routes later presses to the menu
                // handlers above.
                case -7:
                    gameLost = true;
                    menuSelection = 0;
                    return;
                case 49:
                    autoUse = true;
                    return;
                case -1:
                case 50:
                    jumping = true;
                    return;
                case 51:
                    falling = true;
                    return;
                case -3:
                case 52:
                    dashing = true;
                    return;
                case 53:
                    breathHeld = true;
                    return;
                case -4:
                case 54:
                    hovering = true;
                    return;
                case -2:
                case 56:
                    downKeyHeld = true;
                 }
                return;
            }
        case 4:
            if (gameLost) {
                if (!gameOver3 && !dialogOpen && !bonusActive && !inChoice) {
                    cycleChoiceWrapZero(keyCode);
                    return;
                } else if (bonusActive) {
                    handleActionKey(keyCode);
                    return;
                } else if (gameOver3) {
                    handleToggleKey(keyCode);
                    return;
                } else if (inChoice) {
                    cycleSelectionIndex(keyCode);
                    return;
                } else {
                    handleSoundToggle(keyCode);
                    return;
                }
            } else {
                // Here the right soft key opens the menu only when comboCount is nonzero.
                if (keyCode == KEY_SOFT2 && comboCount!= 0) {
                    gameLost = true;
                    menuSelection = 0;
                }
                cursor = keyCode;
                chargeReady = true;
                return;
            }
        
        case 6:
            handleScrollKey(keyCode);
            return;
        case 7:
            // Only the right soft key or '5' leaves this screen, returning to the state stored in
            // frameCounter. This one also drops images[0].
            if (keyCode != KEY_SOFT2 && keyCode != 53) {
                return;
            }
            screenState = frameCounter;
            images[0] = null;
            return;
        case 8:
            if (keyCode != KEY_SOFT2 && keyCode != 53) {
                return;
            }
            screenState = frameCounter;
            return;        }
	}

}
