/*
 * Runs a top-down boat race for four boats on a 25 by 25 tile track, drawn in a 120 by 120 frame
 * centered on the screen, over three rounds per game. startApp shows the black Clear canvas and
 * then GameCanvas, whose own thread asks for a repaint about every 30 ms. Each paint is one frame
 * of a state machine on gameMode that both advances the game and draws it, while keyPressed only
 * changes gameMode, menu flags and the player's heading. Images and per-round track data come from
 * one packed resource, /res.dat: initRes reads it into resdat with an offset table, and getImg
 * decodes an image from it by index. Best times live in the RecordStore "SkiRec" as four 21-byte
 * slots: GameCanvas loads them when built, Result writes them after a game, and TopList lists
 * them.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet owns the display, the shared resource pack (resdat with its offset table respos) and
 * the record copy rec_data. Its inner canvases and forms reach these through the enclosing
 * instance or a stored game reference.
 */
public class SkiScream extends MIDlet {
    private final short SLEEP_TIME = 50;
    private final short ON = 1;
    private final short OFF = 0;
    /**
     * Values of gameMode. paint and keyPressed each switch on them, and a mode missing from a
     * switch does nothing there, so MODE_INIT_PLAY0 and MODE_INIT_PLAY ignore keys.
     */
    private final short MODE_INIT = 0;
    private final short MODE_TITLE = 1;
    private final short MODE_SELECT_PLAY = 2;
    private final short MODE_PLAY = 3;
    private final short MODE_VIEW_MAP = 4;
    private final short MODE_GAMEOVER = 5;
    private final short MODE_INIT_PLAY = 6;
    private final short MODE_HELP = 7;
    private final short MODE_DEBUG = 9;
    private final short MODE_INIT_PLAY0 = 10;
    private final short MODE_SPLASH = 11;
    private final short MODE_SETUP = 12;
    private final short KEY_STATUS_LEFT = 1;
    private final short KEY_STATUS_UP = 2;
    private final short KEY_STATUS_RIGHT = 4;
    private final short KEY_STATUS_DOWN = 8;
    private final short KEY_STATUS_FIGHT = 16;
    private final short PLAY_STATUS = 8;
    private final short ROUND = 16;
    /**
     * Index 0 of every boat_ array is the player; indexes 1 to 3 are the computer boats that
     * goPlayer steers.
     */
    private final short BOAT_NUM = 4;
    /**
     * Frames a boat must wait after a turn before it may turn again. keyPressed sets boat_turn[0]
     * to PLAY_TURN, checkTurn sets COM_TURN for any boat, and goPlayer counts boat_turn down by
     * one per frame.
     */
    private final short PLAY_TURN = 2; //转弯时间
    private final short COM_TURN = 3; //转弯时间
    /**
     * The track is 25 by 25 tiles of 16 px, a 400 by 400 px world. checkBG treats any center
     * within 10 px of its edge as a wall, so boats stay between 11 and 389 on both axes.
     */
    private final short BGALL_X = 25;
    private final short BGALL_Y = 25;
    /**
     * Used both as laps per race and as rounds per game. A boat finishes when boat_lap reaches
     * MAX_LAP + 1 = 4, and gameRound runs 0 to 2, each round with its own record slot.
     */
    private final short MAX_LAP = 3; //赛道数
    private final short MAX_ITEM = 4; //道具多少
    /**
     * BG_X and BG_Y do two jobs. countBG uses them as the view size in tiles, 8, centered by BG_X
     * >> 1. Position code uses them as a half-tile pixel offset, as in (tile << 4) + BG_X for a
     * tile's center.
     */
    private final short BG_X = 8;
    private final short BG_Y = 8;
    /**
     * Top-left of the play area inside the 120 by 120 frame. KY = 16 leaves a strip at the top for
     * the timer and lap counter that drawBG paints.
     */
    private final short KX = 0;
    private final short KY = 16;
    /**
     * Glyph cell sizes in the digit strip IMG_NUMBER and the glyph strip IMG_CHINESE. printNumber
     * and printChar clip to one cell and draw the whole strip shifted so that one glyph lands in
     * it.
     */
    private final short NUMBER_WIDTH = 8;
    private final short NUMBER_HEIGHT = 8;
    private final short CHAR_WIDTH = 16;
    private final short CHAR_HEIGHT = 16;
    /**
     * Start values for boat_status2. goPlayer stops a boat while the value is 10 or more and
     * doubles its speed while it is 1 to 9. It decrements the value each frame and zeroes it on
     * reaching a multiple of 10. So 28 gives 8 stopped frames (28 down to 21), 18 gives 8 (18 to
     * 11), and 9 gives 9 boosted frames.
     */
    private final short SPIRE_TURN = 28; //漩涡停留时间
    private final short SPEEDUP_TURN = 9; //加速时间
    private final short STOP_TURN = 18; //时间锁停留时间
    /**
     * Logical size of the play frame. DX and DY center it on larger screens, and paint fills the
     * rest of the screen black.
     */
    private final short x_scale = 120;
    private final short y_scale = 120;
    /**
     * Indexes into both the resource pack and the img cache. Each _BEGIN and _END pair bounds a
     * group that some mode loads or frees, with _END exclusive in the loops that use it.
     */
    private final short IMG_TIAO = 0;
    private final short IMG_WORD = 1;
    private final short IMG_SIGN0L = 2;
    private final short IMG_SIGN0R = 3;
    private final short IMG_LOAD = 4;
    private final short IMG_NEED = 5;
    private final short IMG_TITLE_BEGIN = 5;
    private final short IMG_TITLE = 5;
    private final short IMG_HELP = 6;
    private final short IMG_TITLE_END = 6;
    private final short IMG_PLAYER_BEGIN = 8;
    private final short IMG_MAN = 8;
    private final short IMG_WOMAN = 9;
    private final short IMG_GBOAT = 10;
    private final short IMG_RBOAT = 11;
    private final short IMG_SIGN1L = 12;
    private final short IMG_SIGN1R = 13;
    private final short IMG_PLAYER_END = 14;
    private final short IMG_WIN = 14;
    private final short IMG_LOSE = 15;
    private final short IMG_PLAY_BEGIN = 16;
    /**
     * Each boat sheet takes 16 slots, two animation frames for each of the 8 headings, so drawBoat
     * picks base + heading * 2 + frame. Red runs 16 to 31 and green 32 to 47.
     */
    private final short IMG_REDBOAT = 16;
    private final short IMG_GREENBOAT = 32;
    private final short IMG_CHINESE = 48;
    private final short IMG_NUMBER = 49;
    private final short IMG_SPIRE0 = 50;
    private final short IMG_SPIRE1 = 51;
    private final short IMG_SPIRE2 = 52;
    private final short IMG_SPIRE3 = 53;
    private final short IMG_TIME = 54;
    private final short IMG_GAS = 55;
    private final short IMG_BLOCK = 56;
    private final short IMG_KUAI = 57;
    private final short IMG_LAP = 58;
    private final short IMG_PLAY_END = 59;
    /**
     * One tile sheet per round, chosen as IMG_BG0 + gameRound.
     */
    private final short IMG_BG0 = 59;
    private final short IMG_BG1 = 60;
    private final short IMG_BG2 = 61;
    /**
     * IMG_NUM is both the size of img and the first resource index of the round track data. initBG
     * reads resource IMG_NUM + gameRound, 62 to 64, as raw bytes rather than as an image.
     */
    private final short IMG_NUM = 62;
    /**
     * Record layout: four slots of 21 bytes. Byte 0 is the length of a writeUTF label stored from
     * byte 1, and the last three bytes are hundredths, seconds and minutes. Slots 0 to 2 hold each
     * round's best time and slot 3 the best full-game total.
     */
    private final int REC_NUM = 4;
    private final int REC_SIZE = 21;
    /**
     * Toggled from the options and setup screens. The race vibrates on a collision only while this
     * is true.
     */
    private boolean isVibraOn = false;

    /**
     * Offset table built by initRes: respos[i][0] is resource i's start in resdat and respos[i][1]
     * its byte length.
     */
    int resnum;
    int respos[][];
    /**
     * Header size of /res.dat: a 4-byte int, a 2-byte count and 2 bytes per entry, so 6 + 2 *
     * resnum.
     */
    int restop;
    byte resdat[];

    /**
     * In-memory copy of the SkiRec record, REC_NUM * REC_SIZE = 84 bytes. Result edits it in place
     * and saves the whole array.
     */
    byte rec_data[];

    private Display display;
    private Clear clear;
    private GameCanvas canvas;

    /**
     * True until the first startApp, which starts the game thread. Later calls only resume the
     * canvas.
     */
    private boolean initialized = true;


    /**
     * Clear must exist before GameCanvas is built, because the GameCanvas constructor reads
     * clear.width and clear.height to center the play area.
     */
    public SkiScream() {
        display = Display.getDisplay(this);
        clear = new Clear();
        canvas = new GameCanvas(this);
    }

    public void startApp() {
        if (initialized) {
            initialized = false;
            // Showing the black canvas and forcing its paint with serviceRepaints puts a blank
            // screen up before the game canvas takes over.
            display.setCurrent(clear);
            clear.repaint();
            clear.serviceRepaints();
            display.setCurrent(canvas);
            (new Thread(canvas)).start();
        } else {
            display.setCurrent(clear);
            clear.repaint();
            clear.serviceRepaints();
            display.setCurrent(canvas);
            // The game thread is still running at this point. resume only sets a flag that paint
            // reads, so the time spent away is not added to the race clock.
            canvas.resume();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    //读取资源包：总长度、资源个数、各资源长度，然后是全部数据
    void initRes() {
        System.out.println("initres()");
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/res.dat"));
            // The first int is the total data length, so resdat can be sized before any entry is
            // read.
            resdat = new byte[dis.readInt()];
            // readChar yields an unsigned 16-bit value, so the count and each length range from 0
            // to 65535.
            resnum = dis.readChar();
            System.out.println("resnum = " + resnum);
            respos = new int[resnum][2];
            // Offsets are running sums of the lengths, relative to the data after the header:
            // lengths 100, 50 and 80 give starts 0, 100 and 150.
            int pos = 0;
            restop = 6 + 2 * resnum;
            for (int i = 0; i < resnum; i++) {
                respos[i][0] = pos;
                respos[i][1] = dis.readChar();
                pos += respos[i][1];
            }
            // readFully fills resdat or throws EOFException. Any failure is only printed, so later
            // getImg calls may return null.
            dis.readFully(resdat);
            dis.close();
        } catch (Exception e) {
            System.out.println("dat err " + e);
        }
    }

    /**
     * Decodes a new Image from the pack on every call, without caching; callers keep the result in
     * img. Any failure, such as a bad index or no pack loaded, is printed and yields null.
     */
    Image getImg(int id) {
        Image image = null;
        try {
            image = Image.createImage(resdat, respos[id][0], respos[id][1]);
        } catch (Exception e) {
            System.out.println("getImg err " + e);
        }
        return image;
    }


    /**
     * A full-screen black canvas shown between screens. Its width and height, read once when it is
     * built, serve as the screen size for all other code.
     */
    private class Clear extends FullCanvas {
        protected void paint(Graphics g) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, clear.width, clear.height);
        }

        private int width;
        private int height;

