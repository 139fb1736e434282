/*
 * Builds a modal preferences dialog showing application settings read from the JCards frame and
 * database settings read from the DBDef singleton, spread over three tabs. The settings are
 * written back only when OK is pressed. The constructor loads every current value into checkboxes,
 * choices and a multi-select list; actionPerformed then copies all those widget states to the
 * JCards and DBDef setters in one pass. OK, Cancel and the window close box all end in close(), so
 * the dialog is hidden and disposed in each case. Size hints defer to the parent frame, with a
 * fixed preferred size outside PDA mode.
 */
package nrs.jcards;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;
import jclass.bwt.JCTabManager;

public class PrefDialog extends Dialog implements JCActionListener {

  /**
   * Parent frame: the source of the application flags, icons and size hints, and the target of the
   * application setters.
   */
  private JCards jcards;
  private Choice dateChoice;
  private Choice sortChoice;
  private Choice sortDir;
  private Checkbox todayCB;
  private Checkbox confirmSaveCB;
  private Checkbox openLastCB;
  private Checkbox autoEditCB;
  private Checkbox wrapCB;
  private Checkbox showLabelsCB;
  private List visList;

  /**
   * Date patterns offered in the Date format choice, in this order; the chosen string itself is
   * passed to DBDef.setDateFormat.
   */
  public final static String[] dateFormats = {"dd/MM/yyyy",
                                              "dd/MM/yyyy HH:mm",
                                              "dd/MM/yy",
                                              "dd/MM/yy HH:mm",
                                              "MM/dd/yyyy",
                                              "MM/dd/yyyy HH:mm",
                                              "MM/dd/yy",
                                              "MM/dd/yy HH:mm",
                                              "yyyy",
                                              "dd MMM yyyy",
                                              "dd MMM yyyy HH:mm",
                                              "HH:mm"};

