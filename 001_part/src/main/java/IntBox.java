/**
 * Mutable holder for one int, changed through its public field.
 */
public class IntBox {
   public int value;
}
