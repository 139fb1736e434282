/*
 * Stand-in for JClass BWT's JCContainer (JClass BWT is a widget library that no registry serves):
 * a panel with settable insets whose painting starts with paintInterior.
 */
package jclass.bwt;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

public class JCContainer extends Panel {

  private Insets insets = new Insets(0, 0, 0, 0);

  public void setInsets(Insets insets) {
    this.insets = insets;
  }

  public Insets getInsets() {
    return insets;
  }

  public void paint(Graphics gc) {
    paintInterior(gc);
    super.paint(gc);
  }

  /** Draws what lies under the children; nothing here. */
  public void paintInterior(Graphics gc) {
  }
}
