/*
 * Turns text made of brackets, letters and "-" into a tree of Node objects. nextToken reads one
 * character as one token from a LineNumberReader. translate handles the top level, either the
 * empty-sheet marker or an expression, and then checks that the input is used up. expr recursively
 * gathers siblings into a Conjunction and wraps each bracketed group in a Cut. The current token's
 * type is held in token_t and its text in token; each method reads that state and calls nextToken
 * before returning, so expr expects token_t to be loaded already.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

public class Parser{

  public class SyntaxError extends Exception{
    final String expression;
    SyntaxError(String s,String expression){
      super(s);
      this.expression=expression;
    }
    SyntaxError(String s){
      super(s);
      this.expression=null;
    }
    public String toString(){
      return super.toString()+(expression!=null ? " (expression \""+expression+"\")" : " (unknown expression)");
    }
    public String getExpression(){
      return expression;
    }
  }

  /**
   * These values only need to differ from one another; any character that is not a bracket, "-" or
   * a letter yields T_BAD.
   */
  final int T_EOF=-1;
  final int T_BR_OPEN=12;
  final int T_BR_CLOSE=42;
  final int T_ATOM=2410;

  final int T_BAD=-98;
  final int T_EMPTY=134;


  LineNumberReader input;
  boolean eof=false;

  StringBuffer token=new StringBuffer();
  int token_t;

  Parser(Reader reader){
    if(reader instanceof LineNumberReader)
      input=(LineNumberReader)reader;
    else
      input=new LineNumberReader(reader);
  }

  Parser(String expression){
    input=new LineNumberReader(new StringReader(expression));
  }

  public String token(){
    return token.toString();
  }

/**
 * Reads the next token, skipping whitespace, and returns its type.
 * The token text is stored in upper case.
 * 
 * @throws SyntaxError
 */
  public int nextToken() throws SyntaxError{

    token.setLength(0);
    if(eof) return T_EOF;

    int ic;
    try{
      // Skip spaces
      while((ic=input.read())!=-1 && Character.isWhitespace((char)ic) || Character.isSpaceChar((char)ic)){
      }
      if(ic==-1){
        eof=true;
        // The reader is closed and dropped here; the eof check at the top then answers every later
        // call with T_EOF without touching input.
        input.close();
        input=null;
        return T_EOF;
      }
    }catch(java.io.IOException ie){
      throw new SyntaxError("Error when reading expression: "+ie.getMessage());
    }

    // Each token is exactly one character, stored in upper case, so "a" and "A" become the same
    // atom.
    token.append(Character.valueOf((char)ic).toString().toUpperCase().charAt(0));
    int retToken=T_BAD;
    if(ic=='(')
      retToken=T_BR_OPEN;
    else if(ic==')')
      retToken=T_BR_CLOSE;
    else if(ic=='-')
      retToken=T_EMPTY;
    else if(Character.isLetter((char)ic)){
      retToken=T_ATOM;
    }

    return retToken;

  }

/**
 * Translates reader input into a Node.
 * 
 * @param reader reader to be translated
 * @return parsed Node
 * @throws SyntaxError if there is a syntax error in your expression, there will be a SyntaxError
 */
  public static Node translate(Reader reader) throws SyntaxError{
    return new Parser(reader).translate();
  }

/**
 * Translates string input into a Node.
 * 
 * @param expression string to be translated
 * @return parsed Node
 * @throws SyntaxError if there is a syntax error in your expression, there will be a SyntaxError
 */
  public static Node translate(String expression) throws SyntaxError{
    return new Parser(expression).translate();
  }


  public Node translate() throws SyntaxError{

    Node result=null;

    token_t=this.nextToken();
    if(token_t==T_EOF)
      throw new SyntaxError("You did not supply any proposition. Note that if you really want to indicate the sheet of assertion being empty, you may do so by entering the character \"-\".");

    // A "-" must stand alone: for "- a" the next token is an atom, which fails the end check
    // below. The anonymous node has no children and normalizes to an empty Conjunction.
    if(token_t==T_EMPTY){
      // empty sheet of assertion
      result=new Node(){
        public String toString(){
          return "";
        }

        public String getName(){
          return "empty sheet";
        }
        public int equalsUnderInsertions(Node p2,int depth) throws ComparisonException{
          throw new ComparisonException("Insertion into empty sheet is never possible.");
        }
        public int equalsUnderErasures(Node p2,int depth) throws ComparisonException{
          throw new ComparisonException("Erasure from empty sheet is never possible.");
        }
        public Node normalize(){
          return new Conjunction();
        }
        Dimension paint(Graphics g,int startX,int startY,Point topLeft,Point bottomRight,int painting){
          return new Dimension(0,0);
        }
      };
      token_t=this.nextToken();
    }else if(token_t!=T_BR_CLOSE){
      // a leading closed bracket is refused below, as any closed bracket left over
      result=this.expr();
      if(result==null)
        throw new SyntaxError("Bad expression, translation unexpectedly returning null");
    }

    // Reached for input such as "a)" after expr stops at the ")", or for a leading ")" that
    // skipped parsing.
    if(token_t==T_BR_CLOSE)
      throw new SyntaxError("Too many closed brackets.");
    if(token_t!=T_EOF)
      throw new SyntaxError("End of expression expected instead of token \""+token+"\".");

    return result;
  }



  /**
   * Collects siblings while the current token opens a bracket or is an atom. For example, "a(b)"
   * gives Conjunction[A, Cut(B)], and a lone sibling is returned unwrapped. Stops, without
   * consuming it, at any other token, so a caller can check for ")".
   */
  protected Node expr() throws SyntaxError{
    Vector<Node> subs=new Vector<Node>();
    do{
      if(token_t==T_BR_OPEN){
        // institute new level
        token_t=this.nextToken();
        // Dashes directly after "(" are dropped, so "(-)" gives an empty Cut just as "()" does.
        while(token_t==T_EMPTY){
          token_t=this.nextToken();
        }
        if(token_t==T_BR_CLOSE){
          subs.add(new Cut());
          token_t=this.nextToken();
        }else{
          if(token_t==T_EOF)
            throw new SyntaxError("Unbalanced brackets: too many open brackets");
          Node exp=expr();
          Cut cut=null;
          // A Conjunction's children go straight into the cut, so "(ab)" gives Cut(A,B) rather
          // than a cut around a conjunction.
          if(exp instanceof Conjunction)
            cut=new Cut(exp.children());
          else
            cut=new Cut(exp);
          subs.add(cut);
          if(token_t!=T_BR_CLOSE)
            throw new SyntaxError("Unbalanced brackets: too few closed brackets");
          token_t=this.nextToken();
        }
      }else if(token_t==T_ATOM){
        subs.add(new Atom(token.charAt(0)));
        token_t=this.nextToken();
      }else if(token_t==T_BAD)
        throw new SyntaxError("Encountering bad token \""+token+"\"");
      else
        throw new Error("Internal error, token \""+token+"\" leads to unknown token_t="+Integer.toString(token_t));
    }while(token_t==T_BR_OPEN || token_t==T_ATOM);
    if(subs.size()==1)
      return subs.elementAt(0);
    
    return new Conjunction(subs);
  }
}
