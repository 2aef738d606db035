/**
 * Plain holder for one labelled region of the image: its label, centre, bounding box, area,
 * elongation ratio and orientation angle. Every value is written together through set().
 */
public class GridCell {
   /**
    * -1 means set() has not been called yet.
    */
   private int centerX = -1;
   private int centerY;
   private int minX;
   private int maxX;
   private int minY;
   private int maxY;  
   private int label;
   private int area;    
   private double orientation;
   private double ratio;

   /**
    * The parameter order differs from the field order, so callers must match it exactly. label
    * comes first, and ratio comes before orientation.
    */
   public void set(int label, int centerX, int centerY, int minX, int maxX, int minY, int maxY, double ratio, double orientation, int area){
      this.centerX = centerX;
      this.centerY = centerY;
      this.minX = minX;
      this.maxX = maxX;
      this.minY = minY;
      this.maxY =  maxY; 
      this.ratio = ratio ;
      this.orientation = orientation;      
      this.label = label;
      this.area = area;
   }

   public int getArea(){
      return area;
   }


   public double getOrientation(){
      return this.orientation;
   }
   
   public int getCenterX(){
      return centerX;
   }

   public int getCenterY(){
      return centerY;
   }

   public int getMaxX(){
      return maxX;
   }

   public int getMaxY(){
      return maxY;
   }

   public int getMinX(){
      return minX;
   }

   public int getMinY(){
      return minY;
   }
   
   public int getLabel(){
      return label;
   }
   public double getRatio(){
      return ratio;
   }
  
}
