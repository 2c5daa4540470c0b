/*
 * Builds a Swing panel in which a user types propositions and assembles a numbered proof in
 * Peirce's alpha system, one checked inference at a time. The `derivation` vector doubles as the
 * list model of `l_proof`, so every change to it fires a list event that repaints the proof. The
 * assertion handler starts a proof from the entry field. Each rule button then parses the entry
 * field, compares it with the selected line through a Node comparison method called by reflection,
 * and appends a `DerivationLine` if the returned count is nonzero. The shared width `maxl` only
 * grows as lines are created. Public methods such as `undoLastLine` and `showHelp` are reachable
 * both from the buttons and from an enclosing frame.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.WindowEvent;
import java.net.URI;
import java.util.Collection;
import java.util.Vector;
import java.util.function.UnaryOperator;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Holds the proof state and all widgets; every listener is an inner class that reads and writes
 * these fields directly, so all of them run on the Swing event thread.
 */
public class PeircePanel extends JPanel {
  JTextField t_input;
  JTextArea t_message;
  JList<DerivationLine> l_proof;
  JButton b_erasure,
          b_insertion,
          b_iteration,
          b_deiteration,
          b_cut,
          b_assertion,
          b_undo,
          b_clear,
          b_print_view,
          b_graphics,
          b_help;

  // Private variables of the Java frontend.
  Derivation derivation = new Derivation();
  
  /**
   * Column width shared by all proof lines; each new DerivationLine widens it to its own
   * proposition length if longer, but lines built earlier keep the padding they were created with.
   */
  int maxl=20;   // length of longest line, updated at run-time

  /**
   * constructor
   */
  PeircePanel() {
    // Field initializers such as `derivation` and `doubleCutDummy` have already run here, so init
    // can hand them to the list and the R5 handler.
    init();
  }

  /**
   * Shown whenever the derivation is empty, by resetMessage and clearWholeDerivation.
   */
  final static String GREETINGS =
    "© 2005, 2006, 2021 Alex Sample, "
    + "alex.sample@mail.example, https://www.peirce.example/";


  // Logging facility
  Logger logger = Logger.getLogger("at.erpelstolz.Peirce");

  
  // Opening the default browser to help users
  Desktop desktop = 
    Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
  /**
   * Used both to build helpUri and, as plain text, in the fallback dialog of showHelp.
   */
  String
    helpUrl = "https://www.peirce.example/gateway/peirce-applethelp.html";
  /**
   * Stays null until the first successful showHelp call parses helpUrl; later calls reuse it.
   */
  URI helpUri = null;


  /**
   * implementation of the empty sheet proposition, only used for
   * defining inference rule R5 on double cuts similar to the other ones.
   */
  Node doubleCutDummy = new Node() {
    public String toString() {
      return "";
    }
    public String getName() {
      return "empty sheet";
    }
    // The empty sheet cannot take part in an insertion or erasure, so the comparison is rejected
    // with a message instead of returning a count.
    public int equalsUnderInsertions(Node right, int depth)
    throws ComparisonException {
      throw new ComparisonException(
        "Insertion into empty sheet is never possible.");
    }
    public int equalsUnderErasures(Node right, int depth)
    throws ComparisonException {
      throw new ComparisonException(
        "Erasure from empty sheet is never possible.");
    }
    // Used by R5 when no line is selected: the entered proposition is reduced by
    // eliminateDoubleCuts, which returns the reduced node and the number of cuts removed; only a
    // reduction to a childless Conjunction, the empty sheet, is accepted, and its count becomes
    // the rule's count.
    public int equalsUnderDoubleCuts(Node right)
    throws ComparisonException {
      Object[] x = right.eliminateDoubleCuts();
      Node p = (Node) x[0];
      int i = ((Integer) x[1]).intValue();
      if (p instanceof Conjunction
      && p.childrenCount() == 0) {
        return i;
      } else {
        throw new ComparisonException(
          "Introduction of double cuts to empty sheet cannot lead to "
          + right.getName() + " " + right.toString() + ".");
      }
    }
    // The empty sheet draws nothing and takes up no space.
    Dimension paint(Graphics g, int startX, int startY, 
        Point topLeft, Point bottomRight, int painting) {
      return new Dimension(0, 0);
    }
  };


