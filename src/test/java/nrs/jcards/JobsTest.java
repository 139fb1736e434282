/*
 * Drives the card program through its menu commands, dialogs and buttons as a user would, then
 * checks the cards, the field definitions, the list and the saved files, with one test per job.
 * Most tests start from UI.start() or from sample(), issue a command by its menu label, fill a
 * dialog and press a JCButton picked by its index. These indexes tie the tests to the order in
 * which each dialog lays out its buttons, text fields, choices and checkboxes. DBDef.getInstance()
 * is one shared definition, so tests read field names, categories and settings from it after
 * acting through the window. Files are written into a TemporaryFolder.
 */
package nrs.jcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.zip.ZipFile;

import jclass.bwt.JCButton;
import jclass.bwt.JCTabManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One test for each job in shared/JOBS.md, run as a user runs it. */
public class JobsTest {

  /**
   * JUnit creates a fresh folder before each test and deletes it afterwards, so the card, CSV and
   * zip files of one test never meet those of another.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Fields from UI.define and the cards Ann (30, two-line notes, Red) and Bob (20, Blue). */
  static JCards sample() throws Exception {
    JCards jc = UI.start();
    UI.define();
    // Ann's notes hold a line break and Bob's notes are null; the save, export and import tests
    // below rely on both cases.
    jc.getCards().addCard(UI.card("Ann", 30, "two\nlines", "Red"));
    jc.getCards().addCard(UI.card("Bob", 20, null, "Blue"));
    UI.idle();
    return jc;
  }

  /**
   * Reads one entry of a card file as text in the platform charset. The stream is left open
   * because closing a ZipFile closes every stream it handed out, and each caller holds the ZipFile
   * in a try-with-resources block.
   */
  static String entry(ZipFile z, String name) throws Exception {
    return new String(z.getInputStream(z.getEntry(name)).readAllBytes());
  }

  /**
   * Saves the sample to a file, throws away the window and the shared definitions, then starts the
   * program from main with that file as its argument. It checks the window main builds: the title
   * from the file name, four menus, the width from the jca.width system property, nine toolbar
   * components and the two cards read back from disk.
   */
  @Test
  public void start() throws Exception {
    JCards jc = sample();
    File f = tmp.newFile("start.jca");
    jc.cardFile = f;
    UI.command(jc, "Save");
    UI.idle();
    // The old window is disposed and the shared DBDef is cleared of observers and definitions, so
    // everything the new window shows has to come from the saved file and not from state left in
    // memory.
    jc.dispose();
    DBDef.getInstance().deleteObservers();
    DBDef.getInstance().reset();
    System.setProperty("jca.width", "500");
    try {
      // main runs on the event queue, so the test thread stays free to wait for the new frame.
      EventQueue.invokeLater(() -> JCards.main(new String[] {f.getPath()}));
      UI.waitFor(() -> Arrays.stream(Frame.getFrames())
                 .anyMatch(w -> w.isShowing() && "JCards:start.jca".equals(w.getTitle())));
      // Frame.getFrames still returns the disposed jc, so the new window is the showing frame that
      // is not jc.
      JCards main = (JCards)Arrays.stream(Frame.getFrames())
        .filter(w -> w.isShowing() && w != jc).findFirst().get();
      MenuBar bar = main.getMenuBar();
      assertEquals(4, bar.getMenuCount());
      String[] menus = {"File", "Edit", "View", "Help"};
      for (int i = 0; i < menus.length; i++)
        assertEquals(menus[i], bar.getMenu(i).getLabel());
      assertEquals("Help", bar.getMenu(3).getItem(0).getLabel());
      assertEquals(500, main.getWidth());
      // The toolbar is whatever component the window's BorderLayout holds in its North position.
      Container toolbar = (Container)((BorderLayout)main.getLayout()).getLayoutComponent("North");
      assertEquals(9, toolbar.getComponentCount());
      assertEquals(2, main.getCards().size());
      assertEquals(2, UI.list(main).countItems());

      // The View menu: All, then a menu of items for the Category field
      Menu view = bar.getMenu(2);
      assertEquals("Reset find", view.getItem(0).getActionCommand());
      // Item 2 of the View menu is a submenu named after the Category field Kind. Each item's
      // action command joins the field name and a category item as "CAT:field;item", and item 1
      // carries Blue, the second item of Kinds.
      Menu kind = (Menu)view.getItem(2);
      assertEquals("Kind", kind.getLabel());
      assertEquals("CAT:Kind;Blue", kind.getItem(1).getActionCommand());
    } finally {
      System.clearProperty("jca.width");
      JCards.overrideWidth = 0;
    }
  }

