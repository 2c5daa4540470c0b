/*
 * Represents a conjunction as its children side by side, decides how many insertions or erasures
 * turn it into a target proposition, and lays its children out for drawing. Both comparison
 * methods try plain equality first, then pairing each child with a target child through the
 * inherited pairChildren, then the rule for the current depth parity: insertions are matched
 * freely only at odd depth and erasures only at even depth. Any other depth recurses child by
 * child or throws ComparisonException with an explanation. paint shares the topLeft and
 * bottomRight points with its callers to accumulate the drawn extent, in measuring mode 1 or
 * drawing mode 2.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Conjunction of propositions.
 * A conjunction of two or more elements is represented simply by
 * their juxtaposition.
 */
public class Conjunction extends Node
{
    /**
     * Constructor of an empty conjunction.
     */
    Conjunction()
    {
    }

    /**
     * Constructor from another node. The new node will contain only one
     * child.
     */
    Conjunction(Node onlyChild)
    {
	super(onlyChild);
    }

    /**
     * Constructor from another Conjunction, taking over its children.
     */
    Conjunction(Conjunction c)
    {
        super(c.children);
    }

    /**
     * Constructor from an array of nodes.
     */
    Conjunction(Node[] newChildren)
    {
	super(newChildren);
    }

    /**
     * Constructor from a vector of nodes.
     */
    Conjunction(Vector<Node> newChildren)
    {
	super(newChildren);
    }

    Node fromChildren(Node[] newChildren)
    {
	// Rebuilds a node of this kind from replacement children, so the result of rebuilding a
	// conjunction is again a conjunction.
	return new Conjunction(newChildren);
    }

    /**
     * @return
     * a (sometimes a bit cryptic) string representing all the children,
     * without any syntactical parenthesis or other delimiter, simply
     * by calling the toString() method on each of them.
     */
    public String toString()
    {
	// Example: children A, B and a cut holding C give "AB(C)"; with no children the result is the
	// empty string.
	StringBuffer stringBuffer = new StringBuffer();
	for (int i=0; i<childrenCount(); ++i)
	{
	    stringBuffer.append(children[i].toString());
	}
	return stringBuffer.toString();
    }

    /**
     * @return "conjunction"
     */
    public final String getName() { return "conjunction"; }

    /**
     * An atom equals this conjunction if it is its only child, or if it
     * occurs exactly once and all other children are empty conjunctions.
     * Otherwise the equality defined by Node applies.
     */
    public boolean equals(Object other)
    {
	// Examples: children [A, empty conjunction] equal atom A, [A, A] and [A, B] do not, and a
	// conjunction without children never equals an atom because countEqual stays 0.
	if (other instanceof Atom)
	{
	    if (childrenCount() == 1)
		return children[0].equals(other);
	    else
	    {
		int countEqual = 0;
		for (int i=0; i<childrenCount(); ++i)
		{
		    if (children[i].equals(other))
		    {
			++countEqual;
			// A second match already rules out equality, so the loop stops early.
			if (countEqual > 1)
			    return false;
		    }
		    else if (!(children[i] instanceof Conjunction) ||
                            children[i].childrenCount() != 0)
		    {
			return false;
		    }
		} 
		return countEqual == 1;
	    }
	}
	else
	    return super.equals(other);
    }