  /**
   * The derivation is defined as a vector of derivation lines (of Peirce
   * proof).
   */
  class Derivation
	extends Vector<DerivationLine>
    implements javax.swing.ListModel<DerivationLine> {

    /**
     * Registered list listeners, normally the JList's; duplicates are refused so each listener
     * gets each event once, and removal loops until every copy is gone.
     */
    Vector<javax.swing.event.ListDataListener> listener = new Vector<>();
    
    public void addListDataListener(javax.swing.event.ListDataListener x){
      if (!listener.contains(x)) {
        listener.addElement(x);
      }
    }
    public void removeListDataListener(javax.swing.event.ListDataListener x){
      while (listener.remove(x));
    }
    public DerivationLine getElementAt(int index) {
      return elementAt(index);
    }
    public int getSize() {
      return size();
    }
    /**
     * Fires after the append, so listeners already see the new size; appending to a list of two
     * lines reports the interval [2,2].
     */
    public boolean add(DerivationLine x) {
      boolean b = super.add(x);
      javax.swing.event.ListDataEvent e =
        new javax.swing.event.ListDataEvent(
          this, javax.swing.event.ListDataEvent.INTERVAL_ADDED,
          size()-1, size()-1);
      listener.forEach((y) -> {
        y.intervalAdded(e);
      });
      return b;
    }
    /**
     * Reports exactly the inserted position, since the elements after it shift by one.
     */
    public void add(int index, DerivationLine x) {
      super.add(index, x);
      javax.swing.event.ListDataEvent e =
        new javax.swing.event.ListDataEvent(
          this, javax.swing.event.ListDataEvent.INTERVAL_ADDED,
          index, index);
      listener.forEach((l) -> {
        l.intervalAdded(e);
      });
    }
    /**
     * The event carries the index the element had before removal; removeElement and
     * removeElementAt route through here, so they fire once as well.
     */
    public DerivationLine remove(int index) {
      DerivationLine x = super.remove(index);
      javax.swing.event.ListDataEvent e =
        new javax.swing.event.ListDataEvent(
          this, javax.swing.event.ListDataEvent.INTERVAL_REMOVED,
          index, index);
      listener.forEach((l) -> {
        l.intervalRemoved(e);
      });
      return x;
    }
    public boolean addAll(Collection<? extends DerivationLine> c) {
      boolean b = super.addAll(c);
      int j = size()-1;
      javax.swing.event.ListDataEvent e =
        new javax.swing.event.ListDataEvent(
          this, javax.swing.event.ListDataEvent.INTERVAL_ADDED,
          j, size()-1);
      listener.forEach((l) -> {
        l.intervalAdded(e);
      });
      return b;
    }
    /**
     * An empty collection changes nothing, so no event is fired.
     */
    public boolean addAll(
      int index, 
      Collection<? extends DerivationLine> c) {
      boolean b = super.addAll(index, c);
      if (c.size() > 0) {
        javax.swing.event.ListDataEvent e =
          new javax.swing.event.ListDataEvent(
            this, javax.swing.event.ListDataEvent.INTERVAL_ADDED,
            index, index+c.size()-1);
        listener.forEach((l) -> {
          l.intervalAdded(e);
        });
      }
      return b;
    }
    public void addElement(DerivationLine x) {
      super.addElement(x);
      javax.swing.event.ListDataEvent e =
        new javax.swing.event.ListDataEvent(
          this, javax.swing.event.ListDataEvent.INTERVAL_ADDED,
          size()-1, size()-1);
      listener.forEach((l) -> {
        l.intervalAdded(e);
      });
    }
    public void clear() {
      // The last index must be read before clearing, because size is 0 afterwards; clearing five
      // lines reports [0,4], and clearing an empty list fires nothing.
      int j = size()-1;
      super.clear();
      if (j >= 0) {
        javax.swing.event.ListDataEvent e =
          new javax.swing.event.ListDataEvent(
            this, javax.swing.event.ListDataEvent.INTERVAL_REMOVED,
            0, j);
        listener.forEach((l) -> {
          l.intervalRemoved(e);
        });
      }
    }
    public void insertElementAt(DerivationLine x, int index) {
      super.insertElementAt(x, index);
      javax.swing.event.ListDataEvent e =
        new javax.swing.event.ListDataEvent(
          this, javax.swing.event.ListDataEvent.INTERVAL_ADDED,
          index, index);
      listener.forEach((l) -> {
        l.intervalAdded(e);
      });
    }
    /**
     * Removed elements may sit anywhere, so besides reporting the shrink at the end, a
     * CONTENTS_CHANGED over all remaining lines makes listeners re-read every row.
     */
    public boolean removeAll(Collection<?> c) {
      int j = size()-1;
      boolean b = super.removeAll(c);
      if (b) {
        if (j > size()-1) {
          javax.swing.event.ListDataEvent e =
            new javax.swing.event.ListDataEvent(
              this, 
              javax.swing.event.ListDataEvent.INTERVAL_REMOVED,
              j, size()-1);
          listener.forEach((l) -> {
            l.intervalRemoved(e);
          });
        }
        javax.swing.event.ListDataEvent e =
          new javax.swing.event.ListDataEvent(
            this, javax.swing.event.ListDataEvent.CONTENTS_CHANGED,
            0, size()-1);
        listener.forEach((l) -> {
          l.contentsChanged(e);
        });
      }
      return b;
    }
    public void removeAllElements() {
      // Same size capture as clear; this is the method clearWholeDerivation calls.
      int j = size()-1;
      super.removeAllElements();
      if (j >= 0) {
        javax.swing.event.ListDataEvent e =
          new javax.swing.event.ListDataEvent(
            this, javax.swing.event.ListDataEvent.INTERVAL_REMOVED,
            0, j);
        listener.forEach((l) -> {
          l.intervalRemoved(e);
        });
      }
    }
    // Simplify by just calling indexOf.
    public boolean removeElement(Object obj) {
      // Returns false without any event when the object is absent.
      int j = indexOf(obj);
      if (j >= 0) {
        remove(j);
        return true;
      } else {
        return false;
      }
    }
    // Simplify by just calling remove above.
    public void removeElementAt(int index) {
      remove(index);
    }
    protected void removeRange(int fromIndex, int toIndex) {
      super.removeRange(fromIndex, toIndex);
      javax.swing.event.ListDataEvent e =
        new javax.swing.event.ListDataEvent(
          this, javax.swing.event.ListDataEvent.INTERVAL_REMOVED, 
          fromIndex, toIndex);
      listener.forEach((l) -> {
        l.intervalRemoved(e);
      });
    }
    /**
     * Any line may have been replaced, so the whole range is reported as changed.
     */
    public void replaceAll(UnaryOperator<DerivationLine> operator) {
      super.replaceAll(operator);
      javax.swing.event.ListDataEvent e =
        new javax.swing.event.ListDataEvent(
          this, javax.swing.event.ListDataEvent.CONTENTS_CHANGED,
          0, size()-1);
      listener.forEach((l) -> {
        l.contentsChanged(e);
      });
    }
    /**
     * Reports a single changed row; setElementAt delegates here so it fires the same event.
     */
    public DerivationLine set(int index, DerivationLine x) {
      DerivationLine y = super.set(index, x);
      javax.swing.event.ListDataEvent e =
        new javax.swing.event.ListDataEvent(
          this, javax.swing.event.ListDataEvent.CONTENTS_CHANGED,
          index, index);
      listener.forEach((l) -> {
        l.contentsChanged(e);
      });
      return y;
    }
    public void setElementAt(DerivationLine x, int index) {
      set(index, x);
    }
    public void setSize(int newSize) {
      // The old size is kept to tell shrinking from growing; an unchanged size fires no event.
      int j = size();
      super.setSize(newSize);
      if (newSize < j) {
        javax.swing.event.ListDataEvent e =
          new javax.swing.event.ListDataEvent(
            this, javax.swing.event.ListDataEvent.INTERVAL_REMOVED, 
            j-1, newSize-1);
        listener.forEach((l) -> {
          l.intervalRemoved(e);
        });
      } else if (newSize > j) {
        javax.swing.event.ListDataEvent e =
          new javax.swing.event.ListDataEvent(
            this, javax.swing.event.ListDataEvent.INTERVAL_ADDED, 
            j-1, newSize-1);
        listener.forEach((l) -> {
          l.intervalAdded(e);
        });
      }
    }
  }

