/*
 * Holds a rectangle of longitude and latitude bounds in a text form, left#bottom#right#top, that
 * toString writes and the String constructor parses back. Windows sort by bottom, then top, then
 * left, then right. equals and hashCode use the same four values, so windows can serve as sorted
 * or hashed keys. No check ensures that left is below right or that bottom is below top.
 */
package Experience.Data.GeoRef;

import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Util.O;

import java.util.StringTokenizer;

public class GeoWindow implements Comparable<GeoWindow>{

  /**
   * The arguments go left, bottom, right, top, which matches the string form rather than the order
   * the fields are declared in.
   */
  public GeoWindow(float longitudeLeft
      , float latitudeBottom
      , float longitudeRight
      , float latitudeTop) {

    super();
    m_fLongitudeLeft = longitudeLeft;
    m_fLatitudeBottom = latitudeBottom;
    m_fLongitudeRight = longitudeRight;
    m_fLatitudeTop = latitudeTop;
  }

  /**
   * Keeps the field defaults: longitude 7 to 9 and latitude 43 to 45.
   */
  public GeoWindow() {
    super();
  }

  /**
   * The field defaults are set first and then overwritten; any parse error throws ExpException, so
   * no partly read window is returned.
   */
  public GeoWindow(String sString) throws ExpException {
    fromString(sString);
  }

  private static final String STRING_SEPARATOR = "#";

  private float m_fLatitudeTop = 45;
  private float m_fLongitudeLeft = 7;
  private float m_fLatitudeBottom = 43;
  private float m_fLongitudeRight = 9;

  @Override
  public String toString() {
    // E.g. the default window prints as 7.0#43.0#9.0#45.0.
    return new StringBuilder()
      .append(m_fLongitudeLeft)
      .append(STRING_SEPARATOR)
      .append(m_fLatitudeBottom)
      .append(STRING_SEPARATOR)
      .append(m_fLongitudeRight)
      .append(STRING_SEPARATOR)
      .append(m_fLatitudeTop)
      .toString();
  }

  private void fromString(String sString) throws ExpException {
    StringTokenizer oTokenizer = new StringTokenizer(sString, STRING_SEPARATOR);
    // StringTokenizer skips empty tokens, so 7##43#9#45 still counts as four, while three or five
    // parts are rejected.
    if( oTokenizer.countTokens() != 4)
      throw new ExpException(
          new StringBuilder("Impossibile ottenere le coordinate dalla stringa ")
          .append(sString).toString());

    try {

      m_fLongitudeLeft = Float.parseFloat(oTokenizer.nextToken());
      m_fLatitudeBottom = Float.parseFloat(oTokenizer.nextToken());
      m_fLongitudeRight = Float.parseFloat(oTokenizer.nextToken());
      m_fLatitudeTop = Float.parseFloat(oTokenizer.nextToken());
      
    } catch (Exception e) {
      O.log(e);
      // Any parse failure, such as a NumberFormatException, is logged and replaced by an
      // ExpException that does not carry the original exception as its cause.
      throw new ExpException("Formato numerico non valido!");
    }

  }

  public float getLatitudeBottom() {
    return m_fLatitudeBottom;
  }

  public void setLatitudeBottom(float latitudeBottom) {
    this.m_fLatitudeBottom = latitudeBottom;
  }

  public float getLatitudeTop() {
    return m_fLatitudeTop;
  }

  public void setLatitudeTop(float latitudeTop) {
    this.m_fLatitudeTop = latitudeTop;
  }

  public float getLongitudeRight() {
    return m_fLongitudeRight;
  }

  public void setLongitudeRight(float longitudeRight) {
    this.m_fLongitudeRight = longitudeRight;
  }

  public float getLongitudeLeft() {
    return m_fLongitudeLeft;
  }

  public void setLongitudeLeft(float longitudeLeft) {
    this.m_fLongitudeLeft = longitudeLeft;
  }

  public int compareTo(GeoWindow aThat) {
    final int BEFORE = -1;
    final int EQUAL = 0;
    final int AFTER = 1;

    // E.g. a window with bottom 43 sorts before one with bottom 44, whatever its other bounds.
    if (this.m_fLatitudeBottom < aThat.m_fLatitudeBottom) return BEFORE;
    if (this.m_fLatitudeBottom > aThat.m_fLatitudeBottom) return AFTER;

    if (this.m_fLatitudeTop < aThat.m_fLatitudeTop) return BEFORE;
    if (this.m_fLatitudeTop > aThat.m_fLatitudeTop) return AFTER;

    if (this.m_fLongitudeLeft < aThat.m_fLongitudeLeft) return BEFORE;
    if (this.m_fLongitudeLeft > aThat.m_fLongitudeLeft) return AFTER;

    if (this.m_fLongitudeRight < aThat.m_fLongitudeRight) return BEFORE;
    if (this.m_fLongitudeRight > aThat.m_fLongitudeRight) return AFTER;

    //all comparisons have yielded equality
    assert this.equals(aThat) : "compareTo inconsistent with equals.";
    return EQUAL;
  }

  @Override
  public boolean equals(Object obj) {
    if( obj == this ) return true;
    if( !(obj instanceof GeoWindow) ) return false;
    GeoWindow oThat = (GeoWindow) obj;
    
    // Compares with ==, so 0.0 matches -0.0, and a NaN bound never matches a bound in another
    // window.
    if(m_fLatitudeBottom == oThat.m_fLatitudeBottom
        && m_fLatitudeTop == oThat.m_fLatitudeTop
        && m_fLongitudeLeft == oThat.m_fLongitudeLeft
        && m_fLongitudeRight == oThat.m_fLongitudeRight) return true;
    
    return false;
  }

  /**
   * Built from the same four values as equals; adding 0.0f turns -0.0 into 0.0, which equals
   * counts as the same.
   */
  @Override
  public int hashCode() {
    return java.util.Objects.hash(m_fLatitudeBottom + 0.0f, m_fLatitudeTop + 0.0f, m_fLongitudeLeft + 0.0f, m_fLongitudeRight + 0.0f);
  }
  
}
