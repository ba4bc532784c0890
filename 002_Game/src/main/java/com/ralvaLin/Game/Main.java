/*
 * Runs a frog road-crossing game on a 120 by 160 area, drawn into an offscreen buffer. A
 * background thread started by startThread wakes every frameDelay ms, moves the car lanes, updates
 * the blocked holes and the bonus items on their own loop counters, checks collisions, and asks
 * for a repaint. Keys move the frog through eight rows (rowY) or sideways by moveStep; pressing Up
 * on the top row lands it in a free hole, and filling all five holes advances the level and
 * rerolls the lanes from levelConfig. Lives, score, slotState and the pause flags are shared
 * between the loop, key events and painting, which is why most methods synchronize on this object.
 * The best score is kept as decimal text in record 1 of a RecordStore, and play begins only once
 * key -21 runs startGame.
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
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Acts as the drawing surface, as the listener for its own option list and info forms, and as the
 * Runnable behind the game loop.
 */
public class Main extends Canvas implements CommandListener,Runnable
{     
      //是否限制2个级，用于试玩
      private boolean limitLevels = false; 
  
      //选项四个菜单,主界面帮助,暂停帮助
      private Form infoForm;
      /**
       * Built anew each time key -20 is pressed and set back to null when the menu closes;
       * commandAction ignores every command while it is null.
       */
      private List menuList;
      private Command backCommand;
      private Command selectCommand;
      private String helpLabel = "Help";
      private String aboutLabel = "About";
      private String highScoreLabel = "High Score";
      private String backLabel = "Back";
      private String exitLabel = "Exit";
      private String newGameLabel = "New Game";
      private String optionLabel = "Option";
      private String selectLabel = "Select";            
      /**
       * Text shown on the Help form opened from the option list.
       */
      private String taskText = "Task: Control the frog,go through the road and enter the hole in 30 seconds,Control method: 2-Up; 8-Down; 4-Left; 6-Right; 5-Pause.";
      private String aboutText = "SuperFrog(1.2 Version) is a java game for mobilephone developed by Example Studio.If you have any question or want to know more information,please visit www.examplestudio.example,or send email to support@examplestudio.example";
      /**
       * Shown on the High Score form, followed directly by the number from loadHighScore.
       */
      private String highScorePrefix = "The Hight Socre:";
      
      private Random random;
      private SuperFrog midlet;      
      /**
       * paint draws each frame into this image through bufferGraphics and then copies it to the
       * screen with one drawImage.
       */
      private Image buffer;
      private Graphics bufferGraphics;
            
      //图片
      private Image backgroundImage;
      private Image spriteImage;
      
      //状态
      private boolean running = true;
      private boolean started = false;
      private boolean gameOver = false;
      /**
       * While true, run skips every game update and paint draws the overlay in place of the frog,
       * cars and time bar; setOverlay toggles it and startGame clears it.
       */
      private boolean paused = false;    //true-显示浮层
      /**
       * Records whether opening the option list did the pausing, so that Back undoes only a pause
       * it made.
       */
      private boolean menuPaused = false; //true-选项菜单打开时暂停了游戏
      
      //每次循环的延迟(ms)，loopsPerSecond为每秒的循环数
      private int frameDelay = 200;
      /**
       * Must agree with frameDelay (1000 / 200 = 5), because the time bar converts loop counts to
       * seconds with it.
       */
      private int loopsPerSecond = 5;
      
      //进程
      private Thread gameThread;
      
      //对象
      private Obj[][] lanes; //车道数组
      /**
       * Null after game over, and every method that uses the frog checks for null before touching
       * it.
       */
      private Obj player; //青蛙
      private int areaX = 0; //区域左上角坐标
      private int areaY = 0;
      private int areaWidth = 120; //宽度
      private int areaHeight = 160;
      private int bgX = areaX;
      private int bgY = areaY;
      //背景图大小
      private int bgWidth = 120;
      private int bgHeight = 160;
      private int spawnOffset = areaX; //偏移量
      private int laneCount = 6;       //中间的车行道数
      /**
       * Filled in the constructor with the y coordinate of each of the six car lanes.
       */
      private int[] laneY;            //车道Y坐标
      private int rowHeight = 13;     //每一排的高度
      private int clipWidth;          //裁剪宽度
      
      //行走路线
      private int[] rowY;             //从顶到底的Y坐标
      /**
       * Y of the safe middle bank, used as row 3 of rowY.
       */
      private int midRowY = 72;       //中间岸边的Y坐标
      private int startX = 56;        //起点坐标
      private int startY = 122; 
      private int playerX;            //蛙当前位置
      private int playerY;
      /**
       * Index into rowY: rows 0 to 2 lie on lanes 0 to 2, row 3 is the bank, rows 4 to 6 lie on
       * lanes 3 to 5, and row 7 is the start.
       */
      private int currentRow = 7;     //当前行，对应rowY，7为起点，3为中间岸边，其余为车道
      private int playerW = 8;        //8*8 点的图片
      private int playerH = 8;
      private int moveStep = 4;       //行走步长
      
      //右上角关卡数字
      private int levelX = 110;
      private int levelY = 5;
      //时间
      private int timeUsed;
      
      //虫
      private Obj[] items;
      /**
       * Number of bonus items that exist at once; they are created once in the constructor and
       * then reused.
       */
      private int itemCount = 3;
      //虫坐标
      private int itemResetX = 130;
      private int itemResetY = 170;
      //虫宽高
      private int itemW = 8;
      private int itemH = 8;
      //虫生成出现的范围
      private int spawnMinX = areaX;
      /**
       * 0 + 120 - 8 = 112, so a spawned item always fits inside the area horizontally.
       */
      private int spawnMaxX = areaX + areaWidth - itemW;
      private int spawnMinY = 31;    
      /**
       * 129 - 8 = 121, so items appear only between y 31 and 121.
       */
      private int spawnMaxY = 129 - itemH;     
      private int bonusScore = 300;  //捕获虫加分
      private int itemTimer;             //虫计时器
      /**
       * run calls shuffleItems once the counter exceeds this value, so it fires every 31 loops.
       */
      private int itemInterval = 30;     //虫的刷新间隔（循环次数）
      
      //底部时间条
      private int timerX = areaX;
      private int timerY = 138;
      private int timerMaxW = areaWidth;
      private int timerH = 6;
      private int timerSrcX = 0;         //剩余时间的图片
      private int timerSrcY = 63;
      private int timerSrc2X = 0;        //已用时间的图片
      private int timerSrc2Y = 69;

