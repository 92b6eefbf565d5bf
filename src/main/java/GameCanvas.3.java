import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

/**
 * Enemies, enemy bullets and item pickups (the missiles array) live in fixed pools of 25, 20 and
 * 5, reused by toggling active. Fields such as enemyIndex, missileIndex, shotLoopIndex, animIndex,
 * pivotY, columnIndex2 and offsetsY carry the current slot from one method to the next. A method
 * looping on one of them must not call another that resets it.
 */
public class GameCanvas extends FullCanvas implements Runnable {

    public boolean isActive;
    public boolean dirty = false;
    public boolean ducking = false;
    public boolean blinking = false;
    public boolean blinking2 = false;
    public boolean exploding = false;
    public boolean gameOver2 = false;
    public boolean barVisible = false;
    public Sound currentSound = null;
    public short comboCount = 0;
    public int frameCounter = 0;
    public int counter = 0;
    public int score;
    public int lives;
    public Sprite player = null;
    public Sprite[] enemies = null;
    public Sprite[] bullets = null;
    public Sprite[] missiles = null;
    public short weaponLevel = 0;
    public short coinCount = 0;
    private int combo = 0;
    public static final String[] phaseNames = {"Menü", "Phase 1", "Phase 2", "Phase 3"};
    public final short[] phaseEndX = {934, 980, 1050};
    public int bonusCount = 0;
    /**
     * Five item slots, where 0 marks an empty slot.
     */
    public int[] collectedItems;
    public short animTick = 0;
    public boolean bossFight = false;
    public short ammoCount = 0;
    public int attackMode;
    public int killCount;
    public int spawnedCount;
    public boolean bossAlive = false;
    public int[] hitCounts;
    public short ammo;
    public short columnIndex2;
    /**
     * Holds the bullet slot indices of one spawnBullets call. It needs at least 6 entries.
     */
    public int[] offsetsY;
    public short armor;
    public short dirX;
    public short animIndex;
    public short dirY;
    public short enemyIndex;
    public short missileIndex;
    public short shotLoopIndex;
    public short collectIndex;
    public short columnHeight;
    public short pivotY;
    public short menuIndex;
    /**
     * Used as x offsets for pattern 17 shots. Its ten entries match ammo wrapping after 9.
     */
    public final short[] knockbackTable = {-19, 9, 25, -25, 14, 19, -9, -3, 3, -14};
    /**
     * Byte 2 raises kill points to 5/2 and adds one damage to each bullet hit.
     */
    public byte[] headerRecord = new byte[4];
    public int damage;
    public String[] labels = null;

    private void killEnemy() {
        // A kill counts only while the player is not destroyed and the enemy's hp is 0 or less.
        if (!player.destroyed && enemies[enemyIndex].hp <= 0) {
            killCount++;
            playMusic((short) 6);

            if (player.active) {

                // With headerRecord[2] nonzero, kill points are scaled by 5/2 in integer math: 30
                // gives 75, and 15 gives 37.
                if (headerRecord[2] == 0) {
                    player.points += (int) enemies[enemyIndex].points;
                } else {
                    player.points += (int) (enemies[enemyIndex].points * 5 / 2);
                }

            }
            // Marking the boss destroyed before the sweep below keeps the sweep from finding it
            // still alive and counting it a second time in killCount.
            enemies[enemyIndex].destroyed = true;

            //Ghi nhan Boss da bi tieu diet
            if (enemies[enemyIndex].boss && enemies[enemyIndex].type != 28) {
                // The sweep uses its own index so that enemyIndex still points at the boss for the
                // item drop and link check that follow.
                for (int i = 0; i < 25; i++) {
                    if (enemies[i].active && !enemies[i].destroyed) {
                        killCount = killCount + 1;
                        enemies[i].destroyed = true;
                    }
                }
                // Every enemy bullet is cleared when the boss dies.
                for (int j = 0; j < 20; j++) {
                    if (bullets[j].active) {
                        bullets[j].active = false;
                    }
                }
                if (enemies[enemyIndex].type == 5) {
                    bossAlive = false;
                    coinCount = 80;
                    barVisible = false;
                    comboCount = 875;
                } else if (enemies[enemyIndex].type == 15) {
                    coinCount = 79;
                    barVisible = false;
                    comboCount = 1001;
                } else if (enemies[enemyIndex].type == 6 || enemies[enemyIndex].type == 18 || enemies[enemyIndex].type == 27) {
                    bossFight = true;
                    exploding = false;
                } else if (enemies[enemyIndex].type == 26) {
                    coinCount = 78;
                    barVisible = false;
                    comboCount = 1080;
                }

            }

            //Quai vat tha vat pham
            if (enemies[enemyIndex].item > 0) {
                spawnEnemyAttack();
            }

            if (enemies[enemyIndex].type ==  1) {
                // The bullet slot may since hold a shot from another enemy. Only when its link
                // still points back at this enemy is the bullet removed along with it.
                if (bullets[enemies[enemyIndex].link].link == enemyIndex) {
                    bullets[enemies[enemyIndex].link].active = false;
                }
            }
        }
    }

