/*
 * MIDlet entry point: on start it makes Main the current screen and starts its thread, and it
 * stops that thread when paused or destroyed.
 */
package com.ralvaLin.Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class SuperFrog extends MIDlet {

  Main main = new Main(this);

  public SuperFrog() {
  }

  public void destroyApp(boolean flag) {
    if (main != null) {
      main.stopThread();
    }
  }

  public void pauseApp() {
    if (main != null) {
      main.stopThread();
    }
  }

  public void startApp() {
    Display.getDisplay(this).setCurrent(main);
    main.startThread();
  }
}
