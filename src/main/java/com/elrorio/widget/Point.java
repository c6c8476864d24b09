/*
 * A plain mutable value type with two public coordinates. equals and hashCode agree with each
 * other, so List.equals and hash sets compare contents rather than identity.
 */
package com.elrorio.widget;

/**
 * A grid cell (column x, row y) or a pixel position. Equal by value, so patterns can be kept in
 * sets and compared as lists.
 */
public class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Point(Point other) {
		this(other.x, other.y);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Point)) {
			return false;
		}
		Point p = (Point) o;
		return x == p.x && y == p.y;
	}

	@Override
	public int hashCode() {
		// The point (1, 2) hashes to 31*1 + 2 = 33; equal points always give the same hash.
		return 31 * x + y;
	}
}
