/*
 * Uses the same fP term as the indoor calculation, with different weights and a wind term
 * subtracted; any input that fails its check sets that row to -9998.
 */
package Experience.Data.ApparentTemperature;

public class Shade {
  
  public static float [] calc(float [] fTemp, float [] fHumidity, float [] fWindSpeed) {

    if(fTemp.length != fHumidity.length || fTemp.length != fWindSpeed.length)
      return new float[0];

    int iLength = fTemp.length;
    float [] fRet = new float[iLength];
    
    for(int i = 0; i<iLength;i++) {
      if( fTemp[i]     > -9998  
          && fHumidity[i] >=0 && fHumidity[i] <= 100 
          && fWindSpeed[i] > -9998 ) {// VALUE -9999 is no-data
        float fP = (fHumidity[i] / 100) * 0.611f * (float) Math.exp( (17.27f * fTemp[i]) / (fTemp[i] + 237.3));
        // Wind is checked only against -9998, so a negative speed raises the result; e.g. 20, 50
        // and wind 2 give about 19.1.
        fRet [i] = -2.7F + 1.04f * fTemp[i] + 2.0f *fP - 0.65F * fWindSpeed[i]  ;
      }
      else
        fRet [i] = -9998;
    }

    return fRet;
  }

}
