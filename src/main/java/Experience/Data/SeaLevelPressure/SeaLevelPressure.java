/*
 * Multiplies each pressure by exp(A/B), where A grows with the height H and B depends on
 * temperature, H and a humidity term; invalid rows get -9998.
 */
package Experience.Data.SeaLevelPressure;

import java.util.Arrays;

public class SeaLevelPressure {
  
  public static float [] calc(float H, float [] fPressure, float [] fTemp, float [] fHumidity) {
    if(fTemp.length != fHumidity.length || fTemp.length != fPressure.length)
      return new float[0];

    int iLength = fTemp.length;
    float [] fRet = new float[iLength];
    
    // Heights above 750 fill every slot with -9998, but only after the length check has passed.
    if( H > 750) {
      Arrays.fill(fRet, -9998);
      return fRet;
    }
    
    for(int i = 0; i<iLength;i++) {
      if( fTemp[i]     > -9998 
          && fPressure[i] > -9998  
          && fHumidity[i] >= 0 
          && fHumidity[i] <= 100 ) {// VALUE -9999 is no-data

        float Ts = 273.15F + fTemp[i];
        float Es = fHumidity[i] / 100.0F * 0.611F * (float)Math.exp(17.27F * fTemp[i] / (fTemp[i] + 237.3F))*10;
        float A = 9.80665F * H / 287.05F;
        float B = Ts + 0.0065F * H / 2.0F + Es * 0.12F;
        // E.g. H = 0 makes A zero, so the result equals the input pressure.
        fRet [i] = (float)Math.exp(A/B)*fPressure[i];
      }
      else
        fRet [i] = -9998;
    }

    return fRet;
  }

}
