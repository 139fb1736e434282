/*
 * Stand-in for JClass BWT's JCActionEvent (JClass BWT is a widget library that no registry
 * serves): an AWT event carrying the action command of the button or list that sent it.
 */
package jclass.bwt;

import java.awt.AWTEvent;

public class JCActionEvent extends AWTEvent {

  private String command;

  public JCActionEvent(Object source, int id, String command) {
    super(source, id);
    this.command = command;
  }

  public String getActionCommand() {
    return command;
  }
}
