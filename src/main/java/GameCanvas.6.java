import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that draws the game. Sprites come from images2 and altImage, with flips and
 * rotations done through DirectGraphics.
 */
public class GameCanvas extends FullCanvas implements Runnable {
    public Image altImage;
    /**
     * With a font 12 pixels high this gives 128 - 12 - 1 = 115.
     */
    public int baselineY = 128 - this.smallFont.getHeight() - 1;
    /**
     * 77 slots, so every index computed below must stay within 0 to 76.
     */
    public Image[] images2 = new Image[77];
    public boolean running2;
    public boolean finished2;
    public static final String[] phaseNames = {"Men\u00fc", "Phase 1", "Phase 2", "Phase 3"};
    private int combo = 0;
    public DirectGraphics directGraphics;
    public int counter = 0;
    public final short[] phaseStartX = {670, 710, 800};
    public String[] labels = null;
    public short menuIndex;
    public int cursor;
    public short ammo2 = 0;
    public boolean breathing = false;
    public short animFrame = 0;
    public boolean animating = false;
    public int attackMode;
    public short activeSlot = 0;
    public int[] spellCooldowns;
    public int[] spellChargeTimers;
    /**
     * Shared cursor for the entity loops. drawHitEffect, spawnEnemyParticle and drawItem read the
     * current entity through it rather than taking it as an argument. drawParticles and both loops
     * in drawEnemies also use it as their loop counter, so none of them may be called from inside
     * another's loop.
     */
    public short index;
    public short bossTrackedPlayerIndex;
    public short bossSpellCooldown;
    public short bossMissileTimer;
    public Entity player = null;
    /**
     * enemies, bullets and bosses start null. The drawing loops walk 25 entries of enemies and
     * bosses, so each must hold at least 25 non-null entities before drawing.
     */
    public Entity[] enemies = null;
    public Entity[] bullets = null;
    public int animationMode;
    public boolean barVisible = false;
    public boolean exploding = false;
    public boolean tick;
    public Entity[] bosses = null;
    public boolean exiting = false;
    public short blockWidth;

