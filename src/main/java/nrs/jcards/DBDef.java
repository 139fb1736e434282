package nrs.jcards;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Vector;

import nanoxml.XMLElement;

/**
 * DBDef is the data structure describing the database. It consists of a Vector
 * of FieldDef objects describing each field in the database; a String that is
 * used for determining the Date format to use throughout; and a boolean flag
 * for determining if dates should be prepopulated when a new Card is created.
 */
public class DBDef extends Observable {
	private static DBDef instance = null;
	private Vector fieldDefs = new Vector();
	private Vector visibleFields = new Vector();
	private Hashtable categories = new Hashtable();
	private String dateFormat = PrefDialog.dateFormats[0];
	private SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
	private boolean prepopulateDate = false;
	private boolean displayFieldNames = true;
	private String sortField = null;
	private int sortDirection = Cards.SORT_ASCENDING;
	// Used by observers for getting updates
	FieldDef oldFieldDef;
	/**
	 * Observers read oldFieldDef and newFieldDef while handling a notification, so they are set
	 * before notifyObservers. addFieldDef sets newFieldDef, removeFieldDef sets oldFieldDef, and
	 * replaceFieldDef sets both.
	 */
	FieldDef newFieldDef;
	/**
	 * Observable only delivers a notification when setChanged was called first, so every notifying
	 * method pairs the two. Observers receive one of these Strings as the argument.
	 */
	public static final String CATEGORY_ITEM_ADDED = "CategoryItemAdded";
	public static final String CATEGORY_ITEM_MOVED = "CategoryItemMoved";
	public static final String CATEGORY_ITEM_REMOVED = "CategoryItemRemoved";
	public static final String CATEGORY_REMOVED = "CategoryRemoved";
	public static final String CATEGORY_RENAMED = "CategoryRenamed";
	public static final String CATEGORY_UPDATED = "CategoryUpdated";
	public static final String FIELD_ADD = "FieldAdd";
	public static final String FIELD_CHANGE = "FieldChange";
	public static final String FIELD_DELETE = "FieldDelete";
	public static final String FIELD_DELETE_VIS = "FieldDeleteVisible";
	public static final String FIELD_MOVE = "FieldMove";
	public static final String FIELD_MOVE_FINISHED = "FieldMoveFinished";
	public static final String FIELD_SORT = "FieldSort";
	public static final String RELOAD = "Reload";
	public static final String VISIBLE_FIELDS = "VisibleFields";

	private DBDef() {
	}

	/**
	 * Creates the one shared instance on first call. The private constructor makes this the only
	 * way to obtain one.
	 */
	public static DBDef getInstance() {
		if (instance == null) {
			instance = new DBDef();
		}
		return instance;
	}

	/**
	 * Add a new <strong>FieldDef</strong> to the Vector of FieldDef object for
	 * this database. Will check for duplicates and return false if already
	 * there.
	 * 
	 * @param newFD
	 *            new FieldDef object to add to Vector
	 * @return <strong>true</strong> if added or <strong>false</strong> if
	 *         duplicate was found
	 */
	public boolean addFieldDef(FieldDef newFD) {
		String name = newFD.getName();
		FieldDef fd;
		// Loop to check for duplicates
		for (Enumeration enumeration = fieldDefs.elements(); enumeration
				.hasMoreElements();) {
			fd = (FieldDef) enumeration.nextElement();
			// Names are compared case-sensitively, so "Name" and "name" can both be added.
			if (fd.getName().equals(name)) {
				return false;
			}
		}
		fieldDefs.addElement(newFD);
		newFieldDef = newFD;
		// The first field added to an empty visible list becomes both visible and the sort field,
		// so there is always something to show and sort on.
		if (visibleFields.size() == 0) {
			visibleFields.addElement(newFD.getName());
			sortField = newFD.getName();
		}
		setChanged();
		notifyObservers(FIELD_ADD);
		return true;
	}

