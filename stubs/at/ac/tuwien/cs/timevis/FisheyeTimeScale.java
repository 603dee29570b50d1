/*
 * Replacement for the time-scale library at.ac.tuwien.cs.timevis, which no registry serves.
 * It holds only the members that TrainVis calls.
 */
package at.ac.tuwien.cs.timevis;

/**
 * A time scale that, while enabled with an intensity above 0, magnifies the middle of the
 * display and compresses its edges. Both ends of the interval stay at both edges.
 */
public class FisheyeTimeScale extends BasicTimeScale {

	private double fisheyeIntensity = 0;
	private boolean fisheyeEnabled = true;

	public FisheyeTimeScale() {
	}

	public FisheyeTimeScale(long startDate, long endDate, int displayWidth) {
		super(startDate, endDate, displayWidth);
	}

	public void setFisheyeIntensity(double intensity) {
		fisheyeIntensity = intensity;
		fireStateChanged();
	}

	public boolean isFisheyeEnabled() {
		return fisheyeEnabled;
	}

	public void setFisheyeEnabled(boolean enabled) {
		fisheyeEnabled = enabled;
		fireStateChanged();
	}

	public double getPixelForDate(long date) {
		double pixel = super.getPixelForDate(date);
		if (!isDistorted())
			return pixel;
		return distort(pixel, fisheyeIntensity);
	}

	public long getDateAtPixel(int pixel) {
		if (!isDistorted())
			return super.getDateAtPixel(pixel);
		// g(x) = (d+1)x / (dx+1) is undone by the same function with -d / (d+1).
		return dateAtPixel(distort(pixel, -fisheyeIntensity / (fisheyeIntensity + 1)));
	}

	private boolean isDistorted() {
		return fisheyeEnabled && fisheyeIntensity > 0 && getDisplayWidth() >= 1;
	}

	/**
	 * Applies g(x) = (d+1)x / (dx+1) to the distance x from the centre, measured in half display
	 * widths. Pixels beyond the edges are left as they are.
	 */
	private double distort(double pixel, double d) {
		double centre = getDisplayWidth() / 2.0;
		double x = Math.abs(pixel - centre) / centre;
		if (x > 1)
			return pixel;
		return centre + Math.signum(pixel - centre) * centre * (d + 1) * x / (d * x + 1);
	}
}
