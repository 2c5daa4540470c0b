import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the proposition tree. A node built with the no-argument constructor has a null child
 * array, and childrenCount() reports 0 for it.
 */
public abstract class Node{
	static Logger logger=Logger.getLogger("at.erpelstolz.Peirce");
	public abstract String toString();
	public abstract String getName();
	final Node[] children;
	abstract Dimension paint(Graphics g,int startX,int startY,Point topLeft,Point bottomRight,int painting);

	/**
	 * The array is stored as given, so whoever passes it must not change it afterwards.
	 */
	Node(Node[] children){
		this.children=children;
	}

	Node(Vector<Node> children){
		this.children=new Node[children.size()];
		for(int i=0;i<children.size();i++)
			this.children[i]=children.elementAt(i);
	}

	Node(Node child){
		this.children=new Node[1];
		this.children[0]=child;
	}

	Node(){
		this.children=null;
	}

	/**
	 * Subclasses that carry children must override this. normalize() and eliminateDoubleCuts()
	 * call it on any node with children, and the Error surfaces there.
	 */
	Node fromChildren(Node[] children){
		throw new Error("Node.fromChildren must not be called.");
	}

	public Node[] children(){
		return children;
	}
	public Node child(){
		// Returns null both for leaves and for nodes with two or more children.
		return children!=null && children.length==1 ? children[0] : null;
	}
	public Node child(int index){
		// On a node built without children this throws, because the array is null.
		return children[index];
	}
	public int childrenCount(){
		return children!=null ? children.length : 0;
	}

/**
 * Tries to normalize the given Node by going through their children
 * which are normalized in their turn.
 * 
 * This results in
 * - unwrapping conjunction Nodes with one child
 * - concatenating conjunctions wherever possible: if one child is a
 * conjunction node, we eliminate the conjunction and place the children
 * of the conjunction node instead.
 * 
 */
	
	public Node normalize(){
/** normalize children, if possible (Nodes with zero children cannot be normalized). */
		Node result;
		if(childrenCount()>0){
/** determine how many children the new node will have. */
			Node[] childVector=new Node[childrenCount()];
			int totalChildren=0;
			int empty=0;
			for(int i=0;i<childrenCount();i++){
				Node item=children[i];
				// Chains of one-child conjunctions are unwrapped first, so a conjunction nested
				// twice around x is normalized as x itself.
				while(item instanceof Conjunction && item.childrenCount()==1)
					item=item.children[0];
				childVector[i]=item.normalize();
				// Conjunctions among the normalized children are flattened into this node. For
				// example, children a, (b c) and an empty conjunction give totalChildren 3: a, b,
				// c.
				if(childVector[i] instanceof Conjunction){
					if(childVector[i].childrenCount()==0)
						empty++;
					totalChildren+=childVector[i].childrenCount();
				}else
					totalChildren++;
			}
/** totalChildren now contains the number of children after flattening conjunctions;
 * empty conjunctions contribute none.
 */
			Node[] newChildrenVector=new Node[totalChildren];
			int k=0;
			for(int i=0;i<childrenCount();i++){
				if(childVector[i] instanceof Conjunction){
					if(childVector[i].childrenCount()>0)
						for(int j=0;j<childVector[i].childrenCount();j++)
							newChildrenVector[k++]=childVector[i].children[j];
				}else
					newChildrenVector[k++]=childVector[i];
			}
			// Only a conjunction collapses to its single child. A cut with one child keeps its
			// cut.
			if(totalChildren==1 && this instanceof Conjunction)
				result=newChildrenVector[0];
			else
				result=fromChildren(newChildrenVector);
		}else
			result=this;
		return result;
	}

/** Does a direct comparison between two Nodes.
 * 
 * @param o object to be compared with
 * @return true iff normalized versions equal
 */
	public boolean equals(Object o){
		// Children are compared regardless of order, and both sides are normalized again on every
		// call.
		if(!(o instanceof Node))
			return false;
/** normalize both Nodes. */
		Node n1=normalize();
		Node n2=((Node)o).normalize();
/** check class. */
		if(!n1.getClass().equals(n2.getClass()))
			return false;
/** check children count. */
		if(n1.childrenCount()!=n2.childrenCount())
			return false;
		if(n1.childrenCount()>0){
			// Each child of n2 can be used for only one child of n1, so duplicates must occur
			// equally often: (a a) does not equal (a b).
			boolean done[]=new boolean[n2.childrenCount()];
			for(int i=0;i<n2.childrenCount();i++)
				done[i]=false;
		outer:	for(int i=0;i<n1.childrenCount();i++){
				for(int j=0;j<n2.childrenCount();j++)
					if(!done[j] && n1.children[i].equals(n2.children[j])){
						done[j]=true;
						continue outer;
					}
				return false;
			}
		}
		return true;
	}

/** Normalizes both sides and compares them under erasures, starting at depth 0.
 */
	public int equalsUnderErasures(Node p2) throws ComparisonException{
		return normalize().equalsUnderErasures(p2.normalize(), 0);
	}

