/*
 * Runs a maze level: it builds a random grid of solid, open and cheese cells, places the player,
 * the cats queued above the door and four holes, then advances and draws the level each tick. The
 * constructor loads every sprite and sets loading, so the first update paints one frame and then
 * calls restart, which resets lives and score and calls newLevel. newLevel reseeds
 * HighScoreCanvas.random, sizes the grid, picks a theme and calls buildMaze, which carves
 * corridors with carvePath guided by scoreCell. update steps levelState through ready, play, bonus
 * and level complete, handles the pause, menu and radar keys, spawns and expires weapons, moves
 * the camera and repaints. paint draws the slanted maze with drawMaze, then the door, holes,
 * entities and state overlay, and draws the panels only when fullRepaint is set.
 */
import java.util.Random;
import java.util.Vector;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MazeGame extends GameScene
{
    /**
     * Set by the constructor to the newest MazeGame; restart sets needsLevelInit through it.
     */
    public static MazeGame instance;

    // difficulty setting, indexes difficultyBonus
    public static int difficulty;

    // small up/down offsets forming a triangle wave
    public static final int[] bobOffsets = { -1, -2, -3, -4, -3, -2, -1, 0, 1, 2, 3, 4, 3, 2, 1, 0 };

    // background colour for each level theme
    public static final int[] levelColors = { 15779175, 3717028, 3717028, 15779175, 9293812 };

    // sprites
    public PixelImage[] jerryFrames;
    /**
     * Twelve 24x39 cat frames; entries 3 to 5 are mirrored copies of 0 to 2, built in loadSprites.
     */
    public PixelImage[] catFrames;
    /**
     * Three 16x16 frames cut side by side from pickupfx.png.
     */
    public PixelImage[] sparkFrames; // sparks
    /**
     * Eleven 6x9 glyphs cut side by side from numbers.png, passed to HighScoreCanvas.drawText for
     * every number on screen.
     */
    public PixelImage[] digitFrames;
    /**
     * Eight 16x16 weapon frames; the HUD picks one through
     * ThrownWeapon.frameMap[GameData.weaponType][0].
     */
    public PixelImage[] weaponFrames;
    /**
     * Two 20x43 door frames; paint shows frame 1 while any cat is in state 2 and frame 0
     * otherwise.
     */
    public PixelImage[] doorFrames;
    public PixelImage[] bgFrames;
    /**
     * Three 20x20 frames cut from hit.png.
     */
    public PixelImage[] hitFrames;
    public PixelImage[] anvilFrames;
    public PixelImage[] oneUpFrames;
    public PixelImage[] holeFrames;
    public PixelImage cornerSprite, timeSprite, bonusSprite, shadowSprite;
    public PixelImage panelSprite, panelTopSprite;
    public PixelImage jerryLifeSprite, cheeseSprite, levelSprite;
    public PixelImage readySprite, gameOverSprite, levelCompleteSprite;
    public PixelImage livesLeftSprite;
    public PixelImage clockSprite;
    /**
     * The side panels are loaded only on 176-pixel-wide screens and are null elsewhere, so every
     * use must sit behind the same width test, as drawMaze, drawRadar and paint do.
     */
    public PixelImage leftPanelSprite, rightPanelSprite, arrowSprite;
    /**
     * Six tiles: slots 0 to 2 match cell values open, solid and cheese for the current theme, and
     * slots 3 to 5 load the same files with a second argument of 7; drawMaze uses 3 to 5 when not
     * in play or dimmed.
     */
    public PixelImage[] tileFrames;

    // level timers
    public long lastSpawnTime, lastHitTime;
    /**
     * Origin of the level clock, set when the level is built and again when play starts; the time
     * limit, the bonus-level 45 s countdown and the time bonus are all measured from it.
     */
    public long lastMoveTime;
    /**
     * Tick at which the level-complete sound started; state 3 lasts 500 ms from here, and the time
     * bonus is worked out up to this moment.
     */
    public long bonusStartTime;

    /**
     * Replaced by a new object in every newLevel; its cellCol and cellRow centre drawMaze and
     * drawRadar, and its cheeseEaten is compared with cheeseCount to end the level.
     */
    public GameData jerry; // player

    // enemy cats in the level
    public Vector cats;

    /**
     * Added to levelNumber when sizing the grid and counting cats; e.g. difficulty 1 on level 1
     * gives (1+10)*2 = 22 cells a side.
     */
    public static int[] difficultyBonus = { 0, 10, 20 };

    /**
     * Time bonus shown so far in the level-complete box; paint raises it by 500 per frame until it
     * reaches timeBonus.
     */
    private int bonusCounter;
    /**
     * bonusMode is on for every fifth level (theme 4): an open cheese grid, no cats, no door, a 45
     * s limit and no time bonus. retryPending holds back score submission on the game-over screen.
     */
    public boolean bonusMode = false, retryPending = false;

    /**
     * Bounds in milliseconds for levelTimeLimit, which is one second per cheese clamped into this
     * range.
     */
    static final int MIN_LEVEL_TIME = 15000, MAX_LEVEL_TIME = 99000;

    // time bonus awarded for the completed level
    public int timeBonus;

    /**
     * cellW only sets mazeWidthPx; columns are drawn cellSize apart.
     */
    public int cellW = 28, unitW = 24;

    /**
     * True from construction or restart until newLevel finishes; while set, paint draws only the
     * loading screen.
     */
    public boolean needsLevelInit = true;

    // which cell values can be walked on
    public boolean[] passableFlags = { true, false, true, true };

    // dimensions of a single tile
    public int cellSize = 20;
    /**
     * Row height in pixels; each row is also shifted left by half of this (see toScreenX).
     */
    public int cellH = 16;

    // how many rows and columns in the maze (runtime)
    public int mazeRows = 0;
    public int mazeCols = 0;
    /**
     * mazeWidthPx is mazeRows*cellW and mazeHeightPx is mazeCols*cellH plus half a row; both are
     * set in buildMaze.
     */
    public int mazeWidthPx = 0;
    public int mazeHeightPx = 0;
    /**
     * Shift that keeps slanted x positions non-negative: mazeCols*(cellH/2), e.g. 64 for an 8-cell
     * grid, set in buildMaze and used by toScreenX and drawMaze.
     */
    public static int originOffset = 0;

    // time of the last periodic full repaint
    public long lastBlinkTime;

    // camera offset applied when drawing the world
    public int cameraX = 0;
    public int cameraY = 0;

    // level progression counter
    public int levelNumber = 0;

    // current world theme index (used with tileFrames)
    public int currentTheme = -1;

    // last theme played
    public int lastTheme = -2;

    // repaint the whole screen, panels included, on the next paint
    public boolean fullRepaint = true;

    // if true, game is paused
    public boolean paused = false;

    /**
     * When set, the sky turns grey and drawMaze uses the alternate tiles, just as when the level
     * is not in play.
     */
    public boolean dimmed = false;
    public boolean unusedFlag = false;
    /**
     * Toggled by key bit 0x1000; being static, the choice carries over between levels and games.
     */
    public static boolean radarVisible = true;

    // maze storage
    public byte[][] maze;

    // grid size for the maze
    public int gridRows = 20;
    /**
     * Side length passed to the next buildMaze; newLevel sets both to the same value.
     */
    public int gridCols = 20;

    // position of the door the cats come from
    public int startX;
    /**
     * Door position in world pixels: the middle column, one row above the maze; paint slants it
     * through toScreenX.
     */
    public int startY;

    // cell where the player starts
    public int spawnCol;
    /**
     * Middle cell of the maze; the player starts here and every weapon is spawned here.
     */
    public int spawnRow;

    /**
     * Incremented for every cell drawMaze visits, whether drawn or culled.
     */
    public int drawCount = 0;

    // weapon currently lying in the maze
    public ThrownWeapon thrownWeapon;

    /**
     * Four holes: 0 and 1 on the left end of the middle row, 2 and 3 on the right; 0 and 2 sit 8
     * px right and 5 px lower than their partners and are drawn before the entities, 1 and 3
     * after.
     */
    public MouseHole[] holes;
    /**
     * Unseeded games build level n from Random(n % 35), so layouts repeat every 35 levels.
     */
    public static int seedRange = 35;
    /**
     * -1 means no fixed seed; any other value makes newLevel derive each level's Random from it
     * and turns off name entry for high scores.
     */
    public static long seed = -1;

    // set until the first frame has been shown and the game restarted
    public boolean loading = false;

    /**
     * Cheese placed in the maze; buildMaze resets it and carvePath or the bonus grid adds to it.
     */
    public int cheeseCount = 0;
    public int levelTimeLimit = 0;

    // 1 = ready, 2 = playing, 3 = level bonus, 4 = game over, 5 = level complete, 6 = next level
    public int levelState;

    /**
     * Returns a value from min up to max-1; e.g. min 3 and max 6 give 3, 4 or 5. min and max must
     * differ.
     */
    public int randRange(Random rand, int min, int max)
    {
        return (Math.abs(rand.nextInt()) % (max - min)) + min;
    }

    public MazeGame()
    {
        this.state = 2;
        instance = this;
        needsLevelInit = true;

        // setup our images (tiles, jerry, tom, etc)
        loadSprites();
        // Loading defers the first level: update paints one frame, then calls restart.
        beginLoad();
    }

    public void loadSprites()
    {
        try
        {
            // tom.png is read in 24-pixel cells and frame i takes cell i, so sheet cells 3 to 5
            // are passed over in favour of the mirrored copies.
            PixelImage tomSheet = new PixelImage("tom.png");
            catFrames = new PixelImage[12];

            for (int i = 0; i < catFrames.length; ++i)
            {
                // frames 3 to 5 are transformed copies of frames 0 to 2
                if (i >= 3 && i <= 5)
                {
                    catFrames[i] = new PixelImage(catFrames[i - 3], DirectGraphics.FLIP_HORIZONTAL);
                    continue;
                }

                catFrames[i] = new PixelImage(tomSheet, i * 24, 0, 24, 39);
            }

            tomSheet = null;

            PixelImage jerrySheet = new PixelImage("jerry.png");
            // 21 slots: the first 17 come from jerry.png and the last four from swing.png.
            jerryFrames = new PixelImage[21];

            // Frame i reads the 21x25 cell at x = i*21, so sheet cells 4 to 7 are replaced by
            // mirrors of frames 0 to 3.
            for (int i = 0; i < jerryFrames.length - 4; ++i)
            {
                // frames 4 to 7 are transformed copies of frames 0 to 3
                if (i >= 4 && i <= 7)
                {
                    jerryFrames[i] = new PixelImage(jerryFrames[i - 4], DirectGraphics.FLIP_HORIZONTAL);
                    continue;
                }

                jerryFrames[i] = new PixelImage(jerrySheet, i * 21, 0, 21, 25);
            }

            jerrySheet = null;

            PixelImage swingSheet = new PixelImage("swing.png");

            // Fills slots 17 to 20 with 48x33 cells from the start of swing.png: slot 17 reads x 0
            // and slot 20 reads x 144.
            for (int i = jerryFrames.length - 4; i < jerryFrames.length; ++i)
            {
                if (i == 2)
                {
                    // transformed copy of an earlier frame
                    jerryFrames[i] = new PixelImage(jerryFrames[i - 2], DirectGraphics.FLIP_HORIZONTAL);
                    continue;
                }

                jerryFrames[i] = new PixelImage(swingSheet, (i - (jerryFrames.length - 4)) * 48, 0, 48, 33);
            }

            swingSheet = null;

            arrowSprite = new PixelImage("arrow.png");
            levelSprite = new PixelImage("level.png");
            clockSprite = new PixelImage("clock.png");
            readySprite = new PixelImage("ready.png");
            cornerSprite = new PixelImage("corner.png");
            bonusSprite = new PixelImage("bonus.png");
            levelCompleteSprite = new PixelImage("level-complete.png");

            if (HighScoreCanvas.screenWidth == 176)
            {
                leftPanelSprite = new PixelImage("leftpanel.png");
                rightPanelSprite = new PixelImage("rightpanel.png");
            }

            livesLeftSprite = new PixelImage("lives-left.png");

            oneUpFrames = new PixelImage[1];
            oneUpFrames[0] = new PixelImage("1up.png");

            PixelImage imgDoor = new PixelImage("door.png");
            doorFrames = new PixelImage[2];

            for (int i = 0; i < doorFrames.length; ++i)
            {
                doorFrames[i] = new PixelImage(imgDoor, i * 20, 0, 20, 43);
            }

            imgDoor = null;

            anvilFrames = new PixelImage[1];
            anvilFrames[0] = new PixelImage("anvil.png");

            PixelImage imgHitFX = new PixelImage("hit.png");
            hitFrames = new PixelImage[3];

            for (int i = 0; i < hitFrames.length; ++i)
            {
                hitFrames[i] = new PixelImage(imgHitFX, i * 20, 0, 20, 20);
            }

            PixelImage imgPickupFX = new PixelImage("pickupfx.png");
            sparkFrames = new PixelImage[3];

            for (int i = 0; i < sparkFrames.length; ++i)
            {
                sparkFrames[i] = new PixelImage(imgPickupFX, i * 16, 0, 16, 16);
            }

            imgPickupFX = null;
            gameOverSprite = new PixelImage("gameover.png");

            weaponFrames = new PixelImage[8];
            PixelImage weaponSheet = new PixelImage("weapons.png");

            for (int i = 0; i < weaponFrames.length; ++i)
            {
                weaponFrames[i] = new PixelImage(weaponSheet, i * 16, 0, 16, 16);
            }

            weaponSheet = null;
            PixelImage imgNumbers = new PixelImage("numbers.png");
            digitFrames = new PixelImage[11];

            for (int i = 0; i < digitFrames.length; ++i)
            {
                digitFrames[i] = new PixelImage(imgNumbers, i * 6, 0, 6, 9);
            }

            imgNumbers = null;
            jerryLifeSprite = new PixelImage("jerrylife.png");
            cheeseSprite = new PixelImage("cheese.png");
            holeFrames = new PixelImage[2];
            holeFrames[0] = new PixelImage("mousehole.png");
            holeFrames[1] = new PixelImage("mousehole2.png");
            holes = new MouseHole[4];
            holes[0] = new MouseHole(this, holeFrames, 9);
            holes[0].animOffset = 1;
            holes[1] = new MouseHole(this, holeFrames, 11);
            holes[2] = new MouseHole(this, holeFrames, 9);
            holes[2].animOffset = 1;
            holes[3] = new MouseHole(this, holeFrames, 11);
            // The holes are created and applyPending runs before they are taken out of
            // HighScoreCanvas.entries, so paint alone draws them, in its fixed order.
            applyPending();

            // the holes are drawn by hand, not with the other entries
            HighScoreCanvas.entries.removeElement(holes[3]);
            HighScoreCanvas.entries.removeElement(holes[2]);
            HighScoreCanvas.entries.removeElement(holes[1]);
            HighScoreCanvas.entries.removeElement(holes[0]);
            shadowSprite = new PixelImage("shadow.png");
            panelSprite = new PixelImage("panel.png");
            timeSprite = new PixelImage("time.png");
            panelTopSprite = new PixelImage("panel.top.png");
            bgFrames = new PixelImage[1];
            bgFrames[0] = new PixelImage("mt.png");
        }
        catch (Exception e)
        {
            // An image that fails to load stops the rest of the loading, and every sprite after it
            // stays null.
            e.printStackTrace();
        }
    }

    // true if the position is inside the maze and can be walked on
    public boolean isOpen(int x, int y)
    {
        // x runs along mazeRows and y along mazeCols; anything outside counts as a wall. Cell
        // values 0, 2 and 3 are passable and 1 is not.
        if (x < 0 || x >= mazeRows || y < 0 || y >= mazeCols)
            return false;

        return passableFlags[maze[x][y]];
    }

    // returns the cell value (0 = open, 1 = solid, 2 = open with cheese), or 0 if out of bounds
    public int getCell(int x, int y)
    {
        // Unlike cellAt, positions out of range read as open (0).
        if (x < 0 || x >= mazeRows || y < 0 || y >= mazeCols)
            return 0;

        return maze[x][y];
    }

    // gets a cell value, or -1 if out of bounds
    public int cellAt(int x, int y)
    {
        // The -1 lets scoreCell tell the outside apart from a solid cell.
        if (x < 0 || x >= mazeRows || y < 0 || y >= mazeCols)
            return -1;

        return maze[x][y];
    }

    // sets a position in the maze (if valid)
    public void setCell(int x, int y, int value)
    {
        // Writes outside the grid are dropped, which lets scoreCell probe border cells without
        // checks.
        if (x < 0 || x >= mazeRows || y < 0 || y >= mazeCols)
            return;

        maze[x][y] = (byte) value;
    }

    // skews maze coordinates into a screen x position
    public static int toScreenX(int tx, int ty)
    {
        // Each pixel of y moves x left by half a pixel, so the grid is drawn slanted; e.g. with 8
        // columns (offset 64) a point at x 40, y 32 lands at 40 - 16 + 64 = 88.
        return tx - (ty >> 1) + originOffset;
    }

    // spawns a random weapon at the given cell
    public void spawnWeapon(int col, int row)
    {
        SoundManager.play(7, false);

        // first 6 weapons are randomly spawned, the 7th has a low chance
        int type = Math.abs(MouseHole.random.nextInt() % 6);

        // Values 93 to 99 out of 0..99 pick type 6, about 7 spawns in 100; the weapon receives
        // type+1, so 1 to 7.
        if (Math.abs(MouseHole.random.nextInt()) % 100 > 92)
            type = 6;

        // remove any existing weapon
        if (thrownWeapon != null)
            thrownWeapon.remove();

        // Centres the weapon in the cell, then moves it 8 px right and 3 px up; with cellSize 20
        // and cellH 16, cell (4,4) gives (98, 69).
        thrownWeapon = new ThrownWeapon(this, weaponFrames, 30, col * cellSize + (cellSize >> 1) + 8, row * cellH + (cellH >> 1) - 3, type + 1);
    }

    /**
     * Places the camera so the player's centre is mid-screen and its top is halfway between the
     * top and bottom panels; cameraX and cameraY are added to every world position when drawing.
     */
    public void followCamera(MouseHole player)
    {
        // center the player horizontally and inside the area between the panels
        cameraX = -(player.worldX + (player.width >> 1) - (HighScoreCanvas.screenWidth >> 1));
        // The shift binds after the subtraction, so this is (screenHeight minus both panel
        // heights)/2 below the top panel.
        cameraY = -(player.worldY - (panelTopSprite.height + (HighScoreCanvas.screenHeight - (panelTopSprite.height + panelSprite.height) >> 1)));
    }

    // called each tick
    public void update()
    {

        // First tick after construction: the loading screen is painted and shown before restart
        // builds the level, so it stays visible during the build.
        if (loading)
        {
            game.repaint();
            game.serviceRepaints();
            loading = false;
            restart();
            return;
        }

        // any key on the game over screen opens the menu
        if (levelState == 4 & game.keyState != 0 && !retryPending)
        {
            // Runs only once retryPending is clear, so a key press cannot skip the score
            // submission.
            game.keyState = 0;
            game.display.setCurrent(game.mainMenu);
            paused = true;
        }

        // submit the score once the game over delay has passed
        if (levelState == 4 && retryPending && HighScoreCanvas.tickTime - lastHitTime >= 1000L)
        {
            // Cleared first, so the submission happens once even if addScore throws.
            retryPending = false;

            // add to the scores, see if we need to showNameEntry
            try
            {
                // A blank name is stored; a rank other than -1 means the score made the table, and
                // the player is asked for a name only in unseeded games.
                int rank = game.addScore(GameData.score, difficulty, "", false);

                if (rank != -1)
                {
                    // ask for the name
                    if (seed == -1L)
                    {
                        game.showNameEntry(rank);
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // level complete?
        if (levelState == 2 && (jerry.cheeseEaten == cheeseCount || (bonusMode && (45000L - (HighScoreCanvas.tickTime - lastMoveTime)) < 0L)))
        {
            // cut the bg music
            SoundManager.stop(8);

            // Reached when every cheese is eaten or, on a bonus level, once 45 s have passed since
            // play began; e.g. 45001 ms in leaves -1, below zero.
            SoundManager.play(5, false);
            bonusStartTime = HighScoreCanvas.tickTime;
            levelState = 3;
        }

        applyPending();

        // if paused, don't let time advance
        if (paused)
            HighScoreCanvas.tickTime -= 50L;

        // Any key on the level-complete screen builds the next level; newLevel sets the state back
        // to 1, so state 6 lasts only during the call.
        if (levelState == 5 && game.keyState != 0)
        {
            // proceed to the next level
            levelState = 6;
            SoundManager.stop(0);
            paused = false;
            newLevel();
        }
        else if ((game.keyState & 0x40) != 0)
        {
            // Key bit 0x40 opens the main menu and pauses; update keeps running, but entities stop
            // animating.
            game.keyState = 0;

            // pause and show the menu
            game.display.setCurrent(game.mainMenu);
            paused = true;
        }
        else if ((game.keyState & 0x2000) != 0 && levelState != 1)
        {
            // Bit 0x2000 toggles pause, except in the ready state, where it only starts play.
            game.keyState = 0;

            // toggle the current pause state
            paused = !paused;
        }

        if (levelState == 3 && HighScoreCanvas.tickTime - bonusStartTime >= 500L)
        {
            // timeBonus is the unused part of the limit when play ended: e.g. a 30000 limit with
            // completion 12000 ms after play began gives 18000 points; going past the limit gives
            // 0.
            levelState = 5;
            timeBonus = Math.max(0, (int) (levelTimeLimit - (bonusStartTime - lastMoveTime)));

            if (bonusMode)
                timeBonus = 0;

            // increase the player's score for the bonus
            GameData.score += timeBonus;
            // Clearing the key stops a held key from leaving the level-complete box on the next
            // tick.
            bonusCounter = 0;
            game.keyState = 0;
        }

        if (levelState == 1 && HighScoreCanvas.tickTime - lastMoveTime > 500L)
        {
            // Play starts on the first key after 500 ms on the ready screen.
            if (game.keyState != 0)
            {
                // hitting any key during the ready state starts play
                if ((game.keyState & 0x20) != 0 || (game.keyState & 0x2000) != 0 || (game.keyState & 0x1000) != 0)
                    game.keyState = 0;

                // Bits 0x20, 0x2000 and 0x1000 are cleared so they don't also pause or toggle the
                // radar in this tick; other keys stay set. Resetting lastMoveTime starts the level
                // clock.
                lastMoveTime = HighScoreCanvas.tickTime;
                levelState = 2;
            }
        }

        if ((game.keyState & 0x1000) != 0)
        {
            game.keyState = 0;
            radarVisible = !radarVisible;
        }

        if (!paused)
        {
            // update frames for entities
            int i;

            // Advances every entity by one animation frame; nothing animates while paused.
            for (i = 0; i < entities.size(); ++i)
            {
                MouseHole entity = (MouseHole) (entities.elementAt(i));
                entity.setFrame(entity.nextFrame());
            }

            if (levelState == 2 && HighScoreCanvas.tickTime - lastBlinkTime >= 950L)
            {
                // Every 950 ms in play the panels are redrawn, which keeps the clock and counters
                // current.
                lastBlinkTime = HighScoreCanvas.tickTime;
                fullRepaint = true;
            }

            // spawn a weapon after a delay
            if (levelState == 2 && HighScoreCanvas.tickTime - lastSpawnTime >= 13000L)
            {
                // Every 13 s in play a new weapon appears at the spawn cell, replacing any left
                // lying there.
                if (thrownWeapon != null)
                {
                    thrownWeapon.remove();
                    thrownWeapon = null;
                }

                spawnWeapon(spawnCol, spawnRow);
                lastSpawnTime = HighScoreCanvas.tickTime;
            }

            // This check runs in every state, not just play: a weapon lies for 10 s after
            // spawning, leaving 3 s with none before the next.
            if ((HighScoreCanvas.tickTime - lastSpawnTime) >= 10000L)
            {
                // weapon expired
                if (thrownWeapon != null)
                {
                    thrownWeapon.remove();
                    thrownWeapon = null;
                }
            }
        }

        // update the camera to match the player's position
        followCamera(jerry);

        // paint the screen!
        if (fullRepaint)
        {
            // Otherwise only the band between the panels is repainted, and the HUD stays as last
            // drawn.
            game.repaint();
        }
        else
        {
            game.repaint(0, panelTopSprite.height, HighScoreCanvas.screenWidth,
                    HighScoreCanvas.screenHeight - (panelSprite.height + panelTopSprite.height));
        }

        // Waits until paint has run, so each tick is drawn before the next one starts.
        game.serviceRepaints();
    }

    public void beginLoad()
    {
        loading = true;
    }

    // restarts the game from the beginning
    public void restart()
    {
        // add back option
        game.mainMenu.removeCommand(HighScoreCanvas.backCommand);
        // Removing first leaves exactly one copy of the back command on the menu.
        game.mainMenu.addCommand(HighScoreCanvas.backCommand);
        instance.needsLevelInit = true;
        currentTheme = -1;
        levelNumber = 0;
        GameData.lives = 3;
        GameData.score = 0;
        GameData.weaponType = -1;
        GameData.maxScore = 100000;

        // stop any music just in case
        SoundManager.stop(0);

        // set up a fresh level
        newLevel();
    }

    // sets up a new level with increasing difficulty
    public void newLevel()
    {
        clear();

        if (seed != -1L)
        {
            // A fixed seed gives a new Random for each level, then advances by that Random's first
            // value; -1 is kept for "no seed", so it is swapped for another constant.
            HighScoreCanvas.random = new Random(seed);
            seed += HighScoreCanvas.random.nextInt();

            if (seed == -1L)
                seed = 1231313L;
        }
        else
        {
            // levelNumber still holds the previous count here, so level n uses seed n % 35.
            HighScoreCanvas.random = new Random((levelNumber + 1) % seedRange);
        }

        ++(levelNumber);
        // E.g. difficulty 0: level 1 gives max(8, 2) = 8, level 10 gives 20, and level 15 onwards
        // gives 30.
        gridRows = gridCols = Math.min(30, Math.max(8, (levelNumber + difficultyBonus[difficulty]) * 2));
        levelState = 1;

        if (thrownWeapon != null)
            thrownWeapon = null;

        // everything moves!
        paused = false;
        fullRepaint = true;

        tileFrames = null;
        tileFrames = new PixelImage[6];
        // Themes cycle 0 to 4; every fifth level (5, 10, ...) is theme 4, the bonus level, which
        // always uses a 12x12 grid.
        currentTheme = (levelNumber - 1) % 5;

        bonusMode = false;

        if (currentTheme == 4)
        {
            bonusMode = true;
        }

        if (bonusMode)
            gridRows = gridCols = 12;

        int tileOffset = 0;

        // now load the sprites if needed
        if (currentTheme != lastTheme)
        {
            try
            {
                for (int i = 0; i < tileFrames.length; ++i)
                {
                    // sprite range
                    if (i > 2)
                        tileOffset = 7;

                    // Files are named by theme and i % 3, so slots 3 to 5 load the same three
                    // files as 0 to 2, with 7 as the second argument.
                    tileFrames[i] = new PixelImage("tile." + currentTheme + "." + (i % 3) + ".png", tileOffset);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // generate the maze!
        buildMaze(gridRows, gridCols, System.currentTimeMillis());
        // The player object is rebuilt for each level, while score, lives and weapon live in
        // GameData statics and carry over; lastScore records the score at the start of the level.
        jerry = new GameData(this, jerryFrames, 10);
        jerry.startDelay = 0;
        jerry.lastScore = (GameData.score);
        jerry.moveCount = 0;
        // The same middle cell that buildMaze opened and already stored, computed the same way.
        spawnCol = mazeRows >> 1;
        spawnRow = mazeCols >> 1;
        startX = spawnCol * cellSize;
        // -cellH puts the door one row above row 0.
        startY = -cellH;

        // The weapon timer restarts, so the first weapon comes 13 s after the level is built.
        lastSpawnTime = HighScoreCanvas.tickTime;
        jerry.moveTo(spawnCol, spawnRow);
        jerry.setFacing(0);

        // reset and regenerate enemies
        cats = new Vector();

        // The cat count is (level+bonus)/4 clamped to 1..10: difficulty 0 gives 1 cat on levels 2
        // to 7 and 2 from level 8, while difficulty 2 starts at 5. Level 1 on difficulty 0 and
        // bonus levels get none.
        if (levelNumber + difficultyBonus[difficulty] > 1 && !bonusMode)
        {
            int max = Math.max(1, Math.min(10, ((levelNumber + difficultyBonus[difficulty]) / 4)));
            int baseRow = -3;

            for (int i = 0; i < max; i++)
            {
                // cats queue up above the door
                int z = baseRow - i;
                // Cat i waits i+3 rows above the maze in the door's column, in state 2, which also
                // shows door frame 1.
                int x = mazeRows >> 1;

                Cat cat = new Cat(this, catFrames, 10, x * cellSize, z * cellH, 0);
                cats.addElement(cat);
                cat.state = 2;
            }
        }

        // E.g. 40 cheese gives 40000 ms, and fewer than 15 cheese still gives 15000.
        levelTimeLimit = Math.max(MIN_LEVEL_TIME, Math.min(MAX_LEVEL_TIME, cheeseCount * 1000));
        int holeY = 17;

        // left holes sit one cell before the maze, right holes just after it
        int leftX = 0 - cellSize;
        // gridRows equals mazeRows once buildMaze has run.
        int rightX = gridRows * cellSize;

        // mousehole entities go at the vertical midpoint
        holes[1].worldY = (gridCols * cellH >> 1) - holeFrames[0].height + holeY;
        // The holes line up with the middle row, which buildMaze opens across the maze and
        // drawMaze keeps open outside it; holes 1 and 3 share a height and are slanted from leftX
        // and rightX.
        holes[1].screenX = toScreenX(leftX, holes[1].worldY);

        holes[0].worldY = holes[1].worldY + 5;
        holes[0].screenX = holes[1].screenX + 8;

        holes[3].worldY = (gridCols * cellH >> 1) - holeFrames[0].height + holeY;
        holes[3].screenX = toScreenX(rightX, holes[3].worldY);

        holes[2].worldY = holes[3].worldY + 5;
        holes[2].screenX = holes[3].screenX + 8;

        // the level is ready to be drawn
        needsLevelInit = false;

        // Music 8 loops for the level and is stopped in update when the level completes.
        SoundManager.play(8, true);
        // Starts the clock for the ready screen's 500 ms wait.
        lastMoveTime = HighScoreCanvas.tickTime;
    }

    public void buildMaze(int rows, int cols, long seedValue)
    {
        this.maze = null;
        this.maze = new byte[rows][cols];

        // ensure the maze dimensions are correct
        mazeRows = this.maze.length;
        // Sizes are read back from the array, so rows must be at least 1 for maze[0] to exist.
        mazeCols = this.maze[0].length;
        mazeWidthPx = mazeRows * cellW;
        mazeHeightPx = mazeCols * cellH + (cellH >> 1);
        originOffset = mazeCols * (cellH >> 1);

        // fill the maze with solid blocks
        for (int x = 0; x < mazeRows; ++x)
        {
            for (int y = 0; y < mazeCols; ++y)
            {
                this.maze[x][y] = 1;
            }
        }

        // now press these out with paths
        spawnCol = mazeRows >> 1;
        spawnRow = mazeCols >> 1;

        clear();

        // reset the cheese count
        cheeseCount = 0;
        fullRepaint = true;
        setCell(spawnCol, spawnRow, 0);

        // open the middle row across the whole maze
        for (int m = 0; m < mazeRows; ++m)
        {
            // Row y = mazeCols/2 is open at every x, forming a corridor through to the holes on
            // both sides.
            maze[m][mazeCols >> 1] = 0;
        }

        // create the maze
        if (!bonusMode)
        {
            // open the path from the door down to the middle
            for (int m = 0; m < (mazeCols >> 1); ++m)
            {
                // Column x = mazeRows/2 is opened from y 0 down to the middle, joining the door to
                // the spawn cell.
                maze[mazeRows >> 1][m] = 0;
            }

            // Five walkers: four start at the spawn cell heading +x, +y, -x and -y, and one starts
            // at the right end of the middle row heading -y. Each takes rows*cols/2+10 steps (42
            // on an 8x8 grid), then continues until it stands beside at least two open cells.
            // Corridors run 1 to 4 cells for the first walker, exactly 1 for the second, and 3 to
            // 5 for the rest.
            carvePath(HighScoreCanvas.random, 2, spawnCol, spawnRow, mazeRows * mazeCols / 2 + 10, 1, 5);
            carvePath(HighScoreCanvas.random, 1, spawnCol, spawnRow, mazeRows * mazeCols / 2 + 10, 1, 2);
            carvePath(HighScoreCanvas.random, 3, spawnCol, spawnRow, mazeRows * mazeCols / 2 + 10, 3, 6);
            carvePath(HighScoreCanvas.random, 0, spawnCol, spawnRow, mazeRows * mazeCols / 2 + 10, 3, 6);
            carvePath(HighScoreCanvas.random, 0, mazeRows - 1, mazeCols >> 1, mazeRows * mazeCols / 2 + 10, 3, 6);

            return;
        }

        // bonus level: a grid full of cheese
        for (int x = 0; x < mazeRows; ++x)
        {
            for (int y = 0; y < mazeCols; ++y)
            {
                // Cells with an even x or an even y become cheese and the odd-odd cells stay
                // solid, so a 12x12 grid gets 144 - 36 = 108 cheese; the middle row is overwritten
                // with cheese too.
                if (x % 2 == 0 || y % 2 == 0)
                {
                    this.maze[x][y] = 2;
                    ++(cheeseCount);
                }
            }
        }
    }

    // using the given parameters, carve a randomized path through the solid cells
    public void carvePath(Random rand, int startDir, int startX, int startY, int steps, int minCorridorLength, int maxCorridorLength)
    {
        // Directions are 0 = y-1, 1 = y+1, 2 = x+1, 3 = x-1, matching the order of options below.
        int x = startX;
        int y = startY;
        int cellType = 0;

        int directionCounter = 0;
        int moveDir = startDir;
        int lastDir = 0;
        int moveX;
        int moveY;
        int bestDir;
        int i;

        int corridorLength = randRange(rand, minCorridorLength, maxCorridorLength);
        int loops = 0;
        boolean done = false;

        do
        {
            // pick another preferred direction after a corridor is finished
            if (directionCounter == corridorLength)
            {
                // After corridorLength steps a new preferred direction is drawn.
                directionCounter = 0;
                corridorLength = randRange(rand, minCorridorLength, maxCorridorLength);

                // It is redrawn only while it equals the direction of the last step, so a
                // preference that already differs is kept.
                while (moveDir == lastDir)
                    moveDir = Math.abs(rand.nextInt()) % 4;
            }

            // 4 options, pick the one with the highest score
            int[] options = new int[4];
            moveX = 0;
            moveY = 0;

            // E.g. a solid neighbour that would form no open 2x2 square scores 100, an open one 0,
            // and one outside the grid -1000.
            options[0] = scoreCell(x, y - 1);
            options[1] = scoreCell(x, y + 1);
            options[2] = scoreCell(x + 1, y);
            options[3] = scoreCell(x - 1, y);

            // the preferred direction gets a bonus
            options[moveDir] += 50;

            // Ties keep the preferred direction, since only a strictly higher score replaces it.
            // With the +50, a preferred solid cell (150) beats any other solid cell (100), but a
            // preferred open cell (50) loses to a solid neighbour, so the walker turns toward
            // uncarved rock. Outside cells never win: -1000 is below the worst in-maze score of
            // -400.
            bestDir = moveDir;
            int highScore = options[bestDir];

            for (i = 0; i < options.length; ++i)
            {
                if (options[i] > highScore)
                {
                    bestDir = i;
                    highScore = options[i];
                }
            }

            // now step in the best direction
            switch (bestDir)
            {
                case 0:
                    // vertical
                    moveY = -1;
                    break;

                case 1:
                    // vertical
                    moveY = 1;
                    break;

                case 2:
                    // horizontal
                    moveX = 1;
                    break;

                case 3:
                    // horizontal
                    moveX = -1;
                    break;

                default:
                    break;
            }

            // a turn picks the cell type of the next corridor
            if (lastDir != bestDir)
                cellType = Math.abs(rand.nextInt()) % 2 == 0 ? 0 : 2;

            // The counter counts every step whatever its direction, so a corridor length can run
            // out across turns.
            ++(directionCounter);

            lastDir = bestDir;
            x += moveX;
            y += moveY;
            // The forced 0 below is undone after the write, so the corridor's cell type carries on
            // past the entrance.
            int save = cellType;

            // keep the entrance cell at the top free of cheese
            if (x == (mazeRows >> 1) && y == 0)
                cellType = 0;

            // Only non-passable cells are written, so open and cheese cells keep their value and
            // each cheese is counted once.
            if (!isOpen(x, y))
            {
                if (cellType == 2)
                    ++(cheeseCount);

                setCell(x, y, cellType);
            }

            cellType = save;

            // done stays true once steps is reached; the loop then carries on until the walker
            // stands beside at least two open cells.
            if (++(loops) == steps)
                done = true;
        }
        while (!done || countPassable(x, y) <= 1);
    }

    // scan the neighbors of a given position and return the number that are passable
    public int countPassable(int tx, int ty)
    {
        int count = 0;

        if (isOpen(tx - 1, ty))
            ++(count);

        if (isOpen(tx + 1, ty))
            ++(count);

        if (isOpen(tx, ty + 1))
            ++(count);

        if (isOpen(tx, ty - 1))
            ++(count);

        return count;
    }

    /**
     * Scores one neighbour for carvePath: -1000 outside the grid, +100 if solid, and -200 for
     * completing an open 2x2 square. The four squares containing the cell are tested, but break
     * leaves only the inner loop, so the penalty applies at most once per m, up to -400 in all.
     */
    private int scoreCell(int tileX, int tileY)
    {
        int score = 0;

        // avoid leaving the maze at all costs
        if (tileX < 0 || tileX >= mazeRows || tileY < 0 || tileY >= mazeCols)
            score -= 1000;

        // prefer solid cells that are still to be carved
        if (cellAt(tileX, tileY) == 1)
            score += 100;

        // don't make the maze too open: test the cell as if it were carved
        int savedCell = cellAt(tileX, tileY);
        // The cell is opened for the test so isOpen sees it carved, then restored below; both
        // writes do nothing outside the grid.
        setCell(tileX, tileY, 0);

        for (int m = -1; m < 1; ++m)
        {
            for (int n = -1; n < 1; ++n)
            {
                // if it would complete a 2x2 open square, strongly discourage
                if (isOpen(tileX + m + 1, tileY + n + 1) && isOpen(tileX + m, tileY + n + 1) && isOpen(tileX + m + 1, tileY + n) && isOpen(tileX + m, tileY + n))
                {
                    score -= 200;
                    break;
                }
            }
        }

        setCell(tileX, tileY, savedCell);
        return score;
    }

    /**
     * Maps 1 to 1, 2 to 2 and 5 to 3, and every other value, 6 included, to 0.
     */
    public static int mapIndex(int idx)
    {
        switch (idx)
        {
            case 1:
                return 1;
            case 2:
                return 2;
            case 5:
                return 3;
            case 6:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Draws only the tiles near the player: the cell window comes from jerry's cell and the screen
     * size less the panels, then each tile is slanted as in toScreenX and culled against the play
     * area. E.g. a 128-wide screen without side panels starts 64/20 + 2 = 5 columns left of the
     * player and spans 128/20 + 3 = 9 columns.
     */
    public void drawMaze(Graphics g)
    {
        // Width of both side panels together on 176-wide screens, else 0.
        int sideInset = (HighScoreCanvas.screenWidth == 176 ? leftPanelSprite.width * 2 : 0);

        int startX = jerry.cellCol - (((HighScoreCanvas.screenWidth - (sideInset)) >> 1) / cellSize) - 2;
        int startY = jerry.cellRow - (((HighScoreCanvas.screenHeight - (HighScoreCanvas.screenHeight == 65 ? 0 : (panelSprite.height + panelTopSprite.height))) >> 1)
                / cellH) - 1;

        // On 65-pixel-tall screens the panels are left out of the row count, and one more row is
        // drawn above.
        if (HighScoreCanvas.screenHeight == 65)
            --(startY);

        int endX = startX + (HighScoreCanvas.screenWidth - sideInset) / cellSize + 3;
        int endY = startY + (HighScoreCanvas.screenHeight - (panelSprite.height + panelTopSprite.height)) / cellH + 3;

        if (HighScoreCanvas.screenWidth == 176)
            --(startX);

        // Extra columns are drawn while the player is outside the maze columns, e.g. in the
        // middle-row tunnel.
        if (jerry.cellCol < 0 || jerry.cellCol >= mazeRows)
        {
            startX -= 4;
            endX += 2;
        }

        int sx = startX * cellSize;
        int sy = startY * cellH;
        int ox = 0, oy = 0;
        int off = 0;

        // Tile slots 3 to 5 are used outside play or when dimmed.
        if (levelState != 2 || (dimmed && tileFrames.length > 3))
            off += 3;

        int drawn = 0;

        for (int cy = startY; cy < endY; ++cy)
        {
            // the skewed rows shift the visible column range
            if (cy == startY)
            {
                sx -= cellSize;
                --(startX);
                --(endX);
            }

            if (cy == (startY + 1))
            {
                ++(endX);
            }

            if (cy == (startY + 6) || cy == (startY + 2))
            {
                sx += cellSize;
                ++(startX);
                ++(endX);
            }

            if (cy == (startY + 4))
            {
                ++(endX);
            }

            if (cy == (startY + 6))
            {
                --(endX);
            }

            int dx = sx;

            for (int cx = startX; cx < endX; ++cx)
            {
                ++(drawCount);

                // Same slant as toScreenX, using the row's pixel y.
                int mappedX = dx - (sy >> 1) + originOffset;
                int mappedY = sy;

                // Rows above -1 hold nothing to draw, so break ends the row at once.
                if (cy < -1)
                {
                    // culling before the board starts
                    break;
                }

                int tile;

                // inside the maze
                if (cx >= 0 && cx < mazeRows && cy >= 0 && cy < mazeCols)
                {
                    tile = this.maze[cx][cy];
                }
                else
                {
                    // && binds tighter than ||, so the middle row stays open outside the maze on
                    // bonus levels too.
                    tile = 1;

                    // the entrance above the door and the middle row stay open outside the maze
                    if (cy == -1 && cx == (mazeRows >> 1) && !bonusMode || cy == (mazeCols >> 1))
                        tile = 0;
                }

                // tiles must be on the screen area
                if (mappedX + cameraX + ox > -tileFrames[tile + off].width + (sideInset >> 1)
                        && mappedX + cameraX + ox <= HighScoreCanvas.screenWidth - (sideInset >> 1)
                        && mappedY + cameraY + oy > -tileFrames[tile + off].height + (HighScoreCanvas.screenHeight == 65 ? 0 : panelTopSprite.height)
                        && mappedY + cameraY + oy <= HighScoreCanvas.screenHeight - (panelSprite.height >> 1))
                {
                    tileFrames[tile + off].draw(g, mappedX + cameraX + ox, mappedY + cameraY + oy, 0);
                    ++(drawn);
                }

                // The slant comes from sy, so dx only steps by cellSize per column.
                dx += cellSize;
            }

            sy += cellH;
        }
    }

    /**
     * Draws a 20x20 box at the top-left of the play area with the player at its centre, and a red
     * 2x2 dot for each cat within 9 units on both axes, one pixel per unit of the cat's x and y
     * measured from the player's cell.
     */
    public void drawRadar(Graphics g)
    {
        int width = 20;
        int height = 20;
        short y = panelTopSprite.height;
        short x = (HighScoreCanvas.screenWidth == 176 ? leftPanelSprite.width : 0);
        int cx = x + (width >> 1);
        int cy = y + (height >> 1);

        g.setColor(0x3300);
        g.fillRect(x, y, width, height);
        g.setColor(0x8800);
        g.drawRect(x, y, width, height);

        // center
        g.fillRect(cx, cy, 2, 2);

        // draw cats relative to radar center
        for (int c = 0; c < cats.size(); ++c)
        {
            Cat kitty = (Cat) (cats.elementAt(c));

            int rcx = kitty.x - jerry.cellCol;
            int rcy = kitty.y - jerry.cellRow;

            if (Math.abs(rcx) < width >> 1 && Math.abs(rcy) < height >> 1)
            {
                g.setColor(0xAA0000);
                g.fillRect(cx + rcx, cy + rcy, 2, 2);
            }
        }
    }

    public void paint(Graphics g)
    {
        try
        {
            // While loading or before the level exists, only a message on a red screen is drawn;
            // update relies on this frame being shown before restart builds the level.
            if (loading || needsLevelInit)
            {
                g.setColor(0x960014);
                g.fillRect(0, 0, HighScoreCanvas.screenWidth, HighScoreCanvas.screenHeight);
                g.setColor(0xffffff);
                g.drawString(StringTable.get(16), HighScoreCanvas.screenWidth >> 1, (HighScoreCanvas.screenHeight >> 1) - 5, Graphics.HCENTER | Graphics.TOP);
                return;
            }

            // abort when the level isn't initialized
            if (needsLevelInit)
                return;

            // draw the scenery
            short clipX = (HighScoreCanvas.screenWidth == 176 ? leftPanelSprite.width : 0);
            // The clip keeps the maze, entities and overlays between the top panel, the bottom
            // panel and, on 176-wide screens, the side panels.
            short clipY = panelTopSprite.height;
            short clipHeight = panelSprite.height;

            // reset clip region
            g.setClip(clipX, clipY, HighScoreCanvas.screenWidth - (clipX << 1), HighScoreCanvas.screenHeight - (clipHeight + clipY));

            // draw background
            int sky = levelColors[currentTheme];

            // Grey sky outside play, matching drawMaze's switch to the alternate tiles.
            if (levelState != 2 || dimmed)
                sky = 0xa2a2a2;

            g.setColor(sky);

            if (jerry.cellCol >= 0 && jerry.cellCol < mazeRows)
                g.fillRect(0, clipY, HighScoreCanvas.screenWidth, HighScoreCanvas.screenHeight - (clipHeight + clipY));

            // draw the maze
            drawMaze(g);

            // The door shows frame 1 while any cat is still in state 2, the state newLevel gives
            // each cat.
            boolean hasActiveCat = false;

            for (int c = 0; c < cats.size(); ++c)
            {
                if (((Cat) (cats.elementAt(c))).state == 2)
                {
                    hasActiveCat = true;
                    break;
                }
            }

            if (!bonusMode)
                doorFrames[hasActiveCat ? 1 : 0].draw(g, cameraX + toScreenX(startX, startY) + (doorFrames[0].width >> 1) - 3, cameraY + startY - (doorFrames[0].height) + 8, 0);

            // Holes 0 and 2 are drawn behind the entities and holes 1 and 3 in front of them.
            int off = 0x0000;
            holes[off].render(g, cameraX, cameraY);

            off = 0x0002;
            holes[off].render(g, cameraX, cameraY);

            // render all visible
            game.paintEntries(g, cameraX, cameraY);

            off = 0x0001;
            holes[off].render(g, cameraX, cameraY);

            off = 0x0003;
            holes[off].render(g, cameraX, cameraY);

            if (bonusMode && levelState == 2)
            {
                // Seconds left on a bonus level: e.g. 12300 ms after play began shows
                // (45000-12300)/1000 = 32.
                HighScoreCanvas.drawText(g, digitFrames, "" + ((45000L - (HighScoreCanvas.tickTime - lastMoveTime)) / 1000L), HighScoreCanvas.screenWidth >> 1,
                        (HighScoreCanvas.screenHeight >> 1) - 20, Graphics.HCENTER | Graphics.VCENTER);
            }

            // draw the state overlays
            int cx = HighScoreCanvas.screenWidth / 2;
            // Hint text sits just above the bottom panel and is drawn twice, black and then white
            // one pixel up and left, for a shadow.
            int cy = HighScoreCanvas.screenHeight - panelSprite.height - 1;
            Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            switch (levelState)
            {
                case 1:
                    readySprite.draw(g, (HighScoreCanvas.screenWidth >> 1) - (readySprite.width >> 1), (HighScoreCanvas.screenHeight >> 1) - (readySprite.height >> 1), 0);
                    g.setFont(f);
                    g.setColor(0);
                    g.drawString(StringTable.get(42), cx, cy, Graphics.HCENTER | Graphics.BOTTOM);
                    g.setColor(0xffffff);
                    g.drawString(StringTable.get(42), cx - 1, cy - 1, Graphics.HCENTER | Graphics.BOTTOM);
                    break;

                case 2:
                    // In phase 1 the player gets the lives-left card instead of the radar.
                    if (jerry.phase == 1)
                    {
                        // draw the lives left
                        int xl = (HighScoreCanvas.screenWidth >> 1) - (livesLeftSprite.width >> 1) - 10;
                        livesLeftSprite.draw(g, xl, (HighScoreCanvas.screenHeight >> 1) - (livesLeftSprite.height >> 1), 0);
                        HighScoreCanvas.drawText(g, digitFrames, "" + GameData.lives, xl + livesLeftSprite.width + 3, HighScoreCanvas.screenHeight >> 1, Graphics.VCENTER | Graphics.LEFT);
                        break;
                    }

                    if (radarVisible)
                        drawRadar(g);

                    break;

                case 4:
                    gameOverSprite.draw(g, (HighScoreCanvas.screenWidth >> 1) - (gameOverSprite.width >> 1), (HighScoreCanvas.screenHeight >> 1) - (gameOverSprite.height >> 1),
                            0);
                    g.setFont(f);
                    g.setColor(0);
                    g.drawString(StringTable.get(42), cx, cy, Graphics.HCENTER | Graphics.BOTTOM);
                    g.setColor(0xffffff);
                    g.drawString(StringTable.get(42), cx - 1, cy - 1, Graphics.HCENTER | Graphics.BOTTOM);
                    break;

                case 5:
                {
                    // box around the center of the screen
                    PixelImage.setColor(g, -2137653228);
                    // The box spans the play area less 10 px, or less 2 px on 96-wide screens.
                    int boxWidth = HighScoreCanvas.screenWidth - (HighScoreCanvas.screenWidth == 176 ? leftPanelSprite.width * 2 : 0) - (HighScoreCanvas.screenWidth == 96 ? 2 : 10);
                    int boxHeight = 30;
                    int y = (HighScoreCanvas.screenHeight >> 1) - (boxHeight >> 1);
                    int x = (HighScoreCanvas.screenWidth >> 1) - (boxWidth >> 1);
                    g.fillRect(x, y, boxWidth, boxHeight);

                    g.setColor(0);
                    g.drawRect(x, y, boxWidth, boxHeight);

                    // count the shown bonus up to the awarded one
                    bonusCounter = Math.min(timeBonus, bonusCounter + 500);

                    // With bonusCounter climbing 500 per frame, an 18000 bonus takes 36 frames to
                    // reach its total; update has already added it to the score.
                    levelCompleteSprite.draw(g, x + (boxWidth >> 1) - (levelCompleteSprite.width >> 1), y + 3, 0);
                    int rx = (HighScoreCanvas.screenWidth >> 1) + 20 - bonusSprite.width - timeSprite.width - 7;
                    timeSprite.draw(g, rx, y + boxHeight - 2 - bonusSprite.height, 0);
                    bonusSprite.draw(g, (HighScoreCanvas.screenWidth >> 1) + 16 - bonusSprite.width, y + boxHeight - 2 - bonusSprite.height, 0);
                    HighScoreCanvas.drawText(g, digitFrames, "" + bonusCounter, (HighScoreCanvas.screenWidth >> 1) + 20, y + boxHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
                    g.setFont(f);
                    g.setColor(0);
                    g.drawString(StringTable.get(42), cx, cy, Graphics.HCENTER | Graphics.BOTTOM);
                    g.setColor(0xffffff);
                    g.drawString(StringTable.get(42), cx - 1, cy - 1, Graphics.HCENTER | Graphics.BOTTOM);
                    break;
                }

                default:
                    break;
            }

            // The panels are drawn only on full repaints: the clip is widened to the whole screen
            // for them, and the flag is cleared so later frames repaint just the play area.
            if (fullRepaint)
            {
                fullRepaint = false;
                g.setClip(0, 0, HighScoreCanvas.screenWidth, HighScoreCanvas.screenHeight);

                // draw panels on the sides
                if (HighScoreCanvas.screenWidth == 176)
                {
                    leftPanelSprite.draw(g, 0, panelTopSprite.height, 0);
                    rightPanelSprite.draw(g, HighScoreCanvas.screenWidth - rightPanelSprite.width, panelTopSprite.height, 0);
                }

                panelTopSprite.draw(g, 0, 0, 0);

                if (HighScoreCanvas.screenWidth == 176)
                {
                    HighScoreCanvas.drawText(g, digitFrames, "" + GameData.score, 80, 28, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    HighScoreCanvas.drawText(g, digitFrames, "" + GameData.score, HighScoreCanvas.screenWidth - 2 - cornerSprite.width, 2, Graphics.TOP | Graphics.RIGHT);
                }

                // The level label sits at the top-left by default, or inside the top panel at (80,
                // 12) on 176-wide screens.
                int levelX = 2;
                int levelY = 2;

                if (HighScoreCanvas.screenWidth == 176)
                {
                    levelX = 80;
                    levelY = 12;
                }

                // level indicator (or bonus)
                if (bonusMode)
                {
                    bonusSprite.draw(g, levelX, levelY, 0);
                }
                else
                {
                    levelSprite.draw(g, levelX, levelY, 0);
                    HighScoreCanvas.drawText(g, digitFrames, "" + levelNumber, levelX + levelSprite.width + 2, levelY, Graphics.TOP | Graphics.LEFT);
                }

                panelSprite.draw(g, 0, HighScoreCanvas.screenHeight - panelSprite.height, 0);

                // The weapon icon goes in the top-right corner, or at (140, 19) on 176-wide
                // screens.
                int px = HighScoreCanvas.screenWidth - (weaponFrames[0].width);
                int py = 0;

                if (HighScoreCanvas.screenWidth != 176)
                {
                    cornerSprite.draw(g, HighScoreCanvas.screenWidth - cornerSprite.width, 0, 0);
                }
                else
                {
                    px = 140;
                    py = 19;
                }

                // current weapon
                if (GameData.weaponType != -1)
                    weaponFrames[ThrownWeapon.frameMap[GameData.weaponType][0]].draw(g, px, py, 0);

                int tx = ((HighScoreCanvas.screenWidth == 176 ? leftPanelSprite.width : 0));
                tx += arrowSprite.width;
                // Vertical middle of the bottom panel, shared by the cheese count, the lives and
                // the clock.
                int py0 = HighScoreCanvas.screenHeight - (panelSprite.height >> 1);
                cheeseSprite.draw(g, tx, py0 - (cheeseSprite.height >> 1), 0);
                HighScoreCanvas.drawText(g, digitFrames, "" + jerry.cheeseEaten + "/" + cheeseCount, tx + cheeseSprite.width, py0, Graphics.VCENTER | Graphics.LEFT);

                // draw the lives
                int lx = HighScoreCanvas.screenWidth - jerryLifeSprite.width - 10 - ((HighScoreCanvas.screenWidth == 176 ? leftPanelSprite.width : 0));
                jerryLifeSprite.draw(g, lx, py0 - (jerryLifeSprite.height >> 1), 0);
                HighScoreCanvas.drawText(g, digitFrames, "" + GameData.lives, lx + jerryLifeSprite.width + 2, py0, Graphics.VCENTER | Graphics.LEFT);

                if (!bonusMode && levelState == 2)
                {
                    // Remaining whole seconds, floored at 0: e.g. a 15000 limit 4200 ms into play
                    // shows 10. It is redrawn only on full repaints, which update forces every 950
                    // ms.
                    HighScoreCanvas.drawText(g, digitFrames, "" + (Math.max(0L, (levelTimeLimit - (HighScoreCanvas.tickTime - lastMoveTime))) / 1000L),
                            (HighScoreCanvas.screenWidth >> 1) + (clockSprite.width + 4), py0, Graphics.VCENTER | Graphics.LEFT);
                    clockSprite.draw(g, HighScoreCanvas.screenWidth >> 1, py0 - (clockSprite.height >> 1), 0);
                }

                arrowSprite.draw(g, 0, HighScoreCanvas.screenHeight - arrowSprite.height, 0);
            }

            if (paused)
            {
                g.setFont(f);
                g.setColor(0);
                cx = HighScoreCanvas.screenWidth / 2;
                cy = panelTopSprite.height + 1;
                g.drawString(StringTable.get(43), cx, cy, Graphics.HCENTER | Graphics.TOP);
                g.setColor(0xffffff);
                g.drawString(StringTable.get(43), cx - 1, cy - 1, Graphics.HCENTER | Graphics.TOP);
            }
        }
        catch (Exception ex)
        {
        }
    }
}
