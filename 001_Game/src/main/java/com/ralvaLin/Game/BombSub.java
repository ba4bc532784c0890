/*
 * Starts the game when the MIDlet starts: builds a Main canvas, which runs its own frame thread,
 * and puts it on the display.
 */
package com.ralvaLin.Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BombSub extends MIDlet {
	

    Main main;
    
    public BombSub() {
   }
    
    public void startApp() {
        main = new Main(this);
        Display.getDisplay(this).setCurrent(main);
    }    
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
    }
}
