/*
 * Mutable record of a from index, to index, die value and hit flag; copyTo overwrites an existing
 * instance field by field.
 */
package com.obvora.bgmon;

public class Snapshot
{
	public int fromIndex;
	public int toIndex;
	public int die;
	public boolean hit;

	public Snapshot(int fromIndex, int toIndex, int die, boolean hit)
	{
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
		this.die = die;
		this.hit = hit;
	}

	public void copyTo(Snapshot s)
	{
		s.fromIndex = fromIndex;
		s.toIndex = toIndex;
		s.die = die;
		s.hit = hit;
	}
}
