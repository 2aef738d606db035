import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the backdrop behind the level and the menus: the zone image (GameCanvas2.frameImage)
 * repeated across the view, scrolled at half the given x.
 */
public class SpriteDrawer
{
    private static int posX;
    private static int posY;

    public static void reset()
    {
        posX = 0;
        posY = 0;
    }

    public static void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }

    public static void load(int zone, int act)
    {
        GameCanvas2.loadZoneImage(zone, act);
    }

    public static void drawBackground(Graphics g, int x, int y, boolean layer)
    {
        Image img = GameCanvas2.frameImage;
        g.setColor(0);
        g.fillRect(0, GameCanvas2.bandHeight, GameCanvas2.viewWidth, GameCanvas2.viewHeight);
        if (img == null)
        {
            return;
        }
        int w = img.getWidth();
        for (int dx = -((x + posX) / 2 % w); dx < GameCanvas2.viewWidth; dx += w)
        {
            g.drawImage(img, dx, GameCanvas2.bandHeight + posY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
