/**
 * Rectangle stored as two corner Points, always filled through set(); the no-argument constructor
 * puts both corners at (0,0).
 */
public class Rect{
   public Point topLeft =  new Point();
   public Point bottomRight = new Point();

   public Rect(){
      set(0,0,0,0);
   }
   
   public Rect(int col1, int row1, int col2, int row2) {
      set(col1, row1, col2, row2);
   }
   public void set(int col1, int row1, int col2, int row2) {
      topLeft.x = col1; topLeft.y = row1;
      bottomRight.x = col2; bottomRight.y = row2;
   }
}
