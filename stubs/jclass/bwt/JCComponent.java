/*
 * Stand-in for JClass BWT's JCComponent (JClass BWT is a widget library that no registry serves):
 * a component drawn inside a margin kept for a highlight and a border.
 */
package jclass.bwt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.SystemColor;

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

  /** The background to draw on, the system control colour while none is set. */
  Color background() {
    Color bg = getBackground();
    return bg != null ? bg : SystemColor.control;
  }
}
