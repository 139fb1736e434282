/*
 * Stand-in for JClass BWT's JCComponent (JClass BWT is a widget library that no registry serves):
 * a component drawn inside a margin kept for a highlight and a border.
 */
package jclass.bwt;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;

public class JCComponent extends Canvas {

  public int getHighlightThickness() {
    return 1;
  }

  public int getBorderThickness() {
    return 2;
  }

  /** The metrics of the component's font, or of the dialog font while it has none. */
  FontMetrics metrics() {
    Font f = getFont();
    return getFontMetrics(f != null ? f : new Font("Dialog", Font.PLAIN, 12));
  }
}
