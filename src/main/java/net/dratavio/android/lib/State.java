package net.dratavio.android.lib;

/**
 * A candidate circle of the pattern: its centre, outer radius and rotation in degrees.
 */
public class State {
	public final float center_x;
	public final float center_y;
	public final float radius;
	public final float degreeOffset;

	public State(float center_x, float center_y, float radius, float degreeOffset) {
		this.center_x = center_x;
		this.center_y = center_y;
		this.radius = radius;
		this.degreeOffset = degreeOffset;
	}
}
