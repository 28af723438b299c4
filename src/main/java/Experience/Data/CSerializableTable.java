/*
 * Declares an empty class with no fields or methods.
 */
package Experience.Data;

public class CSerializableTable
{
}
