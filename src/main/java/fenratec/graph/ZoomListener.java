package fenratec.graph;

/**
 * Told when a ZoomDefiner's zoom changes.
 */
public interface ZoomListener {

	public void zoomChanged(ZoomDefiner zoomDefiner);
}
