import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws text from a strip image that holds one glyph cell per character of chars, in that order.
 * A character that the set lacks, such as the space, leaves one cell's width.
 */
public class BitmapFont {

    private Image strip;

    private String chars;

    private int cellWidth;

    private int cellHeight;

    /**
     * Extra pixels between two characters.
     */
    private int spacing;

    public BitmapFont(Image strip, String chars, int spacing) {
        this.strip = strip;
        this.chars = chars;
        this.spacing = spacing;
        // chars must not be empty. The strip is split evenly: a 100-pixel strip over 10 characters
        // gives 10-pixel cells, and pixels left over by the division are never drawn.
        cellWidth = strip.getWidth() / chars.length();
        cellHeight = strip.getHeight();
    }

    /**
     * The anchor is read as Graphics reads it: HCENTER or RIGHT move the text left of x, VCENTER or
     * BOTTOM move it above y; otherwise x and y are its left and top.
     */
    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        int advance = cellWidth + spacing;
        if ((anchor & Graphics.HCENTER) != 0) {
            // The width includes the spacing after the last character: 5 characters of 8-pixel
            // cells with spacing 2 shift x left by 25.
            x -= s.length() * advance / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= s.length() * advance;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= cellHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= cellHeight;
        }
        for (int i = 0; i < s.length(); i++) {
            // A character listed twice in chars always draws its first cell.
            int cell = chars.indexOf(s.charAt(i));
            if (cell >= 0) {
                g.drawRegion(strip, cell * cellWidth, 0, cellWidth, cellHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += advance;
        }
    }
}