    private void drawPlayer(Graphics g) {
        // The burst lasts 36 calls. animFrame is not reset here, so once it reaches 36 every call
        // only clears animating and returns.
        if (this.animFrame >= 36) {
            this.animating = false;
            return;
        }
        // combo alternates 0 and 1 with animFrame, so each image pair (16/17 and 18/19) swaps on
        // every call. drawFrame reads this field, so its image changes only when drawPlayer sets
        // it.
        this.combo = this.animFrame % 2;
        // Paired terms such as + 26 - 26 cancel, so this copy lands at player.y + 12 and the next
        // at player.y - 64. Copies using images 16/17 go straight up and down (rotated) and
        // sideways (unrotated). Copies using 18/19 go along the diagonals.
        this.drawFrame(16, this.player.x - 5, this.player.y + 12 + 26 - 26);
        this.drawFrame(16, this.player.x - 5, this.player.y - 12 - 26 - 26);
        this.drawFrame(16, this.player.x - 8, this.player.y + 6 + 26 - 26 + 52);
        this.drawFrame(16, this.player.x - 8, this.player.y - 6 - 26 - 26 - 52);
        this.drawFrame(16, this.player.x - 8, this.player.y + 8 + 20 - 20 + 40 + 40);
        this.drawFrame(16, this.player.x - 8, this.player.y - 8 - 20 - 20 - 40 - 40);
        g.drawImage(this.images2[16 + this.combo], this.player.x + 14 + 26 - 26, this.player.y - 5, 0);
        g.drawImage(this.images2[16 + this.combo], this.player.x - 14 - 26 - 26, this.player.y - 5, 0);
        g.drawImage(this.images2[16 + this.combo], this.player.x + 14 + 26 - 26 + 52, this.player.y - 5, 0);
        g.drawImage(this.images2[16 + this.combo], this.player.x - 118, this.player.y - 5, 0);
        this.drawFrame(18, this.player.x - 9 - 20 - 20, this.player.y + 9 + 20 - 20);
        this.drawFrame(18, this.player.x + 9 + 20 - 20, this.player.y - 9 - 20 - 20);
        this.drawFrame(18, this.player.x - 29 - 10 - 10 - 40, this.player.y + 8 + 20 - 20 + 40);
        this.drawFrame(18, this.player.x + 9 + 10 - 10 + 40, this.player.y - 8 - 20 - 20 - 40);
        this.drawFrame(18, this.player.x - 4 - 20 - 20 - 40 - 40, this.player.y + 7 + 20 - 20 + 40 + 40);
        this.drawFrame(18, this.player.x + 12 + 20 - 20 + 40 + 40 - 3, this.player.y - 7 - 20 - 20 - 40 - 40);
        g.drawImage(this.images2[18 + this.combo], this.player.x + 8 + 20 - 20, this.player.y + 8 + 20 - 20, 0);
        g.drawImage(this.images2[18 + this.combo], this.player.x - 9 - 20 - 20, this.player.y - 9 - 20 - 20, 0);
        g.drawImage(this.images2[18 + this.combo], this.player.x + 8 + 20 - 20 + 40, this.player.y + 7 + 10 - 10 + 40, 0);
        g.drawImage(this.images2[18 + this.combo], this.player.x - 5 - 20 - 20 - 40, this.player.y - 5 - 20 - 20 - 40, 0);
        g.drawImage(this.images2[18 + this.combo], this.player.x + 8 + 20 - 20 + 40 + 40, this.player.y + 4 + 20 - 20 + 40 + 40, 0);
        g.drawImage(this.images2[18 + this.combo], this.player.x - 4 - 20 - 20 - 40 - 40, this.player.y - 4 - 20 - 20 - 40 - 40, 0);
        ++this.animFrame;
    }

    private void drawHitEffect(Graphics g, int xOffset, int yOffset) {
        // The frame ranges share their end values, so at frames 4, 6 and 9 two images are drawn,
        // the later one on top. Outside 0 to 12 nothing is drawn. The enemy is read through index,
        // which must already name it.
        if (0 <= this.enemies[this.index].frame && this.enemies[this.index].frame <= 4) {
            g.drawImage(this.images2[27], this.enemies[this.index].x - 7 + xOffset, this.enemies[this.index].y - 7 + yOffset, 0);
        }

        if (4 <= this.enemies[this.index].frame && this.enemies[this.index].frame <= 6) {
            g.drawImage(this.images2[28], this.enemies[this.index].x - 7 + xOffset, this.enemies[this.index].y - 7 + yOffset, 0);
        }

        if (6 <= this.enemies[this.index].frame && this.enemies[this.index].frame <= 9) {
            g.drawImage(this.images2[29], this.enemies[this.index].x - 7 + xOffset, this.enemies[this.index].y - 7 + yOffset, 0);
        }

        if (9 <= this.enemies[this.index].frame && this.enemies[this.index].frame <= 12) {
            g.drawImage(this.images2[30], this.enemies[this.index].x - 7 + xOffset, this.enemies[this.index].y - 7 + yOffset, 0);
        }

    }

    /**
     * The particle is placed relative to enemies[index], so index must point at the enemy that
     * spawns it.
     */
    private void spawnEnemyParticle(int offsetX, int offsetY, int delay, int kind) {
        for (int i = 0; i < 25; ++i) {
            // bosses is used here as a fixed pool of 25 particle slots. The first inactive slot is
            // reused, and when all 25 are active the request is dropped without any sign.
            if (!this.bosses[i].active) {
                this.bosses[i].x = this.enemies[this.index].x + offsetX;
                this.bosses[i].y = this.enemies[this.index].y + offsetY;
                this.bosses[i].active = true;
                // A negative frame is a start delay, which drawParticles counts up to 0 before
                // drawing anything. With delay 3 the particle stays hidden for three calls, then
                // shows frames 0 to 12.
                this.bosses[i].frame = 0 - delay;
                this.bosses[i].type = kind;
                return;
            }
        }

    }

