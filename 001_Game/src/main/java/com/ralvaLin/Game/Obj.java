/*
 * Holds one sprite: its image type, position, per-frame speed and a status code that Main uses to
 * mark it free, active or hit. The images load once for all objects, and type n draws image n - 1.
 * Width and height follow the current image, so Main's overlap tests match what is drawn. move()
 * advances free-moving objects and retires any that leave their bounds, while move(boolean) steps
 * the boat sideways and keeps it fully inside the game area.
 */
package com.ralvaLin.Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Obj {
    /**
     * Shared images for types 1 to 7, loaded from the resources /1.png to /7.png when the class is
     * first used.
     */
    final static Image[] imgs = new Image[7];
    static {
        try {
            for( int i = 0; i < imgs.length; i++ ){
                imgs[i] = Image.createImage("/"+(i+1)+".png" );
            }
        } catch ( Exception e ){ }
    }
    
    byte type;
    
    int x;
    int y;
    
    byte xs;
    byte ys;

    /**
     * Image sizes are kept as bytes, so each image must be under 128 pixels on each side.
     */
    byte width;
    byte height;
    // 0 = inactive, 1 = active, 2 = hit
    byte status;

    public Obj( byte type ){
        this.type = type;   
        width = (byte) imgs[this.type-1].getWidth();
        height = (byte)imgs[this.type-1].getHeight();
    }
	public byte checkStatus() {
		return status;
	}
	public byte getHeight() {
		return height;
	}
	public byte getType() {
		return type;
	}
	public byte getWidth() {
		return width;
	}
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
    /**
     * Moves one frame. x may go one game width past either side, so subs can start off-screen; y
     * must stay between the surface line 10 and the bottom 63. Leaving these bounds clamps the
     * position and sets status 0.
     */
    public void move(){
        x += xs;
        y += ys;
        if( x > (Main.WIDTH*2) ){
            x =  (Main.WIDTH*2);
            status = 0;
        }
        if(  (x+width) < -Main.WIDTH ){
            x = -Main.WIDTH;
            status = 0;
        }
        if ( (y+height) > Main.HEIGHT ){
            y = Main.HEIGHT;
            status = 0;
        }
        if ( y < 10 ){
            y = 10;
            status = 0;
        }
    }
    public void move( boolean forward ){
        int sign = -1;
        if ( forward ){
            sign = 1;
        }
        
        // e.g. with speed 4 and x at 2, a left step gives -2, which the check below clamps to 0.
        x = x + (sign*xs);
        if ( (x+width) > Main.WIDTH ){
            x = Main.WIDTH - width;
        }
        if ( x < 0 ){
            x = 0;
        }
    }
    public void paint( Graphics g ){
        g.drawImage( imgs[type-1], x, y, Graphics.TOP | Graphics.LEFT );
    }
    public void setPos( int x, int y ){
        this.x = x;
        this.y = y;
    }

    public void setSpeed( byte xs, byte ys ){
        this.xs = xs;
        this.ys = ys;
    }
	public void setStatus( byte status ) {
		this.status = status;
	}
    
	public void setType(byte type) {
		this.type = type;
    	// The size is re-read from the new image so that overlap tests use what is now drawn.
    	width = (byte) imgs[this.type-1].getWidth();
        height = (byte)imgs[this.type-1].getHeight();
	}
	public void setX(int x) {
		this.x = x;
	}
	public void setY(int y) {
		this.y = y;
	}
}