  /**
   * Builds fields through the Edit fields dialog and checks reordering, editing, deleting and the
   * mandatory flag. The list marks the first field as "Name*", and the asserts expect that first
   * field to stay mandatory while a field added after an edit is not. With Name, Age, Done, moving
   * index 2 up gives Name, Done, Age; Age at index 2 is renamed Years and keeps its INTEGER type;
   * deleting index 2 then leaves Name, Done before Note is added.
   */
  @Test
  public void defineFields() throws Exception {
    JCards jc = UI.start();
    UI.command(jc, "Fields...");
    Dialog d = UI.dialog("Edit fields");
    String[] names = {"Name", "Age", "Done"};
    int[] types = {FieldDef.STRING, FieldDef.INTEGER, FieldDef.BOOLEAN};
    for (int i = 0; i < names.length; i++) {
      Dialog nfd = UI.addField(d, names[i], types[i], null);
      UI.waitFor(() -> !nfd.isShowing());
    }
    FieldsList list = UI.get(d, FieldsList.class, 0);
    UI.flush();
    assertEquals("Name*", list.getItem(0));

    list.select(2);
    UI.press(UI.get(d, JCButton.class, 3));    // up: Name, Done, Age
    UI.flush();
    assertEquals("Age", list.getItem(2));
    list.select(2);
    UI.press(UI.get(d, JCButton.class, 1));    // edit
    Dialog edit = UI.dialog("Edit field");
    UI.get(edit, TextField.class, 0).setText("Years");
    UI.press(UI.get(edit, JCButton.class, 0));
    UI.waitFor(() -> !edit.isShowing());
    // The edit shows in the shared DBDef before the Edit fields dialog is closed with OK.
    DBDef def = DBDef.getInstance();
    assertEquals("Years", def.getFieldDef(2).getName());
    assertEquals(FieldDef.INTEGER, def.getFieldDef(2).getType());

    list.select(2);
    UI.press(UI.get(d, JCButton.class, 2));    // delete
    UI.answer("Confirm", "Yes");
    // A field added after the first one was edited keeps its own mandatory box
    list.select(0);
    UI.press(UI.get(d, JCButton.class, 1));
    Dialog first = UI.dialog("Edit field");
    UI.press(UI.get(first, JCButton.class, 0));
    UI.waitFor(() -> !first.isShowing());
    Dialog note = UI.addField(d, "Note", FieldDef.STRING, null);
    UI.waitFor(() -> !note.isShowing());
    UI.press(UI.get(d, JCButton.class, 5));    // OK
    UI.idle();
    // Years was deleted, so the final order is Name, Done and then the later Note.
    assertEquals(Arrays.asList("Name", "Done", "Note"), def.getFieldNames());
    assertTrue(def.getFieldDef(0).isMandatory());
    assertFalse(def.getFieldDef("Note").isMandatory());
    assertTrue(jc.changes);
  }

  /**
   * Fills the first text field of a one-line prompt and presses its first JCButton to accept the
   * text; callers use it for the New category, New item and New name prompts.
   */
  static void input(String title, String text) throws Exception {
    Dialog in = UI.dialog(title);
    UI.get(in, TextField.class, 0).setText(text);
    UI.press(UI.get(in, JCButton.class, 0));
    UI.waitFor(() -> !in.isShowing());
  }

