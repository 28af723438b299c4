/*
 * For each index, computes a weighted sum of temperature and an exponential humidity term fP;
 * invalid rows get -9998, and arrays of different lengths give an empty array.
 */
package Experience.Data.ApparentTemperature;

public class Indoors {
  
  public static float [] calc(float [] fTemp, float [] fHumidity) {

    if(fTemp.length != fHumidity.length)
      return new float[0];

    int iLength = fTemp.length;
    float [] fRet = new float[iLength];
    
    for(int i = 0; i<iLength;i++) {
      if(fTemp[i] > -9998 && fHumidity[i] >=0 && fHumidity[i] <= 100 ) {// VALUE -9999 is no-data

        float fP = (fHumidity[i] / 100) * 0.611f * (float) Math.exp( (17.27f * fTemp[i]) / (fTemp[i] + 237.3));
        // E.g. temperature 20 and humidity 50 give fP of about 1.17 and a result of about 19.7.
        fRet [i] = -1.3F + 0.92f * fTemp[i] + 2.2f *fP;
      }
      else
        fRet [i] = -9998;
    }

    return fRet;
  }

}
