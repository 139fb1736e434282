/*
 * Stand-in for JClass BWT's JCMultiColumnList (JClass BWT is a widget library that no registry
 * serves): rows of cells in columns under a header of one button per column, with a scrollbar
 * when the rows don't fit. A click selects a row; a double-click sends a JCActionEvent whose
 * source is the list.
 */
package jclass.bwt;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class JCMultiColumnList extends JCContainer implements AdjustmentListener {

  private Vector<Object> items = new Vector<Object>();
  private int selected = -1;
  private boolean autoSelect = false;
  private boolean batched = false;
  private Vector<JCActionListener> listeners = new Vector<JCActionListener>();
  private JCHeader header = new JCHeader();
  private Rows rows = new Rows();
  private Scrollbar scroll = new Scrollbar(Scrollbar.VERTICAL);

  public JCMultiColumnList() {
    setLayout(new BorderLayout());
    add(header, BorderLayout.NORTH);
    add(rows, BorderLayout.CENTER);
    add(scroll, BorderLayout.EAST);
    scroll.addAdjustmentListener(this);
  }

  public JCHeader getHeader() {
    return header;
  }

  public void addActionListener(JCActionListener l) {
    listeners.addElement(l);
  }

  /** With auto select on, a click on a row selects it. */
  public void setAutoSelect(boolean autoSelect) {
    this.autoSelect = autoSelect;
  }

  /** While batched, changes are not shown; ending the batch shows them all. */
  public void setBatched(boolean batched) {
    this.batched = batched;
    refresh();
  }

  public void setColumnButtons(String[] labels) {
    header.setLabels(labels);
    refresh();
  }

  public void setNumColumns(int count) {
    header.setColumns(count);
    refresh();
  }

  public int[] getColumnWidths() {
    return (int[])header.widths.clone();
  }

  public void setColumnWidths(int[] widths) {
    header.widths = (int[])widths.clone();
    header.setColumns(header.getComponentCount());
    refresh();
  }

  /** Each item is a row: a Vector of cell values, one per column. */
  public void setItems(Vector rows) {
    items = new Vector<Object>(rows);
    selected = -1;
    refresh();
  }

  /** Inserts the row at pos, or appends it when pos is outside the list. */
  public void addItem(Object row, int pos) {
    if (pos < 0 || pos > items.size())
      pos = items.size();
    items.insertElementAt(row, pos);
    if (selected >= pos)
      selected++;
    refresh();
  }

  public void deleteItem(int index) {
    if (index < 0 || index >= items.size())
      return;
    items.removeElementAt(index);
    if (selected == index)
      selected = -1;
    else if (selected > index)
      selected--;
    refresh();
  }

  /** Deletes the rows from start to end, both included, as far as the list reaches. */
  public void deleteItems(int start, int end) {
    for (int i = Math.min(end, items.size() - 1); i >= start; i--)
      deleteItem(i);
  }

  public int countItems() {
    return items.size();
  }

  public void clear() {
    items.removeAllElements();
    selected = -1;
    refresh();
  }

  /** Selects the row and scrolls it into view; an index outside the list is ignored. */
  public void select(int index) {
    if (index < 0 || index >= items.size())
      return;
    selected = index;
    int first = scroll.getValue();
    int visible = scroll.getVisibleAmount();
    if (index < first)
      scroll.setValue(index);
    else if (index >= first + visible)
      scroll.setValue(index - visible + 1);
    refresh();
  }

  public int getSelectedIndex() {
    return selected;
  }

  public void adjustmentValueChanged(AdjustmentEvent e) {
    rows.repaint();
  }

  public void doLayout() {
    super.doLayout();
    updateScroll();
  }

  private void updateScroll() {
    int visible = Math.max(1, rows.getSize().height / rows.rowHeight());
    scroll.setValues(scroll.getValue(), visible, 0, Math.max(items.size(), visible));
  }

  private void refresh() {
    if (batched)
      return;
    header.invalidate();
    validate();
    updateScroll();
    rows.repaint();
  }

  /** The rows under the header, from the scrollbar's value down. */
  class Rows extends JCComponent {

    Rows() {
      enableEvents(AWTEvent.MOUSE_EVENT_MASK);
      setBackground(Color.white);
    }

    int rowHeight() {
      return metrics().getHeight() + 2;
    }

    public void paint(Graphics g) {
      FontMetrics fm = metrics();
      int h = rowHeight();
      int first = scroll.getValue();
      for (int r = first; r < items.size() && (r - first) * h < getSize().height; r++) {
        int y = (r - first) * h;
        if (r == selected) {
          g.setColor(SystemColor.textHighlight);
          g.fillRect(0, y, getSize().width, h);
          g.setColor(SystemColor.textHighlightText);
        } else
          g.setColor(getForeground());
        Vector row = (Vector)items.elementAt(r);
        int x = 0;
        for (int c = 0; c < header.widths.length; c++) {
          Object cell = (c < row.size()) ? row.elementAt(c) : null;
          if (cell != null) {
            Graphics cg = g.create(x, y, Math.max(0, header.widths[c] - 2), h);
            cg.drawString(cell.toString(), 2, fm.getAscent() + 1);
            cg.dispose();
          }
          x += header.widths[c];
        }
      }
    }

    protected void processMouseEvent(MouseEvent e) {
      int row = scroll.getValue() + e.getY() / rowHeight();
      if (e.getID() == MouseEvent.MOUSE_PRESSED && row < items.size()) {
        if (autoSelect)
          select(row);
        if (e.getClickCount() == 2) {
          JCActionEvent ae = new JCActionEvent(JCMultiColumnList.this,
                                               ActionEvent.ACTION_PERFORMED, null);
          for (JCActionListener l : new Vector<JCActionListener>(listeners))
            l.actionPerformed(ae);
        }
      }
      super.processMouseEvent(e);
    }
  }
}