      //计分
      private int scoreX = 37;
      private int scoreY = 5;
      private int spareA; //预留项
      private int spareB;
      /**
       * Five digits, which is why paintScore caps the score at 99999.
       */
      private int scoreDigits = 5;  //数字总个数
      private int digitW = 7;       //数字的宽度
      private int digitH = 7;
      private int digitGap = 1;     //数字间隔
      private int score;

      //游戏结束图片属性
      private int goX = 10;
      private int goY = 45;
      private int goSrcX = 0;
      private int goSrcY = 10;
      private int goW = 100;
      private int goH = 11;
      
      //生命
      private int lifeGap = 1;    //生命之间的间隔
      private int lifeW = 7;      //图片宽
      private int lifeH = 7;      //图片高
      /**
       * Collecting a life item at this cap gives bonusScore instead of a life.
       */
      private int maxLives = 6;   //生命上限
      private int startLives = 3; //开始生命
      private int lives = startLives;     //当前生命
      private int livesX = areaX; //最左生命的坐标
      private int livesY = 129;
      private int livesSrcX = 70;

      //终点
      private int[] slotX;
      private int slotY = 20;
      private int slotWidth = 12;
      private int slotSpare = 12; //预留项
      /**
       * How many pixels the frog's left or right edge may miss a hole's edge and still count as a
       * landing.
       */
      private int slotTolerance = 2;   //允许的位置偏差
      /**
       * One entry per hole: 0 is free, 1 is blocked for a while, 2 holds a frog that made it home.
       */
      private int[] slotState = new int[5];
      private int slotSrcX = 77;
      private int slotOffset = 1;     //蛙出现的位置
      private int slotSrcOffX = 85;   //洞口被占时的图片x坐标
      private int slotImgW = 10;      //闲置图片宽
      private int slotImgH = 10;
      /**
       * updateSlots runs when the counter exceeds this value, so every 29 loops.
       */
      private int slotInterval = 28;  //洞口状态更新间隔（循环次数）
      private int slotTimer;          //洞口计时器
      private int occupied;           //被占用的洞口数
      /**
       * The most holes that updateSlots lets stay blocked at the same time.
       */
      private int maxOccupied = 2;    //洞最大接纳
      private int score2;
      private int slotScore = 200;    //进洞加分
      private int stepScore = 9;      //向上一步加分
      private int levelScore = 500;   //完成一关加分
      
      //浮层
      private int overlayKind = 0; //1--选项 2--关卡切换 0--none
      /**
       * A level banner stays up until overlayTimer passes this value, which takes 11 paints.
       */
      private int overlayFrames = 10;
      private int overlayTimer;  //循环计数

      //暂停时的图片
      private int pauseTopX = 32;
      private int pauseTopY = 45;
      private int pauseTopSrcX = 0;
      private int pauseTopSrcY = 21;
      private int pauseTopW = 55;
      private int pauseTopH = 11;
      private int pauseBottomX = 10;
      private int pauseBottomY = 99;
      private int pauseBottomSrcX = 0;
      private int pauseBottomSrcY = 32;
      private int pauseBottomW = 99;
      private int pauseBottomH = 9;
      //关卡切换时的图片
      private int levelTopX = 13;
      private int levelTopY = 45;
      private int levelTopSrcX = 0;
      private int levelTopSrcY = 41;
      private int levelTopW = 94;
      private int levelTopH = 11;
      private int levelBottomX = 11;
      private int levelBottomY = 97;
      private int levelBottomSrcX = 0;
      private int levelBottomSrcY = 52;
      private int levelBottomW = 97;
      private int levelBottomH = 11;

      /**
       * Seconds the frog has before the time bar takes a life.
       */
      private int timeLimit = 30;
      private int timeBarW;
      
      //等级系统
      private int level = 1; 
      /**
       * Row level - 1 holds the ranges for that level; startLevel turns each min/max pair into one
       * random value for columns 0 to 3 of laneConfig, so level 1 gives each lane a car type from
       * 1 to 8 and 1 or 2 cars.
       */
      private int[][] levelConfig = {
            //每两项为一个取值范围：{类型最小,最大, 车数最小,最大, 尺寸最小,最大, 间距最小,最大}
            {1,8,1,2,1,  2,24,22},
            {1,8,1,2,1,  3,24,21}, 
            {4,12,1,3,1,  3,24,21},
            {4,12,1,3,2,  3,22,20},
            {1,12,1,3,2,  3,22,20},
            {4,16,1,3,2,  4,22,19},
            {4,16,2,3,3,  4,19,20},
            {1,16,2,3,2,  5,20,18},
            {1,16,2,3,2,  5,20,18},
          };
      //车道配置
      private int[][] laneConfig;

      /**
       * Fixes the lane, row and hole coordinates, loads both images, builds the buffer and the
       * commands, and parks the bonus items; lanes and the frog do not exist until startGame.
       */
      public Main(SuperFrog midlet)
      {
            clipWidth = areaWidth;
            //六条车道
            laneY = new int[laneCount];

            
            // 0 + 13 * 2 + 7 = 33; the lanes after it are 46 and 59, then 59 + 26 - 1 = 84 past
            // the bank, then 97 and 110.
            laneY[0] = areaY + rowHeight * 2 + 7;
            laneY[1] = laneY[0] + rowHeight;
            laneY[2] = laneY[1] + rowHeight;
            laneY[3] = laneY[2] + rowHeight + rowHeight - 1;
            laneY[4] = laneY[3] + rowHeight;
            laneY[5] = laneY[4] + rowHeight;
            
            // Copies the lane positions into the eight walking rows, putting the bank between lane
            // 2 and lane 3 and the start at the bottom.
            rowY = new int[8];
            rowY[0] = laneY[0];//0～2,4～6:车道的位置
            rowY[1] = laneY[1];
            rowY[2] = laneY[2];
            rowY[3] = midRowY;//3:岸边
            rowY[4] = laneY[3];
            rowY[5] = laneY[4];
            rowY[6] = laneY[5];
            rowY[7] = startY;//7:起点
               
            // Holes sit 25 px apart: x = 5, 30, 55, 80, 105.
            slotX = new int[5];
            slotX[0] = areaX + 5;
            slotX[1] = (slotX[0] + 25);
            slotX[2] = (slotX[1] + 25);
            slotX[3] = (slotX[2] + 25);
            slotX[4] = (slotX[3] + 25);
            
            // Per-lane values: [0] car type, [1] car count, [2] size, [3] gap between cars, [4] a
            // random 0 or 1.
            laneConfig = new int[laneCount][5];
            
            this.midlet = midlet;              
            
            // A failure here is dropped and leaves the image field null.
            try 
            {
                  backgroundImage = Image.createImage("/b.png");
                  spriteImage = Image.createImage("/d.png");
            } catch (Exception e) {}
            
            // Same size as the play area, so drawing at (areaX, areaY) covers it exactly.
            buffer = Image.createImage(areaWidth,areaHeight);
            bufferGraphics = buffer.getGraphics();
                
            //列表( 选项)
            backCommand = new Command(backLabel,Command.BACK,1);
            selectCommand = new Command(selectLabel,Command.ITEM,1);
            setCommandListener(this);
          
            //随机数
            random = new Random();
            
            // Every item starts as type 205 at the idle point, so none can be seen or collected
            // until shuffleItems moves it.
            items = new Obj[itemCount];
            for (int i = 0; i < items.length; i++){
                items[i] = new Obj(205);
                items[i].setInitPos(itemResetX,itemResetY);
            }
      }
      
