/*
 * Runs a small sub-bombing game on a Canvas. A background thread calls repaint() every speed
 * milliseconds, and each paint() draws one frame into a 96x63 off-screen image, then copies it
 * centred on the screen. While lives remain, play() moves the boat, bombs, subs and mines, tests
 * bomb–sub and mine–boat overlaps, and moves to the next level when enough subs sink. keyPressed()
 * steers the boat and drops bombs, and commandAction() starts games, shows the help or about
 * forms, and exits. These entry points are synchronized on the canvas, so input and menu actions
 * wait until a frame being drawn is finished.
 */
package com.ralvaLin.Game;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Main extends Canvas implements CommandListener, Runnable{
    
	//game area size
	static final int WIDTH = 96;
	/**
	 * The top 10 rows of this area are the white surface strip where the boat sits, and the water
	 * starts at y 10.
	 */
	static final int HEIGHT= 63;
	
	
	//screen size and location for game renderer 
	int nWidth;
	int nHeight;
	/**
	 * Offset that centres the game area on the screen, set once in the constructor; e.g. a 128x160
	 * screen gives x = 16, y = 48.
	 */
	int x, y;
	
	//buffer
	Image imgBack; 
	/**
	 * Each frame is drawn through gBack into imgBack and only then copied to the screen in one
	 * drawImage call.
	 */
	Graphics gBack;
	
	//game loop
	int speed = 200;
	/**
	 * Keeps run() looping, and Exit clears it. speed is the sleep between frames in milliseconds,
	 * so 200 gives about five frames a second.
	 */
	boolean bRun = true;
	Thread thread;
	
	BombSub bs;
	
	//command
    Command cmdAbout;
    Command cmdStart;
    Command cmdHelp;
    Command cmdExit;
    
    Command cmdBack;
	
	// game item declaration
    int num;
    Obj boat;
    /**
     * Five bombs are made once per game in newGame() and reused; a bomb with status 0 is free to
     * drop.
     */
    Obj[] bombs;
    /**
     * Rebuilt by init() at each level, with the count taken from the level table.
     */
    Obj[] subs;
    Obj[] mines;
    byte level = 1;
    Random rand;
    /**
     * Subs sunk in the current level; once it reaches subs.length, play() advances the level.
     */
    int hits;
    int score;
    int life = 5;
    /**
     * Horizontal sub speed in pixels per frame for the current level; play() negates it for subs
     * that start on the right.
     */
    byte subSP;
    
    /**
     * The About or Help form on display, or null while the canvas is shown; commandAction() uses
     * it to tell which screen sent a command.
     */
    Form form;
    
	byte  pass;
	
	
    public Main(BombSub bs) {
        this.bs = bs;
        nWidth  = getWidth();
        nHeight = getHeight();
        x = (nWidth - WIDTH)/2;
        y = (nHeight - HEIGHT )/2;
        
        imgBack = Image.createImage( WIDTH, HEIGHT );
        gBack = imgBack.getGraphics();
        
        cmdAbout = new Command("About", Command.ITEM, 1);
        cmdStart = new Command("Start", Command.ITEM, 2);
        cmdHelp = new Command("Help", Command.ITEM, 3);
        cmdExit = new Command("Exit", Command.EXIT, 1);
        cmdBack = new Command("Back", Command.BACK, 1);
        addCommand( cmdAbout );
        addCommand( cmdStart );
        addCommand( cmdHelp );
        addCommand( cmdExit );
        setCommandListener(this);
        
        rand = new Random();
        // newGame() must run before the thread starts, because the first repaint leads to play(),
        // which reads boat, bombs, subs and mines.
        newGame();

        thread = new Thread( this );
        thread.start();
        
    }
    
    
    public synchronized void commandAction(Command c, Displayable s) {
        // Class.isInstance(null) is false, so while no form is open every command takes the else
        // branch; with a form shown, only Back is acted on.
        if(s.getClass().isInstance(form)){
            if ( c == cmdBack ){
                form = null;
                Display.getDisplay( bs ).setCurrent( this );
            } 
        } else {
            if ( c == cmdExit ){
                // Clearing bRun lets run() leave its loop after its current sleep.
                bRun = false;
                bs.destroyApp(false);
                bs.notifyDestroyed();
            } else if ( c == cmdStart ){
                newGame();
            } else if ( c == cmdAbout ){
                form = new Form("");
                form.addCommand( cmdBack );
                form.setCommandListener( this );
                form.setTitle( "About" );
                form.append(
                    "BombSub is a game developed by Pixelworks" +
                    " for java enabled mobile phone. " + 
                    "\rYou can send Email to support@pixelworks.example or visit www.pixelworks.example" +
                    " for more information about it and the other games."
                     );
                Display.getDisplay( bs ).setCurrent( form );
            } else if ( c == cmdHelp ){
                form = new Form("");
                form.addCommand( cmdBack );
                form.setCommandListener( this );
                form.setTitle( "Help" );
                form.append(
                    "Your goal is move the warship, avoid the mines and bomb more subs!" +
                    " \rLeft,Right Button to move; Down,Fire Button to put bomb!"
                     );
                Display.getDisplay( bs ).setCurrent( form );
            } 
        }
    }
    
    /**
     * Builds the subs and mines for the current level from a fixed table and resets hits; the
     * boat, bombs, score and lives are left alone. Level 10, reached after level 9 is cleared,
     * wraps back to 1. New objects start with status 0, so play() places each sub on the next
     * frame, and mines wait until a sub releases them.
     */
    public synchronized void init(){
        subs = null;
        mines = null;
        hits = 0;
        if ( level > 9 ){
            level = 1;
        }
        int num_sub;
        int num_mine;
        // Mine vertical speed is negative because y grows downward, so mines rise toward the
        // surface at y 10.
        int speed_mine;
        switch( level ){
        case 1:
            num_sub = 4;
            num_mine = 4;
            speed_mine = -1;
            subSP = 2; 
            break;
        case 2:
            num_sub = 4;
            num_mine = 6;
            speed_mine = -1;
            subSP = 2; 
            break;
        case 3:
            num_sub = 6;
            num_mine = 6;
            speed_mine = -1;
            subSP = 2; 
            break;
        case 4:
            num_sub = 6;
            num_mine = 8;
            speed_mine = -2;
            subSP = 2; 
            break;
        case 5:
            num_sub = 8;
            num_mine = 6;
            speed_mine = -2;
            subSP = 2; 
            break;
        case 6:
            num_sub = 8;
            num_mine = 8;
            speed_mine = -2;
            subSP = 2; 
            break;
        case 7:
            num_sub = 8;
            num_mine = 10;
            speed_mine = -2;
            subSP = 3; 
            break;
        case 8:
            num_sub = 10;
            num_mine = 8;
            speed_mine = -2;
            subSP = 3; 
            break;
        case 9:
            num_sub = 10;
            num_mine = 10;
            speed_mine = -2;
            subSP = 3; 
            break;
        default:
            num_sub = 4;
            num_mine = 4;
            speed_mine = -1;
            subSP = 2; 
            break;
        }
        
        subs = new Obj[num_sub];
        for ( int i = 0; i < subs.length; i++ ){
            subs[i] = new Obj( (byte)4 );
        }
        
        mines = new Obj[num_mine];
        for ( int i = 0; i < mines.length; i++ ){
            mines[i] = new Obj( (byte)3 );
            mines[i].setSpeed( (byte)0, (byte)speed_mine );
        }
        
        
    }

    
    /**
     * Works on game actions, not raw key codes. LEFT and RIGHT step the boat by its speed of 4
     * pixels. FIRE and DOWN drop only the first free bomb, from the boat's centre at the surface
     * line, so at most five bombs fall at once and extra presses do nothing.
     */
    public synchronized void keyPressed( int keyCode ){
        int	action = getGameAction( keyCode );

        switch ( action ) {
            case LEFT:
                boat.move( false );
                break;
            case RIGHT:
                boat.move( true );
                break;
            case FIRE:
            case DOWN:
                for ( int i = 0; i < bombs.length; i ++ ){
                    if ( bombs[i].checkStatus() == 0 ){
                        bombs[i].setPos( (boat.getX()+boat.getWidth()/2), 10 );
                        bombs[i].setStatus( (byte)1 );
                        break;
                    }
                }
                break;
        }
    }
    

 
    /**
     * Resets score, lives and level and rebuilds the boat and bombs, then init() builds level 1's
     * subs and mines. The boat starts at (5, 0) on the surface strip, and bombs fall 2 pixels per
     * frame.
     */
    public synchronized void newGame(){
        boat = null;
        bombs = null;
        
        score = 0;
        life = 5;
        level = 1;

        boat = new Obj( (byte)1 );
        boat.setPos( 5, 0 );
        boat.setSpeed( (byte)4, (byte)0 );
        
        bombs = new Obj[5];
        for ( int i = 0; i < bombs.length; i++ ){
            bombs[i] = new Obj( (byte)2 );
            bombs[i].setSpeed( (byte)0, (byte)2 );
        }
        init();
    }
    
    /**
     * Clears the whole screen to black and fills the game area with water and a 10-pixel white
     * surface. It then plays one frame, or shows the final score once lives reach 0; that end
     * screen stays until Start calls newGame().
     */
    public synchronized void  paint( Graphics g ) {
        
        g.setColor( 0 );
        g.fillRect( 0, 0, nWidth, nHeight );
         
        gBack.setColor( 111, 111, 255);
        gBack.fillRect( 0, 0, WIDTH, HEIGHT);

        gBack.setColor( 255,255,255 );
        gBack.fillRect( 0, 0, WIDTH, 10 );
     
        if ( life > 0 ){
            play( gBack );
        } else {
            gBack.drawString( "Game Over", 20, 15, Graphics.TOP | Graphics.LEFT  );
            gBack.drawString( "Demo Version", 10, 30, Graphics.TOP | Graphics.LEFT  );
            gBack.drawString( ( "Score: "+score), 15, 45, Graphics.TOP | Graphics.LEFT  );
        }
 
        g.drawImage( imgBack, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Advances the game one frame. Objects are painted before the collision tests, so a hit marked
     * with status 2 shows on the next frame, when its hit image is drawn once and the object is
     * reset.
     */
    public synchronized void play( Graphics g ){
        //boat
        byte status = 0;
       
        boat.paint( g );
        status = boat.checkStatus();
        // Status 2 comes from a mine hit on the previous frame: the boat returns to its start with
        // its normal image while lives remain.
        if ( status == 2 ){
            if ( life > 0 ){
                boat.setStatus( (byte)1 );
                boat.setType( (byte)1 );
                boat.setPos( 5, 0 );
            } else {
                boat.setStatus( (byte)0 );
            }
        }
         
        int m = 0;        
        int n = 0;        
 
        for ( int i = 0; i < bombs.length; i++ ){
            status = bombs[i].checkStatus();
            if ( status != 0 ){
                bombs[i].move();
                bombs[i].paint(g);
                // A bomb that hit a sub moves and is drawn once more with the hit image, then is
                // freed and gets its bomb image back; a bomb falling past the bottom is freed by
                // move().
                if ( status == 2 ){
                    bombs[i].setStatus( (byte)0 );
                    bombs[i].setType( (byte)2 );
                }
            }
        }
        
    
        for ( int i = 0; i < subs.length; i++ ){
            status = subs[i].checkStatus();
            if ( status!= 0 ){
                subs[i].move();
                subs[i].paint( g );
                
                // nextInt() is non-negative about half the time, so each active sub tries to
                // release a mine on roughly every other frame, at its centre and depth. It takes
                // the first free mine, and nothing happens when all mines are out.
                if ( rand.nextInt() >= 0 ){
                    for ( int j = 0; j < mines.length; j++){
                        if ( mines[j].checkStatus() == 0){
                            mines[j].setPos( (subs[i].getX()+subs[i].getWidth()/2), subs[i].getY() );
                            mines[j].setStatus( (byte)1 );
                            break;
                        }
                    } 
                }
                if ( status == 2 ){
                    subs[i].setStatus( (byte)0 );
                }

            } else {
                // A free sub respawns at once off a randomly chosen side: type 5 moving right from
                // the left, or type 4 moving left from the right.
                int subX = 0;
                int subY = 0;
                
                if ( rand.nextInt()  >= 0){
                    subs[i].setType( (byte)5 );
                    subs[i].setSpeed( subSP, (byte)0 );
                    // Example: r % 96 lies in -95..95, so subX lies in -96..-1, just off the left
                    // edge; the other branch gives 96..191, off the right edge. Both lie inside
                    // the bounds Obj.move() keeps, so the sub is not retired on its first step.
                    subX = Math.abs(rand.nextInt() % WIDTH  ) - WIDTH;
                } else {
                    subs[i].setType( (byte)4 );
                    subs[i].setSpeed( (byte)(-1*subSP), (byte)0 );
                    subX = Math.abs(rand.nextInt() % WIDTH  ) + WIDTH;
                }
                // HEIGHT - 25 is 38, so subY lies in 15..52, below the surface and above the
                // bottom.
                subY = (15 + Math.abs(rand.nextInt()%(HEIGHT-25)));
                subs[i].setPos( subX, subY );
                subs[i].setStatus( (byte)1 );
            }
        }
        
        for ( int i = 0; i < mines.length; i++ ){
            status = mines[i].checkStatus(); 
            if ( status != 0 ){
                mines[i].move();
                mines[i].paint( g ); 
                // Mines get the same one-frame hit display as bombs; a mine that rises above the
                // surface line is freed by move().
                if ( status == 2 ){
                    mines[i].setStatus( (byte)0 );
                    mines[i].setType( (byte)3 );
                }
            } 
        }
 
        for ( m = 0; m < bombs.length; m++){
            status = bombs[m].checkStatus();
            if ( status == 1 ){
                for ( n = 0; n < subs.length; n++){
                    status = subs[n].checkStatus();
                    if ( status ==  1 ){
                        int x1 = bombs[m].getX();
                        int y1 = bombs[m].getY();
                        int x2 = subs[n].getX();
                        int y2 = subs[n].getY();
                        // Inclusive box overlap using the current image sizes. Each hit scores 200
                        // plus ten per level, e.g. 230 on level 3. Only subs still at status 1 are
                        // tested, so a sub already hit this frame is not scored twice.
                        if ((x1 + bombs[m].getWidth()) >= x2 &&
                             x1  <= (x2+subs[n].getWidth()) && 
                            (y1+bombs[m].getHeight())>=y2 &&
                             y1 <= (y2+subs[n].getHeight() )
                        ){
                            bombs[m].setType( (byte)6 );
                            subs[n].setType( (byte)6 );
                            bombs[m].setStatus( (byte) 2 );
                            subs[n].setStatus( (byte) 2 );
                            score += 200 + level*10;
                            hits++;
                        }
                    }
                }
            }
       }
        

        for ( int j = 0; j < mines.length; j++ ){
            if ( mines[j].checkStatus() == 1 ){
                // move() frees a mine whose step takes it above y 10, so only a mine stopped
                // exactly on the surface line is still active here. The test then needs only
                // horizontal overlap with the boat, with strict bounds.
                if ( mines[j].getY() <= 10 ){
                    int mineX = mines[j].getX();
                    int boatX = boat.getX();
                    if (( mineX + mines[j].getWidth()) > boatX && mineX < (boatX + boat.getWidth())){
                        mines[j].setType( (byte)6 );
                        mines[j].setStatus( (byte)2 );
                        boat.setType( (byte)7 );
                        boat.setStatus( (byte)2 );
                        // The boat keeps its hit image until the next frame resets it; when this
                        // takes the last life, paint() switches to the end screen instead.
                        life--;
                    }
                }
            }
        }
        // The level's subs all sunk: the next level is built after the loops, not inside them.
        if ( hits >= subs.length ){
            level++;
            // init() replaces the subs and mines, so mines still in flight vanish, while bombs
            // carry over.
            init();
        }
           
    }
    
    
    /**
     * Sleeps speed milliseconds, then asks for a repaint, which the system serves later by calling
     * paint(); an interrupt or Exit ends the loop.
     */
    public void run() {

        while( bRun ) {
            try {
                Thread.sleep( speed );
            } catch ( InterruptedException  ie ){
                break;
            }
            repaint();
        }
        
        return;
    }
}