    /**
     * Same as spawnEnemyParticle, but the particle is placed relative to the player.
     */
    private void spawnPlayerParticle(int offsetX, int offsetY, int delay, int kind) {
        for (int i = 0; i < 25; ++i) {
            if (!this.bosses[i].active) {
                this.bosses[i].x = this.player.x + offsetX;
                this.bosses[i].y = this.player.y + offsetY;
                this.bosses[i].active = true;
                this.bosses[i].frame = 0 - delay;
                this.bosses[i].type = kind;
                return;
            }
        }

    }

    /**
     * Advances and draws each active particle once per call. Delays and lifetimes are counted in
     * calls to this method.
     */
    private void drawParticles(Graphics g) {
        for (this.index = 0; this.index < 25; ++this.index) {
            if (this.bosses[this.index].active) {
                // Types below 3 sink one pixel on each call where tick is set. This runs before
                // the delay check, so a particle that is still waiting also moves.
                if (this.tick && this.bosses[this.index].type < 3) {
                    ++this.bosses[this.index].y;
                }

                if (this.bosses[this.index].frame < 0) {
                    ++this.bosses[this.index].frame;
                } else {
                    if (0 <= this.bosses[this.index].frame && this.bosses[this.index].frame <= 4) {
                        g.drawImage(this.images2[27], this.bosses[this.index].x - 7, this.bosses[this.index].y - 7, 0);
                    }

                    if (4 <= this.bosses[this.index].frame && this.bosses[this.index].frame <= 6) {
                        g.drawImage(this.images2[28], this.bosses[this.index].x - 7, this.bosses[this.index].y - 7, 0);
                    }

                    if (6 <= this.bosses[this.index].frame && this.bosses[this.index].frame <= 9) {
                        g.drawImage(this.images2[29], this.bosses[this.index].x - 7, this.bosses[this.index].y - 7, 0);
                    }

                    if (9 <= this.bosses[this.index].frame && this.bosses[this.index].frame <= 12) {
                        g.drawImage(this.images2[30], this.bosses[this.index].x - 7, this.bosses[this.index].y - 7, 0);
                    }

                    ++this.bosses[this.index].frame;
                    // Frames 0 to 12 are drawn, so a particle is visible for 13 calls after its
                    // delay. Its slot is then free for the next spawn.
                    if (this.bosses[this.index].frame > 12) {
                        this.bosses[this.index].active = false;
                    }
                }
            }
        }

    }

    /**
     * Draws an image and, xOffset pixels to its right, a mirrored copy, forming a symmetric sprite
     * from one half.
     */
    private void drawMirroredPair(int imgStart, int x, int y, int xOffset) {
        this.directGraphics.drawImage(this.images2[imgStart], x, y, 0, 0);
        // 8192 is DirectGraphics.FLIP_HORIZONTAL. Callers pass x as the enemy's x minus xOffset,
        // so the mirrored copy starts at the enemy's own x. For example, type 27 draws at x - 36
        // and at x.
        this.directGraphics.drawImage(this.images2[imgStart], x + xOffset, y, 0, 8192);
    }

    private void drawFrame(int imgStart, int x, int y) {
        // Picks imgStart or imgStart + 1 according to combo, which drawPlayer sets. The 90 is
        // DirectGraphics.ROTATE_90.
        this.directGraphics.drawImage(this.images2[imgStart + this.combo], x, y, 0, 90);
    }

    private void drawRotated(int imgStart, int x, int y) {
        this.directGraphics.drawImage(this.images2[imgStart], x, y, 0, 90);
    }

