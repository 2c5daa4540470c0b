/*
 * Checks the rule comparisons on Node directly. Each equalsUnder method counts the rule
 * applications that lead from one proposition to the other, or throws ComparisonException with the
 * reason in its message. Erasure is allowed only at even levels, insertion only at odd levels, and
 * iteration only of what stands at the same or a higher level, with deiteration checked through
 * the same method. Double cuts give a signed count: positive when added, negative when removed,
 * zero when none.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules' decisions, called as the rule buttons call them: line.rule(entry), or entry.rule(line) for R4. */
class RulesTest {
  /**
   * Short parser helper; a syntax error propagates and fails the test.
   */
  static Node p(String s) throws Exception {
    return Parser.translate(s);
  }

  /**
   * Requires a ComparisonException whose message contains reason; containment allows a fragment of
   * a longer message.
   */
  static void refused(String reason, org.junit.jupiter.api.function.Executable step) {
    ComparisonException e = assertThrows(ComparisonException.class, step);
    assertTrue(e.getMessage().contains(reason), e.getMessage());
  }

  @Test
  void erasureOnlyAtEvenLevels() throws Exception {
    // Level counts the cuts around a part: P alone is at level 0 and can be erased down to the
    // empty sheet, while in ((P)) it stands at level 2.
    assertEquals(1, p("P").equalsUnderErasures(p("-")));
    assertEquals(1, p("((P))").equalsUnderErasures(p("(())")));
    assertEquals(1, p("((PQ))").equalsUnderErasures(p("((P))")));
    // PQR to R erases P and Q, so the count is 2.
    assertEquals(2, p("PQR").equalsUnderErasures(p("R")));
    // Inside one cut P stands at level 1, where erasure is refused.
    refused("Erasure is impossible at odd level 1.", () -> p("(P)").equalsUnderErasures(p("()")));
    refused("Erasure is impossible at odd level 1.", () -> p("(PQ)").equalsUnderErasures(p("(P)")));
    refused("can never lead from atom P to atom Q", () -> p("P").equalsUnderErasures(p("Q")));
    // each conjunct is paired with a conjunct of its own, in whatever order they stand
    assertEquals(1, p("((PQ))((P))").equalsUnderErasures(p("((P))((Q))")));
    // Q appears in the result but not in the source, so no erasure can explain it.
    refused("due to the introduction of a new conjunct, Q.", () -> p("PP((RS))").equalsUnderErasures(p("PQ((R))")));
  }

  @Test
  void insertionOnlyAtOddLevels() throws Exception {
    // Inside one cut, at level 1, Q may be added; in (P(Q)R) both (Q) and R are added, so the
    // count is 2.
    assertEquals(1, p("(P)").equalsUnderInsertions(p("(PQ)")));
    assertEquals(2, p("(P)").equalsUnderInsertions(p("(P(Q)R)")));
    assertEquals(1, p("(())").equalsUnderInsertions(p("(P())")));
    refused("only at odd level, not at even level 0", () -> p("P").equalsUnderInsertions(p("PQ")));
    // Here Q is added outside the cut, at level 0.
    refused("cannot introduce any new conjuncts at even depth 0", () -> p("(P)").equalsUnderInsertions(p("(P)Q")));
    // In ((P)) the inner P sits at level 2, which is even, so (PQ) cannot come from it.
    refused("it can never lead from conjunction (P) to conjunction (PQ)", () -> p("((P))").equalsUnderInsertions(p("((PQ))")));
    refused("Insertion into an atom can only lead to a conjunction, not to atom Q", () -> p("PP(R)").equalsUnderInsertions(p("PQ(RS)")));
    refused("it can never lead from conjunction (PP(R)) to conjunction (PQ(RS))", () -> p("((PP(R)))").equalsUnderInsertions(p("((PQ(RS)))")));
  }

  @Test
  void iterationOnlyOfWhatStandsAtTheSameOrAHigherLevel() throws Exception {
    // The inner P copies the P from level 0 into the cut at level 1.
    assertEquals(1, p("P(Q)").equalsUnderIterations(p("P(QP)")));
    assertEquals(1, p("(P)Q").equalsUnderIterations(p("(P)Q(P)")));
    // P to PPP adds two copies, so the count is 2.
    assertEquals(2, p("P").equalsUnderIterations(p("PPP")));
    refused("added cut (Q) does not occur at the current level or at a higher level",
        () -> p("(PQ)R").equalsUnderIterations(p("(PQ)R(Q)")));
    // Even with the extra list holding (Q), the result (Q)(Q) fails because it lacks the source
    // atom P.
    refused("The atom P must be present at least once.",
        () -> p("P").equalsUnderIterations(p("(Q)(Q)"), new java.util.Vector<>(java.util.List.of(p("(Q)")))));
  }

  @Test
  void deiterationIsTheReverseOfIteration() throws Exception {
    // Deiteration is checked by the same method with the shorter entry as receiver, as the class
    // comment states.
    assertEquals(1, p("P(Q)").equalsUnderIterations(p("P(QP)")));
    assertEquals(1, p("P((Q))").equalsUnderIterations(p("P(P(Q))")));
    // The receiver (P(Q)) lacks the outer P of P(P(Q)), so no iteration links the two.
    refused("deiteration cannot lead from the latter to the former", () -> p("(P(Q))").equalsUnderIterations(p("P(P(Q))")));
    refused("Iteration from atom P cannot introduce any new conjunct", () -> p("P").equalsUnderIterations(p("PQ")));
  }

  @Test
  void doubleCutsAddedAndRemoved() throws Exception {
    // Adding one double cut counts 1, removing one counts -1, and (P) to (((((P))))) adds two.
    assertEquals(1, p("P").equalsUnderDoubleCuts(p("((P))")));
    assertEquals(-1, p("P((Q))").equalsUnderDoubleCuts(p("PQ")));
    assertEquals(2, p("(P)").equalsUnderDoubleCuts(p("(((((P)))))")));
    // Reordering the conjuncts needs no double cut, so the count is 0.
    assertEquals(0, p("PQ").equalsUnderDoubleCuts(p("QP")));
    refused("simplified propositions atom P and atom Q are not equal", () -> p("P").equalsUnderDoubleCuts(p("Q")));
    // Both sides are simplified by dropping double cuts before they are compared; (P) and ((P))
    // reduce to cut (P) and atom P, which differ.
    refused("simplified propositions cut (P) and atom P are not equal", () -> p("(P)").equalsUnderDoubleCuts(p("((P))")));
  }
}
