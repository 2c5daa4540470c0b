/*
 * Drives a PeircePanel through its buttons, list and fields on the event thread, as a user would,
 * and checks the derivation lines, the message text and the message colour after each action. Each
 * test starts from a fresh panel built in create. step selects a line, fills the entry field and
 * clicks a button in one event-thread task, and lines, message and red then read the result back.
 * The tests cover the six rule buttons, refused steps, undo, clearing with its confirmation
 * dialog, the print and graphical views, help without a browser, and copying a line by double
 * click.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PeircePanelTest extends GuiTest {
  /**
   * Rebuilt before each test; the tests reach its package-visible widgets and derivation directly.
   */
  PeircePanel panel;

  @BeforeEach
  void create() throws Exception {
    // Built on the event thread, as Swing components are meant to be.
    onEdt(() -> panel = new PeircePanel());
  }

  /** Selects a line (none if -1), enters a proposition and presses a button, as a user does. */
  void step(int line, String entry, JButton button) throws Exception {
    // Selection, text and click run in one task, so the button sees exactly the line and entry set
    // just before it.
    onEdt(() -> {
      if (line < 0) {
        // An index of -1 means no line is selected, as when a derivation is started or when
        // testing the missing-line error.
        panel.l_proof.clearSelection();
      } else {
        panel.l_proof.setSelectedIndex(line);
      }
      panel.t_input.setText(entry);
      button.doClick();
    });
  }

  List<String> lines() {
    // Runs of spaces are collapsed, so "1.  P   Premiss" compares as "1. P Premiss" whatever
    // padding the list entries use.
    return panel.derivation.stream().map(l -> l.toString().replaceAll(" +", " ")).collect(Collectors.toList());
  }

  String message() {
    return panel.t_message.getText();
  }

  boolean red() {
    // Errors show as red message text; any other colour counts as a normal message.
    return Color.RED.equals(panel.t_message.getForeground());
  }

  @Test
  void assertionTakesOnePremissAndReportsErrors() throws Exception {
    // An empty entry and a syntax error are both refused in red, and no line is added.
    step(-1, "", panel.b_assertion);
    assertTrue(message().startsWith("You did not supply any proposition"));
    assertTrue(red());
    step(-1, "(p", panel.b_assertion);
    assertEquals("Unbalanced brackets: too few closed brackets", message());
    assertTrue(lines().isEmpty());

    // postActionEvent fires the entry field's action listeners, which here add the premiss just as
    // the assertion button does.
    onEdt(() -> {
      panel.t_input.setText("p(p(q))");
      panel.t_input.postActionEvent();
    });
    assertEquals(List.of("1. P(P(Q)) Premiss"), lines());
    // The message shows the premiss left of ⊢ and the last line right of it; success also clears
    // the entry field and selects the new line.
    assertEquals("Up to now, you have proven that P(P(Q)) ⊢ P(P(Q))", message());
    assertTrue(!red() && panel.t_input.getText().isEmpty());
    assertEquals(0, panel.l_proof.getSelectedIndex());

    // A second assertion is refused, because a derivation holds one premiss.
    step(0, "Q", panel.b_assertion);
    assertTrue(message().startsWith("There is only one assertion allowed"));
    assertTrue(red());
    assertEquals(1, lines().size());
  }

  @Test
  void classicProofByDeiterationDoubleCutAndErasure() throws Exception {
    step(-1, "P(P(Q))", panel.b_assertion);
    // Each step selects the line before it, so the new line cites that line: R4 deiteration, R5
    // double cut, R1 erasure.
    step(0, "P((Q))", panel.b_deiteration);
    step(1, "PQ", panel.b_cut);
    step(2, "Q", panel.b_erasure);
    assertEquals(List.of("1. P(P(Q)) Premiss", "2. P((Q)) 1, by R4", "3. PQ 2, by R5", "4. Q 3, by R1"), lines());
    assertEquals("Up to now, you have proven that P(P(Q)) ⊢ Q", message());
    assertEquals(3, panel.l_proof.getSelectedIndex());
  }

  @Test
  void proofFromTheEmptySheetByDoubleCutInsertionAndIteration() throws Exception {
    // With no line selected the cut button starts from the empty sheet, so the line cites nothing
    // and nothing stands left of ⊢.
    step(-1, "(())", panel.b_cut);
    step(0, "(P())", panel.b_insertion);
    step(1, "(P(P))", panel.b_iteration);
    assertEquals(List.of("1. (()) R5", "2. (P()) 1, by R2", "3. (P(P)) 2, by R3"), lines());
    assertEquals("Up to now, you have proven that ⊢ (P(P))", message());
    assertTrue(!red());
  }

  @Test
  void refusedStepsLeaveTheProofAsItWas() throws Exception {
    step(-1, "P", panel.b_assertion);
    // P stands at level 0, which is even, so inserting Q is refused and the entry text is kept for
    // correction.
    step(0, "PQ", panel.b_insertion);
    assertEquals("Insertion into atom P would be possible only at odd level, not at even level 0.", message());
    assertTrue(red());
    assertEquals("PQ", panel.t_input.getText());
    step(0, "P", panel.b_erasure);
    assertEquals("No erasure has taken place.", message());
    // With no selection the cut rule starts from the empty sheet, and double cuts alone can never
    // produce P.
    step(-1, "P", panel.b_cut);
    assertEquals("Introduction of double cuts to empty sheet cannot lead to atom P.", message());
    // None of the three refused steps added a line.
    assertEquals(List.of("1. P Premiss"), lines());
  }

  @Test
  void severalStepsAtOnceGiveANote() throws Exception {
    step(-1, "PQR", panel.b_assertion);
    // Going from PQR to R erases two conjuncts; the step is accepted and only a note is shown.
    step(0, "R", panel.b_erasure);
    assertEquals("Note: You have done more than one erasure (2 erasures) in a single step.", message());
    // ((((R)))) wraps R in two double cuts; this is accepted with a note too, which gives three
    // lines.
    step(1, "((((R))))", panel.b_cut);
    assertEquals("Note: You have introduced or eliminated more than one double cut in a single step.", message());
    assertEquals(3, lines().size());
  }

  @Test
  void rulesNeedALineAndAProposition() throws Exception {
    // Erasure needs an earlier line, so it cannot open a derivation.
    step(-1, "P", panel.b_erasure);
    assertTrue(message().startsWith("You cannot start a derivation with this rule (R1)."));
    step(-1, "P", panel.b_assertion);
    step(-1, "PP", panel.b_iteration);
    assertEquals("You first need to select a line you want to apply this rule (R3) to.", message());
    assertTrue(red());
    // The syntax error is reported before the rule is checked, and no line is added.
    step(0, "P)", panel.b_deiteration);
    assertEquals("Too many closed brackets.", message());
    assertEquals(1, lines().size());
  }

  @Test
  void removeLastLine() throws Exception {
    step(-1, "P", panel.b_assertion);
    step(0, "((P))", panel.b_cut);
    // Undo drops the last line, selects the new last line and rebuilds the message from what
    // remains.
    onEdt(panel.b_undo::doClick);
    assertEquals(List.of("1. P Premiss"), lines());
    assertEquals(0, panel.l_proof.getSelectedIndex());
    assertEquals("Up to now, you have proven that P ⊢ P", message());
    onEdt(panel.b_undo::doClick);
    assertTrue(lines().isEmpty());
    // Once the derivation is empty the greeting comes back.
    assertEquals(PeircePanel.GREETINGS, message());
  }

  @Test
  void clearAllAsksFirst() throws Exception {
    step(-1, "P", panel.b_assertion);
    // answer clicks later on the event thread and replies to the confirmation dialog; NO keeps the
    // line.
    answer(panel.b_clear::doClick, JOptionPane.NO_OPTION);
    assertEquals(1, lines().size());
    // After a YES the text typed beforehand is cleared as well, together with the lines and the
    // message.
    onEdt(() -> panel.t_input.setText("Q"));
    assertEquals("Would you like to delete the whole derivation", answer(panel.b_clear::doClick, JOptionPane.YES_OPTION));
    assertTrue(lines().isEmpty());
    assertEquals(PeircePanel.GREETINGS, message());
    assertEquals("", panel.t_input.getText());
  }

  @Test
  void printViewShowsTheProofAsText() throws Exception {
    // With nothing derived the print view refuses in red instead of opening.
    onEdt(panel.b_print_view::doClick);
    assertTrue(message().startsWith("Your derivation is still empty."));
    assertTrue(red());
    step(-1, "P", panel.b_assertion);
    step(0, "((P))", panel.b_cut);
    onEdt(panel.b_print_view::doClick);
    PrintList view = window(PrintList.class);
    // The window title is the sequent, and the text area in the centre panel holds one line per
    // derivation step.
    assertEquals("P ⊢ ((P))", view.getTitle());
    JPanel centre = (JPanel) ((BorderLayout) view.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
    assertEquals("1. P Premiss\n2. ((P)) 1, by R5\n", ((JTextArea) centre.getComponent(0)).getText().replaceAll(" +", " "));
  }

  @Test
  void graphicalViewDrawsTheSelectedLine() throws Exception {
    step(-1, "P(Q)", panel.b_assertion);
    // Clearing the selection first makes the graphics button refuse.
    onEdt(panel.l_proof::clearSelection);
    onEdt(panel.b_graphics::doClick);
    assertEquals("For the graphical view to open you need to select a line of your proof.", message());
    assertTrue(red());

    step(0, "", panel.b_graphics);
    GraphicalView view = window(GraphicalView.class);
    assertEquals("P(Q)", view.getTitle());
    JScrollPane scroll = (JScrollPane) ((BorderLayout) view.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
    JComponent canvas = (JComponent) scroll.getViewport().getView();
    // Paints the canvas into a 200x200 image and takes the bounding box of its black pixels as the
    // drawing's extent.
    BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    onEdt(() -> canvas.paint(image.getGraphics()));
    Rectangle drawn = null;
    for (int x = 0; x < 200; x++) {
      for (int y = 0; y < 200; y++) {
        if (image.getRGB(x, y) == Color.BLACK.getRGB()) {
          // Each black pixel widens the box through union, so drawn ends as the smallest rectangle
          // that covers all of them.
          drawn = drawn == null ? new Rectangle(x, y, 1, 1) : drawn.union(new Rectangle(x, y, 1, 1));
        }
      }
    }
    // the atom and the cut around Q stand side by side
    assertTrue(drawn != null && drawn.width > 20 && drawn.height > 15, "drawn: " + drawn);

    // conjuncts of different widths stand apart: P above R, then (Q), then ((S))
    java.awt.Graphics g = image.getGraphics();
    // Adds up the widths that P, (Q) and ((S)) take when painted alone; paint returns the
    // rectangle used.
    int apart = 0;
    for (String part : new String[] {"P", "(Q)", "((S))"}) {
      apart += Parser.translate(part).paint(g, 0, 0, new java.awt.Point(), new java.awt.Point(), 1).width;
    }
    // The whole conjunction must be at least that wide, so its parts do not overlap.
    assertTrue(Parser.translate("P(Q)R((S))").paint(g, 0, 0, new java.awt.Point(), new java.awt.Point(), 1).width >= apart);

    // a drawing taller than the window can be scrolled; the empty sheet draws nothing
    for (String shown : new String[] {"(P)".repeat(30), "-"}) {
      // Thirty (P) conjuncts make a drawing taller than the window; after painting and validate,
      // only that one should show a vertical scroll bar.
      onEdt(() -> {
        GraphicalView tall = new GraphicalView(Parser.translate(shown));
        JScrollPane pane = (JScrollPane) ((BorderLayout) tall.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
        pane.getViewport().getView().paint(image.getGraphics());
        tall.validate();
        assertEquals(!shown.equals("-"), pane.getVerticalScrollBar().isVisible(), shown);
      });
    }
  }

  @Test
  void closingAWindowWakesWhoWaitsForIt() throws Exception {
    step(-1, "P", panel.b_assertion);
    onEdt(panel.b_print_view::doClick);
    onEdt(panel.b_graphics::doClick);
    // For each view, a helper thread waits on the window's monitor, and closing the window must
    // wake it and dispose the window.
    for (javax.swing.JFrame view : List.of(window(PrintList.class), window(GraphicalView.class))) {
      java.util.concurrent.CountDownLatch waiting = new java.util.concurrent.CountDownLatch(1);
      Thread waiter = new Thread(() -> {
        synchronized (view) {
          // The count goes down while the monitor is held, so the main thread knows the waiter has
          // reached this block.
          waiting.countDown();
          try {
            // The timeout bounds the wait if no notification ever arrives; join then gives up
            // after 5 s and the live thread fails the test.
            view.wait(20000);
          } catch (InterruptedException e) {
            return;
          }
        }
      });
      waiter.start();
      // The empty synchronized block that follows can only be entered once wait has released the
      // monitor, so the close event cannot come before the wait starts.
      waiting.await();
      synchronized (view) { } // the waiter now waits
      onEdt(() -> view.dispatchEvent(new java.awt.event.WindowEvent(view, java.awt.event.WindowEvent.WINDOW_CLOSING)));
      waiter.join(5000);
      // Both must hold: the thread has finished and the window is no longer displayable.
      assertTrue(!waiter.isAlive() && !view.isDisplayable(), view.getTitle());
    }
  }

  @Test
  void onlineHelpGivesTheUrlWhereNoBrowserOpens() throws Exception {
    // With no desktop, help cannot open a browser and instead shows the URL in a dialog.
    panel.desktop = null;
    String shown = answer(panel.b_help::doClick, JOptionPane.OK_OPTION);
    assertTrue(shown.contains("To get help, please open the URL " + panel.helpUrl), shown);
  }

  @Test
  void doubleClickCopiesALineIntoTheEntryField() throws Exception {
    step(-1, "p(q)", panel.b_assertion);
    onEdt(() -> {
      Rectangle cell = panel.l_proof.getCellBounds(0, 0);
      // A MOUSE_CLICKED event with click count 2 inside the first cell acts as a double click;
      // only the line's proposition reaches the entry field.
      panel.l_proof.dispatchEvent(new MouseEvent(panel.l_proof, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + 5, 2, false));
    });
    assertEquals("P(Q)", panel.t_input.getText());
  }
}
