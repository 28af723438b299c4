/*
 * Contract for types that read themselves from, and write themselves to, a CSorgente sequence of
 * sections.
 */
package Experience.Data;

import Experience.Lib.CSorgente;
import Experience.Lib.Exceptions.ExpException;

public interface IExpSerializable
{
	public void FromSorgente(CSorgente oCSorgente) throws ExpException;

	public void ToSorgente(CSorgente oCSorgente) throws ExpException;
}