  public PrefDialog(JCards pm) {
    super(pm, "Preferences", true);
    jcards = pm;
    setLayout(new BorderLayout());

    // Action commands are set explicitly so actionPerformed can tell the buttons apart by "OK" and
    // "Cancel".
    JCButton ok = new JCButton("OK", pm.getImage(JCards.ICON_OK), 1);
    ok.setActionCommand("OK");
    ok.addActionListener(this);
    JCButton cancel = new JCButton("Cancel", pm.getImage(JCards.ICON_CANCEL), 1);
    cancel.setActionCommand("Cancel");
    cancel.addActionListener(this);
    Panel p = new Panel(new FlowLayout(FlowLayout.LEADING, 1, 0));
    p.add(ok);
    p.add(cancel);
    add(p, BorderLayout.NORTH);

    JCTabManager tabMan = new JCTabManager();

    DBDef def = DBDef.getInstance();
    GridBagLayout gbl = new GridBagLayout();
    // gbcLabel and gbcComp are shared by all three panels and changed between rows, so each row's
    // constraints depend on what earlier rows left in them; a label takes one cell and its
    // component ends the row.
    GridBagConstraints gbcLabel = new GridBagConstraints();
    gbcLabel.anchor = GridBagConstraints.WEST;
    gbcLabel.fill = GridBagConstraints.NONE;
    gbcLabel.weightx = 0.0D;
    gbcLabel.weighty = 0.0D;
    gbcLabel.gridwidth = 1;
    gbcLabel.insets = new Insets(2, 2, 2, 5);
    /* GridBagConstraints used for components in same row as gbcLabel
     * components. In addition to the spacing in gbcLabel the components
     * fill the available horizontal space and are the last row component.
     */
    GridBagConstraints gbcComp = new GridBagConstraints();
    gbcComp.anchor = GridBagConstraints.WEST;
    gbcComp.fill = GridBagConstraints.HORIZONTAL;
    gbcComp.weightx = 1.0D;
    gbcComp.weighty = 0.0D;
    gbcComp.gridwidth = GridBagConstraints.REMAINDER;
    gbcComp.insets = new Insets(2, 2, 2, 2);

    Panel appPanel = new Panel(gbl);

    Label l = new Label("Save confirm:");
    gbl.setConstraints(l, gbcLabel);
    appPanel.add(l);
    confirmSaveCB = new Checkbox();
    confirmSaveCB.setState(jcards.isSaveConfirmation());
    gbl.setConstraints(confirmSaveCB, gbcComp);
    appPanel.add(confirmSaveCB);

    l = new Label("Load last file:");
    gbl.setConstraints(l, gbcLabel);
    appPanel.add(l);
    openLastCB = new Checkbox();
    openLastCB.setState(jcards.isOpenLastFile());
    gbl.setConstraints(openLastCB, gbcComp);
    appPanel.add(openLastCB);

    l = new Label("Auto edit cards:");
    gbl.setConstraints(l, gbcLabel);
    appPanel.add(l);
    autoEditCB = new Checkbox();
    autoEditCB.setState(jcards.isAutoEdit());
    gbl.setConstraints(autoEditCB, gbcComp);
    appPanel.add(autoEditCB);

    l = new Label("Word wrap:");
    // The last row of a panel gets weighty 1 and NORTHWEST anchoring, so extra height collects in
    // that row and the rows above stay packed at the top; the next panel resets these to 0 and
    // WEST.
    gbcLabel.weighty = 1.0D;
    gbcLabel.anchor = GridBagConstraints.NORTHWEST;
    gbl.setConstraints(l, gbcLabel);
    appPanel.add(l);
    wrapCB = new Checkbox();
    wrapCB.setState(jcards.isWordWrap());
    gbcComp.weighty = 1.0D;
    gbcComp.anchor = GridBagConstraints.NORTHWEST;
    gbl.setConstraints(wrapCB, gbcComp);
    appPanel.add(wrapCB);
    // add panel to the first tab
    tabMan.addPage("Application", appPanel);

    // A fresh layout for the database page, since a GridBagLayout keeps constraints per component.
    gbl = new GridBagLayout();
    Panel dbPanel = new Panel(gbl);

    l = new Label("Date format:");
    gbcLabel.weighty = 0.0D;
    gbcLabel.anchor = GridBagConstraints.WEST;
    gbl.setConstraints(l, gbcLabel);
    dbPanel.add(l);
    dateChoice = new Choice();
    for (int i = 0; i < dateFormats.length; i++)
      dateChoice.add(dateFormats[i]);
    dateChoice.select(def.getDateFormat());
    gbcComp.weighty = 0.0D;
    gbcComp.anchor = GridBagConstraints.WEST;
    gbl.setConstraints(dateChoice, gbcComp);
    dbPanel.add(dateChoice);

    l = new Label("Use today as date:");
    gbl.setConstraints(l, gbcLabel);
    dbPanel.add(l);
    todayCB = new Checkbox();
    todayCB.setState(def.isDatePrepopulated());
    gbl.setConstraints(todayCB, gbcComp);
    dbPanel.add(todayCB);

    l = new Label("Show field labels:");
    gbl.setConstraints(l, gbcLabel);
    dbPanel.add(l);
    showLabelsCB = new Checkbox();
    showLabelsCB.setState(def.displayFieldNames());
    gbl.setConstraints(showLabelsCB, gbcComp);
    dbPanel.add(showLabelsCB);

    l = new Label("Sort on:");
    gbl.setConstraints(l, gbcLabel);
    dbPanel.add(l);
    sortChoice = new Choice();
    Vector v = def.getFieldDefs();
    Enumeration en = v.elements();
    while (en.hasMoreElements()) {
      FieldDef fd = (FieldDef)en.nextElement();
      sortChoice.add(fd.getName());
    }
    // With no sort field the choice stays on its first item, so pressing OK saves that first field
    // as the sort field.
    String sortField = def.getSortField();
    if (sortField != null) sortChoice.select(sortField);
    gbl.setConstraints(sortChoice, gbcComp);
    dbPanel.add(sortChoice);

    l = new Label("Sort direction:");
    gbcLabel.weighty = 1.0D;
    gbcLabel.anchor = GridBagConstraints.NORTHWEST;
    gbl.setConstraints(l, gbcLabel);
    dbPanel.add(l);
    sortDir = new Choice();
    sortDir.add("Ascending");
    sortDir.add("Descending");
    // Ascending is index 0 and Descending index 1; actionPerformed saves getSelectedIndex, so the
    // direction is stored as that index.
    sortDir.select(def.getSortDirection());
    gbcComp.weighty = 1.0D;
    gbcComp.anchor = GridBagConstraints.NORTHWEST;
    gbl.setConstraints(sortDir, gbcComp);
    dbPanel.add(sortDir);

    // The database page is wrapped in a ScrollPane so its rows can be scrolled when the dialog is
    // small.
    ScrollPane sp = new ScrollPane();
    sp.add(dbPanel);
    tabMan.addPage("Database", sp);

    // Reuses the database page's layout object and the constraints as the sort-direction row left
    // them, so the label and list here get weighty 1 and NORTHWEST anchoring.
    Panel visPanel = new Panel(gbl);

    l = new Label("Visible fields:");
    gbl.setConstraints(l, gbcLabel);
    visPanel.add(l);
    // Six visible rows with multiple selection allowed; items follow getFieldNames order, so a
    // field's position in fieldNames is its list index.
    visList = new List(6, true);
    Vector fieldNames = def.getFieldNames();
    en = fieldNames.elements();
    while (en.hasMoreElements())
      visList.add((String)en.nextElement());
    Vector visFields = def.getVisibleFields();
    if (visFields != null) {
      en = visFields.elements();
      while (en.hasMoreElements()) {
        // Each visible field name is mapped back to its list row through its index in fieldNames.
        int index = fieldNames.indexOf(en.nextElement());
        visList.select(index);
      }
    }
    gbl.setConstraints(visList, gbcComp);
    visPanel.add(visList);

    tabMan.addPage("Vis fields", visPanel);

    add(tabMan, BorderLayout.CENTER);

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        close();
      }
    });
  }

  /**
   * Any command other than OK, that is Cancel, closes without applying anything; on OK every
   * widget is written back, changed or not.
   */
  public void actionPerformed(JCActionEvent ae) {
    String cmd = ae.getActionCommand();
    if (cmd.equals("OK")) {
      jcards.setSaveConfirmation(confirmSaveCB.getState());
      jcards.setOpenLastFile(openLastCB.getState());
      jcards.setAutoEdit(autoEditCB.getState());
      jcards.setWordWrap(wrapCB.getState());

      DBDef def = DBDef.getInstance();
      def.setDateFormat(dateChoice.getSelectedItem());
      def.setDatePrepopulated(todayCB.getState());
      // The selected names come back as a String array in list order.
      def.setVisibleFields(visList.getSelectedItems());
      def.setSortCriteria(sortChoice.getSelectedItem(),
                          sortDir.getSelectedIndex());
      def.setDisplayFieldNames(showLabelsCB.getState());
    }
    close();
  }

  /**
   * Shared ending for OK, Cancel and window closing.
   */
  final void close() {
    setVisible(false);
    dispose();
  }

  public Dimension getMaximumSize() {
    return jcards.getMaximumSize();
  }

  /**
   * In PDA mode the dialog takes the parent frame's preferred size; otherwise it asks for 350 by
   * 320 pixels.
   */
  public Dimension getPreferredSize() {
    if (JCards.pda)
      return jcards.getPreferredSize();
    else
      return new Dimension(350, 320);
  }
}
