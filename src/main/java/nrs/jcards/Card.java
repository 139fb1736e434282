/*
 * A card holds its data as a table from field name to value; a field without a value is simply
 * absent. Values are objects such as Date, Boolean or String, and DBDef's field definition decides
 * how getStringValue turns each into text. The other methods add, remove, rename or expose entries
 * of that one table.
 */
package nrs.jcards;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class Card
{
    /**
     * Hashtable rejects null keys and values, so addValue with either throws.
     */
    private Hashtable<String,Object> values = new Hashtable<String,Object>();
    
    public Card()
    {
    }
    
    /**
     * Keeps the given table itself, so later changes by the caller show in the card.
     */
    public Card(Hashtable newValues)
    {
        values = newValues;
    }
    
    public void setValues(Hashtable newValues)
    {
        values = newValues;
    }
    
    public void addValue(String name, Object val)
    {
        values.put(name, val);
    }
    
    public Object getValue(String fieldName)
    {
        return values.get(fieldName);
    }
    
    /**
     * Returns null when no value is stored. Dates use DBDef's formatter, booleans become Y or N,
     * and with truncateMemo a memo keeps only the text before its first line break, so "one\ntwo"
     * gives "one".
     */
    public String getStringValue(String fieldName, boolean truncateMemo)
    {
        Object obj = values.get(fieldName);
        if (obj == null)
            return null;
        
        DBDef def = DBDef.getInstance();
        FieldDef fd = def.getFieldDef(fieldName);
        
        switch (fd.getType())
        {
            case FieldDef.DATE:
                Date date = (Date)obj;
                return def.formatDate(date);
            case FieldDef.BOOLEAN:
                Boolean b = (Boolean)obj;
                if (b)
                    return "Y";
                else
                    return "N";
            case FieldDef.MEMO:
                String memo = obj.toString();
                if (memo == null)
                    return null;
                if (truncateMemo)
                {
                    int nl = memo.indexOf("\n");
                    if (nl > -1)
                        memo = memo.substring(0,nl);
                }
                return memo;
            default:
                return obj.toString();
        }
    }
    
    public Hashtable getValues()
    {
        return values;
    }
    
    public int getNumberOfValues()
    {
        // values is null only if null was passed to the constructor or setValues.
        if (values == null)
            return 0;
        return values.size();
    }
    
    public void removeValue(String fieldName)
    {
        values.remove(fieldName);
    }
    
    public void changeFieldName(String oldName, String newName)
    {
        // Moves the value to the new name; when oldName has no value nothing is added.
        Object val = values.remove(oldName);
        if (val != null)
            values.put(newName, val);
    }
    
    /**
     * Entries follow the table's enumeration order, not the field order.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        Enumeration enumeration = values.keys();
        while (enumeration.hasMoreElements())
        {
            String fieldName = enumeration.nextElement().toString();
            sb.append(fieldName);
            sb.append("=");
            sb.append(values.get(fieldName));
            sb.append("\n");
        }
        return sb.toString();
    }
}
