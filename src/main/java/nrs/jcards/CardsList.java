/*
 * Shows the visible fields of the cards in a multi-column list and keeps it in step with Cards by
 * observing its CardUpdate notifications. Deletes and new cards change one row, while loads,
 * updates and field deletes redraw the whole list. Activating a row opens the card for editing
 * through JCards. Clicking a header sorts through Cards.sortOnField, which notifies back with
 * LOAD. Column widths are saved and restored per platform, and the settings for the platform not
 * in use are kept and handed back unchanged.
 */
package nrs.jcards;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCMultiColumnList;
import jclass.util.JCVector;

import nanoxml.XMLElement;

/**
 * Multi-column list showing the visible fields of the cards.
 */
public class CardsList extends JCMultiColumnList implements Observer, JCActionListener {

  private JCards jcards = null;
  /**
   * The last header clicked and its direction: clicking Name gives ascending, Name again gives
   * descending, and then Date restarts at ascending.
   */
  private String sortCol = null;
  private int sortDir = Cards.SORT_ASCENDING;
  /**
   * Width XML for the platform not in use, kept by setColWidths so that getColWidths can return it
   * unchanged; it is null until one is read.
   */
  private XMLElement pdaCols = null;
  private XMLElement desktopCols = null;

  /**
   * Constructor for CardsList.
   */
  public CardsList(JCards jcards) {
    this.jcards = jcards;
    addActionListener(this);
    getHeader().addActionListener(this);
    setAutoSelect(true);
  }

  /**
   * A database update occurred, update UI to reflect changes.
   * @param o the Database
   * @param arg an object in the database that changed
   */
  public void update(Observable o, Object arg) {
    if ( arg != null ) {
      CardUpdate cu = (CardUpdate)arg;
      switch (cu.cardOperation) {
        case Cards.DELETE_CARD:
          deleteItem(cu.cardIndex);
          break;
        case Cards.NEW_CARD:
          // The index is the card's position in the sorted list, as sent by Cards.addCard or
          // undeleteCard.
          addItem(jcards.getCards().getRowEntries(cu.cardIndex), cu.cardIndex);
          break;
        case Cards.LOAD:
        case Cards.UPDATE_CARD:
        case Cards.FIELD_DELETE:
          // Update the fields we are displaying.
          displayCards();
          break;
        case Cards.FIELD_CHANGE:
          String[] vf = DBDef.getInstance().getVisibleFieldsArray();
          setColumnButtons(vf);
          break;
      }
    }
  }

  /**
   * Show the cards in the List.
   */
  private void displayCards() {
    // The selection is read before the items are replaced and is restored only if it still fits; a
    // selection of 5 with 3 rows is dropped.
    int selection = getSelectedIndex();
    Cards cards = jcards.getCards();
    // Batching holds back redraws until all the items, buttons and selection are set.
    setBatched(true);
    JCVector rows = cards.getRowEntries();
		if (rows.size() > 0) {
			setItems(rows);
    } else {
      // An empty result clears the list by deleting every item rather than calling setItems.
      deleteItems(0, countItems());
    }
    String[] cols = DBDef.getInstance().getVisibleFieldsArray();
    setColumnButtons(cols);
    setNumColumns(cols.length);
    if ( selection > -1 && selection < rows.size()) {
      select(selection);
    }
    setBatched(false);
  }


  public void actionPerformed(JCActionEvent e) {
    // Both the list and its header send actions here, so the source tells a row activation from a
    // column click.
    if ( e.getSource() instanceof JCMultiColumnList ) {
      jcards.editCard(false, jcards.isAutoEdit());
    }
    else {
      // Sort on its column
      String col = e.getActionCommand();
      if ( sortCol != null && sortCol.equals(col) ) {
        if ( sortDir == Cards.SORT_ASCENDING ) {
          sortDir = Cards.SORT_DESCENDING;
        }
        else {
          sortDir = Cards.SORT_ASCENDING;
        }
      }
      else {
        sortCol = col;
        sortDir = Cards.SORT_ASCENDING;
      }
      jcards.getCards().sortOnField(sortCol, sortDir);
    }
  }

  /**
   * Get XML element of columns and widths.
   */
  public XMLElement getColWidths(String platform) {
		XMLElement colEl = new XMLElement();
		colEl.setTagName("ColWidths");
		colEl.addProperty("platform", platform);
    if ((jcards.pda && platform.equals("pda"))
        || (!jcards.pda && platform.equals("desktop"))) {
  		int[] colWidths = getColumnWidths();
	  	for (int i = 0; i < colWidths.length; i++) {
		  	XMLElement width = new XMLElement();
			  width.setTagName("width");
  			width.setContent(Integer.toString(colWidths[i]));
	  		colEl.addChild(width);
  		}
    }
    else {
      if (jcards.pda) {
        // This can return null when no desktop width element has been set.
        colEl=desktopCols; // remember the desktop setup
      }
      else {
        colEl=pdaCols; // remember the pda setup
      }
    }
    return colEl;
	}

  /**
   * Set the columns and widths.
   */
  public void setColWidths(XMLElement colWidths) {
    boolean setWidths=false;
    String platform=colWidths.getProperty("platform");
    if (jcards.pda) {
      if (platform.equals("pda")) {
        setWidths=true;
      } else {
        desktopCols=colWidths;
      }
    }
    else {
      if (platform.equals("desktop")) {
        setWidths=true;
      }
      else {
        pdaCols=colWidths;
      }
    }
    // Widths whose platform does not match are stored without being applied; a width that fails to
    // parse leaves all the widths unchanged.
    if (setWidths) {
  		Vector<XMLElement> children = colWidths.getChildren();
	  	int[] cw = new int[children.size()];
		  try {
        for (int i = 0; i < children.size(); i++) {
  				XMLElement width = children.elementAt(i);
	  			cw[i] = Integer.parseInt(width.getContents());
	  		}
			  setColumnWidths(cw);
      } catch (Exception ex) {
      }
		}
  }

  /**
   * Reset the cards list.
   */
  public void reset() {
    clear();
    setColumnButtons(new String[0]);
  }
}
