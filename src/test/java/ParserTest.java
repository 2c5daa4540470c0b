/*
 * Checks that Parser.translate turns text into Node trees: letters become upper-case atoms,
 * brackets become cuts, side-by-side parts become a conjunction and a lone dash becomes the empty
 * sheet. It also checks that malformed input raises Parser.SyntaxError with a message that starts
 * with a fixed reason.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import org.junit.jupiter.api.Test;

class ParserTest {
  @Test
  void lettersAreAtomsBracketsCutsJuxtapositionConjunction() throws Exception {
    // Lower-case letters print in upper case and spaces are skipped, so "p (q r)" prints as P(QR).
    Node n = Parser.translate("p (q r)");
    assertEquals("conjunction", n.getName());
    assertEquals("P(QR)", n.toString());
    assertTrue(n.child(0) instanceof Atom);
    assertEquals("cut", n.child(1).getName());
    assertEquals(2, n.child(1).childrenCount());
    // A dash inside brackets gives an empty cut.
    assertEquals("()", Parser.translate("(-)").toString());
    // The Reader overload also skips the leading space and the trailing newline.
    assertEquals("(P)", Parser.translate(new StringReader(" (p)\n")).toString());
    // Conjunctions compare equal whatever the order of their conjuncts.
    assertEquals(Parser.translate("PQ"), Parser.translate("QP"));
  }

  @Test
  void dashIsTheEmptySheet() throws Exception {
    Node n = Parser.translate("-");
    assertEquals("empty sheet", n.getName());
    assertEquals("", n.toString());
    assertEquals(0, n.normalize().childrenCount());
  }

  @Test
  void syntaxErrorsGiveTheirReason() {
    // Each pair holds an input and the text its error message must begin with, so a message may
    // carry extra detail after it.
    String[][] cases = {
      {"  ", "You did not supply any proposition."},
      {"(P", "Unbalanced brackets: too few closed brackets"},
      {"P(", "Unbalanced brackets: too many open brackets"},
      {"P)", "Too many closed brackets."},
      {")P", "Too many closed brackets."},
      {"?P", "Encountering bad token \"?\""},
      {"P?", "End of expression expected instead of token \"?\"."},
    };
    for (String[] c : cases) {
      // The input is given as the assertion message, so a failure names the case that failed.
      Parser.SyntaxError e = assertThrows(Parser.SyntaxError.class, () -> Parser.translate(c[0]), c[0]);
      assertTrue(e.getMessage().startsWith(c[1]), e.getMessage());
    }
  }
}
