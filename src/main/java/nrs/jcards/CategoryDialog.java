/*
 * A modal AWT dialog for editing the category lists held by the DBDef singleton: creating,
 * renaming and removing categories, and adding, deleting and reordering the items inside the
 * selected one. Every button sends a string action command into one dispatcher, which calls a
 * helper that first updates DBDef and then mirrors the change in the Choice of category names or
 * the List of items. Choosing a category fires itemStateChanged, which reloads the item list and
 * caches the category's Vector in catItems. moveItemDown reads positions from that cache.
 */
package nrs.jcards;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

public class CategoryDialog extends Dialog
implements ActionListener, ItemListener, JCActionListener {

  /**
   * The owning JCards frame is kept because the image buttons, input prompts and confirmation
   * boxes all go through it.
   */
  public CategoryDialog(JCards jcards, boolean modal) {
    super(jcards, modal);
    this.jcards = jcards;

    // Components must exist before the listeners and action commands below are attached to them.
    initComponents();

    // set action commands
    newButton.setActionCommand("New");
    newButton.addActionListener(this);
    renameButton.setActionCommand("Rename");
    renameButton.addActionListener(this);
    removeButton.setActionCommand("Remove");
    removeButton.addActionListener(this);
    addButton.setActionCommand("Add");
    addButton.addActionListener(this);
    delButton.setActionCommand("Delete");
    delButton.addActionListener(this);
    upButton.setActionCommand("Up");
    upButton.addActionListener(this);
    downButton.setActionCommand("Down");
    downButton.addActionListener(this);
    okButton.setActionCommand("OK");
    okButton.addActionListener(this);

    catNameList.addItemListener(this);

    // populate category list
    catNameList.add("          ");
    DBDef dbdef = DBDef.getInstance();
    Hashtable cats = dbdef.getCategories();
    if(cats != null) {
      // Names are added in Hashtable key order, which is unspecified, so the order of categories
      // can differ between runs.
      Enumeration enumeration = cats.keys();
      while(enumeration.hasMoreElements())
        catNameList.add((String)enumeration.nextElement());
    }

    // add window listener
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
      }
    });
  }

  private void initComponents() {
    catLabel = new Label();
    catNameList = new Choice();
    newButton = new Button();
    renameButton = new Button();
    removeButton = new Button();
    catItemList = new List();
    buttonPanel = new Panel();
    addButton = new JCButton(null, jcards.getImage(JCards.ICON_NEW), 0);
    delButton = new JCButton(null, jcards.getImage(JCards.ICON_DELETE), 0);
    upButton = new JCButton(null, jcards.getImage(JCards.ICON_UP), 0);
    downButton = new JCButton(null, jcards.getImage(JCards.ICON_DOWN), 0);
    okButton = new JCButton(null, jcards.getImage(JCards.ICON_OK), 0);

    // dialog layout
    setLayout(new GridBagLayout());
    setModal(true);
    setTitle("Categories");

    // category list label
    catLabel.setFont(new Font("Dialog", Font.BOLD, 12));
    catLabel.setText("Category:");
    // The GridBag rows are the label and Choice, then the three category buttons, then the item
    // list, then the image-button panel; REMAINDER closes each row.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    add(catLabel, gridBagConstraints);

    // category list
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    add(catNameList, gridBagConstraints);

    // new category button
    newButton.setLabel("New");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    add(newButton, gridBagConstraints);

    // rename category button
    renameButton.setLabel("Rename");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    add(renameButton, gridBagConstraints);

    // remove category button
    removeButton.setLabel("Remove");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    add(removeButton, gridBagConstraints);

    // category item list
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    // RELATIVE makes the item list the next-to-last row, leaving the last row for the button
    // panel, and weighty 1 lets the list take all extra height.
    gridBagConstraints.gridheight = GridBagConstraints.RELATIVE;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.weighty = 1;
    gridBagConstraints.insets = new Insets(5, 2, 5, 2);
    add(catItemList, gridBagConstraints);

    // button panel
    buttonPanel.setLayout(new GridLayout(1, 5, 5, 0));
    buttonPanel.add(addButton);
    buttonPanel.add(delButton);
    buttonPanel.add(upButton);
    buttonPanel.add(downButton);
    buttonPanel.add(okButton);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.insets = new Insets(2, 2, 2, 2);
    add(buttonPanel, gridBagConstraints);

    // pack sizes the dialog from getPreferredSize, which is overridden below.
    pack();
  }

  /**
   * The JCButton events are converted into plain AWT ActionEvents, so image buttons and AWT
   * buttons share the single dispatcher below.
   */
  public void actionPerformed(JCActionEvent e) {
    ActionEvent ae = new ActionEvent(e.getSource(), e.getID(), e.getActionCommand());
    actionPerformed(ae);
  }

  public void actionPerformed(ActionEvent e) {
    String ac = e.getActionCommand();

    // Commands are matched without regard to case against the strings set in the constructor; a
    // renamed command must change in both places.
    if(ac.equalsIgnoreCase("New"))
      newCategory();
    else if(ac.equalsIgnoreCase("Rename"))
      renameCategory();
    else if(ac.equalsIgnoreCase("Remove"))
      deleteCategory();
    else if(ac.equalsIgnoreCase("Add"))
      addItem();
    else if(ac.equalsIgnoreCase("Delete"))
      deleteItem();
    else if(ac.equalsIgnoreCase("Up"))
      moveItemUp();
    else if(ac.equalsIgnoreCase("Down"))
      moveItemDown();
    else if(ac.equalsIgnoreCase("OK")) {
      setVisible(false);
      dispose();
    }
  }

  private void newCategory() {
    String catName = InputDialog.showInputDialog(jcards, "New category", "Name");
    // An empty name from the prompt means nothing is created. Otherwise a fresh empty Vector is
    // registered with DBDef and also cached as catItems, because a programmatic select does not
    // fire itemStateChanged.
    if(catName.length() > 0) {
      catItems = new Vector();
      DBDef.getInstance().setCategory(catName, catItems);
      catNameList.add(catName);
      catNameList.select(catNameList.getItemCount()-1);
    }
  }

  private void renameCategory() {
    String catName = catNameList.getSelectedItem().trim();
    if(catName.length() > 0) {
      String newName = InputDialog.showInputDialog(jcards, "New name", "Category", catName);
      if(newName.length() > 0) {
        DBDef def = DBDef.getInstance();
        // DBDef is renamed first, then the old Choice entry is removed and the new name is
        // appended at the end and selected.
        def.renameCategory(catName, newName);
        catNameList.remove(catName);
        catNameList.add(newName);
        catNameList.select(newName);
      }
    }
  }

  private void deleteCategory() {
    String catName = catNameList.getSelectedItem().trim();
    if(catName.length() > 0) {
      // Only a return of YES goes on to remove the category.
      int ret = jcards.info("Confirm", JCards.DIALOG_CONFIRM, "Are you sure?");
      if(ret == JCards.YES) {
        // removeCategory returns false while a field still depends on the category; in that case
        // the Choice and item list are left untouched and a warning is shown.
        if(DBDef.getInstance().removeCategory(catName)) {
          catNameList.remove(catName);
          catItemList.removeAll();
        } else
          jcards.info("Cannot delete", JCards.DIALOG_WARN, "Field depends on this category");
      }
    }
  }

  private void addItem() {
    String catName = catNameList.getSelectedItem().trim();
    if(catName.length() > 0) {
      String item = InputDialog.showInputDialog(jcards, "New item", "Item");
      if(item.length() > 0) {
        // The item is stored in DBDef under the selected category and appended to the end of the
        // visible list.
        DBDef.getInstance().addCategoryItem(catNameList.getSelectedItem(), item);
        catItemList.add(item);
      }
    }
  }

  private void deleteItem() {
    String item = catItemList.getSelectedItem();
    // A null selection in the item list means no item is selected, and the call does nothing.
    if(item != null) {
      DBDef.getInstance().removeCategoryItem(catNameList.getSelectedItem(), item);
      catItemList.remove(item);
    }
  }

  private void moveItemUp() {
    String item = catItemList.getSelectedItem();
    if(item != null) {
      int pos = catItemList.getSelectedIndex();
      // Example: with the item at position 2, DBDef shifts it by -1, and the list removes it and
      // reinserts it at position 1, which is then reselected; position 0 cannot move up.
      if(pos > 0) {
        DBDef.getInstance().moveCategoryItem(catNameList.getSelectedItem(), item, -1);
        catItemList.remove(pos);
        catItemList.add(item, pos-1);
        catItemList.select(pos-1);
      }
    }
  }

  private void moveItemDown() {
    String item = catItemList.getSelectedItem();
    if(item != null) {
      // The position is looked up in the cached catItems Vector rather than the List. Example:
      // with 3 items, position 1 moves to 2, while position 2, the last, fails the size-1 check
      // and stays put.
      int pos = catItems.indexOf(item);
      if(pos < catItems.size()-1) {
        DBDef.getInstance().moveCategoryItem(catNameList.getSelectedItem(), item, 1);
        catItemList.remove(pos);
        catItemList.add(item, pos+1);
        catItemList.select(pos+1);
      }
    }
  }

  public void itemStateChanged(ItemEvent e) {
    // Selecting the blank placeholder clears the item list. A real name loads its Vector from
    // DBDef, keeps it as catItems and rebuilds the list in Vector order. A null Vector leaves the
    // list as it was.
    String catName = catNameList.getSelectedItem().trim();
    if(catName.length() > 0) {
      catItems = DBDef.getInstance().getCategory(catName);
      if(catItems != null) {
        catItemList.removeAll();
        Enumeration enumeration = catItems.elements();
        while(enumeration.hasMoreElements())
          catItemList.add((String)enumeration.nextElement());
      }
    } else
      catItemList.removeAll();
  }

  public java.awt.Dimension getMaximumSize() {
    return jcards.getMaximumSize();
  }

  public java.awt.Dimension getPreferredSize() {
    // In PDA mode the dialog takes the main window's size; otherwise it uses a fixed 300 by 300.
    if(JCards.pda)
      return jcards.getPreferredSize();
    else
      return new Dimension(300, 300);
  }

  // private stuff
  private JCards jcards = null;
  /**
   * Items of the currently selected category as returned by DBDef. It is set by itemStateChanged
   * and newCategory, and moveItemDown reads it for positions and size.
   */
  private Vector catItems = null;

  // variables declaration
  private Choice catNameList;
  private Label catLabel;
  private JCButton downButton;
  private JCButton addButton;
  private Panel buttonPanel;
  private Button newButton;
  private JCButton okButton;
  private JCButton upButton;
  private JCButton delButton;
  private Button removeButton;
  private Button renameButton;
  /**
   * The items of the selected category, shown in the order DBDef keeps them.
   */
  private List catItemList;
}
