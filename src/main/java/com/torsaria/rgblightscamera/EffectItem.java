/*
 * Plain data holder read by the renderer and the gallery adapter.
 */
package com.torsaria.rgblightscamera;

/** An effect of the gallery: its icon, its title and its fragment shader */
public class EffectItem
{
	public int iconRes;
	public String title;
	public String shaderSource;
}
