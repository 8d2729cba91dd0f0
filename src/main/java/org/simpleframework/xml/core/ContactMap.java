/*
 * Maps arbitrary keys to contacts in insertion order; iterating yields contacts, not keys.
 */
package org.simpleframework.xml.core;

import java.util.Iterator;
import java.util.LinkedHashMap;

class ContactMap extends LinkedHashMap<Object, Contact> implements Iterable<Contact> {

    @Override
    public Iterator<Contact> iterator() {
        return values().iterator();
    }
}
