package nrs.jcards;

import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import jclass.util.JCVector;

import nanoxml.XMLElement;

/**
 * <code>Cards</code> maintains the current set of Cards the database in memory.
 * It contains the methods to add, delete, and manipulate card information.
 * <code>Cards</code> is an <code>Observable</code> and sends notifications of
 * changes to observers.
 * @see Card
 */
public class Cards extends Observable implements Observer {

  /** Database operation types. */
  public static final int
    DELETE_CARD = 0,
    LOAD = 1,
    NEW_CARD = 2,
    UPDATE_CARD = 3,
    FIELD_ADD = 4,
    FIELD_CHANGE = 5,
    FIELD_DELETE = 6;

  /** Sort directions */
  public static final int
    SORT_ASCENDING = 0,
    SORT_DESCENDING = 1;

  private String info=null;
  private Vector<Card> cards = new Vector<Card>();
  private Vector<Card> foundCards=null;
  private Card deletedCard=null;
  private JCards jcards;

  /**
   * Create an empty set of Cards.
   * @param jc application reference
   */
  public Cards(JCards jc) {
    jcards = jc;
  }

  /**
   * Set the info in this database.
   * @param newInfo the info
   */
  public void setInfo(String newInfo) {
    info = newInfo;
  }

  /**
   * Get database info.
   * @return info
   */
  public String getInfo() {
    return info;
  }

  /**
   * Add a Card to the list.
   * PRE: The XML is of the correct format.
   * @param cardXML An XML <code>Card</code> tag
   * @throws InvalidFieldException if the card XML or a field value is invalid
   */
  private void addCardSilently(XMLElement cardXML) throws InvalidFieldException {
    // Adds without sorting or notifying; setXML does both once after all cards are read.
    Card card = new Card();
    DBDef dbdef = DBDef.getInstance();
    Vector<XMLElement> children = cardXML.getChildren();
    Enumeration<XMLElement> enumeration = children.elements();
    try {
      while (enumeration.hasMoreElements()) {
        XMLElement fieldXML = enumeration.nextElement();
        // Every child must be a field tag, or the whole card is rejected before it is added.
        if (!fieldXML.getTagName().equalsIgnoreCase("field")) {
          throw new InvalidFieldException("Card XML is incorrect");
        }
        String fieldName = fieldXML.getProperty("name");
        FieldDef fd = dbdef.getFieldDef(fieldName);
        String value = fieldXML.getContents();
        Object objVal = FieldDef.parseValue(fd.getType(),value);
        card.addValue(fieldName, objVal);
      }
    }
    catch(ParseException pex) {
      // Carries only the parse message on.
      throw new InvalidFieldException("Invalid field: "+pex.getMessage());
    }
    cards.addElement(card);
  }


