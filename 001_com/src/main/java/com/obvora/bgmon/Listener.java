/*
 * Callback through which an implementer receives one int value.
 */
package com.obvora.bgmon;

public interface Listener 
{
	public void onValue(int value);
}
