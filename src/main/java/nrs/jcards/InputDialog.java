package nrs.jcards;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

/**
 * Displays a dialog asking for text input from the user.
 *
 */
public class InputDialog {
  /**
   * Static so the anonymous button listeners can reach them; each call replaces both.
   */
  private static Dialog d = null;
  private static TextField input = null;

  /**
   * Display a question for the user to input a response to.
   *
   * @param pm Parent frame, used to determine where to display this dialog.
   * @param title Dialog title
   * @param question Question to ask
   * @param defaultVal Initial text of the input field, may be null
   * @return User response.
   */
  static public String showInputDialog(JCards pm, String title, String question,
                                       String defaultVal) {
    // Modal, so setVisible(true) below does not return until a button hides the dialog.
    d = new Dialog(pm, title, true);
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    d.setLayout(gbl);

    Label l = new Label(question);
    gbc.insets = new Insets(5, 5, 5, 5);
    gbl.setConstraints(l, gbc);
    d.add(l);

    input = new TextField(10);
    if (defaultVal != null)
      input.setText(defaultVal);

    // REMAINDER ends the row, so the question and field share the first row and the buttons start
    // a new one.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(input, gbc);
    d.add(input);

    JCButton ok = new JCButton("OK", pm.getImage(JCards.ICON_OK), 1);
    ok.addActionListener(new JCActionListener() {
      public void actionPerformed(JCActionEvent e) {
        d.setVisible(false);
      }
    });
    // Reset to 1 so OK does not end the row; Cancel then ends it.
    gbc.gridwidth = 1;
    gbl.setConstraints(ok, gbc);
    d.add(ok);

    JCButton cancel = new JCButton("Cancel", pm.getImage(JCards.ICON_CANCEL), 1);
    cancel.addActionListener(new JCActionListener() {
      public void actionPerformed(JCActionEvent e) {
        // Clearing the text makes Cancel return an empty string, which the caller cannot tell from
        // an empty OK entry.
        input.setText(null);
        d.setVisible(false);
      }
    });
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(cancel, gbc);
    d.add(cancel);

    d.pack();
    pm.centreWindow(d);
    input.requestFocus();  // taken by the field when the dialog shows
    d.setVisible(true);  // blocks until the dialog is hidden
    // Read before dispose, since the field goes away with the dialog.
    String ret = input.getText();
    d.dispose();
    return ret;
  }

  /**
   * Display a question for the user to input a response to. Doesn't include default value.
   *
   * @param pm Parent frame, used to determine where to display this dialog.
   * @param title Dialog title
   * @param question Question to ask
   * @return User response.
   */
  static public String showInputDialog(JCards pm, String title, String question) {
    return showInputDialog(pm, title, question, null);
  }
}
