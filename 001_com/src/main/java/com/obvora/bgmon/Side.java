package com.obvora.bgmon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents one side in the backgammon match.
 */
public class Side
{
    public static final int KIND_TRY = 0;
    
    public static final int KIND_DO = 1;
    
    public static final int KIND_THIRD = 2;

    public static final int COLOR_WHITE = 0;
    public static final int COLOR_BLACK = 1;

    public String name;
    public int color;
    public int position;

    public int moveCount;
    
    public Side(String name_, int color_, int position_)
    {
	name = name_;
	color = color_;
	position = position_;
	moveCount = 0;
    }
    
    public boolean equals(Object other)
    {
	if(!(other instanceof Side)) return false;
	Side otherSide = (Side)other;
	return otherSide.name.equals(name) 
	    && otherSide.color == color
	    && otherSide.position == position;
    }
    
    public void copyTo(Side other)
    {
	other.name = name;
	other.color = color;
	other.position = position;
	other.moveCount = moveCount;
    }
    
    public void readFrom(DataInputStream in) throws IOException
    {
	name = in.readUTF();
	color = in.readBoolean() ? COLOR_WHITE : COLOR_BLACK;
	position = in.readInt();
	moveCount = in.readInt();
    }
    
    public void writeTo(DataOutputStream out) throws IOException
    {
	out.writeUTF(name);
	out.writeBoolean(color == COLOR_WHITE);
	out.writeInt(position);
	out.writeInt(moveCount);
    }
}