  /**
   * Works the Categories dialog: New creates Kinds, and button 0 adds Red and then Blue. Up on
   * index 1 gives Blue, Red, and delete on index 1 leaves Blue. Rename moves the items to Colours,
   * after which Kinds no longer exists. Remove is refused with a Cannot delete message while a
   * Category field points at Colours, and it succeeds once that field is gone.
   */
  @Test
  public void categories() throws Exception {
    JCards jc = UI.start();
    DBDef def = DBDef.getInstance();
    UI.command(jc, "Categories...");
    Dialog d = UI.dialog("Categories");
    UI.press(d, "New");
    input("New category", "Kinds");
    for (String item : new String[] {"Red", "Blue"}) {
      UI.press(UI.get(d, JCButton.class, 0));
      input("New item", item);
    }
    assertEquals(Arrays.asList("Red", "Blue"), def.getCategory("Kinds"));
    java.awt.List items = UI.get(d, java.awt.List.class, 0);
    items.select(1);
    UI.press(UI.get(d, JCButton.class, 2));    // up
    UI.flush();
    assertEquals(Arrays.asList("Blue", "Red"), def.getCategory("Kinds"));
    items.select(1);
    UI.press(UI.get(d, JCButton.class, 1));    // delete
    UI.flush();
    assertEquals(Arrays.asList("Blue"), def.getCategory("Kinds"));

    UI.press(d, "Rename");
    input("New name", "Colours");
    assertNull(def.getCategory("Kinds"));
    assertEquals(Arrays.asList("Blue"), def.getCategory("Colours"));

    FieldDef kind = new FieldDef(FieldDef.CATEGORY, "Kind");
    kind.setCategory("Colours");
    def.addFieldDef(kind);
    UI.press(d, "Remove");
    UI.answer("Confirm", "Yes");
    UI.answer("Cannot delete", "OK");
    assertEquals(Arrays.asList("Blue"), def.getCategory("Colours"));

    // Kind is the only field, so index 0 removes it and no field refers to Colours any more.
    def.removeFieldDef(0);
    UI.press(d, "Remove");
    UI.answer("Confirm", "Yes");
    UI.flush();
    assertTrue(def.getCategories().isEmpty());
    UI.press(UI.get(d, JCButton.class, 4));    // OK
    UI.idle();
  }

  /**
   * Creates a card through the Edit card dialog. The entries follow the field order Name, Age,
   * Notes, Kind, with a TextArea for the memo field and a Choice for the category. Adding Green to
   * Kinds from the "..." button updates the open card's Choice, which lists an empty item first
   * and then the category's items in order. The Age text "30" is stored as the integer 30.
   */
  @Test
  public void newCard() throws Exception {
    JCards jc = UI.start();
    UI.define();
    UI.command(jc, "New card");
    Dialog d = UI.dialog("Edit card");
    DisplayCardPanel p = UI.get(d, DisplayCardPanel.class, 0);
    Component[] e = p.getEntries();
    ((TextField)e[0]).setText("Ann");
    ((TextField)e[1]).setText("30");
    ((TextArea)e[2]).setText("two\nlines");

    UI.press(d, "...");
    Dialog cats = UI.dialog("Categories");
    UI.choose(UI.get(cats, Choice.class, 0), "Kinds");
    UI.press(UI.get(cats, JCButton.class, 0));
    input("New item", "Green");
    UI.press(UI.get(cats, JCButton.class, 4));
    UI.waitFor(() -> !cats.isShowing());
    UI.flush();
    Choice kind = (Choice)e[3];
    assertTrue(kind.isVisible());
    assertEquals(Arrays.asList("", "Red", "Blue", "Green"),
                 Arrays.asList(kind.getItem(0), kind.getItem(1), kind.getItem(2), kind.getItem(3)));
    kind.select("Green");

    UI.press(UI.get(d, JCButton.class, 0));    // OK
    UI.idle();
    Card c = jc.getCards().getCard(0);
    assertEquals("Ann", c.getValue("Name"));
    assertEquals(30, c.getValue("Age"));
    assertEquals("two\nlines", c.getValue("Notes"));
    assertEquals("Green", c.getValue("Kind"));
    assertEquals(1, UI.list(jc).countItems());
    // The new card is the only row, and it is selected.
    assertEquals(0, UI.list(jc).getSelectedIndex());
  }