  /**
   * single proof line, consisting of a line number, a proposition, the
   * number of a previous line which was the basis for this line,
   * and a character string which says the reason why this line was
   * deduced from the previous line.
   */
  class DerivationLine {
    /**
     * Line numbers are 1-based positions in the derivation.
     */
    final int number;
    final Node proposition;
    /**
     * 1-based number of the line this one was derived from, or 0 for a premiss or a step from the
     * empty sheet.
     */
    final int source;
    /**
     * `rule` is the bare rule name; `text` is the full display row, fixed at construction.
     */
    final String rule, text;
    final boolean isPremiss;

    /**
     * basic constructor (internal use only)
     */
    DerivationLine(int number, Node proposition, int source, String name,boolean isPremiss) {
      this.number = number;
      this.proposition = proposition;
      this.source = source;
      this.rule = name;
      this.isPremiss = isPremiss;
      StringBuffer buffer = new StringBuffer(Integer.toString(number));
      buffer.append(".");
      buffer.append(" ");
      // Propositions are shown upper-cased, so display text can differ from Node.toString.
      buffer.append(
        proposition.toString().toUpperCase());
      // Widening the shared width here affects only this line and later ones.
      if (proposition.toString().length() > maxl) {
        maxl = proposition.toString().length();
      }
      // Pads the proposition to `maxl`+1 characters; at least one space is added because `maxl` is
      // never below the length. Example: `maxl` 20, proposition of length 1, gives 20 spaces.
      int t = maxl-proposition.toString().length()+1;
      for (int i=0; i<t; i++) {
        buffer.append(' ');
      }
      // The back reference is printed only for derived steps, e.g. number 2, source 1, rule "R1"
      // gives "2. P", padding, then "1, by R1".
      if (!isPremiss && source > 0) {
        buffer.append(Integer.toString(source));
        buffer.append(", by ");
      }
      buffer.append(name);
      text = buffer.toString();
    }

