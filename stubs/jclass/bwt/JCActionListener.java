/*
 * Stand-in for JClass BWT's JCActionListener (JClass BWT is a widget library that no registry
 * serves): told when a button or a list row is activated.
 */
package jclass.bwt;

import java.util.EventListener;

public interface JCActionListener extends EventListener {

  public void actionPerformed(JCActionEvent e);
}