  /**
   * With auto edit off, a double click on a row opens a read-only view of the card, whose first
   * entry is null instead of a text field; the view's first button opens the editable dialog with
   * the same title. Renaming Ann to Cy moves the card behind Bob in the list, and index 1 is now
   * that card, still aged 30.
   */
  @Test
  public void viewAndEditCard() throws Exception {
    JCards jc = sample();
    jc.setAutoEdit(false);
    Component rows = UI.list(jc).getComponent(1);   // the rows under the header
    // A click at (5, 5) lands in the first row, Ann, and the single click is followed by one with
    // a click count of 2.
    UI.click(rows, 5, 5, 1);
    UI.click(rows, 5, 5, 2);
    Dialog view = UI.dialog("Edit card");
    assertNull(UI.get(view, DisplayCardPanel.class, 0).getEntries()[0]);
    UI.press(UI.get(view, JCButton.class, 0));  // Edit
    UI.waitFor(() -> !view.isShowing());
    Dialog edit = UI.dialog("Edit card");
    TextField name = (TextField)UI.get(edit, DisplayCardPanel.class, 0).getEntries()[0];
    assertEquals("Ann", name.getText());
    name.setText("Cy");
    UI.press(UI.get(edit, JCButton.class, 0));  // OK
    UI.idle();
    assertEquals(Arrays.asList("Bob", "Cy"), UI.names(jc));
    assertEquals(30, jc.getCards().getCard(1).getValue("Age"));
  }

  @Test
  public void deleteAndUndelete() throws Exception {
    JCards jc = sample();
    CardsList list = UI.list(jc);
    // The selection is made on the event queue and is finished before the command runs, so Delete
    // card acts on Bob at index 1.
    EventQueue.invokeAndWait(() -> list.select(1));
    UI.command(jc, "Delete card");
    UI.idle();
    assertEquals(Arrays.asList("Ann"), UI.names(jc));
    assertEquals(1, list.countItems());
    // Once Bob's row is gone, the selection moves to the remaining row at index 0.
    assertEquals(0, list.getSelectedIndex());
    UI.command(jc, "Undelete card");
    UI.idle();
    // Undelete brings Bob back after Ann.
    assertEquals(Arrays.asList("Ann", "Bob"), UI.names(jc));
    assertEquals(2, list.countItems());
  }

  /**
   * With Name and Age visible, header component 1 is the Age column. The first press sorts by age
   * upward (Bob 20, Cy 25, Ann 30), and a second press on the same header reverses that order.
   */
  @Test
  public void sortOnColumnHeader() throws Exception {
    JCards jc = sample();
    jc.getCards().addCard(UI.card("Cy", 25, null, null));
    DBDef.getInstance().setVisibleFields(new String[] {"Name", "Age"});
    UI.idle();
    CardsList list = UI.list(jc);
    UI.press(list.getHeader().getComponent(1));
    UI.idle();
    assertEquals(Arrays.asList("Bob", "Cy", "Ann"), UI.names(jc));
    UI.press(list.getHeader().getComponent(1));
    UI.idle();
    assertEquals(Arrays.asList("Ann", "Cy", "Bob"), UI.names(jc));
    assertEquals(3, list.countItems());
  }

  /**
   * Finding "bo" in Name keeps only Bob, so this match ignores case. Reset find shows all three
   * cards again, and the command "CAT:Kind;Red" shows only the cards whose Kind is Red, Ann and
   * Cy.
   */
  @Test
  public void find() throws Exception {
    JCards jc = sample();
    jc.getCards().addCard(UI.card("Cy", 25, null, "Red"));
    UI.command(jc, "Find...");
    Dialog f = UI.dialog("Find");
    UI.get(f, TextField.class, 0).setText("bo");
    UI.get(f, Choice.class, 0).select("Name");
    UI.press(f, "Search");
    UI.idle();
    assertEquals(Arrays.asList("Bob"), UI.names(jc));
    assertEquals(1, UI.list(jc).countItems());
    UI.command(jc, "Reset find");
    UI.idle();
    assertEquals(3, UI.list(jc).countItems());
    UI.command(jc, "CAT:Kind;Red");
    UI.idle();
    assertEquals(Arrays.asList("Ann", "Cy"), UI.names(jc));
  }