    /**
     * convenience constructor, setting the premiss attribute
     * which determines printed format automatically
     * @param number line number for .toString() only
     * @param proposition proposition containing the proposition
     	                    displayed and manipulated
     * @param source now the offset if isPremiss, otherwise number
	    	                  of predecessor line (for .toString() only)
     * @param name name of the rule and assignment applied to
     	                  the source line(s) (for .toString() only)
     */
    DerivationLine(int number, Node proposition, int source, String name) {
      // A null name, or "Assertion", "Premiss" or "Premise" in any case, marks a premiss; the
      // handlers pass "Premiss" for the first line and "R1" to "R5" for derived ones.
      this(number, proposition, source, name,
        (name == null || 
        name.equalsIgnoreCase("Assertion") ||
        name.equalsIgnoreCase("Premiss") ||
        name.equalsIgnoreCase("Premise")));
    }

    /* --- non-static data I/O --- */

    final public String toString() {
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
   * define an empty proof, i.e. containing no proof lines (this
   * is the only useful proof, every proof must start with at 
   * least one premiss), as well as the user interface.
   */
  private void init() {
    // Lays out the message board at the top, the proof list and the entry/rule panel side by side
    // in the centre, and utility buttons at the bottom, then attaches listeners once all buttons
    // exist.
    setLayout(new BorderLayout());

    // header view with message board
    t_message = new JTextArea("", 4, 80);
    t_message.setLineWrap(true);
    t_message.setWrapStyleWord(true);
    add(t_message,BorderLayout.NORTH);
    // The message board is output only; handlers write status and errors into it.
    t_message.setEditable(false);
    t_message.setText(GREETINGS);

    JPanel v_body = new JPanel();
    v_body.setLayout(new GridLayout(1, 2));
    // The list keeps no copy of the lines; it reads them through the Derivation model and redraws
    // on its events.
    l_proof = new JList<>((javax.swing.ListModel<DerivationLine>) derivation); 
    // Rule handlers read a single selected index as the source line, so multiple selection is
    // ruled out.
    l_proof.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
    // mono-spaced font is needed for the lines of the list to line up
    l_proof.setFont(new Font("Monospaced", Font.PLAIN, 12));
    JScrollPane c_scroll = new JScrollPane(l_proof);
    c_scroll.getViewport().setView(l_proof);
    v_body.add(c_scroll);
    JPanel v_buttons = new JPanel();
    v_buttons.setLayout(new BorderLayout());

    // top panel with proposition entry field 
    JPanel v_top = new JPanel();
    v_top.setLayout(new GridLayout(2, 1));
    v_top.add(new JLabel("Proposition entry"));
    v_top.add(t_input = new JTextField(30));    
    t_input.setEditable(true);
    v_buttons.add(v_top, BorderLayout.NORTH);

    // calculation button panel
    JPanel g_panel = new JPanel();
    // Four rows of two cells: Assertion beside a blank label, then R1 to R4 in pairs, and R5 alone
    // in the last row.
    g_panel.setLayout(new GridLayout(4, 2));
    g_panel.add(b_assertion = new JButton("Assertion"), BorderLayout.NORTH);
    g_panel.add(new JLabel(" "));
    g_panel.add(b_erasure = new JButton("R1 Erasure"));
    g_panel.add(b_insertion = new JButton("R2 Insertion"));
    g_panel.add(b_iteration = new JButton("R3 Iteration"));
    g_panel.add(b_deiteration = new JButton("R4 Deiteration"));
    g_panel.add(b_cut = new JButton("R5 double cut"));

    JPanel h_panel = new JPanel();
    h_panel.setLayout(new FlowLayout());
    h_panel.add(g_panel);
    v_buttons.add(h_panel, BorderLayout.CENTER);
    v_body.add(v_buttons);

    add(v_body, BorderLayout.CENTER);

    // lower button panel
    JPanel h_bottom = new JPanel();
    h_bottom.setLayout(new FlowLayout());
    h_bottom.add(b_help = new JButton("Online help"));
    h_bottom.add(b_clear = new JButton("Clear all"));
    h_bottom.add(b_undo = new JButton("Remove last line"));
    h_bottom.add(b_print_view = new JButton("Print view"));
    h_bottom.add(b_graphics = new JButton("Graphical view"));
    add(h_bottom, BorderLayout.SOUTH);

    validate();

    // button interaction definitions
    b_undo.addActionListener(new UndoHandler());
    b_clear.addActionListener(new ClearAllHandler());
    b_print_view.addActionListener(new PrintableProofHandler());
    b_graphics.addActionListener(new GraphicalViewHandler());
    b_assertion.addActionListener(new AssertionHandler());
    // Pressing Enter in the entry field acts exactly like the Assertion button.
    t_input.addActionListener(new AssertionHandler());
    b_help.addActionListener(new HelpHandler(this));

    // Every rule button shares one handler class, configured with its label, its messages for zero
    // and several applications, and the name of the Node comparison method.
    b_erasure.addActionListener(new SimpleRuleHandler(
      "R1",
      "No erasure has taken place.",
      "Note: You have done more than one erasure (",
      " erasures) in a single step.", "equalsUnderErasures"));

    b_insertion.addActionListener(new SimpleRuleHandler(
      "R2",
      "No insertion has taken place.",
      "Note: You have done more than one insertion (",
      " insertions) in a single step.", "equalsUnderInsertions"));

    b_iteration.addActionListener(new SimpleRuleHandler(
      "R3",
      "No iteration has taken place.",
      "Note: You have done more than one iteration (",
      " iterations) in a single step.", "equalsUnderIterations"));

    // Deiteration reuses the iteration comparison with revert set, so it is called on the entered
    // proposition with the selected line as argument, i.e. checked as an iteration in the opposite
    // direction.
    b_deiteration.addActionListener(new SimpleRuleHandler(
      "R4",
      "No deiteration has taken place.",
      "Note: You have done more than one deiteration (",
      " deiterations) in a single step.", "equalsUnderIterations",
      true));

    // R5 has no count suffix, so a multiple application shows the first message alone, and it gets
    // the empty sheet so it can be applied with no line selected.
    b_cut.addActionListener(new SimpleRuleHandler(
      "R5",
      "No double cuts have been introduced or eliminated.",
      "Note: You have introduced or eliminated more than one double cut in a single step.",
      null,
      "equalsUnderDoubleCuts", doubleCutDummy));

    // Double clicks copy a line back into the entry field for editing.
    l_proof.addMouseListener(new ProofDoubleClickHandler());
  }

  /**
   * Summarises the proof as the first line's proposition, when it is a premiss, entailing the last
   * one, e.g. premiss P and last line Q give "Up to now, you have proven that P ⊢ Q". It also
   * restores the normal text colour after a red error message.
   */
  void resetMessage() {
    if (derivation.size()<=0) {
      t_message.setText(GREETINGS);
    } else {
      StringBuffer buffer = new StringBuffer(
        "Up to now, you have proven that ");
      DerivationLine line=derivation.elementAt(0);
      if (line.isPremiss()) {
        buffer.append(line.getProposition().toString().toUpperCase());
        buffer.append(" ⊢ ");
      } else {
        buffer.append("⊢ ");
      }
      buffer.append(derivation.elementAt(derivation.size()-1)
        .getProposition().toString().toUpperCase());
      t_message.setText(buffer.toString());
    }
    t_message.setForeground(b_assertion.getForeground());
  }


  /**
   * Quit button and window closing provider
   * Well, it is actually defined as a listener and not as 
   * an overriding already in the frame.
   */
  class QuitHandler implements java.awt.event.ActionListener {
    /**
     * Acts only when the event source is a JFrame, dispatching WINDOW_CLOSING so the frame's own
     * close handling runs as if the user had closed the window.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
      Object o = e.getSource();
      if (o instanceof JFrame) {
        JFrame frame = (JFrame) o;
        frame.dispatchEvent(
          new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
      }
    }
  }

  /**
   * User command to remove last line from proof, defined
   * publicly to allow its implementation in an enclosing
   * (frame) class.
   */
  public void undoLastLine() {
    // Does nothing on an empty derivation; otherwise it reselects the new last line so rule
    // buttons again have a source, and resetMessage shows the greeting once the proof is empty.
    int i = derivation.size()-1;
    if (i >= 0) { // i.e. obviously there is at least one element
      derivation.remove(i);
      if (derivation.size() > 0) {
        l_proof.setSelectedIndex(derivation.size()-1);
      }
      resetMessage();
    }
  }

  /**
   * User command to remove entire derivation, defined 
   * publicly to implement access from enclosing (frame) 
   * class.
   */
  public void clearWholeDerivation() {
    // Asks for confirmation only when there is something to delete; the greeting and the empty
    // entry field are restored even if the user answers No.
    if (derivation.size() > 0) {
      if (JOptionPane.showConfirmDialog(null, 
        "Would you like to delete the whole derivation", 
        "Clear all",
        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        derivation.removeAllElements();
      }
    }
    t_message.setText(GREETINGS);
    t_input.setText("");
  }

  /**
   * Define the response to graphical view requests through this 
   * publicly visible method, for implementation of the top menu.
   */
  public void showGraphicalView() {
    // Requires a selected line and constructs a GraphicalView from that line's proposition;
    // without a selection it shows a red hint instead.
    int i = l_proof.getSelectedIndex();
    if (i != -1) {
      new GraphicalView(
        derivation.elementAt(i).getProposition());
    } else {
      t_message.setText(
        "For the graphical view to open you need to select a "
	+ "line of your proof.");
      t_message.setForeground(Color.RED);
    }
  }

  /**
   * Define a method for showing help. This can be activated both
   * by the top menu of the frame as well as by the "Online help"
   * button. To avoid duplication, for both of them this method
   * needs to be accessible from enclosing frame code.
   */
  public void showHelp() {
    // Failures from a missing desktop, a malformed URI and the browser call all reach the same
    // catch, which shows the help address in a dialog and prints the stack trace.
    try {
      if (desktop == null) {
        throw new Exception(
          "Your system does not allow automatically to open a browser.");
      }
      if (helpUri == null) {
        helpUri = new URI(helpUrl);
      }
      desktop.browse(helpUri);
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, 
        e.getMessage()+"\n"
        +"To get help, please open the URL "+helpUrl+" in your browser.");
      e.printStackTrace();
    }
  }


  /**
   * Define a method for general usage for showing a printable view,
   * this can be activated by the menu of the frame as well as from
   * the "Print view" button. To avoid duplication, it is
   * necessarily accessible from frame code.
   */
  public void showPrintableProof() {
    // Joins every line's display text with newlines, at an initial guess of 30 characters per
    // line, and builds the same premiss-entails-conclusion summary as resetMessage for the
    // PrintList title.
    if (derivation.size() > 0) {
      StringBuffer proof = new StringBuffer(derivation.size()*30);
      for (int i=0; i<derivation.size(); i++) {
        proof.append(derivation.elementAt(i).toString());
        proof.append('\n');
      }
      StringBuffer buffer = new StringBuffer();
      DerivationLine dl1 = derivation.elementAt(0);
      if (dl1.isPremiss()) {
        buffer.append(dl1.getProposition().toString().toUpperCase());
        buffer.append(" ⊢ ");
      } else {
        buffer.append("⊢ ");
      }
      buffer.append(derivation.elementAt(
        derivation.size()-1).getProposition().toString().toUpperCase());
      new PrintList(proof.toString(), buffer.toString(),
        "This window only gives a different view on your derivation. " +
        "On most operating systems it is possible to select the proof in " +
        "this window and to copy it to the clipboard. This makes it possible " +
        "to paste the proof to other software (e.g. a word processor) and further to use it.");
    } else {
      t_message.setText(
        "Your derivation is still empty. The printable view " +
        "will open only if you have already derived something.");
      t_message.setForeground(Color.RED);
    }
  }


  /* inner listener, response objects of Java user interface */

  /**
   * Response object for undo button interaction requests
   */
  class UndoHandler implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent e) {
      undoLastLine();
    }
  }

