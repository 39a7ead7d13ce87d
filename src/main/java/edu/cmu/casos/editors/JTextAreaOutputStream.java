package edu.cmu.casos.editors;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

// OutputStream that writes into a JTextArea, putting each written chunk on its own line
public class JTextAreaOutputStream extends OutputStream 
{
    private JTextArea outputArea;
    
    public JTextAreaOutputStream(JTextArea outputArea) 
    {
        this.outputArea = outputArea;
    }

    @Override
    public void write(int b) throws IOException 
    {
        // A byte is turned straight into a char, so multi-byte characters are not decoded.
        outputArea.append(Character.toString((char) b));
    }

    @Override
    public void write(byte[] b, int off, int len) 
    {
        //a chunk that is only the line separator is skipped; line breaks are added below instead
        String s = new String (b, off, len);
            if(!s.equals (System.getProperty("line.separator")))
            {
                //otherwise the system out stream will print on the same line and not respect new lines
                Document doc = this.outputArea.getDocument();
                Element root = doc.getDefaultRootElement();
                // This is the last line element of the document; its text runs up to the document
                // end, including the trailing newline.
                Element text = root.getElement(root.getElementCount() - 1); 
                int start = text.getStartOffset();
                int end = text.getEndOffset();
                try
                {
                    String previousValue = doc.getText(start,end-start);
                    // The last line holds only a newline, so the chunk gets a separator appended
                    // instead of another break being inserted before it.
                    if(previousValue.equals("\n"))
                    {
                        s += System.getProperty("line.separator");
                    }
                    else if(previousValue.equals("\n") || previousValue.endsWith(System.getProperty("line.separator"))) {}
                    else
                    {
                        // The last line has text that does not end with a separator, so a line
                        // break is added first so the chunk starts on its own line.
                        outputArea.append(System.getProperty("line.separator"));
                    }
                }
                catch (BadLocationException e) 
                {
                    e.printStackTrace();
                }

                // Every chunk ends with a separator, so each write shows up on a separate line.
                if(!s.endsWith(System.getProperty("line.separator")))
                {
                    s += System.getProperty("line.separator");
                }

                outputArea.append(s);
            }
    }
}
