/*
 * A modal window showing one card in a scrollable DisplayCardPanel, either read-only with Edit and
 * Cancel buttons or editable with OK and Cancel. Events from the jclass buttons are converted into
 * AWT events so one handler serves every button. On OK, updateValues reads each entry component by
 * field position, checks mandatory and typed fields, and either replaces the card at cardIndex or
 * adds a new card. A command that starts with a digit names a category field's entry, whose Choice
 * is rebuilt after the categories are edited.
 */
package nrs.jcards;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

public class CardDialog extends Dialog
implements ActionListener, JCActionListener
{
    private JCards jcards;
    /**
     * Position of the shown card in the card store; -1 or lower means a new card, which
     * updateValues adds rather than replaces.
     */
    private int cardIndex;
    private DisplayCardPanel dcp = null;
    
    /** Creates new form CardDialog */
    public CardDialog(JCards jcards, boolean editing, int cardSelection)
    {
        super(jcards,"Edit card",true);
        
        this.jcards = jcards;
        cardIndex = cardSelection;
        
        setLayout(new BorderLayout());
        
        Card card = null;
        if (cardSelection > -1)
            card = jcards.getCards().getCard(cardSelection);
        
        dcp = new DisplayCardPanel();
        dcp.display(card, editing, jcards.isWordWrap(), this);
        
        ScrollPane scrollPane = new ScrollPane();
        scrollPane.add(dcp);
        add(scrollPane,BorderLayout.CENTER);
        
        Panel toolbar = new Panel(new FlowLayout(FlowLayout.LEADING, 1, 0));
        add(toolbar,BorderLayout.NORTH);
        
        if (editing)
        {
            JCButton ok = new JCButton("OK",jcards.getImage(JCards.ICON_OK),1);
            ok.setActionCommand("OK");
            ok.addActionListener(this);
            toolbar.add(ok);
        }
        else
        {
            JCButton edit = new JCButton("Edit",jcards.getImage(JCards.ICON_EDIT),1);
            edit.setActionCommand("Edit");
            edit.addActionListener(this);
            toolbar.add(edit);
        }
        
        JCButton cancel = new JCButton("Cancel",jcards.getImage(JCards.ICON_CANCEL),1);
        cancel.setActionCommand("Cancel");
        cancel.addActionListener(this);
        toolbar.add(cancel);
        
        addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    setVisible(false);
                    dispose();
                }
            }
        );
    }
    
    /**
     * Copies source, id and command into an AWT event so the jclass buttons share the handler
     * below.
     */
    public void actionPerformed(JCActionEvent e)
    {
        ActionEvent ae = new ActionEvent(e.getSource(), e.getID(), e.getActionCommand());
        actionPerformed(ae);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        
        // A digit first means the command is the entry index of a category field; the command must
        // not be empty, or charAt throws.
        if (Character.isDigit(cmd.charAt(0)))
        {
            // pressed edit category
            jcards.editCategories();
            
            int index = Integer.parseInt(cmd);
            Choice ch = (Choice)dcp.getEntries()[index];
            // Hidden while its items are rebuilt and shown again afterwards.
            ch.setVisible(false);
            
            // remove items, keeping the chosen one to choose it again
            String chosen = ch.getSelectedItem();
            int count = ch.getItemCount();
            // Removes from the end down so each remaining index stays valid.
            for (int i = count; i > 0; i--)
                ch.remove(i-1);
            // The empty first item stands for no choice; updateValues treats index 0 as empty for
            // mandatory fields.
            ch.add("");
            FieldDef fd = DBDef.getInstance().getFieldDef(index);
            Vector catVec = DBDef.getInstance().getCategory(fd.getCategory());
            Enumeration enumeration = catVec.elements();
            while (enumeration.hasMoreElements())
                ch.add((String)enumeration.nextElement());
            // Reselects the earlier item by its text after the list is refilled from the edited
            // category.
            ch.select(chosen);
            
            ch.setVisible(true);
            
            return;
        }
        else if (cmd.equals("OK"))
        {
            // A failed check leaves the dialog open; updateValues has already shown the message.
            if (! updateValues())
                return;
        }
        else if (cmd.equals("Edit"))
        {
            // This view is closed before the editor is opened.
            setVisible(false);
            dispose();
            jcards.editCard(false, true);
        }
        
        // OK after a successful update and Cancel both close here.
        setVisible(false);
        dispose();
    }
    
    /**
     * Entry i must be the component for DBDef field i, since types and names are taken by
     * position. The first invalid field stops the method with false and nothing is stored; the
     * card is replaced or added only after every field passes.
     */
    private boolean updateValues()
    {
        // update the values from the data in entries
        Component[] entries = dcp.getEntries();
        
        Hashtable values = new Hashtable(entries.length);
        
        DBDef def = DBDef.getInstance();
        String dateFormat = def.getDateFormat();
        
        for (int i = 0; i < entries.length; i++)
        {
            Object obj = entries[i];
            FieldDef fd = DBDef.getInstance().getFieldDef(i);
            
            int fieldType = fd.getType();
            TextComponent tc;
            Choice ch;
            // Text-based fields are tested for emptiness, category fields by their selected index,
            // and boolean fields not at all.
            if (fieldType != FieldDef.BOOLEAN && fieldType != FieldDef.CATEGORY)
            {
                tc = (TextComponent)obj;
                // An empty field, or a date left equal to the format pattern, counts as empty.
                boolean empty = tc.getText().length() == 0 ||
                (fieldType == FieldDef.DATE && tc.getText().equals(dateFormat));
                if (fd.isMandatory() && empty)
                {
                    jcards.info("Mandatory field", JCards.DIALOG_WARN, fd.getName()+" is mandatory");
                    return false;
                }
                // An empty field is left out of the card. Boolean fields are never skipped.
                if (empty)
                {
                    continue;
                }
            }
            else if (fieldType == FieldDef.CATEGORY)
            {
                ch = (Choice)obj;
                if (fd.isMandatory() && ch.getSelectedIndex() == 0)
                {
                    jcards.info("Mandatory field", JCards.DIALOG_WARN, fd.getName()+" is mandatory");
                    return false;
                }
            }
            
            switch (fieldType)
            {
                case FieldDef.STRING:
                    tc = (TextComponent)obj;
                    values.put(fd.getName(), tc.getText());
                    break;
                case FieldDef.INTEGER:
                    tc = (TextComponent)obj;
                    try
                    {
                        // Integer.valueOf rejects text such as "1.5" or " 7"; focus returns to the
                        // field for correction.
                        values.put(fd.getName(), Integer.valueOf(tc.getText()));
                    }
                    catch (java.lang.NumberFormatException nfex)
                    {
                        jcards.info("Incorrect value", JCards.DIALOG_WARN, tc.getText()+" is not an integer");
                        tc.requestFocus();
                        return false;
                    }
                    break;
                case FieldDef.DOUBLE:
                    tc = (TextComponent)obj;
                    try
                    {
                        values.put(fd.getName(), Double.valueOf(tc.getText()));
                    }
                    catch (java.lang.NumberFormatException nfex)
                    {
                        jcards.info("Incorrect value", JCards.DIALOG_WARN, tc.getText()+" is not a double");
                        tc.requestFocus();
                        return false;
                    }
                    break;
                case FieldDef.DATE:
                    tc = (TextComponent)obj;
                    try
                    {
                        // DBDef parses the text with its configured format; on failure the message
                        // shows that format.
                        values.put(fd.getName(), def.parseDate(tc.getText()));
                    }
                    catch (java.text.ParseException pex)
                    {
                        String[] line = new String[]{tc.getText()+" is not a date.",
                        "Correct format is:",dateFormat};
                        jcards.info("Incorrect value", JCards.DIALOG_WARN, line);
                        tc.requestFocus();
                        return false;
                    }
                    break;
                case FieldDef.BOOLEAN:
                    Checkbox cb = (Checkbox)obj;
                    values.put(fd.getName(), new Boolean(cb.getState()));
                    break;
                case FieldDef.MEMO:
                    tc = (TextComponent)obj;
                    values.put(fd.getName(), tc.getText());
                    break;
                case FieldDef.CATEGORY:
                    ch = (Choice)obj;
                    values.put(fd.getName(), ch.getSelectedItem());
                    break;
                // An unknown type stops the update and the card is not saved.
                default:
                    System.out.println("Unknown field type:"+fd.getType());
                    return false;
            }
        }
        
        if (cardIndex > -1)
            jcards.replaceCard(cardIndex, new Card(values));
        else
            jcards.addCard(new Card(values));
        
        return true;
    }
    
    public Dimension getPreferredSize()
    {
        // In PDA mode the dialog takes the parent's size; otherwise it asks for 500 by 400.
        return (JCards.pda ? jcards.getSize() : new Dimension(500,400));
    }
}
