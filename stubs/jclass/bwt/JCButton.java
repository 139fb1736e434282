/*
 * Stand-in for JClass BWT's JCButton (JClass BWT is a widget library that no registry serves):
 * a push button showing its image and, when it has one, its label. A click sends a
 * JCActionEvent with the button's action command to each listener.
 */
package jclass.bwt;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import jclass.base.Border;

public class JCButton extends JCComponent {

  private static final int GAP = 4;

  private String label;
  private Image image;
  private String command;
  private boolean pressed = false;
  private Vector<JCActionListener> listeners = new Vector<JCActionListener>();

  /**
   * @param label the text shown beside the image, or null for none
   * @param image the image shown, or null for none
   * @param style taken as the library's callers pass it; the stand-in draws every button alike
   */
  public JCButton(String label, Image image, int style) {
    this.label = label;
    this.image = image;
    command = label;
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
  }

  public void setActionCommand(String command) {
    this.command = command;
  }

  public void addActionListener(JCActionListener l) {
    listeners.addElement(l);
  }

  public Dimension getPreferredSize() {
    FontMetrics fm = metrics();
    int w = 0, h = 0;
    if (image != null) {
      w = Math.max(0, image.getWidth(this));
      h = Math.max(0, image.getHeight(this));
    }
    if (label != null) {
      w += (w > 0 ? GAP : 0) + fm.stringWidth(label);
      h = Math.max(h, fm.getHeight());
    }
    int margin = 2 * (getHighlightThickness() + getBorderThickness() + GAP / 2);
    return new Dimension(w + margin, h + margin);
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    FontMetrics fm = metrics();
    int hl = getHighlightThickness();
    Border.draw(g, pressed ? Border.IN : Border.OUT, getBorderThickness(), hl, hl,
                d.width - 2 * hl, d.height - 2 * hl, getBackground(), null);
    int iw = (image != null) ? Math.max(0, image.getWidth(this)) : 0;
    int lw = (label != null) ? fm.stringWidth(label) : 0;
    int x = (d.width - iw - lw - (iw > 0 && lw > 0 ? GAP : 0)) / 2;
    if (image != null) {
      g.drawImage(image, x, (d.height - Math.max(0, image.getHeight(this))) / 2, this);
      x += iw + GAP;
    }
    if (label != null) {
      g.setColor(getForeground());
      g.drawString(label, x, (d.height + fm.getAscent() - fm.getDescent()) / 2);
    }
  }

  /** A press sinks the button; a release over it raises it and sends the action. */
  protected void processMouseEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      pressed = true;
      repaint();
    } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
      boolean fire = pressed && contains(e.getPoint());
      pressed = false;
      repaint();
      if (fire) {
        JCActionEvent ae = new JCActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        for (JCActionListener l : new Vector<JCActionListener>(listeners))
          l.actionPerformed(ae);
      }
    }
    super.processMouseEvent(e);
  }
}
