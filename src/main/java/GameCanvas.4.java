import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Holds all game state in public fields. Moves bullets and enemies, and keeps settings, high
 * scores and six save slots in the record store "dragon1".
 */
public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * One entry per file /0.ott to /7.ott, filled by loadSounds.
     */
    public Sound[] sounds = new Sound[8];     //array of sounds to be loaded
    public Sound currentSound = null;                    //currently loaded sound
    public int currentSoundIndex;                    //index of the currently loaded sound
    public InputStream is = null;                    //to load sound

    public boolean running2;
    public RecordStore recordStore;
    // snapshot of the game state written by saveProgress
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
    /**
     * Descending order; stored as 20 bytes in record 2.
     */
    public int[] highScores = new int[5];
    public static final String[] menuLabels = {"Weiter", "Spielen", "Laden", "Instruktionen",
            "Punktestand", "Einstellungen", "Info", "Beenden"};
    public static final String[] phaseLabels = {"Men\u00fc", "Phase 1", "Phase 2", "Phase 3"};
    public int state = 0;
    public int subState = 0;

    public short menuIndex;
    public int[] collectedItems;
    public short ammo2 = 0;
    public int bonusCount = 0;
    public int attackMode;
    public short activeSlot = 0;
    public int[] hitCounts;

    public int[] offsetsY;
    public short spriteLoopIndex;         //index used for the bullet loop

    public short animIndex;      // index of the enemy being moved

    public short counter = 0;
    public short maxFrames;
    public int combo2 = 0;
    public Sprite player = null;
    public Sprite[] enemies = null;
    public Sprite[] shots = null;
    public Sprite[] bullets = null;

    public boolean bossFight = false;
    public short columnIndex2;
    public short dirX;           // sign of the last aim vector, to account for negative values
    public short dirY;
    public boolean barVisible = false;
    public boolean exploding = false;
    public boolean gameOver2 = false;
    public boolean frameTick;

    /**
     * Record 1: byte 0 is the progress of slots 2 to 4, byte 1 the audio setting (0 is off), and
     * byte 3 the progress of slots 5 and up.
     */
    public byte[] headerRecord = new byte[4];
    public short moveType;     // movement code of the current animation step
    public short frameDuration;           // ticks the current animation step lasts
    public short jumpHeight;       // what the current step spawns, 0 for nothing
    public short actionType;
    public short lastStep;     // index of the last animation step

    public static byte[][] levelData = null;     // animation data per sprite type

    //turns a bullet one step towards (dx, dy), using 12 directions, and sets its velocity
    private void aimSprite(int dx, int dy, int index) {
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
        // The x mirror keeps 0 and maps 11, 10, 9 to 1, 2, 3. The y mirror then maps d to (18 - d)
        // % 12, so 0 becomes 6 and 11 becomes 7.
        if (dirX == -1) bullets[index].targetDir = (12 - bullets[index].targetDir) % 12;    // mirror for negative x
        if (dirY == -1) bullets[index].targetDir = (12 - bullets[index].targetDir + 6) % 12;  // mirror for negative y
        // Turns +1 if the target is less than half a turn ahead in rising order, otherwise -1. An
        // exactly opposite target turns -1. Dir 0 with target 3 gives 1; dir 0 with target 9 gives
        // 11.
        if (bullets[index].dir != bullets[index].targetDir)    // turn only one step per call
            if (bullets[index].dir < 6)
                if (((bullets[index].dir + 6) % 12 > bullets[index].targetDir) && (bullets[index].dir < bullets[index].targetDir))
                    bullets[index].targetDir = (bullets[index].dir + 1) % 12;
                else bullets[index].targetDir = (bullets[index].dir + 11) % 12;
            else if (((bullets[index].dir + 6) % 12 <= bullets[index].targetDir) && (bullets[index].dir >= bullets[index].targetDir))
                bullets[index].targetDir = (bullets[index].dir + 11) % 12;
            else bullets[index].targetDir = (bullets[index].dir + 1) % 12;
        bullets[index].dir = bullets[index].targetDir;

        // Axis moves are 3 px. The in-between directions use (1, 2) or (2, 1), about 2.2 px long.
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
        // An exactly opposite target turns -1 here too, so dir 0 with target 4 gives 7.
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

    //sets a fixed velocity for the bullet selected by columnIndex2
    private void setSpriteSpeed(int type) {
        switch (type) {
            case 0:
                bullets[offsetsY[columnIndex2]].velX = -6;
                bullets[offsetsY[columnIndex2]].velY = 6;
                break;
            case 1:
            case 9:
                bullets[offsetsY[columnIndex2]].velX = -3;
                bullets[offsetsY[columnIndex2]].velY = 8;
                break;
            case 2:
            case 8:
                bullets[offsetsY[columnIndex2]].velX = -1;
                bullets[offsetsY[columnIndex2]].velY = 9;
                break;
            case 3:
            case 7:
                bullets[offsetsY[columnIndex2]].velX = 1;
                bullets[offsetsY[columnIndex2]].velY = 9;
                break;
            case 4:
            case 6:
                bullets[offsetsY[columnIndex2]].velX = 3;
                bullets[offsetsY[columnIndex2]].velY = 8;
                break;
            case 5:
                bullets[offsetsY[columnIndex2]].velX = 6;
                bullets[offsetsY[columnIndex2]].velY = 6;
                break;
            default:
                break;
        }
    }

    //performs a single cycle of bullet movement
    private void updateSprites() {
        // Assumes bullets and shots hold at least 20 entries each.
        for (spriteLoopIndex = 0; spriteLoopIndex < 20; spriteLoopIndex++) {
            if (bullets[spriteLoopIndex].active) {
                // A hooked bullet slides down 1 px on frames where frameTick is set.
                if (bullets[spriteLoopIndex].hooked && frameTick) ++bullets[spriteLoopIndex].y;
                if ((bullets[spriteLoopIndex].type == 4) || (bullets[spriteLoopIndex].type == 5) || (bullets[spriteLoopIndex].type == 7)) { // aiming bullets
                    // continue also skips the bounds check and the velocity move at the end, so
                    // only the drift above moves a hooked aiming bullet.
                    if (bullets[spriteLoopIndex].hooked) continue;   // a hooked bullet no longer moves on its own
                    for (int j = 0; j < 20; j++) {
                        // Every overlapping shot is used up, even after an earlier shot has hooked
                        // the bullet. Hooking needs the player active.
                        if (shots[j].active && player.active &&
                                (absDiff(bullets[spriteLoopIndex].x, shots[j].x)
                                        <= bullets[spriteLoopIndex].sizeX + shots[j].sizeX + 2) &&
                                (absDiff(bullets[spriteLoopIndex].y, shots[j].y)
                                        <= bullets[spriteLoopIndex].sizeY + shots[j].sizeY + 2)) {  // sizes of both + 2px tolerance
                            bullets[spriteLoopIndex].hooked = true;
                            shots[j].active = false;
                        }
                    }
                    ++bullets[spriteLoopIndex].timer;
                    if (bullets[spriteLoopIndex].type == 4) {
                        // Re-aims at timer 5, 10 and so on up to 55: 11 turns of one 30 degree
                        // step each.
                        if (bullets[spriteLoopIndex].timer % 5 == 0 && bullets[spriteLoopIndex].timer < 60 &&
                                player.active) {  // re-aim at the player every 5 ticks
                            aimSprite(player.x - bullets[spriteLoopIndex].x, player.y - bullets[spriteLoopIndex].y, spriteLoopIndex);
                        }
                    } else if (bullets[spriteLoopIndex].type == 5) {
                        // Only at timer 5 and 10, so this bullet turns at most two steps (90
                        // degrees) in its life.
                        if (bullets[spriteLoopIndex].timer % 5 == 0 && bullets[spriteLoopIndex].timer < 12 && player.active) {
                            aimSpriteEightWay(player.x - bullets[spriteLoopIndex].x, player.y - bullets[spriteLoopIndex].y, spriteLoopIndex);
                        }
                    } else if (bullets[spriteLoopIndex].type == 7) {
                        if (bullets[spriteLoopIndex].timer % 5 == 0 && bullets[spriteLoopIndex].timer < 60 &&
                                player.active) {
                            aimSpriteEightWay(player.x - bullets[spriteLoopIndex].x, player.y - bullets[spriteLoopIndex].y, spriteLoopIndex);
                        }
                    }
                } else if (bullets[spriteLoopIndex].type == 6) { // changes image and size over time, disappears after max time
                    // timer is checked before it is incremented. Frames 0 and 1 keep the size the
                    // bullet already had. The bullet goes off on the update where timer has
                    // reached 46.
                    if (bullets[spriteLoopIndex].timer < 15) bullets[spriteLoopIndex].frame = 0;
                    else if (bullets[spriteLoopIndex].timer < 22) bullets[spriteLoopIndex].frame = 1;
                    else if (bullets[spriteLoopIndex].timer < 25) {
                        bullets[spriteLoopIndex].sizeX = 7;
                        bullets[spriteLoopIndex].sizeY = 7;
                        bullets[spriteLoopIndex].frame = 2;
                    } else if (bullets[spriteLoopIndex].timer < 28) {
                        bullets[spriteLoopIndex].sizeX = 9;
                        bullets[spriteLoopIndex].sizeY = 9;
                        bullets[spriteLoopIndex].frame = 3;
                    } else if (bullets[spriteLoopIndex].timer < 35) {
                        bullets[spriteLoopIndex].sizeX = 14;
                        bullets[spriteLoopIndex].sizeY = 14;
                        bullets[spriteLoopIndex].frame = 4;
                    } else if (bullets[spriteLoopIndex].timer < 40) {
                        bullets[spriteLoopIndex].sizeX = 12;
                        bullets[spriteLoopIndex].sizeY = 12;
                        bullets[spriteLoopIndex].frame = 5;
                    } else if (bullets[spriteLoopIndex].timer < 43) {
                        bullets[spriteLoopIndex].sizeX = 9;
                        bullets[spriteLoopIndex].sizeY = 9;
                        bullets[spriteLoopIndex].frame = 6;
                    } else if (bullets[spriteLoopIndex].timer < 46) bullets[spriteLoopIndex].frame = 7;
                    else bullets[spriteLoopIndex].active = false;
                    ++bullets[spriteLoopIndex].timer;
                }
                // Bounds 0 to 128 inclusive are checked before the move, so a bullet can sit up to
                // one move outside for a frame before it goes off.
                if (bullets[spriteLoopIndex].y > 128 || bullets[spriteLoopIndex].x < 0 || bullets[spriteLoopIndex].x > 128 || bullets[spriteLoopIndex].y < 0) {
                    bullets[spriteLoopIndex].active = false;
                } else {
                    // Velocity is scaled by speed: speed 2 with velocity (1, 2) moves 2 px across
                    // and 4 down.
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
            if (attackMode == 1) {
                if (barVisible && enemies[animIndex].step > 9) {
                    enemies[animIndex].step = 2;
                    enemies[animIndex].stepTicks = 0;
                } else if (exploding && enemies[animIndex].step > 10) {
                    enemies[animIndex].step = 3;
                    enemies[animIndex].stepTicks = 0;
                }
            } else if (attackMode == 2) {
                if (enemies[animIndex].kind == 16) {
                    if (enemies[animIndex].step > 4) {
                        enemies[animIndex].step = 2;
                        enemies[animIndex].stepTicks = 0;
                    }
                } else if (enemies[animIndex].kind == 19) {
                    if (enemies[animIndex].step > 6) {
                        enemies[animIndex].step = 2;
                        enemies[animIndex].stepTicks = 0;
                    }
                } else if (enemies[animIndex].step > 3) {
                    enemies[animIndex].step = 2;
                    enemies[animIndex].stepTicks = 0;
                }
            } else if (attackMode == 3) {
                if (barVisible && enemies[animIndex].step > 8) {
                    enemies[animIndex].step = 2;
                    enemies[animIndex].stepTicks = 0;
                } else if (exploding && enemies[animIndex].step > 5) {
                    enemies[animIndex].step = 2;
                    enemies[animIndex].stepTicks = 0;
                }
            }
        }

        // each step of a type's data holds three bytes: movement, duration, spawn
        moveType = (short) levelData[enemies[animIndex].type][3 * (enemies[animIndex].step) + 0 + 2];
        frameDuration = (short) levelData[enemies[animIndex].type][3 * (enemies[animIndex].step) + 1 + 2];
        jumpHeight = (short) levelData[enemies[animIndex].type][3 * (enemies[animIndex].step) + 2 + 2];
        actionType = (short) levelData[enemies[animIndex].type][3];
        lastStep = (short) levelData[enemies[animIndex].type][2];

        // A step runs until stepTicks equals its duration, so it lasts duration + 1 calls: a
        // duration of 3 moves on 4 calls. On the last of those calls the spawn fires and the step
        // advances, but the movement below still uses the values read above.
        if (enemies[animIndex].stepTicks == frameDuration) {
            if (jumpHeight != 0) spawnBullets(actionType, jumpHeight);
            if (enemies[animIndex].step == lastStep) {
                // Past the last step the enemy is switched off and is neither framed nor moved on
                // this call.
                enemies[animIndex].active = false;
                return;
            } else {
                ++enemies[animIndex].step;
                // Set to -1 so the increment below leaves the new step at 0.
                enemies[animIndex].stepTicks = -1;
            }
        }
        ++enemies[animIndex].stepTicks;

        switch (actionType) {
            case 0: {
                if (moveType == 27) enemies[animIndex].attacking = true;
                else enemies[animIndex].attacking = false;
            }
            break;
            case 1: {
                if (moveType == 26) {
                    enemies[animIndex].y += 5;
                    // Returning skips the movement switch below, so movement 26 under action type
                    // 1 moves exactly 5 px down per call.
                    return;
                }
            }
            break;
            case 4: {
                // After the increment, stepTicks is 0 on the call that has just advanced past a
                // step, so attacking drops on the last call of a movement 38 step.
                if (moveType == 38 && enemies[animIndex].stepTicks != 0) enemies[animIndex].attacking = true;
                else enemies[animIndex].attacking = false;
            }
            break;
            case 12: {
                if (moveType == 30) {
                    enemies[animIndex].frame = 1;
                } else if (moveType == 31) {
                    enemies[animIndex].frame = 2;
                } else if (moveType == 32) {
                    enemies[animIndex].frame = 3;
                }
            }
            break;
            case 24: {
                switch (moveType) {
                    case 9:
                        enemies[animIndex].frame = 6;
                        break;
                    case 10:
                        enemies[animIndex].frame = 2;
                        break;
                    case 11:
                        enemies[animIndex].frame = 0;
                        break;
                    case 12:
                        enemies[animIndex].frame = 4;
                        break;
                    case 13:
                        enemies[animIndex].frame = 7;
                        break;
                    case 14:
                        enemies[animIndex].frame = 1;
                        break;
                    case 15:
                        enemies[animIndex].frame = 5;
                        break;
                    case 16:
                        enemies[animIndex].frame = 3;
                        break;
                    default:
                        break;
                }
            }
            break;
            case 23:
            case 51: {
                if (moveType == 11) enemies[animIndex].frame = 0;
                else if (moveType == 33) enemies[animIndex].frame = 1;
                else enemies[animIndex].frame = 2;
            }
            break;
        }
        // actual movement
        if ((barVisible || exploding || bossFight) &&
                (moveType <= 8 || moveType == 27)) --enemies[animIndex].y;
        switch (moveType) {
            case 0:
                enemies[animIndex].x += (enemies[animIndex].speed); // right
                if (barVisible || exploding || bossFight) ++enemies[animIndex].y;
                break;
            case 1:
                enemies[animIndex].x -= (enemies[animIndex].speed); // left
                if (barVisible || exploding || bossFight) ++enemies[animIndex].y;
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
                // Diagonals use speed - 1 on each axis, so speed 3 moves 2 px on both.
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
            case 17: {
                if (actionType == 4) {
                    // Cycles the timer through 0, 4, 8, 12 and back to 0.
                    enemies[animIndex].timer = (enemies[animIndex].timer + 4) % 16;
                }
            }
            break;
            case 18:   // uneven diagonals
                // Speed 4 moves 1 px across and 3 px down here. Movements 19 to 25 swap or mirror
                // these two amounts.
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
                if (actionType == 1) {
                    // Cycles the timer by 1 through 0 to 15.
                    enemies[animIndex].timer = (enemies[animIndex].timer + 1) % 16;
                }
                ++enemies[animIndex].y;
                break;
            }
            case 38: {
                enemies[animIndex].timer = (enemies[animIndex].timer + 4) % 16;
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
        // many bytes are requested in one read.
        final int[] soundSizes = {116, 18, 70, 41, 23, 99, 25, 52};
        try {
            for (int i = 0; i < 8; i++) {
                is = this.getClass().getResourceAsStream("/" + i + ".ott");
                byte[] b = new byte[soundSizes[i]];
                is.read(b, 0, soundSizes[i]);
                is.close();
                sounds[i] = new Sound(b, Sound.FORMAT_TONE);
                // After the loop, currentSound is sounds[7] and currentSoundIndex is 7.
                currentSound = sounds[i];
                currentSoundIndex = i;
            }
            is = null;
        } catch (Exception e) {
        }
    }

    // loads the settings and high scores (slot 0 or 1) or a saved game (slot 2 and above)
    public void loadProgress(int slot) {
        System.gc();
        try {
            recordStore = RecordStore.openRecordStore("dragon1", true);
            byte[] b = new byte[40];
            byte[] b2 = new byte[20];
            // A new store hands out record IDs 1 to 8 in add order: 1 is the header (4 bytes), 2
            // the high scores (5 ints), and 3 to 8 the save slots (10 ints each). Nothing is read
            // on this path, so the fields keep their current values.
            if (recordStore.getNumRecords() < 2) { // if there aren't enough records, the database needs to be initialised
                headerRecord[0] = 1; // progress of saves 2 to 4
                headerRecord[1] = 1; // audio
                headerRecord[2] = 0;
                headerRecord[3] = 1; // progress of saves 5 and above
                for (int i = b.length - 1; i >= 0; i--) {
                    b[i] = 0;
                }
                recordStore.addRecord(headerRecord, 0, headerRecord.length);
                recordStore.addRecord(b2, 0, b2.length);
                recordStore.addRecord(b, 0, b.length);
                recordStore.addRecord(b, 0, b.length);
                recordStore.addRecord(b, 0, b.length);
                recordStore.addRecord(b, 0, b.length);
                recordStore.addRecord(b, 0, b.length);
                recordStore.addRecord(b, 0, b.length);

                writeInt(b, 0, 0);
                writeInt(b, 4, 0);
                writeInt(b, 8, 0);
                writeInt(b, 12, 0);
                writeInt(b, 16, 0);
                writeInt(b, 20, 0);
                writeInt(b, 24, 0);
                writeInt(b, 28, 0);
                writeInt(b, 32, 0);
                // Empty save slots hold 19 at offset 36, which loads into player.health.
                writeInt(b, 36, 19);
                recordStore.setRecord(3, b, 0, b.length);

                recordStore.setRecord(4, b, 0, b.length);
                recordStore.setRecord(5, b, 0, b.length);
                recordStore.setRecord(6, b, 0, b.length);
                recordStore.setRecord(7, b, 0, b.length);
                recordStore.setRecord(8, b, 0, b.length);
            } else { // the actual reading happens here
                if (slot < 2) { // settings
                    // headerRecord is replaced by the stored array, so its length is whatever
                    // record 1 holds.
                    headerRecord = recordStore.getRecord(1);
                    byte[] btemp = recordStore.getRecord(2);
                    for (int i = 0; i < 5; i++) highScores[i] = readInt(btemp, i * 4);
                } else { // reads saved game states
                    byte[] btemp = recordStore.getRecord(slot + 1);
                    // Offsets must match saveProgress: 0 is type, 4 score, 8 to 24 collectedItems,
                    // 28 bonusCount, 32 combo2 and 36 health.
                    player.type = readInt(btemp, 0);
                    player.score = readInt(btemp, 4);
                    collectedItems[0] = readInt(btemp, 8);
                    collectedItems[1] = readInt(btemp, 12);
                    collectedItems[2] = readInt(btemp, 16);
                    collectedItems[3] = readInt(btemp, 20);
                    collectedItems[4] = readInt(btemp, 24);
                    bonusCount = readInt(btemp, 28);
                    combo2 = readInt(btemp, 32);
                    player.health = readInt(btemp, 36);
                    // A loaded game starts at score 0; the score read from offset 4 is not kept.
                    player.score = 0;
                }
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    // saves the settings (slot 0), the high scores (slot 1) or the game state (slot 2 and above)
    public void saveProgress(int slot) {
        if (slot < 2) {
            try {
                recordStore = RecordStore.openRecordStore("dragon1", true);
                if (slot != 0) {
                    byte[] btemp = new byte[20];
                    for (int i = 0; i < 5; i++) writeInt(btemp, i * 4, highScores[i]);
                    recordStore.setRecord(2, btemp, 0, btemp.length);
                } else {
                    recordStore.setRecord(1, headerRecord, 0, headerRecord.length);
                    // With audio off, the sound stops and currentSoundIndex becomes 100, outside 0
                    // to 7. currentSound must not be null here.
                    if (headerRecord[1] == 0) {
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
                // Slots 2 to 4 share headerRecord[0] and slots 5 to 7 share headerRecord[3]. With
                // the counter at 1, saving slot 4 twice gives 2 and then 3.
                if (headerRecord[0] < slot - 1 && headerRecord[0] < 3) headerRecord[0]++;
            } else if (headerRecord[3] < slot - 4 && headerRecord[3] < 3) headerRecord[3]++;

            // These fields hold exactly the values written, in the order loadProgress reads them
            // back.
            lives = player.type;
            savedScore = player.score;
            cursorX = collectedItems[0];
            cursorY = collectedItems[1];
            offsetX = collectedItems[2];
            offsetY = collectedItems[3];
            savedParam4 = collectedItems[4];
            phase = bonusCount;
            savedTotal = combo2;
            savedLives = player.health;

            try {
                recordStore = RecordStore.openRecordStore("dragon1", true);
                byte[] btemp = new byte[40];
                writeInt(btemp, 0, lives);
                writeInt(btemp, 4, savedScore);
                writeInt(btemp, 8, cursorX);
                writeInt(btemp, 12, cursorY);
                writeInt(btemp, 16, offsetX);
                writeInt(btemp, 20, offsetY);
                writeInt(btemp, 24, savedParam4);
                writeInt(btemp, 28, phase);
                writeInt(btemp, 32, savedTotal);
                writeInt(btemp, 36, savedLives);
                recordStore.setRecord(slot + 1, btemp, 0, btemp.length);

                // The header is written with the slot so a raised progress counter persists.
                recordStore.setRecord(1, headerRecord, 0, headerRecord.length);
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }

    // adds a new highscore
    public void insertHighScore() {
        // highScores stays in descending order. A score goes in above the first entry it strictly
        // beats, so a tie lands below the existing score, and the last entry falls off.
        // {50,40,30,20,10} with 35 gives {50,40,35,30,20}. A score that beats none leaves the
        // table unchanged.
        for (int i = 0; i < 5; i++) {
            if (highScores[i] < player.score) {
                if (4 != i) {
                    // shift the lower scores down by one place
                    int[] temp = new int[4 - i];
                    // Copies entries i to 3 aside, then writes them back one place lower.
                    System.arraycopy(highScores, i, temp, 0, temp.length);
                    System.arraycopy(temp, 0, highScores, i + 1, temp.length);
                }
                highScores[i] = player.score;
                return;
            }
        }
    }

    //read big-endian int value from byte array
    private int readInt(byte[] barray, int offset) {
        // The & 0xff stops sign extension, since byte 0xFF would otherwise set all upper bits.
        // Bytes 0, 0, 0, 19 give 19.
        return ((barray[offset + 0] & 0xff) << 24) | ((barray[offset + 1] & 0xff) << 16) |
                ((barray[offset + 2] & 0xff) << 8) | ((barray[offset + 3] & 0xff) << 0);
    }

    // write big-endian int value to byte array
    private void writeInt(byte[] barray, int offset, int value) {
        // The masks keep one byte each, so -1 writes FF FF FF FF and reads back as -1.
        barray[offset + 0] = (byte) ((value >> 24) & 0xff);
        barray[offset + 1] = (byte) ((value >> 16) & 0xff);
        barray[offset + 2] = (byte) ((value >> 8) & 0xff);
        barray[offset + 3] = (byte) (0 | (value >> 0) & 0xff);
    }
}
