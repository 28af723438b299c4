/*
 * Extends the shade formula with a radiation term, 0.044 × (0.1451 × radiation − 20), so all four
 * arrays must have the same length and pass their checks at each index.
 */
package Experience.Data.ApparentTemperature;

public class Sun {
  
  public static float [] calc(float [] fTemp, float [] fHumidity, float [] fWindSpeed, float [] fSolarRadiation) {

    if(fTemp.length != fHumidity.length || fTemp.length != fWindSpeed.length || fTemp.length != fSolarRadiation.length)
      return new float[0];

    int iLength = fTemp.length;
    float [] fRet = new float[iLength];
    
    for(int i = 0; i<iLength;i++) {
      if( 
              fTemp[i] > -9998
           && fHumidity[i] >=0 && fHumidity[i] <= 100 
           && fWindSpeed[i] > -9998
           && fSolarRadiation[i] > -9998 
         ) // VALUE -9999 is no-data
         {
        
        float fP = (fHumidity[i] / 100) * 0.611f * (float) Math.exp( (17.27f * fTemp[i]) / (fTemp[i] + 237.3));
        // E.g. 20, 50, wind 2 and radiation 500 give about 22.9; a radiation of about 138 makes
        // the radiation term zero.
        fRet [i] = -1.8F + 1.07f * fTemp[i] + 2.4f 
          *fP - 0.92f *fWindSpeed[i] 
               + 0.044f * ( 0.1451f * fSolarRadiation[i] - 20 )
               ;
      }   
      else
        fRet [i] = -9998;
    }

    return fRet;
  }

}