  /**
   * The text of the Comments dialog becomes the cards' info and counts as an unsaved change.
   */
  @Test
  public void comments() throws Exception {
    JCards jc = UI.start();
    UI.command(jc, "Comments...");
    Dialog d = UI.dialog("Edit comment");
    UI.get(d, TextArea.class, 0).setText("my cards");
    UI.press(d, "OK");
    UI.idle();
    assertEquals("my cards", jc.getCards().getInfo());
    assertTrue(jc.changes);
  }

  /**
   * Saves to a zip with a Header entry and a "Card Data" entry holding XML, with column widths
   * stored per platform. It then clears everything with New and reopens the file with a command
   * made of "LF:" and the absolute path. The reloaded file has to restore the fields, the
   * categories, the card values with their types and line breaks, the info, the 150 pixel column
   * width and the title, and it leaves no unsaved changes.
   */
  @Test
  public void saveAndOpen() throws Exception {
    JCards jc = sample();
    jc.getCards().setInfo("note");
    // The column widths are set on the event queue and are finished before Save runs.
    EventQueue.invokeAndWait(() -> UI.list(jc).setColumnWidths(new int[] {150}));
    File f = tmp.newFile("cards.jca");
    jc.cardFile = f;
    UI.command(jc, "Save");
    UI.idle();
    try (ZipFile z = new ZipFile(f)) {
      assertEquals("Version: 3.5\nEncrypted: false", entry(z, "Header"));
      String data = entry(z, "Card Data");
      assertTrue(data.startsWith("<JCards><DBDef>"));
      assertTrue(data.contains("<ColWidths PLATFORM=\"desktop\"><width>150</width>"));
    }

    UI.command(jc, "New");
    UI.idle();
    assertEquals(0, jc.getCards().size());
    UI.command(jc, "LF:" + f.getAbsolutePath());
    UI.idle();
    DBDef def = DBDef.getInstance();
    assertEquals(Arrays.asList("Name", "Age", "Notes", "Kind"), def.getFieldNames());
    assertEquals(Arrays.asList("Red", "Blue"), def.getCategory("Kinds"));
    assertEquals(Arrays.asList("Ann", "Bob"), UI.names(jc));
    assertEquals("two\nlines", jc.getCards().getCard(0).getValue("Notes"));
    assertEquals(30, jc.getCards().getCard(0).getValue("Age"));
    assertEquals("note", jc.getCards().getInfo());
    assertEquals(150, UI.list(jc).getColumnWidths()[0]);
    assertEquals("JCards:cards.jca", jc.getTitle());
    assertFalse(jc.changes);
  }

  /**
   * Opens a password-protected file and answers the password prompt, which is titled with the file
   * name. Nothing here waits for the file to load, so callers follow with UI.idle() or answer the
   * error that a wrong password brings.
   */
  static void open(JCards jc, File f, String password) throws Exception {
    UI.command(jc, "LF:" + f.getAbsolutePath());
    Dialog ask = UI.dialog(f.getName());
    UI.get(ask, TextField.class, 0).setText(password);
    UI.press(ask, "OK");
  }

  /**
   * Set Password fills every text field of its dialog with the same text. The saved header then
   * reads Encrypted: true and carries a CKS line, and the card data no longer holds the name Ann
   * in readable form. Reopening with the password restores both cards and the four fields.
   */
  @Test
  public void password() throws Exception {
    JCards jc = sample();
    UI.command(jc, "Set Password");
    Dialog p = UI.dialog("Enter password");
    for (TextField t : UI.all(p, TextField.class))
      t.setText("secret");
    UI.press(p, "OK");
    UI.idle();
    File f = tmp.newFile("pw.jca");
    jc.cardFile = f;
    UI.command(jc, "Save");
    UI.idle();
    try (ZipFile z = new ZipFile(f)) {
      assertTrue(entry(z, "Header").startsWith("Version: 3.5\nEncrypted: true\nCKS: "));
      assertFalse(entry(z, "Card Data").contains("Ann"));
    }

    UI.command(jc, "New");
    UI.idle();
    open(jc, f, "secret");
    UI.idle();
    assertEquals(Arrays.asList("Ann", "Bob"), UI.names(jc));
    assertEquals(4, DBDef.getInstance().getNumberOfFields());
  }

