/*
 * Stand-in for JClass BWT's JCTabManager (JClass BWT is a widget library that no registry
 * serves): a row of tabs on top of a TabPageArea; a click on a tab shows its page.
 */
package jclass.bwt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.util.Vector;

public class JCTabManager extends JCContainer implements JCActionListener {

  private Panel tabs = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
  private TabPageArea pageArea = new TabPageArea(this);
  private Vector<Component> pages = new Vector<Component>();
  private int current = -1;

  public JCTabManager() {
    setLayout(new BorderLayout());
    add(tabs, BorderLayout.NORTH);
    add(pageArea, BorderLayout.CENTER);
  }

  /** Adds a tab for the page; the first page added is shown at once. */
  public void addPage(String label, Component page) {
    JCButton tab = new JCButton(label, null, 0);
    tab.setActionCommand(Integer.toString(pages.size()));
    tab.addActionListener(this);
    tabs.add(tab);
    pages.addElement(page);
    pageArea.addPage(page);
    if (current < 0)
      showTab(0);
  }

  public void actionPerformed(JCActionEvent e) {
    showTab(Integer.parseInt(e.getActionCommand()));
  }

  private void showTab(int index) {
    current = index;
    pageArea.showPage(pages.elementAt(index));
  }

  public JCComponent getTab(int index) {
    if (index < 0 || index >= tabs.getComponentCount())
      return null;
    return (JCComponent)tabs.getComponent(index);
  }

  public int getCurrentTab() {
    return current;
  }

  /** Tabs are on top: side 1. */
  public int getTabSide() {
    return 1;
  }
}
