/*
 * Stand-in for JClass BWT's Border (JClass BWT is a widget library that no registry serves):
 * draws a raised or sunken border in shades of the background colour.
 */
package jclass.base;

import java.awt.Color;
import java.awt.Graphics;

public class Border {

  /** Border types: IN draws the border sunken, OUT raised. */
  public static final int IN = 3;
  public static final int OUT = 4;

  /**
   * Draws a border of the given thickness inside the rectangle. The lit edges take a brighter
   * shade of the background, the shaded edges the given shadow colour or, when it is null, a
   * darker shade of the background.
   */
  public static void draw(Graphics gc, int type, int thickness, int x, int y, int width,
                          int height, Color background, Color shadow) {
    Color light = background.brighter();
    Color dark = (shadow != null) ? shadow : background.darker();
    if (type == IN) {
      Color c = light;
      light = dark;
      dark = c;
    }
    for (int i = 0; i < thickness; i++) {
      int x2 = x + width - 1 - i;
      int y2 = y + height - 1 - i;
      gc.setColor(light);
      gc.drawLine(x + i, y + i, x2, y + i);
      gc.drawLine(x + i, y + i, x + i, y2);
      gc.setColor(dark);
      gc.drawLine(x + i, y2, x2, y2);
      gc.drawLine(x2, y + i, x2, y2);
    }
  }
}
