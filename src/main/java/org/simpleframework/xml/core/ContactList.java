/*
 * Abstract ordered list of contacts, which only a subclass can instantiate.
 */
package org.simpleframework.xml.core;

import java.util.ArrayList;

abstract class ContactList extends ArrayList<Contact> {
   protected ContactList() {
      super();
   }
}
