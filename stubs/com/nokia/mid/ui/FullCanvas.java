package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI API's full-screen canvas, which no registry serves: a MIDP 2 Canvas
 * that puts itself in full-screen mode, so the game gets the whole screen and the soft keys reach
 * keyPressed as -6 and -7.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