  /**
   * Exports with ";" chosen as the separator. The header row keeps its commas, text values are
   * wrapped in double quotes while the integer age is not, Bob's null notes become "", and the
   * line break inside Ann's notes is written as it is, inside the quotes.
   */
  @Test
  public void exportCSV() throws Exception {
    JCards jc = sample();
    File csv = new File(tmp.getRoot(), "out.csv");
    UI.command(jc, "Export CSV...");
    Dialog d = UI.dialog("Export CSV");
    UI.get(d, TextField.class, 0).setText(csv.getPath());
    UI.get(d, Choice.class, 0).select(";");
    UI.press(d, "OK");
    UI.answer("Exported", "OK");
    UI.idle();
    assertEquals("Name,Age,Notes,Kind\n\"Ann\";30;\"two\nlines\";\"Red\"\n"
                 + "\"Bob\";20;\"\";\"Blue\"\n", Files.readString(csv.toPath()));
  }

  /** Imports the file from the given start line through File > Import CSV. */
  static void importCSV(JCards jc, File csv, int startLine) throws Exception {
    UI.command(jc, "Import CSV...");
    Dialog d = UI.dialog("Import CSV");
    UI.get(d, TextField.class, 0).setText(csv.getPath());
    // The start line is picked by its text in the fourth Choice of the dialog.
    UI.get(d, Choice.class, 3).select(Integer.toString(startLine));
    UI.press(d, "OK");
  }

  @Test
  public void importCSV() throws Exception {
    JCards jc = UI.start();
    UI.define();
    File csv = tmp.newFile("in.csv");
    Files.writeString(csv.toPath(), "Name,Age,Notes,Kind\n\"Ann\",30,\"two\nlines\",\"Red\"\n"
                      + "\"Bob\",20,\"\",\"Blue\"\n");
    importCSV(jc, csv, 2);
    UI.idle();
    assertEquals(Arrays.asList("Ann", "Bob"), UI.names(jc));
    Card ann = jc.getCards().getCard(0);
    assertEquals(30, ann.getValue("Age"));
    assertEquals("two\nlines", ann.getValue("Notes"));
    assertEquals("Red", ann.getValue("Kind"));
    assertNull(jc.getCards().getCard(1).getValue("Notes"));
  }

