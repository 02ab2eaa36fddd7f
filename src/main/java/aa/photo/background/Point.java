/*
 * Holds a float position plus dx and dy; toString prints only x and y.
 */
package aa.photo.background;

public class Point {
	public float dx;

    public float dy;
	float x, y;

	@Override
	public String toString() {
		return x + ", " + y;
	}

}
