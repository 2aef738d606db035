/**
 * Plain mutable record with public fields for type, position, speed, health, ammo, eight stats,
 * frame and cell arrays, an animator, a controller slot and a body.
 */
public class Entity
{
	public short type;
	public int[] stats = new int[8];
	public short health;
	public short ammo;
	public short[] frames;
	public Animator animator;
	public Slot controller;
	public IntBox body;
	public short[] cells;
	public int count;
	public int x;
	public int y;
	public int speed;
}
