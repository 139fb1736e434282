/*
 * Edits the field definitions held by the DBDef singleton through a modal dialog with an image
 * toolbar and a FieldsList that DBDef notifies of changes. New and Edit open a second modal
 * dialog, built afresh by showFieldDialog, and both dialogs send their commands to
 * actionPerformed, which dispatches on the command string. fieldIndex tells updateField which
 * field the sub-dialog is editing (-1 for a new one), and the widget fields it reads are replaced
 * each time the sub-dialog opens. Delete, move and update all refuse to let a boolean field become
 * first, and the first field is always saved as mandatory. Every accepted change sets
 * jcards.changes.
 */
package nrs.jcards;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import jclass.bwt.JCActionEvent;
import jclass.bwt.JCActionListener;
import jclass.bwt.JCButton;

public class FieldsDialog extends Dialog implements JCActionListener, ItemListener {

    private JCards jcards = null;
    private FieldsList fieldList = null;
    private Checkbox manCB = null;
    private Choice catName = null;
    private Choice memoLineCh = null;

    /**
     * The add/edit sub-dialog; replaced on each open and disposed on Cancel or after a successful
     * update.
     */
    private Dialog nfd = null;

    /**
     * -1 while adding; otherwise the index of the field being edited, which updateField also uses
     * to force field 0 to be mandatory.
     */
    private int fieldIndex = -1;
    /**
     * Set after any successful move so that OK calls moveFieldFinished once for the whole session
     * rather than once per move.
     */
    private boolean movedField = false;

    /***********************************************
     * The main field definition dialog
     * contains widgets within nfd to update
     */
    private TextField fieldName = null;
    private Choice fieldType = null;


