/*
 * Holds one threshold: a required non-empty name, a float value, a type from three enum constants,
 * an RGB color and an integer severity. The name-and-value constructor starts with type Valore,
 * color black and severity 0. The copy constructor rebuilds type and color from the source. The
 * setters turn database text and integer codes into a color and a type.
 */
package Experience.Data.Thresholds;

import Experience.Lib.Exceptions.ExpException;
import Experience.Lib.Util.O;

import java.awt.Color;

/**
 *
 * Memorizza le informazioni relative ad una soglia, nello specifico:
 * nome della soglia, valore associato, tipo e colore
 * 
 */
public class Threshold
{    
    public enum ThresholdType 
    {
        /**
         * setType maps integers to these constants by position (0 Valore, 1 Percentuale, 2
         * Gradiente), so reordering them changes how stored type codes are read.
         */
        Valore,
        Percentuale,
        Gradiente
    };
    
    private String          m_sName;
    private float           m_fValue;
    private ThresholdType   m_eType;
    private Color           m_oColor;
    private int             m_iSeverity;
    
    public Threshold(String name, float value) throws ExpException
    {
        if ((name == null) || (name.length() == 0))
        {
            throw new ExpException("Nome non valido: " + name + "!!!");
        }
        
        m_sName      = name;
        m_fValue     = value;
        m_eType      = ThresholdType.Valore;
        m_oColor     = Color.BLACK;
    }
    
    public Threshold(Threshold thr) throws ExpException
    {
        if (thr == null)
        {
            throw new ExpException("Soglia non valida: NULL!!!");
        }
        
        m_sName      = thr.getName();
        m_fValue     = thr.getValue();
        m_eType      = ThresholdType.valueOf(thr.getType().name());
        // Builds a new Color from the source's red, green and blue only, so the copy's color is
        // always fully opaque.
        m_oColor     = new Color(thr.getColor().getRed(), thr.getColor().getGreen(), thr.getColor().getBlue());
    }
    
    public void setValue(float value)
    {
        this.m_fValue = value;
    }
    
    public void setName(String name)
    {
        this.m_sName = name;
    }
    
    /**
     * Expects three semicolon-separated integers, e.g. "255;128;0" gives orange. Any other part
     * count, or a non-numeric part (logged first), ends in ExpException, while numbers outside 0
     * to 255 make the Color constructor throw IllegalArgumentException.
     */
    public void setColor(String color) throws ExpException
    {
        String[] asRGB = color.split(";");
        if (asRGB.length == 3)
        {
            try
            {
                this.m_oColor = new Color(Integer.parseInt(asRGB[0]), Integer.parseInt(asRGB[1]), Integer.parseInt(asRGB[2]));
                return;
            }
            catch (NumberFormatException e)
            {
                O.log(e);
            }
        }
        throw new ExpException("Colore non valido: " + color + "!!!");
    }
    
    public void setType(int iType)
    {
        // An out-of-range code is ignored and the previous type stays.
        if ((iType >= 0) && (iType < ThresholdType.values().length))
        {
            this.m_eType = ThresholdType.values()[iType];
        }
    }

    public void setSeverity(int severity)
    {
        this.m_iSeverity = severity;
    }

    public String getName()
    {
        return this.m_sName;
    }
    
    public float getValue()
    {
        return this.m_fValue;
    }
    
    public ThresholdType getType()
    {
        return this.m_eType;
    }
    
    public Color getColor()
    {
        return this.m_oColor;
    }
    
    public int getSeverity()
    {
        return this.m_iSeverity;
    }
}