    /**
     * The enemy's item code picks the drop. 1 to 5 drop that item, 6 to 11 drop two and 12 and up
     * drop three, using the tables below. Drops take free slots of the 5-entry pool, so with fewer
     * free slots fewer drops appear.
     */
    private void spawnEnemyAttack() {
        if (enemies[enemyIndex].item < 6) {//1 vat pham
            for (missileIndex = 0; missileIndex < 5; missileIndex++) {
                if (!missiles[missileIndex].active) {
                    missiles[missileIndex].spawn(enemies[enemyIndex].posX, enemies[enemyIndex].posY);
                    missiles[missileIndex].item = enemies[enemyIndex].item;

                    // A single drop's direction comes from animTick: even values go right, and
                    // multiples of 3 go up.
                    missiles[missileIndex].velX = animTick % 2 == 0 ? 3 : -3;
                    missiles[missileIndex].velY = animTick % 3 == 0 ? -2 : 2;
                    // A drop spawned within 5 of the top always starts downward.
                    if (missiles[missileIndex].posY < 5) {
                        missiles[missileIndex].velY = (int) 2;
                    }

                    // Items 1 and 2 get width 4 and items 3 to 5 get width 6. The width feeds the
                    // pickup range in collectPickups.
                    if (missiles[missileIndex].item <= 2) {
                        missiles[missileIndex].width = 4;
                    } else {
                        missiles[missileIndex].width = 6;
                    }
                    break;
                }
            }
        } else if (enemies[enemyIndex].item < 12) {//2 vat pham
            spawnedCount = 0;
            for (missileIndex = 0; missileIndex < 5; missileIndex++) {
                if (!missiles[missileIndex].active) {
                    missiles[missileIndex].spawn(enemies[enemyIndex].posX, enemies[enemyIndex].posY);
                    // Of two drops, the first moves right and the second left, both downward.
                    missiles[missileIndex].velX = spawnedCount == 0 ? 3 : -3;
                    missiles[missileIndex].velY = 2;

                    if (spawnedCount == 0) {
                        switch (enemies[enemyIndex].item) {
                            case 6:
                                missiles[missileIndex].item = 2;
                                break;
                            case 7:
                                missiles[missileIndex].item = 1;
                                break;
                            case 8:
                                missiles[missileIndex].item = 1;
                                break;
                            case 9:
                                missiles[missileIndex].item = 1;
                                break;
                            case 10:
                                missiles[missileIndex].item = 2;
                                break;
                            case 11:
                                missiles[missileIndex].item = 5;
                                break;
                        }
                    } else {
                        switch (enemies[enemyIndex].item) {
                            case 6:
                                missiles[missileIndex].item = 1;
                                break;
                            case 7:
                                missiles[missileIndex].item = 3;
                                break;
                            case 8:
                                missiles[missileIndex].item = 4;
                                break;
                            case 9:
                                missiles[missileIndex].item = 5;
                                break;
                            case 10:
                                missiles[missileIndex].item = 4;
                                break;
                            case 11:
                                missiles[missileIndex].item = 3;
                                break;
                        }
                    }

                    if (missiles[missileIndex].item <= 2) {
                        missiles[missileIndex].width = 4;
                    } else {
                        missiles[missileIndex].width = 6;
                    }
                    spawnedCount++;
                    if (spawnedCount == 2) {
                        break;
                    }
                }
            }
        } else {//3 vat pham
            spawnedCount = 0;
            for (missileIndex = 0; missileIndex < 5; missileIndex++) {
                if (!missiles[missileIndex].active) {
                    missiles[missileIndex].spawn(enemies[enemyIndex].posX, enemies[enemyIndex].posY);
                    // The three drops go left-down, right-up and right-down, in that order.
                    missiles[missileIndex].velX = spawnedCount == 0 ? -3 : 3;
                    missiles[missileIndex].velY = spawnedCount == 1 ? -2 : 2;

                    if (spawnedCount == 0) {
                        switch (enemies[enemyIndex].item) {
                            case 12:
                                missiles[missileIndex].item = 4;
                                break;
                            case 13:
                                missiles[missileIndex].item = 1;
                                break;
                            case 14:
                                missiles[missileIndex].item = 4;
                                break;
                        }
                    } else if (spawnedCount == 1) {
                        switch (enemies[enemyIndex].item) {
                            case 12:
                                missiles[missileIndex].item = 5;
                                break;
                            case 13:
                                missiles[missileIndex].item = 2;
                                break;
                            case 14:
                                missiles[missileIndex].item = 1;
                                break;
                        }
                    } else {
                        switch (enemies[enemyIndex].item) {
                            case 12:
                                missiles[missileIndex].item = 2;
                                break;
                            case 13:
                                missiles[missileIndex].item = 3;
                                break;
                            case 14:
                                missiles[missileIndex].item = 2;
                                break;
                        }
                    }

                    if (missiles[missileIndex].item <= 2) {
                        missiles[missileIndex].width = 4;
                    } else {
                        missiles[missileIndex].width = 6;
                    }
                    spawnedCount++;
                    if (spawnedCount == 3) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Bounces, then moves, each active pickup. After 7 counted bounces the pickup is removed.
     */
    private void updateEffects() {
        for (missileIndex = 0; missileIndex < 5; missileIndex++) {
            if (missiles[missileIndex].active) {
                bounceEffect();

                if (missiles[missileIndex].counter >= 7) {
                    missiles[missileIndex].active = false;
                    // Returning leaves the remaining pickups unmoved until the next call.
                    return;
                } else {
                    missiles[missileIndex].posX += missiles[missileIndex].velX;
                    missiles[missileIndex].posY += missiles[missileIndex].velY;
                }
            }
        }
    }

    /**
     * Both axes are bounded to 0 to 128, checked before the move, so a pickup can pass an edge by
     * one step. The bottom edge always reflects and counts. Left, right and top only turn the
     * pickup inward, uncounted, until counter reaches 2; after that they also reflect and count.
     * Example: two bottom bounces bring counter to 2, from then on any edge counts, and the
     * seventh removes the pickup.
     */
    private void bounceEffect() {
        if (missiles[missileIndex].posX <= 0) {
            if (missiles[missileIndex].counter < 2) {
                missiles[missileIndex].velX = 3;
            } else {
                missiles[missileIndex].velX = 0 - missiles[missileIndex].velX;
                missiles[missileIndex].counter++;
            }
        }
        if (missiles[missileIndex].posX >= 128) {
            if (missiles[missileIndex].counter < 2) {
                missiles[missileIndex].velX = -3;
            } else {
                missiles[missileIndex].velX = 0 - missiles[missileIndex].velX;
                missiles[missileIndex].counter++;
            }
        }
        if (missiles[missileIndex].posY <= 0) {
            if (missiles[missileIndex].counter < 2) {
                missiles[missileIndex].velY = 2;
            } else {
                missiles[missileIndex].velY = 0 - missiles[missileIndex].velY;
                missiles[missileIndex].counter++;
            }
        }
        if (missiles[missileIndex].posY >= 128) {
            missiles[missileIndex].velY = 0 - missiles[missileIndex].velY;
            missiles[missileIndex].counter++;
        }
    }

    private void checkCollisions() {
        //Cong thuc tinh dung ham abs toa do tuyet doi giua 2 diem
        //Xet va cham giua nguoi choi va dan cua quai
        for (shotLoopIndex = 0; shotLoopIndex < 20; shotLoopIndex++) {
            if (bullets[shotLoopIndex].active && player.active) {
                // While ducking, the player's extent is a fixed 12 on both axes, and bullets are
                // absorbed without costing hp.
                if (ducking) {
                    if (absDiff(bullets[shotLoopIndex].posX, player.posX) <= bullets[shotLoopIndex].width + 12 && absDiff(bullets[shotLoopIndex].posY, player.posY) <= bullets[shotLoopIndex].height + 12) {

                        // Bullets of these modes stay active with destroyed set. All other modes
                        // are removed at once.
                        if (bullets[shotLoopIndex].mode == 4 || bullets[shotLoopIndex].mode == 5 || bullets[shotLoopIndex].mode == 7 || bullets[shotLoopIndex].mode == 10) {
                            bullets[shotLoopIndex].destroyed = true;
                        } else {
                            bullets[shotLoopIndex].active = false;
                        }
                    }
                } else {
                    if (absDiff(bullets[shotLoopIndex].posX, player.posX) <= bullets[shotLoopIndex].width + player.width && absDiff(bullets[shotLoopIndex].posY, player.posY) <= bullets[shotLoopIndex].height + player.height) {
                        if (bullets[shotLoopIndex].mode == 4 || bullets[shotLoopIndex].mode == 5 || bullets[shotLoopIndex].mode == 7 || bullets[shotLoopIndex].mode == 10) {
                            bullets[shotLoopIndex].destroyed = true;
                        } else {
                            bullets[shotLoopIndex].active = false;
                        }

                        // blinking2 is set by damagePlayer. While it stays set, hits still use up
                        // bullets but cost no hp.
                        if (!blinking2) {
                            // With headerRecord[2] nonzero, each bullet hit costs one extra hp.
                            if (headerRecord[2] == 0) {
                                player.hp -= (int) (bullets[shotLoopIndex].damage);
                            } else {
                                player.hp -= (int) (bullets[shotLoopIndex].damage + 1);
                            }

                            damagePlayer();
                            if (!player.destroyed) {
                                player.knocked = true;
                                player.knockTimer = 0;
                                // Knockback is half the offset from player to bullet, truncated
                                // toward zero. An offset of (7, -4) gives knockX 3 and knockY -2.
                                player.knockX = (int) (bullets[shotLoopIndex].posX - player.posX) / 2;
                                player.knockY = (int) (bullets[shotLoopIndex].posY - player.posY) / 2;
                            }
                        }
                    }
                }
            }
        }

        for (enemyIndex = 0; enemyIndex < 25; enemyIndex++) {
            //Lam cho quai vat mat
            if (enemies[enemyIndex].active && player.active) {
                // Body contact is checked only for types accepted by isLargeEnemyType, and never
                // while isFlying() is true.
                if (isFlying() || !isLargeEnemyType(enemies[enemyIndex].type)) {
                    continue;
                }

                if (ducking) {
                    if (absDiff(enemies[enemyIndex].posX, player.posX) <= enemies[enemyIndex].width + 12 && absDiff(enemies[enemyIndex].posY, player.posY) <= enemies[enemyIndex].height + 12) {
                        if (!enemies[enemyIndex].destroyed) {
                            // Contact deals player.damage on every call while the two overlap.
                            // killEnemy acts only once hp is 0 or less.
                            damage = (int) player.damage;
                            enemies[enemyIndex].hp = enemies[enemyIndex].hp - damage;
                            killEnemy();

                        }
                    }
                } else {
                    if (absDiff(enemies[enemyIndex].posX, player.posX) <= enemies[enemyIndex].width + player.width && absDiff(enemies[enemyIndex].posY, player.posY) <= enemies[enemyIndex].height + player.height) {
                        // The destroyed check keeps a dead enemy from being damaged or counted
                        // again.
                        if (!enemies[enemyIndex].destroyed) {
                            damage = (int) player.damage;
                            enemies[enemyIndex].hp = enemies[enemyIndex].hp - damage;
                            killEnemy();

                            if (!blinking2) {
                                // The player is still hurt when this same contact has just killed
                                // the enemy.
                                player.hp -= (int) enemies[enemyIndex].damage;

                                damagePlayer();

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Callers lower hp before calling this. Death needs hp below 0, so a hit that leaves exactly 0
     * is survived. Every surviving hit lowers mode by one, stopping at 0.
     */
    private void damagePlayer() {
        if (!player.destroyed) {
            ammoCount = 0;
            blinking2 = true;
            if (player.hp < 0) {
                // currentSound must be set before the first fatal hit.
                currentSound.stop();
                player.counter = 0;
                player.destroyed = true;
                // The high score and progress are saved before the particle burst starts.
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
                if (player.mode > 0) {
                    player.mode--;

                }

            }
        }
    }

    /**
     * The pickup range is widened by 4 on each axis beyond the two extents.
     */
    private void collectPickups() {
        if (player.active) {
            for (missileIndex = 0; missileIndex < 5; missileIndex++) {
                if (missiles[missileIndex].active) {
                    if (absDiff(missiles[missileIndex].posX, player.posX) <= missiles[missileIndex].width + player.width + 4 && absDiff(missiles[missileIndex].posY, player.posY) <= missiles[missileIndex].height + player.height + 4) {
                        if (player.active) {
                            missiles[missileIndex].active = false;
                            playMusic((short) 1);

                            // At mode 8, item 1 matches no branch. It is still removed with its
                            // sound but gives nothing.
                            if (missiles[missileIndex].item == 1 && player.mode < 8) {
                                player.points += (int) 100;
                                player.flashing = true;
                                player.flashTimer = 0;
                                player.mode++;
                                dirty = true;
                            } else if (missiles[missileIndex].item == 2) {
                                player.points += (int) 100;
                                player.flashing = true;
                                player.flashTimer = 0;
                                // Heals 8 with a cap of 19: 10 becomes 18, and 12 becomes 19.
                                if (player.hp >= 11) {
                                    player.hp = 19;
                                } else {
                                    player.hp = (int) (player.hp + 8);
                                }
                                blinking = true;
                            } else if (missiles[missileIndex].item >= 3 && missiles[missileIndex].item <= 5) {
                                player.points += (int) 200;
                                // Items 3 to 5 go into the first empty slot of collectedItems,
                                // where 0 means empty. With all five slots full the item is lost,
                                // but its 200 points stay.
                                for (collectIndex = 0; collectIndex < 5; collectIndex++) {
                                    if (collectedItems[collectIndex] == 0) {
                                        bonusCount++;
                                        collectedItems[collectIndex] = (int) missiles[missileIndex].item;
                                        // Returning ends the scan, so other pickups touching the
                                        // player are collected on the next call.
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
     * Places shots from the enemy at animIndex into free slots of the 20-bullet pool. offsetsY[0]
     * is the first free slot, and offsetsY[1] onward hold further slots for multi-shot patterns.
     * Where a pattern sets columnIndex2, it ends as the number of shots placed, and the group
     * switch uses that count. offsetsY needs at least 6 entries, because pattern 4 writes
     * offsetsY[5]. If no slot is free, nothing is spawned or changed.
     */
    private void spawnBullets(int group, short pattern) {
        offsetsY[0] = 0;
        while (offsetsY[0] < 20) {
            if (!bullets[offsetsY[0]].active) {
                switch (pattern) {

                    case 1:
                        if (group == 1) {
                            bullets[offsetsY[0]].spawn(enemies[animIndex].posX, enemies[animIndex].posY + 8);
                        } else {
                            bullets[offsetsY[0]].spawn(enemies[animIndex].posX, enemies[animIndex].posY + 5);
                        }
                        bullets[offsetsY[0]].velX = 0;
                        bullets[offsetsY[0]].velY = 1;
                        columnIndex2 = (short) (1);
                        if (group == 0) {
                            enemies[animIndex].canFire = false;
                        }
                        break;
                    case 2:
                        bullets[offsetsY[0]].spawn(enemies[animIndex].posX, enemies[animIndex].posY + 5);
                        bullets[offsetsY[0]].velX = -1;
                        bullets[offsetsY[0]].velY = attackMode == 1 ? 5 : 4;

                        columnIndex2 = 1;
                        offsetsY[columnIndex2] = offsetsY[0] + 1;

                        // If the pool runs out before the pattern is complete, the shots already
                        // placed stay, and columnIndex2 counts only those.
                        while (offsetsY[columnIndex2] < 20) {
                            if (columnIndex2 < 2) {
                                if (!bullets[offsetsY[columnIndex2]].active) {
                                    bullets[offsetsY[columnIndex2]].spawn(enemies[animIndex].posX, enemies[animIndex].posY + 5);
                                    bullets[offsetsY[columnIndex2]].velX = 1;
                                    bullets[offsetsY[columnIndex2]].velY = attackMode == 1 ? 5 : 4;

                                    offsetsY[columnIndex2 + 1] = offsetsY[columnIndex2] + 1;
                                    columnIndex2++;
                                }
                            } else {
                                break;
                            }
                            offsetsY[columnIndex2]++;
                        }
                        break;
                    case 3:
                        bullets[offsetsY[0]].spawn(enemies[animIndex].posX, enemies[animIndex].posY + 5);
                        bullets[offsetsY[0]].velX = -1;
                        bullets[offsetsY[0]].velY = 4;

                        columnIndex2 = 1;
                        offsetsY[columnIndex2] = offsetsY[0] + 1;

                        while (offsetsY[columnIndex2] < 20) {
                            if (columnIndex2 < 3) {
                                if (!bullets[offsetsY[columnIndex2]].active) {
                                    bullets[offsetsY[columnIndex2]].spawn(enemies[animIndex].posX, enemies[animIndex].posY + 5);
                                    if (columnIndex2 == 1) {
                                        bullets[offsetsY[columnIndex2]].velX = 0;
                                        bullets[offsetsY[columnIndex2]].velY = 4;
                                    } else if (columnIndex2 == 2) {
                                        bullets[offsetsY[columnIndex2]].velX = 1;
                                        bullets[offsetsY[columnIndex2]].velY = 4;
                                    }
                                    offsetsY[columnIndex2 + 1] = offsetsY[columnIndex2] + 1;

                                    columnIndex2++;
                                }
                            } else {
                                break;
                            }
                            offsetsY[columnIndex2]++;
                        }
                        break;
                    case 4:
                        bullets[offsetsY[0]].spawn(enemies[animIndex].posX, enemies[animIndex].posY + 5);
                        bullets[offsetsY[0]].velX = -2;
                        bullets[offsetsY[0]].velY = 2;

                        columnIndex2 = 1;
                        offsetsY[columnIndex2] = offsetsY[0] + 1;

                        while (offsetsY[columnIndex2] < 20) {
                            if (columnIndex2 < 5) {
                                if (!bullets[offsetsY[columnIndex2]].active) {
                                    bullets[offsetsY[columnIndex2]].spawn(enemies[animIndex].posX, enemies[animIndex].posY + 5);
                                    if (columnIndex2 == 1) {
                                        bullets[offsetsY[columnIndex2]].velX = -1;
                                        bullets[offsetsY[columnIndex2]].velY = 2;
                                    } else if (columnIndex2 == 2) {
                                        bullets[offsetsY[columnIndex2]].velX = 0;
                                        bullets[offsetsY[columnIndex2]].velY = 2;
                                    } else if (columnIndex2 == 3) {
                                        bullets[offsetsY[columnIndex2]].velX = 1;
                                        bullets[offsetsY[columnIndex2]].velY = 2;
                                    } else if (columnIndex2 == 4) {
                                        bullets[offsetsY[columnIndex2]].velX = 2;
                                        bullets[offsetsY[columnIndex2]].velY = 2;
                                    }
                                    offsetsY[columnIndex2 + 1] = offsetsY[columnIndex2] + 1;
                                    columnIndex2++;
                                }
                            } else {
                                break;
                            }
                            offsetsY[columnIndex2]++;
                        }
                        break;
                    case 5:
                        columnIndex2 = 0;
                        if (attackMode == 1) {
                            bullets[offsetsY[columnIndex2]].spawn(enemies[animIndex].posX, enemies[animIndex].posY + 5);
                        } else {
                            if (group == 27) {
                                bullets[offsetsY[columnIndex2]].spawn(enemies[animIndex].posX, enemies[animIndex].posY + 10);
                            } else {
                                bullets[offsetsY[columnIndex2]].spawn(enemies[animIndex].posX, enemies[animIndex].posY);
                            }
                        }

                        aimBullet(player.posX - enemies[animIndex].posX, player.posY - enemies[animIndex].posY - 5);
                        columnIndex2 = 1;
                        break;
                    case 6:
                        enemies[animIndex].canFire = false;
                        columnIndex2 = 0;
                        bullets[offsetsY[columnIndex2]].spawn(enemies[animIndex].posX - 10, enemies[animIndex].posY);
                        aimBullet(player.posX - enemies[animIndex].posX, player.posY - enemies[animIndex].posY);
                        columnIndex2 = 1;

                        offsetsY[columnIndex2] = offsetsY[0] + 1;

                        while (offsetsY[columnIndex2] < 20) {
                            if (columnIndex2 < 2) {
                                if (!bullets[offsetsY[columnIndex2]].active) {
                                    bullets[offsetsY[columnIndex2]].spawn(enemies[animIndex].posX + 10, enemies[animIndex].posY);
                                    aimBullet(player.posX - enemies[animIndex].posX, player.posY - enemies[animIndex].posY);

                                    offsetsY[columnIndex2 + 1] = offsetsY[columnIndex2] + 1;
                                    columnIndex2++;
                                }

                            } else {
                                break;
                            }
                            offsetsY[columnIndex2]++;
                        }
                        break;
                    case 7:
                        bossAlive = true;
                        columnHeight = 0;

                        break;
                    case 10:
                        bullets[offsetsY[0]].spawn(enemies[animIndex].posX, enemies[animIndex].posY + 10);
                        bullets[offsetsY[0]].frame = 0;
                        aimSprite(player.posX - enemies[animIndex].posX, player.posY - enemies[animIndex].posY - 10, offsetsY[0]);
                        columnIndex2 = 1;
                        break;
                    case 11:
                        columnIndex2 = 0;
                        bullets[offsetsY[columnIndex2]].spawn(enemies[animIndex].posX, enemies[animIndex].facing == 1 ? enemies[animIndex].posY : enemies[animIndex].posY - 16);
                        bullets[offsetsY[columnIndex2]].frame = 0;
                        aimSpriteEightWay(player.posX - enemies[animIndex].posX, enemies[animIndex].facing == 1 ? player.posY - enemies[animIndex].posY : player.posY - enemies[animIndex].posY + 16, offsetsY[0]);
                        columnIndex2 = 1;
                        break;
                    case 12:
                        bullets[offsetsY[0]].spawn(enemies[animIndex].posX, enemies[animIndex].posY);
                        bullets[offsetsY[0]].frame = 0;
                        aimSprite(player.posX - enemies[animIndex].posX, player.posY - enemies[animIndex].posY, offsetsY[0]);
                        columnIndex2 = 1;
                        break;
                    case 13:
                        columnIndex2 = 0;
                        bullets[offsetsY[columnIndex2]].spawn(enemies[animIndex].posX, enemies[animIndex].posY);
                        // link cycles 0 to 9 and picks the speed of this shot.
                        enemies[animIndex].link = (enemies[animIndex].link + 1) % 10;
                        setSpriteSpeed(enemies[animIndex].link);
                        columnIndex2 = 1;
                        break;
                    case 14:
                        bullets[offsetsY[0]].spawn(enemies[animIndex].posX, enemies[animIndex].posY + 5);
                        bullets[offsetsY[0]].frame = 0;
                        aimSprite(player.posX - enemies[animIndex].posX, player.posY - enemies[animIndex].posY - 5, offsetsY[0]);
                        columnIndex2 = 1;
                        break;
                    case 15:
                        bullets[offsetsY[0]].spawn(45, 0);
                        bullets[offsetsY[0]].frame = 0;
                        aimSpriteEightWay(player.posX - enemies[animIndex].posX, player.posY - enemies[animIndex].posY, offsetsY[0]);
                        break;
                    case 16:
                        bullets[offsetsY[0]].spawn(131, 0);
                        bullets[offsetsY[0]].frame = 0;
                        aimSpriteEightWay(player.posX - enemies[animIndex].posX, player.posY - enemies[animIndex].posY, offsetsY[0]);
                        break;
                    case 17:
                        // ammo walks through the ten entries of knockbackTable and wraps back to
                        // 0, so successive shots start at different x offsets from the enemy.
                        bullets[offsetsY[0]].spawn(enemies[animIndex].posX + knockbackTable[ammo], enemies[animIndex].posY + 5);
                        bullets[offsetsY[0]].velX = 0;
                        bullets[offsetsY[0]].velY = 1;
                        ammo++;
                        if (ammo > 9) {
                            ammo = 0;
                        }
                        break;
                    default:
                        break;
                }

                // Groups with a loop set parameters for every shot placed. The other groups set
                // them only for offsetsY[0].
                pivotY = 0;
                switch (group) {
                    case 0:
                        setBulletParams(3, 6, 6, 6, 0);
                        break;
                    case 1:
                        setBulletParams(4, 6, 7, 5, 1);
                        // Group 1 pairs the bullet and the enemy by slot index in both directions.
                        // killEnemy uses this pair to drop the bullet when its enemy dies.
                        bullets[offsetsY[0]].link = animIndex;
                        enemies[animIndex].link = offsetsY[0];
                        break;
                    case 2:
                        while (pivotY < columnIndex2) {
                            setBulletParams(2, 3, 3, 1, 2);
                            pivotY++;
                        }
                        break;
                    case 3:
                        setBulletParams(2, 3, 3, 6, 2);
                        break;
                    case 4:
                        while (pivotY < columnIndex2) {
                            setBulletParams(4, 5, 5, 2, 3);
                            bullets[offsetsY[pivotY]].flashTimer = 0;
                            pivotY++;
                        }
                        break;
                    case 6:
                        // Group 6 shots get parameters only when the pattern is 4.
                        if (pattern == 0x04) {
                            while (pivotY < columnIndex2) {
                                setBulletParams(4, 3, 3, 2, 2);
                                pivotY++;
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
                        bullets[offsetsY[0]].flashTimer = 0;
                        break;
                    case 12:
                        setBulletParams(5, 10, 10, 2, 5);
                        bullets[offsetsY[0]].flashTimer = 0;
                        break;
                    case 13:
                        setBulletParams(3, 3, 3, 7, 2);
                        break;
                    case 14:
                    case 51:
                        while (pivotY < columnIndex2) {
                            setBulletParams(3, 3, 3, 2, 2);
                            pivotY++;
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
                        bullets[offsetsY[0]].flashTimer = 0;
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
                        bullets[offsetsY[0]].facing = 0;
                        bullets[offsetsY[0]].flashTimer = 0;
                        break;
                    case 27:
                        if (pattern == 0x05) {
                            setBulletParams(2, 3, 3, 2, 2);
                        } else {
                            setBulletParams(6, 8, 8, 2, 7);
                            bullets[offsetsY[0]].flashTimer = 0;
                        }
                        break;
                }
                // Leaves the slot search after the first free slot, so one call fires one pattern.
                break;
            }

            offsetsY[0]++;
        }
    }

    /**
     * Writes to slot offsetsY[pivotY], so callers set pivotY first. kind becomes mode, which
     * checkCollisions tests for 4, 5, 7 and 10. Groups 11 and 17 give 4, group 12 gives 5, and
     * group 27 outside pattern 5 gives 7.
     */
    private void setBulletParams(int damage, int width, int height, int delay, int kind) {
        bullets[offsetsY[pivotY]].damage = damage;
        bullets[offsetsY[pivotY]].width = width;
        bullets[offsetsY[pivotY]].height = height;
        bullets[offsetsY[pivotY]].delay = delay;
        bullets[offsetsY[pivotY]].mode = kind;
    }

    /**
     * Snaps the direction to the player onto one of five speed pairs per quadrant, chosen by the
     * ratio deltaY/deltaX, then restores the signs. It writes to slot offsetsY[columnIndex2], so
     * callers set columnIndex2 first. Example: deltaX -10, deltaY 8 gives 8 < 60, 24 < 50 and 40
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
            bullets[offsetsY[columnIndex2]].velX = 0;
            bullets[offsetsY[columnIndex2]].velY = 3;
        } else if (3 * deltaY >= 5 * deltaX) {
            bullets[offsetsY[columnIndex2]].velX = 1;
            bullets[offsetsY[columnIndex2]].velY = 3;
        } else if (5 * deltaY >= 3 * deltaX) {
            bullets[offsetsY[columnIndex2]].velX = 2;
            bullets[offsetsY[columnIndex2]].velY = 2;
        } else if (6 * deltaY >= deltaX) {
            bullets[offsetsY[columnIndex2]].velX = 3;
            bullets[offsetsY[columnIndex2]].velY = 1;
        } else {
            bullets[offsetsY[columnIndex2]].velX = 3;
            bullets[offsetsY[columnIndex2]].velY = 0;
        }

        // Zero deltas count as positive, so they keep the plain speeds.
        bullets[offsetsY[columnIndex2]].velX = (int) (bullets[offsetsY[columnIndex2]].velX * dirX);
        bullets[offsetsY[columnIndex2]].velY = (int) (bullets[offsetsY[columnIndex2]].velY * dirY);
    }

}
