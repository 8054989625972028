/*
 * Maps each color constant to an Android color resource ID through a lookup table built once and
 * then reused. The enum's ordinal is the index into that table. Both getColorId and random check
 * whether the table exists and fill it through loadIds on first use, so either can be called
 * first. random draws from the same table but never returns the ID for Black.
 */
package com.bravevio.easy.calendar.utils;

import com.bravevio.easy.calendar.R;

import java.util.Vector;

public enum EasyColors 
{		
	DarkSeaGreen,LightSteelBlue,BurlyWood,LightRed,Silver,Lavender,Green,IndianRed,DarkGreen,
	Bisque,Black,WhiteSmoke,	LightCoral,
	PaleVioletRed,LightGrey,LightSkyBlue,White,Coral,DarkSalmon,HotPink,LightPink,MistyRose,
	Pink,Red,Salmon,Violet,VeryLightPink,SoftPink,GumPink,BackgroundPink,VeryLightCoral,BrightRed,DarkGray,
	Green0,Green1,Green2,Green3, Green4,Green5,Green6,
	Blue	,Blue0	,	Blue1,Blue2,Blue3,	Blue4	,	Blue5	,	Blue6	,
	Brown	,Brown0	, Brown1,Brown2,Brown3, Brown4,Brown5,Brown6    ,Brown7,
	Gray,Gray0,Gray1,Gray2,Gray3, Gray4,Gray5,Gray6    ,Gray7
	;
	
