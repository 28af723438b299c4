/*
 * Turns paired temperature and humidity arrays into one value per index, or -9998 where a row
 * fails the range check; arrays of different lengths give an empty array.
 */
package Experience.Data.ApparentTemperature;

public class Humidex {
  
  public static float [] calc(float [] fTemp, float [] fHumidity) {

    if(fTemp.length != fHumidity.length)
      return new float[0];

    int iLength = fTemp.length;
    float [] fRet = new float[iLength];
    
    for(int i = 0; i<iLength;i++) {
      // A row is used only when temperature is above -9998 and humidity is 0 to 100 inclusive;
      // e.g. 30 and 50 give about 36.2.
      if(fTemp[i] > -9998 && fHumidity[i] >=0 && fHumidity[i] <= 100) // VALUE -9999 is no-data
        fRet[i] = fTemp[i]+0.5555556F * (float)((6.112 * Math.pow(10D,7.5*fTemp[i]/(237.7+fTemp[i]) ) * fHumidity[i] / 100.0) - 10);
      else
        fRet [i] = -9998;
    }

    return fRet;
  }

}
