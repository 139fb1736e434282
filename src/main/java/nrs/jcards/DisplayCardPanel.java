/*
 * Builds, on each call to display, a scrollable form for one card from the field definitions held
 * by the DBDef singleton, one row per field. In view mode each row is a label plus a read-only
 * component; in edit mode each row holds an editor. Every editor is stored in entries at its
 * field's index, and getEntries hands that array to the caller so it can read the edited values.
 * Date editors use this panel as their focus listener to swap a greyed date-format hint in and
 * out. The hint text and the prepopulate flag are read once in the constructor, while formatting
 * goes through DBDef on each use.
 */
package nrs.jcards;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class DisplayCardPanel extends Panel implements FocusListener {

    /**
     * Indexed like DBDef's field definitions and rebuilt on every display call that gets past the
     * visibility check. Slots are filled only in edit mode, so in view mode every slot stays null.
     */
    private Component[] entries = null;
    private String dateFormat = null;
    private boolean prepopulateDates = false;
    private boolean displayFieldNames = true;

    private DBDef def = null;

    /**
     *  Constructor for the DisplayCardPanel object
     */
    public DisplayCardPanel() {
        super();
        // Placeholder shown until the first display call, which clears it with removeAll.
        add(new Label("No selection"));
        def = DBDef.getInstance();
        dateFormat = def.getDateFormat();
        prepopulateDates = def.isDatePrepopulated();
        displayFieldNames = def.displayFieldNames();
    }


    public void display(Card card, boolean editing, boolean wordWrap, CardDialog cDialog) {
        Object objValue = null;

	   Font optionalLabelFont = new Font("SansSerif",Font.PLAIN,12);
	   Font mandatoryLabelFont = new Font("SansSerif",Font.BOLD,12);
	   // Labels appear when this flag is set or whenever editing, so edit mode always names its
	   // fields.
	   boolean displayFieldLabels = def.displayFieldNames();

        // A hidden panel is not rebuilt, and entries keeps whatever the previous call left (null
        // before any build).
        if(!isVisible()) {
            return;
        }

        int numberOfFields = def.getNumberOfFields();
        entries = new Component[numberOfFields];

        // Hidden while components are removed and re-added so the half-built form is never shown;
        // it is made visible again after validate.
        setVisible(false);

        removeAll();
	    // Each row is a label at RELATIVE position with width 1, then a value with width REMAINDER
	    // that ends the row.
	    Panel p = new Panel();
	    GridBagLayout gbl = new GridBagLayout();
	    p.setLayout(gbl);
	    GridBagConstraints gbc = new GridBagConstraints();
	    gbc.insets = new Insets(2,2,2,2);
	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    gbc.weightx = 0.0;
        gbc.weighty = 0.0;

        /* Create the list of fields to display and the
         * appropriate editor
         */
        for(int i=0; i < numberOfFields; i++){
            FieldDef fd = def.getFieldDef(i);
            // Reset every pass, so with a null card every field's value is null.
            objValue = null;
            if(card != null) {
                objValue = card.getValue(fd.getName());
            }

            Component c = null;

            /* Don't display blank fields
             */
            if(editing || objValue != null) {

                /* Display the field name
                 */
                if (displayFieldLabels || editing) {
                    gbc.gridx = GridBagConstraints.RELATIVE;
                    gbc.gridwidth = 1;
                    gbc.fill = GridBagConstraints.NONE;
                    Label l = new Label(fd.getName());
                    if (fd.isMandatory()) {
                        l.setFont(mandatoryLabelFont);
                    } else {
                        l.setFont(optionalLabelFont);
                    }
                    gbl.setConstraints(l, gbc);
                    p.add(l);
                }

                /* Display the value (or empty field depending
                 * on editing and type)
                 */
                gbc.gridwidth = GridBagConstraints.REMAINDER;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.weightx = 1.0;

                switch(fd.getType()) {
                    case FieldDef.DATE:
                        c = getDate(objValue,editing);
                        gbl.setConstraints(c,gbc);
                        p.add(c);
                        if(editing) {
                            entries[i] = c;
                        }
                        break;
                    case FieldDef.BOOLEAN:
                        Checkbox cb = new Checkbox();
                        if(objValue != null) {
                            // A BOOLEAN field's value must be a Boolean, or this cast throws
                            // ClassCastException.
                            Boolean check = (Boolean)objValue;
                            if(check.booleanValue()) {
                                cb.setState(true);
                            }
                        }
                        // Disabled in view mode so the box shows its state but cannot be toggled.
                        cb.setEnabled(editing);
                        gbl.setConstraints(cb,gbc);
                        p.add(cb);
                        if(editing) {
                            entries[i] = cb;
                        }
                        break;
                    case FieldDef.MEMO:
                        TextComponent tc;
                        if(wordWrap) {
                            // Vertical-only scrollbars make an AWT TextArea wrap long lines; rows
                            // come from the field's memo line count, width is 20 columns.
                            tc = new TextArea("",fd.getMemoLines(),20, TextArea.SCROLLBARS_VERTICAL_ONLY);
                        } else {
                            tc = new TextArea("",fd.getMemoLines(),20, TextArea.SCROLLBARS_BOTH);
                        }
                        if(card != null && objValue != null) {
                            tc.setText((String)objValue);
                        }
                        tc.setEditable(editing);
                        // Starts the memo at the first column so it spans the full width rather
                        // than sitting beside its label; gridx stays 0 until the next label resets
                        // it to RELATIVE.
                        gbc.gridx = 0;
                        gbl.setConstraints(tc,gbc);
                        p.add(tc);

                        if(editing) {
                            entries[i] = tc;
                        }
                        break;
                    case FieldDef.CATEGORY:
                        // addCategory adds its own components and fills entries itself.
                        addCategory(objValue,editing,p,gbl,gbc,fd,i,cDialog);
                        break;
                    default:
                        c = getText(objValue,editing);
                        gbl.setConstraints(c,gbc);
                        p.add(c);
                        if(editing) {
                            entries[i] = c;
                        }
                        break;
                }
            }
        }

        /* Add an empty void to pad any remaining space
         */
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        Label l = new Label();
        gbl.setConstraints(l,gbc);
        p.add(l);

        ScrollPane scroll = new ScrollPane();
        scroll.add(p);
        setLayout(new BorderLayout());
        add(scroll,BorderLayout.CENTER);

        validate();
        setVisible(true);

        /* Get focus in the first field when entering edit mode
         */
        if(editing) {
            // Requires at least one defined field: in edit mode every field fills its entries
            // slot, so slot 0 holds the first editor.
            entries[0].requestFocus();
        }
    }

    /**
     * In edit mode, shows the formatted value; with no value it shows today's date if
     * prepopulation is on, otherwise the format string in dark grey as a hint. View mode is
     * reached only with a non-null value.
     */
    private Component getDate(Object val, boolean editing) {
        Component c;
        if(editing) {
            TextField tc = new TextField(dateFormat);
            if(val != null) {
                tc.setText(def.formatDate((Date)val));
            } else {
                if(prepopulateDates) {
                    tc.setText(def.formatDate(new Date()));
                } else {
                    tc.setText(dateFormat);
                    tc.setForeground(Color.darkGray);
                }
            }
            tc.setEditable(editing);
            // Only date editors get this listener, which is why focusGained and focusLost may cast
            // the source to TextField.
            tc.addFocusListener(this);
            c = tc;
        } else {
            Label l = new Label(def.formatDate((Date)val));
            c = l;
        }
        return c;
    }

    /**
     * Used for every type without its own case, e.g. STRING, INTEGER and DOUBLE, rendering the
     * value with toString.
     */
    private Component getText(Object val, boolean editing) {
        Component c;
        if(editing) {
            TextField tf = new TextField(10);
            tf.setEditable(editing);
            if(val != null) {
                tf.setText(val.toString());
            }
            c = tf;
        } else {
            Label l = new Label();
            if(val != null) {
                l.setText(val.toString());
            }
            c = l;
        }
        return c;
    }

    /**
     * The edit choice starts with a blank item, then the items of the field's named category; the
     * "..." button carries the field index as its action command so cDialog knows which field to
     * act on.
     */
    private void addCategory(Object val, boolean editing, Panel p,
                                GridBagLayout gbl, GridBagConstraints gbc,
                                FieldDef fd, int pos, CardDialog cDialog){
        if(editing) {
            Choice ch = new Choice();
            ch.add("");
            Vector catItems = DBDef.getInstance().getCategory(fd.getCategory());
            if(catItems != null) {
                Enumeration enumeration = catItems.elements();
                while(enumeration.hasMoreElements()) {
                    ch.add((String)enumeration.nextElement());
                }
            }
            if(val != null) {
                ch.select((String)val);
            }
            // Width 1 leaves room on the row for the button, which then ends the row; weightx is
            // left at 0.0 for the rows that follow.
            gbc.gridwidth = 1;
            gbl.setConstraints(ch,gbc);
            p.add(ch);

            entries[pos] = ch;

            // Add button to edit category
            Button catButton = new Button("...");
            catButton.setActionCommand(Integer.toString(pos));
            catButton.addActionListener(cDialog);

            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.weightx = 0.0;
            gbl.setConstraints(catButton,gbc);
            p.add(catButton);
        } else {
            Label l = new Label((String)val);
            gbl.setConstraints(l,gbc);
            p.add(l);
        }
    }

    /**
     * Returns the array itself, so callers see null slots for fields that got no editor.
     */
    public Component[] getEntries(){
        return entries;
    }


  /**
   * focusGained  <CODE>FocusListener</CODE> implementation to remove the
   * date format text.
   *
   * @param  e  the event
   */
  public void focusGained(FocusEvent e) {
    TextField tf = (TextField)e.getComponent();
    // Clears only the untouched hint, so a typed or prepopulated date is kept; the text colour
    // goes back to black for real input.
    if(tf.getText().equals(dateFormat)) {
        tf.setText(null);
        tf.setForeground(Color.black);
    }
  }


  /**
   * focusLost  <CODE>FocusListener</CODE> implementation to add date format
   * text back in again
   *
   * @param  e  the event
   */
  public void focusLost(FocusEvent e) {
    TextField tf = (TextField)e.getComponent();
    // An empty field is refilled in dark grey, with today's date when prepopulating or with the
    // format hint otherwise.
    if(tf.getText().length() == 0) {
        if(prepopulateDates) {
            tf.setText(def.formatDate(new Date()));
        } else {
            tf.setText(dateFormat);
        }
        tf.setForeground(Color.darkGray);
    }
  }

}