      /**
       * Reuses the frog object when it exists, sends it back to the start row facing up, and
       * restarts the time bar.
       */
      private synchronized void resetPlayer()
      {
            if (player == null)
            {
                  player = new Obj(201); //青蛙朝上
            }
            else {player.setObjByType(201);} 

            
            player.setInitPos(startX,startY);
            playerX = startX;
            playerY = startY;
            currentRow = 7;
            
            // Each new frog gets a fresh time bar, since paintTimer counts timeUsed up from 0.
            timeUsed = 0;
      }
      
      /**
       * Takes a 1-based level; the pre-decrement turns it into a row of levelConfig, and a level
       * out of range returns before changing lanes or the frog.
       */
      private synchronized void startLevel(int level)
      {
            if (--level >= 0 && level < levelConfig.length)
            { 
                 //随机车道参数
                  for (int i = 0; i < laneCount; i++)
                  {                                          
                        // Each value is abs(random) % (max - min + 1) + min; for a count range of
                        // 1 to 2 that is abs(r) % 2 + 1, so 1 or 2.
                        laneConfig[i][0] = (Math.abs(random.nextInt()) % (levelConfig[level][1] - levelConfig[level][0] + 1) + levelConfig[level][0]);
                        laneConfig[i][1] = (Math.abs(random.nextInt()) % (levelConfig[level][3] - levelConfig[level][2] + 1) + levelConfig[level][2]);  //车数
                        laneConfig[i][2] = (Math.abs(random.nextInt()) % (levelConfig[level][5] - levelConfig[level][4] + 1) + levelConfig[level][4]);
                        laneConfig[i][3] = (Math.abs(random.nextInt()) % (levelConfig[level][7] - levelConfig[level][6] + 1) + levelConfig[level][6]);   //每排车间距
                        // Positive and non-positive random values split this column into 1 and 0
                        // with roughly equal odds.
                        laneConfig[i][4] = ((random.nextInt() > 0) ? 1 : 0);
                      
                  }
            }
            else
            {
                  return;
            }  
            // The lanes are rebuilt from the new laneConfig before the frog is placed back at the
            // start.
            createLanes(); //产生车流       
            resetPlayer(); //青蛙
      
            //浮层计数
            overlayTimer = 0;
      }
      
      private synchronized void paintItems(Graphics g)
      {
            if  (items == null)
            {
                  return ;
            }      
            //绘制虫
            for (int i = 0; i < items.length; i++)
            {
                  if (items[i] != null)
                  {
                        items[i].paint(g);
                  }
            }      
      }
  
      /**
       * Saves the last game's score through checkBestScore before it is zeroed, then resets lives,
       * level, holes and items and starts level 1.
       */
      private synchronized void startGame()
      {
            checkBestScore(); //最优的存储
            lives = startLives;
            level = 1;
          
            // Every hole goes back to free, including holes that held frogs at the end of the last
            // game.
            for (int i = 0; slotState != null && i < slotState.length; i++)
            {
                  slotState[i] = 0;  //洞口为空
            }
            score = 0; 
            
            // Parks every bonus item so none carries over into the new game.
            resetItems();
          
            startLevel(level);
          
            gameOver = false;
            paused = false;
            // started is set last, and only from then on do run and paint treat the game as
            // running.
            started = true;
      }
  
      /**
       * Draws the score as five digits taken from the sprite strip; each digit is a digitW-wide
       * clip with the image moved left by digit * digitW. For 1230 the loop gives digits
       * 0,1,2,3,0, shown as 01230.
       */
      private synchronized void paintScore(Graphics g)
      {  
            int x = scoreX;
            int y = scoreY;
            // The cap is written back into score itself, not only into what is drawn.
            if (score > 99999)
            {
                  score = 99999;
            }
          
            int s = score;
            int v;
            int digit;
          
            for (int i = scoreDigits - 1; i >= 0; i--)
            {
                  // place value 10^i, from 10000 down to 1, so s / v is always a single digit once
                  // the cap holds.
                  v = placeValue(i);
                  digit = s / v;
                  s %= v;
              
                  g.setClip(x,y,digitW,digitH);
                  g.drawImage(spriteImage,x - digit * digitW,y,Graphics.TOP | Graphics.LEFT);
                  x+= digitW + digitGap;
            }
      }
      
      /**
       * Removing the last life ends the game; any other loss sends the frog back to the start.
       */
      private synchronized void loseLife()
      {
            lives--;
            if (lives <= 0)
            {
                  gameOverState();
            }
            else {resetPlayer();} 
      
      }
      
      /**
       * Dropping the lanes and the frog makes the loop's move and collision steps return early,
       * and the score is saved before gameOver is set.
       */
      private synchronized void gameOverState()
      {
            clearLanes();
            player = null; 
            //保存最佳
            checkBestScore();       
            gameOver = true;
      }
      
