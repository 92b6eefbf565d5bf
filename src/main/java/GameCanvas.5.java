import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws every screen into a fixed 128 by 128 area, picked by screenState in paint. The fields
 * index, exitY and enemyCount are overwritten as loop counters by the draw methods, so they hold
 * nothing across a paint.
 */
public class GameCanvas extends FullCanvas implements Runnable {

  /**
   * drawActors reads this many entries of shots, so shots must hold at least 20 non-null sprites.
   */
  private static final short MAX_SHOTS = 20;

  public Sound[] sounds = new Sound[8];
  public final Font smallFont = Font.getFont(0, 0, 8);
  public final Font defaultFont = Font.getFont(0, 0, 0);
  /**
   * Top edge of the bottom bar; menus and panels grow upward from it. With a 10 px font: 128 - 10
   * - 1 = 117.
   */
  public int baselineY = 128 - smallFont.getHeight() - 1;
  public Image[] images2 = new Image[77];
  public Image[] images = new Image[4];
  public boolean running2;
  public boolean finished2;
  public int[] highScores = new int[5];
  public static final String[] menuItems = {"Weiter", "Spielen", "Laden", "Instruktionen", "Punktestand", "Einstellungen", "Info", "Beenden"};
  public static final String[] difficultyItems = {"Einfacher Modus", "Schwieriger Modus"};
  public static final String[] phaseNames = {"Men\u00fc", "Phase 1", "Phase 2", "Phase 3"};
  public static final String[] soundOnItems = {"Einstellungen", "Ton An"};
  public static final String[] soundOffItems = {"Einstellungen", "Ton Aus"};
  private int scrollOffset2;
  /**
   * Instruction rows between y 18 and the bottom bar, each one font height plus 1 px; with a 10 px
   * font and baselineY 117, (117 - 18) / 11 = 9.
   */
  public final int itemsPerPage = (baselineY - 18) / (smallFont.getHeight() + 1);
  private int combo = 0;
  public DirectGraphics directGraphics;
  public int counter = 0;
  public final short[] phaseEndX = {934, 980, 1050};
  public final short[] phaseStartX = {670, 710, 800};
  public String playerName = null;
  public String bottomText = null;
  public int screenState = 0;
  public String[] labels = null;
  public short animTick = 0;
  public short menuIndex;
  public int cursor;
  public short ammo2 = 0;
  public int bonusCount = 0;
  public short flashTimer;
  public short breathTicks = 0;
  public boolean breathing = false;
  public short animFrame = 0;
  public boolean animating = false;
  public boolean bossAlive = false;
  public int attackMode;
  public short phaseTimer = 0;
  public short fadeTimer = 0;
  public boolean hasNextLevel = false;
  public short menuSelection = 1;
  public int choiceIndex = 1;
  public boolean gameLost;
  public boolean inChoice = false;
  public boolean dialogOpen = false;
  public short bossHp;
  public short enemyCount;
  public boolean breathRelease = false;
  public short loadBar;
  public int[] hitCounts;
  public int[] offsetsY;
  public short index;
  public short blockWidth;
  public short deathFrame;
  public short exitY;
  public boolean dirty = false;
  public boolean ducking = false;
  public boolean finished = false;
  public Sprite player = null;
  public Sprite[] shots = null;
  public short gameClock = 0;
  public boolean bossFight = false;
  public short ammoCount = 0;
  public boolean blinking2 = false;
  public short dirX;
  public short dirY;
  public int accuracyPercent;
  public int bonusPoints2;
  public int maxScore;
  public int bonusPoints;
  public int anchorX;
  public int anchorY;
  public boolean bonusActive2 = false;
  public boolean gameOver2 = false;
  public Sprite[] bosses = null;
  public short difficultyIndex;
  public boolean bonusActive = false;
  public short bonusTimer;
  public boolean gameOver3 = false;
  public byte[] menuFlags = new byte[4];
  public short enemyCount2;
  public short bombs;
  public short armor;
  public short livesLeft;