  /**
   *  Add a card from CSV (comma-separated value) file.
   */
  public void addCSVCard(String line,char fDelim,char tDelim) throws InvalidFieldException {
    // Adds one card without sorting or notifying; call finishedCSV after the last line.
    DBDef def = DBDef.getInstance();
    Card card = new Card();
    int fieldNum=0;
    int field=0;
    StringBuffer fieldVal=null;
    boolean readingTextField=false;
    Object val;
    FieldDef fd;
    char c;
    int nlLength=CSVDialog.NEWLINE.length();
    int indexOf;
    int pos=0;

   try {

    // First fix any embedded newlines
    StringBuffer newline=new StringBuffer(line.length());
    // Each NEWLINE marker is turned back into a real newline before parsing, so a multi-line value
    // arrives as one line.
    while ((indexOf=line.indexOf(CSVDialog.NEWLINE))!=-1) {
      newline.append(line.substring(0,indexOf));
      newline.append("\n");
      line=line.substring(indexOf+nlLength);
    }
    newline.append(line);
    line=newline.toString();

    while (pos<line.length()) {
      c=line.charAt(pos);
      // Text delimiters toggle the in-text state and are not stored, so a field delimiter
      // between them stays in the value. For example, with ',' and '"' the line "a,b",3 gives
      // field 0 = a,b and field 1 = 3. Inside a text, a doubled delimiter stands for one.
      boolean doubled = readingTextField && pos+1<line.length() && line.charAt(pos+1)==tDelim;
      if (c==tDelim && !doubled) {  // a text field
        readingTextField=!readingTextField;
      }
      else if (c==fDelim && fieldVal==null && !readingTextField) {  // empty field
        fieldNum++;
      }
      else if (c==fDelim && !readingTextField && fieldVal!=null) {
        // Store the new field
        fd=def.getFieldDef(fieldNum++);
        val = FieldDef.parseValue(fd.getType(),fieldVal.toString());
        card.addValue(fd.getName(),val);
        fieldVal=null;
      }
      else {
        if (fieldVal==null) {
          fieldVal=new StringBuffer();
        }
        fieldVal.append(c);
        if (c==tDelim) {  // the second of a doubled delimiter is skipped
          pos++;
        }
      }
      pos++;
    }
    // Save the last field, if there is one
    if (fieldVal!=null) {
      fd=def.getFieldDef(fieldNum++);
      val = FieldDef.parseValue(fd.getType(),fieldVal.toString());
      card.addValue(fd.getName(),val);
    }
    // The card is added only after every field has parsed. Any exception becomes an
    // InvalidFieldException and leaves the card list unchanged.
    cards.addElement(card);
   }
   catch(Exception ex) {
      throw new InvalidFieldException(ex.getMessage());
   }
  }


  /**
   * Finish CSV loading by notifying UIs.
   */
  public void finishedCSV() {
    // Redraw
    sortCards();
    setChanged();
    notifyObservers(new CardUpdate(LOAD));
  }


  /**
   * Add a single new card.
   * @param newCard New card.
   * @return The index of the newly added card.
   */
  public int addCard(Card newCard) {
    cards.addElement(newCard);
    DBDef def = DBDef.getInstance();
    Vector<String> visFields = def.getVisibleFields();
    // With no visible field the list would have no columns, so the first defined field is shown.
    if (visFields.size() == 0) {
      String firstField = def.getFieldDef(0).getName();
      visFields.addElement(firstField);
    }
    // A new card drops the search result; the list is then reloaded with all the cards.
    int operation = foundCards == null ? NEW_CARD : LOAD;
    foundCards = null;
    sortCards();
    setChanged();
    // The index is read after sorting, so it is the card's position in the full list.
    int index = cards.indexOf(newCard);
    notifyObservers(new CardUpdate(operation, index));
    return index;
  }

  /**
   * Delete a single card.
   * @param index the index of the card to delete
   */
  public void deleteCard(int index) {
    Vector<Card> listCards;

    // The index refers to the displayed list, which is the found cards while a search is active.
    // The card is removed from both lists.
    listCards = foundCards == null ? cards : foundCards;
    // Only the latest deletion is kept for undeleteCard; a second delete replaces it.
    deletedCard = listCards.elementAt(index);
    cards.removeElement(deletedCard);
    if ( foundCards != null ) foundCards.removeElement(deletedCard);
    setChanged();
    notifyObservers(new CardUpdate(DELETE_CARD, index));
  }

  /**
   * Undo the last delete card operation.
   */
  public void undeleteCard() {
    if ( deletedCard != null ) {
      cards.addElement(deletedCard);
      // The restored card is sorted into the full list and the index sent refers to that list, so
      // the search result is dropped and the list is reloaded with all the cards.
      int operation = foundCards == null ? NEW_CARD : LOAD;
      foundCards = null;
      sortCards();
      int index = cards.indexOf(deletedCard);
      deletedCard = null;
      setChanged();
      notifyObservers(new CardUpdate(operation, index));
    }
  }

