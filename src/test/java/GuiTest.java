import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Window;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;

/** Runs Swing code on the event thread, answers modal dialogs, and closes what a test opened. */
abstract class GuiTest {
  interface Action { void run() throws Exception; }

  static void onEdt(Action a) throws Exception {
    // Holds an exception caught on the event thread so that it is rethrown here as itself, not
    // wrapped.
    Exception[] thrown = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        a.run();
      } catch (Exception e) {
        thrown[0] = e;
      }
    });
    if (thrown[0] != null) {
      throw thrown[0];
    }
  }

  /** Waits for a showing window of the given class and returns it. */
  static <W extends Window> W window(Class<W> type) throws Exception {
    // Polls 400 times at 25 ms, about ten seconds, before failing.
    for (int i = 0; i < 400; i++) {
      for (Window w : Window.getWindows()) {
        // A dialog counts only if its first content is a JOptionPane, so other dialogs are passed
        // over.
        if (type.isInstance(w) && w.isShowing()
            && (type != JDialog.class || ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)) {
          return type.cast(w);
        }
      }
      Thread.sleep(25);
    }
    return fail("no " + type.getSimpleName() + " showing");
  }

  /** Starts an action that opens a modal dialog, answers the dialog with value, and returns its message. */
  static String answer(Action action, Object value) throws Exception {
    // This uses invokeLater because a modal dialog blocks the action until it is answered, so
    // waiting for the action here would hang.
    SwingUtilities.invokeLater(() -> {
      try {
        action.run();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    JOptionPane pane = (JOptionPane) window(JDialog.class).getContentPane().getComponent(0);
    String message = pane.getMessage().toString();
    onEdt(() -> pane.setValue(value));
    // The empty task lets the dialog close and the action finish before the caller checks results.
    onEdt(() -> { });
    return message;
  }

  /**
   * Disposing every window keeps one test's frames and dialogs from being found by the next.
   */
  @AfterEach
  void closeWindows() throws Exception {
    onEdt(() -> {
      for (Window w : Window.getWindows()) {
        w.dispose();
      }
    });
  }
}
