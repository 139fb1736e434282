package nrs.jcards;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jclass.bwt.JCButton;

/**
 * Drives JCards as a user would: commands and clicks go through the AWT event queue, and the
 * modal dialogs they open are found among the showing windows and answered.
 */
class UI {

  static final File HOME = new File(System.getProperty("user.home"));

  /** A JCards window over an empty DBDef, its preferences file removed. */
  static JCards start() throws Exception {
    for (Window w : Window.getWindows())
      w.dispose();
    idle();
    new File(HOME, ".jca").mkdirs();
    new File(HOME, ".jca/jca.properties").delete();
    DBDef def = DBDef.getInstance();
    def.deleteObservers();
    def.setSortCriteria("", Cards.SORT_ASCENDING);
    def.reset();
    JCards jc = new JCards(null);
    jc.setSaveConfirmation(false);
    jc.pack();
    jc.setVisible(true);
    waitFor(jc::isShowing);
    return jc;
  }

  static void command(JCards jc, String cmd) {
    EventQueue.invokeLater(() -> jc.actionPerformed(
      new ActionEvent(jc, ActionEvent.ACTION_PERFORMED, cmd)));
  }

  static void waitFor(BooleanSupplier condition) throws Exception {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
      Thread.sleep(50);
    assertTrue("waited in vain", condition.getAsBoolean());
  }

  /** The showing dialog with this title. */
  static Dialog dialog(String title) throws Exception {
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle()))
          return (Dialog)w;
      Thread.sleep(50);
    }
    fail("no dialog " + title);
    return null;
  }

  /** Waits until the event queue has run what was posted. */
  static void flush() throws Exception {
    EventQueue.invokeAndWait(() -> { });
  }

  /** Waits until no dialog shows and the event queue has run what was posted. */
  static void idle() throws Exception {
    waitFor(() -> {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isShowing())
          return false;
      return true;
    });
    flush();
  }

  static <T extends Component> List<T> all(Container c, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child))
        found.add(type.cast(child));
      if (child instanceof Container)
        found.addAll(all((Container)child, type));
    }
    return found;
  }

  static <T extends Component> T get(Container c, Class<T> type, int index) {
    return all(c, type).get(index);
  }

  static Button button(Container c, String label) {
    for (Button b : all(c, Button.class))
      if (label.equals(b.getLabel()))
        return b;
    fail("no button " + label);
    return null;
  }

  static void press(Container c, String label) {
    press(button(c, label));
  }

  /** A click: an action for an AWT button, a press and a release for any other component. */
  static void press(Component c) {
    if (c instanceof Button)
      post(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ((Button)c).getActionCommand()));
    else
      click(c, 2, 2, 1);
  }

  static void click(Component c, int x, int y, int count) {
    long now = System.currentTimeMillis();
    post(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, 0, x, y, count, false,
                        MouseEvent.BUTTON1));
    post(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, count, false,
                        MouseEvent.BUTTON1));
  }

  /** Chooses an item as a user would, telling the item listeners. */
  static void choose(java.awt.Choice ch, String item) {
    ch.select(item);
    post(new ItemEvent(ch, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
  }

  static void post(java.awt.AWTEvent e) {
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
  }

  /** Answers the next dialog with this title by pressing its button, and waits it out. */
  static void answer(String title, String button) throws Exception {
    Dialog d = dialog(title);
    press(d, button);
    waitFor(() -> !d.isShowing());
  }

  /** Closes the "Save to file" dialog with no file chosen, as Cancel does. */
  static void cancelSave() throws Exception {
    java.awt.FileDialog save = (java.awt.FileDialog)dialog("Save to file");
    save.setFile(null);
    save.setVisible(false);
    idle();
  }

  /** Adds a field through an open fields dialog; the field dialog is left to the caller. */
  static Dialog addField(Dialog fields, String name, int type, String category) throws Exception {
    press(get(fields, JCButton.class, 0));
    Dialog nfd = dialog("Add field");
    get(nfd, java.awt.TextField.class, 0).setText(name);
    List<java.awt.Choice> choices = all(nfd, java.awt.Choice.class);
    choices.get(0).select(type);
    if (category != null)
      choices.get(1).select(category);
    press(get(nfd, JCButton.class, 0));
    return nfd;
  }

  /** Fields String "Name" (mandatory), Integer "Age", Memo "Notes", Category "Kind" over
   *  the category "Kinds" (Red, Blue), set straight into DBDef. */
  static void define() {
    DBDef def = DBDef.getInstance();
    java.util.Vector<String> kinds = new java.util.Vector<String>();
    kinds.add("Red");
    kinds.add("Blue");
    def.setCategory("Kinds", kinds);
    FieldDef name = new FieldDef(FieldDef.STRING, "Name");
    name.setMandatory(true);
    def.addFieldDef(name);
    def.addFieldDef(new FieldDef(FieldDef.INTEGER, "Age"));
    def.addFieldDef(new FieldDef(FieldDef.MEMO, "Notes"));
    FieldDef kind = new FieldDef(FieldDef.CATEGORY, "Kind");
    kind.setCategory("Kinds");
    def.addFieldDef(kind);
  }

  static Card card(String name, Integer age, String notes, String kind) {
    Card c = new Card();
    c.addValue("Name", name);
    if (age != null)
      c.addValue("Age", age);
    if (notes != null)
      c.addValue("Notes", notes);
    if (kind != null)
      c.addValue("Kind", kind);
    return c;
  }

  /** The names of the cards in the order listed. */
  static List<String> names(JCards jc) {
    List<String> names = new ArrayList<String>();
    for (Object row : jc.getCards().getRowEntries())
      names.add((String)((java.util.Vector)row).elementAt(0));
    return names;
  }

  static CardsList list(JCards jc) {
    return get(jc, CardsList.class, 0);
  }
}
