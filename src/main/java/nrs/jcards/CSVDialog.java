/*
 * A modal dialog that imports cards from a delimited text file, or exports them to one, depending
 * on the IMPORT or EXPORT mode given at construction. The constructor builds the shared controls
 * for field delimiter, text delimiter, path and character set, then adds a start-row Choice for
 * import or a newline Checkbox for export, so the other mode's field stays null. Button clicks go
 * through actionPerformed to selectFile or processCSV, which checks the delimiters and dispatches
 * to importCSV or exportCSV. Import trims each line, rejoins records broken by line breaks inside
 * text-delimited fields, and hands each record to the card store. Export writes the database
 * definition's CSV line and then the cards' CSV.
 */
package nrs.jcards;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

public class CSVDialog extends Dialog implements ActionListener
{
    
    /**
     * Mode values for the constructor; type keeps one of them and decides which extra control
     * exists and which of importCSV or exportCSV runs.
     */
    public static final int IMPORT = 0;
    public static final int EXPORT = 1;
    
    /**
     * Only the first character of the selected item is used as the delimiter, so each entry is one
     * character.
     */
    private static final String[] fieldDelim= new String[]{",","^","$","!","#",";",":","?","/","*","|"};
    /**
     * "|", "*" and "^" appear in both lists, so the same character can be picked twice; processCSV
     * rejects that.
     */
    private static final String[] textDelim = new String[]{"\"","'","|","*","^"};
    /**
     * Each name is passed as the charset name to the stream reader or writer; a name the runtime
     * does not support makes that constructor throw, which import reports as an invalid file and
     * export as an error.
     */
    private static final String[] charSets = new String[]{
        "ASCII","UTF8","ISO8859_1","ISO8859_2","ISO8859_3","ISO8859_4","ISO8859_5","ISO8859_6",
        "ISO8859_7","ISO8859_8","ISO8859_9","KOI8_R","JIS0201","JIS0208","JIS0212",
        "SJIS","ISO2022KR"
    };
    
    /**
     * Marker that replaceNewlines puts where a line break fell inside a field, so each record
     * stays a single token when the buffer is split on "\n".
     */
    public static final String NEWLINE = "X\u00d8\u00d8\u00d8X";
    
    /**
     * Parent window, used for message boxes, for the card store and for the default export name.
     */
    private JCards jcards = null;
    private int type = IMPORT;
    
    /**
     * Created only in IMPORT mode (startRow) or only in EXPORT mode (concatNL); each stays null in
     * the other mode.
     */
    private Choice startRow = null;
    private Checkbox concatNL = null;
    
