/*
 * Passes every action event on to the panel's clearWholeDerivation and ignores the event itself.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearAllMenuHandler implements ActionListener {
  final PeircePanel panel;
  
  ClearAllMenuHandler(PeircePanel panel) {
    this.panel = panel;
    }
  
  public void actionPerformed(ActionEvent e) {
    panel.clearWholeDerivation();
    }
  }
