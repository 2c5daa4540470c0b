/*
 * Starts a Swing window that hosts a PeircePanel and a Proof menu whose entries call that panel,
 * and asks for confirmation before the program exits. The rest of the class keeps a proof as a
 * Vector of DerivationLine entries that must stay index-aligned with the rows of the AWT list
 * l_proof. The listener classes change both together and then refresh t_message through
 * resetMessage, which turns red on errors. The first line may only come from AssertionHandler, and
 * every later line comes from SimpleRuleHandler, which applies a rule by calling a Node method by
 * name.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class Peirce {
  public static void main(String[] args) {
    // Building the GUI is deferred to the Swing event thread, so no component is created or
    // touched on the main thread.
    javax.swing.SwingUtilities.invokeLater(() -> createAndShowGui());
    }

  private static void createAndShowGui() {
    final javax.swing.JFrame f = new javax.swing.JFrame("Peirce Alpha Graph Proof Builder");
    f.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
    final PeircePanel panel = new PeircePanel();
    f.getContentPane().add(panel);
    javax.swing.JMenu m = new javax.swing.JMenu("Proof");
    m.add("Remove last line").addActionListener(e -> panel.undoLastLine());
    m.add("Clear all").addActionListener(new ClearAllMenuHandler(panel));
    m.add("Print view").addActionListener(e -> panel.showPrintableProof());
    m.add("Graphical view").addActionListener(e -> panel.showGraphicalView());
    m.add("Online help").addActionListener(e -> panel.showHelp());
    m.addSeparator();
    // The panel's inner QuitHandler gets a fresh ActionEvent whose source is the frame rather than
    // the menu item, keeping the menu event's id and using "Quit" as the command.
    m.add("Quit").addActionListener(e -> panel.new QuitHandler().actionPerformed(new ActionEvent(f, e.getID(), "Quit")));
    f.setJMenuBar(new javax.swing.JMenuBar());
    f.getJMenuBar().add(m);
    f.setSize(700, 500);
    f.setLocationRelativeTo(null);
    // This replaces the EXIT_ON_CLOSE set earlier, so the window's close button does nothing by
    // itself and only the listener below can end the program.
    f.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
    f.addWindowListener(new java.awt.event.WindowAdapter(){
      public void windowClosing(java.awt.event.WindowEvent we){    
        String ObjButtons[] = {"Yes", "No"};    
        // Only the "Yes" button (index 0, matching YES_OPTION) exits; "No", which is the default,
        // or dismissing the dialog keeps the window open.
        if (javax.swing.JOptionPane.showOptionDialog(f, "Are you sure you want to exit?", "Exit Peirce Proof Builder", javax.swing.JOptionPane.DEFAULT_OPTION, javax.swing.JOptionPane.WARNING_MESSAGE, null, ObjButtons, ObjButtons[1]) == javax.swing.JOptionPane.YES_OPTION) {
          System.exit(0);    
        }
      }
    });
    f.setVisible(true);
  }

  // Fields of the older AWT frontend whose handlers follow; the program shows a PeircePanel instead.
  java.util.Vector<DerivationLine> derivation = new java.util.Vector<>();
  java.awt.TextArea t_message = new java.awt.TextArea(PeircePanel.GREETINGS);
  java.awt.List l_proof = new java.awt.List();
  java.awt.TextField t_input = new java.awt.TextField();
  java.awt.Button b_assertion = new java.awt.Button("Assertion");
  int maxl = 20;

  /**
   * Shows the greeting for an empty proof, otherwise a summary from the first and last lines, e.g.
   * premiss P(Q) and last line Q give "P(Q) |- Q", and without a premiss just "|- Q"; the colour
   * is reset from the Assertion button so an earlier red error colour is cleared.
   */
  void resetMessage() {
    if (derivation.size() == 0) {
      t_message.setText(PeircePanel.GREETINGS);
      }
    else {
      DerivationLine ln = derivation.elementAt(0);
      t_message.setText("Up to now, you have proven that " + (ln.isPremiss() ? ln.getProposition().toString().toUpperCase() + " |- " : "|- ")
          + derivation.elementAt(derivation.size() - 1).getProposition().toString().toUpperCase());
      }
    t_message.setForeground(b_assertion.getForeground());
    }

  /**
   * Immutable record of one proof line whose display text is built once in the constructor and
   * returned by toString for the list and the printable view.
   */
  class DerivationLine {
    final int number;
    final Node proposition;
    /**
     * One-based number of the line the rule was applied to, or 0 when there is none.
     */
    final int source;
    final String rule;
    final String text;
    final boolean isPremiss;

    DerivationLine(int num, Node prop, int src, String rl, boolean p) {
      number = num;
      proposition = prop;
      source = src;
      rule = rl;
      isPremiss = p;
      StringBuffer buf = new StringBuffer(Integer.toString(num));
      buf.append(". ");
      buf.append(prop.toString().toUpperCase());
      // maxl is shared by all lines and only grows, so a long proposition widens the column for
      // lines created afterwards; text already built is not redone.
      if (prop.toString().length() > maxl) {
        maxl = prop.toString().length();
        }
      // Pads to one past the column width, e.g. maxl 20 and "P(Q)" (length 4) give 17 spaces
      // before the source and rule.
      int i = maxl - prop.toString().length() + 1;
      for (int h = 0 ; h < i ; ++h) {
        buf.append(' ');
        }
      // A source is shown only for non-premiss lines that have one, giving e.g. "3. Q   2, by "
      // followed by the rule name.
      if (!p && src > 0) {
        buf.append(Integer.toString(src));
        buf.append(", by ");
        }
      buf.append(rl);
      text = buf.toString();
      }

    /**
     * Treats the line as a premiss when the rule is null or, ignoring case, "Assertion", "Premiss"
     * or "Premise".
     */
    DerivationLine(int num, Node prop, int src, String rl) {
      this(num, prop, src, rl, (rl == null || rl.equalsIgnoreCase("Assertion") || rl.equalsIgnoreCase("Premiss") || rl.equalsIgnoreCase("Premise")));
      }

    public final String toString() {
      return text;
      }

    final int getNumber() {
      return number;
      }

    final Node getProposition() {
      return proposition;
      }

    final int getSource() {
      return source;
      }

    final String getRule() {
      return rule;
      }

    final boolean isPremiss() {
      return isPremiss;
      }
    }
  
  /**
   * Removes the newest line from both the list and the vector at the same index so they stay
   * aligned, then reselects the new last row; an empty proof is left unchanged.
   */
  class UndoHandler implements ActionListener {
    public void actionPerformed(ActionEvent e) { 
      int last = derivation.size() - 1;
      if (last >= 0) {
        l_proof.remove(last);
        derivation.remove(last);  
        if (derivation.size() > 0) {
          l_proof.select(derivation.size() - 1);
          }
        resetMessage();
        }
      }
    }
  
  class ClearAllHandler implements ActionListener {
    public void actionPerformed(ActionEvent e) { 
      if (derivation.size() > 0) { 
        l_proof.removeAll();
        derivation.removeAllElements();  
        }
      // Runs even when the proof was already empty, so the greeting and a cleared input field come
      // back either way.
      resetMessage();
      t_input.setText("");
      }
    }
  
  class AssertionHandler implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (derivation.size() == 0) {
        try {
          Node n = Parser.translate(t_input.getText());
          DerivationLine ln = new DerivationLine(derivation.size() + 1, n, 0, "Premiss");
          derivation.add(ln);
          l_proof.add(ln.toString());
          l_proof.select(derivation.size() - 1);
          resetMessage();
          t_input.setText("");
          }
        catch (Parser.SyntaxError se) {
          t_message.setText(se.getMessage());
          t_message.setForeground(Color.RED);
          }
        }
      else {
        t_message.setText("There is only one assertion allowed, and it must be the first line of your proof. If you want your derivation to start with more than one premiss, just make them up to a single assertion by concatenating them. This is the way Peirce would start such an argument.");
        t_message.setForeground(Color.RED);
        }
      }
    }
  
  // Applies a rule by reflectively calling the named Node method on the selected line (or the
  // empty graph) and the entered proposition; the method returns how often the rule applied.
  class SimpleRuleHandler implements ActionListener {
    /**
     * rule names the new line's justification, none is the error shown when the rule applies zero
     * times, many1/many2 wrap the count when it applies more than once, and method is the Node
     * method to call.
     */
    final String rule, none, many1, many2, method;
    /**
     * When true the entered proposition is the receiver and the selected line is the argument,
     * instead of the other way round.
     */
    final boolean revert;
    /**
     * Graph used in place of a selected line, so a rule with one can be applied with nothing
     * selected.
     */
    final Node empty;

    SimpleRuleHandler(String r, String no, String mn1, String mn2, String md) {
      this(r, no, mn1, mn2, md, false, null);
      }

    SimpleRuleHandler(String r, String no, String mn1, String mn2, String md, boolean rev) {
      this(r, no, mn1, mn2, md, rev, null);
      }

    SimpleRuleHandler(String r, String no, String mn1, String mn2, String md, Node em) {
      this(r, no, mn1, mn2, md, false, em);
      }

    SimpleRuleHandler(String r, String no, String mn1, String mn2, String md, boolean rev, Node em) {
      rule = r;
      none = no;
      many1 = mn1;
      many2 = mn2;
      method = md; 
      revert = rev;
      empty = em;
      }
    
    public void actionPerformed(ActionEvent e) { 
      int selected = l_proof.getSelectedIndex();
      if (selected != -1 || empty != null) {
        int success = 0;
        try {
          Node n = Parser.translate(t_input.getText());
          // With nothing selected, this branch is reached only when empty is set, so line is never
          // null here.
          Node line = (selected == -1 ? empty : derivation.elementAt(selected).getProposition());
          try {
            // The method is looked up on the receiver's runtime class, with one parameter of the
            // class named "Node".
            Class c = (revert ? n.getClass() : line.getClass());
            Class partypes[] = new Class[1];
            partypes[0] = Class.forName("Node");
            java.lang.reflect.Method am = c.getMethod(method, partypes);
            Object retobj = null;
            Object arglist[] = new Object[1];
            if (revert) {
              arglist[0] = line;
              retobj = am.invoke(n, arglist);
              }
            else {
              arglist[0] = n;
              retobj = am.invoke(line, arglist);
              }
            // The reflective call must return an Integer count, and anything else stops the
            // handler with an internal-error message before any line is added.
            if (retobj == null || !(retobj instanceof Integer)) {
              if (retobj == null) {
                t_message.setText("Internal error, invocation of method " + method + " does not yield an Integer but a null reference.");
                }
              else {
                t_message.setText("Internal error, invocation of method " + method + " does not yield an Integer but an instance of class " + retobj.getClass().getName() + ".");
                }
              t_message.setForeground(Color.RED);
              return;
              }
            success = ((Integer)retobj).intValue();
            }
          catch (NoSuchMethodException nsme) {
            t_message.setText("Internal error, no such method - unexpected Java exception: " + nsme.toString());
            t_message.setForeground(Color.RED);
            return;
            }
          catch (IllegalAccessException iae) {
            t_message.setText("Internal error, unexpected Java exception: " + iae.toString());
            t_message.setForeground(Color.RED);
            return;
            }
          catch (java.lang.reflect.InvocationTargetException itex) {
            // Syntax and comparison errors raised inside the rule method are rethrown so the outer
            // catches show their messages like any other input error.
            Throwable t = itex.getCause();
            if (t instanceof Parser.SyntaxError) {
              throw (Parser.SyntaxError) t;
              }
            if (t instanceof ComparisonException) {
              throw (ComparisonException) t;
              }
            t_message.setText("Internal error, method " + method + " throws the following unexpected exception: " + t.toString());
            t.printStackTrace();
            t_message.setForeground(Color.RED);
            return;
            }
          catch (ClassNotFoundException ce) {
            t_message.setText("Internal error, class not found - unexpected Java exception: " + ce.toString());
            t_message.setForeground(Color.RED);
            return;
            }
          // A zero count is an error only when a none message is set; otherwise the line is still
          // added.
          if (success == 0 && none != null) {
            throw new ComparisonException(none);
            }
          t_message.setForeground(b_assertion.getForeground());
          t_input.setText("");

          DerivationLine ln;
          if (selected == -1) {
            ln = new DerivationLine(derivation.size() + 1, n, 0, rule);
            derivation.add(ln);
            l_proof.add(ln.toString());
            }
          else {
            // Stores the source as one-based (selected + 1) to match the numbers shown in the
            // list.
            ln = new DerivationLine(derivation.size() + 1, n, selected + 1, rule);
            derivation.add(ln);
            l_proof.add(ln.toString());
            }
          l_proof.select(derivation.size() - 1);

          // More than one application is reported instead of the summary, e.g. a count of 3 shows
          // many1 + "3" + many2, or many1 alone when many2 is null.
          if (success > 1 && many1 != null) {
            if (many2 != null) {
              t_message.setText(many1 + Integer.toString(success) + many2);
              }
            else {
              t_message.setText(many1);
              }
            }
          else {
            resetMessage();
            }
          }
        catch (Parser.SyntaxError se) {
          t_message.setText(se.getMessage());
          t_message.setForeground(Color.RED);
          }
        catch (ComparisonException ce) {
          t_message.setText(ce.getMessage());
          t_message.setForeground(Color.RED);
          }
        }
      else {
        // The message depends on whether a proof exists: with lines the user only has to pick one,
        // and with none the premiss must be asserted first.
        if (derivation.size() > 0) {
          t_message.setText("You first need to select a line you want to apply this rule (" + rule + ") to.");
          }
        else {  
          t_message.setText("You cannot start a derivation with this rule (" + rule + "). You first need to select a line you want to apply this rule to. Generally, you start a derivation by asserting your premiss. For doing so, enter your premiss (e.g. \"P(P(Q))\") in the proposition entry field and select the rule button \"Assertion\".");
          }
        t_message.setForeground(Color.RED);
        }
      }
    }

  /**
   * Copies the selected line's proposition, uppercased like in the list, into the input field so
   * it can be reused.
   */
  class ProofDoubleClickHandler implements ActionListener {
    public void actionPerformed(ActionEvent e) { 
      int selected = l_proof.getSelectedIndex();
      if (selected != -1) {
        DerivationLine ln = derivation.elementAt(selected);
        t_input.setText(ln.getProposition().toString().toUpperCase());
        }
      }
    }

  class GraphicalViewHandler implements ActionListener {
    public void actionPerformed(ActionEvent e) { 
      int selected = l_proof.getSelectedIndex();
      if (selected != -1) {
        DerivationLine ln = derivation.elementAt(selected);
        new GraphicalView(ln.getProposition());
        }
      else {
        t_message.setText("For the graphical view to open you need to select a line of your proof.");
        t_message.setForeground(Color.RED);
        }
      }
    }
    
  class PrintableProofHandler implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      if (derivation.size() > 0) {
        // The buffer size is only a starting guess of 30 characters per line; it grows as needed.
        StringBuffer buf = new StringBuffer(derivation.size() * 30);
        for (int i = 0 ; i < derivation.size() ; ++i) {
          buf.append(derivation.elementAt(i).toString());
          buf.append('\n');
          }
        // The window title has the same "premiss |- last" or "|- last" form as resetMessage.
        StringBuffer hl = new StringBuffer();
        DerivationLine ln = derivation.elementAt(0);
        if (ln.isPremiss()) {
          hl.append(ln.getProposition().toString().toUpperCase());
          hl.append(" |- ");
          }
        else {
          hl.append("|- ");
          }
        hl.append(derivation.elementAt(derivation.size() - 1).getProposition().toString().toUpperCase());
        new PrintList(buf.toString(), hl.toString(),
            "This window only gives a different view on your derivation. On most operating systems it is possible to select the proof in this window and to copy it to the clipboard. This makes it possible to paste the proof to other software (e.g. a word processor) and further to use it.");
        }
      else {
        t_message.setText("Your derivation is still empty. The printable view will open only if you have already derived something.");
        t_message.setForeground(Color.RED);
        }
      }
    }
}