    private void drawOriented(int imgStart, int dir, int x, int y) {
        // Eight directions come from two images. An even dir uses imgStart and an odd dir uses
        // imgStart + 1, and each pair gets rotation 0, 270, 180 or 90 in that order. A dir outside
        // 0 to 7 draws nothing.
        switch (dir) {
            case 0:
                this.directGraphics.drawImage(this.images2[imgStart], x, y, 0, 0);
                break;
            case 1:
                this.directGraphics.drawImage(this.images2[imgStart + 1], x, y, 0, 0);
                break;
            case 2:
                this.directGraphics.drawImage(this.images2[imgStart], x, y, 0, 270);
                break;
            case 3:
                this.directGraphics.drawImage(this.images2[imgStart + 1], x, y, 0, 270);
                break;
            case 4:
                this.directGraphics.drawImage(this.images2[imgStart], x, y, 0, 180);
                break;
            case 5:
                this.directGraphics.drawImage(this.images2[imgStart + 1], x, y, 0, 180);
                break;
            case 6:
                this.directGraphics.drawImage(this.images2[imgStart], x, y, 0, 90);
                break;
            case 7:
                this.directGraphics.drawImage(this.images2[imgStart + 1], x, y, 0, 90);
        }

    }

    private void drawItem(int imgStart, int offset, int type) {
        // type % 3 chooses imgStart, + 1 or + 2, and type / 3 chooses rotation 0, 270, 180 or 90.
        // For example, type 7 is imgStart + 1 turned 180. Values outside 0 to 11 draw nothing. The
        // position is bullets[index], shifted up and left by offset.
        switch (type) {
            case 0:
                this.directGraphics.drawImage(this.images2[imgStart], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 0);
                break;
            case 1:
                this.directGraphics.drawImage(this.images2[imgStart + 1], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 0);
                break;
            case 2:
                this.directGraphics.drawImage(this.images2[imgStart + 2], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 0);
                break;
            case 3:
                this.directGraphics.drawImage(this.images2[imgStart], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 270);
                break;
            case 4:
                this.directGraphics.drawImage(this.images2[imgStart + 1], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 270);
                break;
            case 5:
                this.directGraphics.drawImage(this.images2[imgStart + 2], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 270);
                break;
            case 6:
                this.directGraphics.drawImage(this.images2[imgStart], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 180);
                break;
            case 7:
                this.directGraphics.drawImage(this.images2[imgStart + 1], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 180);
                break;
            case 8:
                this.directGraphics.drawImage(this.images2[imgStart + 2], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 180);
                break;
            case 9:
                this.directGraphics.drawImage(this.images2[imgStart], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 90);
                break;
            case 10:
                this.directGraphics.drawImage(this.images2[imgStart + 1], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 90);
                break;
            case 11:
                this.directGraphics.drawImage(this.images2[imgStart + 2], this.bullets[this.index].x - offset, this.bullets[this.index].y - offset, 0, 90);
        }

    }

    private void drawFlipped(int imgStart, int useType, int x, int y) {
        // 0 is imgStart as is, 1 and 2 are imgStart + 1 plain and mirrored, and 3 and 4 are
        // imgStart + 2 plain and mirrored. Other values draw nothing.
        switch (useType) {
            case 0:
                this.directGraphics.drawImage(this.images2[imgStart], x, y, 0, 0);
                break;
            case 1:
                this.directGraphics.drawImage(this.images2[imgStart + 1], x, y, 0, 0);
                break;
            case 2:
                this.directGraphics.drawImage(this.images2[imgStart + 1], x, y, 0, 8192);
                break;
            case 3:
                this.directGraphics.drawImage(this.images2[imgStart + 2], x, y, 0, 0);
                break;
            case 4:
                this.directGraphics.drawImage(this.images2[imgStart + 2], x, y, 0, 8192);
        }

    }

