/*
 * Names the two ways a series can be drawn: lines or histogram.
 */
package Experience.Lib.API.GUI.Commander.Graph;

public enum DrawerType
{
	LinearDrawer,
	HistogramDrawer
}
