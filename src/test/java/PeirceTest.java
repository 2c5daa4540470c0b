/*
 * Starts the whole application through Peirce.main and checks the frame it shows. The frame
 * carries a fixed title and holds the panel with its greeting. The first menu's items clear the
 * proof after confirmation and ask before quitting.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import org.junit.jupiter.api.Test;

class PeirceTest extends GuiTest {
  static JFrame start() throws Exception {
    Peirce.main(new String[0]);
    // invokeAndWait on an empty task returns only after the event-thread tasks queued before it
    // have run.
    onEdt(() -> { });
    JFrame frame = window(JFrame.class);
    assertEquals("Peirce Alpha Graph Proof Builder", frame.getTitle());
    return frame;
  }

  /**
   * Looks up an item by its label in the first menu; getItem returns null for entries such as
   * separators, hence the null check.
   */
  static JMenuItem item(JFrame frame, String label) {
    JMenu menu = frame.getJMenuBar().getMenu(0);
    for (int i = 0; i < menu.getItemCount(); i++) {
      if (menu.getItem(i) != null && label.equals(menu.getItem(i).getText())) {
        return menu.getItem(i);
      }
    }
    // A missing label fails the test with the label named.
    throw new AssertionError("no menu item " + label);
  }

  @Test
  void mainShowsThePanelWithItsGreeting() throws Exception {
    JFrame frame = start();
    // The panel is the first component of the content pane.
    PeircePanel panel = (PeircePanel) frame.getContentPane().getComponent(0);
    assertEquals(PeircePanel.GREETINGS, panel.t_message.getText());
    assertTrue(panel.isShowing());
  }

  @Test
  void menuClearsTheProofAndQuitAsksBeforeExit() throws Exception {
    JFrame frame = start();
    PeircePanel panel = (PeircePanel) frame.getContentPane().getComponent(0);
    onEdt(() -> {
      panel.t_input.setText("P");
      panel.b_assertion.doClick();
    });
    assertEquals(1, panel.derivation.size());

    // The menu item asks the same question as the panel's clear button, and YES empties the
    // derivation.
    assertEquals("Would you like to delete the whole derivation", answer(item(frame, "Clear all")::doClick, JOptionPane.YES_OPTION));
    assertEquals(0, panel.derivation.size());
    assertEquals(PeircePanel.GREETINGS, panel.t_message.getText());

    // The dialog is answered with the string "No", and the frame must still be showing afterwards.
    assertEquals("Are you sure you want to exit?", answer(item(frame, "Quit")::doClick, "No"));
    assertTrue(frame.isShowing());
  }
}
