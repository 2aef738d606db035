/**
 * Plain mutable record of public fields for level and stage, pause and death flags, health,
 * position, size, speed, angle, timing, text and rank values. Most int fields start at -1,
 * booleans start false, rank, tier, slot and extra start at 0, name starts empty and the other
 * strings start null.
 */
public class GameState
{
	public int level = -1;
	public int stage = -1;
	public boolean paused = false;
	public int currentHealth = -1;
	public int maxHealth = -1;
	public boolean dead = false;
	public boolean visible = false;
	public int xPos = -1;
	public int yPos = -1;
	public int widthPx = -1;
	public int heightPx = -1;
	public int speedX = -1;
	public int speedY = -1;
	public int angle = -1;
	public String name = "";
	public String label;
	public String text;
	public int timeLeft = -1;
	public String hint;
	public short mode;
	public short flag;
	public short kind;
	public String author;
	public String description;

	public int counter = -1;
	public boolean locked = false;
	public int rank = 0;
	public int tier = 0;
	public byte slot = 0;
	public int extra = 0;
}