      /**
       * Idle items get about one chance in six per call to appear at a random spot with a random
       * type, while visible items are parked again about half the time.
       */
      private synchronized void shuffleItems() 
      {
            try
            {            
                  if (items == null)
                  {
                        return;
                  }
                  for (int i = 0; i < items.length; i++)
                  {
                        if (items[i] != null)
                        {
                              if (items[i].getX() == itemResetX && items[i].getY() == itemResetY)
                              {                                
                                    // nextInt can be negative, but % 6 is 0 for about one value in
                                    // six either way.
                                    if ((random.nextInt() % 6 == 0))
                                    {
                                          //确定类型
                                          switch ((Math.abs(random.nextInt()) % 3))
                                          {
                                                case 0 : items[i].setObjByType(205); break; //时间刷新
                                                case 1 : items[i].setObjByType(206); break;
                                                case 2: 
                                                      // When this test fails the item keeps whatever type
                                                      // it last had.
                                                      if (random.nextInt() > 0) {items[i].setObjByType(207);} break; //生命+1
                                                default: items[i].setObjByType(206); break;
                                          }
                                          //虫的位置
                                          items[i].setX((Math.abs(random.nextInt()) % (spawnMaxX - spawnMinX + 1) + spawnMinX));
                                          // With the ranges above, x falls between 0 and 112 and y
                                          // between 31 and 121.
                                          items[i].setY((Math.abs(random.nextInt()) % (spawnMaxY - spawnMinY + 1) + spawnMinY));
                                    }
                              }
                              else if ((Math.abs(random.nextInt()) % 2 == 1))
                              {
                                    // Parking the item makes it idle, so a later call may spawn it
                                    // again.
                                    items[i].resetPos(); //随机块消失，虫迁移
                              }
                        }
                  }
            } catch (Exception e) {}
      }
      
      /**
       * Checks for overlap between the frog's 8 by 8 box and each item's box, and applies the
       * effect of every item that overlaps.
       */
      private synchronized void checkItemCollision()
      {
            if (items == null || player == null) {return;}

            playerX = player.getX();
            playerY = player.getY();
         
            for (int i = 0; i < items.length; i++)
            {   
                  if (items[i] !=  null && 
                       playerX + playerW > items[i].getX() && playerX < items[i].getX() + itemW &&
                       playerY + playerH > items[i].getY() && playerY < items[i].getY() + itemH)   
                  {
                        switch (items[i].getType())
                        {
                              // Type 205 restarts the time bar from empty.
                              case 205: timeUsed = 0; break;                    
                              case 206: score += bonusScore; break;
                              case 207: 
                                    lives++; 
                                    // Going over the cap takes the life back and pays bonusScore
                                    // in its place.
                                    if (lives > maxLives) {lives = maxLives;score+= bonusScore;}
                                    break; //生命已满则奖励分
                              default: score+= bonusScore; break;
                        }
                        // The collected item goes back to the idle point, so it cannot be
                        // collected twice.
                        items[i].resetPos();
                  }
            }
      }
      
      /**
       * The first pass unblocks holes left to right once more than maxOccupied are blocked, so
       * 1,1,1,0,0 becomes 1,1,0,0,0. The second pass frees each blocked hole, or blocks a free
       * one, with about even odds.
       */
      private synchronized void updateSlots()
      {
            if (slotState == null)
            {
                  return;
            }
            //超标限制
            occupied = 0;
            for (int i = 0; i < slotState.length; i++)
            {
                  if (slotState[i] == 1)
                  {
                        occupied++;
                        if (occupied > maxOccupied)
                        {
                              //将其它的洞清空
                              slotState[i] = 0;
                              occupied--;
                        }
                  }
            }
          
            //概率性 状态改变（占用->闲置，闲置->占用）
            
            for (int i = 0; i < slotState.length; i++)
            {
                  // Holes holding a frog (state 2) are never changed here.
                  if (slotState[i] == 1)
                  {
                        if (random.nextInt() > 0)
                        {
                              slotState[i] = 0;
                              occupied--;
                        }
                  }
                  else if (slotState[i] == 0 && random.nextInt() < 0 && occupied < maxOccupied)
                  {
                        slotState[i] = 1;
                        occupied++;
                  }
            }           
      }

      /**
       * Runs loadHighScore first, which also creates the store when it is missing, and then writes
       * record 1 only when the current score beats it.
       */
      private synchronized void checkBestScore()
      {
            int high = loadHighScore();
            if (score <= high)   
            {
                  return;   //未超过最高分，不保存
            }
       
            RecordStore rs = null;  //存储
            try
            {
                  rs = RecordStore.openRecordStore("com.ralvaLin.Game.SuperFrog",false);
                  // Saved as decimal text, the same form loadHighScore parses.
                  byte[] s = Integer.toString(score).getBytes();
                  rs.setRecord(1,s,0,s.length);
                  rs.closeRecordStore();
            }
            catch (Exception e){}
            finally
            {
                  rs = null;
            }
      }

      /**
       * Reads record 1 as a decimal number. When the store does not exist it creates it with "0"
       * as its first record, which is record ID 1 in a new store, and returns 0.
       */
      private synchronized int loadHighScore()
      {
            int score = 0;
            RecordStore tmpStore = null;
            byte[] tmpData = null;

            try
            {
                  tmpStore = RecordStore.openRecordStore("com.ralvaLin.Game.SuperFrog",false);
                  if (tmpStore.getNumRecords() > 0)
                  {
                        tmpData = tmpStore.getRecord(1);
                  }
                  score = Integer.parseInt(new String(tmpData));
                  tmpStore.closeRecordStore();
            }catch (RecordStoreNotFoundException e)  //记录未找到
            {
                  //创建
                  try
                  {
                        tmpStore = RecordStore.openRecordStore("com.ralvaLin.Game.SuperFrog",true); //无则新建
                        //保存0分
                        tmpData = Integer.toString(0).getBytes();
                        tmpStore.addRecord(tmpData,0, tmpData.length);
                        tmpStore.closeRecordStore();
                  }
                  catch (Exception ex){}
            }
            catch (Exception e){}
            finally
            {
                  tmpStore = null;
            }
            return score;
      }
      
