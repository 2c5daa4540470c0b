import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Cut.
 */
public class Cut extends Node
{
    /**
     * Overloads are chosen by static type: a Conjunction passed as a Node becomes the single
     * child, whereas the Conjunction overload takes over its children.
     */
    Cut(Node content)
    {
	super(content);
    }

    Cut(Conjunction content)
    {
	super(content.children);
    }

    Cut(Node[] children)
    {
	super(children);
    }

    Cut(Vector<Node> children)
    {
	super(children);
    }

    Cut()
    {
	super();
    }

    
    Node fromChildren(Node[] newChildren)
    {
	return new Cut(newChildren);
    }

    /**
     * @return
     * "()" if there are no children, otherwise the string representing
     * the content surrounded by parenthesis.
     */
    public final String toString()
    {
        // Both a null and an empty children array print as ().
        if (children == null || children.length == 0)
        {
            return "()";
        }
        else
        {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("(");
            for (int i=0; i<childrenCount(); ++i)
            {
                stringBuffer.append(children[i].toString());
            }
            stringBuffer.append(")");
            return stringBuffer.toString();
        }
    }

    /**
     * @return "cut"
     */
    public final String getName() { return "cut"; }

    /**
     * A cut can only be equal to another cut.
     */
    public boolean equals(Object other)
    {
	return (other instanceof Cut) && super.equals(other);
    }

    public int equalsUnderInsertions(Node targetAssertion, int depth)
        throws ComparisonException
    {
        logger.log(Level.FINE, "Cut.equalsUnderInsertions comparing {0} and {1} at level {2}",
            new Object[]{toString(), targetAssertion.toString(), Integer.toString(depth)});
        // Easiest case first: children of both cuts can be paired one level deeper
        if (targetAssertion instanceof Cut &&
            targetAssertion.childrenCount() == childrenCount())
        {
            try
            {
                // The content lies one level deeper than the cut, hence depth+1.
                int count = pairChildren(targetAssertion, true, depth+1);
                if (count < 0)
                {
                    throw new ComparisonException("Insertion to conjunction " + toString() + " cannot lead to conjunction " + targetAssertion.toString() + " due to the latter dropping some children of the former.");
                }
                return count;
            }
            catch (ComparisonException e) {}
        }

        // Insertion can change a cut into a conjunction only at odd level,
        // and into another cut only at even level.
        if (targetAssertion instanceof Conjunction)
        {
            logger.log(Level.FINE, "{0} is a conjunction", new Object[]{targetAssertion.toString()});
            // At odd depth the cut is wrapped as a one-child conjunction, so conjuncts inserted
            // beside it are counted by Conjunction.
            if (depth%2 == 0)
                throw new ComparisonException("Insertion cannot introduce any new conjuncts at even depth " + Integer.toString(depth) + ". Deriving a conjunction (" + targetAssertion.toString() + ") from cut " + toString() + " is hence invalid in any case. (Note that the validity of this step at an odd level has not been checked at all.)");
            return new Conjunction(this).equalsUnderInsertions(targetAssertion, depth);
        }
        else if (targetAssertion instanceof Cut)
        {
            // General case: insertion changes a cut into another cut
            if (depth%2 != 0)
                throw new ComparisonException("Insertion into cut " + toString() + " is valid only if the content of the cut is at odd level and, hence, the cut itself is at even level. As it happens, " + Integer.toString(depth+1) + " is not odd and, hence, " + Integer.toString(depth) + " is not even. This makes the derivation of " + targetAssertion.toString() + " invalid in any case. (Note that is is not being checked if this particular derivation would be valid otherwise.)");
            // The contents of both cuts are compared as conjunctions one level deeper.
            return new Conjunction(children).equalsUnderInsertions(new Conjunction(targetAssertion.children), depth+1);
        }
        throw new ComparisonException("Insertion cannot change cut " + toString() + " to " + targetAssertion.getName() + " " + targetAssertion.toString() + " at any level.");
    }

