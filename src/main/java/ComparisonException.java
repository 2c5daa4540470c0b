/**
 * An exception that gives information why two propositions could not
 * be compared.
 */
public class ComparisonException extends Exception
{
    /**
     * Constructor taking an explanation for the exception.
     */
    ComparisonException(String explanation)
    {
	super(explanation);
    }
}