  /**
   * Get the values of the visible fields for each listed card.
   * User application can display these fields as they see fit.
   */
  public JCVector getRowEntries() {
    DBDef dbd = DBDef.getInstance();

    JCVector rows = new JCVector(cards.size());
    Vector<String> visFields = dbd.getVisibleFields();
    // With no fields defined, an empty vector is returned.
    if ( dbd.getNumberOfFields() > 0 ) {
      Enumeration<Card> enumeration;
      Enumeration<String> fenum;

      // Rows follow the search result while one is active.
      enumeration = foundCards == null ? cards.elements() : foundCards.elements();
      while (enumeration.hasMoreElements()) {
        Card card = enumeration.nextElement();
        JCVector row = new JCVector(visFields.size());
        fenum = visFields.elements();
        while (fenum.hasMoreElements()) {
          String fieldName = fenum.nextElement();
          row.addElement(card.getStringValue(fieldName, true));
        }
        rows.addElement(row);
      }
    }
    return rows;
  }

  /**
   * Get the values of the visible fields for the card at the given index.
   * User application can display these fields as they see fit.
   */
  public JCVector getRowEntries(int cardIndex) {
    // A negative index gives null rather than a row.
    if (cardIndex < 0) return null;

    Vector<Card> cardList = foundCards == null ? cards : foundCards;
    Card card = cardList.elementAt(cardIndex);
    DBDef dbd = DBDef.getInstance();
    Vector<String> visFields = dbd.getVisibleFields();
    JCVector row = new JCVector(visFields.size());
    if ( dbd.getNumberOfFields() > 0 ) {
      Enumeration<String> enumeration = visFields.elements();
      while (enumeration.hasMoreElements()) {
        String fieldName = enumeration.nextElement();
        row.addElement(card.getStringValue(fieldName, false));
      }
    }
    return row;
  }

  /**
   * Get card associated with index in list.
   * @param index the index of the selected card
   * @return The card
   */
  public Card getCard(int index) {
    Vector<Card> cardList = foundCards == null ? cards : foundCards;
    return cardList.elementAt(index);
  }

  /**
   * Update a Card.
   * @param index index of the card
   * @param newCard the new Card
   * @return The card's index.
   */
  public int setCard(int index, Card newCard) {
    // The index refers to the displayed list. The existing Card receives the new values, so
    // references to it stay valid. The search result is dropped and the cards are re-sorted.
    Vector<Card> cardList = foundCards == null ? cards : foundCards;
    Card c = cardList.elementAt(index);
    c.setValues(newCard.getValues());
    foundCards = null;
    sortCards();
    setChanged();
    // Observers get the index passed in, while the caller gets the card's position in the
    // re-sorted full list.
    notifyObservers(new CardUpdate(UPDATE_CARD, index));
    return cards.indexOf(c);
  }

  /**
   * Apply a database field change to the cards.
   * @param o the Database Object
   * @param arg the operation being done on the database
   */
  public void update(Observable o, Object arg) {
    DBDef def = DBDef.getInstance();
    // arg is the operation name as a String; a null arg does nothing.
    if ( arg != null ) {
      String op = (String)arg;
      Enumeration<Card> enumeration;

      enumeration = cards.elements();
      // Every "FieldDelete..." operation strips the value from all cards. Only deleting a visible
      // field changes the display, so only then are observers told.
      if ( op.startsWith("FieldDelete") ) {
        // DBDef must set oldFieldDef, and for a change also newFieldDef, before it notifies.
        String fieldName = def.oldFieldDef.getName();
        while (enumeration.hasMoreElements()) {
          Card card = enumeration.nextElement();
          card.removeValue(fieldName);
        }
        if ( op.equals("FieldDeleteVisible") ) {
          setChanged();
          notifyObservers(new CardUpdate(FIELD_DELETE));
        }
      }
      else if ( op.equals("FieldChange") ) {
        String newFieldName = def.newFieldDef.getName();
        String oldFieldName = def.oldFieldDef.getName();
        while (enumeration.hasMoreElements()) {
          Card card = enumeration.nextElement();
          card.changeFieldName(oldFieldName, newFieldName);
        }
        setChanged();
        notifyObservers(new CardUpdate((int)FIELD_CHANGE));
      }
      else if ( op.equals("FieldMoveFinished")
                || op.equals("FieldSort")
                || op.equals("FieldAdd") ) {
        sortCards();
        setChanged();
        notifyObservers(new CardUpdate(LOAD));
      }
      else if ( op.equals("VisibleFields") ) {
        // Changing which fields are visible leaves the order as it is, so no re-sort.
        setChanged();
        notifyObservers(new CardUpdate(LOAD));
      }
    }
  }

