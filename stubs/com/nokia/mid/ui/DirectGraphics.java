package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: draws an image
 * plain, mirrored or turned, through MIDP 2.0's Graphics.drawRegion.
 */
public class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * manipulation is 8192 (FLIP_HORIZONTAL) or 90, 180, 270 (ROTATE_*, counter-clockwise,
     * while MIDP's TRANS_ROT values turn clockwise); anything else draws the image plain.
     * Anchor 0 means TOP | LEFT.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
        case 8192:
            transform = Sprite.TRANS_MIRROR;
            break;
        case 90:
            transform = Sprite.TRANS_ROT270;
            break;
        case 180:
            transform = Sprite.TRANS_ROT180;
            break;
        case 270:
            transform = Sprite.TRANS_ROT90;
            break;
        // Combined flags and FLIP_VERTICAL (16384) land here and draw unturned, while Nokia's
        // DirectGraphics applies them.
        default:
            transform = Sprite.TRANS_NONE;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
