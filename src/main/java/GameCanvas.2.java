import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {

    public Sound[] sounds = new Sound[8];

    public Sound currentSound = null;
    public final Font smallFont = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * For example, a font height of 12 gives 115.
     */
    public int baselineY = 128 - smallFont.getHeight() - 1;
    public Image images[] = new Image[4];
    public boolean running2;
    public boolean finished2;

    public static final String[] menuItems = {
        "Weiter", "Spielen", "Laden","Instruktionen",
        "Punktestand", "Einstellungen", "Info", "Beenden"};
    public static final String[] phaseNames = {
        "Menü","Phase 1", "Phase 2", "Phase 3"};
    private int menuIndex = 0;
    public int counter = 0;

    /**
     * Per-stage tables, indexed by currentStage - 1, three entries each.
     */
    public final short phaseEndX[] = {934, 980, 1050};

    public final short phaseStartX[] = {670, 710, 800};

    public final short gate1[] = {61, 62, 60};

    public final short gate2[] = {1900, 1870, 2015};

    public final short gate3[] = {1629, 1631, 1900};

    public final short dims[] = {140, 140, 145};

    public String playerName = null;
    public String bottomText = null;
    public boolean levelReturn = false;
    public boolean gameOver = false;
    public boolean gameStarted = false;
    public boolean inputPending = false;
    public int screenState = 0;
    public int frameCounter = 0;
    public String[] labels = null;
    public short moveTicks = 0;
    public short tickCounter;
    /**
     * Item codes packed from index 0, with zero marking an empty slot. itemCount says how many
     * slots are used.
     */
    public int collectedItems[];
    public int keyCode;
    public boolean fastForward = false;
    public short pageTicks = 0;
    public short shotTimer = 0;
    public boolean selectKeyHeld = false;
    public boolean upKeyHeld = false;
    public boolean useKeyHeld = false;
    public boolean leftKeyHeld = false;
    public boolean chargeKeyHeld = false;
    public boolean rightKeyHeld = false;
    public boolean downKeyHeld = false;
    public int itemCount = 0;
    public boolean moving = false;
    public short shieldTicks;
    public short effectTicks = 0;
    public boolean fireStreamActive = false;
    public short lightningTicks = 0;
    public boolean lightningActive = false;
    public boolean bossBeamActive = false;
    public int currentStage;
    public short frameTicks = 0;
    public short exitTicks;
    public short stateTicks = 0;
    public short endingTicks = 0;
    public boolean showEnding = false;
    public boolean bossIntro = false;
    public boolean flyingOut = false;
    public short menuCursor = 1;
    public int selectedLevel = 1;
    public boolean paused;
    public boolean inSubMenu = false;
    public short chargeLevel = 0;
    public short breathLength;
    public boolean chargeStarted = false;
    public boolean chargeFull = false;
    public boolean breathActive = false;
    public short moveShotIndex;
    public int shotSlots[];
    public short enemyIndex;
    public short spawnIndex = 0;
    public short hitShotIndex;
    public short targetIndex;
    public short tempIndex;
    public short tempValue;
    public int itemShiftIndex;
    public int selectedItem = 0;
    public int levelTime = 0;
    public short selectCooldown;
    public short useCooldown;
    public boolean showPhaseHint = false;
    public boolean shieldActive = false;
    public Sprite player = null;
    /**
     * The loops assume badGuys holds at least 25 sprites, and shots and enemyShots at least 20
     * each.
     */
    public Sprite badGuys[] = null;
    public Sprite shots[] = null;
    public Sprite enemyShots[] = null;
    public short displayMode = 0;
    public short rangeStep;
    public boolean levelCleared = false;
    public boolean playerInvulnerable = false;
    public short stageTicks;
    public short beamLength;
    public int spawnedCount;
    public int killCount;
    public int killPercent;
    public int killBonus;
    public int lifeBonus;
    public int baseScore;
    public boolean bossLoop = false;
    public boolean finalLoop = false;
    public short bossIndex;
    public int strikeX;
    public int strikeY;
    public boolean columnActive = false;
    public boolean muted = false;
    public int damage;
    public int effectCounter;
    public boolean gameCompleted = false;
    public short spreadCount;
    public boolean scrolled;
    public Sprite[] effects = null;
    public boolean enabled = false;
    public byte[] settings = new byte[4];
    public short resultLine;
    public short offsetX;
    public short offsetY;
    public short frameIndex;

    /**
     * The game thread, which never returns. Play frames sleep 70 ms; results, pause and the other
     * screens sleep 100 ms.
     */
    public void run() {
        screenState = 0;
        running2 = true;
        loadImage((short)1, "com2us");
        sleep(10);
        
        screenState = 1;
        loadCommonImages();

        String text1 = "In Dragon Fire 2 k\u00F6nnen Sie Ihren Drachen w\u00E4hrend des Angriffs in alle vier Richtungen (auf, ab, links, rechts) bewegen.&"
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

        labels = wrapText(smallFont, text1, 116);
        loadStage1Images();
        loadSounds();
        loadProgress(1);

        displayMode = 1;
        nextPhase();
        this.repaint();

        sleep(50);

        if (images[1] != null) {
            releaseImage((short)1);
        }
        screenState = 2;
        do {
            // Inside this switch, continue restarts the outer loop and skips the shared frame
            // update below, while break only leaves the switch. So states 2 and 3 run the full
            // update, and every other state only repaints or idles.
            switch (screenState) {
                case 2:

                    if (gameStarted) {
                        screenState = 10;
                        this.repaint();
                        sleep(10);

                        resetPlayer();
                        nextPhase();

                        menuCursor = 1;
                        paused = false;
                        levelTime = 2;
                        muted = false;

                        gameStarted = false;
                        screenState = 2;
                    }
                    
                    // The player is reset to y 185 on every menu frame, so movement from the
                    // shared update never builds up.
                    player.y = 185;

                    if (muted) {
                        currentSound.stop();
                    } else {
                        playMusic((short)0);
                    }
                    
                    // In a submenu, the menu only repaints and the shared update is skipped.
                    if (inSubMenu) {
                        this.repaint();
                        sleep(80);
                        continue;
                    }
                    break;

                case 3:
                	
                    break;

                case 4:

                    if (paused) {
                    	currentSound.stop();
                    } else {
                    	playMusic((short)7);
                    }

                    // levelTime is 0 here exactly once per results screen. advancePhase sets it to
                    // -1, and the shared update adds 1 before this case first runs. The
                    // levelTime++ below keeps this block from running again.
                    if (levelTime == 0) {
                        // spawnedCount must be above 0, or the integer division throws
                        // ArithmeticException. Example: 45 of 60 killed in stage 2 with health 3
                        // gives killPercent 75, killBonus 75*100*2 = 15000 and lifeBonus
                        // (3+1)*200*2 = 1600.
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
                            // offsets used for levelReturn.
                            if (settings[2] == 0) {
                            	saveProgress(currentStage + 1);
                            } else {
                            	saveProgress(currentStage + 4);
                            }
                        } else {
                            // After the last stage, currentStage becomes 4. That is past the three
                            // entries of the per-stage tables, so nothing indexed by currentStage
                            // - 1 may run until the stage is reset.
                            currentStage++;
                            gameCompleted = true;
                            insertHighScore();
                            saveProgress(1);
                        }
                    }

                    if (paused) {
                        this.repaint();
                        sleep(100);
                        continue;
                    }

                    // keyCode -6 is FullCanvas.KEY_SOFTKEY1. The first press only jumps resultLine
                    // to 11 to show every line. A press once resultLine is above 10 leaves the
                    // screen. Setting keyCode to 100 consumes the press, so one keystroke is not
                    // handled twice.
                    if (keyCode == -6 && resultLine > 10) {
                        if (gameCompleted) {
                            endingTicks = 0;
                            keyCode = 100;
                            screenState = 3;
                            showEnding = true;
                        } else {
                            screenState = 3;
                            levelTime = -1;
                            currentSound.stop();
                        }
                    } else if (keyCode == -6) {
                        resultLine = 11;
                        keyCode = 100;
                    }

                    // A new result line appears every 8 frames, or every 3 frames while
                    // fastForward is set. The check runs before pageTicks++, so after a reset the
                    // count starts again at 1.
                    if ((fastForward && pageTicks > 2) || pageTicks > 7) {
                        resultLine++;
                        fastForward = false;
                        pageTicks = 0;
                    }

                    pageTicks++;
                    levelTime++;

                    this.repaint();
                    sleep(100);
                    continue;

                case 6:
                case 7:
                case 8:
                    this.repaint();
                    sleep(100);
                    continue;

                default:
                    sleep(100);
                    continue;
            }
            if (paused) {
            	currentSound.stop();
                this.repaint();
                sleep(100);
             
            } else {

                // currentStage is set one below selectedLevel before nextPhase(). This matches the
                // results path, which calls nextPhase() while currentStage still names the
                // finished stage.
                if (levelReturn) {
                    screenState = 10;
                    this.repaint();
                    sleep(10);
                    resetPlayer();
                    if (settings[2] == 0) {
                      loadProgress(selectedLevel + 1);
                    } else {
                      loadProgress(selectedLevel + 4);
                    }

                    currentStage = selectedLevel - 1;
                    nextPhase();

                    player.y = 106;

                    showPhaseHint = true;

                    levelReturn = false;
                    screenState = 3;
                }
                if (gameOver) {
                    screenState = 10;
                    this.repaint();
                    sleep(10);
                    resetPlayer();
                    nextPhase();

                    paused = false;
                    player.y = 106;

                    gameOver = false;
                    screenState = 3;
                }
                if (inputPending) {
                    inputPending = false;
                    // Breath fires only if the charge was full and the player is not dying.
                    // chargeFull is cleared either way, so an early release wastes the charge.
                    if (chargeFull && !player.dying) {
                        breathActive = true;
                        breathLength = 0;
                        effectCounter = 0;
                        playMusic((short)3);
                    }
                    chargeFull = false;
                }
                // The boss intro starts at the levelTime values checked below and ends here: 116,
                // 122 and 136 frames later for stages 1, 2 and 3.
                if ((currentStage == 1 && levelTime == 1586)
                        || (currentStage == 2 && levelTime == 1607)
                        || (currentStage == 3 && levelTime == 1912)) {
                    bossIntro = false;
                }
                if (currentStage == 1 && levelTime == 0 && screenState != 2) {
                    showPhaseHint = false;
                }
                if (!showEnding) {
                    if ((currentStage == 1 && levelTime == 1470)
                            || (currentStage == 2 && levelTime == 1485)
                            || (currentStage == 3 && levelTime == 1776)) {
                        // If the player is inactive on the trigger frame, continue skips
                        // levelTime++. The clock then holds on this value, and the boss intro
                        // starts on the first frame the player is active again.
                        if (!player.active) {
                            scrolled = false;
                            this.repaint();
                            sleep(80);
                            continue;
                        }
                        bossIntro = true;
                        chargeFull = false;
                        effectCounter = 0;
                        playMusic((short)5);
                    }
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
                    moveShots();
                    updateEnemyAnim();
                    if (!levelCleared) {
                        // per-stage start offsets into the spawn table
                        int k;
                        if (currentStage == 1) {
                            k = 0;
                        } else if (currentStage == 2) {
                            k = 177;
                        } else {
                            k = 333;
                        }
                        // A stage's spawnTimes entries must be in non-decreasing order. The loop
                        // spawns every entry equal to the current frame and stops at the first one
                        // that differs, so a value that levelTime never hits blocks all later
                        // spawns of the stage. spawnIndex counts from k.
                        while (spawnTimes[k + spawnIndex] == levelTime) {
                            spawnedCount++;
                            spawnEnemies();
                            spawnIndex++;
                        }
                    }
                    updateSprites();
                    updateEffects();

                    if (breathActive) {
                        checkFireCollisions();
                    }

                    if (fireStreamActive) {
                        checkBreathHits();
                        effectTicks++;
                        if (effectTicks > 50) {
                            // The fire stream lasts 51 frames, then hands over to a column fixed
                            // at the player's position at that moment. shotTimer -4 holds back
                            // normal fire for 8 more frames, because fireShots needs shotTimer
                            // above 3.
                            strikeX = player.x;
                            strikeY = player.y;
                            fireStreamActive = false;
                            columnActive = true;
                            effectTicks = 0;
                            shotTimer = -4;
                        }
                    }
                    // effectTicks is shared by stream and column. It is reset at the handoff, and
                    // on that same frame this block already counts it to 1, so the column runs 25
                    // frames.
                    if (columnActive) {
                        checkSpecialHits();
                        effectTicks++;
                        if (effectTicks > 24) {
                            columnActive = false;
                            effectTicks = 0;
                        }
                    }
                    if (lightningActive) {
                        checkContactHits();
                    }
                    checkShotHits();
                    // scrolled is cleared before advancePhase, which sets it again only on frames
                    // where the level scrolls.
                    scrolled = false;
                    advancePhase();

                    checkCollisions();
                    removeDead();
                    collectPickups();
                    levelTime++;
                    if (moving) {
                        moveTicks++;
                    }
                    shotTimer++;
                    selectCooldown++;
                    useCooldown++;
                } else {
                    endingTicks++;

                    // keyCode 42 is Canvas.KEY_STAR. The ending closes after 60 frames, on that
                    // key, or on KEY_SOFTKEY1.
                    if (endingTicks >= 60 || keyCode == -6 || keyCode == 42) {
                        showEnding = false;
                        muted = false;
                        screenState = 2;
                        resetPlayer();
                        nextPhase();

                        menuCursor = 1;
                        paused = false;
                        levelTime = 2;
                    }
                }
                this.repaint();
                // serviceRepaints finishes painting this frame before the sleep and the next
                // update.
                this.serviceRepaints();
                sleep(70);
            }
        } while (true);
    }

    /**
     * An interrupt ends the sleep early and is otherwise ignored.
     */
    public void sleep(int msTime) {
        try {
            Thread.sleep(msTime);
        } catch (InterruptedException e) {
        }
    }

    public void setTitle(String spName, String gameName) {
        playerName = spName;
        bottomText = gameName;
    }

    private void advancePhase() {
        if (bossLoop) {
            // The boss beam only runs in stage 1. It lasts 41 frames (beamLength 0 to 40) and then
            // turns itself off.
            if (currentStage == 1 && bossBeamActive) {
                fireSpecial();
                beamLength++;
                if (beamLength > 40) {
                    bossBeamActive = false;
                    beamLength = 0;
                }
            }

            // In the boss loop, once levelTime passes phaseEndX it rewinds to phaseStartX and
            // spawnIndex rewinds to gate1, which replays the same spawns. Because spawns match on
            // equality, gate1 must point at an entry not earlier than the rewound time. Stage 1:
            // levelTime 935 becomes 670 and spawnIndex becomes 61.
            if (levelTime > phaseEndX[currentStage - 1]) {
                levelTime = phaseStartX[currentStage - 1];
                spawnIndex = gate1[currentStage - 1];
            }
        } else if (finalLoop) {
            // finalLoop rewinds the same way. In stage 3, levelTime 2016 goes back to 1900 and
            // spawnIndex to 145.
            if (levelTime > gate2[currentStage - 1]) {
                levelTime = gate3[currentStage - 1];
                spawnIndex = dims[currentStage - 1];
            }
        } else if (!levelCleared) {
            frameTicks++;
            tickCounter++;
            scrolled = true;
        } else {
            exitTicks++;

            // flyingOut covers exitTicks 101 to 125: 25 frames, each moving the player 8 pixels
            // up. At 126 the results screen starts. The -1 becomes 0 after this frame's
            // levelTime++, which triggers the score tally in state 4.
            if (exitTicks > 100) {
                flyingOut = true;
            }

            if (exitTicks > 125) {
            	
                flyingOut = false;
                levelTime = -1;

                resultLine = 0;
                screenState = 4;
            }
        }
    }

    private void applyPlayerInput() {
        if (player.active && !player.dying) {
            moving = false;
            // Selection steps to the next slot, wrapping by itemCount, only if that slot holds an
            // item. It can step at most once every 5 frames. The itemCount check keeps the modulo
            // off zero.
            if (selectKeyHeld && itemCount != 0 && selectCooldown > 4) {
                if (collectedItems[(selectedItem + 1) % itemCount] != 0) {
                    selectedItem = (selectedItem + 1) % itemCount;
                    selectCooldown = 0;
                }
            }

            if (useKeyHeld) {
                useItem();
            }
            if (upKeyHeld) {
                moving = true;
                // Bounds are tested before each 8-pixel step, so the player can end up to 7 pixels
                // past them. From y 106 the reachable rows are 18 to 122; from x 64 the columns
                // are 8 to 120.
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
            // No charging while any special effect runs. The first held frame only starts the
            // charge at 0. The next 7 frames raise chargeLevel to 14, and the frame after that
            // sets chargeFull.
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
     * Item codes: 3 starts the fire stream, 4 lightning, 5 the shield. Stream and lightning are
     * refused while any special runs, and the shield while one is already up. A refused item is
     * kept and the cooldown is not reset. Any other code is removed with no effect.
     */
    private void useItem() {
        if (itemCount != 0 && useCooldown > 4) {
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
            // itemCount 2 and selection still 1. Using the last item moves the selection back one.
            if (itemCount != selectedItem + 1) {
                for (itemShiftIndex = selectedItem; itemShiftIndex < itemCount - 1; itemShiftIndex++) {
                    collectedItems[itemShiftIndex] = collectedItems[itemShiftIndex + 1];
                }

                collectedItems[itemShiftIndex] = 0;
                itemCount--;
            } else {
                collectedItems[selectedItem] = 0;
                itemCount--;
            }
            if (selectedItem == itemCount && selectedItem != 0) {
                selectedItem--;
            }
            useCooldown = 0;
        }
    }

    private void fireShots() {
        // No normal fire in the menu (screenState 2), while charging, while any special runs, or
        // while dying. Since shotTimer must be above 3, a spread fires at most once every 4
        // frames.
        if (screenState != 2 && !fireStreamActive && !chargeKeyHeld && !breathActive
                && !lightningActive && !player.dying && shotTimer > 3) {
            spreadCount = 0;
            shotSlots[spreadCount] = 0;
            // shotSlots[n] holds the shots index used for the n-th shot of this spread, and each
            // search resumes after the previous slot. If too few slots are free, the spread comes
            // out short.
            while (shotSlots[spreadCount] < 20) {
                if (!shots[shotSlots[spreadCount]].active) {
                    shotTimer = 0;
                    // player.type % 3 picks the shot: half size 1, 2 or 3, with damage 3, 4 or 5.
                    if (player.type % 3 == 0) {
                        spawnShot(1, 1, 3);
                    } else if (player.type % 3 == 1) {
                        spawnShot(2, 2, 4);
                    } else if (player.type % 3 == 2) {
                        spawnShot(3, 3, 5);
                    }
                    shotSlots[spreadCount + 1] = (shotSlots[spreadCount] + 1);
                    spreadCount++;

                    // the power level decides how many shots make up one spread
                    if (player.type / 3 == 0) {
                        return;
                    }
                    // Type 7, for example, fires five shots of half size 2.
                    if (player.type / 3 == 1 && spreadCount == 3) {
                        return;
                    }
                    if (player.type / 3 == 2 && spreadCount == 5) {
                        return;
                    }
                }
                shotSlots[spreadCount]++;
            }
        }
    }

    /**
     * Let k = (spreadCount + 1) / 2. Odd shots lean left and even ones right, and each pair
     * spreads wider and climbs slower. Shots 0 to 4 get dx 0, -1, 1, -2, 2 and dy -9, -8, -8, -7,
     * -7, starting k pixels below player.y - 9.
     */
    private void spawnShot(int spWidth, int spHeight, int spDamage) {
        shots[shotSlots[spreadCount]].type = (player.type % 3);
        shots[shotSlots[spreadCount]].spreadIndex = spreadCount;
        shots[shotSlots[spreadCount]].halfWidth = spWidth;
        shots[shotSlots[spreadCount]].halfHeight = spHeight;
        shots[shotSlots[spreadCount]].damage = spDamage;
        shots[shotSlots[spreadCount]].setPosition(player.x, player.y - 9
                + ((spreadCount + 1) / 2));
        shots[shotSlots[spreadCount]].dx = ((spreadCount % 2 == 1)
                ? -1 : 1) * ((spreadCount + 1) / 2);
        shots[shotSlots[spreadCount]].dy = -9 + ((spreadCount + 1) / 2);
    }

    private void moveShots() {
        for (moveShotIndex = 0; moveShotIndex < 20; moveShotIndex++) {
            if (shots[moveShotIndex].active) {
                // Bounds are checked before the move, so a shot is removed one frame after it
                // leaves x 2..130 or y 2..148.
                if (shots[moveShotIndex].y < 2 || shots[moveShotIndex].x < 2
                        || shots[moveShotIndex].x > 130 || shots[moveShotIndex].y > 148) {
                    shots[moveShotIndex].active = false;
                } else {
                    shots[moveShotIndex].x += shots[moveShotIndex].dx;
                    shots[moveShotIndex].y += shots[moveShotIndex].dy;
                }
            }
        }
    }

    private void updateEnemyAnim() {
        for (enemyIndex = 0; enemyIndex < 25; enemyIndex++) {
            if (badGuys[enemyIndex].active && !badGuys[enemyIndex].dying) {
                // The frame counter cycles 0 to 15. animateSprite runs while enemyIndex names this
                // enemy.
                badGuys[enemyIndex].frame = (badGuys[enemyIndex].frame + 1) % 16;
                animateSprite();
            }
        }
    }

    private void checkFireCollisions() {
        for (targetIndex = 24; targetIndex >= 0; targetIndex--) {
            if (!badGuys[targetIndex].active || badGuys[targetIndex].dying) {
            } else if (player.active && !isFlying()) {
                // Breath probes start at rangeStep = min(breathLength, 15) and step down by 3.
                // Each probe is centred 8 + r*7/2 pixels above the player, with half-width 3 +
                // r*3/2 and half-height r/2, each plus the target's. At r 15 that is 60 up, 25
                // wide and 7 high. The break limits an enemy to 1 damage per frame.
                rangeStep = breathLength;
                if (rangeStep > 15) {
                    rangeStep = 15;
                }
                damage = 1;
                while (rangeStep >= 0) {
                    if (absDiff(player.x, badGuys[targetIndex].x) <=
                            3 + rangeStep * 3 / 2
                            + badGuys[targetIndex].halfWidth
                            && absDiff(player.y - 8 - rangeStep * 7 / 2,
                            badGuys[targetIndex].y) <= (rangeStep / 2)
                            + badGuys[targetIndex].halfHeight) {

                        badGuys[targetIndex].health -= damage;
                        killEnemy();
                        break;
                    }
                    rangeStep -= 3;
                }
            }
        }

        // Enemy shots of type 6 ignore the breath. Types 4, 5, 7 and 10 are set dying instead of
        // vanishing; every effect check uses this same rule.
        for (targetIndex = 19; targetIndex >= 0; targetIndex--) {
            if (enemyShots[targetIndex].active && player.active
                    && enemyShots[targetIndex].type != 6) {
                rangeStep = breathLength;
                if (rangeStep > 15) {
                    rangeStep = 15;
                }

                while (rangeStep >= 0) {
                    if (absDiff(player.x, enemyShots[targetIndex].x) <=
                            3 + rangeStep * 3 / 2 +
                            enemyShots[targetIndex].halfWidth
                            && absDiff(player.y - 8 - rangeStep * 7 / 2,
                            enemyShots[targetIndex].y) <= (rangeStep / 2) +
                            enemyShots[targetIndex].halfHeight) {
                        if (enemyShots[targetIndex].type == 4
                         || enemyShots[targetIndex].type == 5
                         || enemyShots[targetIndex].type == 7
                         || enemyShots[targetIndex].type == 10) {
                            enemyShots[targetIndex].dying = true;
                        } else {
                            enemyShots[targetIndex].active = false;
                        }
                    }
                    rangeStep -= 3;
                }
            }
        }
    }

    /**
     * Skipped under shield or invulnerability. Beam lengths above 18 become 18, 16 or 17 by
     * remainder mod 3, so the probes, stepping down by 4, cycle through three patterns. Probes sit
     * 9 + r*4 below the boss, reaching 81 pixels. Each overlapping probe takes 4 health, so
     * several can land in one frame.
     */
    private void fireSpecial() {
        if (shieldActive || playerInvulnerable) {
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
                if (absDiff(player.x, badGuys[bossIndex].x)
                        <= player.halfWidth + rangeStep / 2
                        && absDiff(player.y, badGuys[bossIndex].y
                        + 9 + rangeStep * 4)
                        <= player.halfHeight + rangeStep / 2) {
                    player.health -= 4;
                    damagePlayer();
                }
                rangeStep -= 4;
            }
        }
    }

    /**
     * The stream is a strip 7 pixels plus the target's half-width either side of the player. It
     * runs from player.y - 4 up to 4 * effectTicks higher; at effectTicks 10 it reaches 44 pixels
     * above the player. Targets inside take 2 damage every frame.
     */
    private void checkBreathHits() {
        for (targetIndex = 0; targetIndex < 25; targetIndex++) {
            if (badGuys[targetIndex].active && !badGuys[targetIndex].dying
                    && player.active && !isFlying()
                    && absDiff(player.x, badGuys[targetIndex].x)
                    <= 7 + badGuys[targetIndex].halfWidth && absDiff(player.y - 4
                    - (effectTicks << 1), badGuys[targetIndex].y)
                    <= (effectTicks << 1) + badGuys[targetIndex].halfHeight) {
                damage = 2;
                badGuys[targetIndex].health -= damage;
                killEnemy();
            }
        }

        for (targetIndex = 0; targetIndex < 20; targetIndex++) {
            if (enemyShots[targetIndex].active && player.active
                    && absDiff(player.x, enemyShots[targetIndex].x) <=
                    7 + enemyShots[targetIndex].halfWidth
                    && absDiff(player.y - 4
                    - (effectTicks << 1), enemyShots[targetIndex].y)
                    <= (effectTicks << 1) + enemyShots[targetIndex].halfHeight) {
                if (enemyShots[targetIndex].type == 4
                        || enemyShots[targetIndex].type == 5
                        || enemyShots[targetIndex].type == 7
                        || enemyShots[targetIndex].type == 10) {
                    enemyShots[targetIndex].dying = true;
                } else {
                    enemyShots[targetIndex].active = false;
                }
            }
        }
    }

    /**
     * The column stays at strikeX and covers everything above strikeY. Its lower edge rises 4
     * pixels per frame, so at effectTicks 24 it only reaches targets about 96 pixels above the
     * strike point, allowing for their half-height.
     */
    private void checkSpecialHits() {
        for (targetIndex = 0; targetIndex < 25; targetIndex++) {
            if (badGuys[targetIndex].active && !badGuys[targetIndex].dying
                    && player.active && !isFlying()
                    && absDiff(strikeX, badGuys[targetIndex].x)
                    <= 7 + badGuys[targetIndex].halfWidth &&
                    badGuys[targetIndex].y <
                    strikeY + badGuys[targetIndex].halfHeight - 4 * effectTicks) {
                damage = 2;
                badGuys[targetIndex].health -= damage;
                killEnemy();
            }
        }

        for (targetIndex = 0; targetIndex < 20; targetIndex++) {
            if (enemyShots[targetIndex].active && player.active
                    && absDiff(strikeX, enemyShots[targetIndex].x)
                    <= 7 + enemyShots[targetIndex].halfWidth
                    && enemyShots[targetIndex].y
                    < strikeY + enemyShots[targetIndex].halfHeight - 4 * effectTicks) {
                if (enemyShots[targetIndex].type == 4
                        || enemyShots[targetIndex].type == 5
                        || enemyShots[targetIndex].type == 7
                        || enemyShots[targetIndex].type == 10) {
                    enemyShots[targetIndex].dying = true;
                } else {
                    enemyShots[targetIndex].active = false;
                }
            }
        }
    }

    /**
     * Lightning hits anything near the player's column, row or either diagonal. On a diagonal the
     * x and y distances are nearly equal, so their difference is small. Each hit does 1 damage per
     * frame.
     */
    private void checkContactHits() {
        for (targetIndex = 0; targetIndex < 25; targetIndex++) {
            if (badGuys[targetIndex].active && !badGuys[targetIndex].dying
                    && player.active && !isFlying()
                    && (absDiff(player.x, badGuys[targetIndex].x)
                    < 7 + badGuys[targetIndex].halfWidth
                    || absDiff(player.y, badGuys[targetIndex].y)
                    < 7 + badGuys[targetIndex].halfHeight
                    || absDiff(absDiff(player.x, badGuys[targetIndex].x),
                    absDiff(player.y, badGuys[targetIndex].y))
                    < 5 + (badGuys[targetIndex].halfWidth
                    + badGuys[targetIndex].halfHeight) / 2)) {
                damage = 1;
                badGuys[targetIndex].health -= damage;
                killEnemy();
            }
        }

        for (targetIndex = 0; targetIndex < 20; targetIndex++) {
            if (enemyShots[targetIndex].active
                    && player.active && (absDiff(player.x, enemyShots[targetIndex].x)
                    < 7 + enemyShots[targetIndex].halfWidth
                    || absDiff(player.y,
                    enemyShots[targetIndex].y) < 7 + enemyShots[targetIndex].halfHeight
                    || absDiff(absDiff(player.x, enemyShots[targetIndex].x),
                    absDiff(player.y, enemyShots[targetIndex].y))
                    < 5 + (enemyShots[targetIndex].halfWidth + enemyShots[targetIndex].halfHeight) / 2)) {
                if (enemyShots[targetIndex].type == 4
                        || enemyShots[targetIndex].type == 5
                        || enemyShots[targetIndex].type == 7
                        || enemyShots[targetIndex].type == 10) {
                    enemyShots[targetIndex].dying = true;
                } else {
                    enemyShots[targetIndex].active = false;
                }
            }
        }
    }

    /**
     * Dying enemies are removed once deathTicks passes 12.
     */
    private void removeDead() {
        for (targetIndex = 0; targetIndex < 25; targetIndex++) {
            if (badGuys[targetIndex].active
                    && badGuys[targetIndex].dying
                    && badGuys[targetIndex].deathTicks > 12) {
                badGuys[targetIndex].deactivate();
            }
        }
    }

    /**
     * A shot hits at most one enemy, the first by index, and disappears. If the enemy survives,
     * knockback starts and the hit point is stored relative to it, with the y offset halved except
     * for kinds 15 and 18.
     */
    private void checkShotHits() {
        for (hitShotIndex = 0; hitShotIndex < 20; hitShotIndex++) {
            if (shots[hitShotIndex].active) {
                for (targetIndex = 0; targetIndex < 25; targetIndex++) {
                    if (badGuys[targetIndex].active
                            && !badGuys[targetIndex].dying && player.active && !isFlying()
                            && absDiff(shots[hitShotIndex].x,
                            badGuys[targetIndex].x)
                            <= shots[hitShotIndex].halfWidth + badGuys[targetIndex].halfWidth
                            && absDiff(shots[hitShotIndex].y, badGuys[targetIndex].y)
                            <= shots[hitShotIndex].halfHeight + badGuys[targetIndex].halfHeight) {
                        shots[hitShotIndex].active = false;
                        damage = shots[hitShotIndex].damage;
                        badGuys[targetIndex].health -= damage;
                        killEnemy();
                        if (!badGuys[targetIndex].dying) {
                            badGuys[targetIndex].hit = true;
                            badGuys[targetIndex].knockback = 1;
                            badGuys[targetIndex].knockbackTicks = 0;
                            badGuys[targetIndex].hitOffsetX = shots[hitShotIndex].x - badGuys[targetIndex].x;
                            badGuys[targetIndex].hitOffsetY = (shots[hitShotIndex].y - badGuys[targetIndex].y) / 2;
                            if (badGuys[targetIndex].kind == 15
                                    || badGuys[targetIndex].kind == 18) {
                                badGuys[targetIndex].hitOffsetY = shots[hitShotIndex].y - badGuys[targetIndex].y;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reads badGuys[targetIndex], so targetIndex must name the enemy being tested. Kinds 16, 17
     * and 19 are never hit by shots, breath, stream, column or lightning.
     */
    private boolean isFlying() {
        if (badGuys[targetIndex].kind == 16 || badGuys[targetIndex].kind == 17
                || badGuys[targetIndex].kind == 19) {
            return true;
        } else {
            return false;
        }
    }
}
