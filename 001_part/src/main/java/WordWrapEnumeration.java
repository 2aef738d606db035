/*
 * Splits a string into lines that fit a pixel width in a given font and hands them out one at a
 * time as an Enumeration. setText must be called before use, and reset rewinds to the start.
 * findLineEnd moves scanPos to the end of the next line; nextElement cuts the text from lineStart
 * to that point and then skips one following separator. drawText uses up all remaining lines.
 */
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class WordWrapEnumeration implements Enumeration {
   private Font font; 
   private String text;
   private int lineWidth;
   private int scanPos;
   private int textLength;
   private int lineStart = 0;
   public WordWrapEnumeration(Font font, int lineWidth) {
      this.font = font;
      this.lineWidth = lineWidth;
   }
   public void setText(String text) {
      this.text = text;
      textLength = text.length();
   }
   public void setLineWidth(int width) {
      this.lineWidth = width;
   }
   public boolean hasMoreElements() {
      return (scanPos <= textLength - 1);
   }
   public Object nextElement() throws NoSuchElementException {
      try {
         int end = findLineEnd();
         String s = text.substring(lineStart, end);
         lineStart = end; 
         // A separator is skipped only while lineStart is before the last char. For "ab cd" with
         // room for "ab c" but not "ab cd", the first line is "ab", both indices step past the
         // space to 3, and the next call returns "cd".
         if(((text.length() - 1) > lineStart)) {
            if( (text.charAt(lineStart) == ' ' ) || (text.charAt(lineStart) == '\n') || (text.charAt(lineStart) == '\r')) { 
               scanPos++;
               lineStart++;
            }
         }
         return s;
      } catch(IndexOutOfBoundsException e) {
         throw new NoSuchElementException(e.getMessage());
      } catch(Exception e){
         throw new NoSuchElementException(e.getMessage());
      }
   }
   // Finds where the current line ends: the last space or a newline that still fits the width.
   private int findLineEnd() {
      char ch;
      int i = scanPos;
      int breakpos = -1;
      while (i < textLength) {
         if (font.stringWidth(text.substring(scanPos, i)) <= lineWidth) {
            ch = text.charAt(i);
            if (ch == ' ')
               breakpos = i;
            else if (ch == '\n') {
               breakpos = i;
               break;
            }
         }
         else
            break;
         ++i;
      }
      if (i == textLength)
         scanPos = i;
      else {
         // A break right at scanPos only steps one char ahead. A break before scanPos means no
         // separator fit, so the line is cut at the first char that overflows and the word is
         // split.
         if (breakpos == scanPos) scanPos++;
         else if (breakpos < scanPos) {
         scanPos = i;
         }
         else scanPos = breakpos;
      }
      return scanPos;
   }
   /**
    * Draws each line one font height plus one pixel below the last and returns the y under the
    * final line. Call reset to draw the text again.
    */
   public int drawText(Graphics graphics, int x, int y, int anchor) {
      int lineHeight = font.getHeight() + 1;
      while (this.hasMoreElements()) {
         graphics.drawString((String)this.nextElement(), x, y, anchor);
         y = y + lineHeight;
      }
      return y;
   }
   public void reset() {
      lineStart = 0;
      scanPos = 0;
   }
}
