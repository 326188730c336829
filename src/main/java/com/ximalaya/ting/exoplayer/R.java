package com.ximalaya.ting.exoplayer;

public final class R
{

	private R()
	{
		//This class is not publicly instantiable
	}

}
