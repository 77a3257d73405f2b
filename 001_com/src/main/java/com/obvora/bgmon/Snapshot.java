package com.obvora.bgmon;

public class Snapshot
{
	public int fromIndex;
	public int toIndex;
	public int count;
	public boolean reversed;

	public Snapshot(int fromIndex, int toIndex, int count, boolean reversed)
	{
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
		this.count = count;
		this.reversed = reversed;
	}

	public void copyTo(Snapshot s)
	{
		s.fromIndex = fromIndex;
		s.toIndex = toIndex;
		s.count = count;
		s.reversed = reversed;
	}
}
