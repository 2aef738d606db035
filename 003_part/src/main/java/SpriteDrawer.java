import javax.microedition.lcdui.Graphics;

/**
 * The backdrop behind the level and the menus, drawn as a plain fill of the screen (the level clips
 * it to the view; the menus draw their titles and entries in the bands over it); load brings in
 * the zone's tile sheet (GameCanvas2.frameImage) that the level tiles are cut from. The plain
 * backdrop keeps no scroll state, so reset and setPosition have nothing to do.
 */
public class SpriteDrawer
{
    public static void reset()
    {
    }

    public static void setPosition(int x, int y)
    {
    }

    public static void load(int zone, int act)
    {
        // GameCanvas2 does the loading of the tile sheet.
        GameCanvas2.loadZoneImage(zone, act);
    }

    public static void drawBackground(Graphics g, int x, int y, boolean layer)
    {
        // Fills the whole canvas with 0 (black); x, y and layer are not used.
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas2.canvasWidth, GameCanvas2.canvasHeight);
    }
}
