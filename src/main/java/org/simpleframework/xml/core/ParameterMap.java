package org.simpleframework.xml.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keys map to parameters; iteration and getAll follow insertion order because this is a
 * LinkedHashMap.
 */
class ParameterMap extends LinkedHashMap<Object, Parameter> implements Iterable<Parameter> {

   public ParameterMap() {}

   public Iterator<Parameter> iterator() {
      return values().iterator();
   }

   public Parameter get(int index) {
      // Each call copies all values into a new list, so indexed access costs linear time; an
      // out-of-range index throws.
      return getAll().get(index);
   }
   
   /**
    * This is used to return a list of all parameter values. To iterate 
    * over a parameter map this method should be used as it supports
    * traversal of parameters in a given order.
    * 
    * @return this returns parameters in the order they were added
    */
   public List<Parameter> getAll(){
      Collection<Parameter> list = values();

      // An empty map returns the shared immutable empty list, so callers must not add to the
      // result.
      if(!list.isEmpty()) {
         return new ArrayList<Parameter>(list);
      }
      return Collections.emptyList();      
   }
}
