/*
 * Splits a quadratic Bézier given by start, control and end points into 2^order pieces by repeated
 * de Casteljau midpoint halving. Each cell ends up holding its piece's start, control and end.
 * Each pass halves step and splits every existing piece at its midpoint into cells i and i +
 * step/2. Example with order 1 and (0,0),(4,8),(8,0): cell 0 becomes (0,0),(2,4),(4,4) and cell 1
 * becomes (4,4),(6,4),(8,0). Integer division truncates the coordinates.
 */
package com.obvora.bgmon;

public class Subdivider
{
	public final SlotArray[] cells;

	public Subdivider(int order)
	{
		int size = 1 << order;

		cells = new SlotArray[size];

		for (int i = 0; i < size; i++)
		{
			cells[i] = new SlotArray(3);
		}
	}

	public void setCorners(int xs, int ys, int xm, int ym, int xe, int ye)
	{
		cells[0].slots[0].x = xs;
		cells[0].slots[0].y = ys;

		cells[0].slots[1].x = xm;
		cells[0].slots[1].y = ym;

		cells[0].slots[2].x = xe;
		cells[0].slots[2].y = ye;

		for (int step = cells.length; step > 1; step >>= 1)
		{
			for (int i = 0; i < cells.length; i += step)
			{
				int mid = i + (step / 2);

				// The right half reads cell i's old control and end points, so it must be filled
				// before cell i is overwritten.
				cells[mid].slots[1].x = (cells[i].slots[1].x + cells[i].slots[2].x) / 2;
				cells[mid].slots[1].y = (cells[i].slots[1].y + cells[i].slots[2].y) / 2;

				cells[mid].slots[2].x = cells[i].slots[2].x;
				cells[mid].slots[2].y = cells[i].slots[2].y;

				cells[i].slots[1].x = (cells[i].slots[0].x + cells[i].slots[1].x) / 2;
				cells[i].slots[1].y = (cells[i].slots[0].y + cells[i].slots[1].y) / 2;

				cells[i].slots[2].x = (cells[i].slots[1].x + cells[mid].slots[1].x) / 2;
				cells[i].slots[2].y = (cells[i].slots[1].y + cells[mid].slots[1].y) / 2;

				cells[mid].slots[0].x = cells[i].slots[2].x;
				cells[mid].slots[0].y = cells[i].slots[2].y;
			}
		}
	}
}