  /**
   * Convert this set of cards to an XML tag.
   */
  public XMLElement getXML() {
    DBDef dbdef = DBDef.getInstance();

    XMLElement cardsEl = new XMLElement();
    cardsEl.setTagName("Cards");
    if (info!=null) {
      XMLElement infoTag=new XMLElement();
      infoTag.setTagName("info");
      infoTag.setContent(info);
      cardsEl.addChild(infoTag);
    }

    // Get all cards
    Enumeration<Card> enumeration = cards.elements();
    while (enumeration.hasMoreElements()) {
      Card c = enumeration.nextElement();

      // Fields are written in the Hashtable's key order, not FieldDef order.
      Hashtable<?, ?> values = c.getValues();
      // Enumerate through the fields and add each to Card XML element
      Enumeration<?> keys = values.keys();
      XMLElement cardEl = new XMLElement();
      cardEl.setTagName("Card");
      while (keys.hasMoreElements()) {
        String field = keys.nextElement().toString();
        XMLElement fieldEl = new XMLElement();
        fieldEl.setTagName("field");
        fieldEl.addProperty("name", field);
        Object objValue = values.get(field);
        String fieldValue;
        // Dates use the database date format; other values are written from toString, trimmed.
        if (objValue instanceof Date) {
          fieldValue = dbdef.formatDate((Date)objValue);
        }
        else {
          fieldValue = objValue.toString().trim();
        }
        fieldEl.setContent(fieldValue);
        cardEl.addChild(fieldEl);
      }
      cardsEl.addChild(cardEl);
    }
    return cardsEl;
  }


  /**
   * Set the information in this set of Cards.
   * WARNING: No check is made to ensure this card is valid for the database.
   * @param cardsXML An XML definition of Cards
   * @throws InvalidFieldException if card contains data that doesn't fit the
   * current database definition
   */
  public void setXML(XMLElement cardsXML) throws InvalidFieldException {
    // All previous state is cleared first. If a card fails, the cards read so far stay, and no
    // sort or notification happens.
    info = null;
    cards = new Vector<Card>();
    foundCards = null;

    // Enumerate through the Card elements
    Vector<XMLElement> children = cardsXML.getChildren();
    Enumeration<XMLElement> enumeration = children.elements();
    while (enumeration.hasMoreElements()) {
      XMLElement child = enumeration.nextElement();
      // Tags other than info and Card are ignored; tag names match case-insensitively.
      String tagName = child.getTagName();
      if (tagName.equalsIgnoreCase("info")) {
        info = child.getContents();
      }
      else if (tagName.equalsIgnoreCase("Card")) {
        addCardSilently(child);
      }
    }

    // Set the default fields to display in the table
    if (cards.size() > 0) {
      // A default visible field is set only when cards were loaded.
      DBDef def = DBDef.getInstance();
      Vector<String> visFields = def.getVisibleFields();
      if (visFields.size() == 0) {
        String firstField = def.getFieldDef(0).getName();
        visFields.addElement(firstField);
      }
    }

    sortCards();
    setChanged();
    notifyObservers(new CardUpdate(LOAD));
  }


