/*
 * Stand-in for JClass BWT's JCVector (JClass BWT is a widget library that no registry serves):
 * a plain Vector with the constructor that JCards calls.
 */
package jclass.util;

import java.util.Vector;

public class JCVector extends Vector<Object> {

  public JCVector(int initialCapacity) {
    super(initialCapacity);
  }
}
