/*
 * Stand-in for Nokia's DirectGraphics, which MicroEmulator lacks and no registry serves.
 * Only the member the game calls: an ARGB colour for the next fills of the wrapped Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

import org.microemu.device.j2se.J2SEDisplayGraphics;

public class DirectGraphics {
	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	/** Sets the colour with its alpha, so the next fill of the Graphics blends. */
	public void setARGBColor(int argb) {
		graphics.setColor(argb);
		if (graphics instanceof J2SEDisplayGraphics) {
			// MicroEmulator fills through its java.awt.Graphics2D, which keeps the alpha
			((J2SEDisplayGraphics) graphics).getGraphics().setColor(new java.awt.Color(argb, true));
		}
	}
}