  /**
   * Convert this set of cards to a comma-separated-value String.
   * Note - fields returned in same order as FieldDef entries.
   *
   * @param fieldDelim character used to separate fields.
   * @param textDelim character used to delimit text fields.
   * @param concatNL Replace newlines with spaces?
   */
  public String getCSV(char fieldDelim, char textDelim, boolean concatNL) {
    StringBuffer sb = new StringBuffer();
    DBDef dbdef = DBDef.getInstance();

    Enumeration<Card> cardEnum = cards.elements();
    while (cardEnum.hasMoreElements()) {
      Card c = cardEnum.nextElement();

      // Fields follow FieldDef order, so columns line up with addCSVCard, which reads them by
      // position.
      Enumeration<?> fieldEnum = dbdef.getFieldNames().elements();
      while (fieldEnum.hasMoreElements()) {
        String field = (String)fieldEnum.nextElement();
        Object val = c.getValue(field);
        if (val==null) {
          // A missing value is written as an empty text field (two text delimiters), which keeps
          // later columns in place.
          sb.append(textDelim);
          sb.append(textDelim);
        }
        else {
          String sval;
          if (val instanceof String) {
            // Only strings are wrapped in text delimiters, and a text delimiter inside is doubled;
            // dates use the database format and other values use toString.
            sval = textDelim+((String)val).replace(""+textDelim, ""+textDelim+textDelim)+textDelim;
            if (concatNL) {
                sval=sval.replace('\n',' ');
            }
          }
          else if (val instanceof Date) {
            sval=dbdef.formatDate((Date)val);
          }
          else {
            sval=val.toString();
          }
          sb.append(sval);
        }
        // Field separator after every field
        sb.append(fieldDelim);
      }
      // Replace very last field separator with a newline
      sb.setLength(sb.length()-1);
      // With fields a and b, the row "a","b", loses its trailing separator before the newline.
      sb.append("\n");
    }
    // Remove trailing newline
    if (sb.length() > 0) {
      // Dropping the final newline means an empty card set gives an empty string.
      sb.setLength(sb.length()-1);
    }
    return sb.toString();
  }

  /**
   * Sort cards on the sort field.
   * @param fieldName the name of the field to sort on
   */
  public void sortOnField(String fieldName, int direction) {
    // The criteria are kept in DBDef, so later sorts after adds and edits keep this field and
    // direction.
    DBDef.getInstance().setSortCriteria(fieldName, direction);
    sortCards();
    setChanged();
    notifyObservers(new CardUpdate(LOAD));
  }

  /**
   * Sort cards on the database's sort field.
   */
  private void sortCards() {
    if (cards.size() > 0) {
      int i;

      Card[] cardArray = new Card[cards.size()];
      for (i = 0; i < cardArray.length; i++) {
        cardArray[i] = cards.elementAt(i);
      }
      String sortField = DBDef.getInstance().getSortField();
      try {
        // Quicksort always orders ascending; descending order comes from copying the array back in
        // reverse.
        quicksort (cardArray, 0, cardArray.length - 1, sortField);

        // cards is replaced only after quicksort returns, so a NullPointerException leaves the
        // previous order in place.
        cards = new Vector<Card>(cardArray.length);
        if ( DBDef.getInstance().getSortDirection() == SORT_ASCENDING ) {
          for (i = 0; i < cardArray.length; i++) {
            cards.addElement (cardArray[i]);
          }
        }
        else {
          for (i = cardArray.length; i > 0; i--) {
            cards.addElement (cardArray[i-1]);
          }
        }
      }
      catch (NullPointerException npex) {
        System.err.println("Error sorting - null field");
      }
    }
  }

