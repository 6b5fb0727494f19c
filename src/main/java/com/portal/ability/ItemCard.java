/*
 * Public data holder for a card's image resource, texts, id, colors and title font.
 */
package com.portal.ability;

import android.graphics.Color;
import android.graphics.Typeface;

public class ItemCard {
	public int resImage;
	public String title;
	public String subTitle;
	public int id;
	public Color colorTitle;
	public Color colorSubTitle;
	public Typeface fontTitles;
}