	/**
	 * Remove the given FieldDef object from the Vector
	 * 
	 * @param index
	 *            Index of FieldDef object to remove
	 */
	public void removeFieldDef(int index) {
		oldFieldDef = (FieldDef) fieldDefs.elementAt(index);
		fieldDefs.removeElementAt(index);
		// The removed name decides the event: FIELD_DELETE_VIS tells observers the visible list
		// shrank as well.
		boolean visible = visibleFields.removeElement(oldFieldDef.getName());
		setChanged();
		if (visible) {
			notifyObservers(FIELD_DELETE_VIS);
		} else {
			notifyObservers(FIELD_DELETE);
		}
	}

	public int getNumberOfFields() {
		return fieldDefs.size();
	}

	public FieldDef getFieldDef(int fieldNum) {
		return (FieldDef) fieldDefs.elementAt(fieldNum);
	}

	/**
	 * Will return the FieldDef object with the given field name. If no such
	 * field name exists, null will be returned.
	 * 
	 * @param fieldName
	 *            Name of field to find FieldDef object for
	 * @return FieldDef object for given field name or <strong>null</strong>
	 */
	public FieldDef getFieldDef(String fieldName) {
		FieldDef fd = null;
		if (fieldName == null) {
			return null;
		}
		for (Enumeration enumeration = fieldDefs.elements(); enumeration
				.hasMoreElements();) {
			fd = (FieldDef) enumeration.nextElement();
			if (fieldName.equals(fd.getName())) {
				return fd;
			}
		}
		return null;
	}

	/**
	 * Returns the Vector of FieldDef object for this database, which will
	 * contain all the Fields for this database
	 * 
	 * @return All the FieldDef for this database
	 */
	public Vector getFieldDefs() {
		// Returns the live Vector; changes made through it send no notification.
		return fieldDefs;
	}

	/**
	 * Change the order of Field in the field list. A field moved to the first
	 * position (index 0) is made mandatory.
	 * 
	 * @param index
	 *            Index of the field to change
	 * @param incr
	 *            +1 or -1 to direct which direction to move field
	 * @return The new index for the field after being modified. If the field
	 *         cannot be moved further, it will return 0 or the size of the
	 *         Field Vector.
	 */
	public int moveField(int index, int incr) {
		// Can't move field 0 to left
		if ((index == 0) && (incr == -1)) {
			return 0;
		}
		// Moving the last field right returns size, one past the last valid index, so callers must
		// treat it as no move.
		if ((incr == 1) && ((index + 1) == fieldDefs.size())) {
			return fieldDefs.size();
		}
		// With five fields, moveField(2, -1) removes the field at 2, reinserts it at 1 and returns
		// 1. moveField(1, -1) then puts it at 0 and makes it mandatory.
		FieldDef fd = (FieldDef) fieldDefs.elementAt(index);
		fieldDefs.removeElementAt(index);
		int pos = 0;
		if (index + incr > fieldDefs.size()) {
			fieldDefs.addElement(fd);
			pos = fieldDefs.size() - 1;
		} else {
			fieldDefs.insertElementAt(fd, index + incr);
			if ((index + incr) == 0) {
				// The field pushed out of position 0 keeps its own mandatory setting.
				fd.setMandatory(true);
			}
			pos = index + incr;
		}
		setChanged();
		notifyObservers(FIELD_MOVE);
		return pos;
	}

	public void moveFieldFinished() {
		setChanged();
		notifyObservers(FIELD_MOVE_FINISHED);
	}

	/**
	 * Replace an existing FieldDef object with a new FieldDef object at the
	 * given index
	 * 
	 * @param index
	 *            Location in the Vector of the field to replace
	 * @param newFD
	 *            New FieldDef object used to replace the existing FieldDef in
	 *            the Vector
	 */
	public void replaceFieldDef(int index, FieldDef newFD) {
		oldFieldDef = (FieldDef) fieldDefs.elementAt(index);
		newFieldDef = newFD;
		fieldDefs.removeElementAt(index);
		fieldDefs.insertElementAt(newFD, index);
		String fieldName = oldFieldDef.getName();
		// The replaced field keeps its slot in the visible list under its new name rather than
		// moving to the end.
		int visIndex = visibleFields.indexOf(fieldName);
		if (visIndex > -1) {
			visibleFields.removeElementAt(visIndex);
			visibleFields.insertElementAt(newFieldDef.getName(), visIndex);
		}
		setChanged();
		notifyObservers(FIELD_CHANGE);
	}