    /** Creates new form CSV */
    public CSVDialog(JCards parent, int type)
    {
        // Modal, so showing the dialog blocks the caller until it is disposed.
        super(parent, true);
        
        jcards = parent;
        this.type = type;
        
        if (type == IMPORT)
            setTitle("Import CSV");
        else
            setTitle("Export CSV");
        
        // Must run first: the loops below fill Choices it creates, and the mode rows are appended
        // to its selectionPanel grid.
        initComponents ();
        
        int i;   
        
        for (i = 0; i < fieldDelim.length; i++)
            fieldDelimiter.add(fieldDelim[i]);
        for (i = 0; i < textDelim.length; i++)
            textDelimiter.add(textDelim[i]);
        for (i = 0; i < charSets.length; i++)
            charSet.add(charSets[i]);
        
        // Reuses the panel's own GridBagLayout so the added label and control form one more row
        // under those from initComponents; REMAINDER on the control ends the row.
        GridBagLayout gbl = (GridBagLayout)selectionPanel.getLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(5,5,5,5);
        gbc.anchor = GridBagConstraints.WEST;
        
        if (type == IMPORT)
        {
            Label startLabel = new Label("Start from line");
            gbl.setConstraints(startLabel, gbc);
            selectionPanel.add(startLabel);
            
            startRow = new Choice();
            // Items "1" to "9"; importCSV adds one to the selected index to get the 1-based line
            // where reading starts.
            for (i = 1; i < 10; i++)
                startRow.add(Integer.toString(i));
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbl.setConstraints(startRow, gbc);
            selectionPanel.add(startRow);
        }
        else if (type == EXPORT)
        {
            Label nl = new Label("Remove newlines");
            gbl.setConstraints(nl, gbc);
            selectionPanel.add(nl);
            
            concatNL = new Checkbox();
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbl.setConstraints(concatNL, gbc);
            selectionPanel.add(concatNL);
            
            if (jcards.cardFile != null)
            {
                // The default export name replaces everything after the last dot of the card file
                // name with "csv". For example, /data/cards.jcd becomes /data/cards.csv, and a
                // name with no dot just gets ".csv" appended.
                String fileName = jcards.cardFile.getAbsolutePath();
                int dotIndex = fileName.lastIndexOf(".");
                String expName;
                // A dot counts only when it comes after the last separator, so /my.dir/cards
                // becomes /my.dir/cards.csv instead of being cut inside the directory name.
                if (dotIndex > fileName.lastIndexOf(File.separatorChar))
                    expName = fileName.substring(0,dotIndex)+".csv";
                else
                    expName = fileName+".csv";
                
                csvFile.setText(expName);
                csvFile.setCaretPosition(expName.length());
            }
        }
        
        // actionPerformed tells these buttons apart by their labels, which serve as an AWT
        // Button's action command when none is set.
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        browseButton.addActionListener(this);
        
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents () {
        // Lays out label and control pairs as two-column rows in selectionPanel at the centre and
        // the Cancel and OK buttons at the bottom, then packs the dialog to fit.
        java.awt.GridBagConstraints gridBagConstraints;

        selectionPanel = new java.awt.Panel();
        label1 = new java.awt.Label();
        fieldDelimiter = new java.awt.Choice();
        label2 = new java.awt.Label();
        textDelimiter = new java.awt.Choice();
        label3 = new java.awt.Label();
        csvFile = new java.awt.TextField();
        browseButton = new java.awt.Button();
        label4 = new java.awt.Label();
        charSet = new java.awt.Choice();
        buttonPanel = new java.awt.Panel();
        cancelButton = new java.awt.Button();
        okButton = new java.awt.Button();

        // Closing the window disposes the dialog, the same as Cancel.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        selectionPanel.setLayout(new java.awt.GridBagLayout());

        label1.setText("Field delimiter");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        selectionPanel.add(label1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        selectionPanel.add(fieldDelimiter, gridBagConstraints);

        label2.setText("Text delimiter");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        selectionPanel.add(label2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        selectionPanel.add(textDelimiter, gridBagConstraints);

        label3.setText("File");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        selectionPanel.add(label3, gridBagConstraints);

        csvFile.setColumns(10);
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Only the path field stretches when the dialog widens.
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        selectionPanel.add(csvFile, gridBagConstraints);

        browseButton.setLabel("Browse...");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        selectionPanel.add(browseButton, gridBagConstraints);

        label4.setText("Character set");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        selectionPanel.add(label4, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        selectionPanel.add(charSet, gridBagConstraints);

        add(selectionPanel, java.awt.BorderLayout.CENTER);

        buttonPanel.setLayout(new java.awt.GridBagLayout());

        cancelButton.setLabel("Cancel");
        gridBagConstraints = new java.awt.GridBagConstraints();
        // weightx 1 with an EAST anchor on Cancel pushes both buttons to the right edge.
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(cancelButton, gridBagConstraints);

        okButton.setLabel("OK");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonPanel.add(okButton, gridBagConstraints);

        add(buttonPanel, java.awt.BorderLayout.SOUTH);

        pack();
    }

    /** Closes the dialog */
    final void closeDialog (java.awt.event.WindowEvent evt) {
        dispose ();
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // These strings must match the labels set in initComponents, since the labels double as
        // commands.
        String ac = e.getActionCommand();
        
        if (ac.equals("Browse..."))
            selectFile();
        else if (ac.equals("Cancel"))
            closeDialog(null);
        else if (ac.equals("OK"))
            processCSV();
    }
    
    private void selectFile()
    {
        // LOAD for import and SAVE for export, so the file chooser asks to open or to save
        // accordingly.
        int mode = (type == IMPORT ? FileDialog.LOAD : FileDialog.SAVE);
        
        FileDialog fDialog = new FileDialog(jcards, "Select CSV file", mode);
        // Blocks until the user picks a file or cancels; on cancel getFile returns null and the
        // path field is left unchanged.
        fDialog.show();
        
        String file = fDialog.getFile();
        String dir = fDialog.getDirectory();
        
        fDialog.dispose();
        
        if (file != null)
        {
            file = dir+file;
            
            csvFile.setText(file);
            csvFile.setCaretPosition(file.length());
        }
    }
    
    /**
     * Runs on OK. An empty path does nothing and leaves the dialog open.
     */
    private void processCSV()
    {
        // check that separators are different
        String td = textDelimiter.getSelectedItem();
        String fd = fieldDelimiter.getSelectedItem();
        // With equal characters countFields would treat every delimiter as a text delimiter,
        // because that test comes first, and no field would ever be counted.
        if (td.equals(fd))
        {
            String[] msgLines = new String[]{"Field and text","delimiters cannot","be the same"};
            jcards.info("Error", JCards.DIALOG_WARN, msgLines);
            return;
        }
        
        String file = csvFile.getText();
        if (file.length() > 0)
        {
            File csv = new File(file);
            
            if (type == EXPORT)
                exportCSV(csv);
            else if (type == IMPORT)
                importCSV(csv);
        }
    }
    
    private void importCSV(File file)
    {
        if (! file.exists())
        {
            jcards.info("Error", JCards.DIALOG_WARN, "File doesn't exist");
            return;
        }
        
        // Only the first character of each selected item is used.
        char fDelim = fieldDelimiter.getSelectedItem().toCharArray()[0];
        char tDelim = textDelimiter.getSelectedItem().toCharArray()[0];
        
        // read file into StringBuffer
        int sr = startRow.getSelectedIndex()+1;
        BufferedReader reader = null;
        StringBuffer lines = new StringBuffer();
        String line = null;
        
        try
        {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),charSet.getSelectedItem()));
            
            if (sr > 1)
            {
                do
                {
                    line = reader.readLine();
                    // The file ended before the start line: warn and keep the dialog open; the
                    // finally block still closes the reader.
                    if (line == null)
                    {
                        String[] msglines = new String[]{"Reached end of file","Try setting start","row lower"};
                        jcards.info("End of file", JCards.DIALOG_WARN, msglines);
                        return;
                    }
                } while (--sr > 1);
            }

            while ((line = reader.readLine()) != null)
            {
                // Lines are trimmed and rejoined with "\n"; a blank line turns into an empty
                // token, which StringTokenizer later skips.
                line = line.trim();
                lines.append(line);
                lines.append("\n");
            }
        }
        catch (Exception ex)
        {
            // Any failure opening or reading, including an unsupported charset name, ends the
            // import and shows the exception message.
            String[] msglines = new String[]{"Invalid file",ex.getMessage()};
            jcards.info("Error", JCards.DIALOG_WARN, msglines);
            return;
        }
        finally
        {
            // Runs on every path, including the early returns above; a failure to close is
            // ignored.
            try
            {
                if (reader != null)
                    reader.close();
            }
            catch (Exception ex) {}
        }
        
        // Length is zero only when no line followed the start row, since each kept line adds at
        // least "\n".
        if (lines.length() == 0)
        {
            jcards.info("Empty file", JCards.DIALOG_WARN, "No data in file");
            closeDialog(null);
            return;
        }

        // After this call each "\n"-separated token holds one whole record.
        lines = replaceNewlines(lines, fDelim, tDelim);       
        
        Cards cards = jcards.getCards();
        
        try
        {
            StringTokenizer st = new StringTokenizer(lines.toString(),"\n");
            while (st.hasMoreTokens())
            {
                line = st.nextToken();
                // Each record is echoed to standard output.
                System.out.println("Line: "+line);

                // An InvalidFieldException stops the remaining lines; finishedCSV is still called
                // and the dialog still closes.
                cards.addCSVCard(line,fDelim,tDelim);
            }
        }
        catch (InvalidFieldException ifex)
        {
            jcards.info("Error", JCards.DIALOG_WARN, ifex.getMessage());
        }
        
        cards.finishedCSV();
        closeDialog(null);
    }
    
    /**
     * Joins input lines with NEWLINE until the held text has fieldCount unquoted field delimiters
     * and an even number of text delimiters, then emits it as one line. With 3 fields, ',' and
     * '"': line a,"x has 1 delimiter, so it is held as a,"x plus NEWLINE; the next line y",b makes
     * a record with 2 delimiters and 2 quotes, which is emitted.
     */
    private StringBuffer replaceNewlines(StringBuffer lines, char fDelim, char tDelim)
    {
        StringBuffer newlines = new StringBuffer(lines.length());
        StringTokenizer st = new StringTokenizer(lines.toString(),"\n");
        StringBuffer linesb = null;
        String line = null;
        
        // if the last field has NEWLINE in it, i.e. is a memo field
        // the next token returned would not have the correct
        // number of fields, so we have to append them
        int fieldCount = DBDef.getInstance().getNumberOfFields()-1;
        
        boolean concatenate = false;
        while (st.hasMoreTokens())
        {
            // A new record starts only after the previous one was emitted; otherwise the next line
            // is appended to the held one.
            if (! concatenate)
                linesb = new StringBuffer();
            
            line = st.nextToken();
            linesb.append(line);
            
            // count fields in line
            int fcount = countFields(linesb, fDelim, tDelim);
            if (fcount == fieldCount)
            {
                int tcount = countTextDelimiters(linesb, tDelim);
                // An odd count means a text-delimited field is still open, so the line break
                // belongs inside it even though the delimiter count already matches.
                if (tcount != 0 && tcount % 2 != 0)
                {
                    concatenate = true;
                    linesb.append(NEWLINE);
                }
                else
                {
                    concatenate = false;
                    newlines.append(linesb);
                    newlines.append("\n");
                }
            }
            else
            {
                // replace newlines so that the memo field
                // can be put back with newlines
                concatenate = true;
                linesb.append(NEWLINE);
            }
        }
        
        return newlines;
    }
    
    /**
     * Returns the number of field delimiters outside text delimiters, not the number of fields;
     * each text delimiter toggles the quoted state. For a,"b,c",d with ',' and '"' the result is
     * 2, because the comma between b and c is quoted.
     */
    private int countFields(StringBuffer linesb, char fDelim, char tDelim)
    {
        // find field delimiters that are not inside the text delimiters
        boolean inText = false;
        int fCount = 0;
        for (int i = 0; i < linesb.length(); i++)
        {
            char c = linesb.charAt(i);
            if (c == tDelim)
                inText = ! inText;
            else if (c == fDelim)
            {
                if (! inText)
                    fCount++;
            }
        }
        return fCount;
    }
    
    /**
     * Counts every text delimiter, quoted or not; only its parity is used.
     */
    private int countTextDelimiters(StringBuffer linesb, char tDelim)
    {
        int tCount = 0;
        for (int i = 0; i < linesb.length(); i++)
            if (linesb.charAt(i) == tDelim)
                tCount++;
        return tCount;
    }
    
    /**
     * Asks before overwriting, then writes the definition line and the cards with the chosen
     * delimiters and character set.
     */
    private void exportCSV(File file)
    {
        if (file.exists())
        {
            // The file is written only when info returns YES.
            int ret = jcards.info("Confirm", JCards.DIALOG_CONFIRM, "File exists. Overwrite?");
            if (ret != JCards.YES)
                return;
        }
        
        char fDelim = fieldDelimiter.getSelectedItem().toCharArray()[0];
        char tDelim = textDelimiter.getSelectedItem().toCharArray()[0];
        
        // write the output to a file
        try
        {
            // PrintWriter does not throw on write failures; checkError after close turns a failed
            // write into an IOException for the handler below. An unwritable path or unsupported
            // charset throws from the constructors instead.
            PrintWriter writer = new PrintWriter(new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(file), charSet.getSelectedItem())));
            writer.println(DBDef.getInstance().getCSV());
            // The checkbox state is passed as the third argument to the card store's CSV builder.
            writer.println(jcards.getCards().getCSV(fDelim,tDelim,concatNL.getState()));
            writer.close();
            if (writer.checkError())
                throw new java.io.IOException("Error writing "+file.getName());
        }
        catch (java.io.IOException ioex)
        {
            // On failure the dialog stays open so another path or charset can be chosen.
            jcards.info("Error", JCards.DIALOG_WARN, ioex.getMessage());
            return;
        }
        
        jcards.info("Exported", JCards.DIALOG_WARN, "Exported to "+file.getName());
        closeDialog(null);
    }
    
    
    
    /**
     * Created by initComponents and null until it runs.
     */
    private java.awt.Panel buttonPanel;
    private java.awt.Panel selectionPanel;
    private java.awt.Choice fieldDelimiter;
    private java.awt.Choice textDelimiter;
    private java.awt.TextField csvFile;
    private java.awt.Label label1;
    private java.awt.Label label2;
    private java.awt.Label label3;
    private java.awt.Button browseButton;
    private java.awt.Button cancelButton;
    private java.awt.Button okButton;
    private java.awt.Label label4;
    private java.awt.Choice charSet;
    
}
