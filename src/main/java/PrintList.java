/*
 * Opens a window with read-only, word-wrapped monospaced text, a Close button at the bottom and an
 * optional note at the top. Both the button and the window's close control call notifyAll on the
 * frame before disposing it, which wakes any thread waiting on this frame.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class PrintList extends JFrame implements ActionListener
   {
   JButton bClose;

   PrintList(String text, String title, String note) {
      super(title);
      setLayout(new BorderLayout());
      JPanel panel = new JPanel();
      JTextArea ta = new JTextArea(text, 24, 84);
      ta.setLineWrap(true);
      ta.setWrapStyleWord(true);
      ta.setFont(new Font("Monospaced", Font.PLAIN, 12));
      ta.setEditable(false);
      panel.add(ta);
      add("Center", panel);
      panel = new JPanel();
      panel.add(bClose = new JButton("Close"));
      bClose.addActionListener(this);
      add("South", panel);
      if (note != null) {
        // Sizes the note for about 84 characters per row, e.g. a 200-character note gets 200 / 84
        // + 1 = 3 rows.
        JTextArea tn = new JTextArea(note, (note.length() / 84) + 1, 84);
        tn.setLineWrap(true);
        tn.setWrapStyleWord(true);
        tn.setEditable(false);
        JPanel tp = new JPanel();
        tp.add(tn);
        add("North", tp);
        }
      setSize(500, 500);
      setLocationRelativeTo(null);
      addWindowListener(new CloseHandler());
      // pack runs after setSize, so the final size comes from the components' preferred sizes
      // rather than 500 by 500.
      pack();
      setVisible(true);
      }

   /**
    * The method is synchronized because notifyAll needs this frame's monitor, and without it the
    * call would throw IllegalMonitorStateException.
    */
   public synchronized void actionPerformed(ActionEvent e)
      {
      if (e.getSource() == bClose)
         {
         notifyAll();
         dispose();
         }
      }

   class CloseHandler extends WindowAdapter
      {
      public void windowClosing(WindowEvent e)
         {
         // Takes the outer frame's monitor explicitly, since the handler's own lock would not
         // allow notifyAll on PrintList.this.
         synchronized (PrintList.this)
            {
            PrintList.this.notifyAll();
            }
         dispose();
         }
      }
   }
