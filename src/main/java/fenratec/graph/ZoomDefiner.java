package fenratec.graph;

/**
 * A source of a zoom factor (1.0 is unscaled) that tells its listeners when it changes.
 */
public interface ZoomDefiner {

	public void addZoomListener(ZoomListener listener);

	public double getZoom();

	public void removeZoomListener(ZoomListener listener);
}