      /**
       * Builds the lane arrays from laneConfig and lines each lane's cars up outside one edge of
       * the area, spaced by the lane's gap, so they drive in from off-screen.
       */
      private synchronized void createLanes()
      {
            boolean toLeft;
            // Drops the cars of the previous level first.
            clearLanes();
            lanes = new Obj[laneCount][];
            for (int i = 0; i < laneCount;i++)
            {
                  lanes[i] = new Obj[laneConfig[i][1]];  //按照每条路的车数
            }
            
            for (int i = 0; i < laneCount; i++)
            {
                  // Each lane picks its own side here, and all the cars in that lane share it.
                  toLeft = (random.nextInt() > 0);
                  for (int j = 0; j < laneConfig[i][1]; j++)
                  {
                        lanes[i][j] = new Obj(laneConfig[i][0], toLeft, laneConfig[i][2]);                        
                        
                        if (laneConfig[i][4] == 1)
                        {
                             if (toLeft)                    //从区域左侧外排开
                             {
                                 // Left side: x = -j * gap - (j + 1) * width; with gap 24 and
                                 // width 16, car 0 is at -16 and car 1 at -56, so the last car is
                                 // always the farthest out.
                                 lanes[i][j].setInitPos(areaX - j * laneConfig[i][3] - (j+1) * lanes[i][j].getWidth(),laneY[i]);
                             }
                             else                           //从区域右侧外排开
                             {
                                 // Right side: x = 120 + j * (gap + width); with the same numbers,
                                 // cars sit at 120 and 160.
                                 lanes[i][j].setInitPos(areaX + areaWidth + j * (laneConfig[i][3] + lanes[i][j].getWidth()),laneY[i]);  
                             }
                  
                        }
                        else{ 
                            if (toLeft)
                            {
                                lanes[i][j].setInitPos(areaX - j * laneConfig[i][3] - (j+1) * lanes[i][j].getWidth(),laneY[i]);
                            }
                            else
                            {
                                lanes[i][j].setInitPos(areaX + areaWidth + j * (laneConfig[i][3] + lanes[i][j].getWidth()),laneY[i]);  
                            }
                        }
                        
                  }
            }            
      }
      
      /**
       * Calls resetPos on every car of one lane so the whole convoy starts over together; a row
       * outside the array is ignored.
       */
      private synchronized void resetLane(int row)
      {
            if (lanes == null) {return;}
            if (row >= lanes.length || row < 0)
            {
                  return;
            }
            if (lanes[row] != null)
            {
                  
                  for (int i = 0; i < lanes[row].length; i++)
                  {
                        if (lanes[row][i] != null)
                        {
                              lanes[row][i].resetPos();
                        }
                  }
            }
      }
      
      /**
       * Kind 1 draws the two pause banners; kind 2 draws the level banners and counts paints, and
       * on the 11th paint setOverlay(0) flips paused back to false.
       */
      private synchronized void paintOverlay(Graphics g)
      {
            if (overlayKind == 1) //选项
            {
                  g.setClip(pauseTopX,pauseTopY,pauseTopW,pauseTopH);
                  g.drawImage(spriteImage,pauseTopX - pauseTopSrcX,pauseTopY - pauseTopSrcY, Graphics.TOP | Graphics.LEFT);
                  g.setClip(pauseBottomX,pauseBottomY,pauseBottomW,pauseBottomH);
                  g.drawImage(spriteImage,pauseBottomX - pauseBottomSrcX,pauseBottomY - pauseBottomSrcY, Graphics.TOP | Graphics.LEFT);
            }
            else if (overlayKind == 2)
            {
                  g.setClip(levelTopX,levelTopY,levelTopW,levelTopH);
                  g.drawImage(spriteImage,levelTopX - levelTopSrcX,levelTopY - levelTopSrcY, Graphics.TOP | Graphics.LEFT);
                  g.setClip(levelBottomX,levelBottomY,levelBottomW,levelBottomH);
                  g.drawImage(spriteImage,levelBottomX - levelBottomSrcX,levelBottomY - levelBottomSrcY, Graphics.TOP | Graphics.LEFT);
                  overlayTimer++;
                  if (overlayTimer > overlayFrames) //循环次数超过10
                  {
                        setOverlay(0);    
                  }
            }
      }

      /**
       * Only the last car of a lane is tested because createLanes puts it farthest behind; once it
       * has fully left the far side, every car in the lane has too and the lane restarts.
       */
      private synchronized void moveLanes()
      {
            //对每条路上的每辆车移动，位置超出则重置
            if (lanes == null) {return;}
            for (int i = 0, w = lanes.length; i < w; i++)
            {
                  if (lanes[i] != null)
                  {
                        for (int j = 0,h = lanes[i].length; j < h; j++)
                        {
                              if (lanes[i][j] != null)
                              {
                                    lanes[i][j].move();
                                    if (j == lanes[i].length - 1) //最后一辆车处理
                                    {
                                          // A positive speed leaves past the right edge (x > 120);
                                          // a negative speed leaves once the car's right edge is
                                          // left of x 0.
                                          if (lanes[i][j].getSpeed() > 0 && lanes[i][j].getX() > areaX + areaWidth)
                                          {
                                                resetLane(i);       //整圈换车                                     
                                          }
                                          else if (lanes[i][j].getSpeed() < 0 && lanes[i][j].getX() + lanes[i][j].getWidth() < areaX)
                                          {
                                                resetLane(i);
                                          }
                                    }
                              }
                        }
                  }
            }
      }
      
      /**
       * Returns true when the key was the menu or new-game key, so keyPressed stops there.
       */
      private synchronized boolean handleSystemKey(int keyCode)
      {
            //有特殊按键则进入菜单/重新开始
            boolean ret = false;
            // Key code -20 opens the options menu and pauses through setOverlay(1), unless play is
            // already paused by 5 or a level banner; menuPaused tells Back which. Key code -21
            // starts a new game. Both are handled before the pause and game-over checks in
            // keyPressed.
            if (keyCode == -20)
            {                 
                  
                  // When play is already paused nothing is flipped, and Back later leaves the
                  // pause as it was.
                  menuPaused = !paused;
                  if (menuPaused) {setOverlay(1);}
                  menuList = null;
                  // The option list is rebuilt each time, and its items stay in this order because
                  // commandAction picks by index.
                  menuList = new List(optionLabel,List.IMPLICIT);    //选项
                  menuList.append(exitLabel,null);
                  menuList.append(highScoreLabel,null);
                  menuList.append(helpLabel,null);
                  menuList.append(aboutLabel,null);
                  menuList.addCommand(backCommand);
                  menuList.addCommand(selectCommand);
                  menuList.setCommandListener(this);
                  // The list replaces the canvas on screen until Back or an info form's Back calls
                  // setCurrent(this) again.
                  Display.getDisplay(midlet).setCurrent(menuList); //focus到选项
                  ret = true;
            }
            else if (keyCode == -21)
            {
                  //状态初始，开始游戏
                  startGame();
                  ret = true;
            }
            return ret;
      }      
      
