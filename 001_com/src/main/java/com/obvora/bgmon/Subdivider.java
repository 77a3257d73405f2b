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
		cells[0].slots[0].position = xs;
		cells[0].slots[0].value = ys;

		cells[0].slots[1].position = xm;
		cells[0].slots[1].value = ym;

		cells[0].slots[2].position = xe;
		cells[0].slots[2].value = ye;

		for (int step = cells.length; step > 1; step >>= 1)
		{
			for (int i = 0; i < cells.length; i += step)
			{
				int mid = i + (step / 2);

				cells[mid].slots[1].position = (cells[i].slots[1].position + cells[i].slots[2].position) / 2;
				cells[mid].slots[1].value = (cells[i].slots[1].value + cells[i].slots[2].value) / 2;

				cells[mid].slots[2].position = cells[i].slots[2].position;
				cells[mid].slots[2].value = cells[i].slots[2].value;

				cells[i].slots[1].position = (cells[i].slots[0].position + cells[i].slots[1].position) / 2;
				cells[i].slots[1].value = (cells[i].slots[0].value + cells[i].slots[1].value) / 2;

				cells[i].slots[2].position = (cells[i].slots[1].position + cells[mid].slots[1].position) / 2;
				cells[i].slots[2].value = (cells[i].slots[1].value + cells[mid].slots[1].value) / 2;

				cells[mid].slots[0].position = cells[i].slots[2].position;
				cells[mid].slots[0].value = cells[i].slots[2].value;
			}
		}
	}
}