	public abstract int equalsUnderErasures(Node p2, int depth) throws ComparisonException;
	public abstract int equalsUnderInsertions(Node p2, int depth) throws ComparisonException;


/** Normalizes both sides and compares them under insertions, starting at depth 0.
 * 
 * @param n2 object to be compared with
 * @return number of insertion steps
 */
	public int equalsUnderInsertions(Node n2) throws ComparisonException{
		return normalize().equalsUnderInsertions(n2.normalize(), 0);
	}

/** Pairs each child one to one with a child of n2, which has as many, under insertions or else
 * under erasures at the given depth; a child of n2 that is taken is freed where its partner can
 * be paired elsewhere.
 * 
 * @return number of steps, or -1 if no such pairing exists
 */
	int pairChildren(Node n2, boolean insertions, int depth){
		// Precondition: n2 has as many children as this node, otherwise the sum below reads
		// pairedWith entries still at -1. An entry of -1 in steps marks a pair that cannot be
		// matched.
		int[][] steps=new int[childrenCount()][n2.childrenCount()];
		int[] pairedWith=new int[n2.childrenCount()];
		java.util.Arrays.fill(pairedWith, -1);
		for(int i=0;i<childrenCount();i++){
			for(int j=0;j<n2.childrenCount();j++)
				try{
					steps[i][j]=insertions ? children[i].equalsUnderInsertions(n2.children[j], depth) : children[i].equalsUnderErasures(n2.children[j], depth);
				}catch(ComparisonException e){
					steps[i][j]=-1;
				}
			// Each child gets a fresh tried array for its search. A single unpairable child makes
			// the whole pairing fail.
			if(!pair(i, steps, pairedWith, new boolean[n2.childrenCount()]))
				return -1;
		}
		int result=0;
		// Every child of n2 is paired at this point, because the counts are equal and every child
		// of this node found a partner.
		for(int j=0;j<n2.childrenCount();j++)
			result+=steps[pairedWith[j]][j];
		return result;
	}

/** Pairs child i with a free child of n2, or with one whose partner can be paired with another. */
	static boolean pair(int i, int[][] steps, int[] pairedWith, boolean[] tried){
		// tried keeps one search from visiting the same child of n2 twice, which bounds the
		// recursion.
		for(int j=0;j<pairedWith.length;j++)
			if(steps[i][j]>=0 && !tried[j]){
				tried[j]=true;
				// A taken child is reassigned only if its current partner can move to another
				// child.
				if(pairedWith[j]<0 || pair(pairedWith[j], steps, pairedWith, tried)){
					pairedWith[j]=i;
					return true;
				}
			}
		return false;
	}


