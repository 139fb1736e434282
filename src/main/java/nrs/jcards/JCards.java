package nrs.jcards;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.Adler32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

import nanoxml.XMLElement;

import nrs.encryption.Encryptor;

/**
 * The main JCards class
 *
 */
public class JCards extends Frame implements ActionListener, JCActionListener, Observer
  {
  // 'Constants'
  public static boolean pda = false;  // Setup for palmtop screens
  public static int overrideWidth = 0;
  public static int overrideHeight = 0;
  private int initLocationX = -1;
  private int initLocationY = -1;
  private static boolean showHelp = true;

  private DBDef def = DBDef.getInstance();
  private Cards cards;
  private CardsList cardList = null;

  boolean changes = false;
  File cardFile = null;  //for saving to disk

  private Dialog infoDialog = null;
  private int dialogReturn;
  private TextArea comment;

  private Menu viewMenu = new Menu("View");
  private Menu lastMenu = new Menu("Open recent");

  private String prevSearchText = null;
  private boolean prevSearchMatchCase = false;
  private String prevSearchField = null;

  private static final int MAX_LAST_FILES = 5;
  private String lastFiles[] = new String[MAX_LAST_FILES];
  private transient String password = "";

  // Definition file version
  private static final String version = "3.5";

  // Preferences
  private boolean saveConfirmation = true;
  private boolean openLastFile = true;
  private boolean autoEdit = true;
  private boolean wordWrap = true;

  // Preference keys
  private static final String PREF_SAVE_CONF = "saveConfirmation";
  private static final String PREF_OPEN_LAST_FILE = "openLastFile";
  private static final String PREF_AUTO_EDIT = "autoEdit";
  private static final String PREF_WORD_WRAP = "wordWrap";

  // Dialog types:
  public static final int DIALOG_WARN = 0;
  public static final int DIALOG_CONFIRM = 1;

  // Confirm returns:
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;

  // JCButton definitions:
  static final String ICON_OK = "/pics/ok.gif";
  static final String ICON_CANCEL = "/pics/cancel.gif";
  static final String ICON_NEW = "/pics/add.gif";
  static final String ICON_EDIT = "/pics/edit.gif";
  static final String ICON_DELETE = "/pics/remove.gif";
  static final String ICON_UP = "/pics/up.gif";
  static final String ICON_DOWN = "/pics/down.gif";
  static final String ICON_SAVE = "/pics/save.gif";
  static final String ICON_FIELDS = "/pics/fields.gif";
  static final String ICON_CATEGORIES = "/pics/categories.gif";
  static final String ICON_FIND = "/pics/find.gif";
  static final String ICON_OPEN = "/pics/open.gif";
  static final String ICON_PREFERENCES = "/pics/configure.gif";

  /**
   * Constructor and initialisation
   *
   * @param cmdLineFile the initial file to load (may be <code>null</code>)
   */
  public JCards(String cmdLineFile)
    {
    super("JCards");

    addWindowListener(new WindowAdapter()
      {
      public void windowClosing(WindowEvent e)
        {
        exit();
        }
      }
    );

    cards = new Cards(this);
    cardList = new CardsList(this);
    cards.addObserver(cardList); // Cards calls update in CardsList
    cards.addObserver(this);
    def.addObserver(cards); // DBDef calls update in Cards
    def.addObserver(this);

    if (cmdLineFile == null)
      readProperties(true);
    else
      readProperties(false);

    setLayout(new BorderLayout());
    add(cardList, "Center");
    Panel toolbar = createToolbar();
    add(toolbar, "North");
    changes = false; // Reset flag set during initialisation
    }

  /**
   * Start the application.
   *
   * @param args the command line args (only the first is tested as a
   * JCards file to load).
   */
  public static void main(String[] args)
    {
    String pdaStr = System.getProperty("jca.pda");
    String width = System.getProperty("jca.width");
    String height = System.getProperty("jca.height");

    if ((pdaStr != null) && (pdaStr.equalsIgnoreCase("true")))
      pda = true;
    try
      {
      if (width != null)
        overrideWidth = Integer.parseInt(width);
      if (height != null)
        overrideHeight = Integer.parseInt(height);
      }
    catch (NumberFormatException nfex)
      {
      System.out.println("Invalid width/height");
      }

    String help = System.getProperty("jca.help");
    if ((help != null) && (help.equalsIgnoreCase("false")))
      showHelp = false;

    String cmdLineFile = null;
    if (args.length > 0)
      {
      File f = new File(args[0]);
      if (f.exists())
        cmdLineFile = f.getAbsolutePath();
      else
        System.err.println(args[0] + " doesn't exist!");
      }

    JCards cards = new JCards(cmdLineFile);
    cards.pack();
    cards.setInitialLocation();
    cards.createMenuBar();
    cards.show();

    if (cmdLineFile != null)
      {
      try
        {
        cards.openFile(cmdLineFile);
        }
      catch (Exception ex)
        {
        cards.info("Error", JCards.DIALOG_WARN, "Cannot open " + cmdLineFile);
        cards.cardFile = null;
        }
      }
    }

  public void setInitialLocation()
    {
    if (pda == true)
      setLocation(0, 0);
    else
      {
      if (initLocationX > -1)
        setLocation(initLocationX, initLocationY);
      else
        centreWindow(this);
      }
    }

  /**
   * Create the menu bar.
   */
  private void createMenuBar()
    {
    MenuBar bar = new MenuBar();
    Menu fileMenu = new Menu("File");
    MenuItem newFile = new MenuItem("New");
    newFile.addActionListener(this);
    MenuItem open = new MenuItem("Open...");
    open.addActionListener(this);
    MenuItem save = new MenuItem("Save");
    save.addActionListener(this);
    MenuItem saveAs = new MenuItem("Save As...");
    saveAs.addActionListener(this);
    MenuItem setPass = new MenuItem("Set Password");
    setPass.addActionListener(this);
    MenuItem importMI = new MenuItem("Import CSV...");
    importMI.addActionListener(this);
    MenuItem export = new MenuItem("Export CSV...");
    export.addActionListener(this);
    MenuItem exit = new MenuItem("Exit");
    exit.addActionListener(this);
    fileMenu.add(newFile);
    fileMenu.add(open);
    fileMenu.add(lastMenu);
    fileMenu.addSeparator();
    fileMenu.add(save);
    fileMenu.add(saveAs);
    fileMenu.add(setPass);
    fileMenu.addSeparator();
    fileMenu.add(importMI);
    fileMenu.add(export);
    fileMenu.addSeparator();
    fileMenu.add(exit);
    bar.add(fileMenu);

    Menu editMenu = new Menu("Edit");
    Menu cardMenu = new Menu("Card");
    MenuItem newCard = new MenuItem("New card");
    newCard.addActionListener(this);
    MenuItem editCard = new MenuItem("Edit card");
    editCard.addActionListener(this);
    MenuItem deleteCard = new MenuItem("Delete card");
    deleteCard.addActionListener(this);
    MenuItem undoDelete = new MenuItem("Undelete card");
    undoDelete.addActionListener(this);
    cardMenu.add(newCard);
    cardMenu.add(editCard);
    cardMenu.add(deleteCard);
    cardMenu.add(undoDelete);
    editMenu.add(cardMenu);
    MenuItem editFields = new MenuItem("Fields...");
    editFields.addActionListener(this);
    editMenu.add(editFields);
    MenuItem editCat = new MenuItem("Categories...");
    editCat.addActionListener(this);
    editMenu.add(editCat);
    MenuItem editInfo = new MenuItem("Comments...");
    editInfo.addActionListener(this);
    editMenu.add(editInfo);
    editMenu.addSeparator();
    MenuItem find = new MenuItem("Find...");
    find.addActionListener(this);
    editMenu.add(find);
    MenuItem reset = new MenuItem("Reset find");
    reset.addActionListener(this);
    editMenu.add(reset);
    editMenu.addSeparator();
    MenuItem prefs = new MenuItem("Preferences...");
    prefs.addActionListener(this);
    editMenu.add(prefs);
    bar.add(editMenu);

    bar.add(viewMenu);

    Menu helpMenu = new Menu("Help");
    MenuItem help = (showHelp) ? new MenuItem("Help") : null;
    if (showHelp)
      {
      help.addActionListener(this);
      helpMenu.add(help);
      }
    MenuItem about = new MenuItem("About");
    about.addActionListener(this);
    helpMenu.add(about);
    bar.add(helpMenu);

    if (!pda)
      {
      newFile.setShortcut(new MenuShortcut(KeyEvent.VK_N));
      open.setShortcut(new MenuShortcut(KeyEvent.VK_O));
      save.setShortcut(new MenuShortcut(KeyEvent.VK_S));
      saveAs.setShortcut(new MenuShortcut(KeyEvent.VK_A));
      setPass.setShortcut(new MenuShortcut(KeyEvent.VK_P, true));
      exit.setShortcut(new MenuShortcut(KeyEvent.VK_E));
      newCard.setShortcut(new MenuShortcut(KeyEvent.VK_N, true));
      editCard.setShortcut(new MenuShortcut(KeyEvent.VK_E, true));
      deleteCard.setShortcut(new MenuShortcut(KeyEvent.VK_DELETE));
      undoDelete.setShortcut(new MenuShortcut(KeyEvent.VK_Z));
      editFields.setShortcut(new MenuShortcut(KeyEvent.VK_F, true));
      editCat.setShortcut(new MenuShortcut(KeyEvent.VK_C, true));
      find.setShortcut(new MenuShortcut(KeyEvent.VK_F));
      reset.setShortcut(new MenuShortcut(KeyEvent.VK_R));
      prefs.setShortcut(new MenuShortcut(KeyEvent.VK_P));
      if (help != null)
        help.setShortcut(new MenuShortcut(KeyEvent.VK_H));
      }

    setMenuBar(bar);
    }

  /**
   * Create the tool bar.
   *
   * @return the <code>Panel</code> holding the JCButtons
   */
  public Panel createToolbar()
    {
    Panel toolbar = new Panel(new FlowLayout(FlowLayout.LEADING, 1, 0));
    String desktopButtons[] = {ICON_OPEN, "Open...", ICON_SAVE, "Save", ICON_NEW, "New card", ICON_EDIT, "Edit card", ICON_DELETE, "Delete card", ICON_FIND, "Find...", ICON_FIELDS, "Fields...", ICON_CATEGORIES, "Categories...", ICON_PREFERENCES, "Preferences..."};
    String pdaButtons[] = {ICON_SAVE, "Save", ICON_NEW, "New card", ICON_EDIT, "Edit card", ICON_DELETE, "Delete card", ICON_FIELDS, "Fields...", ICON_CATEGORIES, "Categories..."};
    String buttons[] = (pda == false) ? desktopButtons : pdaButtons;

    JCButton b;

    for (int i = 0; i < buttons.length; i += 2)
      {
      b = new JCButton(null, getImage(buttons[i]), 0);
      b.setActionCommand(buttons[i + 1]);
      b.addActionListener(this);
      toolbar.add(b);
      }

    return toolbar;
    }

  public void actionPerformed(JCActionEvent e)
    {
    // Convert to an AWT event and handle it as usual.
    ActionEvent ae = new ActionEvent(e.getSource(), e.getID(), e.getActionCommand());
    actionPerformed(ae);
    }

  /**
   * Method to handle menu and button events.
   *
   * @param e the corresponding AWT <code>ActionEvent</code>.
   */
  public void actionPerformed(ActionEvent e)
    {
    String ac = e.getActionCommand();
    if (ac.equals("New"))
      newFile();
    else if (ac.equals("Open..."))
      {
      try
        {
        openFile(null);
        }
      catch (Exception ex)
        {
        String lines[] =
          {
          "Error opening file", ex.getMessage()};
        info("Cannot open", DIALOG_WARN, lines);
        cardFile = null;
        }
      }
    else if (ac.equals("Save"))
      saveFile();
    else if (ac.equals("Save As..."))
      saveFileAs();
    else if (ac.equals("Set Password"))
      enterPassword();
    else if (ac.equals("Import CSV..."))
      importCSV();
    else if (ac.equals("Export CSV..."))
      exportCSV();
    else if (ac.equals("Exit"))
      exit();
    else if (ac.startsWith("New card"))
      editCard(true, true);
    else if (ac.equals("Edit card"))
      editCard(false, autoEdit);
    else if (ac.startsWith("Delete card"))
      deleteCard();
    else if (ac.equals("Undelete card"))
      undeleteCard();
    else if (ac.equals("Fields..."))
      editFields();
    else if (ac.equals("Categories..."))
      editCategories();
    else if (ac.equals("Comments..."))
      editComment();
    else if (ac.equals("Preferences..."))
      editPrefs();
    else if (ac.equals("Find..."))
      {
      FindDialog find = new FindDialog(this, prevSearchText, prevSearchField, prevSearchMatchCase);
      find.pack();
      centreWindow(find);
      find.show();
      }
    else if (ac.equals("Reset find"))
      cards.resetFind();
    else if (ac.equals("Help"))
      showHelp();
    else if (ac.equals("About"))
      showAbout();

    // Various dialog buttons
    else if (ac.equals("DIALOG_YES"))
      {
      infoDialog.hide();
      infoDialog.dispose();
      infoDialog = null;
      dialogReturn = YES;
      }
    else if (ac.equals("DIALOG_NO"))
      {
      infoDialog.hide();
      infoDialog.dispose();
      infoDialog = null;
      dialogReturn = NO;
      }
    else if (ac.equals("DIALOG_CANCEL"))
      {
      infoDialog.hide();
      infoDialog.dispose();
      infoDialog = null;
      dialogReturn = CANCEL;
      }
    else if (ac.equals("INFO_OK"))
      {
      infoDialog.hide();
      infoDialog.dispose();
      infoDialog = null;
      cards.setInfo(comment.getText());
      changes = true;
      }
    else if (ac.startsWith("LF:"))
      {
      String file = ac.substring(3);

      try
        {
        openFile(file);
        }
      catch (Exception ex)
        {
        info("Error opening file", DIALOG_WARN, ex.getMessage());
        cardFile = null;
        }
      }
    else if (ac.startsWith("CAT:"))
      {
      String catitem = ac.substring(4);
      String field = catitem.substring(0, catitem.indexOf(";"));
      String item = catitem.substring(catitem.indexOf(";") + 1);
      findCards(item, field, true, false);
      }
    }

  /**
   * Method to reset the DB.
   */
  private void newFile()
    {
    if (changes == true)
      {
      int response = info("Save changes?", DIALOG_CONFIRM, "Save changes to data?");

      switch (response)
        {
        case YES:
          saveFile();
          if (changes == true)
            return;
          break;
        case CANCEL:
          return;
        }
      }
    reset();
    }

  /**
   * Method to clear down all the data.
   */
  private void reset()
    {
    cards.reset();
    cardList.reset();
    def.reset();
    cardFile = null;
    changes = false;
    password = "";
    prevSearchText = null;
    prevSearchMatchCase = false;
    prevSearchField = null;
    setTitle("JCards");
    }

  /**
   * Method to open a saved file.
   * @param loadFile if <code>null</code> ask the user for the file name,
   * otherwise try and load that one.
   */
  private void openFile(String loadFile) throws IOException
    {
    boolean encrypted = false;
    String CKS = "";
    StringBuffer sb = null;
    Encryptor enc = null;

    if (loadFile == null)
      {
      FileDialog openDialog = new FileDialog(this, "Open file", FileDialog.LOAD);
      String dir;
      if (cardFile != null)
        dir = cardFile.getParent();
      else
        dir = System.getProperty("user.home");

      openDialog.setDirectory(dir);
      openDialog.show();

      String openFile = openDialog.getFile();
      openDialog.hide();
      openDialog.dispose();

      if (openFile == null)
        return;

      cardFile = new File(openDialog.getDirectory(), openFile);
      }
    else
      {
      System.out.println("Loading file " + loadFile);
      cardFile = new File(loadFile);
      }

    ZipFile zf = new ZipFile(cardFile);

    ZipEntry headZE = zf.getEntry("Header");
    if (headZE != null)
      {
      BufferedReader reader = new BufferedReader(new InputStreamReader(zf.getInputStream(headZE)));
      String s;

      while ((s = reader.readLine()) != null)
        {
        if (s.startsWith("Version: "))
          continue;
        else if (s.startsWith("Encrypted: "))
          {
          encrypted = (new Boolean(s.substring(11))).booleanValue();
          if (encrypted == true)
            {
            PasswordDialog pd = new PasswordDialog(this, cardFile.getName(), "", false);
            pd.pack();
            centreWindow(pd);
            pd.show();
            }
          }
        else if (s.startsWith("CKS: "))
          sb = new StringBuffer(s.substring(5));
        else
          {
          sb.append("\n");
          sb.append(s);
          }
        }

      if (encrypted == true)
        {
        CKS = sb.toString();
        if (password.length() == 0)
          {
          info("No password", DIALOG_WARN, "Cannot decrypt file without password");
          cardFile = null;
          zf.close();
          return;
          }
        enc = new Encryptor(password);
        } // encrypted
      } // headZE != null

    try
      {
      ZipEntry defZE = zf.getEntry("Card Data");

      if (defZE == null)
        {
        cardFile = null;
        return;
        }

      BufferedInputStream bis = new BufferedInputStream(zf.getInputStream(defZE));
      ByteArrayOutputStream baos = new ByteArrayOutputStream(bis.available());
      int read;

      while ((read = bis.read()) != -1)
        baos.write(read);
      baos.flush();
      bis.close();

      String dbImport = baos.toString();

      if (enc != null)
        dbImport = enc.decryptString(dbImport);

      zf.close();

      if (encrypted == true)
        {
        CKS = enc.decryptString(CKS); // encrypted Adler CKS
        long CKSLong = Long.parseLong(CKS);

        boolean cksumMatch = true;
        Adler32 adl = new Adler32();
        adl.update(dbImport.getBytes());

        if (CKSLong != adl.getValue())
          cksumMatch = false;

        if (cksumMatch == false)
          {
          info("Incorrect password", DIALOG_WARN, "Password was incorrect");
          cardFile = null;
          return;
          }
        }
      else
        password = "";

      XMLElement dataEl = new XMLElement();
      dataEl.parseString(dbImport);

      // The top level element holds the DBDef, Cards and ColWidths elements.

      Vector children = dataEl.getChildren();
      Enumeration enumeration = children.elements();
      while (enumeration.hasMoreElements())
        {
        XMLElement el = (XMLElement)enumeration.nextElement();
        String tagName = el.getTagName();
        if (tagName.equalsIgnoreCase("DBDef"))
          {
          def.setXML(el);
          }
        else if (tagName.equalsIgnoreCase("Cards"))
          {
          cards.setXML(el);
          }
        else if (tagName.equalsIgnoreCase("ColWidths"))
          {
          cardList.setColWidths(el);
          }
        }

      setTitle("JCards:" + cardFile.getName());
      changes = false;
      }
    catch (Exception ex)
      {
      info("Error", DIALOG_WARN, "Error reading file");
      System.err.println(ex.getMessage());
      ex.printStackTrace();
      cardFile = null;
      }
    finally
      {
      if (zf != null)
        zf.close();
      }

    if (cardFile != null)
      updateLastOpenedMenu(cardFile.getAbsolutePath());
    updateViewMenu();
    }

  /**
   * Updates the View menu according to the categories and items
   */
  private void updateViewMenu()
    {
    viewMenu.removeAll();

    MenuItem cMI = new MenuItem("All");
    cMI.setActionCommand("Reset find");
    cMI.addActionListener(this);
    viewMenu.add(cMI);

    viewMenu.addSeparator();

    Vector fields = def.getFieldDefs();
    Enumeration cEnum = fields.elements();
    while (cEnum.hasMoreElements() == true)
      {
      FieldDef fd = (FieldDef)cEnum.nextElement();
      // Only category fields get a submenu
      if (fd.getType() == FieldDef.CATEGORY)
        {
        String cat = fd.getCategory();
        String field = fd.getName();
        Menu catMenu = new Menu(field);
        Vector catItems = def.getCategory(cat);

        Enumeration iEnum = catItems.elements();
        while (iEnum.hasMoreElements() == true)
          {
          String item = (String)iEnum.nextElement();
          cMI = new MenuItem(item);
          cMI.setActionCommand("CAT:" + field + ";" + item);
          cMI.addActionListener(this);
          catMenu.add(cMI);
          }
        viewMenu.add(catMenu);
        }
      }
    }

  /**
   * Update the "Open last" menu
   * @param file the last file opened
   */
  private void updateLastOpenedMenu(String file)
    {
    int i;
    for (i = 0; i < MAX_LAST_FILES; i++)
      {
      if ((lastFiles[i] != null) && (file.equals(lastFiles[i])))
        {
        for (int j = i + 1; j < MAX_LAST_FILES; j++)
          lastFiles[j - 1] = lastFiles[j];
        break;
        }
      }

    for (i = MAX_LAST_FILES - 1; i > 0; i--)
      lastFiles[i] = lastFiles[i - 1];
    lastFiles[0] = file;

    lastMenu.removeAll();
    for (i = 0; i < MAX_LAST_FILES; i++)
      {
      if (lastFiles[i] != null)
        {
        File f = new File(lastFiles[i]);
        MenuItem lfMI = new MenuItem(f.getName());
        lfMI.setActionCommand("LF:" + lastFiles[i]);
        lfMI.addActionListener(this);
        lastMenu.add(lfMI);
        }
      }
    }

  /**
   * Method to save data to a file
   */
  private void saveFile()
    {
    if (cards.size() == 0 && changes == false)
      {
      info("No data", DIALOG_WARN, "No data to save");
      return;
      }

    if (cardFile == null)
      {
      FileDialog saveDialog = new FileDialog(this, "Save to file", FileDialog.SAVE);
      saveDialog.setDirectory(System.getProperty("user.home"));
      saveDialog.setFile("jcards.jca");
      saveDialog.show();

      String saveFile = saveDialog.getFile();
      saveDialog.hide();
      saveDialog.dispose();

      if (saveFile == null)
        return;

      cardFile = new File(saveDialog.getDirectory(), saveFile);
      }

    try
      {
      XMLElement jcardsEl = new XMLElement();
      jcardsEl.setTagName("JCards");

      XMLElement dbdXML = def.getXML();
      jcardsEl.addChild(dbdXML);

      XMLElement cardsXML = cards.getXML();
      jcardsEl.addChild(cardsXML);

      // Add column widths for both layouts
      XMLElement colXML = cardList.getColWidths("pda");
      if (colXML != null)
        jcardsEl.addChild(colXML);
      colXML = cardList.getColWidths("desktop");
      if (colXML != null)
        jcardsEl.addChild(colXML);

      String dbExport = jcardsEl.toString();
      String encCKS = "";

      if (password.length() > 0)
        {
        Encryptor e = new Encryptor(password);

        Adler32 adl = new Adler32();
        adl.update(dbExport.getBytes());
        long defCKS = adl.getValue();
        encCKS = e.encryptString(Long.toString(defCKS));

        dbExport = e.encryptString(dbExport);
        }

      ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(cardFile));
      StringBuffer sb = new StringBuffer("Version: ");
      sb.append(version);
      sb.append("\n");
      sb.append("Encrypted: ");
      if (password.length() > 0)
        {
        sb.append("true");
        sb.append("\n");
        sb.append("CKS: ");
        sb.append(encCKS);
        sb.append("\n");
        }
      else
        sb.append("false");

      byte[] exportBytes = sb.toString().getBytes();

      ZipEntry ze = new ZipEntry("Header");
      zos.putNextEntry(ze);
      zos.write(exportBytes, 0, exportBytes.length);
      zos.closeEntry();

      exportBytes = dbExport.getBytes();
      ze = new ZipEntry("Card Data");
      zos.putNextEntry(ze);
      zos.write(exportBytes, 0, exportBytes.length);
      zos.closeEntry();

      zos.close();

      changes = false;

      if (saveConfirmation == true)
        {
        String msgLines[];

        if (password.length() > 0)
          {
          msgLines = new String[2];
          msgLines[0] = "Saved to " + cardFile.getName();
          msgLines[1] = "File is encrypted";
          }
        else
          {
          msgLines = new String[1];
          msgLines[0] = "Saved to " + cardFile.getName();
          }
        info("Saved", DIALOG_WARN, msgLines);
        }

      updateLastOpenedMenu(cardFile.getAbsolutePath());
      } // try
    catch (Exception ex)
      {
      String msgLines[] =
        {
        "Couldn't save to " + cardFile.getName(), ex.getMessage()};
      info("Failed save", DIALOG_WARN, msgLines);
      }

    setTitle("JCards:" + cardFile.getName());
    }

  /**
   * Saves to a new file.
   */
  private void saveFileAs()
    {
    if (cards.size() == 0 && def.getNumberOfFields() == 0)
      {
      info("No data", DIALOG_WARN, "No data to save");
      return;
      }

    FileDialog saveDialog = new FileDialog(this, "Save to file", FileDialog.SAVE);
    if (cardFile != null)
      {
      saveDialog.setDirectory(cardFile.getParent());
      saveDialog.setFile(cardFile.getName());
      }
    else
      {
      saveDialog.setDirectory(System.getProperty("user.home"));
      saveDialog.setFile("jcards.jca");
      }
    saveDialog.show();
    String newCardFile = saveDialog.getFile();
    saveDialog.dispose();

    if (newCardFile != null)
      {
      cardFile = new File(saveDialog.getDirectory(), newCardFile);
      saveFile();
      }
    }

  /**
   * Export to CSV format.
   */
  void exportCSV()
    {
    if (cards.size() == 0 && def.getNumberOfFields() == 0)
      {
      info("No data", DIALOG_WARN, "No data to export");
      return;
      }

    CSVDialog csvD = new CSVDialog(this, CSVDialog.EXPORT);
    csvD.pack();
    centreWindow(csvD);
    csvD.show();
    }

  /**
   * Import from CSV format.
   */
  void importCSV()
    {
    if (def.getNumberOfFields() == 0)
      {
      info("No fields", DIALOG_WARN, "No fields defined!");
      return;
      }
    CSVDialog csvD = new CSVDialog(this, CSVDialog.IMPORT);
    csvD.pack();
    centreWindow(csvD);
    csvD.show();
    }

  /**
   * Bring up a card dialog for a new or an existing card.
   *
   * @param newCard <code>true</code> if this is a new card to be added
   * otherwise open the currently selected card
   * @param editing <code>true</code> if the card should open up in
   * edit mode. This will be overridden by <code>newCard</code>.
   */
  void editCard(boolean newCard, boolean editing)
    {
    if (def.getNumberOfFields() == 0)
      {
      info("No definition", DIALOG_WARN, "No fields defined!");
      return;
      }

    CardDialog cDialog;
    if (newCard == true)
      {
      cDialog = new CardDialog(this, true, -1);
      }
    else
      {
      int selIndex = cardList.getSelectedIndex();

      if (selIndex < 0)
        return;

      cDialog = new CardDialog(this, editing, selIndex);
      }

    cDialog.pack();
    // Ensure the dialog fills the screen on PDAs
    if (pda == true)
      {
      System.out.println("pda");
      cDialog.setSize(getSize());
      }
    centreWindow(cDialog);
    cDialog.show();
    }

  /**
   * Delete the selected card and select the one before it. Default to
   * the first.
   */
  private void deleteCard()
    {
    int selection = cardList.getSelectedIndex();
    if (selection > -1)
      {
      cards.deleteCard(selection);

      if (selection > 0)
        selection--;
      else
        selection = 0;

      cardList.select(selection);
      changes = true;
      }
    }

  private void undeleteCard()
    {
    cards.undeleteCard();
    changes = true;
    }

  /**
   * Bring up the category editor.
   */
  void editCategories()
    {
    CategoryDialog catDialog = new CategoryDialog(this, true);
    catDialog.pack();
    centreWindow(catDialog);
    catDialog.show();
    }

  private void editFields()
    {
    FieldsDialog fieldsDialog = new FieldsDialog(this, "Edit fields");
    fieldsDialog.pack();
    centreWindow(fieldsDialog);
    fieldsDialog.show();
    }

  public Dimension getMinimumSize()
    {
    return new Dimension(240, 282);
    }

  public Dimension getPreferredSize()
    {
    int width = (overrideWidth == 0) ? 600 : overrideWidth;
    int height = (overrideHeight == 0) ? 400 : overrideHeight;

    return new Dimension(width, height);
    }

  public Dimension getMaximumSize()
    {
    if (pda == true)
      return getPreferredSize();

    Toolkit tk = Toolkit.getDefaultToolkit();
    return tk.getScreenSize();
    }

  /**
   * Handle exit request
   */
  final void exit()
    {
    try
      {
      if (changes == true)
        {
        int response = info("Save changes?", DIALOG_CONFIRM, "Save changes to data?");

        switch (response)
          {
          case YES:
            saveFile();
            if (changes == true)
              return;
            break;
          case CANCEL:
            return;
          }
        }
      saveProperties();
      }
    catch (Exception ex)
      {
      ex.printStackTrace();
      }

    setVisible(false);
    dispose();
    System.exit(0);
    }

  /**
   * Generic dialog centring
   */
  void centreWindow(Window win)
    {
    if (pda == false)
      {
      Point p = getLocation();
      win.setLocation(p.x + 50, p.y + 50);
      }
    else
      {
      Dimension outer = getSize();
      if ((outer.height == 0) || (outer.width == 0))
        outer = new Dimension(overrideWidth, overrideHeight);
      Dimension window = win.getSize();

      int x = (outer.width - window.width) / 2;
      int y = (outer.height - window.height) / 2;
      win.setLocation(x, y);
      }
    }

  /**
   * Dialog utility method
   *
   */
  int info(String title, int dialogType, String messageLine)
    {
    String lines[] =
      {
      messageLine};

    return info(title, dialogType, lines);
    }

  /**
   * Method to show an info dialog
   *
   */
  int info(String title, int dialogType, String messageLines[])
    {
    infoDialog = new Dialog(this, title, true);

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    infoDialog.setLayout(gbl);

    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;

    if (dialogType == DIALOG_CONFIRM)
      gbc.gridwidth = 3;
    else
      gbc.gridwidth = GridBagConstraints.REMAINDER;

    for (int i = 0; i < messageLines.length; i++)
      {
      Label l = new Label(messageLines[i], Label.CENTER);
      gbc.gridy = i;
      gbl.setConstraints(l, gbc);
      infoDialog.add(l);
      }

    gbc.gridy = messageLines.length;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.SOUTH;

    switch (dialogType)
      {
      case DIALOG_CONFIRM:
        Button yesButton = new Button("Yes");
        yesButton.setActionCommand("DIALOG_YES");
        yesButton.addActionListener(this);
        gbc.gridwidth = 1;
        gbc.weighty = 0.0;
        gbl.setConstraints(yesButton, gbc);
        infoDialog.add(yesButton);

        Button noButton = new Button("No");
        noButton.setActionCommand("DIALOG_NO");
        noButton.addActionListener(this);
        gbl.setConstraints(noButton, gbc);
        infoDialog.add(noButton);

        Button cancelButton = new Button("Cancel");
        cancelButton.setActionCommand("DIALOG_CANCEL");
        cancelButton.addActionListener(this);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(cancelButton, gbc);
        infoDialog.add(cancelButton);
        break;
      default:
        Button okButton = new Button("OK");
        okButton.setActionCommand("DIALOG_YES");
        okButton.addActionListener(this);
        gbl.setConstraints(okButton, gbc);
        infoDialog.add(okButton);
        break;
      }

    infoDialog.pack();
    centreWindow(infoDialog);
    infoDialog.show();

    return dialogReturn;
    }

  /**
   * Create the preferences dialog and call show().
   */
  private void editPrefs()
    {
    Dialog prefDialog = new PrefDialog(this);
    prefDialog.pack();
    centreWindow(prefDialog);
    prefDialog.show();
    }

  /**
   * Save any properties on exit.
   */
  private void saveProperties()
    {
    Properties props = new Properties();
    props.put(PREF_SAVE_CONF, (new Boolean(saveConfirmation)).toString());
    props.put(PREF_OPEN_LAST_FILE, (new Boolean(openLastFile)).toString());
    props.put(PREF_AUTO_EDIT, (new Boolean(autoEdit)).toString());
    props.put(PREF_WORD_WRAP, (new Boolean(wordWrap)).toString());
    for (int i = 0; i < lastFiles.length; i++)
      if (lastFiles[i] != null)
        props.put("lastFile" + i, lastFiles[i]);

    if (pda == false)
      {
      Dimension size = getSize();
      Point location = getLocationOnScreen();
      props.put("size", "" + size.width + "x" + size.height);
      props.put("location", "" + location.x + "," + location.y);
      }

    try
      {
      File home = new File(System.getProperty("user.home"));
      File saveDir = new File(home, ".jca");
      saveDir.mkdir();
      File saveFile = new File(saveDir, "jca.properties");

      FileOutputStream fos = new FileOutputStream(saveFile);
      props.save(fos, "JCards properties - do not edit");
      fos.close();
      }
    catch (IOException ioe)
      {
      info("Cannot save", DIALOG_WARN, "Properties save failed!");
      System.out.println(ioe.getMessage());
      }
    }

  /**
   * Load properties and setup components (*could* open last file)
   *
   * @param openFile <code>true</code> if last file opened should be opened
   * (assuming the user hasn't set this pref to suppress it).
   */
  private void readProperties(boolean openFile)
    {
    Properties props = new Properties();
    int lastStart = 1;

    try
      {
      File home = new File(System.getProperty("user.home"));
      File f = new File(home, ".jca/jca.properties");
      if (f.exists())
        {
        FileInputStream fis = new FileInputStream(f);
        props.load(fis);
        fis.close();
        String savConf = props.getProperty(PREF_SAVE_CONF);
        if (savConf != null)
          saveConfirmation = (new Boolean(savConf)).booleanValue();

        String opLast = props.getProperty(PREF_OPEN_LAST_FILE);
        if (opLast != null)
          openLastFile = (new Boolean(opLast)).booleanValue();

        String ae = props.getProperty(PREF_AUTO_EDIT);
        if (ae != null)
          autoEdit = (new Boolean(ae)).booleanValue();

        String ww = props.getProperty(PREF_WORD_WRAP);
        if (ww != null)
          wordWrap = (new Boolean(ww)).booleanValue();

        if (openFile == true && openLastFile == true)
          {
          String lastFile = props.getProperty("lastFile0");
          if (lastFile != null)
            {
            f = new File(lastFile);
            if (f.exists())
              {
              try
                {
                openFile(lastFile);
                }
              catch (Exception ex)
                {
                System.out.println("Error reading file " + lastFile + ": " + ex.getMessage());
                cardFile = null;
                }
              }
            }
          }
        else
          lastStart = 0;

        for (int i = lastStart; i < MAX_LAST_FILES; i++)
          {
          String lastFile = props.getProperty("lastFile" + i);
          if (lastFile != null)
            {
            f = new File(lastFile);
            MenuItem lfMI = new MenuItem(f.getName());
            lfMI.setActionCommand("LF:" + f.getAbsolutePath());
            lfMI.addActionListener(this);
            lastMenu.add(lfMI);
            lastFiles[i] = lastFile;
            }
          }

        if (pda == false)
          {
          String size = props.getProperty("size");

          if (size != null)
            {
            try
              {
              int pos = size.indexOf("x");
              if (pos > 0)
                {
                String w = size.substring(0, pos);
                String h = size.substring(pos + 1);
                overrideWidth = Integer.parseInt(w);
                overrideHeight = Integer.parseInt(h);
                }
              }
            catch (Exception ignored)
              {
              }
            }

          String location = props.getProperty("location");
          if (location != null)
            {
            try
              {
              int pos = location.indexOf(",");
              if (pos > 0)
                {
                String x = location.substring(0, pos);
                String y = location.substring(pos + 1);
                initLocationX = Integer.parseInt(x);
                initLocationY = Integer.parseInt(y);
                }
              }
            catch (Exception ex)
              {
              }
            }
          }
        }
      }
    catch (IOException ioe)
      {
      System.out.println("Error loading jca.properties: " + ioe.getMessage());
      }
    }

  /**
   * Called from CardDialog. Adds to Cards and sets changes flag.
   *
   * @param card the card to add.
   */
  public void addCard(Card card)
    {
    int index = cards.addCard(card);
    cardList.select(index);
    changes = true;
    }

  /**
   * Called from CardDialog. Replaces card in Cards and sets changes flag.
   *
   * @param cardIndex the index of the card to be replaced.
   * @param card the card to add.
   */
  public void replaceCard(int cardIndex, Card card)
    {
    int index = cards.setCard(cardIndex, card);
    cardList.select(index);
    changes = true;
    }

  /**
   * Return the cards store.
   *
   * @return the cards store.
   */
  public Cards getCards()
    {
    return cards;
    }

  /**
   * Allow the user to edit a comment about the set of cards.
   */
  private void editComment()
    {
    infoDialog = new Dialog(this, "Edit comment", true);

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    infoDialog.setLayout(gbl);

    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.gridwidth = GridBagConstraints.REMAINDER;

    comment = new TextArea(cards.getInfo(), 5, 20);
    gbl.setConstraints(comment, gbc);
    infoDialog.add(comment);

    Button ok = new Button("OK");
    ok.setActionCommand("INFO_OK");
    ok.addActionListener(this);
    gbc.gridwidth = 1;
    gbc.weighty = 0.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbl.setConstraints(ok, gbc);
    infoDialog.add(ok);

    Button cancel = new Button("Cancel");
    cancel.setActionCommand("DIALOG_CANCEL");
    cancel.addActionListener(this);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbl.setConstraints(cancel, gbc);
    infoDialog.add(cancel);

    infoDialog.pack();
    centreWindow(infoDialog);
    infoDialog.show();
    }

  /**
   Called from the FindDialog on closure.
   */
  public void findCards(String search, String field, boolean matchCase, boolean searchInResults)
    {
    prevSearchText = search;
    prevSearchField = field;
    prevSearchMatchCase = matchCase;
    cards.findCards(search, field, matchCase, searchInResults);
    }

  /**
   * Load an image from the classpath, falling back to the file system,
   * and wait briefly for it to load.
   */
  Image getImage(String imgName)
    {
    Image img = null;
    URL imgURL = this.getClass().getResource(imgName);

    if (imgURL != null)
      img = getToolkit().getImage(imgURL);
    else
      img = getToolkit().getImage(imgName.substring(1));

    MediaTracker mt = new MediaTracker(this);
    mt.addImage(img, 0);
    try
      {
      mt.waitForID(0, 1000);
      }
    catch (InterruptedException ipex)
      {
      System.out.println(ipex.getMessage());
      }
    return img;
    }

  /**
   * Show JCards help - load from docs/
   */
  private void showHelp()
    {
    int rows = (pda == false) ? 30 : 10;
    int cols = (pda == false) ? 60 : 25;

    infoDialog = new Dialog(this, "Help", true);
    infoDialog.setLayout(new BorderLayout());

    TextArea ta = new TextArea(null, rows, cols, TextArea.SCROLLBARS_VERTICAL_ONLY);
    ta.setBackground(Color.white);
    ta.setForeground(Color.black);
    ta.setEditable(false);
    String helpText = null;

    URL helpURL = this.getClass().getResource("/docs/help.txt");
    if (helpURL != null)
      {
      try
        {
        InputStream is = helpURL.openStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String s;
        StringBuffer sb = new StringBuffer();
        while ((s = br.readLine()) != null)
          {
          sb.append(s);
          sb.append("\n");
          }
        br.close();
        helpText = sb.toString().trim();
        }
      catch (IOException ioe)
        {
        System.out.println("Cannot open help file");
        }
      }

    if (helpText != null)
      ta.setText(helpText);
    else
      ta.setText("Cannot load help");
    infoDialog.add(ta, "Center");

    Button close = new Button("Close");
    close.setActionCommand("DIALOG_CANCEL");
    close.addActionListener(this);
    infoDialog.add(close, "South");

    infoDialog.addWindowListener(new WindowAdapter()
      {
      public void windowClosing(WindowEvent e)
        {
        closeInfo();
        }
      }
    );

    infoDialog.pack();
    centreWindow(infoDialog);
    infoDialog.show();
    }

  final void closeInfo()
    {
    infoDialog.setVisible(false);
    infoDialog.dispose();
    infoDialog = null;
    }

  /**
   * Show the About dialog.
   */
  private void showAbout()
    {
    Font textFont = new Font("Serif", Font.PLAIN, 12);
    infoDialog = new Dialog(this, "About JCards", true);
    Panel contentPanel = new Panel();

    contentPanel.setLayout(new GridLayout(4, 1, 5, 5));
    Label l = new Label("JCards 3.5", Label.CENTER);
    l.setFont(new Font("Serif", Font.BOLD, 18));
    contentPanel.add(l);
    l = new Label("Alex Example", Label.CENTER);
    l.setFont(textFont);
    contentPanel.add(l);
    l = new Label("<author@mail.example>", Label.CENTER);
    l.setFont(textFont);
    contentPanel.add(l);
    l = new Label("http://www.jcards.example/JCards.html", Label.CENTER);
    l.setFont(textFont);
    contentPanel.add(l);
    Button ok = new Button("OK");
    ok.setActionCommand("DIALOG_CANCEL");
    ok.addActionListener(this);

    infoDialog.setLayout(new BorderLayout());
    infoDialog.add(contentPanel, "Center");
    infoDialog.add(ok, "South");

    infoDialog.pack();
    centreWindow(infoDialog);
    infoDialog.show();
    }

  /**
   * Ask the user for a new password.
   */
  private void enterPassword()
    {
    PasswordDialog passDialog = new PasswordDialog(this, "Enter password", password, true);
    passDialog.pack();
    centreWindow(passDialog);
    passDialog.show();
    }

  /**
   * Set the password used to encrypt and decrypt files.
   */
  void setPassword(String newPassword)
    {
    password = newPassword;
    }

  // Observer implementation
  public void update(Observable o, Object arg)
    {
    changes = true;

    if (arg == null)
      return;

    if (o instanceof DBDef == true)
      {
      String cmd = (String)arg;

      if (cmd.startsWith("Category") || cmd.startsWith("Field"))
        updateViewMenu();
      }
    }

  public boolean isOpenLastFile()
    {
    return openLastFile;
    }

  public void setOpenLastFile(boolean openLast)
    {
    openLastFile = openLast;
    }

  public boolean isSaveConfirmation()
    {
    return saveConfirmation;
    }

  public void setSaveConfirmation(boolean saveConf)
    {
    saveConfirmation = saveConf;
    }

  public boolean isAutoEdit()
    {
    return autoEdit;
    }

  public void setAutoEdit(boolean ae)
    {
    autoEdit = ae;
    }

  public boolean isWordWrap()
    {
    return wordWrap;
    }

  public void setWordWrap(boolean ww)
    {
    wordWrap = ww;
    }
  }
