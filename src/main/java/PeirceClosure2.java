import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PeirceClosure2 implements ActionListener {
  final PeircePanel f;
  
  PeirceClosure2(PeircePanel f) {
    this.f = f;
    }
  
  public void actionPerformed(ActionEvent e) {
    f.clearWholeDerivation();
    }
  }
