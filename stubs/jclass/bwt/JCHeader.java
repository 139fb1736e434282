/*
 * Stand-in for the header of JClass BWT's JCMultiColumnList (JClass BWT is a widget library that
 * no registry serves): one button per column, as wide as its column, whose action command is the
 * column's name.
 */
package jclass.bwt;

import java.awt.Dimension;
import java.util.Vector;

public class JCHeader extends JCContainer {

  /** The width of each column in pixels; a new column starts 100 pixels wide. */
  int[] widths = new int[0];
  private Vector<JCActionListener> listeners = new Vector<JCActionListener>();

  JCHeader() {
    setLayout(null);
  }

  /** The listener hears the clicks on the column buttons, now and after they are replaced. */
  public void addActionListener(JCActionListener l) {
    listeners.addElement(l);
    for (int i = 0; i < getComponentCount(); i++)
      ((JCButton)getComponent(i)).addActionListener(l);
  }

  void setLabels(String[] labels) {
    removeAll();
    for (int i = 0; i < labels.length; i++) {
      JCButton b = new JCButton(labels[i], null, 0);
      b.setActionCommand(labels[i]);
      for (int j = 0; j < listeners.size(); j++)
        b.addActionListener(listeners.elementAt(j));
      add(b);
    }
    setColumns(labels.length);
  }

  /** Keeps the width of each column that stays. */
  void setColumns(int count) {
    int[] w = new int[count];
    for (int i = 0; i < count; i++)
      w[i] = (i < widths.length) ? widths[i] : 100;
    widths = w;
  }

  public void doLayout() {
    int x = 0;
    for (int i = 0; i < getComponentCount(); i++) {
      int w = (i < widths.length) ? widths[i] : 0;
      getComponent(i).setBounds(x, 0, w, getSize().height);
      x += w;
    }
  }

  public Dimension getPreferredSize() {
    int h = 0;
    for (int i = 0; i < getComponentCount(); i++)
      h = Math.max(h, getComponent(i).getPreferredSize().height);
    return new Dimension(0, h);
  }
}
