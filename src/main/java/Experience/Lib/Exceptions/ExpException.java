/*
 * Checked exception that carries a message only, with no cause.
 */
package Experience.Lib.Exceptions;

public class ExpException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ExpException(String sMessage)
	{
		super(sMessage);
	}
}