    /**
     * Constructor for the Field Definition Dialog
     *
     * @param frame the parent Frame
     * @param title the title of the Dialog
     */
    public FieldsDialog(Frame frame, String title) {
        super(frame, title, true); // makes it a modal dialog box
        // The parent frame must be a JCards, or this cast throws ClassCastException.
        jcards = (JCards)frame;

        // add components
        setLayout(new BorderLayout());
        Panel toolbar = new Panel(new FlowLayout(FlowLayout.LEADING, 1, 0));
        JCButton newField = new JCButton(null, jcards.getImage(JCards.ICON_NEW), 0);
        newField.setActionCommand("Field_New");
        newField.addActionListener(this);
        toolbar.add(newField);
        JCButton editField = new JCButton(null, jcards.getImage(JCards.ICON_EDIT), 0);
        editField.setActionCommand("Field_Edit");
        editField.addActionListener(this);
        toolbar.add(editField);
        JCButton deleteField = new JCButton(null, jcards.getImage(JCards.ICON_DELETE), 0);
        deleteField.setActionCommand("Field_Delete");
        deleteField.addActionListener(this);
        toolbar.add(deleteField);
        JCButton up = new JCButton(null, jcards.getImage(JCards.ICON_UP),0);
        up.setActionCommand("Field_Up");
        up.addActionListener(this);
        toolbar.add(up);
        JCButton down = new JCButton(null, jcards.getImage(JCards.ICON_DOWN),0);
        down.setActionCommand("Field_Down");
        down.addActionListener(this);
        toolbar.add(down);
        JCButton ok = new JCButton(null, jcards.getImage(JCards.ICON_OK), 0);
        ok.setActionCommand("Field_OK");
        ok.addActionListener(this);
        toolbar.add(ok);
        add(toolbar,BorderLayout.NORTH);

        fieldList = new FieldsList(jcards);
        // Registered as an observer so the list can redraw itself when DBDef reports field
        // changes.
        DBDef.getInstance().addObserver(fieldList);

        fieldList.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An action event on a list row (a double-click in AWT) edits that row's field,
                // the same as the Edit button.
                fieldIndex = fieldList.getSelectedIndex();
                showFieldDialog("Edit field",true);
            }
        });
        add(fieldList,BorderLayout.CENTER);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        });
    }


    /**
     *  Method to process changes in the Field Definition Dialog
     */
    public void actionPerformed(JCActionEvent e) {
        String ac = e.getActionCommand();
        if (ac.equals("Field_OK")) {
            if(movedField) {
                DBDef.getInstance().moveFieldFinished();
            }
            setVisible(false);
            dispose();
        } else if (ac.equals("Field_New")) {
            fieldIndex = -1;
            showFieldDialog("Add field",false);
        } else if (ac.equals("Field_Edit")) {
            int sel = fieldList.getSelectedIndex();
            // With nothing selected, Edit does nothing.
            if(sel < 0)return;
            fieldIndex = sel;
            showFieldDialog("Edit field",true);
        } else if (ac.equals("Field_Up")) {
            fieldMove(-1);
        } else if (ac.equals("Field_Down")) {
            fieldMove(1);
        } else if (ac.equals("Field_Delete")) {
            deleteField();
        } else if (ac.equals("New_OK")) {
            updateField(true);
        } else if (ac.equals("New_Cancel")) {
            // The add and the edit sub-dialogs both use this command for Cancel.
            nfd.dispose();
        } else if(ac.equals("Edit_OK")){
            updateField(false);
        }

    }


    private void showFieldDialog(String title, boolean edit){
        // Rebuilt on every open with jcards as its owner; being modal, show blocks until the
        // dialog is disposed.
        nfd = new Dialog(jcards,title,true);
        nfd.setLayout(new BorderLayout());
        Panel toolbar = new Panel(new FlowLayout(FlowLayout.LEADING, 1, 0));
        JCButton ok = new JCButton("OK", jcards.getImage(JCards.ICON_OK), 1);
        if(edit){
            ok.setActionCommand("Edit_OK");
        }else{
            ok.setActionCommand("New_OK");
        }
        ok.addActionListener(this);
        toolbar.add(ok);
        JCButton cancel = new JCButton("Cancel", jcards.getImage(JCards.ICON_CANCEL), 1);
        cancel.setActionCommand("New_Cancel");
        cancel.addActionListener(this);
        toolbar.add(cancel);
        nfd.add(toolbar,BorderLayout.NORTH);

        // Five label-and-widget pairs in two columns.
        Panel input = new Panel(new GridLayout(5,2,2,2));
        input.add(new Label("Name:"));
        fieldName = new TextField(10);
        input.add(fieldName);
        input.add(new Label("Type:"));
        fieldType = new Choice();
        String[] types = FieldDef.getTypes();
        for(int i=0; i < types.length; i++) {
            fieldType.add(types[i]);
        }
        /* Remove the category field if no categories are set up
         */
        if(DBDef.getInstance().getCategories().size() == 0) {
                fieldType.remove(FieldDef.CATEGORY_NAME);
        }
        /**
         * If we are editing, don't let us change the type
         */
        fieldType.setEnabled(!edit);
        fieldType.addItemListener(this);
        input.add(fieldType);
        input.add(new Label("Category:"));
        catName = new Choice();
        catName.add("");
        Hashtable cats=DBDef.getInstance().getCategories();
        for(Enumeration enumeration = cats.keys(); enumeration.hasMoreElements();){
            catName.add((String)enumeration.nextElement());
        }
        // Category and memo lines start disabled, matching the String type that is selected first;
        // itemStateChanged enables them for the matching type.
        catName.setEnabled(false);
        input.add(catName);
        input.add(new Label("Mandatory:"));
        manCB = new Checkbox();
        input.add(manCB);
        input.add(new Label("Memo lines:"));
        memoLineCh = new Choice();
        // Offers 2 to 19 lines, so item index equals lines minus 2, e.g. the default of 3 lines is
        // index 1.
        for(int i=2; i < 20; i++){
            memoLineCh.add(Integer.toString(i));
        }
        memoLineCh.setEnabled(false);
        input.add(memoLineCh);

        if(edit){
            // Reads the list selection, which matches fieldIndex because both callers take
            // fieldIndex from that selection.
            FieldDef fdef = DBDef.getInstance().getFieldDef(fieldList.getSelectedIndex());
            fieldName.setText(fdef.getName());
            // Selecting by type constant works because the item indices match typeNames.
            fieldType.select(fdef.getType());
            switch(fdef.getType()){
                case FieldDef.MEMO:
                    // A stored line count outside 2 to 19 would give an out-of-range index here.
                    memoLineCh.select(fdef.getMemoLines() - 2);
                    memoLineCh.setEnabled(true);
                    break;
                case FieldDef.CATEGORY:
                    catName.select(fdef.getCategory());
                    catName.setEnabled(true);
                    break;
            }
            manCB.setState(fdef.isMandatory());
        }

        nfd.add(input,BorderLayout.CENTER);

        nfd.pack();
        jcards.centreWindow(nfd);
        nfd.show();
        fieldName.requestFocus();
    }

    /**
     * Delete a data field
     */
    private void deleteField() {
        DBDef dbdef = DBDef.getInstance();
        int ret, selection = fieldList.getSelectedIndex();
        // Needs a selection and at least two fields, so the last remaining field can never be
        // deleted.
        if (selection > -1 && dbdef.getNumberOfFields() > 1) {
            ret = jcards.info("Confirm", JCards.DIALOG_CONFIRM, "Are you sure?");
            // Proceeds only when the confirmation returns YES.
            if (ret == JCards.YES) {
                // Deleting field 0 makes field 1 the first field, which is refused when field 1 is
                // boolean.
                if(selection == 0) {
                    FieldDef fd = dbdef.getFieldDef(1);
                    if(fd != null && fd.getType() == FieldDef.BOOLEAN) {
                        Toolkit.getDefaultToolkit().beep();
                        String lines[] = {"Cannot delete this field as", "it would make a boolean", "field the first field."};
                        jcards.info("Cannot delete field", JCards.DIALOG_WARN, lines);
                        return;
                    }
                }
                dbdef.removeFieldDef(selection);
                jcards.changes = true;
            }
        }
    }

    /**
     * Method to process field position, zero based so ok to vector index
     *
     * @param incr the direction to move the field.
     */
    private void fieldMove(int incr) {
        int selection = fieldList.getSelectedIndex();
        DBDef dbdef = DBDef.getInstance();
        if (selection > -1 ) {
            // Moving field 0 down or field 1 up swaps the two, making field 1 first; e.g. with
            // [Name, Done(Boolean)], moving Name down is refused.
            if (((dbdef.getNumberOfFields() > 1 && selection == 0) && incr == 1) ||
                    (selection == 1 && incr == -1)) {
                FieldDef fd = dbdef.getFieldDef(1);
                if(fd.getType() == FieldDef.BOOLEAN) {
                    Toolkit.getDefaultToolkit().beep();
                    String lines[] = {"Cannot move this field as", "it would make a boolean", "field the first field."};
                    jcards.info("Cannot move field", JCards.DIALOG_WARN, lines);
                    return;
                }
            }

            // moveField returns the field's new position, which is reselected so repeated clicks
            // keep moving the same field.
            int newpos = dbdef.moveField(selection, incr);
            jcards.changes = true;
            fieldList.select(newpos);
            movedField = true;
        }
    }


    /**
     * Listen to the type list to make changes to the dialog
     * depending on it.
     *
     * @param e the item event
     */
    public void itemStateChanged(ItemEvent e) {
        // All three controls are reset first, then only the one matching the type is enabled;
        // Boolean fields have mandatory cleared and locked off.
        String type = fieldType.getSelectedItem();
        if(type != null) {
            manCB.setEnabled(true);
            catName.setEnabled(false);
            memoLineCh.setEnabled(false);
            if(type.equals(FieldDef.BOOLEAN_NAME)) {
                manCB.setState(false);
                manCB.setEnabled(false);
            } else if(type.equals(FieldDef.CATEGORY_NAME)) {
                catName.setEnabled(true);
            } else if(type.equals(FieldDef.MEMO_NAME)) {
                memoLineCh.setEnabled(true);
            }
        }
    }


    /**
     * Update a field definition
     * @param newField Is this a new field or not
     */
    private void updateField(boolean newField){
        DBDef def = DBDef.getInstance();
        String fName = fieldName.getText();
        // An empty name is refused and the sub-dialog stays open.
        if(fName == null || fName.length() == 0) {
            Toolkit.getDefaultToolkit().beep();
            jcards.info("Null entry", JCards.DIALOG_WARN, "Field name is null");
        } else {
            // The Choice index is used directly as the FieldDef type constant.
            int fType = fieldType.getSelectedIndex();
            // Only the first field ever created is checked here; later positions are guarded by
            // delete and move.
            if(fType == FieldDef.BOOLEAN && def.getNumberOfFields() == 0) {
                // Boolean fields mustn't be first
                Toolkit.getDefaultToolkit().beep();
                String lines[] = {"A boolean field cannot", "be first"};
                jcards.info("Cannot create field", JCards.DIALOG_WARN, lines);
                return;
            }

            // A fresh FieldDef is built for edits too, so every property comes from the widgets.
            FieldDef fieldDef = new FieldDef(fType, fName);
            if(fType == FieldDef.CATEGORY) {
                String cat=catName.getSelectedItem();
                if(cat == null || cat.length() == 0) {
                    Toolkit.getDefaultToolkit().beep();
                    jcards.info("Null category", JCards.DIALOG_WARN, "Select a category");
                    return;
                } else {
                    fieldDef.setCategory(cat);
                }
            } else if(fType == FieldDef.MEMO) {
                fieldDef.setMemoLines(Integer.parseInt(memoLineCh.getSelectedItem()));
            }

            // The first field is forced mandatory when creating it into an empty set or when
            // editing index 0; e.g. editing field 0 with the box cleared still saves it mandatory.
            if(def.getNumberOfFields() != 0 && fieldIndex != 0) {
                fieldDef.setMandatory(manCB.getState());
            } else {
                // First field must always be mandatory
                fieldDef.setMandatory(true);
            }

            if (newField) {
                // When addFieldDef rejects the field the warning reports a duplicate name and the
                // sub-dialog stays open for another try.
                if (!def.addFieldDef(fieldDef)) {
                    Toolkit.getDefaultToolkit().beep();
                    jcards.info("Not unique", JCards.DIALOG_WARN, "Field already exists");
                    return;
                } else {
                    // new field added, make sure the changed flag is set.
                    jcards.changes = true;
                    // Selects the last row, where the appended field appears once the list has
                    // refreshed.
                    fieldList.select(fieldList.getItemCount()-1);
                    fieldList.makeVisible(fieldList.getItemCount()-1);
                }
            } else {
                def.replaceFieldDef(fieldIndex, fieldDef);
                jcards.changes = true;
                fieldList.select(fieldIndex);
                fieldList.makeVisible(fieldIndex);
            }
            nfd.dispose();
        }
    }


    public Dimension getMaximumSize(){
        return jcards.getMaximumSize();
    }


    public Dimension getPreferredSize(){
        // On a PDA the dialog takes the main frame's preferred size; otherwise it asks for a fixed
        // 400 by 300.
        if(JCards.pda) {
            return jcards.getPreferredSize();
        } else {
            return new Dimension(400,300);
        }
    }
}