	/**
	 * Returns the resource ID at the color's ordinal; for example Green0 has ordinal 33, so it
	 * reads entry 33 of the table.
	 */
	public static int getColorId( EasyColors color )
	{
		if(IDs ==null)
		{
			loadIds();
		}
		// A null color throws a NullPointerException here.
		return IDs.get( color.ordinal() );
	}
	/**
	 * Holds one resource ID per constant, in ordinal order; it stays null until the first
	 * getColorId or random call.
	 */
	private static Vector<Integer> IDs = null;
	/**
	 * Fills the table by walking values() in declaration order, adding one ID per constant so that
	 * entry i belongs to ordinal i.
	 */
	private static void loadIds()
	{
		IDs = new Vector<Integer>( );
		for (EasyColors color : EasyColors.values() ) 
		{
			// Every constant needs its own case: a constant with no case would add nothing, and
			// every later ordinal would then read its neighbour's ID.
			switch( color )
			{
			case DarkSeaGreen:IDs.add( R.color.DarkSeaGreen );break;
			case LightSteelBlue:IDs.add( R.color.LightSteelBlue );break;
			case BurlyWood:IDs.add( R.color.BurlyWood );break;
			case LightRed:IDs.add( R.color.LightRed );break;
			case Silver:IDs.add( R.color.Silver );break;
			case Lavender:IDs.add( R.color.Lavender );break;
			case Green:IDs.add( R.color.Green );break;
			case IndianRed:IDs.add( R.color.IndianRed );break;
			case DarkGreen:IDs.add( R.color.DarkGreen );break;
			case Bisque:IDs.add( R.color.Bisque );break;
			case Black:IDs.add( R.color.Black );break;
			case WhiteSmoke:IDs.add( R.color.WhiteSmoke );break;
			case LightCoral:IDs.add( R.color.LightCoral );break;
			case PaleVioletRed:IDs.add( R.color.PaleVioletRed );break;
			case LightGrey:IDs.add( R.color.LightGrey );break;
			case LightSkyBlue:IDs.add( R.color.LightSkyBlue );break;
			case White:IDs.add( R.color.White );break;
			case Coral:IDs.add( R.color.Coral );break;
			case DarkSalmon:IDs.add( R.color.DarkSalmon );break;
			case HotPink:IDs.add( R.color.HotPink );break;
			case LightPink:IDs.add( R.color.LightPink );break;
			case MistyRose:IDs.add( R.color.MistyRose );break;
			case Pink:IDs.add( R.color.Pink );break;
			case Red:IDs.add( R.color.Red );break;
			case Salmon:IDs.add( R.color.Salmon );break;
			case Violet:IDs.add( R.color.Violet );break;
			case VeryLightPink:IDs.add( R.color.VeryLightPink );break;
			case SoftPink:IDs.add( R.color.SoftPink );break;
			case GumPink:IDs.add( R.color.GumPink );break;
			case BackgroundPink:IDs.add( R.color.BackgroundPink );break;
			case VeryLightCoral:IDs.add( R.color.VeryLightCoral );break;
			case BrightRed:IDs.add( R.color.BrightRed );break;
			case DarkGray:
				IDs.add( R.color.DarkGray );break;
			// Gray is stored as the MGray resource, not a resource named Gray.
			case Gray:
				IDs.add( R.color.MGray );
				break;
			case Gray0:
				IDs.add( R.color.Gray0 );
				break;
			case Gray1:
				IDs.add( R.color.Gray1 );
				break;
			case Gray2:
				IDs.add( R.color.Gray2 );
				break;
			case Gray3:
				IDs.add( R.color.Gray3 );
				break;
			case Gray4:
				IDs.add( R.color.Gray4 );
				break;
			case Gray5:
				IDs.add( R.color.Gray5 );
				break;
			case Gray6:
				IDs.add( R.color.Gray6 );
				break;
			case Gray7:
				IDs.add( R.color.Gray7 );
				break;
			case Brown:
				IDs.add( R.color.Brown );
				break;
			case Brown0:
				IDs.add( R.color.Brown0 );
				break;
			case Brown1:
				IDs.add( R.color.Brown1 );
				break;
			case Brown2:
				IDs.add( R.color.Brown2 );
				break;				
			case Brown3:
				IDs.add( R.color.Brown3 );
				break;
			case Brown4:
				IDs.add( R.color.Brown4 );
				break;
			case Brown5:
				IDs.add( R.color.Brown5 );
				break;
			case Brown6:
				IDs.add( R.color.Brown6 );
				break;
			case Brown7:
				IDs.add( R.color.Brown7 );
				break;
			case Blue:
				IDs.add( R.color.Blue );
				break;
			case Blue0:
				IDs.add( R.color.Blue0 );
				break;
			case Blue1:
				IDs.add( R.color.Blue1 );
				break;
			case Blue2:
				IDs.add( R.color.Blue2 );
				break;				
			case Blue3:
				IDs.add( R.color.Blue3 );
				break;
			case Blue4:
				IDs.add( R.color.Blue4 );
				break;
			case Blue5:
				IDs.add( R.color.Blue5 );
				break;
			case Blue6:
				IDs.add( R.color.Blue6 );
				break;	
			case Green0:
				IDs.add( R.color.Green0 );
				break;
			case Green1:
				IDs.add( R.color.Green1 );
				break;
			case Green2:
				IDs.add( R.color.Green2 );
				break;				
			case Green3:
				IDs.add( R.color.Green3 );
				break;
			case Green4:
				IDs.add( R.color.Green4 );
				break;
			case Green5:
				IDs.add( R.color.Green5 );
				break;
			case Green6:
				IDs.add( R.color.Green6 );
				break;
			
			}
		}
	}
	/**
	 * Returns a random color resource ID from the full table of 66 entries.
	 */
	public static Integer random()
	{
		if(IDs ==null)
		{
			loadIds();
		}
		// Math.random() is below 1, so the index runs from 0 to size-1; for example 0.5 × 66 gives
		// index 33.
		Integer ret =  IDs.get( (int)(Math.random()*IDs.size()) );
		// Black is replaced with Brown1, so Brown1 is returned for 2 of the 66 indices.
		if( ret.equals( R.color.Black ))
		{
			ret = R.color.Brown1;
		}
		return ret;
	}
}
