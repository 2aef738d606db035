/*
 * Checks that the game's drawText draws each character of a menu line with the launcher's glyph
 * for that character. The glyph strip and its table are parsed from the /str resource. For each
 * character, the white pixels of the strip's glyph are compared with those drawText puts on a blue
 * 20x20 image. ink measures both from their top-left white pixel, so the drawing position does not
 * matter.
 */
package RF08;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RF08TextTest {
    /** The white pixels of a w x h picture (ARGB rows), as "x,y" from the top left one. */
    private static TreeSet<String> ink(int[] argb, int w, int h) {
        // x0 and y0 start at w and h, so any white pixel lowers them; a picture with no white
        // pixels gives an empty set.
        int x0 = w, y0 = h;
        for (int i = 0; i < argb.length; i++) {
            if (argb[i] == 0xFFFFFFFF) {
                x0 = Math.min(x0, i % w);
                y0 = Math.min(y0, i / w);
            }
        }
        TreeSet<String> set = new TreeSet<String>();
        for (int i = 0; i < argb.length; i++) {
            if (argb[i] == 0xFFFFFFFF) {
                set.add((i % w - x0) + "," + (i / w - y0));
            }
        }
        return set;
    }

    @Test
    public void eachCharacterOfAMenuLineIsDrawnWithTheLaunchersGlyphOfThatCharacter() throws Exception {
        RF08Run.toMenu(false);
        // the launcher's /str: entry 0 is its glyph strip (a PNG, then code, x, y, width, height per glyph)
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/str"));
        byte[] str = new byte[in.available()];
        in.readFully(str);
        // The first two bytes are a little-endian entry count, and each entry takes 4 bytes. For
        // example, a count of 3 puts entry 0 at byte 14, where the PNG's 2-byte length comes
        // first.
        int base = 2 + 4 * ((str[0] & 0xFF) | (str[1] & 0xFF) << 8);
        int len = (str[base] & 0xFF) | (str[base + 1] & 0xFF) << 8;
        BufferedImage strip = ImageIO.read(new ByteArrayInputStream(str, base + 2, len));
        int[][] glyphs = new int[256][];
        // The PNG is followed by 2 bytes giving the glyph table's length; end is where the 5-byte
        // records stop.
        int end = base + 4 + len + ((str[base + 2 + len] & 0xFF) | (str[base + 3 + len] & 0xFF) << 8);
        for (int p = base + 4 + len; p < end; p += 5) {
            glyphs[str[p] & 0xFF] = new int[] { str[p + 1] & 0xFF, str[p + 2] & 0xFF, str[p + 3] & 0xFF, str[p + 4] & 0xFF };
        }

        // Spaces are removed, so every remaining character, including the colon and digits, is
        // drawn and compared on its own.
        for (char c : "Plays left: 0123456789".replace(" ", "").toCharArray()) {
            int[] g = glyphs[Character.toUpperCase(c)];
            int[] want = strip.getRGB(g[0], g[1], g[2], g[3], null, 0, g[2]);
            Image img = Image.createImage(20, 20);
            Graphics gr = img.getGraphics();
            gr.setColor(0x0000FF);
            // The blue fill means that only the pixels drawText sets can be white.
            gr.fillRect(0, 0, 20, 20);
            RF08Run.call("game.GameCanvas", "drawText", new Class<?>[] { Graphics.class, String.class, int.class, int.class,
                    int.class, int.class, int.class }, gr, "" + c, 4, 4, 1, 1, 0); // the menu rows' font
            int[] got = new int[400];
            img.getRGB(got, 0, 20, 0, 0, 20, 20);
            assertEquals("glyph of " + c, ink(want, g[2], g[3]), ink(got, 20, 20));
        }
    }
}
