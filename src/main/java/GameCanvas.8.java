import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends FullCanvas implements Runnable {
	public Sound[] sounds = new Sound[8];
	public Sound currentSound = null;
	public int currentSoundIndex;

	public Image[] images = new Image[4];
	private Midlet midlet = null;

	public boolean running2;
	public boolean finished2;

	public static final String[] phaseNames = { "Menü", "Phase 1", "Phase 2", "Phase 3" };

	private int scrollOffset2;

	/**
	 * This is the number of smallFont lines, each with 1 px spacing, that fit between y = 18 and
	 * baselineY.
	 */
	public final int itemsPerPage = (baselineY - 18) / (smallFont.getHeight() + 1);

	public int counter = 0;

	public static final short[] frameWidths = { 176, 155, 157 };
	public final short[] phaseStartX = { 670, 710, 800 };

	public boolean levelReturn = false;

	public boolean gameOver = false;

	public boolean gameStarted = false;

	public boolean inputPending = false;
	public int screenState = 0;
	public int frameCounter = 0;

	public String[] labels = null;

	public short menuIndex;

	public int cursor;

	public boolean chargeReady = false;

	public short ammo2 = 0;

	public boolean autoUse = false;

	public boolean jumping = false;

	public boolean falling = false;

	public boolean dashing = false;

	public boolean breathHeld = false;

	public boolean hovering = false;

	public boolean downKeyHeld = false;

	public boolean invincible = false;

	public boolean hasNextLevel = false;

	public short menuSelection = 1;

	public int choiceIndex = 1;

	public boolean gameLost;

	public boolean inChoice = false;

	public boolean dialogOpen = false;

	public short chargeHold = 0;

	public short bossHp;

	public short loadBar;

	public int[] hitCounts;

	public int[] offsetsY;

	public short coinCount = 0;

	public short blockHeight;

	public boolean finished = false;

	public Sprite player = null;

	public Sprite[] enemies = null;

	public short ammoCount = 0;

	public boolean blinking2 = false;

	public boolean barVisible = false;

	public boolean exploding = false;

	public short blockIndex;

	public boolean gameOver2 = false;

	public boolean checkpoint = false;

	public short difficultyIndex;

	public boolean bonusActive = false;

	public short bonusTimer;

	public boolean gameOver3 = false;

	public byte[] headerRecord = new byte[4];

	public short enemyCount2;

	public short bombs;

	public short ammo;

	public static byte[][] levelData = null;

	/**
	 * Picks the two labels passed to setTitle for the current screenState. States not listed leave
	 * the labels unchanged.
	 */
	private void setSoftKeys() {
		switch (screenState) {
			case 1:
			case 10:
				setTitle(null, null);
				break;
			case 6:
			case 7:
			case 8:
				setTitle(null, "Zurück");
				break;
			case 2:
				if (gameOver2) {
					setTitle("Auswahl", "Zurück");
				} else {
					setTitle("Menü", "Spielen");
				}
				break;
			case 3:
				if (gameLost) {
					setTitle("Auswahl", "Zurück");
				} else if (hasNextLevel) {
					setTitle("Nächste", "Menü");
				} else if (finished) {
					setTitle(null, "Menü");
				} else {
					setTitle(null, null);
				}
				break;
			case 4:
				if (gameLost) {
					setTitle("Auswahl", "Zurück");
				} else if (enemyCount2 > 10) {
					if (checkpoint) {
						setTitle("Epilog", "Menü");
					} else {
						setTitle("Nächste Phase", "Menü");
					}
				} else {
					setTitle("Überspringen", "Menü");
				}
				break;
		}
	}

	/**
	 * Up, down, 2 or 8 toggle difficultyIndex between 0 and 1. Select stores it in headerRecord[2]
	 * before saving.
	 */
	private void handleActionKey(int key) {
		if (key == -1 || key == -2 || key == 50 || key == 56) {
			if (difficultyIndex == 0) {
				difficultyIndex = 1;
			} else {
				difficultyIndex = 0;
			}
		} else if (key == 53 || key == -6) {
			headerRecord[2] = (byte) difficultyIndex;
			saveProgress(0);
			screenState = 3;
			gameLost = false;
			bonusActive = false;
			gameOver = true;
			releaseImage((short) 3);
			releaseImage((short) 2);
		} else if (key == -7) {
			bonusActive = false;
		}
	}

	/**
	 * Pages by whole screens, so scrollOffset2 stays a multiple of itemsPerPage between 0 and the
	 * last page start. Select or back returns to the screen saved in frameCounter.
	 */
	private void handleScrollKey(int key) {
		if (key == -1 || key == 50) {
			if (scrollOffset2 >= itemsPerPage) {
				scrollOffset2 -= itemsPerPage;
			}
		} else if (key == -2 || key == 56) {
			if (scrollOffset2 + itemsPerPage < labels.length) {
				scrollOffset2 += itemsPerPage;
			}
		} else if (key == -7 || key == 53) {
			screenState = frameCounter;
		}
	}

	/**
	 * Cycles 1 to 7 and never reaches 0, the entry that closes the choice.
	 */
	private void cycleChoiceWrapOne(int key) {
		if (key == -1 || key == 50) {
			menuSelection--;
			if (menuSelection == 0) {
				menuSelection = 7;
			}
		} else if (key == -2 || key == 56) {
			menuSelection++;
			if (menuSelection == 8) {
				menuSelection = 1;
			}
		} else if (key == 53 || key == -6) {
			activateSelection();
		} else if (key == -7) {
			gameOver2 = false;
		}
	}

	/**
	 * Cycles 0 to 7, where 0 closes the choice.
	 */
	private void cycleChoiceWrapZero(int key) {
		if (key == -1 || key == 50) {
			menuSelection--;
			if (menuSelection == -1) {
				menuSelection = 7;
			}
		} else if (key == -2 || key == 56) {
			menuSelection++;
			if (menuSelection == 8) {
				menuSelection = 0;
			}
		} else if (key == 53 || key == -6) {
			activateSelection();
		} else if (key == -7) {
			gameLost = false;
		}
	}

	private void activateSelection() {
		if (menuSelection == 0) {
			gameLost = false;
		} else if (menuSelection == 1) {
			openMainMenu();
		} else if (menuSelection == 2) {
			bonusTimer = 0;
			gameOver3 = true;
		} else if (menuSelection == 3) {
			scrollOffset2 = 0;
			// Entries 3, 4 and 6 store the current screen in frameCounter so the back key can
			// return to it.
			frameCounter = screenState;
			screenState = 6;
		} else if (menuSelection == 4) {
			frameCounter = screenState;
			screenState = 8;
		} else if (menuSelection == 5) {
			dialogOpen = true;
		} else if (menuSelection == 6) {
			releaseImage((short) 3);
			releaseImage((short) 2);
			frameCounter = screenState;
			screenState = 7;
		} else if (menuSelection == 7) {
			// Entry 7 exits the application only from screen 2; on every other screen it starts a
			// game.
			if (screenState == 2) {
				currentSound.stop();
				midlet.destroyApp(false);
				((MIDlet) midlet).notifyDestroyed();
			} else {
				startGame();
			}
		}
	}

	private void openMainMenu() {
		difficultyIndex = 0;
		bonusActive = true;
	}

	private void handleToggleKey(int key) {
		if (key == -1 || key == -2 || key == 50 || key == 56) {
			// Toggles bonusTimer between 0 and 1. Confirming saves it and opens the choice list at
			// index 0.
			if (bonusTimer == 0) {
				bonusTimer = 1;
			} else {
				bonusTimer = 0;
			}
		} else if (key == 53 || key == -6) {
			headerRecord[2] = (byte) bonusTimer;
			saveProgress(0);
			gameOver3 = false;
			inChoice = true;
			choiceIndex = 0;
		} else if (key == -7) {
			gameOver3 = false;
		}
	}

	/**
	 * The wrap limit is headerRecord[0] or headerRecord[3], depending on headerRecord[2].
	 * Confirming index 0 just closes the list, while any higher index goes to screen 3.
	 */
	private void cycleSelectionIndex(int key) {
		byte maxIndex;
		if (headerRecord[2] == 0) {
			maxIndex = headerRecord[0];
		} else {
			maxIndex = headerRecord[3];
		}
		if (key == -1 || key == 50) {
			choiceIndex--;
			if (choiceIndex == -1) {
				choiceIndex = maxIndex;
			}
		} else if (key == -2 || key == 56) {
			choiceIndex++;
			if (choiceIndex == maxIndex + 1) {
				choiceIndex = 0;
			}
		} else if (key == 53 || key == -6) {
			if (choiceIndex > 0) {
				screenState = 3;
				levelReturn = true;
				gameLost = false;
			}
			inChoice = false;
		} else if (key == -7) {
			inChoice = false;
		}
	}

	private void handleSoundToggle(int key) {
		if (key == 53 || key == -6) {
			// Flips the sound flag between 0 and 1. The change is saved only when the right soft
			// key closes the dialog.
			headerRecord[1] = (byte) (1 - headerRecord[1]);
		} else if (key == -7) {
			dialogOpen = false;
			saveProgress(0);
		}
	}

	private void startGame() {
		screenState = 2;
		gameStarted = true;
	}

	@Override
	public void keyReleased(int key) {
		switch (key) {
			case -3:
			case 52:
				dashing = false;
				break;
			case -4:
			case 54:
				hovering = false;
				break;
			case -1:
			case 50:
				jumping = false;
				break;
			case -2:
			case 56:
				downKeyHeld = false;
				break;
			// Releasing key 5 ends the charge and marks input as pending.
			case 53:
				breathHeld = false;
				invincible = false;
				inputPending = true;
				chargeHold = 0;
				break;
			case 49:
				autoUse = false;
				break;
			case 51:
				falling = false;
				break;
		}
		// Every key release resets cursor to 16.
		cursor = 16;
	}

	/**
	 * Loads "/name.png". On any failure the slot keeps its previous value.
	 */
	public void loadImage(short index, String name) {
		try {
			images[index] = Image.createImage((new StringBuffer()).append("/").append(name).append(".png").toString());
		} catch (Exception e) {
		}
	}

	public void releaseImage(short index) {
		// Drops the reference and requests collection so the memory can be reused for the next
		// load.
		images[index] = null;
		System.gc();
	}

	/**
	 * Stops the playing sound only when a different index is requested.
	 */
	public void playMusic(short index) {
		if (currentSoundIndex != index) {
			currentSound.stop();
		}
		// Starts the track only when headerRecord[1] is 1 and currentSound reports state 1.
		// currentSound must not be null.
		if (headerRecord[1] == 1 && currentSound.getState() == 1) {
			currentSound = sounds[index];
			currentSoundIndex = index;
			currentSound.play(1);
		}
	}

	/**
	 * The break after the switch spawns at most one enemy per call. If all 25 slots are active,
	 * nothing spawns and loadBar is left at 25. A type missing from the switch only sets the
	 * slot's type.
	 */
	public void spawnEnemies() {
		// Use the first free enemy slot for the current level record
		for (loadBar = 0; loadBar < 25; loadBar++) {
			if (!enemies[loadBar].active) {
				enemies[loadBar].type = levelData[coinCount][3];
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
						barVisible = true;
						// Boss types record their slot in blockIndex so the bar and explosion code
						// can find them.
						blockIndex = loadBar;
						break;
					case 6:
						spawnSprite(10, 18, 3, 180, 5, 50000);
						enemies[loadBar].special = true;
						exploding = true;
						blockIndex = loadBar;
						break;
					case 10:
						spawnSprite(5, 17, 5, 3, 0, 2000);
						break;
					case 11:
						spawnSprite(7, 10, 2, 5, 0, 2350);
						break;
					case 12:
						spawnSprite(12, 27, 2, 7, 0, 2700);
						enemies[loadBar].state = 0;
						break;
					case 13:
					case 14:
					case 25:
						spawnSprite(11, 8, 5, 3, 4, 1930);
						break;
					case 15:
						spawnSprite(7, 18, 2, 154, 0, 29000);
						enemies[loadBar].special = true;
						blockIndex = loadBar;
						barVisible = true;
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
						blockIndex = loadBar;
						exploding = true;
						break;
					case 19:
						spawnSprite(8, 8, 2, 10000, 0, 20000);
						enemies[loadBar].special = true;
						enemies[loadBar].frame = 0;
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
						enemies[loadBar].state = 0;
						break;
					case 24:
						spawnSprite(8, 8, 5, 5, 6, 3240);
						enemies[loadBar].state = 0;
						break;
					case 26:
						spawnSprite(23, 20, 3, 176, 6, 34000);
						enemies[loadBar].special = true;
						blockIndex = loadBar;
						ammo = 0;
						barVisible = true;
						break;
					case 27:
						spawnSprite(26, 20, 3, 352, 0, 75000);
						enemies[loadBar].special = true;
						blockIndex = loadBar;
						exploding = true;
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
		// The record bytes are x (placed 64 px to the right), y, type at [3] and behavior at [4].
		// Bytes are signed, so stored values above 127 read as negative.
		enemies[loadBar].setPosition(levelData[coinCount][0] + 64, levelData[coinCount][1]);
		enemies[loadBar].behavior = levelData[coinCount][4];
		enemies[loadBar].level = coinCount;
		enemies[loadBar].width = width;
		enemies[loadBar].height = height;
		enemies[loadBar].speed = speed;
		enemies[loadBar].attackType = attackType;
		// For example, a score of 2430 gives 24 points.
		enemies[loadBar].points = score / 100;
		// Hit points grow with the player's level
		if (player.level < 3) {
			enemies[loadBar].hp = hp;
		} else if (player.level < 6) {
			enemies[loadBar].hp = (hp * 3) / 2;
		} else {
			enemies[loadBar].hp = hp << 1;
		}
		// After the level scaling, every type other than 20 to 24 and 51 is reset to its base hp,
		// so only those types get tougher with the player's level. For example, type 21 with hp 8
		// gets 12 at level 4 and 16 at level 6.
		if (enemies[loadBar].type != 20 && enemies[loadBar].type != 21 && enemies[loadBar].type != 22 && enemies[loadBar].type != 23 && enemies[loadBar].type != 51 && enemies[loadBar].type != 24) {
			enemies[loadBar].hp = hp;
		}
		// A nonzero headerRecord[2] then scales by 1.5 with integer division, so hp 3 becomes 4.
		if (headerRecord[2] != 0) {
			enemies[loadBar].hp = (enemies[loadBar].hp * 3) / 2;
		}
	}

	/**
	 * Moves 4 px along one axis per call, vertical first. It stops once both axes are within 3 px,
	 * so the exact target may never be reached.
	 */
	public void moveTowards(int targetX, int targetY) {
		if (player.posY >= targetY + 4) {
			player.posY -= 4;
		} else if (player.posY <= targetY - 4) {
			player.posY += 4;
		} else if (player.posX >= targetX + 4) {
			player.posX -= 4;
		} else if (player.posX <= targetX - 4) {
			player.posX += 4;
		}
	}

	public boolean canFire() {
		if (player.hurt && player.hurtTimer > 13) {
			return false;
		}
		if (blinking2) {
			// While blinking2 is set, firing is blocked on 2 of every 8 ammoCount values. A
			// negative ammoCount gives a remainder below 2 and is also blocked.
			if (ammoCount % 8 < 2) {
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
	 * buffer is parsed as it stands.
	 */
	public void loadLevelData(String path, byte[][] output, short recordCount, int maxSize) {
		int pos = 0;
		InputStream stream = getClass().getResourceAsStream(path);
		byte[] data = new byte[maxSize];
		try {
			stream.read(data, 0, maxSize);
			stream.close();
		} catch (Exception e) {
		}
		int length = data.length;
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
