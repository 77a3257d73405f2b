/*
 * Holds one participant's name, color, kind and score as public fields, with value equality, field
 * copying and binary serialization. readFrom expects exactly the field order that writeTo
 * produces.
 */
package com.obvora.bgmon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents one side in the backgammon match.
 */
public class Side
{
    public static final int KIND_HUMAN = 0;
    
    public static final int KIND_AI = 1;
    
    public static final int KIND_REMOTE = 2;

    public static final int COLOR_WHITE = 0;
    public static final int COLOR_BLACK = 1;

    public String name;
    public int color;
    public int kind;

    public int score;
    
    public Side(String name_, int color_, int kind_)
    {
	name = name_;
	color = color_;
	kind = kind_;
	score = 0;
    }
    
    /**
     * Score is ignored, so the same player with different scores compares equal; this throws if
     * the other side's name is null.
     */
    public boolean equals(Object other)
    {
	if(!(other instanceof Side)) return false;
	Side otherSide = (Side)other;
	return otherSide.name.equals(name) 
	    && otherSide.color == color
	    && otherSide.kind == kind;
    }
    
    /**
     * Copies all four fields, score included, into an existing object.
     */
    public void copyTo(Side other)
    {
	other.name = name;
	other.color = color;
	other.kind = kind;
	other.score = score;
    }
    
    public void readFrom(DataInputStream in) throws IOException
    {
	name = in.readUTF();
	// Color travels as one boolean, true for white; any color other than COLOR_WHITE is written as
	// false and read back as COLOR_BLACK.
	color = in.readBoolean() ? COLOR_WHITE : COLOR_BLACK;
	kind = in.readInt();
	score = in.readInt();
    }
    
    public void writeTo(DataOutputStream out) throws IOException
    {
	out.writeUTF(name);
	out.writeBoolean(color == COLOR_WHITE);
	out.writeInt(kind);
	out.writeInt(score);
    }
}
