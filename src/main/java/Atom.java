import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Character (atom, variable or constant) in a proposition.
 */
public class Atom extends Node
{
    /**
     * Character or other atomic element of a proposition
     */
    final Character	atom;

    /**
     * Constructor from a Character
     */
    Atom(Character atom)
    {
        this.atom = atom;
    }

    /**
     * Constructor from a character
     */
    Atom(char atom)
    {
        // Stores the upper-case form, so 'p' and 'P' give the same atom; the Character constructor
        // keeps whatever case it is given.
        this.atom = Character.valueOf(atom).toString().toUpperCase().charAt(0);
    }

    /**
     * Constructor from a String, taking the first character of that String
     */
    Atom(String atomString)
    {
	// Only the first character is kept, so "pq" gives atom P; an empty string makes charAt throw
	// StringIndexOutOfBoundsException.
	this(atomString.charAt(0));
    }

    Node fromChildren(Node[] children)
    {
        // An atom has no children to rebuild from, so reaching this is treated as a hard error.
        throw new Error("Atom.fromChildren must not be called.");
    }

    /**
     * @return the character representing the atom.
     * This is the result obtained by calling Character.toString() on the
     * underlying character.
     */
    public final String toString() { return atom.toString(); }

    /**
     * @return "atom"
     */
    public final String getName() { return "atom"; }

    /**
     * Atoms don't have children.
     */
    public final int childrenCount() { return 0; }

    /**
     * Atoms don't have children.
     */
    public final Node[] children() { return null; }

    /**
     * Atoms are equal if the strings returned by toString are equal,
     * disregarding capitalization. A conjunction with exactly one child
     * is compared through that child.
     */
    public boolean equals(Object other)
    {
        // Mirrors Conjunction.equals, so an atom and a one-child conjunction holding it compare
        // equal in both directions.
        if (other instanceof Conjunction)
        {
            Conjunction otherConjunction = (Conjunction) other;
            if (otherConjunction.childrenCount() != 1)
                return false;
            return equals(otherConjunction.child(0));
        }
        else if (!(other instanceof Atom))
        {
            return false;
        }
        else return super.equals(other) && ((Atom) other).atom.toString().equalsIgnoreCase(atom.toString());
    }

    /**
     * At even level, an atom may be erased, leaving an empty conjunction.
     */
    public int equalsUnderErasures(Node targetAssertion, int depth)
        throws ComparisonException
    {
        logger.log(Level.FINE, "Atom.equalsUnderErasures comparing {0} {1} and {2} {3} at level {4}",
            new Object[]{getName(), toString(), targetAssertion.getName(), targetAssertion.toString(), Integer.toString(depth)});
        if (equals(targetAssertion))
        {
            return 0;
        }
        else
        {
            // Not equal: at even depth the atom may only be erased whole, leaving the empty
            // conjunction and counting one erasure; every other target fails, and so does any
            // target at odd depth.
            if (depth%2 == 0)
            {
                if (targetAssertion instanceof Conjunction && targetAssertion.childrenCount() == 0)
                {
                    return 1;
                }
                throw new ComparisonException("Erasure, although possible at even level " + Integer.toString(depth) +
                    ", can never lead from atom " + toString() + " to " + targetAssertion.getName() + " " +
                        targetAssertion.toString() + ".");
            }
            throw new ComparisonException("Erasure is impossible at odd level " + Integer.toString(depth) + ".");
        }
    }

    
    public int equalsUnderInsertions(Node targetAssertion, int depth)
        throws ComparisonException
    {
        logger.log(Level.FINE, "Atom.equalsUnderInsertions comparing {0} {1} and {2} at level {3}",
            new Object[]{toString(), targetAssertion.toString(), Integer.toString(depth)});
        if (equals(targetAssertion))
        {
            return 0;
        }
        else
        {
            // An atom can only grow into a conjunction, and only at odd depth; it is wrapped as a
            // one-child conjunction so that Conjunction counts the inserted conjuncts.
            if (targetAssertion instanceof Conjunction)
            {
                if (depth%2 == 0)
                    throw new ComparisonException("Insertion into atom " + toString() + " would be possible only at odd level, not at even level " + Integer.toString(depth) + ".");
                return new Conjunction(this).equalsUnderInsertions(targetAssertion, depth);
            }
            throw new ComparisonException("Insertion into an atom can only lead to a conjunction, not to " + targetAssertion.getName() + " " + targetAssertion.toString());
        }
    }

    /**
     * A target proposition can be derived by iteration from an atom either if it is
     * identical to that atom or if it is a non-empty conjunction whose conjuncts
     * are this atom or one of the permitted new conjuncts.
     */
    public int equalsUnderIterations(Node targetAssertion, Vector newConjuncts)
        throws ComparisonException
    {
        if (equals(targetAssertion))
            return 0;
	if (!(targetAssertion instanceof Conjunction))
        {
            throw new ComparisonException("Iteration from atom " + toString() + " cannot lead to " + targetAssertion.getName() + " " + targetAssertion.toString() + ".");
        }
        // Starts at -1 so the atom's own occurrence is not counted, making the result the target's
        // child count minus one: atom P, target PPQ with Q permitted, returns 2.
        int count = -1;
        boolean present = false;
        for (int i=0; i<targetAssertion.childrenCount(); ++i)
        {
            if (equals(targetAssertion.children[i]))
                present = true;
            else if (!newConjuncts.contains(targetAssertion.children[i]))
            {
                throw new ComparisonException("Iteration from atom " + toString() + " cannot introduce any new conjunct. Unfortunately, " + targetAssertion.children[i].toString() + " is such a conjunct. Only the following new conjuncts would be permissible: " + newConjuncts.toString());
            }
            ++count;
        }
	// Every child was P or a permitted conjunct, but an empty conjunction, or one made only of new
	// conjuncts, still fails here.
	if (!present)
            throw new ComparisonException("Iteration from atom " + toString() + " cannot lead to empty conjunction. The atom " + toString() + " must be present at least once.");
        return count;
    }

    /**
     * A Atom forms always a block of its own
     */
    Dimension paint(Graphics g, int startX, int startY,
		    java.awt.Point topLeft, java.awt.Point bottomRight,
		    int painting)
    {
	String atomString = atom.toString().toUpperCase();

	int width = g.getFontMetrics().stringWidth(atomString);
	int height = g.getFontMetrics().getHeight();

	// Widens the caller's bounding box to include this atom's text.
	if (startX < topLeft.x)
	{
	    topLeft.x = startX;
	}
	if (startY < topLeft.y)
	{
	    topLeft.y = startY;
	}
	if (startX + width > bottomRight.x)
	{
	    bottomRight.x = startX + width;
	}
	if (startY + height > bottomRight.y)
	{
	    bottomRight.y = startY + height;
	}

	// mode 2 draws the strokes; other modes only compute the extent
	if (painting == 2)
	{
	    g.setColor(Color.BLACK);
	    // Coordinates are shifted by topLeft into image space, and the ascent is added because
	    // drawString takes the baseline as y.
	    g.drawString(atomString, startX - topLeft.x, startY - topLeft.y
		+ g.getFontMetrics().getAscent());
	}

	return new Dimension(width, height);
    }
}
