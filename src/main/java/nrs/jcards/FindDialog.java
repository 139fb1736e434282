/*
 * Collects search criteria in a modal dialog (search text, a field to search or All, case
 * matching, and whether to search within current results) and passes them to JCards.findCards when
 * Search is pressed. The field list starts with "All", followed by the field names from the DBDef
 * singleton. Searching with empty text does nothing and keeps the dialog open. Otherwise, as with
 * Cancel, the dialog is hidden and disposed after handling.
 */
package nrs.jcards;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Vector;

public class FindDialog extends Dialog implements ActionListener, WindowListener {

  private JCards jcards = null;
  private TextField findText = null;
  private Choice fields = null;
  private Checkbox matchCase = null;
  private Checkbox reFind = null;

  public FindDialog(JCards pm, String ft, String field, boolean mc) {
    super(pm, "Find", true);
    jcards = pm;
    // Five rows of label and control pairs; the last row holds the Search and Cancel buttons.
    setLayout(new GridLayout(5,2,2,2));
    add(new Label("Find:"));
    findText = new TextField(12);
    if (ft!=null) findText.setText(ft);
    add(findText);

    add(new Label("Field:"));
    fields = new Choice();
    fields.add("All");
    Vector fl = DBDef.getInstance().getFieldNames();
    Enumeration en = fl.elements();
    while (en.hasMoreElements())
      fields.add((String)en.nextElement());
    // The passed field name preselects an entry; with null the choice stays on All.
    if (field!=null) fields.select(field);
    add(fields);

    add(new Label("Match case:"));
    matchCase = new Checkbox();
    matchCase.setState(mc);
    add(matchCase);

    add(new Label("Find within results:"));
    // Unlike match case, find-within-results is not taken from the caller and starts unchecked
    // each time.
    reFind = new Checkbox();
    add(reFind);

    Button search = new Button("Search");
    search.addActionListener(this);
    add(search);
    Button cancel = new Button("Cancel");
    cancel.addActionListener(this);
    add(cancel);

    addWindowListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    // Button action commands default to their labels, so only Search reaches findCards; Cancel
    // falls through to closing.
    if (e.getActionCommand().equals("Search")) {
      String find = findText.getText();
      // Returning here skips the close, so the dialog stays up for the user to type something.
      if (find.length()==0) return;  // ignore empty search requests
      jcards.findCards(find,
                       fields.getSelectedItem(),
                       matchCase.getState(),
                       reFind.getState());
    }
    setVisible(false);
    dispose();
  }

  /**
   * Closing the window disposes the dialog without searching.
   */
  public void windowClosing(WindowEvent e) {
    dispose();
  }

  public void windowClosed(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowOpened(WindowEvent e) {}
}