    /**
     * Removes any doubled cuts (cuts containing nothing but another cut).
     * Note that we do not support removal of simple cuts, since it is
     * impossible to decide whether the contents should be used
     * directly within the enclosing conjunction or not.
     *
     * Note that we also do not support removal of doubled cuts containing
     * a cut and at least one other element.
     *
     * @return
     * the result being the new node, followed by an Integer telling how
     * many cuts have been suppressed.
     */
    public Object[] eliminateDoubleCuts()
    {
        int suppressed = 0;
        Node newMe;

        // A cut whose only child is a cut: both are dropped, adding one to the count plus whatever
        // the content suppresses. The inner content is processed directly if it is a single node,
        // otherwise as a conjunction of its children.
        if (childrenCount() == 1 && children[0] instanceof Cut)
        {
            Object[] computed;
            if (children[0].childrenCount() == 1)
                computed = children[0].children[0].eliminateDoubleCuts();
            else // then a Conjunction...
                computed = new Conjunction(children[0].children).eliminateDoubleCuts();
            newMe = (Node) computed[0];
            suppressed += ((Integer) computed[1]).intValue();
            ++suppressed;
        }
        else if (childrenCount() == 0)
        {
            // An empty cut is returned as is and counts nothing.
            newMe = this;
        }
        else
        {
            Node[] newChildren = new Node[childrenCount()];
            Object[] computed;
            for (int i=0; i<childrenCount(); ++i)
            {
                computed = children[i].eliminateDoubleCuts();
                suppressed += ((Integer) computed[1]).intValue();
                newChildren[i] = (Node) computed[0];
            }
            // Otherwise every child is processed and a new cut is built from the results.
            newMe = fromChildren(newChildren);
        }

        Object[] result = new Object[2];
        result[0] = newMe;
        result[1] = suppressed;

        return result;
    }

    public int equalsUnderErasures(Node targetAssertion, int depth)
        throws ComparisonException
    {
        if (equals(targetAssertion))
            return 0;
        logger.log(Level.FINE, "Cut.equalsUnderErasures comparing {0} {1} and {2} {3} at level {4}",
            new Object[]{getName(), toString(), targetAssertion.getName(), targetAssertion.toString(), Integer.toString(depth)});
        // At even depth any cut may be erased whole, counting one erasure.
        if (depth%2 == 0 && targetAssertion instanceof Conjunction &&
            targetAssertion.childrenCount() == 0)
        {
            return 1;
        }
        else if (targetAssertion instanceof Cut)
        {
            // Cut to cut: the contents are compared as normalized conjunctions one level deeper.
            return new Conjunction(children).normalize().equalsUnderErasures(new Conjunction(targetAssertion.children).normalize(), depth+1);
        }
        throw new ComparisonException("Erasure cannot lead from cut " + toString() + " to proposition of different type, " + targetAssertion.getName() + " " + targetAssertion.toString() + ".");
    }


    /**
     * A Cut forms a block.
     */
    Dimension paint(Graphics g, int startX, int startY,
		    java.awt.Point topLeft, java.awt.Point bottomRight,
		    int painting)
    {
	Conjunction wrappedConjunction = new Conjunction(children);
	
	// Measures the content with throwaway corner points so that the caller's box is left
	// untouched.
	Dimension d = wrappedConjunction.paint(g, 0, 0,
	    new java.awt.Point(0, 0), new java.awt.Point(0, 0), 1);

	// margin of 6 on each side around the content
	int width = d.width + 12;
	int height = d.height + 12;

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

	// The content sits 6 inside the block edge.
	d = wrappedConjunction.paint(g, startX + 6, startY + 6, topLeft, bottomRight, painting);
	
	if (painting == 2)
	{
	    g.setColor(Color.BLACK);
	    // The outline runs 3 inside the block and 3 outside the content: for content 20 wide it
	    // starts at x 3 and is 26 wide, ending at 29, with the content at 6 to 26 and the block
	    // ending at 32.
	    g.drawRoundRect(startX - topLeft.x + 3, startY - topLeft.y + 3, d.width + 6, d.height + 6, 6, 6);
	}

	return new Dimension(width, height);
    }
}
