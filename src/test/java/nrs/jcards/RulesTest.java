/*
 * Checks the rules that the user jobs depend on. It covers which fields and values the dialogs
 * refuse and with which message, how changes to field definitions reach stored cards, and how
 * values parse and print by field type. It also covers how CSV is quoted and read, how sorting and
 * finding behave as cards come and go, when a card file is refused, and which settings survive the
 * XML. Some tests work through the dialogs, where the rule is enforced there, and others call
 * DBDef, FieldDef, Cards and JCards directly, sharing sample(), entry(), open() and importCSV()
 * from JobsTest and the one DBDef instance.
 */
package nrs.jcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.TextField;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jclass.bwt.JCButton;

import nanoxml.XMLElement;

import nrs.encryption.Encryptor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules that the jobs rest on. */
public class RulesTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Presses the second JCButton of a field dialog, its cancel, so a refused entry leaves no field
   * dialog open before the next add.
   */
  static void cancel(Dialog fieldDialog) throws Exception {
    UI.press(UI.get(fieldDialog, JCButton.class, 1));
    UI.waitFor(() -> !fieldDialog.isShowing());
  }

  /**
   * A blank name is refused. A Boolean field is refused while no field exists yet but is accepted
   * once Name is there, and the first field is mandatory. A second Name is refused even with
   * another type, and a Category field with no category chosen is refused. Moving Done above Name
   * and deleting Name are both refused, so Name stays first and the result is Name, Done.
   */
  @Test
  public void fieldsDialogRefusesBadFields() throws Exception {
    JCards jc = UI.start();
    DBDef def = DBDef.getInstance();
    // An empty Kinds category exists, so the later Kind refusal comes from passing no category,
    // not from there being none to choose.
    def.setCategory("Kinds", new java.util.Vector<String>());
    UI.command(jc, "Fields...");
    Dialog d = UI.dialog("Edit fields");
    Object[][] refused = {{"", FieldDef.STRING, "Null entry"},
                          {"Done", FieldDef.BOOLEAN, "Cannot create field"}};
    for (Object[] r : refused) {
      Dialog nfd = UI.addField(d, (String)r[0], (Integer)r[1], null);
      UI.answer((String)r[2], "OK");
      cancel(nfd);
    }
    Dialog first = UI.addField(d, "Name", FieldDef.STRING, null);
    UI.waitFor(() -> !first.isShowing());
    assertTrue(def.getFieldDef(0).isMandatory());

    Dialog dup = UI.addField(d, "Name", FieldDef.INTEGER, null);
    UI.answer("Not unique", "OK");
    cancel(dup);
    Dialog cat = UI.addField(d, "Kind", FieldDef.CATEGORY, null);
    UI.answer("Null category", "OK");
    cancel(cat);
    Dialog done = UI.addField(d, "Done", FieldDef.BOOLEAN, null);
    UI.waitFor(() -> !done.isShowing());

    FieldsList list = UI.get(d, FieldsList.class, 0);
    list.select(1);
    UI.press(UI.get(d, JCButton.class, 3));    // up
    UI.answer("Cannot move field", "OK");
    list.select(0);
    UI.press(UI.get(d, JCButton.class, 2));    // delete
    UI.answer("Confirm", "Yes");
    UI.answer("Cannot delete field", "OK");
    UI.press(UI.get(d, JCButton.class, 5));
    UI.idle();
    assertEquals(Arrays.asList("Name", "Done"), def.getFieldNames());
  }

  /**
   * Replacing field 0 with a String field named Person moves the cards' Name values under Person.
   * Removing index 1 drops Age and its values, and the rename of Kinds carries over to the Kind
   * field's category. After Age is gone the fields are Person, Notes, Kind, so moving Notes up by
   * one returns its new index 0, and the field now in first place is mandatory.
   */
  @Test
  public void fieldChangesReachTheCards() throws Exception {
    JCards jc = JobsTest.sample();
    DBDef def = DBDef.getInstance();
    def.replaceFieldDef(0, new FieldDef(FieldDef.STRING, "Person"));
    def.removeFieldDef(1);
    def.renameCategory("Kinds", "Colours");
    UI.idle();
    Card ann = jc.getCards().getCard(0);
    assertEquals("Ann", ann.getValue("Person"));
    assertNull(ann.getValue("Name"));
    assertNull(ann.getValue("Age"));
    assertEquals(Arrays.asList("Person"), def.getVisibleFields());
    assertEquals(Arrays.asList("Ann", "Bob"), UI.names(jc));
    assertEquals("Colours", def.getFieldDef("Kind").getCategory());

    assertEquals(0, def.moveField(1, -1));
    assertEquals("Notes", def.getFieldDef(0).getName());
    assertTrue(def.getFieldDef(0).isMandatory());
  }

  /**
   * parseValue turns text into an Integer, Double, Date or Boolean by field type. It throws
   * NumberFormatException or ParseException when the text does not fit, and an unknown type name
   * throws InvalidFieldTypeException. Field definitions survive a trip through their XML.
   * getStringValue with true gives a short form: the first line of a memo, "N" for false, and the
   * date in the day/month/year pattern.
   */
  @Test
  public void valuesParseByFieldType() throws Exception {
    UI.start();
    UI.define();
    Date date = new SimpleDateFormat("dd/MM/yyyy").parse("03/04/2020");
    assertEquals(42, FieldDef.parseValue(FieldDef.INTEGER, "42"));
    assertEquals(2.5, FieldDef.parseValue(FieldDef.DOUBLE, "2.5"));
    assertEquals(date, FieldDef.parseValue(FieldDef.DATE, "03/04/2020"));
    assertEquals(Boolean.TRUE, FieldDef.parseValue(FieldDef.BOOLEAN, "true"));
    try {
      FieldDef.parseValue(FieldDef.INTEGER, "4x");
      fail();
    } catch (NumberFormatException expected) {
    }
    try {
      FieldDef.parseValue(FieldDef.DATE, "April");
      fail();
    } catch (ParseException expected) {
    }
    try {
      new FieldDef().setType("Colour");
      fail();
    } catch (InvalidFieldTypeException expected) {
    }

    FieldDef memo = new FieldDef(FieldDef.MEMO, "Notes");
    memo.setMemoLines(5);
    // Building a FieldDef from another's getXML() keeps the memo line count, which toString does
    // not show.
    FieldDef back = new FieldDef(memo.getXML());
    assertEquals("Notes,Memo,false", back.toString());
    assertEquals(5, back.getMemoLines());
    back = new FieldDef(DBDef.getInstance().getFieldDef("Kind").getXML());
    // toString lists the name, the type and the mandatory flag, with the category name added for a
    // Category field.
    assertEquals("Kind,Category,false,Kinds", back.toString());

    DBDef.getInstance().addFieldDef(new FieldDef(FieldDef.BOOLEAN, "Done"));
    DBDef.getInstance().addFieldDef(new FieldDef(FieldDef.DATE, "Born"));
    Card c = UI.card("Ann", null, "one\ntwo", null);
    c.addValue("Done", Boolean.FALSE);
    c.addValue("Born", date);
    assertEquals("one", c.getStringValue("Notes", true));
    assertEquals("one\ntwo", c.getStringValue("Notes", false));
    assertEquals("N", c.getStringValue("Done", true));
    assertEquals("03/04/2020", c.getStringValue("Born", true));
  }

  /**
   * The fields are Name, Age, Notes, Kind, Born and the mandatory date Wed, so entries 4 and 5 are
   * the two dates. OK is refused with no name, with "x" as the age and with "April" as a date, and
   * each time the dialog stays open without adding a card. Born holding the text dd/MM/yyyy counts
   * as empty: it passes, the next refusal is about the empty mandatory Wed, and the stored Born
   * value is null.
   */
  @Test
  public void cardDialogChecksValues() throws Exception {
    JCards jc = UI.start();
    UI.define();
    DBDef.getInstance().addFieldDef(new FieldDef(FieldDef.DATE, "Born"));
    FieldDef wed = new FieldDef(FieldDef.DATE, "Wed");
    wed.setMandatory(true);
    DBDef.getInstance().addFieldDef(wed);
    UI.command(jc, "New card");
    Dialog d = UI.dialog("Edit card");
    Component[] e = UI.get(d, DisplayCardPanel.class, 0).getEntries();
    TextField name = (TextField)e[0];
    TextField age = (TextField)e[1];
    TextField born = (TextField)e[4];
    JCButton ok = UI.get(d, JCButton.class, 0);
    UI.press(ok);
    UI.answer("Mandatory field", "OK");
    name.setText("Ann");
    age.setText("x");
    UI.press(ok);
    UI.answer("Incorrect value", "OK");
    age.setText("30");
    born.setText("April");
    UI.press(ok);
    UI.answer("Incorrect value", "OK");
    assertTrue(d.isShowing());
    assertEquals(0, jc.getCards().size());
    born.setText("dd/MM/yyyy");
    UI.press(ok);
    UI.answer("Mandatory field", "OK");
    ((TextField)e[5]).setText("01/02/2003");
    UI.press(ok);
    UI.idle();
    Card c = jc.getCards().getCard(0);
    assertEquals(30, c.getValue("Age"));
    assertNull(c.getValue("Born"));
    assertEquals("01/02/2003", c.getStringValue("Wed", true));
  }

  /**
   * With the apostrophe as the quote, text is quoted and an apostrophe inside a value is doubled.
   * The line break in Ann's notes becomes a space, empty values become '' even for the integer
   * Age, and integers that are present stay bare. Lines are joined by newlines with none after the
   * last. Reading the last line back with addCSVCard gives the name with its comma and apostrophes
   * again.
   */
  @Test
  public void csvExportQuotesTextAndKeepsColumns() throws Exception {
    JCards jc = JobsTest.sample();
    Cards cards = jc.getCards();
    cards.addCard(UI.card("Jo 'JJ', Smith", null, null, null));
    // The header row names the fields in order, separated by commas.
    assertEquals("Name,Age,Notes,Kind", DBDef.getInstance().getCSV());
    String csv = cards.getCSV(',', '\'', true);
    assertEquals("'Ann',30,'two lines','Red'\n'Bob',20,'','Blue'\n'Jo ''JJ'', Smith','','',''", csv);
    cards.addCSVCard(csv.substring(csv.lastIndexOf('\n') + 1), ',', '\'');
    assertEquals("Jo 'JJ', Smith", cards.getCard(3).getValue("Name"));
  }

  /**
   * A quoted value keeps its comma, an empty unquoted value gives null, and CSVDialog.NEWLINE
   * inside quotes becomes a line break. "old" for the integer Age throws InvalidFieldException and
   * adds no card. Through the dialog, a line break inside quotes in the file joins one memo value,
   * and a bad row brings an Error and adds nothing. A start line past the end brings End of file
   * and leaves the import dialog open to be cancelled.
   */
  @Test
  public void csvImportReadsQuotedAndMultiLineValues() throws Exception {
    JCards jc = UI.start();
    DBDef def = DBDef.getInstance();
    def.addFieldDef(new FieldDef(FieldDef.STRING, "Name"));
    def.addFieldDef(new FieldDef(FieldDef.INTEGER, "Age"));
    def.addFieldDef(new FieldDef(FieldDef.MEMO, "Notes"));
    Cards cards = jc.getCards();
    cards.addCSVCard("\"Smith, Jo\",,\"a" + CSVDialog.NEWLINE + "b\"", ',', '"');
    Card jo = cards.getCard(0);
    assertEquals("Smith, Jo", jo.getValue("Name"));
    assertNull(jo.getValue("Age"));
    assertEquals("a\nb", jo.getValue("Notes"));
    try {
      cards.addCSVCard("\"Cy\",old", ',', '"');
      fail();
    } catch (InvalidFieldException expected) {
    }
    assertEquals(1, cards.size());

    File csv = tmp.newFile("memo.csv");
    Files.writeString(csv.toPath(), "\"Ann\",30,\"one\ntwo\"\n\"Bob\",20,\"x\"\n");
    JobsTest.importCSV(jc, csv, 1);
    UI.idle();
    // The list sorts by name, so the quoted "Smith, Jo" comes last and card 0 is Ann.
    assertEquals(Arrays.asList("Ann", "Bob", "Smith, Jo"), UI.names(jc));
    assertEquals("one\ntwo", cards.getCard(0).getValue("Notes"));

    Files.writeString(csv.toPath(), "\"Cy\",old,\"\"\n");
    JobsTest.importCSV(jc, csv, 1);
    UI.answer("Error", "OK");
    UI.idle();
    assertEquals(3, cards.size());
    JobsTest.importCSV(jc, csv, 5);
    UI.answer("End of file", "OK");
    UI.answer("Import CSV", "Cancel");
    assertEquals(3, cards.size());
  }

  /**
   * Two presses on the Age header sort by age downward. Dan, 22, added afterwards lands between
   * Cy, 25, and Bob, 20, so a new card keeps the current direction. Pressing the Name header sorts
   * by name upward, and choosing Descending in Preferences then reverses the name order.
   */
  @Test
  public void sortKeepsItsDirection() throws Exception {
    JCards jc = JobsTest.sample();
    jc.getCards().addCard(UI.card("Cy", 25, null, null));
    DBDef.getInstance().setVisibleFields(new String[] {"Name", "Age"});
    UI.idle();
    CardsList list = UI.list(jc);
    for (int i = 0; i < 2; i++) {
      UI.press(list.getHeader().getComponent(1));
      UI.idle();
    }
    jc.getCards().addCard(UI.card("Dan", 22, null, null));
    assertEquals(Arrays.asList("Ann", "Cy", "Dan", "Bob"), UI.names(jc));
    UI.press(list.getHeader().getComponent(0));
    UI.idle();
    assertEquals(Arrays.asList("Ann", "Bob", "Cy", "Dan"), UI.names(jc));

    UI.command(jc, "Preferences...");
    Dialog d = UI.dialog("Preferences");
    UI.all(d, Choice.class).get(2).select("Descending");
    UI.press(UI.get(d, JCButton.class, 0));
    UI.idle();
    assertEquals(Arrays.asList("Dan", "Cy", "Bob", "Ann"), UI.names(jc));
  }

  /**
   * Cancel discards the unticked auto edit box.
   */
  @Test
  public void preferencesCancelKeepsSettings() throws Exception {
    JCards jc = UI.start();
    UI.command(jc, "Preferences...");
    Dialog d = UI.dialog("Preferences");
    UI.get(d, Checkbox.class, 2).setState(false);
    UI.press(UI.get(d, JCButton.class, 1));    // Cancel
    UI.idle();
    assertTrue(jc.isAutoEdit());
  }

  /**
   * findCards takes the text, a field name or "All", and then two flags: the first makes case
   * count, and the second searches only the cards already found. "bob" in any field finds Bob by
   * name and Cy by notes, and "Bob" with case kept finds only Bob. Red within Bob and Cy leaves
   * Cy, even though Ann is Red too. A search with no hit leaves the previous result shown, and
   * getCard indexes follow the shown cards.
   */
  @Test
  public void findNarrowsAndKeepsTheListInStep() throws Exception {
    JCards jc = UI.start();
    UI.define();
    Cards cards = jc.getCards();
    cards.addCard(UI.card("Ann", 30, null, "Red"));
    cards.addCard(UI.card("Bob", 20, "bob again", "Blue"));
    cards.addCard(UI.card("Cy", 25, "knows bob", "Red"));
    jc.findCards("bob", "All", false, false);
    assertEquals(Arrays.asList("Bob", "Cy"), UI.names(jc));
    jc.findCards("Bob", "All", true, false);
    assertEquals(Arrays.asList("Bob"), UI.names(jc));
    jc.findCards("bob", "All", false, false);
    jc.findCards("Red", "Kind", true, true);
    assertEquals(Arrays.asList("Cy"), UI.names(jc));
    jc.findCards("zzz", "All", false, false);
    UI.idle();
    assertEquals(1, UI.list(jc).countItems());
    assertEquals("Cy", cards.getCard(0).getValue("Name"));

    // Deleting Cy, row 1 of Ann and Cy, leaves only Ann shown, while cards.size() reports 2, Ann
    // and Bob.
    jc.findCards("Red", "Kind", true, false);
    UI.idle();
    UI.list(jc).select(1);
    UI.command(jc, "Delete card");
    UI.idle();
    assertEquals(Arrays.asList("Ann"), UI.names(jc));
    assertEquals(2, cards.size());

    // A new card or an undeleted one drops the find: the list shows all the cards again.
    CardsList list = UI.list(jc);
    // addCard is called on the event queue and is finished before the asserts, and the new card is
    // the selected row.
    EventQueue.invokeAndWait(() -> jc.addCard(UI.card("Zed", 40, null, null)));
    assertEquals(Arrays.asList(3, 3), Arrays.asList(cards.size(), list.countItems()));
    assertEquals("Zed", cards.getCard(list.getSelectedIndex()).getValue("Name"));
    jc.findCards("Zed", "Name", true, false);
    UI.idle();
    list.select(0);
    UI.command(jc, "Delete card");
    UI.command(jc, "Undelete card");
    UI.idle();
    assertEquals(Arrays.asList(3, 3), Arrays.asList(UI.names(jc).size(), list.countItems()));
  }

  /**
   * Writes a card file by hand, a Header entry and then a "Card Data" entry, from the given
   * strings in the platform charset.
   */
  static void zip(File f, String header, String data) throws Exception {
    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
      z.putNextEntry(new ZipEntry("Header"));
      z.write(header.getBytes());
      z.putNextEntry(new ZipEntry("Card Data"));
      z.write(data.getBytes());
    }
  }

  /**
   * A wrong password brings an Error and leaves nothing loaded and no card file set. A file with a
   * real header but other data encrypted under the right password is refused as Incorrect
   * password. XML holding a card but no field definitions is refused with Error. Last, for a
   * cancelled password, a plain text file and a zip without card entries, the file is not taken
   * over: Save asks for a file, the choice is cancelled, and each file's bytes stay the same.
   */
  @Test
  public void fileIsRefusedWhenItsDataOrPasswordIsWrong() throws Exception {
    JCards jc = JobsTest.sample();
    jc.setPassword("secret");
    File f = tmp.newFile("pw.jca");
    jc.cardFile = f;
    UI.command(jc, "Save");
    UI.idle();
    UI.command(jc, "New");
    UI.idle();
    JobsTest.open(jc, f, "wrong");
    UI.answer("Error", "OK");
    UI.idle();
    assertEquals(0, jc.getCards().size());
    assertEquals(0, DBDef.getInstance().getNumberOfFields());
    assertNull(jc.cardFile);

    // Data encrypted under the right password that no longer matches its checksum
    String header;
    try (ZipFile z = new ZipFile(f)) {
      header = JobsTest.entry(z, "Header");
    }
    File changed = tmp.newFile("changed.jca");
    // The header, with its CKS line, is copied from the saved file, while the data is fresh Base64
    // of salt, IV and ciphertext for different XML.
    zip(changed, header, new Encryptor("secret").encryptString("<JCards></JCards>"));
    JobsTest.open(jc, changed, "secret");
    UI.answer("Incorrect password", "OK");
    UI.idle();
    assertEquals(0, DBDef.getInstance().getNumberOfFields());

    File bad = tmp.newFile("bad.jca");
    zip(bad, "Version: 3.5\nEncrypted: false",
        "<JCards><Cards><Card><value>x</value></Card></Cards></JCards>");
    UI.command(jc, "LF:" + bad.getAbsolutePath());
    UI.answer("Error", "OK");
    UI.idle();
    assertEquals(0, jc.getCards().size());

    // With the password cancelled, or with no card file, the file is not opened
    // and Save does not write over it.
    jc = JobsTest.sample();
    File text = tmp.newFile("notes.txt");
    Files.writeString(text.toPath(), "one\ntwo\n");
    File other = tmp.newFile("other.zip");
    try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(other))) {
      z.putNextEntry(new ZipEntry("readme.txt"));
    }
    // Only f asks for a password; the text file brings an error, and no dialog is answered for the
    // zip without card entries.
    for (File refused : new File[] {f, text, other}) {
      byte[] before = Files.readAllBytes(refused.toPath());
      UI.command(jc, "LF:" + refused.getAbsolutePath());
      if (refused == f) {
        UI.press(UI.dialog(f.getName()), "Cancel");
        UI.answer("No password", "OK");
      } else if (refused == text)
        UI.answer("Error opening file", "OK");
      UI.command(jc, "Save");
      UI.cancelSave();
      // The file name is the failure message, so a failure names the file whose bytes changed.
      assertTrue(refused.getName(), Arrays.equals(before, Files.readAllBytes(refused.toPath())));
    }
  }

  /**
   * Settings written to XML by getXML and read back by setXML after reset come back as they were
   * set, along with all four fields. Column widths are kept per platform, so a "pda" element set
   * on the list is returned when "pda" is asked for.
   */
  @Test
  public void settingsAndColumnWidthsSurviveTheFile() throws Exception {
    JCards jc = JobsTest.sample();
    DBDef def = DBDef.getInstance();
    def.setDateFormat("yyyy");
    def.setDatePrepopulated(true);
    def.setDisplayFieldNames(false);
    def.setSortCriteria("Age", Cards.SORT_DESCENDING);
    def.setVisibleFields(new String[] {"Name", "Age"});
    XMLElement xml = def.getXML();
    def.reset();
    def.setXML(xml);
    assertEquals("yyyy", def.getDateFormat());
    assertTrue(def.isDatePrepopulated());
    assertFalse(def.displayFieldNames());
    assertEquals("Age", def.getSortField());
    assertEquals(Cards.SORT_DESCENDING, def.getSortDirection());
    assertEquals(Arrays.asList("Name", "Age"), def.getVisibleFields());
    assertEquals(4, def.getNumberOfFields());

    XMLElement pda = new XMLElement();
    pda.parseString("<ColWidths platform=\"pda\"><width>40</width></ColWidths>");
    CardsList list = UI.list(jc);
    list.setColWidths(pda);
    assertEquals(pda, list.getColWidths("pda"));
  }

  /**
   * Writes the properties file by hand, with openLastFile and lastFile0 pointing at the saved
   * file, and then builds a window with new JCards(null), which loads the two cards only when
   * openLastFile is true.
   */
  @Test
  public void startOpensTheLastFile() throws Exception {
    JCards jc = JobsTest.sample();
    File f = tmp.newFile("last.jca");
    jc.cardFile = f;
    UI.command(jc, "Save");
    UI.idle();
    File props = new File(UI.HOME, ".jca/jca.properties");
    for (String openLast : new String[] {"true", "false"}) {
      // The definitions are reset each round so every new window starts from blank definitions.
      DBDef.getInstance().reset();
      Files.writeString(props.toPath(), "openLastFile=" + openLast + "\nlastFile0="
                        + f.getAbsolutePath() + "\n");
      JCards next = new JCards(null);
      assertEquals(openLast.equals("true") ? 2 : 0, next.getCards().size());
      next.dispose();
    }
    // Deleting the properties file keeps later windows from opening this file.
    props.delete();
  }
}