  /**
   * Sorts ascending by the string form of each value, so 10 sorts before 9 and dates sort by their
   * toString text. A null pivot value compares as the empty string. A null card value stops both
   * scans and is swapped like a value equal to the pivot.
   */
  private void quicksort(Card[] cardArray, int lo0, int hi0, String sortField) {
    int lo = lo0;
    int hi = hi0;
    String mid = "";

    if (lo >= hi) {
      return;
    }
    // Find the string in the middle of the array to compare others to.
    Object val = cardArray[(lo+hi)/2].getValue(sortField);
    if (val!=null) {
      mid=val.toString();
    }
    while( lo < hi ) {
      while( lo < hi ) {
        val=cardArray[lo].getValue(sortField);
        if (val==null || val.toString().compareTo(mid)>=0) {
          break;
        }
        lo++;
      }
      while( lo < hi ) {
        val=cardArray[hi].getValue(sortField);
        if (val==null || val.toString().compareTo(mid)<=0) {
          break;
        }
        hi--;
      }

      if (lo < hi) {
        Card c = cardArray[lo];
        cardArray[lo]=cardArray[hi];
        cardArray[hi]=c;

        lo++;
        hi--;
      }
    }
    if ( hi < lo ) {
      int temp = hi;
      hi = lo;
      lo = temp;
    }
    quicksort(cardArray, lo0, lo, sortField);
    // When lo did not move past lo0, the right-hand call starts one later, so it never repeats the
    // whole range.
    quicksort(cardArray, lo == lo0 ? lo+1 : lo, hi0, sortField);
  }


  /**
   * Find all cards that have the search text in the specified field.
   * Found cards are put on foundCards.
   * @param search Text to find.
   * @param field Field to find text in (call this with "All" for all fields).
   * @param matchCase Should we match case?
   * @param searchInResults Should results be searched?
   */
  public void findCards(String search, String field, boolean matchCase,
                        boolean searchInResults) {
    Enumeration<Card> cenum = null;
    Enumeration<?> fenum = null;
    boolean matchAllFields = false;
    Vector<Card> findCards = new Vector<Card>();

    // "All" searches every value of the card instead of one field.
    if (field.equals("All")) {
      matchAllFields = true;
    }
    // Searching in results narrows only when the previous search found something; otherwise all
    // cards are searched.
    if (searchInResults && foundCards != null && foundCards.size()>0) {
      cenum = foundCards.elements();
    }
    else {
      cenum = cards.elements();
    }
    while (cenum.hasMoreElements()) {
      Card c = cenum.nextElement();
      String fieldValue;
      if (matchAllFields) {
        Hashtable<?, ?> fhash = c.getValues();
        fenum = fhash.elements();
        while (fenum.hasMoreElements()) {
          fieldValue = fenum.nextElement().toString();
          // Without matchCase, both sides are lowercased before matching.
          if (matchCase && fieldValue.indexOf(search) > -1) {
            findCards.addElement(c);
            break;
          }
          else if (!matchCase && fieldValue.toLowerCase().
                                    indexOf(search.toLowerCase()) > -1) {
            findCards.addElement(c);
            break;
          }
        }
      }
      else {
        Object value = c.getValue(field);
        fieldValue = value == null ? null : value.toString();
        // Cards with no value in the field never match.
        if (fieldValue != null) {
          if (matchCase && fieldValue.indexOf(search) > -1) {
            findCards.addElement(c);
          }
          else if (!matchCase && fieldValue.toLowerCase().
                                    indexOf(search.toLowerCase()) > -1) {
            findCards.addElement(c);
          }
        }
      }
    }

    // If we found any cards, lets reload. No match keeps the cards listed, and foundCards with
    // them, so the list's indexes still name the cards it shows.
    if ( findCards.size()>0 ) {
      foundCards=findCards;
      setChanged();
      notifyObservers(new CardUpdate(LOAD));
    }
  }

  /**
   * Reset the list of found cards to null.
   */
  public void resetFind() {
     // Observers are told only when a search was active.
     if (foundCards!=null){
      foundCards=null;
      setChanged();
      notifyObservers(new CardUpdate(LOAD));
    }
  }

  /**
   * The number of cards in the set.
   * @return number of cards
   */
  public int size() {
    return cards.size();
  }

  /**
   * Clear the list of cards.
   */
  public void reset() {
    // Clears everything without notifying observers.
    cards.removeAllElements();
    foundCards=null;
    deletedCard=null;
    info=null;
  }
}
