/*
 * Map event kinds; EMapEvent writes their ordinal, so their order matters.
 */
package Experience.Lib.API.GUI.Commander.Map.Events;

public enum EventId
{
	LayerAdded,
	LayerRemoved,
	LayerSelected,
	LayerChanged
}