    public int equalsUnderInsertions(Node targetAssertion, int depth)
        throws ComparisonException
    {
        logger.log(Level.FINE, "Conjunction.equalsUnderInsertions comparing {0} {1} and {2} {3} at level {4}",
            new Object[]{getName(), toString(), targetAssertion.getName(), targetAssertion.toString(), Integer.toString(depth)});
	// Checking equality first makes an identical target cost zero insertions before any depth rule
	// can reject it.
	if (equals(targetAssertion))
	    return 0;

        if (targetAssertion instanceof Conjunction &&
            targetAssertion.childrenCount() == childrenCount())
        {
            // Easiest case: each child can be paired with a child of the target
            logger.log(Level.FINE, "---- trying easiest case");
	    try
	    {
		// A negative count means the target lost children; the resulting exception is caught right
		// below, so a failed pairing only falls through to the general rules.
		int insertions = pairChildren(targetAssertion, true, depth);
		if (insertions < 0)
		{
		    throw new ComparisonException("Insertion to conjunction " + toString() + " cannot lead to conjunction " + targetAssertion.toString() + " due to the latter dropping some children of the former.");
		}
                return insertions;
            }
            catch (ComparisonException e)
            {
                logger.log(Level.FINE, "---- easiest case failed");
	    }
        }

        if (depth%2 != 0)
        {
            // General case: insertions may occur more or less anywhere.
            // Recursive analysis is not possible.
            boolean[] dejaVu = new boolean[Math.max(childrenCount(), targetAssertion.childrenCount())];
            for (int i=0; i<targetAssertion.childrenCount(); ++i)
            {
                dejaVu[i] = false;
                // If this whole conjunction equals one target child, every other target child
                // counts as inserted: this AB against target children [AB, C, D] returns 2.
                if (equals(targetAssertion.children[i]))
                {
                    logger.log(Level.FINE, "All nodes but one, {0}, {1}, inserted, returning {2}",
                        new Object[]{Integer.toString(i), targetAssertion.children[i].toString(), Integer.toString(targetAssertion.childrenCount()-1)});
                    return targetAssertion.childrenCount() - 1;
                }
            }

	    // Only a conjunction target can hold extra conjuncts beside the original ones.
	    if (!(targetAssertion instanceof Conjunction))
            {
                throw new ComparisonException("Although insertion would be valid at even level " + Integer.toString(depth) + ", it can never lead from conjunction " + toString() + " to " + targetAssertion.getName() + " " + targetAssertion.toString() + ".");
            }
            else
            {
		int count = 0;
		// Each target child consumes the first still unmatched equal child of this conjunction, so
		// a duplicated child must also appear twice in the target.
		for (int i=0; i<targetAssertion.childrenCount(); ++i)
	    	{
		    for (int j=0; j<childrenCount(); ++j)
		    {
                        if (!dejaVu[j] && children[j].equals(targetAssertion.children[i]))
                        {
                            dejaVu[j] = true;
                            ++count;
                            break;
                        }
                    }
		}
		// Every own child must be found in the target. Example at depth 1: this AB and target ABC
		// give count 2, so 3 - 2 = 1 insertion; target AC gives count 1 and throws.
		if (count != childrenCount())
                {
                    throw new ComparisonException("Although insertion would be valid at even level " + Integer.toString(depth) + ", it can never lead from conjunction " + toString() + " to " + targetAssertion.getName() + " " + targetAssertion.toString() + " because the latter contains only " + Integer.toString(count) + " of the " + Integer.toString(childrenCount()) + " children of the former.");
                }
                else
                {
                    return targetAssertion.childrenCount() - count;     
                }
            }
        }
        else
        {
            // At even level, insertion is only possible further down, so
            // the children are compared one to one, in the same order.
            if (targetAssertion instanceof Conjunction &&
                targetAssertion.childrenCount() == childrenCount())
            {
                int insertions = 0;
                for (int i=0; i<childrenCount(); ++i)
                {
                    // At even depth child i is compared only with target child i at the same
                    // depth, and the insertion counts are summed; an exception from any child
                    // aborts the whole comparison.
                    insertions += children[i].equalsUnderInsertions(targetAssertion.children[i], depth);
                }
                return insertions;
            }
            else
            {
                throw new ComparisonException("Insertion is impossible at even level " + Integer.toString(depth) + ". So it is not possible to derive " + targetAssertion.toString() + "  from " + toString() + " even if this step would otherwise be valid (which is not being checked).");
            }
        }
    }

    public int equalsUnderErasures(Node targetAssertion, int depth)
        throws ComparisonException
    {
        logger.log(Level.FINE, "Conjunction.equalsUnderErasures comparing {0} {1} and {2} {3} at level {4}",
            new Object[]{getName(), toString(), targetAssertion.getName(), targetAssertion.toString(), Integer.toString(depth)});
        if (equals(targetAssertion))
        {
            return 0;
        }
        else
        {
            // Erasing the whole conjunction into the empty one counts as a single erasure.
            if (depth%2 == 0 && targetAssertion instanceof Conjunction &&
                targetAssertion.childrenCount() == 0)
            {
                // At even level, erasure may lead to the empty conjunction.
                return 1;
            }
            else
            {
                // Same number of children: try to pair each child with a
                // child of the target, applying erasures recursively.
                if (targetAssertion instanceof Conjunction &&
                    targetAssertion.childrenCount() == childrenCount())
                {
                    try
                    {
                        // Same pairing as for insertions; here a failure is ignored without
                        // logging and the depth rules below decide.
                        int count = pairChildren(targetAssertion, false, depth);
                        if (count < 0)
                        {
                            throw new ComparisonException("Erasure from conjunction " + toString() + " cannot lead to conjunction " + targetAssertion.toString() + " due to the latter dropping some children of the former.");
			}
			return count;
                    }
		    catch (ComparisonException e) {}
                }

                if (depth%2 == 0)
                {
                    // An empty conjunction has nothing left to erase, and the empty target was
                    // already handled above.
                    if (childrenCount() == 0)
                        throw new ComparisonException("Erasure cannot be applied to an already empty proposition.");

                    boolean[] dejaVu = new boolean[childrenCount()];
                    for (int i=0; i<childrenCount(); ++i)
                    {
                        dejaVu[i] = false;
                        // The comparison runs as target.equals(child), so an atom target uses
                        // Atom.equals. If the target equals one child, all others were erased: ABC
                        // to B returns 2.
                        if (targetAssertion.equals(children[i]))
                        {
                            logger.log(Level.FINE, "All nodes but one, {0}, {1}, erased, returning {2}",
                                new Object[]{Integer.toString(i), children[i].toString(), Integer.toString(childrenCount()-1)});
                            return childrenCount() - 1;
                        }
                    }

                    if (!(targetAssertion instanceof Conjunction))
                    {
                        throw new ComparisonException("Although erasure would be valid at even level " + Integer.toString(depth) + ", it can never lead from conjunction " + toString() + " to " + targetAssertion.getName() + " " + targetAssertion.toString() + ".");
                    }
                    else
                    {
                        int count = 0;
                        // A target child that finds no unmatched equal own child is a new
                        // conjunct, which erasure cannot produce, so it throws instead of
                        // continuing the outer loop.
                        next_child:
                        for (int i=0, j; i<targetAssertion.childrenCount(); ++i)
                        {
                            for (j=0; j<childrenCount(); ++j)
                            {
                                if (!dejaVu[j] && children[j].equals(targetAssertion.children[i]))
                                {
                                    dejaVu[j] = true;
                                    ++count;
                                    continue next_child;
                                }
                            }
                            throw new ComparisonException("Although erasure would be valid at even level " + Integer.toString(depth) + ", it can never lead from conjunction " + toString() + " to " + targetAssertion.getName() + " " + targetAssertion.toString() + " due to the introduction of a new conjunct, " + targetAssertion.children[i].toString() + ".");
                        }
                        logger.log(Level.FINE, "childrenCount()={0}, count={1}",
                            new Object[]{Integer.toString(childrenCount()), Integer.toString(count)});
                        // Erasures are the own children left unmatched: ABC to AC gives count 2
                        // and returns 1.
                        return childrenCount() - count;
                    }
                }
                else
                {
                    // Odd depth is reached only after the pairing attempt above has failed or been
                    // skipped.
                    throw new ComparisonException("Erasure is impossible at odd level " + Integer.toString(depth) + ". So it is not possible to derive " + targetAssertion.toString() + "  from " + toString() + " even if this step would otherwise be valid (which is not being checked).");
                }
            }
        }
    }