    /**
     * Draws every active enemy and advances its death and flash counters. Calling it more than
     * once per frame would run those counters faster.
     */
    private void drawEnemies(Graphics g) {
        // Regular enemies first, then the large types on top of them.
        for (this.index = 0; this.index < 25; ++this.index) {
            if (this.enemies[this.index].active && !this.isLargeEnemyType(this.enemies[this.index].type)) {
                switch (this.enemies[this.index].type) {
                    case 0:
                        if (!this.enemies[this.index].dying) {
                            g.drawImage(this.enemies[this.index].flipped ? this.images2[62] : this.images2[63], this.enemies[this.index].x - 6, this.enemies[this.index].y - 6, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 1:
                        if (!this.enemies[this.index].dying) {
                            // tick / 4 % 2 switches images every four ticks. For example, ticks 0
                            // to 3 use 64 and ticks 4 to 7 use 65.
                            g.drawImage(this.images2[64 + this.enemies[this.index].tick / 4 % 2], this.enemies[this.index].x - 8, this.enemies[this.index].y - 8, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 2:
                    case 7:
                        if (!this.enemies[this.index].dying) {
                            g.drawImage(this.images2[66 + this.enemies[this.index].tick / 4 % 2], this.enemies[this.index].x - 8, this.enemies[this.index].y - 8, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 5:
                        if (!this.enemies[this.index].dying) {
                            g.drawImage(this.images2[72 + this.enemies[this.index].tick / 4 % 2], this.enemies[this.index].x - 14, this.enemies[this.index].y - 14, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            // Particles are spawned only on the first dying call, while frame is
                            // still 0. This works because the hit effect is drawn before frame is
                            // advanced below.
                            if (this.enemies[this.index].frame == 0) {
                                this.spawnEnemyParticle(-8, 3, 2, 1);
                                this.spawnEnemyParticle(8, 1, 3, 2);
                                this.spawnEnemyParticle(0, -7, 7, 1);
                                this.spawnEnemyParticle(-4, 2, 8, 2);
                                this.spawnEnemyParticle(2, 2, 11, 1);
                            }

                            ++this.enemies[this.index].frame;
                            // Cleared on every dying call of this type, not just the first. Types
                            // 15 and 26 do the same.
                            this.barVisible = false;
                        }
                        break;
                    case 10:
                        if (!this.enemies[this.index].dying) {
                            this.drawMirroredPair(62, this.enemies[this.index].x - 4, this.enemies[this.index].y - 15, 4);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            if (this.enemies[this.index].frame == 0) {
                                this.spawnEnemyParticle(0, -5, 1, 1);
                                this.spawnEnemyParticle(0, 5, 3, 1);
                                this.spawnEnemyParticle(0, 1, 8, 1);
                            }

                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 11:
                        if (!this.enemies[this.index].dying) {
                            this.drawMirroredPair(63, this.enemies[this.index].x - 6, this.enemies[this.index].y - 29, 6);
                            g.drawImage(this.images2[70], this.enemies[this.index].x - 5, this.enemies[this.index].y - 6 + 10, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            if (this.enemies[this.index].frame == 0) {
                                this.spawnEnemyParticle(0, 7, 1, 2);
                                this.spawnEnemyParticle(0, -8, 2, 2);
                                this.spawnEnemyParticle(1, 2, 7, 1);
                                this.spawnEnemyParticle(-1, -1, 9, 1);
                            }

                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 12:
                        if (!this.enemies[this.index].dying) {
                            this.drawMirroredPair(64, this.enemies[this.index].x - 11, this.enemies[this.index].y - 29, 11);
                            // Variants 0, 1 and 2 each add a different overlay. Any other variant
                            // shows only the mirrored pair.
                            if (this.enemies[this.index].variant == 0) {
                                g.drawImage(this.images2[66], this.enemies[this.index].x - 6, this.enemies[this.index].y - 6 - 16, 0);
                                g.drawImage(this.images2[66], this.enemies[this.index].x - 6, this.enemies[this.index].y - 6, 0);
                            } else if (this.enemies[this.index].variant == 1) {
                                g.drawImage(this.images2[66], this.enemies[this.index].x - 6, this.enemies[this.index].y - 6 - 16, 0);
                                g.drawImage(this.images2[65], this.enemies[this.index].x - 9, this.enemies[this.index].y - 9, 0);
                            } else if (this.enemies[this.index].variant == 2) {
                                g.drawImage(this.images2[65], this.enemies[this.index].x - 9, this.enemies[this.index].y - 9 - 16, 0);
                            }
                        } else {
                            // For this type the hit effect is drawn 10 pixels lower.
                            this.drawHitEffect(g, 0, 10);
                            if (this.enemies[this.index].frame == 0) {
                                this.spawnEnemyParticle(2, 5, 1, 1);
                                this.spawnEnemyParticle(-2, -4, 2, 1);
                                this.spawnEnemyParticle(0, 14, 5, 2);
                                this.spawnEnemyParticle(0, -14, 5, 2);
                                this.spawnEnemyParticle(1, -6, 8, 1);
                                this.spawnEnemyParticle(-3, 0, 10, 2);
                                this.spawnEnemyParticle(1, 2, 12, 1);
                            }

                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 15:
                        if (!this.enemies[this.index].dying) {
                            this.drawMirroredPair(67, this.enemies[this.index].x - 9, this.enemies[this.index].y - 35, 9);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            if (this.enemies[this.index].frame == 0) {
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

                            ++this.enemies[this.index].frame;
                            this.barVisible = false;
                        }
                        break;
                    case 16:
                        if (!this.enemies[this.index].dying) {
                            // Facing is recomputed from the current offset to the player on every
                            // call, before drawOriented reads aim.
                            this.setSpriteFacing(this.player.x - this.enemies[this.index].x, this.player.y - this.enemies[this.index].y);
                            this.drawOriented(56, this.enemies[this.index].aim, this.enemies[this.index].x - 9, this.enemies[this.index].y - 9);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 17:
                        if (!this.enemies[this.index].dying) {
                            // attackMode 2 switches both the image and its vertical offset.
                            g.drawImage(this.images2[this.attackMode == 2 ? 70 : 53], this.enemies[this.index].x - 5, this.attackMode == 2 ? this.enemies[this.index].y - 6 : this.enemies[this.index].y - 8, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 18:
                        if (!this.enemies[this.index].dying) {
                            this.drawMirroredPair(68, this.enemies[this.index].x - 14, this.enemies[this.index].y - 40, 14);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            if (this.enemies[this.index].frame == 0) {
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

                            // Cleared on every dying call, not just the first. Types 27 and 6 do
                            // the same.
                            this.exploding = false;
                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 19:
                        if (!this.enemies[this.index].dying) {
                            g.drawImage(this.images2[69], this.enemies[this.index].x - 9, this.enemies[this.index].y - 9, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 20:
                        if (!this.enemies[this.index].dying) {
                            g.drawImage(this.images2[53], this.enemies[this.index].x - 6, this.enemies[this.index].y - 6, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 21:
                        if (!this.enemies[this.index].dying) {
                            this.setSpriteFacing(this.player.x - this.enemies[this.index].x, this.player.y - this.enemies[this.index].y);
                            g.drawImage(this.images2[64], this.enemies[this.index].x - 9, this.enemies[this.index].y - 9, 0);
                            this.drawOriented(70, this.enemies[this.index].aim, this.enemies[this.index].x - 9, this.enemies[this.index].y - 9);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 22:
                        if (!this.enemies[this.index].dying) {
                            this.setSpriteFacing(this.player.x - this.enemies[this.index].x, this.player.y - this.enemies[this.index].y);
                            g.drawImage(this.images2[64], this.enemies[this.index].x - 9, this.enemies[this.index].y - 9, 0);
                            this.drawOriented(70, this.enemies[this.index].aim, this.enemies[this.index].x - 9, this.enemies[this.index].y - 9);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 27:
                        if (!this.enemies[this.index].dying) {
                            this.drawMirroredPair(69, this.enemies[this.index].x - 36, this.enemies[this.index].y - 22, 36);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            if (this.enemies[this.index].frame == 0) {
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

                            ++this.enemies[this.index].frame;
                            this.exploding = false;
                        }
                        break;
                    case 28:
                        if (!this.enemies[this.index].dying) {
                            this.setSpriteFacing(this.player.x - this.enemies[this.index].x, this.player.y - this.enemies[this.index].y);
                            this.drawOriented(56, this.enemies[this.index].aim, this.enemies[this.index].x - 8, this.enemies[this.index].y - 8);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].frame;
                        }
                        break;
                    default:
                        break;
                }

                // The flash is drawn after the body so it sits on top. flashFrame / 2 walks images
                // 42 to 44 over flashFrame 0 to 5. The increment to 6 ends the flash and resets
                // state and the counter to 0.
                if (this.enemies[this.index].flash) {
                    g.drawImage(this.images2[42 + this.enemies[this.index].flashFrame / 2], this.enemies[this.index].x + this.enemies[this.index].offsetX - 6, this.enemies[this.index].y + this.enemies[this.index].offsetY - 7, 0);
                    ++this.enemies[this.index].flashFrame;
                    if (this.enemies[this.index].flashFrame > 5) {
                        this.enemies[this.index].flash = false;
                        this.enemies[this.index].state = 0;
                        this.enemies[this.index].flashFrame = 0;
                    }
                }
            }
        }

        for (this.index = 0; this.index < 25; ++this.index) {
            if (this.enemies[this.index].active && this.isLargeEnemyType(this.enemies[this.index].type)) {
                switch (this.enemies[this.index].type) {
                    case 3:
                    case 8:
                        if (!this.enemies[this.index].dying) {
                            // Four ticks per image: below 4 and 8 to 11 use 68, while 4 to 7 and
                            // 12 onward use 69.
                            if (this.enemies[this.index].tick < 4) {
                                g.drawImage(this.images2[68], this.enemies[this.index].x - 12, this.enemies[this.index].y - 8, 0);
                            } else if (this.enemies[this.index].tick < 8) {
                                g.drawImage(this.images2[69], this.enemies[this.index].x - 12, this.enemies[this.index].y - 8, 0);
                            } else if (this.enemies[this.index].tick < 12) {
                                g.drawImage(this.images2[68], this.enemies[this.index].x - 12, this.enemies[this.index].y - 8, 0);
                            } else {
                                g.drawImage(this.images2[69], this.enemies[this.index].x - 12, this.enemies[this.index].y - 8, 0);
                            }
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 4:
                        if (!this.enemies[this.index].dying) {
                            if (this.enemies[this.index].tick < 7) {
                                g.drawImage(this.images2[70], this.enemies[this.index].x - 9, this.enemies[this.index].y - 5, 0);
                            } else {
                                g.drawImage(this.images2[71], this.enemies[this.index].x - 9, this.enemies[this.index].y - 5, 0);
                            }

                            if (this.enemies[this.index].flipped) {
                                // The two side images at x ± 10 alternate between plain and
                                // rotated every two ticks; tick % 4 below 2 is plain.
                                if (this.enemies[this.index].tick % 4 < 2) {
                                    g.drawImage(this.images2[58], this.enemies[this.index].x + 10 - 3, this.enemies[this.index].y - 3, 0);
                                    g.drawImage(this.images2[58], this.enemies[this.index].x - 10 - 3, this.enemies[this.index].y - 3, 0);
                                } else {
                                    this.drawRotated(58, this.enemies[this.index].x + 10 - 3, this.enemies[this.index].y - 3);
                                    this.drawRotated(58, this.enemies[this.index].x - 10 - 3, this.enemies[this.index].y - 3);
                                }
                            }
                        } else {
                            // Here frame is advanced before the hit effect is drawn, so this
                            // type's hit effect starts at frame 1.
                            ++this.enemies[this.index].frame;
                            this.drawHitEffect(g, 0, 0);
                        }
                        break;
                    case 6:
                        if (!this.enemies[this.index].dying) {
                            // This type's animation state advances while drawing, once per call.
                            // tick stays within 0 to 11, so tick / 8 % 2 shows image 74 for ticks
                            // 0 to 7 and image 75 for ticks 8 to 11.
                            this.enemies[this.index].tick = (this.enemies[this.index].tick + 1) % 12;
                            this.drawMirroredPair(74 + this.enemies[this.index].tick / 8 % 2, this.enemies[this.index].x - 30, this.enemies[this.index].y - 15, 30);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            if (this.enemies[this.index].frame == 0) {
                                this.spawnEnemyParticle(-8, 2, 1, 1);
                                this.spawnEnemyParticle(8, -1, 2, 2);
                                this.spawnEnemyParticle(0, 4, 7, 1);
                                this.spawnEnemyParticle(-4, -3, 8, 2);
                                this.spawnEnemyParticle(2, -3, 11, 1);
                            }

                            ++this.enemies[this.index].frame;
                            this.exploding = false;
                        }
                        break;
                    case 13:
                    case 14:
                    case 25:
                        if (!this.enemies[this.index].dying) {
                            g.drawImage(this.altImage, this.enemies[this.index].x - 11, this.enemies[this.index].y - 7, 0);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 23:
                    case 51:
                        if (!this.enemies[this.index].dying) {
                            if (this.enemies[this.index].variant == 0) {
                                g.drawImage(this.altImage, this.enemies[this.index].x - 11, this.enemies[this.index].y - 7, 0);
                            } else {
                                // variant indexes images2 from 64. It must stay within 1 to 12 to
                                // keep the index inside the 77 slots.
                                g.drawImage(this.images2[64 + this.enemies[this.index].variant], this.enemies[this.index].x - 11, this.enemies[this.index].y - 8, 0);
                            }
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 24:
                        if (!this.enemies[this.index].dying) {
                            // variant doubles as the direction here, so it must be 0 to 7 for
                            // anything to show.
                            this.drawOriented(54, this.enemies[this.index].variant, this.enemies[this.index].x - 11, this.enemies[this.index].y - 11);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            ++this.enemies[this.index].frame;
                        }
                        break;
                    case 26:
                        if (!this.enemies[this.index].dying) {
                            this.drawMirroredPair(67, this.enemies[this.index].x - 24, this.enemies[this.index].y - 19, 24);
                        } else {
                            this.drawHitEffect(g, 0, 0);
                            if (this.enemies[this.index].frame == 0) {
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

                            ++this.enemies[this.index].frame;
                            this.barVisible = false;
                        }
                        break;
                    default:
                        break;
                }

                if (this.enemies[this.index].flash) {
                    // Type 46 with a nonzero variant skips the image but still runs the timer.
                    // This pass lets flashFrame reach 7, so images 42 to 45 show over eight calls.
                    if (this.enemies[this.index].type != 46 || this.enemies[this.index].variant == 0) {
                        g.drawImage(this.images2[42 + this.enemies[this.index].flashFrame / 2], this.enemies[this.index].x + this.enemies[this.index].offsetX - 6, this.enemies[this.index].y + this.enemies[this.index].offsetY - 7, 0);
                    }

                    ++this.enemies[this.index].flashFrame;
                    if (this.enemies[this.index].flashFrame > 7) {
                        this.enemies[this.index].flash = false;
                        this.enemies[this.index].state = 0;
                        this.enemies[this.index].flashFrame = 0;
                    }
                }
            }
        }

    }

}
