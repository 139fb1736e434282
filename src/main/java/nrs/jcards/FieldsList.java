package nrs.jcards;

import java.awt.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The field names in definition order, with mandatory fields marked by a trailing '*'.
 */
public class FieldsList extends List implements Observer {

    private JCards jcards = null;

    /**
     * Constructor for the field list, just sets up the internal
     * jcards reference and then initilises the list
     * @param jcards The main jcards frame
     */
    public FieldsList(JCards jcards) {
        super();
        this.jcards = jcards;
        update(null, null);
    }

    public void update(Observable o, Object arg) {
        String command = (String)arg;

        /* Check if this is a field update or not
         */
        if(command == null || command.indexOf("Field") > -1) {
            removeAll();
            DBDef def = DBDef.getInstance();
            for (int i=0; i < def.getNumberOfFields(); i++) {
                FieldDef fd = def.getFieldDef(i);
                if(fd.isMandatory()) {
                    add(fd.getName()+'*');
                } else {
                    add(fd.getName());
                }
            }
        }
    }

}