      /**
       * Draws the background with the image moved left by a full area width, so the clip shows the
       * part of the image to the right of the first 120 px.
       */
      private synchronized void paintIntro(Graphics g)
      {
            g.setClip(areaX,areaY,areaWidth,areaHeight);
            g.drawImage(backgroundImage,areaX - areaWidth,areaY, Graphics.TOP | Graphics.LEFT);
      }
      
      /**
       * Sends every item to its reset position, which makes them all idle for shuffleItems.
       */
      private synchronized void resetItems(){
            //保证所有的虫无效
            if  (items != null)
            {
                  for (int i = 0; i < items.length; i++)
                  {
                        if (items[i] != null)
                        {
                              items[i].resetPos();
                        }
                  }
            }
      }
      
      /**
       * Every call flips paused, whatever the kind is. Opening and closing must therefore come in
       * pairs: 5 flips it each time, Back flips it only when the menu key did, and a level banner
       * flips it back itself after its frames.
       */
      private synchronized void setOverlay(int kind){
            // The kind is stored before the toggle, and paintOverlay reads it only while paused is
            // true.
            overlayKind = kind;
            if (paused == true)
            {
                  paused = false;
            }
            else
            {
                  paused = true;  //浮层的显示
            }
      }

      /**
       * Copies the game-over banner from the sprite strip through a clip at (10, 45).
       */
      private synchronized void paintGameOver(Graphics g)
      {
            g.setClip(goX,goY,goW,goH);
            g.drawImage(spriteImage,goX - goSrcX,goY - goSrcY, Graphics.TOP | Graphics.LEFT);
      }
      
      /**
       * Clears every car reference and then the lane array itself; calling it with no lanes does
       * nothing.
       */
      private synchronized void clearLanes()
      {
            if (lanes != null)
            {
                  for (int j = 0,h = lanes.length; j < h;j++)
                  {
                        if (lanes[j] != null)
                        {
                              for (int i = 0,w = lanes[j].length; i < w;i++)
                              {
                                    lanes[j][i] = null;
                              }
                              lanes[j] = null;
                        }
                  }
                  lanes = null;
            }
      }
      
      /**
       * Returns 10^i for i from 0 to 4 and 1 for any other index.
       */
      private synchronized int placeValue(int i)
      {
            switch (i)
            {
                  case 0: return 1;
                  case 1: return 10;
                  case 2: return 100;
                  case 3: return 1000;
                  case 4: return 10000;
            }
            return 1;
      }
      /**
       * Draws every car that exists; a missing lane array draws nothing.
       */
      private synchronized void paintLanes(Graphics g)
      {
            for (int i = 0; lanes != null && i < lanes.length; i++)
            {
                  if (lanes[i] != null)
                  {
                        for (int j = 0; j < lanes[i].length; j++)
                        {   
                              if (lanes[i][j] != null)
                              {
                                    lanes[i][j].paint(g);
                              }
                        
                        }
                  }
            }
           
      }
      
      //边界检查
      private synchronized void checkBounds()
      {
            // Only the sideways edges are tested, since Up and Down keep the frog inside rowY; at
            // x 116 the right edge reaches 124 > 120 and a life is lost.
            if (player == null) {return;}
            playerX = player.getX();
            if (playerX < areaX || playerX + playerW > areaX + areaWidth) //超出屏幕
            {
                  loseLife();
            }
      }
      /**
       * Free holes draw nothing and show the background; blocked holes get the blocked picture,
       * and holes with a frog get an 8 by 8 frog drawn 1 px in.
       */
      private synchronized void paintSlots(Graphics g)
      {
            int i = 0;
            for (int h = slotState.length; i  < h;i++)
            {
                  if (slotState[i] == 1)  //洞口被占用
                  {
                        g.setClip(slotX[i],slotY,slotImgW,slotImgH);
                        g.drawImage(spriteImage,slotX[i] - slotSrcOffX,slotY, Graphics.TOP | Graphics.LEFT);
            
                  }
                  else if (slotState[i] == 2) //有蛙
                  {
                        g.setClip(slotX[i] + slotOffset,slotY + slotOffset,playerW,playerH);
                        g.drawImage(spriteImage,slotX[i] + slotOffset - slotSrcX,slotY + slotOffset, Graphics.TOP | Graphics.LEFT);
                       
                  }
            }
      }
      /**
       * On row 0 the frog must line up with a free hole: left edges within 2 px, or right edges
       * within 2 px. For the hole at x 30, width 12, that is x 28 to 32 or x 32 to 36.
       */
      private synchronized void checkGoal()
      {
            int i = 0;
            if (player == null) {return;}
            if (currentRow == 0) //目标行检查
            {                
                  for (playerX = player.getX(),i = 0; i < slotX.length;i++) //左边有容差，右边外加图片宽度
                  {
                        if ((Math.abs(playerX - slotX[i]) <= slotTolerance || 
                              Math.abs(playerX + playerW - slotX[i] - slotWidth) <= slotTolerance)  //洞口有容差
                              && slotState[i]  == 0) 
                        {
                              break;   
                        }
                  }
                  // The loop ran to the end without a break, so no free hole matched.
                  if (i == slotX.length) //跳不到空的洞口
                  {
                        loseLife();
                  }
                  else
                  {
                        // The hole is marked before checkLevelClear, so the last landing counts
                        // toward clearing the level.
                        score += slotScore; //设置状态，青蛙抵达，重置青蛙，检查关卡是否完成
                        slotState[i] = 2;
                        resetPlayer();
                        checkLevelClear();
                  }
            }
      }
      
