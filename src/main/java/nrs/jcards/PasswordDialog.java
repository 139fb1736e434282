/*
 * Prompts for a password in a modal dialog with masked input and hands the entered text to
 * JCards.setPassword. With verify on, a second field must match the first before the password is
 * accepted; a mismatch shows a warning and leaves the dialog open. Pressing Enter in the last
 * field runs the same OK handling through keyReleased. Cancel closes without changing the
 * password.
 */
package nrs.jcards;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class PasswordDialog extends Dialog implements ActionListener, KeyListener {

  private JCards jcards = null;
  /**
   * passTF2 is created even when verify is off; it is then never added and reads as empty.
   */
  private TextField passTF1 = new TextField(10);
  private TextField passTF2 = new TextField(10);
  private boolean verify = true;

  public PasswordDialog(JCards pm, String title, String current, boolean verify) {
    super(pm, title, true);
    jcards = pm;
    this.verify = verify;
    // Three grid rows with the confirmation field, two without; each row holds a label and its
    // field, and OK and Cancel share the last row.
    if (verify)
      setLayout(new GridLayout(3, 2, 2, 2));
    else
      setLayout(new GridLayout(2, 2, 2, 2));
    add(new Label("Enter password:"));

    passTF1.setEchoChar('*');
    // Enter is listened for only on the last password field: passTF1 alone without verify, passTF2
    // with it.
    if (!verify) passTF1.addKeyListener(this);
    // passTF1 is prefilled only for a non-empty current password, while passTF2 is prefilled for
    // any non-null one.
    if (current != null && current.length() > 0) passTF1.setText(current);
    add(passTF1);

    if (verify) {
      add(new Label("Reenter password:"));
      passTF2.setEchoChar('*');
      passTF2.addKeyListener(this);
      if (current != null) passTF2.setText(current);
      add(passTF2);
    }
    Button ok = new Button("OK");
    ok.addActionListener(this);
    add(ok);
    Button cancel = new Button("Cancel");
    cancel.addActionListener(this);
    add(cancel);
  }

  public void actionPerformed(ActionEvent e) {
    String ac = e.getActionCommand();
    if (ac.equals("OK")) {
      String pass1 = passTF1.getText();
      String pass2 = passTF2.getText();
      if (verify) {
        // Returning here skips the close, so the user can retype both fields.
        if (!pass1.equals(pass2)) {
          jcards.info("Incorrect password", JCards.DIALOG_WARN,
                      "Passwords don't match");
          return;
        }
        else
          jcards.setPassword(pass1);
      }
      else
        jcards.setPassword(pass1);
    }
    setVisible(false);
    dispose();
  }

  public void keyPressed(KeyEvent e) {
  }

  // trigger the same action as if OK button pressed
  public void keyReleased(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      // A synthetic event with "OK" as its command routes through actionPerformed's OK branch,
      // including the match check.
      ActionEvent ae = new ActionEvent(this, 0, "OK");
      actionPerformed(ae);
    }
  }

  public void keyTyped(KeyEvent e) {
  }
}