	public int equalsUnderIterations(Node n2) throws ComparisonException{
		return normalize().equalsUnderIterations(n2.normalize(), new Vector<Node>());
	}


/** Checks whether n2 can be reached from this node by iteration.
 * @param n2
 * @param permissible propositions that may be iterated at this place
 * @return number of iteration steps
 * @throws ComparisonException if there are no valid iteration steps to match n1 with n2.
 */
	public int equalsUnderIterations(Node n2, Vector<Node> permissible) throws ComparisonException{
		int result=0;
		logger.log(Level.FINE, "equalsUnderIterations: comparing {0} {1} and {2}, permissible: {3}",
			new Object[]{this.getName(), this.toString(), n2.getName(), permissible.toString()});
		// If n2 is a conjunction, at least one of its children must equal this node. Each extra
		// copy, and each permissible child, counts one step. For example, with this = a and n2 =
		// (a a b) where b is permissible, the result is 1 + 1 = 2.
		if(!this.getClass().equals(n2.getClass())){
/** If not equal classes, we need to check whether n2 is just a sentence with some iterations of
 * either this or the children of our root node (iteration).
 */
			if(n2 instanceof Conjunction){
				int matched=0;
				for(int j=0;j<n2.childrenCount();j++)
					if(this.equals(n2.children[j]))
						matched++;
					else if(permissible.contains(n2.children[j]))
						result++;
					else
						throw new ComparisonException("Iteration cannot lead from "+getName()+" "+toString()+" to "+n2.getName()+" "+n2.toString()+" (and, hence, deiteration cannot lead from the latter to the former).");
				if(matched<1)
					throw new ComparisonException("Iteration must not drop "+getName()+" "+toString()+" which the step to "+n2.getName()+" "+n2.toString()+" does. Hence, this is an invalid iteration (and the step from the latter sentence to the former is an invalid deiteration).");
				result+=matched-1;
			}else{
				// If n2 is not a conjunction, exactly one of its children must equal this node.
				int matched=0;
				for(int j=0;j<n2.childrenCount();j++)
					if(this.equals(n2.children[j]))
						matched++;
					else if(permissible.contains(n2.children[j]))
						result++;
					else
						throw new ComparisonException("Iteration cannot lead from "+getName()+" "+toString()+" to "+n2.getName()+" "+n2.toString()+" (and, hence, deiteration cannot lead from the latter to the former).");
				if(matched!=1)
					throw new ComparisonException("Iteration must not drop "+getName()+" "+toString()+" which the step to "+n2.getName()+" "+n2.toString()+" does. Hence, this is an invalid iteration (and the step from the latter sentence to the former is an invalid deiteration).");
			}
		}else{
/** Classes equal. We distinguish three cases: equal number of children, bigger,
 * or smaller number of children at this and n2.
 */
			if(n2.childrenCount()==childrenCount()){
/** Case: same number of children.
 */
				for(int i=0;i<childrenCount();i++){
					try{
/** Permissible is all other children.
 */
						Vector<Node> permissible2=new Vector<Node>(permissible);
						for(int j=0;j<childrenCount();j++)
							if(j!=i)
								permissible2.add(children[j]);
						result+=children[i].equalsUnderIterations(n2.children[i], permissible2);
					}catch(ComparisonException ce2){
						throw ce2;
					}
				}
			}else if(n2.childrenCount()>childrenCount()){
				// n2's children are walked in order. matched indexes the next child of this node
				// still to be found, so this node's children must appear in n2 in the same order.
				int matched=0;
/** First we try to match right-hand proposition with the propositions we have. Every proposition
 * that cannot be reached from the left node by iterating the visible children to that very
 * right-hand proposition must be <em>new</em>, i.e., not dropped but also not rearranged
 * locally. However, this new proposition also has to be able to be reached by iteration from
 * a greater cut (the one above).
 */
				for(int j=0;j<n2.childrenCount();j++)
					if(matched>=childrenCount()){
/** These are the greater-level propositions.
 */
						Vector<Node> permissible2=new Vector<Node>(permissible);
						// Here matched equals childrenCount(), so every child of this node is
						// permissible.
						for(int k=0;k<childrenCount();k++)
							if(k!=matched)
								permissible2.add(children[k]);
						if(permissible2.contains(n2.children[j]))
							result++;
						else
							throw new ComparisonException("Iteration cannot lead from "+getName()+" "+toString()+" to "+n2.getName()+" "+n2.toString()+": added "+n2.children[j].getName()+" "+n2.children[j].toString()+" does not occur at the current level or at a higher level and cannot be iterated hence. Only the following propositions may be iterated at this place: "+permissible2.toString());
					}else if(children[matched].equals(n2.children[j]))
/** These are propositions not having been added.
 */
						matched++;
					else try{
/** Permissible is all other children.
 */
						Vector<Node> permissible2=new Vector<Node>(permissible);
						for(int k=0;k<childrenCount();k++)
							if(k!=matched)
								permissible2.add(children[k]);
						// A differing child of n2 may be an iterated form of children[matched]. If
						// it is not, the catch treats it as a new copy and does not advance
						// matched.
						result+=children[matched].equalsUnderIterations(n2.children[j], permissible2);
						matched++;
					}catch(ComparisonException ce1){
						Vector<Node> permissible2=new Vector<Node>(permissible);
						for(int k=0;k<childrenCount();k++)
							permissible2.add(children[k]);
						if(permissible2.contains(n2.children[j]))
							result++;
						else
							throw new ComparisonException("Iteration cannot lead from "+getName()+" "+toString()+" to "+n2.getName()+" "+n2.toString()+": unable to match children "+children[matched].toString()+" and "+n2.children[j].toString()+". Only the following propositions may be iterated at this stage: "+permissible2.toString());
					}
				// Every child of this node must have been matched by the end.
				if(matched<childrenCount())
					throw new ComparisonException("Iteration cannot lead from "+getName()+" "+toString()+" to "+n2.getName()+" "+n2.toString()+": cannot match the last "+Integer.toString(childrenCount()-matched)+" children.");
			}else
				throw new ComparisonException("Iteration can never lead from "+getName()+" "+toString()+" to "+n2.getName()+" "+n2.toString()+" due to the latter having less children than the former.");
		}
		return result;
	}

/**
 * Eliminates double cuts in all children and rebuilds this node from the results.
 * 
 * @return Object[] with the resulting node in position 0 and the number of eliminated
 * double cuts in position 1
 */
	public Object[] eliminateDoubleCuts(){
		// A leaf returns itself with a count of 0. Otherwise the counts of the children are summed
		// and the node is rebuilt.
		Object[] result;
		if(childrenCount()>0){
			int adds=0;
			Node[] newChildVector=new Node[childrenCount()];
			for(int i=0;i<childrenCount();i++){
				Object[] o=children[i].eliminateDoubleCuts();
				adds+=((Integer)o[1]).intValue();
				newChildVector[i]=(Node)o[0];
			}
			result=new Object[2];
			result[0]=fromChildren(newChildVector);
			result[1]=adds;
		}else{
			result=new Object[2];
			result[0]=this;
			result[1]=0;
		}
		return result;
	}

/**
 * Eliminates the double cuts on both sides, normalizes the results and compares them.
 * If they differ, no transformation by double cuts is possible.
 * 
 * @param n2 equating side of our proposition
 * @return the difference in eliminated double cuts, or 0 / 2 if the counts are equal
 * depending on whether both sides are equal
 * @throws ComparisonException if the simplified propositions are not equal
 */
	public int equalsUnderDoubleCuts(Node n2) throws ComparisonException{
		logger.log(Level.FINE, "Node.equalsUnderDoubleCuts compares {0} {1} and {2} {3}", new Object[]{getName(), toString(), n2.getName(), n2.toString()});
		Object[] o1=this.eliminateDoubleCuts();
		Object[] o2=n2.eliminateDoubleCuts();
		Node simplifiedThis=((Node)o1[0]).normalize();
		Node simplifiedN2=((Node)o2[0]).normalize();
		int steps1=((Integer)o1[1]).intValue();
		int steps2=((Integer)o2[1]).intValue();
		if(!simplifiedThis.equals(simplifiedN2))
			throw new ComparisonException("Introduction of double-cut to "+getName()+" "+toString()+" cannot lead to "+n2.getName()+" "+n2.toString()+": simplified propositions "+simplifiedThis.getName()+" "+simplifiedThis.toString()+" and "+simplifiedN2.getName()+" "+simplifiedN2.toString()+" are not equal.");
		// Equal counts yield 0 when the unsimplified sides are equal, and 2 when they are not.
		// Otherwise the result is positive when n2 had more double cuts.
		if(steps1==steps2)
			return equals(n2)?0:2;
		else
			return steps2-steps1;
	}
}