      /**
       * Called once per paint while play is running, so the clock is measured in paints, not in
       * wall time.
       */
      private synchronized void paintTimer(Graphics g)
      {  
           ++timeUsed;
           // The time bar is 150 steps long (30 * 5). Each paint adds one step, and the used part
           // grows by 120/150 px per step. At timeUsed 75 the used part is 60 px wide and the
           // remaining part is the other 60 px.
           timeBarW = timeUsed * areaWidth/(timeLimit * loopsPerSecond);
           // The remaining time is drawn from the left edge, and the used part grows leftward from
           // the right edge at x = 120 - timeBarW.
           g.setClip(timerX,timerY,timerMaxW - timeBarW,timerH);
           g.drawImage(spriteImage,timerX - timerSrcX,timerY - timerSrcY, Graphics.TOP | Graphics.LEFT);
           g.setClip(timerMaxW - timeBarW,timerY,timeBarW,timerH);
           g.drawImage(spriteImage,timerMaxW - timeBarW - timerSrc2X,timerY - timerSrc2Y, Graphics.TOP | Graphics.LEFT);
           // A life is lost when timeUsed reaches 150 paints. With one paint per 200 ms loop this
           // is about 30 s. timeUsed only advances while paintTimer runs, which is when a game is
           // neither paused nor over.
           if (timeUsed / loopsPerSecond >= timeLimit)
                  {
                        loseLife();
                        // Restarted here as well, because loseLife only resets the frog when lives
                        // remain.
                        timeUsed = 0;
                  }
      }
      
      /**
       * Returns while any hole still lacks a frog; otherwise it frees every hole, raises the
       * level, adds levelScore, sets up the next level and shows its banner.
       */
      private synchronized void checkLevelClear()
      {
            for (int i = 0; i < slotState.length;i++)
            {
                  if (slotState[i] != 2)
                  {
                        return ;    //还有空洞
                  }                  
            }
            //完成一关，积分，跳转
            for (int i = 0;i < slotState.length;i++)
            {
                  slotState[i] = 0;
            }
            
            // After level 9 play wraps back to level 1, since levelConfig has nine rows.
            level++;
            if (level > 9) //新一轮
            {
                  level = 1;
            }
            if (limitLevels && level > 2) //试玩版只允许前两关
            {
                  gameOverState();
            }
            
            score += levelScore;
            startLevel(level);
            // Keys are ignored while paused, so a landing always happens unpaused and this flip
            // turns the banner on.
            setOverlay(2);
      }     
      /**
       * Shows a single digit taken from the same strip as the score, so only levels 1 to 9 are
       * drawn.
       */
      private synchronized void paintLevel(Graphics g)
      {
            if (level > 0 && level < 10)
            {
                  g.setClip(levelX,levelY,digitW,digitH);
                  //just show the first digit of level
                  g.drawImage(spriteImage,levelX - level * digitW,levelY, Graphics.TOP | Graphics.LEFT);
            }
      }
      
      /**
       * Only sideways overlap is checked, because the frog's row already decides which lane it is
       * in; rows 3 and 7 have no lane and are always safe.
       */
      private synchronized void checkLaneCollision()
      {
            int i = 0;
            if (player == null || lanes == null) {return;}
            playerX = player.getX();
            playerY = player.getY();
            
            //上方车道
            if (currentRow >= 0 && currentRow < 3)
            {
                  if (lanes[currentRow] != null)
                  {
                        for (i = 0; i < lanes[currentRow].length;i++) 
                        {
                              //水平重叠
                              if (lanes[currentRow][i] != null && 
                                    playerX + playerW > lanes[currentRow][i].getX() && playerX < lanes[currentRow][i].getX() + lanes[currentRow][i].getWidth())
                              {
                                    loseLife();
                                    return;
                              }
                        }
                  }
            }
            //下方车道，行号比车道号大1
            else if (currentRow > 3 && currentRow < 7)
            {  
                  // Lanes below the bank are one index lower than their row, so row 4 checks lane
                  // 3.
                  if (lanes[currentRow - 1] != null)
                  {
                        for (i = 0; i < lanes[currentRow - 1].length; i++)
                        {
                              if (lanes[currentRow - 1][i] != null && 
                                    playerX + playerW > lanes[currentRow - 1][i].getX() && playerX < lanes[currentRow - 1][i].getX() + lanes[currentRow - 1][i].getWidth())
                                    {
                                          //出现一次碰撞
                                          loseLife();
                                          return;
                                    }
                        }
                  }
            }
      }
      
      /**
       * Draws one life icon per life, 8 px apart starting from x 0.
       */
      private synchronized void paintLives(Graphics g)
      {
            for (int i = 0; i < lives; i++)
            {
                  g.setClip(livesX + i * (lifeW + lifeGap),livesY,lifeW,lifeH);
                  g.drawImage(spriteImage,livesX + i * (lifeW + lifeGap) - livesSrcX,livesY, Graphics.TOP | Graphics.LEFT);
            }
      }
      