        private Clear() {
            width = getWidth();
            height = getHeight();
        }
    }

    /**
     * The game screen and its thread. run only schedules repaints; each paint reads the clock,
     * advances the current mode by one frame and draws it, so the game's pace follows the paint
     * rate.
     */
    private class GameCanvas extends FullCanvas implements Runnable {
        /**
         * Drawn centered near the bottom of the loading and title screens.
         */
        String copyright = "\u00a9 EXAMPLE STUDIO";  //游戏信息内容
        String Help[] = {
                "加速桶-瞬间加速",
                "停时器-对手艇暂停",
                "4或方向键左键-左转",
                "5-使用加速桶",
                "6或方向键右键-右转",
                "客服Email:",
                "service@game.example",
                "客服电话:",
                "(000)12345678"};

        /**
         * Set until the first paint, which keeps the Graphics object and starts the splash screen.
         */
        public boolean isFirstRun;

        private final SkiScream game;

        //UI
        private Graphics g;
        /**
         * Offset of the 120 by 120 frame on screen. Every helper adds it, so game code works in
         * frame coordinates.
         */
        private int DX;
        private int DY;
        /**
         * run loops until this is 1, which the title menu's exit entry sets.
         */
        private int endflg;

        /**
         * Image cache indexed by the IMG_ constants. drawImageByID fills a slot on first use, and
         * each mode's setup nulls the slots it does not need so their memory can be collected.
         */
        private Image img[];

        /**
         * Set to null once loading starts, so the splash image can be collected.
         */
        private Image simg; //logo图片

        private RecordStore rds;


        /**
         * Width of the loading bar fill in MODE_INIT: starts at 6 and grows by 5 per frame up to
         * 86.
         */
        private short loadBarWidth;
        private short gameMode;
        /**
         * Step counter. In MODE_INIT it runs 100, then 102 to 111, while images load. In
         * MODE_VIEW_MAP it is the side, 0 to 3, of the camera's tour of the track.
         */
        private short ct;
        /**
         * Set when a mode is entered. That mode's next paint does its one-time setup and clears
         * it.
         */
        private boolean initFlag;
        private boolean isPressedStart;
        /**
         * Clock readings at this paint and at the previous one. goPlayer adds the difference to
         * gameTime.
         */
        private long msec;
        private long msec1;
        private int kStat;
        private int keymap;
        private int coinNum;
        /**
         * Frame counter for blinking and animation. Each mode wraps it at its own period: 4 on the
         * boat select screen, 8 in the race, 48 on game over.
         */
        private int flashFlag;
        /**
         * Highlighted menu entry: 0 to 4 on the title menu, 0 or 1 for the boat choice and the
         * pause menu, 0 to 2 in the options menu.
         */
        private int menuselect;
        /**
         * The race screen's overlays: pauseFlag alone is the pause menu, pauseFlag with optionFlag
         * the options menu, and helpFlag the help page. The race only advances when all three are
         * false.
         */
        private boolean pauseFlag;
        private boolean optionFlag;
        private boolean helpFlag;
        /**
         * Set by resume. paint then resets msec so the paused span is not added to gameTime.
         */
        private boolean resumeFlag;

        //随机
        private int rndtype;
        private long rndnum;

        //游戏数据
        short[][] BGData;
        /**
         * Collision code per cell. Codes below 16 are wall bits on the cell's edges, as checkBG
         * reads them: 1 top, 2 left, 4 bottom, 8 right. 128 and 129 are the two diagonal walls.
         */
        private short[][] BGHitData;
        /**
         * Heading, 0 to 7, that computer boats steer toward in each cell. checkWrongway compares
         * any boat against it.
         */
        private short[][] BGComAI;
        /**
         * Start tile x and y of each boat, in pairs for boats 0 to 3, then one heading shared by
         * all boats.
         */
        private short[] startPoint;
        /**
         * Each holds a count, then x, y, width and height in tiles for each region. fixEvent
         * regions act every frame on the boats inside them; randomEvent regions are where
         * createItem places items.
         */
        private short[] fixEvent;
        private short[] randomEvent;
        /**
         * World position in pixels, 0 to 400 on both axes; the tile is the position >> 4.
         */
        private int boat_x[]; //坐标x
        private int boat_y[]; //坐标y
        /**
         * Heading 0 to 7, an index into round_x and round_y: 0 is up, 2 left, 4 down, 6 right.
         * Adding 1 therefore turns the boat counterclockwise.
         */
        private int boat_status[]; //方向
        private int boat_turn[]; //转弯时间计数
        private int boat_acc[]; //加速度
        /**
         * Speed 0 to 100, doubled up to 200 during a boost. boat_acc is recomputed from it each
         * frame.
         */
        private int boat_speed[]; //速度
        /**
         * Counts frames at speed 30 or less. goPlayer uses it to steer a stuck computer boat free.
         */
        private int boat_checkFlag[]; //检查航向是否正确标志
        /**
         * Item timer with the encoding described at SPIRE_TURN: 1 to 9 boosts, 10 and up stops,
         * and above 20 also spins the sprite.
         */
        private int boat_status2[]; //道具时间
        /**
         * Starts at 1 for each race. Crossing the line forward adds 1 and backward subtracts 1,
         * and 4 means finished.
         */
        private int boat_lap[]; //赛道计数
        /**
         * Item slots: tile position, type (0 whirlpool, 1 time stop, 2 gas, 3 rock), a live flag
         * and the frames left. item_num counts the live slots.
         */
        private int item_x[], item_y[], item_type[];
        private boolean itemFlag[];
        private int item_count[], item_num;
        /**
         * View state set by countBG. drawBG_x and drawBG_y are the top-left tile shown, drawBG_zx
         * and drawBG_zy the pixel scroll inside that tile, and drawBG_px and drawBG_py the
         * player's position within the view.
         */
        private int drawBG_x;
        private int drawBG_y;
        private int drawBG_zx;
        private int drawBG_zy;
        private int drawBG_px;
        private int drawBG_py;
        /**
         * Milliseconds of the current race, summed from the paint-to-paint deltas while goPlayer
         * runs.
         */
        private int gameTime; //游戏时间
        /**
         * When cycleTime[r][0] is 1, Result saves round r's time into the record.
         */
        private int cycleTime[][]; //每关本次成绩：新纪录标志、百分秒、秒、分钟
        private int oldCycleTime[][];
        /**
         * Stays 0 to 2 during a game and reaches 3 only when the last round is won, which Result
         * reads as a full win.
         */
        private int gameRound; //当前的游戏关卡
        /**
         * Finishing place to hand out next. It is set to 1 at race start and raised by each boat
         * that reaches lap 4.
         */
        private int gameCpt; //游戏排名
        private int playerCpt; //玩家排名
        private int playerSelect; //玩家选择的船，一个是飞鸟，一个闪电
        private int gameFlag; //当前游戏状态，1，正常进入第几关，-1，失败直接被踢出游戏
        /**
         * Direction vectors for the 8 headings, each about 16 long. Diagonals use 11, since 16
         * divided by the square root of 2 is about 11.3.
         */
        private byte round_x[] = {
                0, -11, -16, -11, 0, 11, 16, 11
        };
        private byte round_y[] = {
                -16, -11, 0, 11, 16, 11, 0, -11
        };
        /**
         * Frame counter whose meaning depends on the mode. On the splash it steps to 20, 40 and
         * 42. At race start it counts 0 to 20, and after the player finishes it jumps from 20 to
         * 40 and climbs to 50. The map tour counts its frames, and game over counts to 10 before a
         * key sets 50.
         */
        private int waitFlag; //游戏结束等待所有玩家
        /**
         * Gas canisters the player holds, 3 at race start. The fire key spends one for a
         * SPEEDUP_TURN boost.
         */
        private int speedUpFlag; //加速瓶个数
        /**
         * Set by any collision or hazard that involves the player. The next racing paint clears it
         * and vibrates if vibration is on.
         */
        private boolean playerColFlag; //玩家是否接触障碍物
        private int eventnameshow; //玩家接触的哪一个障碍物
        /**
         * Counts down from 10, once per racing paint, while the message slides in.
         */
        private int eventnameshowtime; //障碍物显示时间
        /**
         * The player's live place: 1 plus the number of computer boats whose progress score beats
         * the player's, recomputed by each goPlayer call.
         */
        private int playerCptInGame; //当前玩家排名
        private int playerScore; //玩家分数
        private int tmp;
        private int tmpx;
        private int tmpy;
        /**
         * total_time sums the player's finish times over a game. total_time_old is its value at
         * the previous game-over screen, and realTime is their difference, the last race's time.
         * total_time_flg makes each race add its time only once.
         */
        private int total_time;
        private int total_time_old;
        private int realTime;
        private boolean total_time_flg;

        /**
         * Called when the canvas is hidden. During a race it opens the pause menu, so the race
         * stays frozen until a key closes the menu.
         */
        protected void hideNotify() {
            if (gameMode == MODE_PLAY) {
                pauseFlag = true;
            }
        }

        /**
         * Loads the image on first use, then draws it with its top-left corner at (x, y) inside
         * the centered frame.
         */
        public void drawImageByID(int id, int x, int y) {
            if (img[id] == null) {
                loadImage(id);
            }
            g.drawImage(img[id], DX + x, DY + y, Graphics.TOP | Graphics.LEFT);
        }

        public void loadImage(int id) {
            try {
                img[id] = game.getImg(id);
            } catch (Exception e) {
            }
        }


        public void resume() {
            resumeFlag = true;
        }

        /**
         * 读写两字节的存档数值。
         *
         * @param flag true 为读取，false 为写入
         * @param id 存档名
         * @param num 要写入的数值
         * @return 读到的数值，写入或出错时返回 num
         */
        public int accessPad(boolean flag, String id, int num) {
            // Stores num as two little-endian bytes: 300 is written as 44 then 1 and reads back as
            // 44 | (1 << 8) = 300. Only values from 0 to 65535 come back unchanged.
            try {
                if (flag) {
                    //读操作
                    byte data[] = getDataFromRecord(id);
                    num = 0x00ff & data[0] | (data[1] << 8) & 0xff00;
                } else {
                    //写操作
                    byte data[] = new byte[2];
                    data[0] = (byte) (num & 0x00ff);
                    data[1] = (byte) ((num >> 8) & 0xff);
                    setDataToRecord(id, data, data.length);
                }
            } catch (Exception e) {
            }
            return num;
        }

        private void printHelp(int x, int y) {
            // The labels go at fixed screen positions inside a clip strip 18 px high near the
            // bottom. Restoring the full-screen clip afterwards keeps later drawing from being
            // cut.
            g.setClip(0, 110, 128, 18);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(244, 107, 16);
            // The left and right soft-key labels change once the pause or options menu is open.
            if (!pauseFlag && !optionFlag) {
                g.drawString("选项", 6, 123, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("退出", 122, 123, Graphics.BOTTOM | Graphics.RIGHT);
            } else {
                g.drawString("选择", 6, 123, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("返回", 122, 123, Graphics.BOTTOM | Graphics.RIGHT);
            }
            g.setClip(0, 0, game.clear.width, game.clear.height);
        }

        private void printNumber(String s, int x, int y) {
            // Each character is drawn by clipping to one 8 by 8 cell and drawing the whole digit
            // strip shifted left by pos cells. Digits map to cells 0 to 9, ' to 10, : to 11, " to
            // 12 and / to 13, and any other character shows cell 0. For "3" at x 28 the strip is
            // drawn at 28 - 24, so its cell 3 lands in the clip.
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                int id = IMG_NUMBER;
                int pos = 0;
                if (c >= '0' && c <= '9') {
                    pos = c - '0';
                } else if (c == '\'') {
                    pos = 10;
                } else if (c == ':') {
                    pos = 11;
                } else if (c == '"') {
                    pos = 12;
                } else if (c == '/') {
                    pos = 13;
                }

                g.setClip(x + DX + i * NUMBER_WIDTH, y + DY, NUMBER_WIDTH, NUMBER_HEIGHT);
                drawImageByID(id, x - NUMBER_WIDTH * pos
                        + i * NUMBER_WIDTH, y);
            }
            g.setClip(0, 0, game.clear.width, game.clear.height);
        }

        /**
         * The same clipping trick for 16 by 16 glyphs. It shows width consecutive cells starting
         * at cell pos, so printChar(4, 6, ...) shows cells 4 to 9.
         */
        private void printChar(int pos, int width, int x, int y) {
            int id = IMG_CHINESE;
            g.setClip(x + DX, y + DY, width * CHAR_WIDTH, CHAR_HEIGHT);
            drawImageByID(id, x - CHAR_WIDTH * pos, y);
            g.setClip(0, 0, game.clear.width, game.clear.height);
        }

        /**
         * Each call applies the update rule that rndtype picks, makes a negative rndnum positive,
         * takes it modulo range and moves rndtype on by one, wrapping after 6. From rndtype 0 and
         * rndnum 0, random(10) makes rndnum 108 and returns 8.
         */
        private int random(int range) {
            //生成随机数
            switch (rndtype) {
                case 0:
                    rndnum = rndnum * 3 + 108;
                    break;
                case 1:
                    rndnum = rndnum / 2 + 207;
                    break;
                case 2:
                    rndnum = rndnum + 89;
                    break;
                case 3:
                    rndnum = rndnum * 5 + 72;
                    break;
                case 4:
                    rndnum = rndnum * 3 / 2 + 113;
                    break;
                case 5:
                    rndnum = rndnum * 2 / 3 + 293;
                    break;
                case 6:
                    rndnum = rndnum / 3 + 982;
                    break;
            }
            if (rndnum < 0) {
                rndnum = rndnum * (-1);
            }
            // Result is 0..range-1. A range of 0 throws ArithmeticException.
            range = (int) (rndnum % range);
            rndtype = (rndtype + 1) % 7;
            return range;
        }

        //读取赛道地图数据
        public void initBG() {
            try {
                // Reloads this round's tile sheet, then reads the round's track block from the
                // pack. The block holds three 625-byte grids in order (tiles, collision, AI
                // headings), 9 start bytes, and then the two event lists, each a count byte
                // followed by 4 bytes per region.
                img[IMG_BG0 + gameRound] = game.getImg(IMG_BG0 + gameRound);
                int pp = game.respos[IMG_NUM + gameRound][0];
                int tmpcount = 0;
                for (int i = 0; i < BGALL_X; i++) {
                    for (int j = 0; j < BGALL_Y; j++) {
                        // drawBG and BG read the first index as the row, so each grid is stored
                        // row by row. Grid and start bytes are masked to 0 to 255; the event
                        // counts and fields below are not masked, so a stored byte above 127 reads
                        // as negative.
                        BGData[i][j] = game.resdat[pp + tmpcount];
                        BGData[i][j] &= 0x00ff;
                        tmpcount++;
                    }
                }
                for (int i = 0; i < BGALL_X; i++) {
                    for (int j = 0; j < BGALL_Y; j++) {
                        BGHitData[i][j] = game.resdat[pp + tmpcount];
                        BGHitData[i][j] &= 0x00ff;
                        tmpcount++;
                    }
                }
                for (int i = 0; i < BGALL_X; i++) {
                    for (int j = 0; j < BGALL_Y; j++) {
                        BGComAI[i][j] = game.resdat[pp + tmpcount];
                        BGComAI[i][j] &= 0x00ff;
                        tmpcount++;
                    }
                }
                for (int i = 0; i < 9; i++) {
                    startPoint[i] = game.resdat[pp + tmpcount];
                    startPoint[i] &= 0x00ff;
                    tmpcount++;
                }
                short tmp = game.resdat[pp + tmpcount];
                tmpcount++;
                fixEvent = new short[tmp * 4 + 1];
                fixEvent[0] = tmp;
                for (int i = 0; i < tmp * 4; i++) {
                    fixEvent[i + 1] = game.resdat[pp + tmpcount];
                    tmpcount++;
                }
                tmp = game.resdat[pp + tmpcount];
                tmpcount++;
                randomEvent = new short[tmp * 4 + 1];
                randomEvent[0] = tmp;
                for (int i = 0; i < tmp * 4; i++) {
                    randomEvent[i + 1] = game.resdat[pp + tmpcount];
                    tmpcount++;
                }
            } catch (Exception e) {
                System.out.println("InitBG" + e.toString());
            }
        }

        //计算地图显示位置
        public void countBG() {
            // Centers the view on the player. For the player at (200, 300), tile (12, 18), the
            // view starts at tile (8, 14) with zx 8 and zy 12, and drawBG_px = ((12 - 8) << 4) - 8
            // = 56.
            drawBG_x = (boat_x[0] >> 4) - (BG_X >> 1);
            drawBG_y = (boat_y[0] >> 4) - (BG_Y >> 1);
            drawBG_zx = boat_x[0] & 15;
            drawBG_zy = boat_y[0] & 15;
            drawBG_px = (((boat_x[0] >> 4) - drawBG_x) << 4) - BG_X;
            drawBG_py = (((boat_y[0] >> 4) - drawBG_y) << 4) - BG_Y;
            //判定是否超界
            if (drawBG_x < 0) {
                // Near the left edge the view is pinned at tile 0 with no scroll, and the player
                // is drawn off center: a player at x 40 gets drawBG_px = 32.
                drawBG_x = 0;
                drawBG_zx = 0;
                drawBG_px = boat_x[0] - BG_X;
            } else if (drawBG_x >= BGALL_X - BG_X) {
                // The view spans BG_X tiles from its start, so the start is clamped to 25 - 8 =
                // 17, and drawBG_px is measured from that tile.
                drawBG_x = BGALL_X - BG_X;
                drawBG_zx = 0;
                drawBG_px = boat_x[0] - ((drawBG_x) << 4) - BG_X;
            }
            if (drawBG_y < 0) {
                drawBG_y = 0;
                drawBG_zy = 0;
                drawBG_py = boat_y[0] - BG_Y;
            } else if (drawBG_y >= BGALL_Y - BG_Y) {
                drawBG_y = BGALL_Y - BG_Y;
                drawBG_zy = 0;
                drawBG_py = boat_y[0] - ((drawBG_y) << 4) - BG_Y;
            }
        }

        //绘制地图数据
        public void drawBG() {
            // Draws a 9 by 9 block of tiles, one more than the view in each direction, so a
            // scrolled view shows no gap. tx is the column and ty the row.
            for (int i = 0; i < (BG_X + 1) * (BG_Y + 1); i++) {
                int tx = i / (BG_Y + 1);
                int ty = i % (BG_Y + 1);
                if ((tx + drawBG_x < BGALL_X) &&
                        (ty + drawBG_y < BGALL_Y)) {
                    // The tile index is the code minus 1, split by the sheet's width in tiles.
                    // With a 64 px wide sheet, 4 tiles across, code 6 is tile 5, at column 1 and
                    // row 1. The sheet is then drawn shifted so that this tile lands in the
                    // clipped cell.
                    int code = BGData[ty + drawBG_y][tx + drawBG_x] - 1;
                    int cx = (tx << 4) - drawBG_zx - BG_X
                            - ((code % (img[IMG_BG0 + gameRound].getWidth() >> 4)) << 4) + KX;
                    int cy = (ty << 4) - drawBG_zy - BG_Y
                            - ((code / (img[IMG_BG0 + gameRound].getWidth() >> 4)) << 4) + KY;
                    int cw = CHAR_WIDTH;
                    int ch = CHAR_HEIGHT;
                    // cw and ch trim the clip of a cell that runs past the screen's right or
                    // bottom edge, and become 0 for a cell wholly past it.
                    if (game.clear.width >= (tx << 4)
                            - drawBG_zx - BG_X + KX + CHAR_WIDTH) {
                        cw = CHAR_WIDTH;
                    } else if (game.clear.width >= (tx << 4)
                            - drawBG_zx - BG_X + KX) {
                        cw = game.clear.width - ((tx << 4)
                                - drawBG_zx - BG_X + KX);
                    } else {
                        cw = 0;
                    }
                    if (game.clear.height >= (ty << 4)
                            - drawBG_zy - BG_Y + KY + CHAR_HEIGHT) {
                        ch = CHAR_HEIGHT;
                    } else if (game.clear.height >= (ty << 4)
                            - drawBG_zy - BG_Y + KY) {
                        ch = game.clear.height - ((ty << 4)
                                - drawBG_zy - BG_Y + KY);
                    } else {
                        ch = 0;
                    }
                    g.setClip(DX + ((tx << 4) - drawBG_zx - BG_X + KX),
                            DY + ((ty << 4) - drawBG_zy - BG_Y
                            + KY), cw, ch);
                    g.drawImage(img[IMG_BG0 + gameRound], DX + cx, DY + cy,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
            // After the tiles, the top KY rows are painted over as the status strip.
            g.setClip(0, 0, game.clear.width, game.clear.height);
            g.setColor(84, 81, 200);
            g.fillRect(DX, DY, x_scale, KY);
            //算时间
            int tmp_mtime = gameTime / 10 % 100; //百分秒
            int tmp_mtime2 = gameTime / 1000 % 60; //秒
            int tmp_mtime3 = gameTime / 1000 / 60; //分钟
            // Past 99 minutes the clock shows 99'59"99. Otherwise, for 75,430 ms: hundredths 43,
            // seconds 15, minutes 1, giving 01'15"43.
            if (tmp_mtime3 >= 100) {
                tmp_mtime3 = 99;
                tmp_mtime2 = 59;
                tmp_mtime = 99;
            }
            String s = "";
            if (tmp_mtime3 < 10) {
                s += "0" + tmp_mtime3;
            } else {
                s += tmp_mtime3;
            }
            s += '\'';
            if (tmp_mtime2 < 10) {
                s += "0" + tmp_mtime2;
            } else {
                s += tmp_mtime2;
            }
            s += '"';
            if (tmp_mtime < 10) {
                s += "0" + tmp_mtime;
            } else {
                s += tmp_mtime;
            }
            printNumber(s, 55, 4);
            s = "";
            // A lap count below 1, from backing over the line, still shows 1/3, and 4 after
            // finishing shows 3/3.
            if (boat_lap[0] >= 1 && boat_lap[0] <= MAX_LAP) {
                s += (boat_lap[0]) + "/" + MAX_LAP;
            } else if (boat_lap[0] < 1) {
                s = "1/" + MAX_LAP;
            } else if (boat_lap[0] > MAX_LAP) {
                s = MAX_LAP + "/" + MAX_LAP;
            }
            drawImageByID(IMG_LAP, 3, 2);
            printNumber(s, 28, 4);
            // The gas icon and the number of boosts left sit near the bottom of the frame.
            drawImageByID(IMG_GAS, 68, 104);
            printNumber(speedUpFlag + "", 84, 111);
            printHelp(0, 106);
        }

        //绘制道具
        public void drawItem() {
            // Clips to the play area below the status strip, so items scrolled upward are not
            // drawn over it.
            g.setClip(0 + DX, KY + DY + 2, x_scale, y_scale - KY);
            for (int i = 0; i < MAX_ITEM; i++) {
                if (itemFlag[i]) {
                    int id = 0;
                    if (item_type[i] == 0) {
                        // Whirlpools animate through four frames, IMG_SPIRE0 to IMG_SPIRE3, as
                        // flashFlag runs 0 to 7 in the race.
                        id = IMG_SPIRE0 + (flashFlag >> 1);
                    } else if (item_type[i] == 1) {
                        id = IMG_TIME;
                    } else if (item_type[i] == 2) {
                        id = IMG_GAS;
                    } else if (item_type[i] == 3) {
                        id = IMG_BLOCK;
                    }
                    // Item lifetime ticks here, once per draw. This runs on every race-screen
                    // paint, paused and countdown paints included, so an item lasts 500 paints
                    // before its slot frees up for createItem.
                    item_count[i]--;
                    if (item_count[i] == 0) {
                        itemFlag[i] = false;
                        item_num--;
                    }
                    // Item tiles convert to frame pixels the same way drawBG places tiles.
                    drawImageByID(id, (((item_x[i] - drawBG_x) << 4) -
                                       drawBG_zx) - BG_X + KX,
                                  (((item_y[i] - drawBG_y) << 4) -
                                   drawBG_zy) - BG_Y + KY);
                }
            }
            g.setClip(0, 0, game.clear.width, game.clear.height);
        }

        //绘制赛艇
        public void drawBoat() {
            // Clipped like drawItem, so boats stay out of the status strip.
            g.setClip(0 + DX, KY + DY + 2, x_scale, y_scale - KY);
            int id1 = 0;
            //赛艇转动
            if (boat_status2[0] > 20) {
                id1 = 8 - boat_status2[0] % 10;
            } else {
                id1 = 0;
            }
            int id = IMG_GREENBOAT;
            int otherId = IMG_REDBOAT;
            // The player's sheet is the chosen boat, and the computer boats use the other sheet.
            if (playerSelect == 0) {
                id = IMG_GREENBOAT;
                otherId = IMG_REDBOAT;
            } else if (playerSelect == 1) {
                id = IMG_REDBOAT;
                otherId = IMG_GREENBOAT;
            }
            // Sprite slot = sheet + heading * 2 + (flashFlag >> 2): flashFlag 0 to 3 gives frame 0
            // and 4 to 7 gives frame 1.
            drawImageByID(id + ((boat_status[0] + id1) % 8 << 1) +
                          (flashFlag >> 2),
                          (drawBG_px) - BG_X + KX, (drawBG_py) - BG_Y + KY);
            for (int i = 1; i < BOAT_NUM; i++) {
                // Computer boats are placed from their world pixels minus the view's pixel origin,
                // (drawBG_x << 4) + drawBG_zx, with the same - BG_X shift as the tiles.
                int cal_x = boat_x[i] -
                            ((drawBG_x) << 4) - BG_X - drawBG_zx;
                int cal_y = boat_y[i] -
                            ((drawBG_y) << 4) - BG_Y - drawBG_zy;
                int id2 = 0;
                //赛艇转动
                if (boat_status2[i] > 20) {
                    id2 = 8 - boat_status2[i] % 10;
                } else {
                    id2 = 0;
                }

                drawImageByID(otherId + ((boat_status[i] + id2) % 8 << 1) +
                              (flashFlag >> 2),
                              cal_x - BG_X + KX, cal_y - BG_Y + KY);
            }
            g.setClip(0, 0, game.clear.width, game.clear.height);

        }

        //判断selectFlag方向是否正确，如果不正确，则进行线性转动
        public void checkTurn(int boatId, int selectFlag) {
            //开始计算选择哪一方向，然后慢慢转动
            int tmpd1 = (boat_status[boatId] - selectFlag + 8) & 7;
            // tmpd1 counts the steps to reach selectFlag by lowering the heading, and tmpd2 by
            // raising it; the smaller wins. From 1 toward 6, tmpd1 = 3 and tmpd2 = 5, so the
            // heading drops to 0. A tie of 4, or a target equal to the heading, turns +1.
            int tmpd2 = (selectFlag - boat_status[boatId] + 8) & 7;
            if (tmpd1 < tmpd2) {
                // Every step also locks turning for COM_TURN frames and takes 10 off the speed,
                // which the speed update in goPlayer then clamps at 0.
                boat_status[boatId] = ((boat_status[boatId] + 7) & 7);
                boat_turn[boatId] = COM_TURN;
                boat_speed[boatId] -= 10;
            } else {
                boat_status[boatId] = ((boat_status[boatId] + 1) & 7);
                boat_turn[boatId] = COM_TURN;
                boat_speed[boatId] -= 10;
            }
        }

        //游戏核心程序
        public void goPlayer() {
            //计时器内容
            gameTime += msec - msec1; //记录游戏时间
            // Computer steering. A boat that is stopped (boat_status2 of 10 or more) does not
            // steer. A boat not locked in a turn takes one step toward its cell's AI heading.
            for (int i = 1; i < BOAT_NUM; i++) {
                if (boat_status2[i] < 10) {
                    // BGComAI holds, per tile, the heading (0..7) that the computer boats steer
                    // toward. checkWrongway compares a boat's heading against the same value.
                    short check = BGComAI[boat_y[i] >> 4][boat_x[i] >> 4];
                    if (check != boat_status[i] && boat_turn[i] == 0) {
                        // An odd, diagonal target heading is steered toward only when random(2)
                        // returns 0.
                        if ((check & 1) == 1) {
                            if (random(2) == 0) {
                                checkTurn(i, check);
                            }
                        } else {
                            checkTurn(i, check);
                        }
                    }
                    // Stuck recovery. Each frame at speed 30 or less raises boat_checkFlag. From 5
                    // to 9 such frames the boat steps its heading down by one, and from 10 on it
                    // steps up by one. Speeds from 31 to 50 lower the count by 1, and speeds above
                    // 50 clear it.
                    if (boat_speed[i] <= 30) {
                        boat_checkFlag[i]++;
                        if (boat_checkFlag[i] >= 5) {
                            if (boat_turn[i] == 0) {
                                int dec = 7;
                                if (boat_checkFlag[i] < 10) {
                                    dec = 7;
                                } else {
                                    dec = 1;
                                }
                                checkTurn(i, (boat_status[i] + dec) & 7);
                            }
                        }
                    } else if (boat_speed[i] <= 50) {
                        if (boat_checkFlag[i] > 0) {
                            boat_checkFlag[i]--;
                        }
                    } else {
                        boat_checkFlag[i] = 0;
                    }
                }
            }
            // Speed update for all boats. Acceleration is 200 / speed, so speed 10 gains 20 and
            // speed 40 gains 5. A stopped boat gains 25, and speed is capped at 100.
            for (int i = 0; i < BOAT_NUM; i++) {
                //转弯处理
                if (boat_turn[i] > 0) {
                    boat_turn[i]--;
                }

                if (boat_speed[i] <= 0) {
                    boat_speed[i] = 0;
                    boat_acc[i] = 25;
                } else if (boat_speed[i] >= 100) {
                    boat_speed[i] = 100;
                    boat_acc[i] = 0;
                } else {
                    boat_acc[i] = 200 / boat_speed[i]; //计算加速度
                }
                boat_speed[i] += boat_acc[i];
                if (boat_speed[i] >= 100) {
                    boat_speed[i] = 100;
                }
                //如果速度被停
                if (boat_status2[i] > 0) {
                    if (boat_status2[i] < 10) {
                        boat_speed[i] <<= 1;
                    } else {
                        boat_speed[i] = 0;
                    }
                }
            }
            // The old positions are kept so crashWall and checkBoat2 can move boats back.
            int tmpx1[] = new int[BOAT_NUM];
            int tmpy1[] = new int[BOAT_NUM];
            for (int i = 0; i < BOAT_NUM; i++) {
                tmpx1[i] = boat_x[i];
                tmpy1[i] = boat_y[i];
                // Move = speed * vector / 16 / 18, with integer division. At speed 100 heading up
                // a boat moves -1600 / 16 / 18 = -5 px; on a diagonal it moves 100 * 11 / 16 / 18
                // = 3 px on each axis; a 200 boost heading up moves 11 px.
                boat_x[i] += boat_speed[i] * round_x[boat_status[i]] / 16 /
                             (SPEEDUP_TURN << 1);
                boat_y[i] += boat_speed[i] * round_y[boat_status[i]] / 16 /
                             (SPEEDUP_TURN << 1);
            }
            //回到上一个状态
            crashWall(tmpx1, tmpy1);
            // checkBoat pushes overlapping boats apart and can push them into walls, so each of
            // its passes, up to three, is followed by another wall correction.
            int tmpCount = 0;
            while (checkBoat()) {
                if (tmpCount == 3) {
                    break;
                }
                //回到上一个状态
                crashWall(tmpx1, tmpy1);
                tmpCount++;
            }
            // Once all 3 pushes are used, every overlapping pair that was apart before the move is
            // put back at its pre-move positions. This repeats until checkBoat2 puts none back. A
            // pair that already overlapped, as after a whirlpool snap, keeps its pushed positions.
            while (tmpCount == 3) {
                if (!checkBoat2(tmpx1, tmpy1)) {
                    tmpCount = 0;
                }
            }
            // Before the loop the player counts as first, and each computer boat that scores above
            // the player adds one place. Boat 0 is handled first, so playerScore is fresh when the
            // others compare against it.
            playerCptInGame = 1;
            for (int i = 0; i < BOAT_NUM; i++) {
                int tmpx = boat_x[i] >> 4;
                int tmpy = boat_y[i] >> 4;
                //赛道选择
                if (gameRound == 0) {
                    // Round 0's line is y = 152, left of x = 112. Moving up across it, from y
                    // above 152 to 152 or less, adds a lap, and moving back down removes one. A
                    // boat going from y 155 to y 150 at x 60 goes from lap 1 to lap 2.
                    if (boat_x[i] < 112) {
                        if ((boat_y[i] > 152) && (tmpy1[i] <=
                                                  152)) {
                            boat_lap[i]--;
                        } else if (((boat_y[i] <= 152)) && (tmpy1[i] > 152)) {
                            boat_lap[i]++;
                            // Reaching lap 4 finishes the race for that boat, which takes the next
                            // place from gameCpt.
                            if (boat_lap[i] == 4) {
                                if (i == 0) {
                                    // gameCpt starts at 1 and rises each time a boat reaches lap 4,
                                    // not on its later laps. The player's finishing place is
                                    // therefore 1 plus the number of boats that finished first.
                                    playerCpt = gameCpt;
                                    gameCpt++; //游戏等待结束
                                    // waitFlag is 20 while racing. Setting it to 40 starts a short
                                    // run-out that paint counts up to 50, after which a key ends
                                    // the race.
                                    if (waitFlag == 20) {
                                        waitFlag = 40;
                                    }
                                } else {
                                    gameCpt++; //游戏等待结束
                                }
                            }
                        }
                    }
                    // Progress score: the track is cut into rectangular sections numbered in
                    // order, each with a measure taken from x or y, or from 400 minus it. score =
                    // (lap * 5 + section) * 400 + measure, so lap 2, section 1 at x 150 scores (10
                    // + 1) * 400 + 150 = 4550. A cell outside every section scores section 0 and
                    // measure 0.
                    int defen = 0;
                    int defenp = 0;
                    if ((tmpx <= 7) && (tmpx >= 0) && (tmpy >= 6) &&
                        (boat_y[i] <= 152)) {
                        defen = 0;
                        defenp = 400 - boat_y[i];
                    } else if ((tmpx <= 13) && (tmpx >= 0) && (tmpy >= 0) &&
                               (tmpy <= 5)) {
                        defen = 1;
                        defenp = (boat_x[i]);
                    } else if ((tmpx <= 24) && (tmpx >= 14) && (tmpy >= 0) &&
                               (tmpy <= 19)) {
                        defen = 2;
                        defenp = (boat_y[i]);
                    } else if ((tmpx <= 24) && (tmpx >= 8) && (tmpy >= 20) &&
                               (tmpy <= 24)) {
                        defen = 3;
                        defenp = 400 - (boat_x[i]);
                    } else if ((tmpx <= 7) && (tmpx >= 0) && (boat_y[i] >= 153) &&
                               (tmpy <= 24)) {
                        defen = 4;
                        defenp = 400 - (boat_y[i]);
                    }
                    int tmpscore = (boat_lap[i] * (MAX_LAP + 2) + defen)
                                   * 400 + (defenp);
                    if (i == 0) {
                        playerScore = tmpscore;
                    } else {
                        if (tmpscore > playerScore) {
                            playerCptInGame++;
                        }
                    }
                } else if (gameRound == 1) {
                    // Round 1 uses the same scheme, with its line at y = 296 left of x = 80 and
                    // its own section bounds.
                    if (boat_x[i] < 80) {
                        if ((boat_y[i] > 296) && (tmpy1[i] <=
                                                  296)) {
                            boat_lap[i]--;
                        } else if (((boat_y[i] <= 296)) && (tmpy1[i] > 296)) {
                            boat_lap[i]++;
                            if (boat_lap[i] == 4) {
                                if (i == 0) {
                                    playerCpt = gameCpt;
                                    gameCpt++; //游戏等待结束
                                    if (waitFlag == 20) {
                                        waitFlag = 40;
                                    }
                                } else {
                                    gameCpt++; //游戏等待结束
                                }
                            }
                        }
                    }
                    int defen = 0;
                    int defenp = 0;
                    if ((tmpx <= 6) && (tmpx >= 0) && (tmpy >= 5) &&
                        (boat_y[i] <= 296)) {
                        defen = 0;
                        defenp = 400 - boat_y[i];
                    } else if ((tmpx <= 18) && (tmpx >= 0) && (tmpy >= 0) &&
                               (tmpy <= 4)) {
                        defen = 1;
                        defenp = (boat_x[i]);
                    } else if ((tmpx <= 24) && (tmpx >= 19) && (tmpy >= 0) &&
                               (tmpy <= 18)) {
                        defen = 2;
                        defenp = (boat_y[i]);
                    } else if ((tmpx <= 24) && (tmpx >= 7) && (tmpy >= 19) &&
                               (tmpy <= 24)) {
                        defen = 3;
                        defenp = 400 - (boat_x[i]);
                    } else if ((tmpx <= 6) && (tmpx >= 0) && (boat_y[i] >= 297) &&
                               (tmpy <= 24)) {
                        defen = 4;
                        defenp = 400 - (boat_y[i]);
                    }
                    int tmpscore = (boat_lap[i] * (MAX_LAP + 2) + defen)
                                   * 400 + (defenp);
                    if (i == 0) {
                        playerScore = tmpscore;
                    } else {
                        if (tmpscore > playerScore) {
                            playerCptInGame++;
                        }
                    }
                } else if (gameRound == 2) {
                    // Round 2's line is vertical, x = 120 above y = 96, and moving right across it
                    // adds a lap. Its nine sections give score = (lap * 9 + section) * 400 +
                    // measure.
                    if (boat_y[i] < 96) {
                        if ((boat_x[i] < 120) && (tmpx1[i] >=
                                                  120)) {
                            boat_lap[i]--;
                        } else if (((boat_x[i] >= 120)) && (tmpx1[i] < 120)) {
                            boat_lap[i]++;
                            if (boat_lap[i] == 4) {
                                if (i == 0) {
                                    playerCpt = gameCpt;
                                    gameCpt++; //游戏等待结束
                                    if (waitFlag == 20) {
                                        waitFlag = 40;
                                    }
                                } else {
                                    gameCpt++; //游戏等待结束
                                }
                            }
                        }
                    }
                    int defen = 0;
                    int defenp = 0;
                    if ((tmpx <= 18) && (boat_x[i] >= 120) &&
                        (tmpy >= 0) &&
                        (tmpy <= 6)) {
                        defen = 0;
                        defenp = (boat_x[i]);
                    } else if ((tmpx <= 24) && (tmpx >= 19) && (tmpy >= 0) &&
                               (tmpy <= 18)) {
                        defen = 1;
                        defenp = (boat_y[i]);
                    } else if ((tmpx <= 24) && (tmpx >= 18) && (tmpy >= 19) &&
                               (tmpy <= 24)) {
                        defen = 2;
                        defenp = 400 - (boat_x[i]);
                    } else if ((tmpx <= 17) && (tmpx >= 13) && (tmpy >= 12) &&
                               (tmpy <= 24)) {
                        defen = 3;
                        defenp = 400 - (boat_y[i]);
                    } else if ((tmpx <= 17) && (tmpx >= 12) && (tmpy >= 8) &&
                               (tmpy <= 11)) {
                        defen = 4;
                        defenp = 400 - (boat_x[i]);
                    } else if ((tmpx <= 11) && (tmpx >= 7) && (tmpy >= 8) &&
                               (tmpy <= 19)) {
                        defen = 5;
                        defenp = (boat_y[i]);
                    } else if ((tmpx <= 11) && (tmpx >= 6) && (tmpy >= 20) &&
                               (tmpy <= 24)) {
                        defen = 6;
                        defenp = 400 - (boat_x[i]);
                    } else if ((tmpx <= 5) && (tmpx >= 0) && (tmpy >= 6) &&
                               (tmpy <= 24)) {
                        defen = 7;
                        defenp = 400 - (boat_y[i]);
                    } else if ((boat_x[i] <= 119) && (tmpx >= 0) && (tmpy >= 0) &&
                               (tmpy <= 5)) {
                        defen = 8;
                        defenp = (boat_x[i]);
                    }
                    int tmpscore = (boat_lap[i] * (MAX_LAP + 6) + defen) *
                                   400 + (defenp);
                    if (i == 0) {
                        playerScore = tmpscore;
                    } else {
                        if (tmpscore > playerScore) {
                            playerCptInGame++;
                        }
                    }
                }
                // Item timer countdown, after this frame's speed has been set. The timer is zeroed
                // on reaching a multiple of 10, which ends a stop at 20 or at 10.
                if (boat_status2[i] > 0) {
                    boat_status2[i]--;
                    if (boat_status2[i] % 10 == 0) {
                        boat_status2[i] = 0;
                    }
                }
                // Fixed regions use whole tiles with half-open bounds. A boat inside one that is
                // heading the wrong way loses all its speed. Otherwise, unless it is stopped, it
                // gets SPIRE_TURN / 3 = 9, the same boost as SPEEDUP_TURN. The tile tested is the
                // one from before any whirlpool snap below.
                for (int j = 0; j < fixEvent[0]; j++) {
                    short tx = (short) tmpx;
                    short ty = (short) tmpy;
                    short tw = fixEvent[j * 4 + 1];
                    short th = fixEvent[j * 4 + 2];
                    short twidth = fixEvent[j * 4 + 3];
                    short theight = fixEvent[j * 4 + 4];
                    if ((tx >= tw) && (tx < tw + twidth) && (ty >= th) &&
                        (ty < th + theight)) {
                        if (i == 0) {
                            System.out.println("in fix x=" + tx + "y=" + ty);
                        }
                        if (checkWrongway(i)) {
                            boat_speed[i] = 0;
                        } else if (boat_status2[i] < 10) {
                            boat_status2[i] = SPIRE_TURN / 3;
                        }
                    }
                }
                // Items are picked up by tile match. A whirlpool snaps the boat to the tile's
                // center and stops it for SPIRE_TURN. Gas is banked by the player but boosts a
                // computer boat at once unless it is stopped. A rock stops the boat for STOP_TURN.
                // Every picked item frees its slot.
                boolean flag = false;
                for (int j = 0; j < MAX_ITEM; j++) {
                    if (itemFlag[j]) {
                        if (item_x[j] == tmpx && item_y[j] == tmpy) {
                            if (item_type[j] == 0) {
                                boat_x[i] = (item_x[j] << 4) + BG_X;
                                boat_y[i] = (item_y[j] << 4) + BG_Y;
                                boat_status2[i] = SPIRE_TURN;
                                if (i == 0) {
                                    playerColFlag = true; //开始震动
                                    eventnameshow = 1; //开始显示漩涡
                                    eventnameshowtime = 10;
                                }
                            } else if (item_type[j] == 1) {
                                // The time stop is applied after the item loop, so it hits every
                                // boat except the one that took it, the player included.
                                flag = true;
                            } else if (item_type[j] == 2) {
                                if (i == 0) {
                                    speedUpFlag++;
                                } else {
                                    if (boat_status2[i] < 10) {
                                        boat_status2[i] = SPEEDUP_TURN;
                                    }
                                }
                            } else if (item_type[j] == 3) {
                                boat_status2[i] = STOP_TURN;
                                if (i == 0) {
                                    playerColFlag = true; //开始震动
                                    eventnameshow = 2; //开始显示触礁
                                    eventnameshowtime = 10;
                                }
                            }
                            itemFlag[j] = false;
                            item_num--;
                        }
                    }
                }
                if (flag) {
                    for (int k = 0; k < BOAT_NUM; k++) {
                        if (i != k) {
                            // This overwrites any timer, a boost included, and only a stop of the
                            // player shows the message.
                            boat_status2[k] = STOP_TURN;
                            if (k == 0) {
                                eventnameshow = 3; //开始显示时间暂停
                                eventnameshowtime = 10;
                            }
                        }
                    }
                }
            }
        }

        //取坐标所在格的碰撞数据
        public int BG(int x, int y) {
            // Cells past the right or bottom edge read as 0, open water. checkBG calls this only
            // for centers within 11 to 389, so its ±4 offsets stay at 7 or more and no index goes
            // negative.
            if (((x >> 4) >= BGALL_X) || ((y >> 4) >= BGALL_Y)) {
                return 0;
            } else {
                return BGHitData[y >> 4][x >> 4];
            }
        }

        //判定赛艇是否碰到墙
        public boolean checkBG(int i) {
            // The world edge counts as a wall: a center within 10 px of any side collides.
            if (boat_x[i] <= 10 || boat_x[i] >= 390 ||
                boat_y[i] <= 10 ||
                boat_y[i] >= 390) {
                return true;
            }
            // r sets the box used only to decide which cells the boat spans: 16 px wide for the
            // player and 8 for the others. The wall lookups below all sample at ±4 px.
            int r = 4;
            if (i == 0) {
                r = 8;
            }
            // The first checkPoint is true when the box's top edge stays in one column, the second
            // when its left edge stays in one row. Both true means one cell, only the first means
            // the box crosses a row boundary, only the second a column boundary, and neither means
            // four cells.
            if (checkPoint(boat_x[i] - r, boat_y[i] - r, boat_x[i] + r,
                           boat_y[i] - r) &&
                checkPoint(boat_x[i] - r, boat_y[i] - r, boat_x[i] - r,
                           boat_y[i] + r)) {
                //整艇在同一格内
                if (BG(boat_x[i], boat_y[i]) < 16) {
                    return false;
                }
                // Inside one cell, edge walls (codes below 16) cannot be touched. For the diagonal
                // codes, the boat's offsets inside the cell, sampled 4 px from its center, are
                // tested against the diagonal: 128 uses the difference of the offsets and 129
                // their sum.
                if (BG(boat_x[i], boat_y[i]) == 128) {
                    if (15 - (boat_y[i] + 4) % 16 - (boat_x[i] + 4) % 16 >= 0) {
                        return false;
                    }
                    if (((15 - (boat_y[i] - 4)) & 15) - ((boat_x[i] - 4) & 15) <= 0) {
                        return false;
                    }
                    return true;
                }
                if (BG(boat_x[i], boat_y[i]) == 129) {
                    if (((15 - (boat_y[i] + 4)) & 15) + ((boat_x[i] - 4) & 15) >= 16) {
                        return false;
                    }
                    if (((15 - (boat_y[i] - 4)) & 15) + ((boat_x[i] + 4) & 15) <= 16) {
                        return false;
                    }
                    return true;
                }
            } else if (checkPoint(boat_x[i] - r, boat_y[i] - r, boat_x[i] + r,
                                  boat_y[i] - r) &&
                       !checkPoint(boat_x[i] - r, boat_y[i] - r, boat_x[i] - r,
                                   boat_y[i] + r)) {
                //上下跨格
                if (BG(boat_x[i], boat_y[i] - 4) < 16 &&
                    BG(boat_x[i], boat_y[i] + 4) < 16) {
                    // Crossing a row boundary: blocked when the upper cell has a bottom wall (4)
                    // or the lower cell has a top wall (1).
                    if ((BG(boat_x[i], boat_y[i] - 4) & 4) == 4 ||
                        (BG(boat_x[i], boat_y[i] + 4) & 1) == 1) {
                        return true;
                    }
                    return false;
                }
                // When either cell is diagonal, offset tests like those for a single cell decide
                // for that cell.
                if (BG(boat_x[i], boat_y[i] - 4) > 16) {
                    if (BG(boat_x[i], boat_y[i] - 4) == 128) {
                        if (((15 - (boat_y[i] - 4)) & 15) - ((boat_x[i] - 4) & 15) >= 0) {
                            return true;
                        }
                    } else if (BG(boat_x[i], boat_y[i] - 4) == 129 &&
                               ((15 - (boat_y[i] - 4)) & 15) + ((boat_x[i] + 4) & 15) >= 16) {
                        return true;
                    }
                }
                if (BG(boat_x[i], boat_y[i] + 4) > 16) {
                    if (BG(boat_x[i], boat_y[i] + 4) == 128) {
                        if (((15 - (boat_y[i] + 4)) & 15) - ((boat_x[i] + 4) & 15) <= 0) {
                            return true;
                        }
                    } else if (BG(boat_x[i], boat_y[i] + 4) == 129 &&
                               ((15 - (boat_y[i] + 4)) & 15) + ((boat_x[i] - 4) & 15) <= 16) {
                        return false;
                    }
                }
                return false;
            } else if (!checkPoint(boat_x[i] - r, boat_y[i] - r, boat_x[i] + r,
                                   boat_y[i] - r) &&
                       checkPoint(boat_x[i] - r, boat_y[i] - r, boat_x[i] - r,
                                  boat_y[i] + r)) {
                //左右跨格
                if (BG(boat_x[i] - 4, boat_y[i]) < 16 &&
                    BG(boat_x[i] + 4, boat_y[i]) < 16) {
                    // Crossing a column boundary: blocked when the left cell has a right wall (8)
                    // or the right cell has a left wall (2).
                    if ((BG(boat_x[i] - 4, boat_y[i]) & 8) == 8 ||
                        (BG(boat_x[i] + 4, boat_y[i]) & 2) == 2) {
                        return true;
                    }
                    return false;
                }
                if (BG(boat_x[i] - 4, boat_y[i]) > 16) {
                    if (BG(boat_x[i] - 4, boat_y[i]) == 128) {
                        if (((15 - (boat_y[i] - 4)) & 15) - ((boat_x[i] - 4) & 15) >= 0) {
                            return true;
                        }
                    } else if (BG(boat_x[i] - 4, boat_y[i]) == 129 &&
                               ((15 - (boat_y[i] + 4)) & 15) + ((boat_x[i] - 4) & 15) <= 16) {
                        return false;
                    }
                }
                if (BG(boat_x[i] + 4, boat_y[i]) > 16) {
                    if (BG(boat_x[i] + 4, boat_y[i]) == 128) {
                        if (((15 - (boat_y[i] + 4)) & 15) - ((boat_x[i] + 4) & 15) <= 0) {
                            return true;
                        }
                    } else if (BG(boat_x[i] + 4, boat_y[i]) == 129 &&
                               ((15 - (boat_y[i] - 4)) & 15) + ((boat_x[i] + 4) & 15) >= 16) {
                        return true;
                    }
                }
                return false;
            } else if (!checkPoint(boat_x[i] - r, boat_y[i] - r, boat_x[i] + r,
                                   boat_y[i] - r) &&
                       !checkPoint(boat_x[i] - r, boat_y[i] - r, boat_x[i] - r,
                                   boat_y[i] + r)) {
                //跨四格
                if (BG(boat_x[i] - 4, boat_y[i] - 4) < 16) {
                    // Four cells: each corner cell is checked for the two walls that face the
                    // center, as the top-left cell is checked for its bottom (4) and right (8)
                    // walls.
                    if ((BG(boat_x[i] - 4, boat_y[i] - 4) & 4) == 4 ||
                        (BG(boat_x[i] - 4, boat_y[i] - 4) & 8) == 8) {
                        return true;
                    }
                } else if (BG(boat_x[i] - 4, boat_y[i] - 4) == 128) {
                    if (((15 - (boat_y[i] - 4)) & 15) - ((boat_x[i] - 4) & 15) >= 0) {
                        return true;
                    }
                } else if (BG(boat_x[i] - 4, boat_y[i] - 4) == 129) {
                    return true;
                }
                if (BG(boat_x[i] + 4, boat_y[i] - 4) < 16) {
                    if ((BG(boat_x[i] + 4, boat_y[i] - 4) & 4) == 4 ||
                        (BG(boat_x[i] + 4, boat_y[i] - 4) & 2) == 2) {
                        return true;
                    }
                } else {
                    if (BG(boat_x[i] + 4, boat_y[i] - 4) == 128) {
                        return true;
                    }
                    if (BG(boat_x[i] + 4, boat_y[i] - 4) == 129 &&
                        ((15 - (boat_y[i] - 4)) & 15) + ((boat_x[i] + 4) & 15) >= 16) {
                        return true;
                    }
                }

                if (BG(boat_x[i] - 4, boat_y[i] + 4) < 16) {
                    if ((BG(boat_x[i] - 4, boat_y[i] + 4) & 1) == 1 ||
                        (BG(boat_x[i] - 4, boat_y[i] + 4) & 8) == 8) {
                        return true;
                    }
                } else {
                    if (BG(boat_x[i] - 4, boat_y[i] + 4) == 128) {
                        return true;
                    }
                    if (BG(boat_x[i] - 4, boat_y[i] + 4) == 129 &&
                        ((15 - (boat_y[i] + 4)) & 15) + ((boat_x[i] - 4) & 15) <= 16) {
                        return false;
                    }
                }

                if (BG(boat_x[i] + 4, boat_y[i] + 4) < 16) {
                    if ((BG(boat_x[i] + 4, boat_y[i] + 4) & 1) == 1 ||
                        (BG(boat_x[i] + 4, boat_y[i] + 4) & 2) == 2) {
                        return true;
                    }
                } else if (BG(boat_x[i] + 4, boat_y[i] + 4) == 128) {
                    if (((15 - (boat_y[i] + 4)) & 15) - ((boat_x[i] + 4) & 15) <= 0) {
                        return true;
                    }
                } else if (BG(boat_x[i] + 4, boat_y[i] + 4) == 129) {
                    return true;
                }
                return false;
            }
            return false;
        }

        /**
         * True when both points lie in the same 16 px cell.
         */
        public boolean checkPoint(int x1, int y1, int x2, int y2) {
            boolean flag = false;
            if ((x1 >> 4) == (x2 >> 4) &&
                (y1 >> 4) ==
                (y2 >> 4)) {
                flag = true;
            }
            return flag;
        }

        /**
         * For each boat now in a wall, tries positions in order: x bounced back half its overshoot
         * past the old x, with the new y; the old x; the new x with y bounced; the old y; then
         * both bounced, falling back to the old position. The first free one is kept, and every
         * outcome costs 25 speed. From old x 100 to new x 105, the bounce is 100 + (100 - 105) / 2
         * = 98. Returns whether any boat hit.
         */
        public boolean crashWall(int tmpx1[], int tmpy1[]) {
            boolean flag = false;
            for (int z = 0; z < BOAT_NUM; z++) {
                if (checkBG(z)) {
                    if (z == 0) {
                        // Only the player's hits trigger vibration.
                        playerColFlag = true;
                    }
                    flag = true;
                    int tmpx = boat_x[z], tmpy = boat_y[z]; //临时存储
                    int xr = 1;
                    if (xr == 1) {
                        //找到回弹横坐标
                        boat_x[z] = tmpx1[z] + (tmpx1[z] - tmpx) / 2;
                        boat_y[z] = tmpy;
                        if (checkBG(z)) {
                            boat_x[z] = tmpx1[z];
                            if (checkBG(z)) {
                                xr++;
                            } else {
                                boat_speed[z] -= 25;
                                xr = 0;
                            }
                        } else {
                            boat_speed[z] -= 25;
                            xr = 0;
                        }
                    }
                    if (xr == 2) {
                        //找到回弹纵坐标
                        boat_x[z] = tmpx;
                        boat_y[z] = tmpy1[z] + (tmpy1[z] - tmpy) / 2;
                        if (checkBG(z)) {
                            boat_y[z] = tmpy1[z];
                            if (checkBG(z)) {
                                xr++;
                            } else {
                                boat_speed[z] -= 25;
                                xr = 0;
                            }
                        } else {
                            boat_speed[z] -= 25;
                            xr = 0;
                        }
                    }
                    if (xr == 3) {
                        //横纵同时回弹
                        boat_x[z] = tmpx1[z] + (tmpx1[z] - tmpx) / 2;
                        boat_y[z] = tmpy1[z] + (tmpy1[z] - tmpy) / 2;
                        if (checkBG(z)) {
                            boat_x[z] = tmpx1[z];
                            boat_y[z] = tmpy1[z];
                        }
                        boat_speed[z] -= 25;
                    }
                }
            }
            return flag;
        }

        /**
         * Finds every pair whose centers are within 8 px on both axes, and pushes each boat back
         * by twice the difference of the two boats' moves, computed with divisor 20. Returns
         * whether any pair touched. Pairs are visited with i < j, so the player is always i.
         */
        public boolean checkBoat() {
            boolean flag = false;
            for (int i = 0; i < BOAT_NUM; i++) {
                for (int j = i + 1; j < BOAT_NUM; j++) {
                    if ((boat_x[i] - boat_x[j]) >= -8 &&
                        (boat_x[i] -
                         boat_x[j]) <= 8
                        && (boat_y[i] - boat_y[j]) >= -8 &&
                        (boat_y[i] -
                         boat_y[j]) <= 8) {
                        if (i == 0) {
                            playerColFlag = true;
                        }
                        flag = true;
                        boat_x[i] -= (((boat_speed[i] * round_x[boat_status[i]]) /
                                       16) / 20 -
                                      ((boat_speed[j] * round_x[boat_status[j]]) /
                                       16) / 20) *
                                     2;
                        boat_y[i] -= (((boat_speed[i] * round_y[boat_status[i]]) /
                                       16) / 20 -
                                      ((boat_speed[j] * round_y[boat_status[j]]) /
                                       16) / 20) *
                                     2;

                        boat_x[j] -= (((boat_speed[j] * round_x[boat_status[j]]) /
                                       16) / 20 -
                                      ((boat_speed[i] * round_x[boat_status[i]]) /
                                       16) / 20) *
                                     2;
                        boat_y[j] -= (((boat_speed[j] * round_y[boat_status[j]]) /
                                       16) / 20 -
                                      ((boat_speed[i] * round_y[boat_status[i]]) /
                                       16) / 20) *
                                     2;

                        // For different headings, both boats get the sum of the four velocity
                        // components / 3, which can be 0 or negative and is clamped at the next
                        // speed update. A head-on meeting at speed 60, headings 0 and 4, sums -60
                        // + 60 = 0 and stops both. For the same heading, the two speeds swap.
                        if (boat_status[i] != boat_status[j]) {
                            boat_speed[i] = (((((boat_speed[i] * round_x[boat_status[i]]) /
                                                16) +
                                               (boat_speed[i] * round_y[boat_status[i]]) /
                                               16) +
                                              (boat_speed[j] * round_x[boat_status[j]]) /
                                              16) +
                                             ((boat_speed[j] * round_y[boat_status[j]]) /
                                              16)) / 3;
                            boat_speed[j] = boat_speed[i];
                        } else {
                            int tmpSpeed = boat_speed[i];
                            boat_speed[i] = boat_speed[j];
                            boat_speed[j] = tmpSpeed;
                        }
                    }
                }
            }
            return flag;
        }

        /**
         * Puts both boats of every pair that overlaps, and did not overlap at the given positions,
         * back to those positions. Returns whether any pair was put back.
         */
        public boolean checkBoat2(int tmpx1[], int tmpy1[]) {
            boolean flag = false;
            for (int i = 0; i < BOAT_NUM; i++) {
                for (int j = i + 1; j < BOAT_NUM; j++) {
                    if ((boat_x[i] - boat_x[j]) >= -8 &&
                        (boat_x[i] -
                         boat_x[j]) <= 8
                        && (boat_y[i] - boat_y[j]) >= -8 &&
                        (boat_y[i] -
                         boat_y[j]) <= 8
                        && (tmpx1[i] - tmpx1[j] < -8 || tmpx1[i] - tmpx1[j] > 8
                            || tmpy1[i] - tmpy1[j] < -8 || tmpy1[i] - tmpy1[j] > 8)) {
                        flag = true;
                        boat_x[i] = tmpx1[i];
                        boat_y[i] = tmpy1[i];
                        boat_x[j] = tmpx1[j];
                        boat_y[j] = tmpy1[j];
                    }
                }
            }
            return flag;
        }

        //判定是否逆行
        private boolean checkWrongway(int i) {
            // Boat i's heading is wrong-way when it is 3, 4 or 5 steps (135 degrees or more) off
            // its cell's AI heading. Heading 0 on a track of 4: (0 - 4 + 8) & 7 = 4.
            if ((((boat_status[i] - BGComAI[boat_y[i] >> 4][boat_x[i] >> 4])
                  + 8) & 7) >= 3 &&
                (((boat_status[i] - BGComAI[boat_y[i] >> 4][boat_x[i] >> 4])
                  + 8) & 7) <= 5) {
                return true;
            }
            return false;
        }

        //创建道具
        private void createItem() {
            // Fills free slots until MAX_ITEM items exist. randomEvent holds a count, then 4 bytes
            // per region: x, y, width, height in tiles. A region containing the player (inclusive
            // bounds) is rejected and the same slot retried. So is a spot already taken. random(0)
            // throws, so the count, widths and heights must all be above 0.
            int num = 0;
            while (item_num < MAX_ITEM && num < MAX_ITEM) {
                if (!itemFlag[num]) {
                    int j = random(randomEvent[0]);
                    int j2 = j << 2;
                    //随机生成
                    int tx = boat_x[0] >> 4;
                    int ty = boat_y[0] >> 4;
                    //玩家所在区域不生成道具
                    if (tx >= randomEvent[j2 + 1] &&
                        tx <= randomEvent[j2 + 1] +
                        randomEvent[j2 + 3] &&
                        ty >= randomEvent[j2 + 2] &&
                        ty <= randomEvent[j2 + 2] +
                        randomEvent[j * 4 + 4]) {
                        continue;
                    } else {
                        // xx and yy run from 0 to width - 1 and from 0 to height - 1, so an item
                        // lies inside the region's half-open extent.
                        int xx = random(randomEvent[j2 + 3]);
                        int yy = random(randomEvent[j2 + 4]);
                        int itemx = randomEvent[j2 + 1] + xx;
                        int itemy = randomEvent[j2 + 2] + yy;
                        //在使用时进行判断，防止同一点上有2个道具
                        if (checkItemP(itemx, itemy)) {
                            item_x[num] = itemx;
                            item_y[num] = itemy;
                            // The type is one of the four listed at item_type, and the item lives
                            // for 500 drawItem calls.
                            item_type[num] = random(4);
                            item_count[num] = 500;
                            itemFlag[num] = true;
                            item_num++;
                            num++;
                        }
                    }
                } else {
                    num++;
                }
            }
        }

        /**
         * True when no live item sits on tile (x, y).
         */
        private boolean checkItemP(int x, int y) {
            for (int i = 0; i < MAX_ITEM; i++) {
                if (itemFlag[i]) {
                    if (x == item_x[i] && y == item_y[i]) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Allocates every per-boat, per-item and grid array once, and races and rounds reuse them.
         * DX and DY center the 120 px frame: a 128 by 160 screen gives DX 4 and DY 20.
         */
        GameCanvas(SkiScream game) {
            this.game = game;
            isFirstRun = true;
            img = new Image[IMG_NUM];
            simg = null;
            isPressedStart = false;
            coinNum = 0;
            flashFlag = 0;
            menuselect = 0;
            pauseFlag = false;
            optionFlag = false;
            helpFlag = false;
            resumeFlag = false;
            rndtype = 0;
            rndnum = 0;
            BGData = new short[BGALL_Y][BGALL_X];
            BGHitData = new short[BGALL_Y][BGALL_X];
            BGComAI = new short[BGALL_Y][BGALL_X];
            startPoint = new short[9];
            boat_x = new int[BOAT_NUM]; //坐标x
            boat_y = new int[BOAT_NUM]; //坐标y
            boat_status = new int[BOAT_NUM]; //方向
            boat_turn = new int[BOAT_NUM]; //转弯时间计数
            boat_acc = new int[BOAT_NUM]; //加速度
            boat_speed = new int[BOAT_NUM]; //速度
            boat_checkFlag = new int[BOAT_NUM]; //检查航向是否正确标志
            boat_status2 = new int[BOAT_NUM]; //速度被阻碍
            boat_lap = new int[BOAT_NUM]; //赛道
            item_x = new int[MAX_ITEM];
            item_y = new int[MAX_ITEM];
            item_type = new int[MAX_ITEM];
            itemFlag = new boolean[MAX_ITEM];
            item_count = new int[MAX_ITEM];
            item_num = 0;
            gameTime = 0; //游戏时间
            cycleTime = new int[MAX_LAP][4]; //0是新纪录标志，1是百分秒，2是秒，3是分钟
            oldCycleTime = new int[MAX_LAP][3]; //0是百分秒，1是秒，2是分钟
            gameRound = 0; //游戏开始轮
            gameCpt = 0; //结束排名
            playerCpt = 0;
            playerSelect = 0; //0是GBOAT，1是RBOAT
            gameFlag = 0;

            waitFlag = 0;
            speedUpFlag = 3;
            playerColFlag = false;
            playerCptInGame = 1; //当前玩家排名

            playerScore = 0;
            tmp = 0;
            tmpx = 0;
            tmpy = 0;

            total_time = 0;
            total_time_old = 0;
            realTime = 0;
            total_time_flg = false;
            if (game.clear.width >= x_scale) {
                DX = ((game.clear.width - x_scale)
                      / 2);
            } else {
                DX = 0;
            }
            if (game.clear.height >= y_scale) {
                DY = ((game.clear.height - y_scale)
                      / 2);
            } else {
                DY = 0;
            }
            isFirstRun = true;

            endflg = 0;
            // Loads the saved record, or creates an all-zero 84-byte one when the store has none.
            // Zero times mean no record to the best-time checks in paint and Result.
            rec_data = getDataFromRecord("SkiRec");
            if (rec_data == null) {
                rec_data = new byte[REC_NUM * REC_SIZE];
                for (int i = 0; i < rec_data.length; i++) {
                    rec_data[i] = 0;
                }
                setDataToRecord("SkiRec", rec_data, rec_data.length);
            } else {
                // Only the three round slots feed oldCycleTime; Result reads slot 3, the game
                // total, straight from rec_data.
                for (int i = 0; i < MAX_LAP; i++) {
                    oldCycleTime[i][0] = rec_data[i * REC_SIZE + REC_SIZE -
                                                  3];
                    oldCycleTime[i][1] = rec_data[i * REC_SIZE + REC_SIZE -
                                                  2];
                    oldCycleTime[i][2] = rec_data[i * REC_SIZE + REC_SIZE -
                                                  1];
                }
            }
        }


        private void setupCanvas() {
            // Both stamps are equal, so the first frame's time delta is 0.
            msec1 = msec = System.currentTimeMillis();
        }

        /**
         * Aims at one frame per 30 ms by waiting out the rest of the 30 ms after painting: a 12 ms
         * paint is followed by an 18 ms wait, and a paint of 30 ms or more only yields. Repaints
         * happen only while the canvas is shown, and the loop ends when endflg is 1.
         */
        public void run() {
            long frameStart = 0;
            long paintTime = 0;
            while (this.endflg != 1) {
                try {
                    frameStart = System.currentTimeMillis();
                    if (this.isShown()) {
                        repaint();
                        this.serviceRepaints();
                    }
                    paintTime = System.currentTimeMillis() - frameStart;
                    if (paintTime < 30L) {
                        synchronized (this) {
                            wait(30L - paintTime);
                        }
                    } else {
                        Thread.yield();
                    }
                } catch (InterruptedException e) {
                }
            }
        }

        /**
         * -6 and -7 are the soft keys, and -3 and -4 the left and right keys, as this platform
         * reports them.
         */
        protected void keyPressed(int keyCode) {
            switch (gameMode) {
                case MODE_INIT:
                    break;
                case MODE_TITLE:
                    // The title screen first shows only a start label. The left soft key (-6)
                    // opens the five-entry menu, after which the soft keys, 5 or fire choose the
                    // highlighted entry.
                    if (!initFlag && isPressedStart) {
                        if (keyCode == -6 || keyCode == -7 || keyCode == Canvas.KEY_NUM5
                            || getGameAction(keyCode) == Canvas.FIRE) {
                            if (menuselect == 0) {
                                gameMode = MODE_SELECT_PLAY;
                                total_time = 0;
                                total_time_old = 0;
                                initFlag = true;
                            } else if (menuselect == 1) {
                                gameMode = MODE_SETUP;
                            } else if (menuselect == 2) {
                                gameMode = MODE_HELP;
                            } else if (menuselect == 3) {
                                // Shows the record list in place of the canvas; its OK command
                                // switches back.
                                SkiScream.this.display.setCurrent(new
                                        TopList(SkiScream.this));
                            } else {
                                // Stopping the thread and calling notifyDestroyed closes the
                                // MIDlet.
                                endflg = 1;
                                notifyDestroyed();
                            }
                        } else if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP) {
                            // (menuselect + 4) % 5 steps up with wrap-around: from 0 it goes to 4.
                            menuselect = (menuselect + 4) % 5;
                        } else if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN) {
                            menuselect = (menuselect + 1) % 5;
                        }
                    } else if (!initFlag && !isPressedStart) {
                        if (keyCode == -6) {
                            isPressedStart = true;
                        }
                    }
                    break;
                case MODE_SELECT_PLAY:
                    // menuselect, 0 or 1 here, becomes the boat choice. The left and right keys
                    // both simply toggle it.
                    if (keyCode == Canvas.KEY_NUM5 || getGameAction(keyCode) == Canvas.FIRE || keyCode == -6) {
                        playerSelect = menuselect;
                        gameMode = MODE_INIT_PLAY0;
                        initFlag = true;
                    } else if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
                        menuselect = ((menuselect + 1) % 2);
                    } else if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
                        menuselect = ((menuselect + 1) % 2);
                    }
                    break;
                case MODE_PLAY:
                    // Up and down move within the pause menu (2 entries) or the options menu (3
                    // entries), wrapping at the ends.
                    if (keyCode == Canvas.KEY_NUM2 || getGameAction(keyCode) == Canvas.UP) {
                        if (pauseFlag && !helpFlag && !optionFlag) {
                            menuselect = ((menuselect + 1) % 2);
                        } else if (pauseFlag && !helpFlag && optionFlag) {
                            menuselect--;
                            menuselect = menuselect < 0 ? 2 : menuselect;
                        }
                    } else if (keyCode == Canvas.KEY_NUM8 || getGameAction(keyCode) == Canvas.DOWN) {
                        if (pauseFlag && !helpFlag && !optionFlag) {
                            menuselect = ((menuselect + 1) % 2);
                        } else if (pauseFlag && !helpFlag && optionFlag) {
                            menuselect++;
                            menuselect = menuselect > 2 ? 0 : menuselect;
                        }
                    } else if (keyCode == Canvas.KEY_NUM4 || keyCode == -3) {
                        // Steering: 4 or left adds 1 to the heading, a counterclockwise step, and
                        // 6 or right subtracts 1. A turn is refused while the boat is stopped,
                        // while a menu is open, or before PLAY_TURN frames have passed, and each
                        // turn costs 10 speed.
                        if (boat_status2[0] < 10 && !pauseFlag &&
                            !helpFlag && !optionFlag && boat_turn[0] == 0) {
                            boat_status[0] = ((boat_status[0] + 1) % 8);
                            boat_turn[0] = PLAY_TURN;
                            boat_speed[0] -= 10;
                        }
                    } else if (keyCode == Canvas.KEY_NUM6 || keyCode == -4) {
                        if (boat_status2[0] < 10 && !pauseFlag &&
                            !helpFlag && !optionFlag && boat_turn[0] == 0) {
                            boat_status[0] = ((boat_status[0] + 8 - 1) % 8);
                            boat_turn[0] = PLAY_TURN;
                            boat_speed[0] -= 10;
                        }
                    } else if (keyCode == -6) {
                        // The left soft key opens the options menu when nothing is open, and acts
                        // as select inside a menu.
                        if (!helpFlag && !optionFlag && !pauseFlag) {
                            optionFlag = true;
                            pauseFlag = true;
                            menuselect = 0;
                        } else if (optionFlag && !helpFlag) {

                            // In the options menu, 0 resumes, 1 toggles vibration and resumes, and
                            // 2 opens help.
                            if (menuselect == 0) {
                                pauseFlag = false;
                                optionFlag = false;
                            } else if (menuselect == 1) {
                                isVibraOn = !isVibraOn;
                                pauseFlag = false;
                                optionFlag = false;
                            } else if (menuselect == 2) {
                                helpFlag = true;
                                optionFlag = false;
                            } else if (menuselect == 3) {
                                gameMode = MODE_TITLE;
                                initFlag = true;
                                pauseFlag = false;
                                optionFlag = false;
                            }
                        } else if (pauseFlag && !optionFlag && !helpFlag) {
                            // In the pause menu, 0 resumes and 1 quits to the title screen.
                            if (menuselect == 0) {
                                pauseFlag = false;
                            } else if (menuselect == 1) {
                                gameMode = MODE_TITLE;
                                initFlag = true;
                                pauseFlag = false;
                            }
                        }
                    } else if (keyCode == -7) {
                        // The right soft key opens the pause menu when nothing is open, and
                        // otherwise closes whatever is open, back to the race.
                        if (!helpFlag && !optionFlag && !pauseFlag) {
                            pauseFlag = true;
                            menuselect = 0;
                        } else if (pauseFlag && !optionFlag && !helpFlag) {
                            pauseFlag = false;
                        } else if (optionFlag && !helpFlag) {
                            optionFlag = false;
                            pauseFlag = false;
                        } else if (helpFlag) {
                            pauseFlag = false;
                            optionFlag = false;
                            helpFlag = false;
                        }
                    } else if (keyCode == Canvas.KEY_NUM5 || getGameAction(keyCode) == Canvas.FIRE) {
                        if (pauseFlag && !helpFlag && !optionFlag) {
                            if (menuselect == 0) {
                                pauseFlag = false;
                            } else if (menuselect == 1) {
                                gameMode = MODE_TITLE;
                                initFlag = true;
                                pauseFlag = false;
                            }
                        } else if (pauseFlag && !helpFlag && optionFlag) {
                            if (menuselect == 0) {
                                pauseFlag = false;
                                optionFlag = false;
                            } else if (menuselect == 1) {
                                isVibraOn = !isVibraOn;
                                pauseFlag = false;
                                optionFlag = false;
                            } else if (menuselect == 2) {
                                helpFlag = true;
                            } else if (menuselect == 3) {
                                gameMode = MODE_TITLE;
                                initFlag = true;
                                pauseFlag = false;
                                optionFlag = false;
                            }
                        } else if (helpFlag) {
                            pauseFlag = false;
                            optionFlag = false;
                            helpFlag = false;
                        } else {
                            // With no menu open, 5 or fire spends a gas canister for a
                            // SPEEDUP_TURN boost unless the boat is stopped; a boost already
                            // running restarts at 9.
                            if (!helpFlag && boat_status2[0] < 10 &&
                                speedUpFlag > 0) {
                                speedUpFlag--;
                                boat_status2[0] = SPEEDUP_TURN;
                            }
                        }
                    }
                    // Checked after every key on the race screen: once waitFlag reaches 50 after
                    // the player finishes, any key ends the race. The player passes with a place
                    // of 3 - gameRound or better: top 3 in round 0, top 2 in round 1, first in
                    // round 2.
                    if (waitFlag >= 50) {
                        if (playerCpt <= (MAX_LAP - gameRound)) {
                            gameFlag = 1;
                        } else {
                            gameFlag = -1;
                        }
                        gameMode = MODE_GAMEOVER;
                        initFlag = true;
                    }
                    break;
                case MODE_VIEW_MAP:
                    if (!initFlag) {
                        // Fire skips the map tour, but only after 5 frames of it.
                        if (waitFlag >= 5) {
                            if (keyCode == Canvas.KEY_NUM5 || getGameAction(keyCode) == Canvas.FIRE) {
                                gameMode = MODE_PLAY; //显示地图后，进入游戏
                                initFlag = true;
                            }
                        }
                    }
                    break;
                case MODE_GAMEOVER:
                    // After 10 frames, fire sets waitFlag to 50, which the next game-over paint
                    // acts on.
                    if (waitFlag >= 10) {
                        if (keyCode == Canvas.KEY_NUM5 || getGameAction(keyCode) == Canvas.FIRE) {
                            waitFlag = 50;
                        }
                    }
                    break;
                case MODE_HELP:
                    if (keyCode == -6 || keyCode == -7 || keyCode == Canvas.KEY_NUM5 ||
                        getGameAction(keyCode) == Canvas.FIRE) {
                        gameMode = MODE_TITLE;
                    }
                    break;
                case MODE_SPLASH:
                    // Any key sets waitFlag to 41, so the next splash paint counts to 42 and
                    // starts loading.
                    waitFlag = 41;
                    break;
                case MODE_SETUP:
                    // Left turns vibration on and right turns it off; the soft keys, 5 or fire go
                    // back to the title.
                    if (keyCode == -3) {
                        isVibraOn = true;
                    } else if (keyCode == -4) {
                        isVibraOn = false;
                    }
                    if (keyCode == -6 || keyCode == -7 || keyCode == Canvas.KEY_NUM5 ||
                        getGameAction(keyCode) == Canvas.FIRE) {
                        gameMode = MODE_TITLE;
                    }
                    break;
            }
        }

        protected void keyReleased(int keycode) {
        }

        /**
         * Keeps the data as record 1 of the store rsName: it is added to an empty store, or else
         * overwrites record 1. Returns false on any failure, including a failed close.
         */
        private final boolean setDataToRecord(String rsName, final byte[] data, int dataLen) {
            RecordStore rs = null;
            boolean isSerialized = false;
            int rcID = 0;
            try {
                RecordStore.listRecordStores();
                rs = RecordStore.openRecordStore(rsName, true);
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, dataLen);
                } else {
                    rcID = 1;
                    rs.setRecord(rcID, data, 0, dataLen);
                }
                isSerialized = true;
            } catch (Exception ex) {
                isSerialized = false;
            } finally {
                try {
                    if (rs != null) {
                        rs.closeRecordStore();
                    }
                } catch (Exception ex) {
                    isSerialized = false;
                }
            }

            return isSerialized;
        }

        /**
         * 从Record里面回存档。
         *
         * @param rsName Record名字
         * @return 回存的档的序列化数据。
         */
        private final byte[] getDataFromRecord(String rsName) {
            byte[] data = null;
            int rcID = 0;
            RecordStore rs = null;
            try {
                // Opening with create set to true makes an empty store when none exists.
                // getRecord(1) then throws, and null is returned.
                rs = RecordStore.openRecordStore(rsName, true);
                rcID = 1;
                data = rs.getRecord(rcID);
            } catch (Exception ex) {
            } finally {
                try {
                    if (rs != null) {
                        rs.closeRecordStore();
                    }
                } catch (Exception ex) {
                }
            }
            return data;
        }

        /**
         * Each call is one frame: the mode's one-time setup when initFlag is set, then that mode's
         * logic and drawing. Modes hand over by setting gameMode and initFlag, so the next paint
         * runs the new mode's setup.
         */
        public void paint(Graphics graphics) {
            boolean flag = false;
            // First paint: the Graphics object is kept in g for the draw helpers. The start mode
            // is MODE_SPLASH.
            if (isFirstRun) {
                this.g = graphics;
                isFirstRun = false;
                setupCanvas();
                ct = 100;
                initFlag = true;
                gameMode = MODE_SPLASH;
                try {
                    simg = Image.createImage("/s0.png");
                } catch (Exception e) {
                }
            }
            // After a resume, msec becomes the current time and the next line copies it to msec1,
            // so this frame's delta is near 0 and the time spent away is not counted.
            if (resumeFlag) {
                resumeFlag = false;
                msec = System.currentTimeMillis();
            }
            // msec1 and msec bracket the time since the previous paint, which goPlayer adds to the
            // race clock.
            msec1 = msec;
            msec = System.currentTimeMillis();
            switch (gameMode) {
                case MODE_INIT:
                    if (initFlag) {
                        loadBarWidth = 6;
                        initFlag = false;
                    }
                    // MODE_INIT loads the first six images on its first frame, then steps ct from
                    // 102 to 111, one step per frame. The bar grows by 5 per frame from 6 and
                    // reaches 86 on the 16th frame; that is when both conditions below hold and
                    // the title screen starts.
                    if (ct == 100) {
                        for (int i = 0; i < IMG_TITLE_END; i++) {
                            img[i] = game.getImg(i); //先读取主菜单界面图片
                        }
                        System.gc();
                        ct = 102;
                    } else if (ct == 102) {
                        ct = 103;
                    } else if (ct == 103) {
                        ct = 104;
                    } else if (ct == 104) {
                        ct = 105;
                    } else if (ct == 105) {
                        ct = 106;
                    } else if (ct == 106) {
                        ct = 107;
                    } else if (ct == 107) {
                        ct = 108;
                    } else if (ct == 108) {
                        ct = 109;
                    } else if (ct == 109) {
                        ct = 110;
                    } else if (ct == 110) {
                        ct = 111;
                    }
                    System.gc();
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, x_scale + (DX << 1),
                               y_scale + (DY << 1));
                    g.setColor(255, 255, 255);
                    // Tiles the strip image 26 times, 5 px apart, across the top of the screen.
                    // Starting DX to the left of the frame makes it begin at the screen's edge.
                    for (int i = 0; i < 26; i++) {
                        drawImageByID(IMG_TIAO, 0 + 5 * i - DX, 0 - DY);
                    }
                    drawImageByID(IMG_TITLE, 5, 7);
                    if (loadBarWidth < 86) {
                        loadBarWidth += 5;
                    }
                    g.setColor(2, 7, 129);
                    g.drawRect(0 + 15 + DX, 100 - 3 + DY - 4,
                               85 + 5, 10 + 2);
                    g.setColor(0, 0, 255); //数值
                    g.fillRect(0 + 15 + DX, 100 + DY - 4, loadBarWidth, 7);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.setColor(0, 0, 0);
                    g.drawString("载入中...", 0 + 15 + 21 + DX, 78 + DY - 4,
                                 Graphics.TOP | Graphics.LEFT);
                    g.drawString(copyright, getWidth() / 2, 120 + DY
                                 , Graphics.BOTTOM | Graphics.HCENTER);
                    if (ct == 111 && loadBarWidth == 86) {
                        gameMode = MODE_TITLE;
                        initFlag = true;
                    }
                    break;
                case MODE_TITLE:
                    // Title setup frees every image from IMG_TITLE_END on, keeping the first six,
                    // and makes sure the title image is loaded. gameRound goes back to 0 for a new
                    // game.
                    if (initFlag) {
                        //已经载入完毕,应该清空内存
                        for (int i1 = IMG_TITLE_END; i1 < IMG_NUM; i1++) {
                            img[i1] = null;
                        }
                        System.gc();
                        //重新载入部分图片
                        for (int i1 = IMG_TITLE_BEGIN; i1 < IMG_TITLE_END; i1++) {
                            if (img[i1] == null) {
                                img[i1] = game.getImg(i1);
                                System.gc();
                            }
                        }
                        System.gc();
                        flashFlag = 0;
                        menuselect = 0; // 5种选项，选择模式
                        gameRound = 0;
                        initFlag = false;
                    }
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, x_scale + (DX << 1),
                               y_scale + (DY << 1));
                    g.setColor(255, 255, 255);
                    for (int i1 = 0; i1 < 26; i1++) {
                        drawImageByID(IMG_TIAO, 0 + 5 * i1 - DX, 0 - DY);
                    }
                    drawImageByID(IMG_TITLE, 5, 0);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.setColor(244, 107, 16);
                    // Before the first soft-key press only a start label is shown in the corner;
                    // after it the five-entry menu appears, with arrows beside the selection, 12
                    // px per entry.
                    if (!isPressedStart) {
                        g.drawString("开始", 1, 127, Graphics.BOTTOM | Graphics.LEFT);
                    } else {
                        g.drawString("开始", 48 + DX, 54 + DY, Graphics.TOP | Graphics.LEFT);
                        g.drawString("设置", 48 + DX, 66 + DY, Graphics.TOP | Graphics.LEFT);
                        g.drawString("帮助", 48 + DX, 78 + DY, Graphics.TOP | Graphics.LEFT);
                        g.drawString("记录", 48 + DX, 90 + DY, Graphics.TOP | Graphics.LEFT);
                        g.drawString("退出", 48 + DX, 102 + DY, Graphics.TOP | Graphics.LEFT);
                        g.setColor(0, 0, 0);
                        g.drawString(copyright, getWidth() / 2, 124 + DY
                                     , Graphics.BOTTOM | Graphics.HCENTER);
                        drawImageByID(IMG_SIGN0L, 40, 56 + menuselect * 12);
                        drawImageByID(IMG_SIGN0R, 74, 56 + menuselect * 12);
                    }
                    g.setClip(0, 0, game.clear.width, game.clear.height);
                    break;
                case MODE_SELECT_PLAY:
                    // Boat select frees the title and race images and loads the riders, boats and
                    // arrows, IMG_PLAYER_BEGIN up to IMG_PLAYER_END - 1.
                    if (initFlag) {
                        for (int i1 = IMG_TITLE_BEGIN; i1 < IMG_PLAYER_BEGIN; i1++) {
                            img[i1] = null;
                        }
                        for (int i1 = IMG_PLAYER_END; i1 < IMG_NUM; i1++) {
                            img[i1] = null;
                        }
                        System.gc();
                        for (int i = IMG_PLAYER_BEGIN; i < IMG_PLAYER_END; i++) {
                            if (img[i] == null) {
                                img[i] = game.getImg(i);
                            }
                        }
                        System.gc();
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, x_scale + (DX << 1),
                                   y_scale + (DY << 1));
                        g.setColor(255, 255, 255);
                        menuselect = 0;
                        flashFlag = 0;
                        initFlag = false;
                    }
                    for (int i1 = 0; i1 < 24; i1++) {
                        drawImageByID(IMG_TIAO, 0 + 5 * i1, 0);
                    }
                    if (menuselect == 0) {
                        drawImageByID(IMG_GBOAT, 24, 65);
                        drawImageByID(IMG_MAN, 0 + 6, 0 + 6);
                        g.setColor(35, 37, 114);
                        g.drawString("姓名：丹尼尔", 42 + DX, 4 + DY,
                                     Graphics.TOP | Graphics.LEFT);
                        g.drawString("身高：1.89m", 42 + DX, 20 + DY,
                                     Graphics.TOP | Graphics.LEFT);
                        g.drawString("体重：70kg", 42 + DX, 36 + DY,
                                     Graphics.TOP | Graphics.LEFT);
                        g.drawString("赛艇名：飞鸟", 42 + DX, 52 + DY,
                                     Graphics.TOP | Graphics.LEFT);
                    } else {
                        drawImageByID(IMG_RBOAT, 21, 78);
                        drawImageByID(IMG_WOMAN, 0 + 6, 0 + 6);
                        g.setColor(35, 37, 114);
                        g.drawString("姓名：朱利亚", 42 + DX, 4 + DY,
                                     Graphics.TOP | Graphics.LEFT);
                        g.drawString("身高：1.77m", 42 + DX, 20 + DY,
                                     Graphics.TOP | Graphics.LEFT);
                        g.drawString("体重：40kg", 42 + DX, 36 + DY,
                                     Graphics.TOP | Graphics.LEFT);
                        g.drawString("赛艇名：闪电", 42 + DX, 52 + DY,
                                     Graphics.TOP | Graphics.LEFT);
                    }
                    // flashFlag cycles 0 to 3 here, so the arrows show on 2 of every 4 frames.
                    if ((flashFlag / 2) == 0) {
                        drawImageByID(IMG_SIGN1R, 6, 100);
                        drawImageByID(IMG_SIGN1L, 98, 100);
                    }
                    flashFlag = ((flashFlag + 1) % 4);
                    break;
                case MODE_PLAY:
                    // Race setup: each boat starts at the center of its start tile with the shared
                    // heading, speed 0 and lap 1, and the items are cleared and then refilled.
                    if (initFlag) {
                        kStat = 0;
                        keymap = 0;
                        gameFlag = 0; //游戏正常运行
                        gameTime = 0;
                        // Seeds random from the clock. Both rndtype (0..6) and rndnum come from
                        // msec / 100.
                        rndtype = (int) ((msec / 100) % 7);
                        rndnum = (msec / 100) + 109;
                        gameCpt = 1;
                        playerCpt = 1;
                        for (int i = 0; i < BOAT_NUM; i++) {
                            // (tile << 4) + BG_X is the tile's center: tile 5 gives 88.
                            boat_x[i] = (startPoint[i * 2] << 4) + BG_X;
                            boat_y[i] = (startPoint[i * 2 + 1] << 4) + BG_Y;
                            boat_status[i] = startPoint[startPoint.length - 1];
                            boat_status2[i] = 0;
                            boat_acc[i] = 0;
                            boat_speed[i] = 0;
                            boat_turn[i] = 0;
                            boat_checkFlag[i] = 0;
                            boat_lap[i] = 1; //赛道开始设置
                        }
                        item_num = 0; //道具数
                        for (int i = 0; i < MAX_ITEM; i++) {
                            itemFlag[i] = false;
                        }
                        createItem();
                        this.waitFlag = 0;
                        speedUpFlag = 3;
                        initFlag = false;
                        //震动
                        playerColFlag = false;
                    }
                    // Each race frame draws the current state first and then advances it, so the
                    // boats shown are from before this frame's move.
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, x_scale + (DX << 1),
                               y_scale + (DY << 1));
                    g.setColor(255, 255, 255);
                    countBG(); //关于地图的计算
                    drawBG(); //游戏地图的绘制
                    drawItem(); //绘制障碍物
                    drawBoat(); //游戏人物的绘制
                    // The race runs only with no overlay open. A paused race still draws the map,
                    // items and boats under the menu.
                    if (!pauseFlag && !optionFlag && !helpFlag) {
                        if (waitFlag >= 20) {
                            goPlayer();
                            // The finish time is added once per race, on the first frame the
                            // player is past the last lap.
                            if (boat_lap[0] > MAX_LAP && !total_time_flg) {
                                total_time += gameTime;
                                total_time_flg = true;
                            }
                            // The rank and the wrong-way warning blink, showing on frames 0 to 3
                            // of each 8.
                            if (flashFlag / 4 == 0) {
                                if (boat_lap[0] > MAX_LAP) {
                                    //显示最终名次
                                    int rank;
                                    // A boat that backs over the line after finishing counts again
                                    // when it reaches lap 4 again, so the rank shown is capped at
                                    // BOAT_NUM.
                                    if (playerCpt > BOAT_NUM) {
                                        rank = BOAT_NUM;
                                    } else {
                                        rank = playerCpt;
                                    }
                                    printChar(12, 1, 37, 52);
                                    printNumber(rank + "", 55, 56);
                                    printChar(11, 1, 65, 52);
                                } else if (checkWrongway(0)) {
                                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                                    g.setColor(255, 255, 255);
                                    g.drawString("开反啦！", game.clear.width / 2, KY + DY + 60,
                                                 Graphics.BOTTOM | Graphics.HCENTER);
                                }
                            }
                            // From 40, set when the player finishes, waitFlag climbs by one per
                            // frame to 50; keyPressed then ends the race on the next key.
                            if (waitFlag >= 35 && waitFlag < 50) {
                                waitFlag++;
                            }
                            if (playerColFlag) {
                                playerColFlag = false;
                                try {
                                    if (isVibraOn) {
                                        DeviceControl.startVibra(100, 200L);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            // The message slides from x = width toward the center: x = width / 2 +
                            // width / 20 * t, for t from 10 down to 1.
                            if (eventnameshowtime > 0) {
                                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                                g.setColor(255, 255, 255);
                                switch (eventnameshow) {
                                    case 1:
                                        g.drawString("卷入漩涡！",
                                                     game.clear.width / 2 + game.clear.width / 20 * eventnameshowtime,
                                                     KY + DY + 60, Graphics.BOTTOM | Graphics.HCENTER);
                                        break;
                                    case 2:
                                        g.drawString("触礁！",
                                                     game.clear.width / 2 + game.clear.width / 20 * eventnameshowtime,
                                                     KY + DY + 60, Graphics.BOTTOM | Graphics.HCENTER);
                                        break;
                                    case 3:
                                        g.drawString("时间暂停！",
                                                     game.clear.width / 2 + game.clear.width / 20 * eventnameshowtime,
                                                     KY + DY + 60, Graphics.BOTTOM | Graphics.HCENTER);
                                        break;
                                    default:
                                        break;
                                }
                                eventnameshowtime--;
                            }
                        } else {
                            //开场倒计时
                            waitFlag++;
                            // Countdown: waitFlag 1 to 4 shows 3, 5 to 9 shows 2, and 10 to 14
                            // shows 1, each number sliding in from the right by width / 8 per
                            // frame. The boats start moving at 15, before racing proper begins at
                            // 20.
                            if (waitFlag >= 15) {
                                goPlayer();
                                g.setColor(255, 0, 0);
                            } else {
                                g.setColor(255, 0, 0);
                                if (waitFlag < 5) {
                                    g.drawString("" + (3 - waitFlag / 5),
                                                 game.clear.width - game.clear.width / 8 * waitFlag,
                                                 KY + DY + 60, Graphics.BOTTOM | Graphics.HCENTER);
                                } else if (waitFlag < 10) {
                                    g.drawString("" + (3 - waitFlag / 5),
                                                 game.clear.width - game.clear.width / 8 * (waitFlag - 5),
                                                 KY + DY + 60, Graphics.BOTTOM | Graphics.HCENTER);
                                } else {
                                    g.drawString("" + (3 - waitFlag / 5),
                                                 game.clear.width - game.clear.width / 8 * (waitFlag - 10),
                                                 KY + DY + 60, Graphics.BOTTOM | Graphics.HCENTER);
                                }
                            }
                        }
                        // Free item slots are refilled on every unpaused race frame, countdown
                        // frames included.
                        createItem();
                        flashFlag = (flashFlag + 1) % 8;
                    } else if (pauseFlag && !helpFlag && !optionFlag) {
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        g.setColor(244, 107, 16);
                        g.drawString("继续", 48 + DX, 48 + DY, Graphics.TOP | Graphics.LEFT);
                        g.drawString("退出", 48 + DX, 60 + DY, Graphics.TOP | Graphics.LEFT);

                        g.setClip(0, 0, game.clear.width, game.clear.height);
                        // The arrow marks the pause menu entry, 12 px per entry.
                        drawImageByID(IMG_SIGN0L, 40, 50 + menuselect * 12);
                    } else if (pauseFlag && !helpFlag && optionFlag) {
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        g.setColor(244, 107, 16);
                        g.drawString("回到游戏", clear.width / 2, 36 + DY, Graphics.TOP | Graphics.HCENTER);
                        if (isVibraOn) {
                            g.drawString("关闭振动", clear.width / 2, 50 + DY, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            g.drawString("打开振动", clear.width / 2, 50 + DY, Graphics.TOP | Graphics.HCENTER);
                        }
                        g.drawString("游戏帮助", clear.width / 2, 50 + 14 + DY, Graphics.TOP | Graphics.HCENTER);
                        g.setClip(0, 0, game.clear.width, game.clear.height);
                        // The options menu arrow moves 14 px per entry.
                        drawImageByID(IMG_SIGN0L, 30, 38 + 14 * menuselect);
                    } else {
                        // Help overlay, laid out as on the help screen. 5 or fire, or the right
                        // soft key, returns to the race.
                        g.setColor(11, 160, 229);
                        g.fillRect(0, 0, x_scale + (DX << 1),
                                   y_scale + (DY << 1));
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        int height = g.getFont().getHeight();
                        for (int i1 = 0; i1 < 9; i1++) {
                            switch (i1) {
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                    g.setColor(179, 230, 49);
                                    break;
                                default:
                                    g.setColor(0, 0, 0);
                                    break;
                            }
                            g.drawString(Help[i1], DX, i1 * height + DY,
                                         Graphics.TOP | Graphics.LEFT);
                        }

                        g.setColor(0, 0, 0);
                        g.drawString("返回", 122, 123, Graphics.BOTTOM | Graphics.RIGHT);
                    }
                    break;
                case MODE_GAMEOVER:
                    int key;
                    int xmin;
                    int xsec;
                    int xmsec;
                    String tmp_s;
                    // Game-over setup frees this round's tile sheet and loads the win or lose
                    // banner along with the chosen rider and boat.
                    if (initFlag) {
                        img[IMG_PLAY_END + gameRound] = null;
                        System.gc();
                        if (gameFlag == 1) {
                            img[IMG_WIN] = game.getImg(IMG_WIN);
                        } else if (gameFlag == -1) {
                            img[IMG_LOSE] = game.getImg(IMG_LOSE);
                        }
                        if (playerSelect == 0) {
                            img[IMG_GBOAT] = game.getImg(IMG_GBOAT);
                            img[IMG_MAN] = game.getImg(IMG_MAN);
                        } else {
                            img[IMG_WOMAN] = game.getImg(IMG_WOMAN);
                            img[IMG_RBOAT] = game.getImg(IMG_RBOAT);
                        }
                        System.gc();
                        flashFlag = 0;
                        waitFlag = 0;
                        initFlag = false;
                    }

                    for (int i1 = 0; i1 < 24; i1++) {
                        drawImageByID(IMG_TIAO, 0 + 5 * i1, 0);
                    }
                    // total_time_old is set to total_time further down on every frame, so realTime
                    // is computed on the first frame only and then held. After round 0 at 40,000
                    // ms and a total of 65,000 ms when round 1 finishes, realTime is 25,000.
                    if (total_time != total_time_old) {
                        realTime = total_time - total_time_old;
                    }
                    // A new game resets total_time and total_time_old to 0, so its first race's
                    // time is the whole total. A negative difference would also use the whole total.
                    if (realTime < 0) {
                        realTime = total_time;
                    }
                    xmsec = realTime / 10 % 100; //百分秒
                    xsec = realTime / 1000 % 60; //秒
                    xmin = realTime / 1000 / 60; //分钟
                    if (xmin >= 100) {
                        xmin = 99;
                        xsec = 59;
                        xmsec = 99;
                    }
                    // The time packed as minutes, seconds and hundredths in decimal digits, so
                    // 1'05"30 becomes 10530 and packed times compare in order.
                    key = xmin * 10000 + xsec * 100 + xmsec;

                    tmp_s = xmin + "'";
                    if (xsec < 10) {
                        tmp_s += "0" + xsec;
                    } else {
                        tmp_s += xsec + "";
                    }
                    tmp_s += "\"";

                    if (xmsec < 10) {
                        tmp_s += "0" + xmsec;
                    } else {
                        tmp_s += xmsec + "";
                    }
                    String s1 = "";
                    // A race beats the stored best when the stored packed time is larger or is 0
                    // (none). A new best is marked in cycleTime for Result to save and in flag,
                    // and s1 shows the stored best from before any update.
                    if (gameRound == 0) {
                        if ( (oldCycleTime[0][2] * 10000 + oldCycleTime[0][1] * 100 +
                              oldCycleTime[0][0] > key)
                             || oldCycleTime[0][2] * 10000 + oldCycleTime[0][1] * 100 +
                             oldCycleTime[0][0] == 0) {
                            cycleTime[0][0] = 1; //回合标志
                            cycleTime[0][1] = xmsec;
                            cycleTime[0][2] = xsec;
                            cycleTime[0][3] = xmin;
                            flag = true;
                        }
                        s1 += oldCycleTime[0][2];
                        s1 += "'";

                        if (oldCycleTime[0][1] < 10) {
                            s1 += "0" + oldCycleTime[0][1];
                        } else {
                            s1 += oldCycleTime[0][1] + "";
                        }
                        s1 += '"';

                        if (oldCycleTime[0][0] < 10) {
                            s1 += "0" + oldCycleTime[0][0];
                        } else {
                            s1 += oldCycleTime[0][0] + "";
                        }
                    } else if (gameRound == 1) {
                        if ( (oldCycleTime[1][2] * 10000 + oldCycleTime[1][1] * 100 +
                              oldCycleTime[1][0] > key)
                             || oldCycleTime[1][2] * 10000 + oldCycleTime[1][1] * 100 +
                             oldCycleTime[1][0] == 0) {
                            cycleTime[1][0] = 1; //回合标志
                            cycleTime[1][1] = xmsec;
                            cycleTime[1][2] = xsec;
                            cycleTime[1][3] = xmin;
                            flag = true;
                        }

                        s1 += oldCycleTime[1][2];
                        s1 += "'";

                        if (oldCycleTime[1][1] < 10) {
                            s1 += "0" + oldCycleTime[1][1];
                        } else {
                            s1 += oldCycleTime[1][1] + "";
                        }
                        s1 += '"';

                        if (oldCycleTime[1][0] < 10) {
                            s1 += "0" + oldCycleTime[1][0];
                        } else {
                            s1 += oldCycleTime[1][0] + "";
                        }
                    } else if (gameRound == 2) {
                        if ( (oldCycleTime[2][2] * 10000 + oldCycleTime[2][1] * 100 +
                              oldCycleTime[2][0] > key)
                             || oldCycleTime[2][2] * 10000 + oldCycleTime[2][1] * 100 +
                             oldCycleTime[2][0] == 0) {
                            cycleTime[2][0] = 1; //回合标志
                            cycleTime[2][1] = xmsec;
                            cycleTime[2][2] = xsec;
                            cycleTime[2][3] = xmin;
                            flag = true;
                        }

                        s1 += oldCycleTime[2][2];
                        s1 += "'";

                        if (oldCycleTime[2][1] < 10) {
                            s1 += "0" + oldCycleTime[2][1];
                        } else {
                            s1 += oldCycleTime[2][1] + "";
                        }
                        s1 += '"';

                        if (oldCycleTime[2][0] < 10) {
                            s1 += "0" + oldCycleTime[2][0];
                        } else {
                            s1 += oldCycleTime[2][0] + "";
                        }
                    }
                    total_time_old = total_time;
                    g.setColor(244, 107, 16);
                    if (playerSelect == 0) {
                        drawImageByID(IMG_MAN, 0 + 6, 0 + 6);
                        if (gameFlag == 1) {
                            drawImageByID(IMG_GBOAT, 24, 65);
                            drawImageByID(IMG_WIN, 53, 8);
                            g.drawString("本关记录 " + s1, 10, 48, Graphics.TOP | Graphics.LEFT);
                            g.drawString("当前记录 " + tmp_s, 10, 60, Graphics.TOP | Graphics.LEFT);
                        } else if (gameFlag == -1) {
                            drawImageByID(IMG_GBOAT, 24, 65);
                            drawImageByID(IMG_LOSE, 49, 8);
                            g.drawString("本关记录 " + s1, 10, 48, Graphics.TOP | Graphics.LEFT);
                            g.drawString("当前记录 " + tmp_s, 10, 60, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (playerSelect == 1) {
                        drawImageByID(IMG_WOMAN, 0 + 6, 0 + 6);
                        if (gameFlag == 1) {
                            drawImageByID(IMG_RBOAT, 24, 65);
                            drawImageByID(IMG_WIN, 48, 8);
                            g.drawString("本关记录 " + s1, 10, 48, Graphics.TOP | Graphics.LEFT);
                            g.drawString("当前记录 " + tmp_s, 10, 60, Graphics.TOP | Graphics.LEFT);
                        } else if (gameFlag == -1) {
                            drawImageByID(IMG_RBOAT, 24, 65);
                            drawImageByID(IMG_LOSE, 47, 8);
                            g.drawString("本关记录 " + s1, 10, 48, Graphics.TOP | Graphics.LEFT);
                            g.drawString("当前记录 " + tmp_s, 10, 60, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    if (waitFlag < 10) {
                        waitFlag++;
                    }
                    // waitFlag 50, set by fire, leaves the screen. The rider and banner images are
                    // freed, and a new best is copied into oldCycleTime. A won round goes to the
                    // next round's map tour, or to Result after the last round; a loss goes
                    // straight to Result.
                    if (waitFlag == 50) {
                        for (int i = IMG_PLAYER_BEGIN; i <= IMG_LOSE; i++) {
                            img[i] = null;
                        }
                        System.gc();
                        if (gameFlag == 1) {
                            gameRound++;
                            if (gameRound < MAX_LAP) {
                                if (flag) {
                                    // gameRound was just raised, so gameRound - 1 is the round
                                    // that was raced.
                                    oldCycleTime[gameRound - 1][0] = xmsec;
                                    oldCycleTime[gameRound - 1][1] = xsec;
                                    oldCycleTime[gameRound - 1][2] = xmin;
                                }
                                gameMode = MODE_VIEW_MAP;
                                initFlag = true;
                            } else {
                                if (flag) {
                                    oldCycleTime[gameRound - 1][0] = xmsec;
                                    oldCycleTime[gameRound - 1][1] = xsec;
                                    oldCycleTime[gameRound - 1][2] = xmin;
                                }
                                game.display.setCurrent(new Result(game));
                                gameMode = MODE_TITLE;
                                initFlag = true;
                            }
                        } else if (gameFlag == -1) {
                            game.display.setCurrent(new Result(game));
                            gameMode = MODE_TITLE;
                            initFlag = true;
                            if (flag) {
                                oldCycleTime[gameRound][0] = xmsec;
                                oldCycleTime[gameRound][1] = xsec;
                                oldCycleTime[gameRound][2] = xmin;
                            }
                        }
                    }
                    flashFlag = ((flashFlag + 1) % (8 * 6));
                    break;
                case MODE_VIEW_MAP:
                    // Map tour setup: loads this round's track and puts the camera, which follows
                    // boat 0, at (100, 300).
                    if (initFlag) {
                        waitFlag = 0;
                        initBG(); //读取地图
                        boat_x[0] = 100;
                        boat_y[0] = 300;
                        ct = 0;
                        flashFlag = 0;

                        playerCptInGame = 1; //当前玩家排名
                        eventnameshow = 0;
                        eventnameshowtime = 0;
                        total_time_flg = false;
                        initFlag = false;
                    }
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, x_scale + (DX << 1),
                               y_scale + (DY << 1));
                    g.setColor(255, 255, 255);
                    countBG(); //关于地图的计算
                    drawBG(); //游戏地图的绘制

                    // The camera runs a square at 10 px per frame: up to y 100, right to x 300,
                    // down to y 300 and left to x 100, 20 frames a side, then the race starts. The
                    // exact equality tests rely on these multiples of 10.
                    if (ct == 0) {
                        boat_y[0] -= 10;
                        if (boat_y[0] == 100) {
                            ct = 1;
                        }
                    } else if (ct == 1) {
                        boat_x[0] += 10;
                        if (boat_x[0] == 300) {
                            ct = 2;
                        }
                    } else if (ct == 2) {
                        boat_y[0] += 10;
                        if (boat_y[0] == 300) {
                            ct = 3;
                        }
                    } else if (ct == 3) {
                        boat_x[0] -= 10;
                        if (boat_x[0] == 100) {
                            gameMode = MODE_PLAY; //显示地图后，进入游戏
                            initFlag = true;
                        }
                    }
                    // The round caption is drawn from glyph cells 4 to 9, then the number 3 -
                    // gameRound between two more glyphs, with a different first glyph for the last
                    // round.
                    printChar(4, 6, 12, 40); //绘制关卡
                    if (gameRound == MAX_LAP - 1) {
                        printChar(12, 1, 37, 64);
                    } else {
                        printChar(10, 1, 40, 64);
                    }
                    printNumber(3 - (gameRound) + "", 56, 68);
                    printChar(11, 1, 64, 64);
                    waitFlag++;
                    break;
                case MODE_HELP:
                    // Help screen. Either soft key, 5 or fire returns to the title.
                    g.setColor(11, 160, 229);
                    g.fillRect(0, 0, x_scale + (DX << 1),
                               y_scale + (DY << 1));
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    int height = g.getFont().getHeight();
                    for (int i = 0; i < 9; i++) {
                        switch (i) {
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                g.setColor(179, 230, 49);
                                break;
                            default:
                                g.setColor(0, 0, 0);
                                break;
                        }
                        g.drawString(Help[i], DX, i * height + DY,
                                     Graphics.TOP | Graphics.LEFT);
                    }
                    g.setColor(0, 0, 0);
                    g.drawString("返回", 122, 123, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                case MODE_INIT_PLAY0:
                    // Draws only a loading message and moves on, so the message is on screen while
                    // MODE_INIT_PLAY does the slow image load on the next frame.
                    g.setColor(255, 255, 255);
                    g.fillRect(0, 0, game.clear.width, game.clear.height);
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    g.setColor(0, 0, 0);
                    g.drawString("载入中...", 0 + 15 + 21 + DX, 78 + DY - 4,
                                 Graphics.TOP | Graphics.LEFT);
                    gameMode = MODE_INIT_PLAY;
                    break;
                case MODE_INIT_PLAY:
                    // On its first frame this frees all but the race images and loads
                    // IMG_PLAY_BEGIN up to IMG_PLAY_END - 1. The next frame moves on to the map
                    // tour.
                    if (initFlag) {
                        for (int i1 = IMG_TITLE_BEGIN; i1 < IMG_PLAY_BEGIN; i1++) {
                            img[i1] = null;
                        }
                        for (int i1 = IMG_BG0; i1 < IMG_NUM; i1++) {
                            img[i1] = null;
                        }
                        System.gc();
                        //重新载入部分图片
                        for (int i1 = IMG_PLAY_BEGIN; i1 < IMG_PLAY_END; i1++) {
                            if (img[i1] == null) {
                                img[i1] = game.getImg(i1);
                            }
                        }
                        System.gc();

                        initFlag = false;
                    } else {
                        gameMode = MODE_VIEW_MAP;
                        initFlag = true;
                    }
                    break;
                case MODE_SPLASH:
                    // Splash sequence: the first frame shows /s0.png, waitFlag 20 shows /s1.png
                    // and 40 a text screen, and 42, reached by counting or by any key, loads the
                    // resource pack and starts MODE_INIT. Other frames draw nothing.
                    if (initFlag) {
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, game.clear.width, game.clear.height);
                        g.drawImage(simg, game.clear.width / 2
                                    , game.clear.height / 2,
                                    Graphics.VCENTER | Graphics.HCENTER);
                        g.setColor(0, 0, 0);
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        g.drawString("按任意键进入", clear.width / 2, clear.height - 1, Graphics.BOTTOM | Graphics.HCENTER);
                        initFlag = false;
                    } else if (!initFlag) {
                        waitFlag++;
                        if (waitFlag == 20) {
                            try {
                                simg = Image.createImage("/s1.png");
                            } catch (Exception e) {
                            }
                            g.setColor(255, 255, 255);
                            g.fillRect(0, 0, game.clear.width, game.clear.height);
                            g.drawImage(simg, game.clear.width / 2
                                        , game.clear.height / 2, Graphics.VCENTER | Graphics.HCENTER);
                            g.setColor(0, 0, 0);
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                            g.drawString("按任意键进入", clear.width / 2, clear.height - 1, Graphics.BOTTOM | Graphics.HCENTER);
                        } else if (waitFlag == 40) {
                            g.setColor(255, 255, 255);
                            g.fillRect(0, 0, game.clear.width, game.clear.height);
                            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                            g.setColor(0, 0, 0);
                            g.drawString("示例游戏工作室", clear.width / 2, 16, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("授权", clear.width / 2, 48, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("www.publisher.example", clear.width / 2, 76, Graphics.TOP | Graphics.HCENTER);
                            g.drawString("示例发行商代理发行", clear.width / 2, 112, Graphics.BOTTOM | Graphics.HCENTER);
                            g.drawString("按任意键进入", clear.width / 2, clear.height - 1, Graphics.BOTTOM | Graphics.HCENTER);
                        } else if (waitFlag == 42) {
                            game.initRes();
                            initFlag = true;
                            waitFlag = 0;
                            gameMode = MODE_INIT;
                            simg = null;
                            System.gc();
                        }
                    }
                    break;
                case MODE_SETUP:
                    // Setup screen: the current vibration choice is drawn in red and the other in
                    // black. Positions here use x_scale and fixed y values without DX or DY.
                    g.setColor(11, 160, 229);
                    g.fillRect(0, 0, x_scale + (DX << 1),
                               y_scale + (DY << 1));
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    g.setColor(255, 0, 0);
                    g.drawString("振动", (x_scale - font.stringWidth("振动")) / 2, 40,
                                 Graphics.TOP | Graphics.LEFT);
                    if (isVibraOn) {
                        g.setColor(255, 0, 0);
                        g.drawString("开启", (x_scale - font.stringWidth("开启")) / 2 - 16, 62,
                                     Graphics.TOP | Graphics.LEFT);
                        g.setColor(0, 0, 0);
                        g.drawString("关闭",
                                     (x_scale - font.stringWidth("关闭")) / 2 + 16, 62,
                                     Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.setColor(0, 0, 0);
                        g.drawString("开启", (x_scale - font.stringWidth("开启")) / 2 - 16, 62,
                                     Graphics.TOP | Graphics.LEFT);
                        g.setColor(255, 0, 0);
                        g.drawString("关闭",
                                     (x_scale - font.stringWidth("关闭")) / 2 + 16, 62,
                                     Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                default:
                    break;
            }
            // Outside the splash, loading and title screens, the area around the 120 by 120 frame
            // is filled black, covering anything drawn past its edges.
            if (gameMode != MODE_SPLASH && gameMode != MODE_INIT && gameMode != MODE_TITLE) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, DX, game.clear.height);
                g.fillRect(DX + x_scale, 0, DX + 1,
                           game.clear.height);
                g.fillRect(0, 0, game.clear.width, DY);
                g.fillRect(0, DY + y_scale, game.clear.width, DY + 1);
            }
        }
    }

    /**
     * A form that lists the four record slots, read fresh from the store. Its OK command returns
     * to the game canvas.
     */
    private class TopList
            extends Form implements CommandListener {
        private final SkiScream game;


        TopList(SkiScream gamePtr) {
            super("记  录");

            game = gamePtr;
            byte tempData[] = game.canvas.getDataFromRecord("SkiRec");

            addCommand(new Command("确定", Command.OK, 1));
            setCommandListener(this);

            try {
                append("    关卡    最好记录\n");

                for (int i = 0; i < REC_NUM; i++) {
                    // A zero length byte marks an empty slot. Otherwise the label is read with
                    // readUTF from the bytes after the length byte, and the time from the slot's
                    // last three bytes. Any failure, such as no record, stops the list where it
                    // is.
                    if (tempData[0 + (i * REC_SIZE)] == 0) {
                        append("    ----        ----------\n");
                    } else {
                        //先读取时间（百分秒，秒，分）
                        int tmp_mtime = tempData[REC_SIZE - 3 + (i * REC_SIZE)];
                        int tmp_mtime2 = tempData[REC_SIZE - 2 + (i * REC_SIZE)];
                        int tmp_mtime3 = tempData[REC_SIZE - 1 + (i * REC_SIZE)];
                        byte tmpLength = tempData[0 + (i * REC_SIZE)];
                        DataInputStream tmpS = new DataInputStream(new
                                ByteArrayInputStream(tempData, 1 + (i * REC_SIZE),
                                tmpLength));
                        String name = tmpS.readUTF();

                        tmpS.close();
                        tmpS = null;

                        append("  " + name);

                        // Seconds and hundredths are zero-padded here: 1 minute, 5 seconds and 3
                        // hundredths shows as 1'05"03.
                        append("  " +
                               (tmp_mtime3) + "'" +
                               (tmp_mtime2 >= 10 ? (tmp_mtime2 + "") : ("0" + tmp_mtime2)) +
                               "\"" +
                               (tmp_mtime >= 10 ? (tmp_mtime + "") : ("0" + tmp_mtime)) +
                               "\n"
                        );
                    }
                }
            } catch (Exception ex) {
            }
        }

        public void commandAction(Command c, Displayable d) {
            game.display.setCurrent(game.canvas);
        }

    }

    /**
     * Summary form built at the end of a game from total_time and gameRound. Its OK command saves
     * any new bests and then shows TopList.
     */
    private class Result
            extends Form implements CommandListener {
        int time1, time2, time3;
        boolean newRecord;
        private final SkiScream game;


        Result(SkiScream gamePtr) {
            super("结果发表");
            game = gamePtr;
            addCommand(new Command("确定", Command.OK, 1));
            setCommandListener(this);

            // total_time in ms is split as elsewhere: 125,370 gives 37 hundredths, 5 seconds and 2
            // minutes.
            time1 = (game.canvas.total_time / 10) % 100;
            time2 = (game.canvas.total_time / 1000) % 60;
            time3 = (game.canvas.total_time / 1000) / 60;

            if (time3 >= 100) {
                time3 = 99;
                time2 = 59;
                time1 = 99;
            }

            // gameRound 0 means round 1 was lost, and 3 means every round was won.
            if (game.canvas.gameRound == 0) {
                setTicker(new Ticker("惨败！"));
                append("您连第一关也没过啊！\n");
                newRecord = false;
            } else {
                newRecord = false;
                int totalTime = time3 * 10000 + time2 * 100 + time1;
                // Bytes 81, 82, 83 (slot 3's last three) hold the best total as hundredths,
                // seconds, minutes, packed as mmssCC like totalTime. 0 means no record.
                int recordTime = game.rec_data[REC_NUM * REC_SIZE - 1] * 10000
                                 + game.rec_data[REC_NUM * REC_SIZE - 2] * 100
                                 + game.rec_data[REC_NUM * REC_SIZE - 3];
                // Only a full win can set the total record, and only when it is faster than the
                // stored one or when none is stored.
                if ( (totalTime < recordTime) ||
                     recordTime == 0) {
                    if (game.canvas.gameRound == MAX_LAP) {
                        newRecord = true;
                    }
                }

                if (game.canvas.gameRound == MAX_LAP) {
                    setTicker(new Ticker("恭喜！"));
                    append("胜利夺冠!!\n");
                } else {
                    setTicker(new Ticker("失败！"));
                    append("您过了" + game.canvas.gameRound + "关\n");
                }
            }
            // The total is printed without zero padding, so 125,370 ms shows as 2'5"37.
            append("总用时:" + time3 + "'" + time2 + "\"" + time1 + "\n");
        }

        public void commandAction(Command c, Displayable d) {
            try {
                boolean save = false;
                // Each save writes a fixed label with writeUTF. Three CJK characters take 2 + 3 *
                // 3 = 11 bytes, which fits the 17 bytes between the length byte and the time. Slot
                // 3 gets the total and slots 0 to 2 the marked round bests.
                if (newRecord) {
                    save = true;
                    String s1 = "总回合";
                    ByteArrayOutputStream tempS = new ByteArrayOutputStream();
                    DataOutputStream tmpS = new DataOutputStream(tempS);
                    tmpS.writeUTF(s1);
                    byte temp[] = tempS.toByteArray();
                    game.rec_data[(REC_NUM - 1) * REC_SIZE] = (byte) temp.length;
                    System.arraycopy(temp, 0, game.rec_data,
                                     (REC_NUM - 1) * REC_SIZE + 1, temp.length);
                    //最后三位存储时间
                    game.rec_data[REC_NUM * REC_SIZE - 3] = (byte) time1;
                    game.rec_data[REC_NUM * REC_SIZE - 2] = (byte) time2;
                    game.rec_data[REC_NUM * REC_SIZE - 1] = (byte) time3;
                    tmpS.close();
                    tmpS = null;
                    tempS = null;
                }
                if (game.canvas.cycleTime[0][0] == 1) {
                    save = true;
                    String s1 = "回合一";
                    ByteArrayOutputStream tempS = new ByteArrayOutputStream();
                    DataOutputStream tmpS = new DataOutputStream(tempS);
                    tmpS.writeUTF(s1);
                    byte temp[] = tempS.toByteArray();
                    game.rec_data[0] = (byte) temp.length;
                    System.arraycopy(temp, 0, game.rec_data, 0 * REC_SIZE + 1, temp.length);
                    game.rec_data[0 * REC_SIZE - 3 + REC_SIZE] = (byte) game.canvas.cycleTime[0][1];
                    game.rec_data[0 * REC_SIZE - 2 + REC_SIZE] = (byte) game.canvas.cycleTime[0][2];
                    game.rec_data[0 * REC_SIZE - 1 + REC_SIZE] = (byte) game.canvas.cycleTime[0][3];
                    tmpS.close();
                    tmpS = null;
                    tempS = null;
                }
                if (game.canvas.cycleTime[1][0] == 1) {
                    save = true;
                    String s1 = "回合二";
                    ByteArrayOutputStream tempS = new ByteArrayOutputStream();
                    DataOutputStream tmpS = new DataOutputStream(tempS);
                    tmpS.writeUTF(s1);
                    byte temp[] = tempS.toByteArray();
                    game.rec_data[1 * REC_SIZE] = (byte) temp.length;
                    System.arraycopy(temp, 0, game.rec_data,
                                     1 * REC_SIZE + 1, temp.length);
                    game.rec_data[1 * REC_SIZE - 3 + REC_SIZE] = (byte) game.canvas.cycleTime[1][1];
                    game.rec_data[1 * REC_SIZE - 2 + REC_SIZE] = (byte) game.canvas.cycleTime[1][2];
                    game.rec_data[1 * REC_SIZE - 1 + REC_SIZE] = (byte) game.canvas.cycleTime[1][3];
                    tmpS.close();
                    tmpS = null;
                    tempS = null;
                }
                if (game.canvas.cycleTime[2][0] == 1) {
                    save = true;
                    String s1 = "回合三";
                    ByteArrayOutputStream tempS = new ByteArrayOutputStream();
                    DataOutputStream tmpS = new DataOutputStream(tempS);
                    tmpS.writeUTF(s1);
                    byte temp[] = tempS.toByteArray();
                    game.rec_data[2 * REC_SIZE] = (byte) temp.length;
                    System.arraycopy(temp, 0, game.rec_data,
                                     2 * REC_SIZE + 1, temp.length);
                    game.rec_data[2 * REC_SIZE - 3 + REC_SIZE] = (byte) game.canvas.cycleTime[2][1];
                    game.rec_data[2 * REC_SIZE - 2 + REC_SIZE] = (byte) game.canvas.cycleTime[2][2];
                    game.rec_data[2 * REC_SIZE - 1 + REC_SIZE] = (byte) game.canvas.cycleTime[2][3];
                    tmpS.close();
                    tmpS = null;
                    tempS = null;
                }
                // The store is written once, and only if some slot changed; the updated list is
                // shown next. On any failure the game canvas comes back instead.
                if (save) {
                    game.canvas.setDataToRecord("SkiRec", game.rec_data, game.rec_data.length);
                }
                game.display.setCurrent(new TopList(game));
            } catch (Exception ex) {
                game.display.setCurrent(game.canvas);
            }
        }
    }

}
