/**
 * Plain holder for one cell's placement, size and weighting. Every value is written together
 * through set().
 */
public class GridCell {
   /**
    * -1 means set() has not been called yet.
    */
   private int index = -1;
   private int row;
   private int column;
   private int width;
   private int height;
   private int span;  
   private int group;
   private int kind;    
   private double scale;
   private double weight;

   /**
    * The parameter order differs from the field order, so callers must match it exactly. group
    * comes first, and weight comes before scale.
    */
   public void set(int group, int index, int row, int column, int width, int height, int span, double weight, double scale, int kind){
      this.index = index;
      this.row = row;
      this.column = column;
      this.width = width;
      this.height = height;
      this.span =  span; 
      this.weight = weight ;
      this.scale = scale;      
      this.group = group;
      this.kind = kind;
   }

   public int getKind(){
      return kind;
   }


   public double getScale(){
      return this.scale;
   }
   
   public int getIndex(){
      return index;
   }

   public int getRow(){
      return row;
   }

   public int getWidth(){
      return width;
   }

   public int getSpan(){
      return span;
   }

   public int getColumn(){
      return column;
   }

   public int getHeight(){
      return height;
   }
   
   public int getGroup(){
      return group;
   }
   public double getWeight(){
      return weight;
   }
  
}