  /**
   * Later draws cover earlier ones, so menus follow the scene and the bottom bar comes last.
   * States 2 and 3 read player, so it must be set first.
   */
  public void paint (final Graphics g)
  {
    setSoftKeys ();
    g.setClip (0, 0, 128, 128);
    switch (screenState) {
    case 2:
      drawBackground (g);

      if (bossAlive) {
        drawBlockColumn (g);
      }

      drawEnemies (g);
      drawEffects (g);

      drawTitle (g);

      if (gameOver2) {
        // menuItems is static and shared, so entry 1 is relabeled on every paint. Starting at 1
        // with length - 1 items hides "Weiter" here.
        menuItems[1] = "Spielen";
        drawMenu (g, menuItems, menuSelection, 1,
          menuItems.length - 1, 13565951, 4210752, 0, 16777215, 0,
          8421631,
          -1);
        drawMenus (g); // Menu, MusicMsg, Diff
      }

      drawBottomBar (g);
      break;
    case 3:
      // While this menu is open the scene is not drawn.
      if (gameLost) {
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

      drawBackground (g);
      drawEnemies (g);
      drawParticles (g);

      if (attackMode == 1) {
        if ((bossAlive))
          drawBlockColumn (g);
      }

      if (!player.dying) {

        if (breathRelease) {
          drawRopes (g);
        }

        if (breathing) {
          drawTower (g);
        }

        if (bonusActive2) {
          drawStack (g);
        }
        if (animating) {
          drawPlayer(g);
        }

      }

      drawActors (g);

      drawEffects (g);

      drawSpecialSprites (g);

      if (!finished) {
        drawPlayer2 (g);
        if (bossFight) {
          drawPhaseDone (g);
        }

        if (phaseTimer < 25) {
          drawStartBanner (g);
        }

      }

      drawScoreDigits (g);
      drawSelectionFrame (g);
      drawPowerupSlots (g);
      drawHud (g);

      drawProgressBar (g);
      drawEnergyBar (g);

      if (finished) {
        drawGameOver (g);
      }

      if ((hasNextLevel)) {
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
      drawFrame (g);
      drawResult (g, enemyCount2);
      if (gameLost) {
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

  private void drawLoading (final Graphics g)
  {
    g.setColor (0);
    g.fillRect (0, 0, 128, 128);

    g.setColor (16777215);
    g.setFont (smallFont);
    g.drawString ("wird geladen ...", 64, 60, 17);
  }

  private void drawScores (final Graphics g) {
    g.setColor (0);
    g.fillRect (0, 0, 128, 128);

    g.setFont (defaultFont);
    g.setColor (16711680);
    g.drawString ("Punktestand", 64, 7, 17);

    g.setFont (smallFont);
    g.setColor (16777215);
    // Rows are 15 px apart from y 30; highScores must hold five entries.
    for (int i = 0; i < 5; i++)
    {
      g.drawString (
        new StringBuffer ().append (String.valueOf (i + 1))
          .append (".").toString(),
          16, 30 + i * 15, 0);
      g.drawString (
        new StringBuffer ().append (highScores[i]).append (" ").append("Punkte")
          .toString(),
          32, 30 + i * 15, 0);
    }
  }

  private void drawAbout (final Graphics g)
  {
    g.setColor (0);
    g.fillRect (0, 0, 128, 128);

    g.setFont (defaultFont);
    g.setColor (16711680);
    g.drawString ("Info", 64, 7, 17);

    // Loaded on first use; if the slot stays null nothing is drawn and the load is retried next
    // paint.
    if (images[0] == null)
    {
      loadImage ((short)0, "about");
    }

    if (images[0] != null)
    {
      g.drawImage (images[0], 64, 64, 3);
    }
  }

  private void drawBottomBar (final Graphics g)
  {
    g.setClip (0, 0, 128, 128);
    g.setColor (4821136);
    g.fillRect (0, baselineY, 128, 128 - baselineY);
    g.setColor (0);
    g.setFont (smallFont);
    // Anchors 36 and 40 are BOTTOM | LEFT and BOTTOM | RIGHT, so both texts sit on the last screen
    // row.
    if (playerName != null)
      g.drawString (playerName, 2, 127, 36);
    if (bottomText != null)
      g.drawString (bottomText, 126, 127, 40);
  }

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
    // Clipped short of the 6 px scrollbar on the right.
    g.setClip (0, 0, 118, baselineY);
    for (int i = 0; i < itemsPerPage; i++) {
      // Rows outside labels are skipped, so scrollOffset2 may run past either end.
      if ((scrollOffset2 + i < 0) || (scrollOffset2 + i >= labels.length)) {
        continue;
      }
      g.drawString (labels[(scrollOffset2 + i)], 2, 18 + i
        * (smallFont.getHeight() + 1),
        0);
    }
  }

  public void drawScrollbar (final Graphics g, final int height, final int width,
    final int padding)
  {
    int position = height - padding - 2;

    // Whole pages: current page times the track, divided by the last page index. Multiplying first
    // avoids rounding to 0; with a 100 px track, page 1 of last page 3 gives 33. labels must hold
    // more than itemsPerPage entries, or the divisor is zero.
    position *= (scrollOffset2 / itemsPerPage);

    position /= ((labels.length - 1) / itemsPerPage);

    g.setColor (0);
    g.fillRect (128 - width, 0, width, height);

    g.setColor (12636096);
    g.fillRect (129 - width, 1, width - 2, height - 2);

    g.setColor (255);
    g.fillRect (129 - width, position + 1, width - 2, padding);
  }

  private void drawMenus (final Graphics g) {
    if (bonusActive) {
      drawMenu (g, difficultyItems, difficultyIndex, 0, 2, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
    }

    if (gameOver3) {
      drawMenu (g, difficultyItems, bonusTimer, 0, 2, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
    }

    if (inChoice) {
      // "Menü" plus one entry per phase counted in menuFlags[0] or menuFlags[3]; that count must
      // stay at most 3 to fit phaseNames.
      drawMenu (g, phaseNames, choiceIndex, 0,
        (menuFlags[2] == 0) ? menuFlags[0] + 1 : menuFlags[3] + 1, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
    }

    // Entry 0 is a heading, so the selection is fixed on entry 1.
    if (dialogOpen)
      drawMenu (g, menuFlags[1] == 1 ? soundOnItems : soundOffItems, 1, 0, 2, 13565951, 4210752, 0, 16777215, 0, 8421631, -1);
  }

  public void drawMenu (final Graphics g, final String[] items, int selected,
    int firstItem, int itemCount,
    final int borderColor, final int shadowColor, final int backColor,
    final int innerColor,
    final int textColor, final int highlightColor, final int selectedFlag)
  {
    // 3 px above and 4 px below the rows; 8 items at 10 px give 87 px.
    int menuHeight = 7;

    menuHeight += itemCount * smallFont.getHeight();

    // selected is raised to firstItem but never lowered, so callers keep it below firstItem +
    // itemCount.
    if (selected < firstItem) {
      selected = firstItem;
    }

    // too tall for the screen: show only as many items as fit and scroll to the selection
    if (menuHeight > baselineY) {
      // Rounds down to whole rows: baselineY 117 and a 10 px font give 11 rows and height 117.
      // firstItem then moves so the selection is the last visible row.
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

    // -1 turns off redrawing the selected entry in borderColor.
    if (selectedFlag != -1) {
      g.setColor (borderColor);
      g.drawString (items[selected], 10, baselineY - menuHeight + 3
        + smallFont.getHeight() * (selected - firstItem),
        Graphics.TOP | Graphics.LEFT);
    }
  }

  public void drawPanel (final Graphics g, final int y, final int height,
    final int colorA, final int colorB, final int colorC,
    final int colorD)
  {
    g.setClip (0, 0, 128, 128);

    // Back to front: outer fill, shadow offset 4 px, back offset 2 px, inner area inset 3 px,
    // leaving a frame with a drop shadow.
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
    g.setClip (10, 18, 118, 86);
    g.drawString ("FORTSETZUNG FOLGT", 10, 64, 20);
  }

  private void drawFrame(final Graphics g)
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

  private void drawResult(final Graphics g, int i)
  {
    // i is how many result lines show; above 11 is the full list, below 1 nothing.
    if(i > 11)
      i = 11;
    if(i >= 1)
    {
      g.setFont(smallFont);
      // each step falls through, so a higher step also shows all lines of the lower ones
      switch(i)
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
        drawNumber(g, 99, 87, bonusPoints);
      case 8:
        drawOutlinedText(g, 11, 86, "PUNKT : ", 7339884, 230144);
      case 7:
        drawOutlinedText(g, 50, 74, "=", 7339884, 230144);
        drawNumber(g, 99, 75, maxScore);
      case 6:
        drawProgressBar2(g);
      case 5:
        drawOutlinedText(g, 11, 65, "HP-PUNKT", 7339884, 230144);
      case 4:
        drawOutlinedText(g, 50, 53, "=", 7339884, 230144);
        drawNumber(g, 99, 55, bonusPoints2);
      case 3:
        drawNumber(g, 90, 43, accuracyPercent);
        g.drawString("%", 100, 42, 0);
      case 2:
        drawOutlinedText(g, 11, 43, "ABSCH\374SSE", 7339884, 230144);
        break;
      }

      // attackMode 1 is shown as PHASE3 by setting it to 4 for the heading and back to 1 below; an
      // incoming 4 also leaves as 1.
      if(attackMode - 1 == 0)
        attackMode = 4;

      drawOutlinedText(g, 11, 18, (new StringBuffer()).append("PHASE").append(attackMode - 1).toString(), 16579836, 254);
      drawOutlinedText(g, 62, 18, "ERGEBNIS", 16579836, 254);

      if(attackMode - 1 == 3)
        attackMode = 1;
    }
  }

  private void drawProgressBar2(final Graphics g)
  {
    // Clamps the player's own health. The bar is 38 px at 2 px per point, so 19 fills it.
    if (player.health < 0)
      player.health = 0;
    g.setColor(458496);
    g.fillRect(68, 67, player.health << 1, 2);
    g.setColor(8407092);
    g.fillRect(68 + (player.health << 1), 67, 38 - (player.health << 1), 2);
    g.setColor(16777215);
    g.drawRoundRect(67, 66, 40, 3, 3, 3);
  }

  private void drawOutlinedText(final Graphics g, final int i, final int j, final String s, final int k, final int l)
  {
    // Four copies 1 px off in the outline color, then the text on top in the fill color.
    g.setColor(l);
    g.drawString(s, i - 1, j, 0);
    g.drawString(s, i + 1, j, 0);
    g.drawString(s, i, j + 1, 0);
    g.drawString(s, i, j - 1, 0);
    g.setColor(k);
    g.drawString(s, i, j, 0);
  }

  // draws the number right-aligned at x, one digit image at a time from the last digit
  private void drawNumber(final Graphics g, final int i, final int j, int k)
  {
    // Cells are 7 by 6 in images2[41], ordered 1 to 9 then 0: digit d from x (d - 1) * 7, zero
    // from 63. At most seven digits; k must not be negative.
    byte digitWidth = 7;
    byte digitHeight = 6;
    index = 0;
    do
    {
      if(index >= 7)
        break;
      // Zero prints one 0; leading zeros are never drawn. 305 puts 5 at x i, 0 at i - 7, 3 at i -
      // 14.
      if(k == 0)
      {
        if(index == 0)
          drawImageClipped(g, i - digitWidth * index, j, images2[41], 9 * digitWidth, 0, digitWidth, digitHeight);
        break;
      }
      if(k % 10 != 0)
        drawImageClipped(g, i - digitWidth * index, j, images2[41], (k % 10) * digitWidth - digitWidth, 0, digitWidth, digitHeight);
      else
        drawImageClipped(g, i - digitWidth * index, j, images2[41], 9 * digitWidth, 0, digitWidth, digitHeight);
      k /= 10;
      index++;
    } while(true);
  }

  private void drawSplash(final Graphics g)
  {
    g.setColor(16777215);
    g.fillRect(0, 0, 128, 128);
    g.drawImage(images[1], 64, 47, 17);
    directGraphics = DirectUtils.getDirectGraphics(g);
    if(gameClock == 0)
    {
      g.setColor(16711680);
      // Fill width inside the 101 px outline; 100 fills it.
      g.fillRect(15, 109, loadBar, 9);
      g.setColor(0);
      g.setFont(smallFont);
      g.drawString("wird geladen ...", 14, 96, 0);
      g.drawRect(14, 108, 101, 10);
    }
  }

  private void drawTitle(final Graphics g)
  {
    if (images[3] == null)
      loadImage ((short)3, "title");

    if (images[2] == null)
      loadImage ((short)2, "copyright");

    g.drawImage ((Image)images[3], 64, 64, 3);
    g.drawImage ((Image)images[2], 64, 112, 3);
  }

  private void drawBackground(final Graphics g)
  {
    g.setColor(0);
    g.setClip(0, 0, 128, 128);
    g.fillRect(0, 0, 128, 128);

    // An inactive player stops the flicker.
    if (!player.active)
      animating = false;

    // while animating, the background is left black on some frames so it flickers
    if ((!animating) || ((animFrame % 16 != 0) && (animFrame % 16 != 1) && (animFrame % 16 != 4)&& (animFrame % 16 != 5)&& (animFrame % 16 != 6)&& (animFrame % 16 != 7) && (animFrame % 16 != 10) && (animFrame % 16 != 11)))
    {
      // In each 16-frame cycle, frames 2, 3, 8, 9 and 12 to 15 are colored. An attackMode outside
      // 1 to 3 leaves the screen black.
      switch (attackMode) {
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


  private void drawPlayer2 (final Graphics g)
  {
    // Cycles 0 to 11: ticks 0-3 show images2[0], 4-5 images2[1], 6-10 images2[2], 11 images2[1];
    // nothing while canFire() is false.
    animTick += 1;

    if (animTick >= 12) {
      animTick = 0;
    }

    if ((animTick < 4) && (canFire())) {
      g.drawImage (images2[0], player.x - 12, player.y - 10, 0);
    }
    else if ((animTick < 6) && (canFire())) {
      g.drawImage (images2[1], player.x - 12, player.y - 10, 0);
    }
    else if ((animTick < 11) && (canFire())) {
      g.drawImage (images2[2], player.x - 12, player.y - 10, 0);
    }
    else if ((animTick <= 12) && (canFire())) {
      g.drawImage (images2[1], player.x - 12, player.y - 10, 0);
    }

    if (blinking2)
    {
      // Counts 0 to 23, then returns to 0 as blinking2 ends.
      if (ammoCount > 22) {
        blinking2 = false;
        ammoCount = -1;
      }
      ammoCount += 1;
    }
    if ((dirty) && (player.exploding))
    {
      // explodeTick 0-14 picks three frames of five ticks each: 21-23 here, 24-26 below.
      if (player.explodeTick < 15) {
        g.drawImage (images2[(21 + player.explodeTick / 5)],
                     player.x - 15,
                     player.y - 13, 0);
      } else {
        player.exploding = false;
        dirty = false;
      }
      player.explodeTick += 1;

    } else if (player.exploding)
    {
      if (player.explodeTick < 15) {
        g.drawImage (images2[(24 + player.explodeTick / 5)],
                     player.x - 15,
                     player.y - 13, 0);
      } else
        dirty = false;
      player.explodeTick += 1;

    }

    if (player.dying) {
      player.dyingTick += 1;
      // Ends after 35 ticks or at once on zero health; finished then switches paint to the
      // game-over draw.
      if ((player.dyingTick >= 35) || (player.health == 0)) {
        player.active = false;
        finished = true;
      }
    }
    if (ducking)
    {
      // Drawn below 82, at 85-87, 91-93 and from 97, skipped in the gaps, so it blinks before
      // ducking ends at 100. flashTimer is not reset here.
      if (flashTimer < 82) {
        g.drawImage (images2[20], player.x - 16, player.y - 15,
                     0);
      } else if (flashTimer >= 85) {
        if (flashTimer < 88) {
          g.drawImage (images2[20], player.x - 16, player.y - 15,
                       0);
        } else if (flashTimer >= 91) {
          if (flashTimer < 94) {
            g.drawImage (images2[20], player.x - 16, player.y - 15,
                         0);
          } else if (flashTimer >= 97)
            g.drawImage (
                         images2[20], player.x - 16, player.y - 15, 0);
        }
      }
      if (flashTimer >= 100) {
        ducking = false;
      }
      flashTimer = ((short) (flashTimer + 1));
    }

    if (player.sparking) {
      // sparkTick 0-5 gives frames 45, 46, 47 for two ticks each.
      g.drawImage (images2[(45 + player.sparkTick / 2)],
                   player.x + player.sparkX - 6,
                   player.y + player.sparkY - 5, 0);

      player.sparkTick += 1;

      if (player.sparkTick > 5) {
        player.sparking = false;
        player.sparkTick = 0;
      }
    }
  }

  private void drawRopes (final Graphics g)
  {
    // bossHp counts frames 0 to 50; enemyCount is scratch for the rung height.
    enemyCount = bossHp;
    // Above 15 is cut to 13, 14 or 15 with the same remainder mod 3, keeping the rungs' step
    // phase.
    if ((enemyCount > 15) && (enemyCount % 3 == 0)) {
      enemyCount = 15;
    }
    if ((enemyCount > 15) && (enemyCount % 3 == 1)) {
      enemyCount = 13;
    }
    if ((enemyCount > 15) && (enemyCount % 3 == 2)) {
      enemyCount = 14;
    }

    // Steps down by 3, a left and right image 4 px higher per unit; heights 0-2 use images2[12],
    // 3-7 images2[13], 8 and up images2[14].
    while (enemyCount >= 0) {
      if (enemyCount <= 12) {
        g.drawImage (images2[(12 + (enemyCount + 2)
                     / 5)],
                     player.x - 4 - enemyCount - 11, player.y - 21
                     - (enemyCount << 2),
                     0);
        g.drawImage (images2[(12 + (enemyCount + 2)
                     / 5)],
                     player.x - 6 + enemyCount + 2, player.y - 21
                     - (enemyCount << 2),
                     0);
      } else if (enemyCount <= 15) {
        g.drawImage (images2[14], player.x - 4 - enemyCount - 11,
                     player.y - 21 - (enemyCount << 2), 0);
        g.drawImage (images2[14], player.x - 6 + enemyCount + 2,
                     player.y - 21 - (enemyCount << 2), 0);
      }
      enemyCount = ((short) (enemyCount - 3));
    }


    bossHp = ((short) (bossHp + 1));
    if (bossHp > 50) {
      breathRelease = false;
      bossHp = 0;
    }
  }

  private void drawActors (final Graphics g)
  {
    index = 0;
    while (index < MAX_SHOTS)
    {
      if (shots[index].active) {
        // Three sizes, centered by 3, 5 or 8 px.
        switch (shots[index].kind % 3) {
        case 0:
          drawFlipped (3, shots[index].frame, shots[index].x - 3, shots[index].y - 3);

          break;
        case 1:

          drawFlipped (6, shots[index].frame,
            shots[index].x - 5, shots[index].y - 5);

          break;
        case 2:

          drawFlipped (9, shots[index].frame,
            shots[index].x - 8, shots[index].y - 8);

        }

      }
      index = ((short) (index + 1));
    }
  }

  private void drawTower (final Graphics g)
  {
    // breathTicks * 4 px tall, ending 4 px above player.y, laid top down in 16 px tiles of
    // images2[15]. With breathTicks 10: a 32 by 40 piece at player.y - 44, a tile at player.y -
    // 28, an 18 by 8 piece at player.y - 12. At 4 or less only the first piece is drawn.
    exitY = breathTicks;

    drawImageClipped (g,
                      player.x - 6, player.y - (exitY << 2) - 4, images2[15],
                      0, 0, 32, exitY << 2);

    if (exitY > 4) {
      exitY = ((short) (exitY - 4));

      while (exitY > 4) {
        g.drawImage (images2[15], player.x - 6, player.y
                     - (exitY << 2) - 4,
                     0);

        exitY = ((short) (exitY - 4));
      }

      drawImageClipped (g,
                        player.x - 6, player.y - (exitY << 2) - 4, images2[15],
                        0,
                        0, 18, exitY << 2);
    }
  }

  private void drawStack (final Graphics g)
  {
    // Seven tiles 16 px apart upward from anchorY - 16, raised by breathTicks * 4 px.
    exitY = 0;
    while (exitY < 7) {
      g.drawImage (images2[15], anchorX - 6, anchorY - exitY
                   * 16 - 16
                   - (breathTicks << 2), 0);

      exitY = ((short) (exitY + 1));
    }
  }
}
