/*
 * Base start-element event whose attributes form its own list; it reports no text value.
 */
package org.simpleframework.xml.stream;

import java.util.ArrayList;

abstract class EventElement extends ArrayList<Attribute> implements EventNode {
   
   public boolean isStart() {
      return true;
   }
   
   public boolean isEnd() {
      return false;
   }

   public boolean isText() {
      return false;
   }

   public String getValue() {
      return null;
   }
   
   /**
    * Returns -1 unless a subclass overrides it.
    */
   public int getLine() {
      return -1;
   } 
}
