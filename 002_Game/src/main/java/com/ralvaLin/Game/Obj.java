/*
 * Describes one game sprite: a type code picks a fixed-size cell in the shared sheet /o.png, and
 * position plus speed decide where it is drawn. Both constructors resolve a type code through
 * setObjByType, which sets width, height and the cell offset. setInitPos records the start point
 * that resetPos restores. move and moveFrogX shift x on each call, and paint draws the cell at x,
 * y.
 */
package com.ralvaLin.Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Obj {

  private int type;
  private int x;
  private int y;
  private int initX;
  private int initY;
  private int spriteX;
  private int spriteY;
  private int width;
  private int height;
  private int speed;
  /**
   * Shared by every instance and loaded once; it stays null if loading fails, since the exception
   * below is ignored.
   */
  private static Image image;

  static {
    try {
      image = Image.createImage("/o.png");
    } catch (Exception e) {
    }
  }

  /**
   * A code outside every range in setObjByType leaves width, height and the sprite offsets at
   * zero.
   */
  public Obj(int type) {
    this.type = type;
    setObjByType(this.type);
  }

  public Obj(int type, boolean dir, int speed) {
    // Map the base type and direction to the sprite type (even codes face the positive direction)
    int objType = 0;
    // Base types outside 1 to 16 keep objType at 0, which setObjByType matches nowhere, so the
    // object has zero size.
    if (dir) {
      switch (type) {
      case 1:
        objType = 112;
        break;
      case 2:
        objType = 114;
        break;
      case 3:
        objType = 116;
        break;
      case 4:
        objType = 118;
        break;
      case 5:
        objType = 122;
        break;
      case 6:
        objType = 124;
        break;
      case 7:
        objType = 126;
        break;
      case 8:
        objType = 128;
        break;
      case 9:
        objType = 132;
        break;
      case 10:
        objType = 134;
        break;
      case 11:
        objType = 136;
        break;
      case 12:
        objType = 138;
        break;
      case 13:
        objType = 142;
        break;
      case 14:
        objType = 144;
        break;
      case 15:
        objType = 146;
        break;
      case 16:
        objType = 148;
        break;
      }
    } else {
      switch (type) {
      case 1:
        objType = 111;
        break;
      case 2:
        objType = 113;
        break;
      case 3:
        objType = 115;
        break;
      case 4:
        objType = 117;
        break;
      case 5:
        objType = 121;
        break;
      case 6:
        objType = 123;
        break;
      case 7:
        objType = 125;
        break;
      case 8:
        objType = 127;
        break;
      case 9:
        objType = 131;
        break;
      case 10:
        objType = 133;
        break;
      case 11:
        objType = 135;
        break;
      case 12:
        objType = 137;
        break;
      case 13:
        objType = 141;
        break;
      case 14:
        objType = 143;
        break;
      case 15:
        objType = 145;
        break;
      case 16:
        objType = 147;
        break;
      }
    }
    // A negative direction negates speed, so speed 3 with dir false gives -3, and move then lowers
    // x by 3 each call.
    this.speed = dir ? speed : -1 * speed;
    setObjByType(objType);
  }

  public int getHeight() {
    return height;
  }

  public int getSpeed() {
    return speed;
  }

  public int getType() {
    return type;
  }

  public int getWidth() {
    return width;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public void move() {
    x += speed;
  }

  public void moveFrogX(int x) {
    this.x += x;
  }

  /**
   * Clipping to the object's box and shifting the sheet by the cell offset shows just that cell at
   * x, y; the clip stays set on g afterwards.
   */
  public void paint(Graphics g) {
    g.setClip(x, y, width, height);
    g.drawImage(image, x - spriteX, y - spriteY, Graphics.TOP | Graphics.LEFT);
  }

  public void resetPos() {
    x = initX;
    y = initY;
  }

  public void setFrogY(int y) {
    this.y = y;
  }

  /**
   * Sets the current position and remembers it as the start point for resetPos.
   */
  public void setInitPos(int x, int y) {
    this.x = x;
    this.y = y;
    initX = x;
    initY = y;
  }

  void setObjByType(int type) {
    this.type = type;
    // Each row holds eight cells, 9 pixels tall, with rows 9 pixels apart; type 114 gives width
    // 18, spriteX (114-111)*18 = 54, spriteY 0.
    if (type >= 111 && type <= 118) {
      this.width = 18;
      this.height = 9;
      this.spriteX = (type - 111) * 18;
      this.spriteY = 0;
    } else if (type >= 121 && type <= 128) {
      this.width = 20;
      this.height = 9;
      this.spriteX = (type - 121) * 20;
      this.spriteY = 9;
    } else if (type >= 131 && type <= 138) {
      this.width = 22;
      this.height = 9;
      this.spriteX = (type - 131) * 22;
      this.spriteY = 18;
    } else if (type >= 141 && type <= 148) {
      this.width = 24;
      this.height = 9;
      this.spriteX = (type - 141) * 24;
      this.spriteY = 27;
    } else if (type >= 201 && type <= 202) {
      this.width = 8;
      this.height = 8;
      this.spriteX = (type - 201) * 8;
      this.spriteY = 36;
    } else if (type >= 203 && type <= 207) {
      this.width = 8;
      this.height = 8;
      // Cells from 203 on sit one pixel further right; type 205 gives spriteX (205-201)*8+1 = 33.
      this.spriteX = (type - 201) * 8 + 1;
      this.spriteY = 36;
    } else if (type == 208) {
      this.width = 10;
      this.height = 10;
      // Type 208 is 10 by 10, with spriteX (208-201)*8+1 = 57.
      this.spriteX = (type - 201) * 8 + 1;
      this.spriteY = 36;
    }
  }

  public void setX(int x) {
    this.x = x;
  }

  public void setY(int y) {
    this.y = y;
  }
}