      /**
       * Handles Back and Select for the option list and for the info forms it opens.
       */
      public synchronized void commandAction(Command c, Displayable d)
      {
            //处理菜单与信息页的命令
            if (menuList == null)
            {
                  return;
            }
            if (d.getClass().isInstance(infoForm)) //关于，帮助，最高分页面点击back返回游戏
            {
                  if (c == backCommand)
                  {
                        // Back flips paused again, undoing the flip made when the menu key opened
                        // the menu, if it made one, and returns to the game canvas.
                        if (menuPaused) {setOverlay(1);}
                        Display.getDisplay(midlet).setCurrent(this);
                        infoForm = null;
                        menuList = null ;
                  }
            }
            else if (d.getClass().isInstance(menuList)) //菜单列表
            {
                  // Back from the list undoes the menu's pause only when the menu made it, then
                  // shows the canvas again.
                  if (c == backCommand)
                  {
                        if (menuPaused) {setOverlay(1);}
                        Display.getDisplay(midlet).setCurrent(this);
                        infoForm = null;
                        menuList = null;
                  }
                  //选择
                  else if (c == selectCommand)
                  {
                        if (menuList != null)
                        {
                              // Indices follow the append order: 0 Exit, 1 High Score, 2 Help, 3
                              // About.
                              int i = menuList.getSelectedIndex(); //当前选中的
                              infoForm = null;
                              if (i == 0)                //点击退出，结束游戏并退出，否则显示信息
                              {
                                    // Ending the game first saves the best score before the MIDlet
                                    // is destroyed.
                                    gameOverState();
                                    midlet.destroyApp(false);
                                    midlet.notifyDestroyed();
                              }
                              else
                              {
                                    // One form type serves all three info pages; only its title
                                    // and text change.
                                    infoForm = new Form(""); //1,2,3列表上
                                    infoForm.addCommand(backCommand);
                                    infoForm.setCommandListener(this);

                                    if (i == 1)
                                    {
                                          // Reads the stored best, so a score from the current
                                          // game appears here only after it has been saved.
                                          int high = loadHighScore();
                                          infoForm.setTitle(highScoreLabel);
                                          infoForm.append(highScorePrefix + high);
                                    }
                                    else if (i == 2)
                                    {
                                          infoForm.setTitle(helpLabel);
                                          infoForm.append(taskText);

                                    }
                                    else if (i == 3)
                                    {
                                          infoForm.setTitle(aboutLabel);
                                          infoForm.append(aboutText);
                                    }
                                    Display.getDisplay(midlet).setCurrent(infoForm);
                              }
                        }
                  }
            }
      }
      //键盘监听
      public synchronized void keyPressed(int keyCode)
      {
            // Menu, new-game and pause keys are checked first, so they work while paused or after
            // game over; every other key is ignored in those states.
            int action = 0;
            //先处理特殊键（菜单，开始，暂停）
            if (handleSystemKey(keyCode))
            {
                  System.gc();
                  return;
            }
            else if (keyCode == Canvas.KEY_NUM5) 
            {
                  // Key 5 toggles the pause overlay from any state, even before a game starts,
                  // because it is checked before paused and gameOver.
                  setOverlay(1);
                  System.gc();
                  return;
            }
           
            else if (paused) 
            {
                  System.gc();
                  return;
            }
            // Maps arrow and joystick keys, so both number keys and directional keys move the
            // frog.
            action = getGameAction(keyCode); 
            
            if (gameOver) 
            {
                  System.gc();
                  return;
            }
            
            // Up on the top row tries to land in a hole instead of moving; otherwise the frog
            // moves up one row.
            if (keyCode == Canvas.KEY_NUM2 || action == Canvas.UP)  //向上
            {
                  if  (currentRow == 0)             //抵达洞口检查
                  {
                        checkGoal();
                  }
                  else if (currentRow > 0)
                  {
                        currentRow--;
                  }
                  if (player != null)               //蛙的属性重置    
                  {
                        player.setObjByType(201);
                      
                        // After a landing or a lost life currentRow is back at 7, so the frog is
                        // placed on the start row.
                        player.setFrogY(rowY[currentRow]);
                  }
                  // Up always earns stepScore, including the press that tries to land.
                  score += stepScore;
            }
            else if (keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN)   //向下
            {
                  // Down stops at the start row (7).
                  if (currentRow < 7) 
                  {
                        currentRow++;
                  }
                  if (player != null) 
                  {
                        player.setObjByType(202);
                        player.setFrogY(rowY[currentRow]);
                  }
            }
            else if (keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT)   //向左
            {
                  if (player != null)
                  {
                        player.setObjByType(203);
                        // Sideways moves shift the frog by 4 px, and checkBounds then costs a life
                        // if it leaves the area.
                        player.moveFrogX(-1 * moveStep);
                  }
                  checkBounds();
            }
            else if (keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT)  //向右
            {
                  if (player != null)
                  {
                        player.setObjByType(204);
                        player.moveFrogX(moveStep);
                  } 
                  checkBounds();
            }
            System.gc();
      }
      //Graphics即g,左上角做原点
      public synchronized void paint(Graphics g)
      {
          //进入游戏的图片
          if (!started)
          {
              // Before the first game only the intro picture is drawn, and it goes straight to the
              // screen without using the buffer.
              paintIntro(g);
          } 
          else
          { 
                //背景
                bufferGraphics.drawImage(backgroundImage,bgX,bgY, Graphics.TOP | Graphics.LEFT);
                // Game over and pause each replace the frog, cars, holes and time bar with their
                // banner.
                if (gameOver)
                {
                      paintGameOver(bufferGraphics);
                }
                else if (paused)
                {
                      paintOverlay(bufferGraphics);
                }
                else
                {
                      // Painting the timer is what advances it, which is why the clock stops while
                      // paused or after game over.
                      paintTimer(bufferGraphics);
                      paintLives(bufferGraphics);
                      paintItems(bufferGraphics);
                      if (player != null) {player.paint(bufferGraphics);}
                      // Cars are drawn after the frog, so they cover it where they overlap.
                      paintLanes(bufferGraphics);
                      paintSlots(bufferGraphics);
                }
                // Score and level are drawn in every state once a game has started.
                paintScore(bufferGraphics);
                paintLevel(bufferGraphics);
                //显示图片
                bufferGraphics.setClip(areaX,areaY,areaWidth,areaHeight);
                // The whole frame goes to the screen in a single copy.
                g.drawImage(buffer,areaX,areaY, Graphics.TOP | Graphics.LEFT);
          }
      }
      //线程的运行
      public void run()
      {
            // Not synchronized itself; each step it calls locks on its own, and the wait below
            // releases the lock so keys and paint can run between steps.
            while (running)
            {
                  if (started)
                  {
                       if (!gameOver)                      
                       {
                              if (!paused)
                              {
                                    // The hole and item counters advance only while play runs, so
                                    // pausing also pauses their schedules.
                                    slotTimer++;
                                    if (slotTimer > slotInterval)
                                    {
                                          slotTimer = 0;
                                          updateSlots();
                                    }
                                    itemTimer++;
                                    if (itemTimer > itemInterval)
                                    {
                                          itemTimer = 0;
                                          shuffleItems();
                                    }
                                    // Cars move before the collision checks, so a hit is judged on
                                    // the new positions.
                                    moveLanes();
                                    checkLaneCollision();
                                    checkItemCollision();
                              }
                        }
                  }
                  // Called in every state, so the intro, the banners and game over are still
                  // drawn.
                  repaint();
                  // An interrupt from stopThread ends the wait with InterruptedException, and the
                  // loop breaks.
                  try {
                        synchronized( this )
                        {
                              // wait gives up the lock for up to frameDelay ms, or less if
                              // notified, which sets the loop rate of about 5 per second.
                              wait(frameDelay);
                        }
                  }
                  catch (InterruptedException ex){break;}
            }
      }
      /**
       * Any loop already running is ended first, so exactly one loop runs.
       */
      public synchronized void startThread()
      {
            // The loop that runs is ended first, so exactly one loop runs.
            stopThread();
            gameThread = new Thread(this);
            gameThread.start();
      }
      /**
       * The interrupt ends the loop in run at its wait.
       */
      public synchronized void stopThread()
      {
            // The interrupt ends the loop in run at its wait.
            if (gameThread != null) {gameThread.interrupt();}
            // Dropping the reference lets startThread create a new thread next time.
            gameThread = null;
      }
}
