/*
 * Wraps one string, so adapters display its data field through toString().
 */
package com.mirovel.view;

public class CustemObject
{
	public String data = "";
    @Override
    public String toString()
    {
        return data;
    }
}
