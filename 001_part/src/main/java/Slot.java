/**
 * Mutable holder for one int index, read and written directly.
 */
public class Slot {
   public int index;
}