  /**
   * Changes the preferences and checks that OK applies them. Checkboxes 2, 3 and 5 turn off auto
   * edit, word wrap and field labels, and choices 0 to 2 set the date pattern, the sort field and
   * the sort direction. Selecting index 1 in the visible fields list leaves Name and Age visible.
   * Sorting by Age downward gives Ann 30, Cy 25, Bob 20.
   */
  @Test
  public void preferences() throws Exception {
    JCards jc = sample();
    jc.getCards().addCard(UI.card("Cy", 25, null, null));
    UI.command(jc, "Preferences...");
    Dialog d = UI.dialog("Preferences");
    java.util.List<Checkbox> boxes = UI.all(d, Checkbox.class);
    boxes.get(2).setState(false);               // auto edit
    boxes.get(3).setState(false);               // word wrap
    boxes.get(5).setState(false);               // field labels
    java.util.List<Choice> choices = UI.all(d, Choice.class);
    choices.get(0).select("dd/MM/yyyy HH:mm");
    choices.get(1).select("Age");
    choices.get(2).select("Descending");
    java.awt.List vis = UI.get(d, java.awt.List.class, 0);
    vis.select(1);

    JCTabManager tabs = UI.get(d, JCTabManager.class, 0);
    // Checkbox 0 sits on the first tab; pressing tab 2 shows the visible fields list and hides
    // that checkbox.
    assertTrue(boxes.get(0).isShowing());
    UI.press(tabs.getTab(2));
    UI.waitFor(vis::isShowing);
    assertEquals(2, tabs.getCurrentTab());
    assertFalse(boxes.get(0).isShowing());

    UI.press(UI.get(d, JCButton.class, 0));    // OK
    UI.idle();
    DBDef def = DBDef.getInstance();
    assertFalse(jc.isAutoEdit());
    assertFalse(jc.isWordWrap());
    assertFalse(def.displayFieldNames());
    // The parsed instant is printed in the chosen day-first pattern with hours and minutes.
    assertEquals("03/04/2020 10:30",
                 def.formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-04-03 10:30")));
    assertEquals(Arrays.asList("Name", "Age"), def.getVisibleFields());
    assertEquals(Arrays.asList("Ann", "Cy", "Bob"), UI.names(jc));
  }

  /**
   * New asks whether to save changes. Yes followed by a cancelled file choice keeps all cards,
   * while No clears the cards and the fields and sets the date pattern back to a day/month/year
   * format. For Exit, a SecurityManager that allows everything except exit turns the program's
   * System.exit into a SecurityException. The test survives that exit and checks that the window
   * closed and that the properties file recorded auto edit as off and a location made of two
   * integers.
   */
  @Test
  public void newAndExit() throws Exception {
    JCards jc = sample();
    DBDef.getInstance().setDateFormat("yyyy");
    // Yes, then no file chosen to save to: nothing is lost
    UI.command(jc, "New");
    UI.answer("Save changes?", "Yes");
    UI.cancelSave();
    assertEquals(2, jc.getCards().size());
    UI.command(jc, "New");
    UI.answer("Save changes?", "No");
    UI.idle();
    assertEquals(0, jc.getCards().size());
    assertEquals(0, DBDef.getInstance().getNumberOfFields());
    Date date = new SimpleDateFormat("dd/MM/yyyy").parse("03/04/2020");
    assertEquals("03/04/2020", DBDef.getInstance().formatDate(date));

    jc.setAutoEdit(false);
    // checkPermission does nothing, so every other action is allowed while this manager is
    // installed.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) {
      }

      public void checkExit(int status) {
        throw new SecurityException("exit");
      }
    });
    try {
      // With unsaved changes, Exit asks first, and a cancelled save leaves the window showing.
      jc.changes = true;
      UI.command(jc, "Exit");
      UI.answer("Save changes?", "Yes");
      UI.cancelSave();
      assertTrue(jc.isShowing());
      jc.changes = false;
      // The action is called directly on the event queue, so the exception from exit comes back to
      // the test as the cause of an InvocationTargetException.
      EventQueue.invokeAndWait(() -> jc.actionPerformed(
        new ActionEvent(jc, ActionEvent.ACTION_PERFORMED, "Exit")));
    } catch (InvocationTargetException ex) {
      assertEquals("exit", ex.getCause().getMessage());
    } finally {
      // The manager is removed in finally so later tests run without it.
      System.setSecurityManager(null);
    }
    assertFalse(jc.isShowing());
    Properties props = new Properties();
    try (FileInputStream in = new FileInputStream(new File(UI.HOME, ".jca/jca.properties"))) {
      props.load(in);
    }
    assertEquals("false", props.getProperty("autoEdit"));
    // The location is stored as x,y, and either number may be negative.
    assertTrue(props.getProperty("location").matches("-?\\d+,-?\\d+"));
  }

  /**
   * Help shows a text that starts with "JCards help" and is closed with its Close button; About
   * shows the name and version in its first label.
   */
  @Test
  public void helpAndAbout() throws Exception {
    JCards jc = UI.start();
    UI.command(jc, "Help");
    Dialog help = UI.dialog("Help");
    assertTrue(UI.get(help, TextArea.class, 0).getText().startsWith("JCards help"));
    UI.answer("Help", "Close");
    UI.command(jc, "About");
    Dialog about = UI.dialog("About JCards");
    assertEquals("JCards 3.5", UI.get(about, Label.class, 0).getText());
    UI.answer("About JCards", "OK");
  }
}
