package nrs.jcards;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;

import nanoxml.XMLElement;

/**
 * Definition of one card field: name, type, optional category name, mandatory flag, and the height
 * of a memo field.
 */
public class FieldDef {

    /**
     * Each type constant is also its index in typeNames, so the two must stay in the same order.
     */
    public static final int UNINIT = -1;
    public static final int STRING = 0;
    public static final int INTEGER = 1;
    public static final int DOUBLE = 2;
    public static final int DATE = 3;
    public static final int BOOLEAN = 4;
    public static final int MEMO = 5;
    public static final int CATEGORY = 6;
    public static final int LAST_TYPE = 6;

    public static final String STRING_NAME = "String";
    public static final String INTEGER_NAME = "Integer";
    public static final String DOUBLE_NAME = "Double";
    public static final String DATE_NAME = "Date";
    public static final String BOOLEAN_NAME = "Boolean";
    public static final String MEMO_NAME = "Memo";
    public static final String CATEGORY_NAME = "Category";

    public static final String[] typeNames = {STRING_NAME, INTEGER_NAME, DOUBLE_NAME, DATE_NAME, BOOLEAN_NAME, MEMO_NAME, CATEGORY_NAME};

    private int type = UNINIT;
    private String name = null;
    private String catName = null;
    private boolean mandatory = false;
    private int memoLines = 3;


    /**
     *  Constructor for the field
     */
    public FieldDef() {
    }


    /**
     *  Constructor for the field
     *
     *@param  type   the type of the Field
     *@param  name   the name
     */
    public FieldDef(int type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Constructor for the FieldDef initilised from XML
     *
     * @param fdXML the XML element defining the field
     */
    public FieldDef(XMLElement fdXML) throws InvalidFieldTypeException {
        for(Enumeration enumeration = fdXML.enumeratePropertyNames(); enumeration.hasMoreElements();){
            String attrName = (String)enumeration.nextElement();
            if(attrName.equalsIgnoreCase("name")){
                this.name = fdXML.getProperty("name");
            }else if(attrName.equalsIgnoreCase("type")){
                this.setType(fdXML.getProperty("type"));
            }else if(attrName.equalsIgnoreCase("mandatory")){
                // Only the text "true", in any case, makes the field mandatory.
                Boolean b = new Boolean(fdXML.getProperty("mandatory"));
                this.mandatory = b.booleanValue();
            }else if(attrName.equalsIgnoreCase("category")){
                this.catName = fdXML.getProperty("category");
            }else if(attrName.equalsIgnoreCase("memoLines")){
                // A non-numeric memoLines value throws NumberFormatException.
                this.memoLines = Integer.parseInt(fdXML.getProperty("memoLines"));
            }
        }
    }


    /**
     *  Set the fields category name. Should only be used with category
     *  fields
     *
     *@param  newCat  The new category name
     */
    public void setCategory(String newCat) {
        catName = newCat;
    }


    /**
     *  Get the name of the fields category. Only category fields have
     *  a category name, so any other type will return null.
     *
     *@return    The category string, or null for non category fields.
     */
    public String getCategory() {
        return catName;
    }


    /**
     *  Get the type of the field
     *
     *@return    integer representing the type
     */
    public int getType() {
        return type;
    }


    /**
     *  Get a list of the field types, used to select the type
     * of the field
     *
     *@return    array containing the list of type names
     */
    public static String[] getTypes() {
        return typeNames;
    }


    /**
     *  Set the type of the field
     *
     *@param  typeName  the field type
     * @exception InvalidFieldTypeException if the type is not defined
     */
    public void setType(String typeName) throws InvalidFieldTypeException {
        type = UNINIT;
        for (int i = 0; i < typeNames.length; i++) {
            if (typeNames[i].equals(typeName)) {
                type = i;
                break;
            }
        }
        if (type == UNINIT) {
            throw new InvalidFieldTypeException("Field type " + typeName + " is not defined");
        }
    }



    /**
     *  Get the number of field types.
     *
     *@return    The number of field tpes
     */
    public static int getNumberOfTypes() {
        return LAST_TYPE + 1;
    }


    /**
     * Get the text name of a field type, used for display and for saving
     * the definition.
     *
     * @param t field type
     * @return the text name
     */
    public static String getTypeName(int t) {
        // Returns null for any value outside 0 to 6, UNINIT included.
        if(t < STRING || t > LAST_TYPE) {
            return null;
        } else {
            return typeNames[t];
        }
    }


    /**
     *  Get the name of the field
     *
     *@return    the name
     */
    public String getName() {
        return name;
    }


    /**
     *  Reset the name of the field
     *
     *@param  newName  the new name
     */
    public void setName(String newName) {
        name = newName;
    }


    /**
     *  Make the field mandatory or not
     *
     *@param  mand  true for mandatory field
     */
    public void setMandatory(boolean mand) {
        mandatory = mand;
    }


    /**
     *  check if a field is mandatory
     *
     *@return    true if mandatory
     */
    public boolean isMandatory() {
        return mandatory;
    }


    /**
     * Set the number of lines that the memo field uses. Used when defining fields
     * of this type. Default is 3 lines.
     * @param ml the number of lines
     */
    public void setMemoLines(int ml){
        memoLines = ml;
    }


    /**
     * Get the number of lines used by this field (only relevant for memo fields)
     * @return the number of lines
     */
    public int getMemoLines(){
        return memoLines;
    }


    /**
     * Convert the text String value of the field to be added to the card
     *
     * @param type the type of the field
     * @param value the value as a String
     * @return the value in the correct type
     * @exception NumberFormatException if a number value cannot be parsed
     * @exception ParseException if a date value cannot be parsed
     */
    public static Object parseValue(int type, String value)
            throws NumberFormatException, ParseException {

        Object obj = null;

        switch(type) {
            // Falls through to STRING.
            case MEMO:
                // This is already a string no converson necessary
            case STRING:
                obj = value;
                break;
            case INTEGER:
                obj = new Integer(value);
                break;
            case DOUBLE:
                obj = new Double(value);
                break;
            case DATE:
                SimpleDateFormat df = new SimpleDateFormat(DBDef.getInstance().getDateFormat());
                obj = df.parse(value);
                break;
            case BOOLEAN:
                obj = new Boolean(value);
                break;
            case CATEGORY:
                obj = value;
                break;
        }

        return obj;
    }


    /**
     *  toString method.
     * The value of the string is name,type,mandatory
     *
     * @return    The string describing the field
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(name);
        sb.append(",");
        sb.append(getTypeName(type));
        if(type != BOOLEAN) {
            sb.append(",");
            sb.append(mandatory);
        }

        if(catName != null) {
            sb.append(",");
            sb.append(catName);
        }

        return sb.toString();
    }


    /**
     * Get this FieldDef as an XML element
     *
     * @return the FieldDef XML
     */
    public XMLElement getXML(){
        XMLElement fieldEl = new XMLElement();
        fieldEl.setTagName("field");
        fieldEl.addProperty("name", name);
        fieldEl.addProperty("type", getTypeName(type));
        fieldEl.addProperty("mandatory", new Boolean(mandatory));
        if(catName != null)fieldEl.addProperty("category",catName);
        // memoLines is written only for memo fields, even though every field holds a value.
        if(type == FieldDef.MEMO)fieldEl.addProperty("memoLines",memoLines);

        return fieldEl;
    }

}