	/**
	 * Add or replace a category in the Hashtable of categories.
	 * 
	 * @param catName
	 *            Name of the category
	 * @param catItems
	 *            Vector of items for the category
	 */
	public void setCategory(String catName, Vector catItems) {
		// The caller's Vector is stored itself, so later changes made through it alter the
		// category without any notification.
		categories.put(catName, catItems);
		setChanged();
		notifyObservers(CATEGORY_UPDATED);
	}

	/**
	 * Return the Vector of Strings for the given category name.
	 * 
	 * @param catName
	 *            Name of the category to return
	 * @return Vector of items for the category
	 */
	public Vector getCategory(String catName) {
		return (Vector) categories.get(catName);
	}

	/**
	 * Return the Hashtable of categories
	 * 
	 * @return Hashtable of categories
	 */
	public Hashtable getCategories() {
		// Returns the live Hashtable; changes made through it send no notification.
		return categories;
	}

	/**
	 * Returns a <i>comma separated value</i> of all the fields found in the
	 * database.
	 * 
	 * @return <i>CSV</i> of all fields in the database definition
	 */
	public String getCSV() {
		// Fields "Name" and "Phone" give "Name,Phone", and no fields give an empty string. Names
		// are joined as they are.
		StringBuffer sb = new StringBuffer();
		FieldDef fd;
		for (Enumeration enumeration = fieldDefs.elements(); enumeration
				.hasMoreElements();) {
			fd = (FieldDef) enumeration.nextElement();
			sb.append(fd.getName());
			sb.append(",");
		}
		// Remove last comma
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Return an XML version of this DBDef object in XMLElement form
	 * 
	 * @return DBDef as an XMLElement
	 */
	public XMLElement getXML() {
		// Start building up XML document
		XMLElement dbdEl = new XMLElement();
		dbdEl.setTagName("DBDef");
		XMLElement setEl = new XMLElement();
		setEl.setTagName("Settings");
		XMLElement dateEl = new XMLElement();
		dateEl.setTagName("dateFormat");
		dateEl.setContent(dateFormat);
		setEl.addChild(dateEl);
		XMLElement prepEl = new XMLElement();
		prepEl.setTagName("prepopulateDate");
		Boolean b = new Boolean(prepopulateDate);
		prepEl.setContent(b.toString());
		setEl.addChild(prepEl);
		XMLElement dfnEl = new XMLElement();
		dfnEl.setTagName("displayFieldNames");
		b = new Boolean(displayFieldNames);
		dfnEl.setContent(b.toString());
		setEl.addChild(dfnEl);
		// With no sort field the element is left out; setXML then falls back to the first field.
		if (sortField != null) {
			XMLElement sortEl = new XMLElement();
			sortEl.setTagName("sortField");
			sortEl.setContent(sortField);
			sortEl.addProperty("sortDirection", sortDirection);
			setEl.addChild(sortEl);
		}
		if (visibleFields.size() > 0) {
			Enumeration enumeration;
			XMLElement visEl = new XMLElement();
			visEl.setTagName("VisibleFields");
			for (enumeration = visibleFields.elements(); enumeration
					.hasMoreElements();) {
				XMLElement vfEl = new XMLElement();
				vfEl.setTagName("visibleField");
				vfEl.setContent((String) enumeration.nextElement());
				visEl.addChild(vfEl);
			}
			setEl.addChild(visEl);
		}
		dbdEl.addChild(setEl);
		// Now the Categories
		XMLElement catsEl = new XMLElement();
		catsEl.setTagName("Categories");
		// Categories are written in Hashtable key order, not in the order they were added.
		for (Enumeration enumeration = categories.keys(); enumeration
				.hasMoreElements();) {
			String catName = (String) enumeration.nextElement();
			XMLElement catEl = new XMLElement();
			catEl.setTagName("Category");
			catEl.addProperty("name", catName);
			Vector catItems = getCategory(catName);
			for (Enumeration cenum = catItems.elements(); cenum
					.hasMoreElements();) {
				String catVal = (String) cenum.nextElement();
				XMLElement catItemEl = new XMLElement();
				catItemEl.setTagName("categoryItem");
				catItemEl.setContent(catVal);
				catEl.addChild(catItemEl);
			}
			catsEl.addChild(catEl);
		}
		dbdEl.addChild(catsEl);
		// And finally, the fields
		XMLElement fieldsEl = new XMLElement();
		fieldsEl.setTagName("Fields");
		for (Enumeration enumeration = fieldDefs.elements(); enumeration
				.hasMoreElements();) {
			FieldDef fd = (FieldDef) enumeration.nextElement();
			XMLElement fieldEl = fd.getXML();
			fieldsEl.addChild(fieldEl);
		}
		dbdEl.addChild(fieldsEl);

		return dbdEl;
	}

	/**
	 * Takes an XMLElement and sets the DBDef object to mirror the document.
	 * 
	 * @param xmlImport
	 *            XMLElement to create DBDef object from
	 * @throws InvalidFieldTypeException
	 *             Invalid field type caught when creating field
	 * @throws InvalidFieldException
	 *             Invalid field found while creating field
	 */
	public void setXML(XMLElement xmlImport)
			throws InvalidFieldTypeException, InvalidFieldException {
		// reset empties the existing Vectors in place. The fresh fieldDefs Vector below means any
		// Vector handed out earlier by getFieldDefs stays empty and never sees the loaded fields.
		reset();
		fieldDefs = new Vector();
		oldFieldDef = null;
		newFieldDef = null;
		Vector children = xmlImport.getChildren();
		for (Enumeration enumeration = children.elements(); enumeration
				.hasMoreElements();) {
			XMLElement child = (XMLElement) enumeration.nextElement();
			String tagName = child.getTagName();
			// Tags are matched ignoring case, and unknown tags are skipped.
			if (tagName.equalsIgnoreCase("Settings")) {
				Vector settings = child.getChildren();
				for (Enumeration setEnum = settings.elements(); setEnum
						.hasMoreElements();) {
					XMLElement setXML = (XMLElement) setEnum.nextElement();
					String setting = setXML.getTagName();
					if (setting.equalsIgnoreCase("dateFormat")) {
						setDateFormat(setXML.getContents());
					} else if (setting.equalsIgnoreCase("prepopulateDate")) {
						// Boolean(String) yields true only for "true" in any case, so empty or
						// other content reads as false. getXML writes the value with
						// Boolean.toString, so it reads back unchanged.
						Boolean prepDate = new Boolean(setXML.getContents());
						prepopulateDate = prepDate.booleanValue();
					} else if (setting.equalsIgnoreCase("displayFieldNames")) {
						Boolean dfn = new Boolean(setXML.getContents());
						displayFieldNames = dfn.booleanValue();
					} else if (setting.equalsIgnoreCase("sortField")) {
						sortField = setXML.getContents();
						// sortDirection falls back to ascending when the attribute is absent.
						sortDirection = setXML.getProperty("sortDirection", Cards.SORT_ASCENDING);
					} else if (setting.equalsIgnoreCase("VisibleFields")) {
						Vector visFields = setXML.getChildren();
						for (Enumeration visEnum = visFields.elements(); visEnum
								.hasMoreElements();) {
							XMLElement visFieldXML = (XMLElement) visEnum
									.nextElement();
							visibleFields.addElement(visFieldXML.getContents());
						}
					}
				}
			} else if (tagName.equalsIgnoreCase("Categories")) {
				Vector cats = child.getChildren();
				for (Enumeration catsEnum = cats.elements(); catsEnum
						.hasMoreElements();) {
					XMLElement catXML = (XMLElement) catsEnum.nextElement();
					Vector catItems = catXML.getChildren();
					Vector items = new Vector(catXML.countChildren());
					for (Enumeration catEnum = catItems.elements(); catEnum
							.hasMoreElements();) {
						XMLElement catItemXML = (XMLElement) catEnum
								.nextElement();
						items.addElement(catItemXML.getContents());
					}
					categories.put(catXML.getProperty("name"), items);
				}
			} else if (tagName.equalsIgnoreCase("Fields")) {
				Vector fields = child.getChildren();
				for (Enumeration fieldEnum = fields.elements(); fieldEnum
						.hasMoreElements();) {
					XMLElement fieldXML = (XMLElement) fieldEnum.nextElement();
					// An exception from the FieldDef constructor leaves the state cleared by
					// reset, holding only the fields read so far, and no RELOAD notification is
					// sent.
					FieldDef fieldDef = new FieldDef(fieldXML);
					fieldDefs.addElement(fieldDef);
				}
			}
		}
		// Just in case data was bad, check the visibleFields and sort has to
		// have a least one field used. Use the first field in this case.
		if (fieldDefs.size() > 0) {
			String firstFieldName = getFieldDef(0).getName();
			if (visibleFields.size() == 0) {
				visibleFields = new Vector(1);
				visibleFields.addElement(firstFieldName);
			}
			if (sortField == null) {
				sortField = firstFieldName;
			}
		}
		setChanged();
		notifyObservers(RELOAD);
	}

	/**
	 * Will create and return a Vector containing all the field names for the
	 * database. The order of the names in the vector will match the way the
	 * fields are ordered in the definition vector.
	 * 
	 * @return Vector of all field names for database
	 */
	public Vector getFieldNames() {
		Vector fieldNames = new Vector(fieldDefs.size());
		FieldDef fd;
		for (Enumeration enumeration = fieldDefs.elements(); enumeration
				.hasMoreElements();) {
			fd = (FieldDef) enumeration.nextElement();
			fieldNames.addElement(fd.getName());
		}
		return fieldNames;
	}

	/**
	 * Fill an array with all of the field names for this database.
	 * 
	 * @return Array of all the field names
	 */
	public String[] getFieldNamesArray() {
		Vector fieldNames = getFieldNames();
		String[] fnArray = new String[fieldNames.size()];
		int index = 0;
		for (Enumeration enumeration = fieldNames.elements(); enumeration
				.hasMoreElements();) {
			fnArray[index++] = (String) enumeration.nextElement();
		}
		return fnArray;
	}

	/**
	 * Reset all of the information back to defaults so a new database can be
	 * created or loaded without concern about falling data.
	 */
	public void reset() {
		fieldDefs.removeAllElements();
		categories.clear();
		visibleFields.removeAllElements();
		oldFieldDef = null;
		newFieldDef = null;
		setDateFormat(PrefDialog.dateFormats[0]);
		prepopulateDate = false;
		sortField = null;
		displayFieldNames = true;
	}

	/**
	 * Removes the category with the given name. Will not be removed if there
	 * are any fields that use this category.
	 * 
	 * @param catName
	 *            Name of category ro remove
	 * @return <strong>true</strong> if successful or <strong>false</strong> if
	 *         category is in use
	 */
	public boolean removeCategory(String catName) {
		// A category still used by a category field is kept. A name that is not present is still
		// reported as removed, and observers are notified.
		if (catName != null) {
			for (Enumeration enumeration = fieldDefs.elements(); enumeration
					.hasMoreElements();) {
				FieldDef fd = (FieldDef) enumeration.nextElement();
				if ((fd.getType() == FieldDef.CATEGORY)
						&& (fd.getCategory().equals(catName))) {
					return false;
				}
			}
			categories.remove(catName);
			setChanged();
			notifyObservers(CATEGORY_REMOVED);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Retain the category's listed items under a new name.
	 * 
	 * @param oldCatName
	 *            Name of category to rename
	 * @param newCatName
	 *            Name of new category
	 */
	public void renameCategory(String oldCatName, String newCatName) {
		if ((oldCatName == null) || (newCatName == null)) {
			return;
		}
		// oldCatName must name an existing category. Hashtable rejects a null value, so put would
		// throw NullPointerException. A category already stored under newCatName is replaced.
		Vector catItems = (Vector) categories.get(oldCatName);
		categories.put(newCatName, catItems);
		categories.remove(oldCatName);
		// Category fields that point at the old name are switched to the new one, so they keep
		// their item list.
		for (Enumeration enumeration = fieldDefs.elements(); enumeration
				.hasMoreElements();) {
			FieldDef fd = (FieldDef) enumeration.nextElement();
			if ((fd.getType() == FieldDef.CATEGORY)
					&& (fd.getCategory().equals(oldCatName))) {
				fd.setCategory(newCatName);
			}
		}
		setChanged();
		notifyObservers(CATEGORY_RENAMED);
	}

	/**
	 * Adds the given item at the end of the category list for the given
	 * category name.
	 * 
	 * @param catName
	 *            Name of category to add to
	 * @param item
	 *            Item to add to category list
	 */
	public void addCategoryItem(String catName, String item) {
		Vector catItems = (Vector) categories.get(catName);
		// An unknown category is ignored without notification. Duplicate items are allowed.
		if (catItems != null) {
			catItems.addElement(item);
			setChanged();
			notifyObservers(CATEGORY_ITEM_ADDED);
		}
	}

	/**
	 * Remove a category item form the given category.
	 * 
	 * @param catName
	 *            Name of category to remove item from
	 * @param item
	 *            Name of item to remove from category list
	 */
	public void removeCategoryItem(String catName, String item) {
		Vector catItems = (Vector) categories.get(catName);
		if (catItems != null) {
			// Only the first equal item is removed, and observers are notified even when nothing
			// matched.
			catItems.removeElement(item);
			setChanged();
			notifyObservers(CATEGORY_ITEM_REMOVED);
		}
	}

	/**
	 * Moves a category item within the list of a category.
	 * 
	 * @param catName
	 *            Name of category to move item in
	 * @param item
	 *            Item to move
	 * @param delta
	 *            Direction to move item: +1 or -1
	 */
	public void moveCategoryItem(String catName, String item, int delta) {
		Vector catItems = (Vector) categories.get(catName);
		if (catItems != null) {
			// For items [A, B, C], moving C by -1 gives pos 2, then [A, B] after removal, then [A,
			// C, B] after insertion. pos + delta must lie between 0 and the size after removal, or
			// insertElementAt throws ArrayIndexOutOfBoundsException. So the first item cannot move
			// -1 and the last cannot move +1.
			int pos = catItems.indexOf(item);
			catItems.removeElement(item);
			catItems.insertElementAt(item, pos + delta);
			setChanged();
			notifyObservers(CATEGORY_ITEM_MOVED);
		}
	}

	/**
	 * Method defines whether or not the DBDef has had any useful data that
	 * should be saved and rewritten. It would be useful when you are prompted
	 * to save data before exiting the application.
	 * 
	 * @return <strong>true</strong> if there is useful data to save
	 */
	public boolean hasDataBeenDefined() {
		// Settings alone do not count; only fields or categories make the database worth saving.
		if ((fieldDefs.size() == 0) && (categories.size() == 0)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Set the fields defined in the given array as visible on the main card
	 * interface. Array elements should match names of fields already defined in
	 * the current DBDef setting.
	 * 
	 * @param visFields
	 *            String array of names of fields to make visible
	 */
	public void setVisibleFields(String[] visFields) {
		// With no fields defined, nothing changes and no notification is sent. Names are not
		// checked against the field definitions. An empty array falls back to the first field, as
		// setXML does. The list is replaced, so a Vector returned earlier by getVisibleFields no
		// longer follows the current setting.
		if (fieldDefs.size() > 0) {
			if (visFields.length == 0) {
				visibleFields = new Vector(1);
				visibleFields.addElement(getFieldDef(0).getName());
			} else {
				visibleFields = new Vector(visFields.length);
				for (int i = 0; i < visFields.length; i++) {
					visibleFields.addElement(visFields[i]);
				}
			}
			setChanged();
			notifyObservers(VISIBLE_FIELDS);
		}
	}

	/**
	 * Return the list of the visible fields as a String array.
	 * 
	 * @return Array of fields to be visible on main card interface
	 */
	public String[] getVisibleFieldsArray() {
		if (visibleFields == null) {
			return null;
		}
		String[] visFields = new String[visibleFields.size()];
		int index = 0;
		for (Enumeration enumeration = visibleFields.elements(); enumeration
				.hasMoreElements();) {
			visFields[index++] = (String) enumeration.nextElement();
		}
		return visFields;
	}

	/**
	 * Return the <strong>Vector</strong> of fields to be visible on the main
	 * card interface
	 * 
	 * @return Vector of fields set to be visible
	 */
	public Vector getVisibleFields() {
		// Returns the live Vector of names, which setVisibleFields and setXML may later replace.
		return visibleFields;
	}

	/**
	 * Returns Whether or not Dates fields will be automatically populated with
	 * the current date when new Card is created
	 * 
	 * @return <strong>true</strong> if date fields should be pre-populated
	 */
	public boolean isDatePrepopulated() {
		return prepopulateDate;
	}

	/**
	 * Set flag for the prepopulation of date fields
	 * 
	 * @param prepopulate
	 *            <strong>true</strong> if date fields for new Cards should be
	 *            pre-populated with the current date
	 */
	public void setDatePrepopulated(boolean prepopulate) {
		// Unlike most setters here, this sends no notification.
		prepopulateDate = prepopulate;
	}

	/**
	 * Set the String that defines the date format to be used through out. A
	 * <strong>null</strong> or empty value is ignored and the current format
	 * is kept.
	 * 
	 * @param newDateFormat
	 *            New date format to used when reading/writing databases
	 */
	public void setDateFormat(String newDateFormat) {
		if ((newDateFormat == null) || (newDateFormat.length() < 1)) {
			return;
		}
		dateFormat = newDateFormat;
		// The formatter is rebuilt so formatDate and parseDate follow the new pattern.
		// SimpleDateFormat throws IllegalArgumentException for an invalid pattern.
		sdf = new SimpleDateFormat(dateFormat);
	}

	/**
	 * Return the String that defines the current date format
	 * 
	 * @return Current date format String
	 */
	public String getDateFormat() {
		return dateFormat;
	}

	/**
	 * Takes a Date object and converts to a String based on the format stored
	 * in this object.
	 * 
	 * @param d
	 *            Date object to format
	 * @return Formatted Date String
	 */
	public String formatDate(Date d) {
		if (d == null) {
			return null;
		}
		return sdf.format(d);
	}

	/**
	 * Takes a String containing a date and tries to convert it to a Date object
	 * based on the date format String stored in this object.
	 * 
	 * @param s
	 *            String to be parsed into a Date object
	 * @return Date object containing date in String
	 * @throws ParseException
	 *             Error occurred during parsing
	 */
	public Date parseDate(String s) throws ParseException {
		if (s == null) {
			return null;
		}
		// SimpleDateFormat.parse throws ParseException when the start of s does not match. It may
		// accept trailing text after a match.
		return sdf.parse(s);
	}

	/**
	 * Set the sort field and direction. Observers are only notified when the
	 * sort field or direction changes.
	 */
	public void setSortCriteria(String sField, int direction) {
		if (sField != null) {
			// A different field name, compared ignoring case, or a different direction notifies
			// observers. A null field leaves both field and direction as they were.
			int oldDirection = sortDirection;
			sortDirection = direction;
			String oldSort = sortField;
			sortField = sField;
			if ((oldSort == null) || (oldDirection != direction)
					|| (!oldSort.equalsIgnoreCase(sField))) {
				setChanged();
				notifyObservers(FIELD_SORT);
			}
		}
	}

	public String getSortField() {
		return sortField;
	}

	public int getSortDirection() {
		return sortDirection;
	}

	public void setDisplayFieldNames(boolean dfn) {
		// Sends no notification; observers pick up the new value on their next refresh.
		displayFieldNames = dfn;
	}

	public boolean displayFieldNames() {
		return displayFieldNames;
	}
}