  /**
   * Response object for clear all button interaction requests
   */
  class ClearAllHandler implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent e) {
      clearWholeDerivation();
    }
  }

  /**
   * Response object for button interaction and CR requests concerning
   * assertions. Only the first line of a proof can have this capability.
   */
  class AssertionHandler implements java.awt.event.ActionListener {
    /**
     * An assertion is accepted only as the first line; otherwise a red explanation is shown and
     * nothing is added.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
      if (derivation.size() != 0) {
        t_message.setText(
          "There is only one assertion allowed, and it must be "
	  + "the first line of your proof. If you want your derivation "
	  + "to start with more than one premiss, just make them up to "
	  + "a single assertion by concatenating them. This is the way "
	  + "Peirce would start such an argument.");
        t_message.setForeground(Color.RED);
      } else {
        try {
          Node node = Parser.translate(t_input.getText());
          DerivationLine line = new DerivationLine(
            derivation.size()+1, node, 0, "Premiss");
          derivation.add(line);
          // Selecting the new line lets the rule buttons use it as their source right away.
          l_proof.setSelectedIndex(derivation.size()-1);
          resetMessage();
          t_input.setText("");
        } catch (Parser.SyntaxError ee) {
          // On a syntax error the entry text is kept so the user can correct it.
          t_message.setText(ee.getMessage());
          t_message.setForeground(Color.RED);
        }
      }
    }
  }

  /**
   * The class SimpleRuleHandler combines the button interaction requests
   * of all five simple inference rules of Peirce's alpha system. For
   * each rule, a corresponding object is defined, and the rule-specific
   * data (message text and method name) are passed in the constructor.
   */
  class SimpleRuleHandler implements java.awt.event.ActionListener {
    /**
     * `none` is the error used when the comparison counts zero applications; `many1` and `many2`
     * surround the count when it is above one; `method` names the Node comparison to call.
     */
    final String rule, none, many1, many2, method;
    /**
     * When true, the comparison runs on the entered proposition with the selected line as argument
     * instead of the other way round.
     */
    final boolean revert;
    /**
     * Source used when no line is selected; only R5 supplies one.
     */
    final Node empty; // used as source when no line is selected

    SimpleRuleHandler(String rule, String none,
        String many1, String many2, String method) {
      this(rule, none, many1, many2, method, false, null);
    }
    SimpleRuleHandler(String rule, String none,
        String many1, String many2, String method,
        boolean revert) {
      this(rule, none, many1, many2, method, revert, null);
    }
    SimpleRuleHandler(String rule, String none,
        String many1, String many2, String method, Node empty) {
      this(rule, none, many1, many2, method, false, empty);
    }
    SimpleRuleHandler(String rule, String none,
        String many1, String many2, String method,
        boolean revert, Node empty) {
      this.rule = rule;
      this.none = none;
      this.many1 = many1;
      this.many2 = many2;
      this.method = method;
      this.revert = revert;
      this.empty = empty;
    }
    /**
     * Parses the entry field, compares it with the source by reflection, and appends the new line
     * only if the comparison returns a nonzero Integer count; every failure becomes a red message.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
      int i = l_proof.getSelectedIndex();
      if (i != -1 || empty != null) {
        int j=0;
        try {
          Node proposition = Parser.translate(t_input.getText());
          final Node source = 
            (i==-1) ? empty : derivation.elementAt(i).getProposition();
          try {
            final Object x;
            // getMethod needs a public method with exactly this name and a single parameter of the
            // class named "Node", which Class.forName looks up by its plain name.
            Class invokedClass = (revert) ? proposition.getClass() : source.getClass();
            Class[] classes = new Class[1];
            // the rule methods take a single Node parameter
            classes[0] = Class.forName("Node");
            java.lang.reflect.Method m = invokedClass.getMethod(method, classes);
            Object[] objects = new Object[1];
            if (revert) {
              objects[0] = source;
              x = m.invoke(proposition, objects);
            } else {
              objects[0] = proposition;
              x = m.invoke(source, objects);
            }
            // The comparison must return an Integer count of rule applications; anything else is
            // reported as an internal error and nothing is added.
            if(x != null && (x instanceof Integer)) {
              j = ((Integer) x).intValue();
            } else {
              if (x==null) {
                t_message.setText("Internal error, invocation of method "+method+" does not yield an Integer but a null reference.");
              } else {
                t_message.setText("Internal error, invocation of method "+method+" does not yield an Integer but an instance of class "+x.getClass().getName()+".");
              }
              t_message.setForeground(Color.RED);
              return;
            }
          } catch (NoSuchMethodException ex) {
            t_message.setText("Internal error, no such method - unexpected Java exception: "+ex.toString());
            t_message.setForeground(Color.RED);
            return;
          } catch (IllegalAccessException ex) {
            t_message.setText("Internal error, unexpected Java exception: "+ex.toString());
            t_message.setForeground(Color.RED);
            return;
          } catch (java.lang.reflect.InvocationTargetException ex) {
            // Reflection wraps exceptions from the comparison, so the cause is unwrapped; syntax
            // and comparison failures are rethrown to the outer catches to show their own message,
            // and other causes are logged.
            Throwable xx = ex.getCause();
            if (xx instanceof Parser.SyntaxError) {
              throw (Parser.SyntaxError)xx;
            } else if (xx instanceof ComparisonException) {
              throw (ComparisonException)xx;
            } else {
              t_message.setText("Internal error, method "+method+" throws the following unexpected exception: "+xx.toString());
              logger.log(java.util.logging.Level.WARNING, xx.getMessage(), xx);
              t_message.setForeground(Color.RED);
              return;
            }
          } catch (java.lang.ClassNotFoundException ex) {
            t_message.setText("Internal error, class not found - unexpected Java exception: "+ex.toString());
            t_message.setForeground(Color.RED);
            return;
          }
          // A zero count means the two propositions match without any application of the rule, so
          // the step is refused.
          if (j == 0 && none != null) {
            throw new ComparisonException(none);
          }
          t_message.setForeground(b_assertion.getForeground());
          t_input.setText("");
          // With no selected line the step comes from the empty sheet and gets source 0; otherwise
          // the source is the 1-based line number, e.g. selection index 2 prints "3, by R1".
          if (i == -1) {
            DerivationLine line=new DerivationLine(
              derivation.size()+1, proposition, 0, rule);
            derivation.add(line); 
          } else {
            DerivationLine h=new DerivationLine(
              derivation.size()+1, proposition, i+1, rule);
            derivation.add(h);
          }
          // The new line becomes the selection so the next rule applies to it by default.
          l_proof.setSelectedIndex(derivation.size()-1);
          // Several applications in one step are allowed but reported; e.g. a count of 3 for R1
          // gives "Note: You have done more than one erasure (3 erasures) in a single step."
          if (j > 1 && many1 != null) {
            if (many2 != null) {
              t_message.setText(many1+Integer.toString(j)+many2);
            } else {
              t_message.setText(many1);
            }
          } else {
            resetMessage();
          }
        } catch (Parser.SyntaxError se) {
          t_message.setText(se.getMessage());
          t_message.setForeground(Color.RED);
        } catch (ComparisonException ce) {
          t_message.setText(ce.getMessage());
          t_message.setForeground(Color.RED);
        }
      } else {
        // The hint depends on whether there is already a proof to select from.
        if (derivation.size() > 0) {
          t_message.setText("You first need to select a line you want to "
			    + "apply this rule (" + rule + ") to.");
        } else {
          t_message.setText("You cannot start a derivation with this rule ("+rule+"). " + "You first need to select a line you want to apply this rule to. " + "Generally, you start a derivation by asserting your premiss. " + "For doing so, enter your premiss (e.g. \"P(P(Q))\") in the proposition " + "entry field and select the rule button \"Assertion\".");
        }
        t_message.setForeground(Color.RED);
      }
    }
  }

  /**
   * Mouse listener for double click corrections, so that
   * misspelled propositions can be repaired easily.
   */
  class ProofDoubleClickHandler 
  implements java.awt.event.MouseListener {

    public void mousePressed(java.awt.event.MouseEvent e) { }
    public void mouseReleased(java.awt.event.MouseEvent e) { }
    public void mouseEntered(java.awt.event.MouseEvent e) { }
    public void mouseExited(java.awt.event.MouseEvent e) { }

    public void mouseClicked(java.awt.event.MouseEvent e) {
      // Only double clicks act; single clicks just change the selection through the JList itself.
      if (e.getClickCount() == 2) { // double click
        // locationToIndex maps a click below the last row to the nearest row and gives -1 only for
        // an empty list.
        int i = l_proof.locationToIndex(e.getPoint());
        if (i != -1) {               // click on list element
          DerivationLine line = derivation.elementAt(i);
          // The text is upper-cased as in the list, so the entry field shows what the user saw.
          t_input.setText(line.getProposition().toString().toUpperCase());
        }
      }
    }

  }

  /**
   * Response to button interaction for the
   * purpose of graphical view requests.
   */
  class GraphicalViewHandler implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent e) {
      showGraphicalView();
    }
  }

  /**
   * Response to the button provided for 
   * purpose of online help requests.
   */
  class HelpHandler implements java.awt.event.ActionListener {
    HelpHandler(javax.swing.JPanel frame) {
    }
    public void actionPerformed(java.awt.event.ActionEvent e) {
      showHelp();
    }
  }

  /**
   * Response to the button provided for 
   * purpose of printable view requests.
   */
  class PrintableProofHandler implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent e) {
      showPrintableProof();
    }
  }

}