    /**
     * A Conjunction, when isolated, is just the sum of what
     * its children represent.
     */
    Dimension paint(Graphics g, int startX, int startY,
		    java.awt.Point topLeft, java.awt.Point bottomRight,
		    int painting)
    {
	// Only the start point is added to the bounds here; the extent of the children is added below.
	if (startX < topLeft.x)
	{
	    topLeft.x = startX;
	}
	if (startY < topLeft.y)
	{
	    topLeft.y = startY;
	}
	if (startX > bottomRight.x)
	{
	    bottomRight.x = startX;
	}
	if (startY > bottomRight.y)
	{
	    bottomRight.y = startY;
	}

	if (childrenCount() == 0)
	{
	    // An empty conjunction takes no space, yet its start point has still widened the bounds.
	    return new Dimension(0, 0);
	}
	else if (childrenCount() == 1)
	{
	    return children[0].paint(g, startX, startY, topLeft, bottomRight,
		painting);
	}
	else
	{
	    // Children are arranged in banks: columns filled downwards, with a new column started to
	    // the right when a child does not fit.
	    int bankOffsetX = 0;
	    int bankOffsetY = 0;
	    int maxBankHeight = 0;
	    int maxBankWidth = 0;

	    int width = 0;
	    int height = 0;

	    for (int i=0; i<childrenCount(); ++i)
	    {
		// mode 1 only computes the extent of the child
		Dimension d = children[i].paint(g, 0, 0,
		    new java.awt.Point(), new java.awt.Point(), 1);
		
		// Example: widths 10 and 10 stack the second child below the first, since 0 + 10 <= 10;
		// widths 10 and 15 start a new column at x = 10, giving a 25 wide block.
		if (bankOffsetX + d.width <= maxBankWidth)
		{
		    bankOffsetY += maxBankHeight;
		    maxBankHeight = 0;
		}
		else
		{
		    bankOffsetX += maxBankWidth;
		    bankOffsetY = 0;
		    maxBankWidth = 0;
		}

		if (bankOffsetX + d.width > width)
		{
		    width = bankOffsetX + d.width;
		}
		if (bankOffsetY + d.height > height)
		{
		    height = bankOffsetY + d.height;
		}

		// The bounds grow to this child's extent before it is painted, so its drawing offset
		// relative to topLeft is already final.
		if (startX + width > bottomRight.x)
		{
		    bottomRight.x = startX + width;
		}
		if (startY + height > bottomRight.y)
		{
		    bottomRight.y = startY + height;
		}

		d = children[i].paint(g, startX + bankOffsetX,
		    startY + bankOffsetY, topLeft, bottomRight, painting);

		// The bank sizes come from the actual painted size and are used when placing the next
		// child.
		maxBankWidth = Math.max(maxBankWidth, d.width);
		maxBankHeight = Math.max(maxBankHeight, d.height);
	    }

	    return new Dimension(width, height);
	}
    }
}
