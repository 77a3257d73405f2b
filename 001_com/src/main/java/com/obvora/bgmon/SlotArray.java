/*
 * Holds a fixed number of points, each created at (0, 0) so every slot starts non-null.
 */
package com.obvora.bgmon;

import com.obvora.ui.Point;

public class SlotArray 
{
	public final Point[] slots;
	
	public SlotArray( int capacity ) 
	{
		this.slots = new Point[capacity];
		
		int index = 0;
		while( index < capacity ) 
		{
			this.slots[index] = new Point( 0, 0 );
			index++;
		}
	}
}
