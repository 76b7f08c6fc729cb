/*
 * Runs three card games on the shared GameScreen. Game 1 is a solitaire with stock, waste, four
 * foundations and seven columns. Game 2 is a 5 by 4 grid filled one dealt card at a time, where
 * every full row is scored as a five-card poker hand. Game 3 is a two-seat poker hand with shared
 * board cards against a computer opponent. Each draw() call moves the state machine one step, from
 * loading through play to the win, lose and game-over screens, and keyPressed() turns keys into
 * cursor moves and game actions during play. The loadGameN method for gs.game allocates the card
 * arrays, and fields such as bet, skraz, bank, ost and timer mean something different in each
 * game; cards are ints coded suit*100 + value (values 2 to 14), recoded to value*10 + suit before
 * the poker evaluators sort them.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Game {
    /**
     * Hand type codes. The evaluators return 1000*type + subrank and hands are compared as plain
     * ints, so the order of these numbers is the ranking: high card 0, pair 200, the draw codes
     * 201 and 211, two pairs 220, three 300, wheel straight 301, straight 302, flush 311, full
     * house 320, four 400, wheel straight flush 401, straight flush 411, royal flush 500.
     */
    static final int CD_0 = 0;
    static final int CD_2 = 200;
    static final int CD_22 = 220;
    static final int CD_3 = 300;
    static final int CD_32 = 320;
    static final int CD_4 = 400;
    static final int CD_FL = 311;
    static final int CD_FL4 = 211;
    static final int CD_KSF = 401;
    static final int CD_KST = 301;
    static final int CD_RF = 500;
    static final int CD_SF = 411;
    static final int CD_ST = 302;
    static final int CD_ST4 = 201;

    // STATES
    private static final byte STATE_LOADING = 0;
    /**
     * draw() dispatches on these. LOADING runs drawLoading and PLAY draws the current game. WIN
     * and LOSE run result screens that end by going back to PLAY, and OVER runs drawGameOver until
     * it hands control to GameScreen.
     */
    private static final byte STATE_PLAY = 1;
    private static final byte STATE_WIN = 2;
    private static final byte STATE_LOSE = 3;
    private static final byte STATE_OVER = 4;

    /**
     * Cell size in the card sheets, and the card size in the layouts.
     */
    private static final byte CARD_WIDTH = 17;
    /**
     * In the solitaire columns only the top 6 pixels of each covered card show: rows after the
     * first are placed at row*(CARD_HEIGHT-20)+20, so row 3 sits at y 38.
     */
    private static final byte CARD_HEIGHT = 26;

    private byte state; // current game state (STATE_*)
    /**
     * Step counter inside the multi-frame screens (loading, result, lose, game over); each of them
     * sets it back to 0 when it returns to STATE_PLAY.
     */
    private byte phase; // current state phase
    /**
     * Counts calls within a phase and during the five-call pauses of games 2 and 3; the result
     * screen also uses it as the x position of the sliding chip picture.
     */
    private int frame; // animation/timing frame

    // CARD DRAW
    private int curX, curY; // pixel coordinates of the flying cards
    private int fromX, fromY; // card source
    private int toX, toY; // card destination (toY is also the flip frame in the third game)
    /**
     * Per-frame movement of a flying card, computed by animateFlight from the distance to travel;
     * the 8 set in the constructor is replaced before the first flight moves.
     */
    private int stepX, stepY; // incremental transfer steps

    /**
     * Shared screen object: its scrGrap is the target of all drawing here, and it carries the
     * settings and scores read throughout (game, level, rezhfive, draw1, hard, plScores).
     */
    public GameScreen gs = null;

    // PRIVATE GRAPHICS
    private Image[] cardImages; // 52 faces and the back at index 52
    private Image background;
    private Image checkPending;
    private Image checkDone;
    private Image cardSheet;
    private Image cursorImage;
    private Image placeImage; // slot outline
    private Image placeMarkImage; // marked slot
    private Image[] headerImages;
    private Image[] pereImages; // card flip frames
    private Image[] spareImages;
    private Image[] sopImages; // opponent faces
    private Image selectImage; // "selected cards" highlight
    private Image tabImage;
    private Image chipsImage; // pile of chips
    private Image stickImage;

    // CARD STATES
    private int[] deck; // 52 card definitions, suit*100 + value (2..14)
    /**
     * Indexed [pile][row]. loadGame1 makes it 7x19: row 0 holds stock, waste and the four
     * foundations at piles 3 to 6, and rows 1 to 18 hold the columns. loadGame2 makes the 5x4
     * grid, and loadGame3 a 9x1 table: piles 0-1 the player's two cards, 2-3 the opponent's, 4-8
     * the board. A face picture is cardImages[13*(suit-1) + value-2], so code 305 draws picture
     * 29.
     */
    private int[][] cards; // card model
    private int[][] states; // card flags (0=blank, 1=face down, 2=face up, 3=selected, 4=marked)
    /**
     * Scratch buffer sized per game: the 24-card stock in solitaire with its top card at index
     * bet, the five cards of a finished row in game 2, and the seven cards handed to evaluateHand
     * in poker.
     */
    private int[] hand;
    /**
     * In solitaire the waste pile, filled from index 0 with its top card at skrjadom-1; in game 2
     * a single entry holding the next card to place.
     */
    private int[] pile_game;
    private int[] held; // cards taken by the player
    /**
     * One flag per card of a grid row, written first by checkFullRow (slot filled) and then by
     * evaluateHandFlags (card outside the made hand).
     */
    private boolean[] cardFlags;

    /**
     * playerValue and opponentValue hold the full evaluator results compared at the showdown;
     * opponentValue also takes handValue while the opponent decides.
     */
    private int playerValue;
    /**
     * Strength number set together with handName by each evaluation. The opponent's choices read
     * it, the grid game scores handValue*5 points and adds handValue seconds, and completeTask
     * looks up its task by it.
     */
    private int handValue;
    private int opponentValue;

    public boolean konec;
    private int curCol; // column of current position
    private int curRow; // row of current position
    public boolean logika;
    /**
     * In poker the opponent's stack, paid from by stavki(2) and credited by finishRound and
     * drawLose; in game 2 the score needed to clear the level (level*60).
     */
    public int maxsc;
    public byte mhc;
    public boolean moi;
    public boolean mojhod;
    public boolean newp;
    public boolean next;
    public boolean olddraw;
    public boolean oldhard;
    public byte oldrezh;
    /**
     * In draw-three solitaire the number of waste cards shown (1 to 3). In poker the raise step 0
     * to 4, standing for 0, 20, 50, 100 and all; both the player's menu and the opponent use it.
     */
    public byte ost;
    public boolean pause;
    public boolean perevorot;
    public boolean plata;
    public boolean pol2;
    public boolean polet;
    public boolean proigral;
    /**
     * rank/subr hold the largest group of equal values and that value, rank2/subr2 the second
     * group; the evaluators fill them before choosing a hand type.
     */
    public int rank;
    public int rank2;
    public boolean razmes;
    /**
     * Overlay shown while pause is set: 1 the hand name, 2 level completed, 10 game over; in game
     * 2 draw() also uses it to pick what follows the pause.
     */
    private int pauseMode;
    private Random rnd = null;
    public byte shc;
    /**
     * Counter with a meaning per game. In solitaire it holds the stock recycles left (100 for
     * unlimited), and in game 2 the rows that scored nothing, four of which restart the level. In
     * poker it is the betting stage: 1 the hole cards, 2 the flop, 3 and 4 one more board card
     * each, and 99 all bets in with the showdown next.
     */
    public byte skraz;
    /**
     * Number of cards on the solitaire waste pile; pile_game[skrjadom-1] is its top card.
     */
    public byte skrjadom;
    /**
     * Number of cards in held; razdacha3 also uses it as the pile index while dealing.
     */
    public byte skv;
    public Player sndConec = null;
    public Player sndConec2 = null;
    public Player sndShoot = null;
    /**
     * Poker pot; in solitaire animateFlight reuses it for the flight direction code.
     */
    private int bank;
    /**
     * Name of the last evaluated hand, or of the opponent's last action, drawn by the pause
     * overlays.
     */
    private String handName;
    /**
     * Name of the player's hand at the showdown, kept here because the opponent's evaluation then
     * overwrites handName.
     */
    private String resultName;
    public int subr;
    public int subr2;
    private int timer; // seconds left; opponent face frame in the third game
    /**
     * Set by the first FIRE in game 2 outside a pause; until then tickTimer is not called, so the
     * clock waits for the player.
     */
    public boolean timeon;
    private long currentTime = 0L;
    /**
     * Time of the last one-second tick, used by tickTimer and randomizeTimer; sbros copies
     * currentTime into it.
     */
    private long lastTick = 0L;
    /**
     * Meaning per game: in solitaire the index in hand of the stock's top card (23 after a deal,
     * below zero once the stock is empty); in game 2 the last evaluator result; in poker the
     * amount a call pays.
     */
    private int bet;
    /**
     * Source cell of the selected or moving cards in solitaire and game 2; -1 while hasSelection
     * finds none.
     */
    private int fromCol, fromRow; // source card position
    /**
     * Winnings paid into plScores by drawResult: the pot in poker, the bonus in solitaire. In game
     * 2 it is also the running score of a level.
     */
    public int wscores;
    /**
     * Drop cell chosen by canPlaceOnColumn or canPlaceOnFoundation in solitaire. In poker
     * targetCol counts the actions taken in the current stage, and targetRow holds a short all-in
     * amount or counts frames before a deal while razmes is set.
     */
    private int targetCol, targetRow;
    /**
     * Task table for game 2 with rezhfive 1: the row is the hand kind (0 pair, 1 flush, 2 two
     * pairs, 3 three, 4 straight, 5 full house, 6 four, 7 straight flush, 8 royal flush), and each
     * of its three entries is 0 for no task, 1 pending or 2 done.
     */
    public byte[][] zadan;

    /**
     * Sets only starting values; the card arrays and pictures stay null until drawLoading phase 1
     * calls the loadGameN for gs.game, so keyPressed and the play drawing depend on loading coming
     * first.
     */
    public Game(GameScreen gs) {
        state = STATE_LOADING;
        mhc = 0;
        shc = 0;
        oldrezh = 0;
        skrjadom = 0;
        skraz = 100;
        ost = 0;
        skv = 0;
        background = null;
        cursorImage = null;
        selectImage = null;
        placeImage = null;
        placeMarkImage = null;
        checkPending = null;
        checkDone = null;
        tabImage = null;
        chipsImage = null;
        stickImage = null;
        cardSheet = null;
        plata = true;
        konec = false;
        proigral = false;
        moi = false;
        logika = false;
        perevorot = false;
        razmes = false;
        timeon = false;
        next = false;
        newp = true;
        oldhard = false;
        olddraw = false;
        polet = false;
        mojhod = true;
        pause = false;
        pol2 = false;
        phase = 0;
        frame = 0;
        bet = 0;
        curCol = 0;
        curRow = 0;
        bank = 0;
        stepX = 8;
        stepY = 8;
        curX = 0;
        curY = 0;
        toY = 0;
        fromY = 0;
        toX = 0;
        fromX = 0;
        targetCol = -1;
        targetRow = -1;
        fromCol = -1;
        fromRow = -1;
        wscores = 0;
        maxsc = 0;
        pauseMode = 0;
        handValue = 0;
        opponentValue = 0;
        playerValue = 0;
        timer = 59;
        handName = null;
        resultName = null;
        this.gs = gs;
        rnd = new Random();
        state = STATE_LOADING;
        phase = 0;
    }

    /**
     * Ends the session: loads the picture that drawGameOver shows once, sets gs.newgame, clears
     * gs.Sgame, plays the losing tune and switches to STATE_OVER. It is reached when a solitaire
     * deal cannot be paid, and from razdacha2 or razdacha3 when plScores is 0.
     */
    public void Over() {
        try {
            gs.mn.logo = Image.createImage("/img/looser.png");
        } catch (Exception e) {}
        gs.newgame = true;
        gs.Sgame = false;
        playResultSound(1);
        state = STATE_OVER;
    }

    /**
     * Sorts in place, ascending, by comparing position i with every later position from the end
     * and swapping when i holds the larger value. For {52, 31, 140}: i=0 meets 140 (no swap) then
     * 31 (swap), giving {31, 52, 140}. Zero entries sort to the front.
     */
    private void sortInts(int[] values) {
        int length = values.length;
        for (int i = 0; i < length - 1; i++) {
            for (int j = length - 1; j > i; j--) {
                if (values[i] > values[j]) {
                    int temp = values[j];
                    values[j] = values[i];
                    values[i] = temp;
                }
            }
        }
    }

    // player's action at the poker table
    private void advanceTurn() {
        // Carries out the poker button under the cursor: column 0 gives up the hand, 1 pays the
        // current bet, 2 raises by the amount chosen with ost, and 3 deals between hands. Turn
        // order follows mojhod, targetCol counts actions in the current stage (razdacha3 resets
        // it), and stavki(1) sets logika so draw() lets the opponent answer.
        switch (curCol) {
            // finishRound(1) hands the whole pot to the opponent's stack.
            case 0:
                finishRound(1);
                break;
            case 1:
                // With mojhod set the player opens each stage: at targetCol 0 the payment passes
                // the turn to the opponent, and at targetCol 2 paying also closes the stage, so
                // razdacha3 opens the next board cards. From stage 4 on the payment goes in at
                // stage 99 and the opponent's answer leads to the showdown.
                if (mojhod) {
                    if (skraz < 4) {
                        if (targetCol == 0) {
                            stavki(1);
                            break;
                        }
                        if (targetCol == 2) {
                            stavki(1);
                            skraz++;
                            razdacha3();
                        }
                        break;
                    }
                    skraz = 99;
                    stavki(1);
                    break;
                }
                // The opponent opened this stage, so the call ends it: the stage advances,
                // razdacha3 opens cards and logika lets the opponent open again. Past stage 4 the
                // call goes straight to resolveShowdown.
                if (skraz <= 4) {
                    stavki(1);
                    skraz++;
                    razdacha3();
                    logika = true;
                    break;
                }
                stavki(1);
                skraz = 99;
                resolveShowdown();
                break;
            case 2: {
                int raise = 0;
                // Raise steps: 1 adds 20, or the whole stack when under 20 (all in, stage 99); 2
                // and 3 add 50 or 100 only if the player has that much, otherwise nothing; 4 adds
                // the whole stack. Example: ost 2 with 35 points raises 0.
                switch (ost) {
                    case 1:
                        if (gs.plScores >= 20) {
                            raise = 20;
                            break;
                        }
                        skraz = 99;
                        raise = gs.plScores;
                        break;
                    case 2:
                        if (gs.plScores >= 50) {
                            raise = 50;
                        }
                        break;
                    case 3:
                        if (gs.plScores >= 100) {
                            raise = 100;
                        }
                        break;
                    case 4:
                        raise = gs.plScores;
                        skraz = 99;
                        break;
                    default:
                        break;
                }
                // The raise grows the amount to call for both sides, and the cursor goes back to
                // the call button.
                bet += raise;
                curCol = 1;
                if (mojhod) {
                    if (skraz < 4) {
                        if (targetCol == 0) {
                            stavki(1);
                            break;
                        }
                        if (targetCol == 2) {
                            stavki(1);
                            skraz++;
                            razdacha3();
                        }
                        break;
                    }
                    stavki(1);
                    break;
                }
                // When the opponent opened, a raise does not close the stage: targetCol advances
                // and logika is set so the opponent must answer it.
                if (skraz < 4) {
                    stavki(1);
                    targetCol++;
                    logika = true;
                    break;
                }
                skraz = 99;
                stavki(1);
                targetCol++;
                logika = true;
                break;
            }
            case 3:
                // A deal only starts between hands; razmes makes drawGame3 deal two frames later.
                if (newp) {
                    razmes = true;
                }
                break;
            default:
                break;
        }
    }

    // evaluates seven cards encoded as value*10 + suit and sorted ascending
    private int evaluateHand(int[] cardsList, boolean showdown) {
        // Ranks up to seven cards coded value*10 + suit, sorted ascending, with zero entries for
        // cards not yet shown. A grouping pass fills rank/subr and rank2/subr2, flushes and
        // straights are found after it, and the best type sets handName and handValue. Returns
        // 1000*type + subrank; with showdown false, a hand with nothing made and three or more
        // cards of one suit gets the draw code that logikasop reads.
        this.rank = 1;
        this.subr = 0;
        this.rank2 = 1;
        this.subr2 = 0;
        int rank3 = 0;
        int subr3 = 0;
        boolean firstGroup = false;
        boolean secondGroup = false;
        // Groups equal values walking down from the top card, skipping zero entries. The first
        // finished group moves to rank, the second to rank3, and the lowest stays in rank2.
        // Example: 2,5,5,9,9,13,13 ends with rank 2 of 13, rank3 2 of 9 and rank2 2 of 5.
        int lastNum = cardsList[6] / 10;
        for (int k = 5; k >= 0; k--) {
            if (cardsList[k] != 0) {
                int num = cardsList[k] / 10;
                if (lastNum == num) {
                    this.rank2++;
                    this.subr2 = num;
                } else if (!firstGroup && this.rank2 > 1) {
                    this.rank = this.rank2;
                    this.subr = this.subr2;
                    this.rank2 = 1;
                    this.subr2 = 0;
                    firstGroup = true;
                } else if (!secondGroup && this.rank2 > 1) {
                    rank3 = this.rank2;
                    subr3 = this.subr2;
                    this.rank2 = 1;
                    this.subr2 = 0;
                    secondGroup = true;
                }
                lastNum = num;
            }
        }
        // Reorders so rank holds the biggest group and rank2 the next; in the example the nines in
        // rank3 replace the fives in rank2, since rank2 <= rank3, giving kings and nines.
        if (this.rank < this.rank2) {
            int rank0 = this.rank;
            int subrank0 = this.subr;
            this.rank = this.rank2;
            this.subr = this.subr2;
            this.rank2 = rank0;
            this.subr2 = subrank0;
        }
        if (this.rank < rank3) {
            int rank0 = this.rank;
            int subrank0 = this.subr;
            this.rank = rank3;
            this.subr = subr3;
            rank3 = rank0;
            subr3 = subrank0;
        }
        if (this.rank2 <= rank3) {
            this.rank2 = rank3;
            this.subr2 = subr3;
        }
        // No group closed during the walk, so a group that ran to the bottom becomes the main one.
        if (this.rank == 1) {
            this.rank = this.rank2;
            this.subr = this.subr2;
            this.rank2 = 1;
            this.subr2 = 0;
        }
        // Two pairs: the higher pair leads, so its value is the subrank compared first.
        if (this.rank == 2 && this.rank2 == 2 && this.subr < this.subr2) {
            int subrank0 = this.subr2;
            this.subr2 = this.subr;
            this.subr = subrank0;
        }
        // A pair and a three: the three leads, which the full house test below needs.
        if (this.rank == 2 && this.rank2 == 3) {
            int rank0 = this.rank2;
            int subrank0 = this.subr2;
            this.rank2 = this.rank;
            this.subr2 = this.subr;
            this.rank = rank0;
            this.subr = subrank0;
        }
        // Two threes count as a full house: the higher three leads and the other is treated as the
        // pair (rank2 = 2).
        if (this.rank == 3 && this.rank2 == 3) {
            if (this.subr < this.subr2) {
                int subrank0 = this.subr2;
                this.subr2 = this.subr;
                this.rank = 3;
                this.subr = subrank0;
            }
            this.rank2 = 2;
        }
        // High card: the subrank is the top value.
        if (this.rank == 1) {
            this.subr = cardsList[6] / 10;
        }
        boolean straightFlush = false;
        boolean wheel = false;
        boolean straight = false;
        boolean aceHigh = false;
        int topFlushCard = 0;
        int highFlushCard = 0;
        // Index 0 collects the zero padding, so only suits 1 to 4 count. Ties between suits go to
        // the higher suit number, since the scan starts at 4 and moves only on a strictly larger
        // count.
        int[] suitCount = {0, 0, 0, 0, 0};
        for (int k = 0; k <= 6; k++) {
            suitCount[cardsList[k] % 10]++;
        }
        int flushSuit = 0;
        int maxSuit = suitCount[4];
        int maxSuitIndex = 4;
        for (int s = 3; s >= 1; s--) {
            if (suitCount[s] > maxSuit) {
                maxSuit = suitCount[s];
                maxSuitIndex = s;
            }
        }
        // Five or more cards of one suit make a flush; maxSuit is capped at 5 here.
        if (maxSuit >= 5) {
            maxSuit = 5;
            flushSuit = maxSuitIndex;
        }
        if (flushSuit > 0) {
            // highFlushCard is the highest card of the flush suit, the subrank of a plain flush.
            for (int k = 6; k >= 0; k--) {
                if (cardsList[k] % 10 == flushSuit) {
                    highFlushCard = cardsList[k] / 10;
                    break;
                }
            }
            // Straight-flush search over the flush suit, walked from the top: run counts values
            // one apart, and a gap restarts it at the gap card. Once run reaches 5 later gaps no
            // longer reset it, so topFlushCard stays the top of those five. Example: suited
            // 14,13,12,11,10 gives run 5 with top 14.
            int prev = -1;
            int num = 0;
            int run = 1;
            for (int k = 6; k >= 0; k--) {
                if (cardsList[k] % 10 == flushSuit) {
                    if (prev == -1) {
                        prev = cardsList[k] / 10;
                        topFlushCard = prev;
                        if (prev == 14) {
                            aceHigh = true;
                        } else {
                            aceHigh = false;
                        }
                    } else {
                        num = cardsList[k] / 10;
                        // A suited value that is not one lower starts the run again there.
                        if (num + 1 == prev) {
                            run++;
                            prev = num;
                        } else if (run < 5) {
                            run = 1;
                            prev = num;
                            topFlushCard = num;
                        }
                    }
                }
            }
            if (run >= 5) {
                straightFlush = true;
                wheel = false;
                this.subr = topFlushCard;
            } else {
                int low = -1;
                // Wheel: an ace on top with a two at the bottom lets the ace count as 1, and the
                // run is counted again from the ace and the lowest card.
                if (aceHigh && num == 2) {
                    // Example: suited A,5,4,3,2 leaves num at 2; walking up from the 2 counts 3, 4
                    // and 5, run reaches 5, and the wheel straight flush gets subrank 5.
                    run = 2;
                    for (int k = 0; k <= 6; k++) {
                        if (cardsList[k] % 10 == flushSuit) {
                            if (low == -1) {
                                low = cardsList[k] / 10;
                            } else {
                                int value = cardsList[k] / 10;
                                if (value - 1 == low) {
                                    run++;
                                    low = value;
                                }
                            }
                        }
                    }
                    if (run >= 5) {
                        straightFlush = true;
                        wheel = true;
                        this.subr = low;
                    } else if (this.rank != 4 && (this.rank != 3 || this.rank2 != 2)) {
                        // A flush that is not a straight flush keeps the subrank already set for a
                        // four or full house, and otherwise takes the highest flush card.
                        this.subr = highFlushCard;
                    }
                } else {
                    this.subr = highFlushCard;
                }
            }
        } else {
            // Plain straight search over all cards from the top; start is the top value of the
            // current run. Example: 2,9,10,11,11,12,13 runs 13 down to 9 past the pair, reaching
            // run 5 with start 13, and the 2 no longer resets it.
            int prev = -1;
            int num = 0;
            int run = 1;
            int start = 0;
            for (int k = 6; k >= 0; k--) {
                if (prev == -1) {
                    prev = cardsList[k] / 10;
                    start = prev;
                    if (prev == 14) {
                        aceHigh = true;
                    } else {
                        aceHigh = false;
                    }
                } else {
                    num = cardsList[k] / 10;
                    // Equal values neither extend nor break the run; any other gap starts it again.
                    if (num + 1 == prev) {
                        run++;
                        prev = num;
                    } else if (num != prev && run < 5) {
                        run = 1;
                        prev = num;
                        start = num;
                    }
                }
            }
            // A straight found this way scores by its top card.
            if (run >= 5) {
                straight = true;
                this.subr = start;
            } else {
                int low = -1;
                if (aceHigh && num == 2) {
                    // The ace counts as 1 below the two; with no flush every dealt card is walked.
                    run = 2;
                    for (int k = 0; k <= 6; k++) {
                        if (cardsList[k] % 10 != flushSuit) {
                            if (low == -1) {
                                low = cardsList[k] / 10;
                            } else {
                                int value = cardsList[k] / 10;
                                if (value - 1 == low) {
                                    run++;
                                    low = value;
                                }
                            }
                        }
                    }
                    if (run >= 5) {
                        straight = true;
                        wheel = true;
                        this.subr = low;
                    }
                }
            }
        }
        int type;
        // Type choice from strongest down; a straight flush counts as royal only when it tops at
        // the ace and is not the wheel. The handValue of each type is the number that logikasop
        // and the payouts read.
        if (straightFlush && topFlushCard == 14 && !wheel) {
            type = CD_RF;
            handName = gs.st.get("Royal Flush");
            handValue = 160;
        } else if (straightFlush) {
            if (wheel) {
                type = CD_KSF;
                handValue = 47;
            } else {
                handValue = 48;
                type = CD_SF;
            }
            handName = gs.st.get("Str.Flush");
        } else if (this.rank == 4) {
            type = CD_4;
            handName = gs.st.get("Four");
            handValue = 24;
        } else if (this.rank == 3 && this.rank2 == 2) {
            type = CD_32;
            handName = gs.st.get("Full House");
            handValue = 16;
        } else if (flushSuit > 0) {
            type = CD_FL;
            handName = gs.st.get("Flush");
            handValue = 1;
        } else if (straight) {
            if (wheel) {
                type = CD_KST;
                handValue = 12;
            } else {
                type = CD_ST;
                handValue = 14;
            }
            handName = gs.st.get("Straight");
        } else if (this.rank == 3) {
            type = CD_3;
            handName = gs.st.get("Three");
            handValue = 8;
        } else if (this.rank == 2 && this.rank2 == 2) {
            type = CD_22;
            handName = gs.st.get("Pairs");
            handValue = 4;
        } else if (this.rank == 2) {
            type = CD_2;
            handName = gs.st.get("Pair");
            handValue = 2;
        } else if (maxSuit > 2 && !showdown) {
            // Outside a showdown, three or more cards of one suit with nothing made give the
            // flush-draw code and handValue 11, which logikasop treats as a weak hand.
            type = CD_FL4;
            handValue = 11;
        } else if (maxSuit > 2 && !showdown) {
            type = CD_ST4;
            handValue = 13;
        } else {
            type = CD_0;
            handName = gs.st.get("High Card");
            handValue = 0;
        }
        // Example: full house of kings over nines returns 320*1000 + 13 = 320013, which beats any
        // flush (311xxx) at the showdown.
        return 1000 * type + this.subr;
    }

    /**
     * <p>Draw current game state.</p>
     */
    public int draw() {
        // Advances the current state one step and always returns 0. In game 2 a pause halts play
        // and the clock for five calls, then leads on according to pauseMode. In game 3 the
        // opponent acts at the start of a frame whenever logika is set.
        switch (state) {
            case STATE_LOADING:
                drawLoading();
                break;
            case STATE_PLAY:
                switch (gs.game) {
                    case 1:
                        drawGame1();
                        break;
                    case 2:
                        drawGame2();
                        if (pause) {
                            frame++;
                            if (frame > 4) {
                                frame = 0;
                                // Mode 10 comes from restartLevel (time out or four failed rows):
                                // the level is already back to 1, so the grid is dealt again.
                                if (pauseMode == 10) {
                                    // the game is over, start again
                                    pause = false;
                                    razdacha2();
                                    pauseMode = 1;
                                } else if (pauseMode == 2) {
                                    // Mode 2 follows a completed level: the next level is dealt.
                                    pause = false;
                                    next = false;
                                    gs.level++;
                                    razdacha2();
                                    pauseMode = 1;
                                } else if (next) {
                                    // A completed level first shows its banner: the pause is kept
                                    // and switched to mode 2 for five more calls.
                                    pauseMode = 2;
                                    next = false;
                                } else {
                                    // End of a hand-name pause: the scored row is emptied for new
                                    // cards.
                                    pause = false;
                                    pauseMode = 1;
                                    clearColumn(fromRow);
                                    fromRow = 0;
                                }
                            }
                            break;
                        }
                        // Only the timed modes 1 and 2 tick; tickTimer is reached only when no
                        // pause is showing, since the pause branch breaks out first.
                        if (gs.rezhfive < 3 && timeon) {
                            tickTimer();
                        }
                        break;
                    case 3:
                        if (logika) {
                            logikasop();
                        }
                        drawGame3();
                        // In game 3 timer is the opponent's face frame, changed once a second.
                        randomizeTimer();
                        // Game 3 pauses only keep the opponent's action on screen for five calls.
                        if (pause) {
                            frame++;
                            if (frame > 4) {
                                pause = false;
                                frame = 0;
                                pauseMode = 0;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case STATE_WIN:
                drawResult();
                break;
            case STATE_LOSE:
                drawLose();
                break;
            case STATE_OVER:
                drawGameOver();
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Result screen for a win. Phase 0 loads the chip pictures (not in game 3). Phase 1 redraws
     * the table, pays wscores into plScores 10 per call and slides the chips 3 pixels a call until
     * frame passes 45, which takes 16 calls. Phase 2 pays the rest and starts the next deal; for
     * example 250 won pays 160 during the animation and 90 at the end.
     */
    private void drawResult() {
        switch (phase) {
            case 0:
                try {
                    if (this.gs.game != 3) {
                        stickImage = Image.createImage("/img/palka.png");
                        chipsImage = Image.createImage("/img/fishki.png");
                    }
                } catch (Exception e) {}
                frame = 0;
                phase++;
                break;
            case 1:
                if (this.gs.game == 1) {
                    drawGame1();
                } else if (this.gs.game == 2) {
                    drawGame2();
                } else if (this.gs.game == 3) {
                    drawGame3();
                }
                if (wscores > 0) {
                    this.gs.plScores = this.gs.plScores + 10;
                    wscores -= 10;
                }
                if (this.gs.game == 1) {
                    this.gs.scrGrap.drawImage(headerImages[0], 0, 39, Graphics.TOP | Graphics.LEFT);
                    this.gs.scrGrap.drawImage(headerImages[0], 0, 39 + 14, Graphics.TOP | Graphics.LEFT);
                    this.gs.drawString(this.gs.st.get("You Win"), 0, 39 + 14, true, false);
                    this.gs.drawString("" + wscores, 0, 39 + 14 + 14, true, false);
                } else if (this.gs.game == 3) {
                    this.gs.scrGrap.setColor(0);
                    this.gs.scrGrap.fillRect(0, 39, GameScreen.SCREEN_W, 16);
                    this.gs.scrGrap.fillRect(0, 39 + 14, GameScreen.SCREEN_W, 16);
                    this.gs.scrGrap.setColor(0xffffff);
                    this.gs.scrGrap.drawRect(0, 39 + 14, GameScreen.SCREEN_W - 2, 16);
                    this.gs.scrGrap.drawRect(0, 39, GameScreen.SCREEN_W - 2, 16);
                    this.gs.drawString(this.gs.st.get("You Win"), 0, 39 + 14, true, false);
                    this.gs.drawString("" + wscores, 0, 41 + 14 + 14, true, false);
                }
                if (this.gs.game != 3) {
                    this.gs.scrGrap.drawImage(chipsImage, frame, GameScreen.SCREEN_H - 27, Graphics.VCENTER | Graphics.HCENTER);
                    this.gs.scrGrap.drawImage(stickImage, frame - 70, GameScreen.SCREEN_H - 38, Graphics.VCENTER | Graphics.HCENTER);
                }
                frame += 3;
                if (frame > 45) {
                    phase++;
                }
                break;
            case 2:
                this.gs.plScores = this.gs.plScores + wscores;
                stickImage = null;
                chipsImage = null;
                // Solitaire redeals at once, and plata makes the next action charge for the new
                // deal.
                if (this.gs.game == 1) {
                    plata = true;
                    razdacha1();
                    state = STATE_PLAY;
                    phase = 0;
                    frame = 0;
                    break;
                }
                if (this.gs.game == 2) {
                    razdacha2();
                    wscores = 0;
                    state = STATE_PLAY;
                    phase = 0;
                    frame = 0;
                    break;
                }
                // In poker an opponent left with 20 or less is replaced: rezhfive switches between
                // 1 and 2, which picks the other face sheet in sopload and the other name in
                // drawGame3, and the new opponent gets plScores + 500 to play with.
                if (maxsc <= 20) {
                    // the opponent is broke, the next one takes the seat
                    this.gs.scrGrap.setColor(0);
                    this.gs.scrGrap.fillRect(0, 0, GameScreen.SCREEN_W, GameScreen.SCREEN_H);
                    this.gs.drawLoading((byte) 20);
                    if (this.gs.rezhfive == 2) {
                        this.gs.rezhfive = 1;
                    } else {
                        this.gs.rezhfive = 2;
                    }
                    this.gs.levelp++;
                    this.gs.newgame = false;
                    this.gs.drawLoading((byte) 25);
                    this.gs.gm.maxsc = this.gs.plScores + 500;
                    this.gs.gm.sopload();
                    this.gs.drawLoading((byte) 50);
                    // razmes makes drawGame3 deal the first hand against the new opponent two
                    // frames later.
                    this.gs.gm.razmes = true;
                    state = STATE_PLAY;
                    handName = null;
                    resultName = null;
                    this.gs.drawLoading((byte) 70);
                    phase = 0;
                    frame = 14;
                    newp = true;
                    break;
                }
                // Otherwise the same opponent stays; newp leaves the deal button as the only
                // action until the player deals.
                newp = true;
                state = STATE_PLAY;
                phase = 0;
                frame = 14;
                break;
            default:
                break;
        }
    }

    private void drawGameOver() {
        // Waits 11 frames, draws the game-over screen once, waits 21 more frames, then calls
        // gameAction(GAME_GAMEOVER) on every later frame.
        switch (phase) {
            case 0:
                if (frame > 10) {
                    phase++;
                    break;
                }
                frame++;
                break;
            case 1:
                this.gs.scrGrap.setColor(0);
                this.gs.scrGrap.fillRect(0, 0, GameScreen.SCREEN_W, GameScreen.SCREEN_H);
                this.gs.scrGrap.setColor(0xffffff);
                this.gs.drawString(this.gs.st.get("GAME OVER"), 0, 30, true, false);
                this.gs.scrGrap.drawImage(this.gs.mn.logo, GameScreen.SCREEN_W >> 1, GameScreen.SCREEN_H >> 1, Graphics.VCENTER | Graphics.HCENTER);
                // The picture is drawn once and released; the following phases do not redraw the
                // screen, so it stays until GAME_GAMEOVER is sent.
                this.gs.mn.logo = null;
                frame = 0;
                phase++;
                break;
            case 2:
                if (frame > 20) {
                    phase++;
                    break;
                }
                frame++;
                break;
            case 3:
                this.gs.gameAction(GameScreen.GAME_GAMEOVER);
                break;
            default:
                break;
        }
    }

    /**
     * <p>Drawing Loading Screen.</p>
     */
    public void drawLoading() {
        // Loading screen. Phase 0 clears the screen, phase 1 loads every picture and deals in a
        // single call through loadGame1, 2 or 3, phase 2 shows 80%, and phase 3 stays at 90% for
        // 11 calls before play starts.
        switch (phase) {
            case 0:
                // clear screen
                this.gs.scrGrap.setColor(0);
                this.gs.scrGrap.fillRect(0, 0, GameScreen.SCREEN_W, GameScreen.SCREEN_H);
                this.gs.drawLoading((byte) 5);
                phase++;
                break;
            case 1:
                // load assets
                this.gs.drawLoading((byte) 10);
                switch (this.gs.game) {
                    case 1:
                        loadGame1();
                        break;
                    case 2:
                        loadGame2();
                        break;
                    case 3:
                        loadGame3();
                        break;
                    default:
                        break;
                }
                phase++;
                break;
            case 2:
                this.gs.drawLoading((byte) 80);
                frame = 0;
                phase++;
                break;
            case 3:
                this.gs.drawLoading((byte) 90);
                if (frame > 9) {
                    state = STATE_PLAY;
                    frame = 0;
                    phase = 0;
                    break;
                }
                frame++;
                break;
            default:
                break;
        }
    }

    /**
     * Poker loss screen: phase 1 draws the table with the loss banner for four calls (frame 3, 6,
     * 9, 12), then phase 2 gives the pot held in wscores to the opponent's stack and waits for the
     * next deal.
     */
    private void drawLose() {
        switch (phase) {
            case 0:
                frame = 0;
                phase++;
                break;
            case 1:
                drawGame3();
                this.gs.scrGrap.setColor(0);
                this.gs.scrGrap.fillRect(0, 35 + 14, GameScreen.SCREEN_W, 16);
                this.gs.scrGrap.setColor(0xffffff);
                this.gs.scrGrap.drawRect(0, 35 + 14, GameScreen.SCREEN_W - 2, 16);
                this.gs.drawString(this.gs.st.get("YOU LOSE"), 0, 51 + 14, true, false);
                frame += 3;
                if (frame > 10) {
                    phase++;
                }
                break;
            case 2:
                maxsc += wscores;
                newp = true;
                state = STATE_PLAY;
                phase = 0;
                frame = 0;
                break;
            default:
                break;
        }
    }

    // рисуем первую игру
    private void drawGame1() {
        // Draws the solitaire table: stock slot at pile 0, waste at pile 1, foundations at piles 3
        // to 6 on row 0, and the seven columns from row 1, each pile 18 pixels wide. In draw-three
        // mode the waste fans out up to three cards 8 pixels apart; a flying card and the cursor
        // are drawn last.
        int top = 0;
        int left = 1;
        int gap = 1;
        // x offset of the open card on the waste pile
        int wasteX = 17;
        // wasteX puts the fan's first card at offset 1 whatever the count: with three cards shown
        // they sit at 1, 9 and 17, with two at 1 and 9, with one at 1.
        if (ost == 2) {
            wasteX = 9;
        } else if (ost < 2) {
            wasteX = 1;
        }
        try {
            this.gs.scrGrap.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            try {
                this.gs.drawString(this.gs.st.get("Scores ") + this.gs.plScores, 2, GameScreen.SCREEN_H - 3, false, false);
            } catch (Exception e) {}
            for (byte v = 3; v < 7; v++) {
                this.gs.scrGrap.drawImage(placeImage, v * (CARD_WIDTH + gap) + left, 0 + top, Graphics.TOP | Graphics.LEFT);
            }
            // The stock slot gets the marked outline once no recycles are left (skraz 0).
            if (skraz != 0) {
                this.gs.scrGrap.drawImage(placeImage, left, 0 + top, Graphics.TOP | Graphics.LEFT);
            } else {
                this.gs.scrGrap.drawImage(placeMarkImage, left, 0 + top, Graphics.TOP | Graphics.LEFT);
            }
            for (int pile = 0; pile < 7; pile++) {
                for (int row = 0; row < 19; row++) {
                    int n1;
                    int n2;
                    // Row 0 is drawn at y 0 and every later row at row*6 + 20, so column cards
                    // overlap and each shows a strip.
                    if (row == 0) {
                        n1 = 0;
                        n2 = 0;
                    } else {
                        n1 = 20;
                        n2 = -20;
                    }
                    switch (states[pile][row]) {
                        case 1: // face down
                            this.gs.scrGrap.drawImage(cardImages[52], pile * (CARD_WIDTH + gap) + left, row * (CARD_HEIGHT + n2) + n1,
                                    Graphics.TOP | Graphics.LEFT);
                            break;
                        case 2: { // face up
                            // Picture index example: code 412 (suit 4, queen) gives 13*3 + 10 =
                            // 49.
                            int ic = 13 * (cards[pile][row] / 100 - 1) + (cards[pile][row] % 100 - 2);
                            // In draw-one mode only the top waste card is shown, so the waste is
                            // drawn like any other cell.
                            if (gs.draw1) {
                                this.gs.scrGrap.drawImage(cardImages[ic], pile * (CARD_WIDTH + gap) + left, row * (CARD_HEIGHT + n2) + n1,
                                        Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            if (pile == 1 && row == 0) {
                                // the waste pile shows up to three open cards
                                if (ost == 3) {
                                    // The cards behind the top one are read from the waste pile
                                    // itself; ost says how many of them are shown.
                                    int ic2 = 13 * (pile_game[skrjadom - 3] / 100 - 1) + (pile_game[skrjadom - 3] % 100 - 2);
                                    this.gs.scrGrap.drawImage(cardImages[ic2], pile * (CARD_WIDTH + gap) + wasteX - 16,
                                            row * (CARD_HEIGHT + n2) + n1, Graphics.TOP | Graphics.LEFT);
                                }
                                if (ost >= 2) {
                                    int ic1 = 13 * (pile_game[skrjadom - 2] / 100 - 1) + (pile_game[skrjadom - 2] % 100 - 2);
                                    this.gs.scrGrap.drawImage(cardImages[ic1], pile * (CARD_WIDTH + gap) + wasteX - 8,
                                            row * (CARD_HEIGHT + n2) + n1, Graphics.TOP | Graphics.LEFT);
                                }
                                this.gs.scrGrap.drawImage(cardImages[ic], pile * (CARD_WIDTH + gap) + wasteX, row * (CARD_HEIGHT + n2) + n1,
                                        Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            this.gs.scrGrap.drawImage(cardImages[ic], pile * (CARD_WIDTH + gap) + left, row * (CARD_HEIGHT + n2) + n1,
                                    Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        case 3: { // selected
                            int ic3 = 13 * (cards[pile][row] / 100 - 1) + (cards[pile][row] % 100 - 2);
                            if (gs.draw1) {
                                this.gs.scrGrap.drawImage(cardImages[ic3], pile * (CARD_WIDTH + gap) + left, row * (CARD_HEIGHT + n2) + n1,
                                        Graphics.TOP | Graphics.LEFT);
                                this.gs.scrGrap.drawImage(selectImage, pile * (CARD_WIDTH + gap) + left, row * (CARD_HEIGHT + n2) + n1,
                                        Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            if (pile == 1 && row == 0) {
                                if (ost == 3) {
                                    int ic2 = 13 * (pile_game[skrjadom - 3] / 100 - 1) + (pile_game[skrjadom - 3] % 100 - 2);
                                    this.gs.scrGrap.drawImage(cardImages[ic2], pile * (CARD_WIDTH + gap) + wasteX - 16,
                                            row * (CARD_HEIGHT + n2) + n1, Graphics.TOP | Graphics.LEFT);
                                }
                                if (ost >= 2) {
                                    int ic1 = 13 * (pile_game[skrjadom - 2] / 100 - 1) + (pile_game[skrjadom - 2] % 100 - 2);
                                    this.gs.scrGrap.drawImage(cardImages[ic1], pile * (CARD_WIDTH + gap) + wasteX - 8,
                                            row * (CARD_HEIGHT + n2) + n1, Graphics.TOP | Graphics.LEFT);
                                }
                                this.gs.scrGrap.drawImage(cardImages[ic3], pile * (CARD_WIDTH + gap) + wasteX, row * (CARD_HEIGHT + n2) + n1,
                                        Graphics.TOP | Graphics.LEFT);
                                this.gs.scrGrap.drawImage(selectImage, pile * (CARD_WIDTH + gap) + wasteX, row * (CARD_HEIGHT + n2) + n1,
                                        Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            this.gs.scrGrap.drawImage(cardImages[ic3], pile * (CARD_WIDTH + gap) + left, row * (CARD_HEIGHT + n2) + n1,
                                    Graphics.TOP | Graphics.LEFT);
                            this.gs.scrGrap.drawImage(selectImage, pile * (CARD_WIDTH + gap) + left, row * (CARD_HEIGHT + n2) + n1,
                                    Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        case 4: // marked
                            try {
                                this.gs.scrGrap.drawImage(selectImage, pile * (CARD_WIDTH + gap) + left, row * (CARD_HEIGHT + n2) + n1,
                                        Graphics.TOP | Graphics.LEFT);
                            } catch (Exception e) {}
                            break;
                        default:
                            break;
                    }
                }
            }

            // Play animation
            if (polet) {
                // While polet is set the held cards move one step per frame and are put down when
                // they arrive.
                animateFlight();
            }

            int pu;
            int pul;
            if (curRow == 0) {
                pu = 0;
                pul = 0;
            } else {
                pu = 20;
                pul = -20;
            }
            // On the waste slot in draw-three mode the cursor follows the top card of the fan.
            if (!gs.draw1 && curCol == 1 && curRow == 0) {
                left = wasteX;
            }
            this.gs.scrGrap.drawImage(cursorImage, curCol * (CARD_WIDTH + gap) + left - 6 + 8, curRow * (CARD_HEIGHT + pul) + pu,
                    Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {}
    }

    // рисуем вторую игру
    private void drawGame2() {
        // Draws game 2: the next card (pile_game[0]) and a card back at the top right, the 5x4
        // grid at an 18 by 26 pixel pitch, the cursor, the side panel for gs.rezhfive and, during
        // a pause, its overlay.
        int top = 1;
        int left = 0;
        int gap = 1;
        int rowGap = 0;
        try {
            this.gs.scrGrap.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            try {
                if (gs.rezhfive != 1) {
                    this.gs.drawString(this.gs.st.get("Scores ") + this.gs.plScores, 2, GameScreen.SCREEN_H, false, false);
                }
            } catch (Exception e) {}
            int ic = 13 * (pile_game[0] / 100 - 1) + (pile_game[0] % 100 - 2);
            this.gs.scrGrap.drawImage(cardImages[ic], GameScreen.SCREEN_W - 2 - 34, 0 + top, Graphics.TOP | Graphics.LEFT);
            this.gs.scrGrap.drawImage(cardImages[52], GameScreen.SCREEN_W - 20, 0 + top, Graphics.TOP | Graphics.LEFT);
            for (int pile = 0; pile < 5; pile++) {
                for (int row = 0; row < 4; row++) {
                    switch (states[pile][row]) {
                        case 0: // blank
                            this.gs.scrGrap.drawImage(placeImage, pile * (CARD_WIDTH + gap) + left, row * (CARD_HEIGHT + rowGap) + top,
                                    Graphics.TOP | Graphics.LEFT);
                            break;
                        case 2: { // face up
                            int ic1 = 13 * (cards[pile][row] / 100 - 1) + (cards[pile][row] % 100 - 2);
                            this.gs.scrGrap.drawImage(cardImages[ic1], pile * (CARD_WIDTH + gap) + left, row * (CARD_HEIGHT + rowGap) + top,
                                    Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        case 4: { // marked
                            int ic2 = 13 * (cards[pile][row] / 100 - 1) + (cards[pile][row] % 100 - 2);
                            this.gs.scrGrap.drawImage(cardImages[ic2], pile * (CARD_WIDTH + gap) + left, row * (CARD_HEIGHT + rowGap) + top,
                                    Graphics.TOP | Graphics.LEFT);
                            this.gs.scrGrap.drawImage(selectImage, pile * (CARD_WIDTH + gap) + left, row * (CARD_HEIGHT + rowGap) + top,
                                    Graphics.TOP | Graphics.LEFT);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
            this.gs.scrGrap.drawImage(cursorImage, curCol * (CARD_WIDTH + gap) + left - 6 + 8, curRow * (CARD_HEIGHT + rowGap) + top,
                    Graphics.TOP | Graphics.LEFT);

            int pul = 10;
            int shag = 108 + pul;

            // Panels by mode: 1 shows the task list, level, clock and score; 2 shows level,
            // target, score and clock; 3 shows target and score only, as that mode has no clock.
            switch (gs.rezhfive) {
                case 1:
                    this.gs.scrGrap.drawImage(tabImage, GameScreen.SCREEN_W - 40, 29, Graphics.TOP | Graphics.LEFT);
                    drawZadan();
                    this.gs.drawString(this.gs.st.get("level"), 2, shag, false, false);
                    this.gs.drawString("" + this.gs.level, 2, shag + pul + 1, false, false);
                    this.gs.drawString(this.gs.st.get("time"), 35, shag, false, false);
                    // Clock as minutes and seconds: 75 seconds prints "01" then ".15", 65 prints
                    // ".05" after the minutes, and 8 prints "00.08".
                    if (timer > 59) {
                        this.gs.drawString("0" + timer / 60, 35, shag + pul + 1, false, false);
                        if (timer % 60 > 9) {
                            this.gs.drawString("." + timer % 60, 50, shag + pul + 1, false, false);
                        } else {
                            this.gs.drawString(".0" + timer % 60, 50, shag + pul + 1, false, false);
                        }
                    } else if (timer > 9) {
                        this.gs.drawString("00." + timer, 35, shag + pul + 1, false, false);
                    } else {
                        this.gs.drawString("00.0" + timer, 35, shag + pul + 1, false, false);
                    }
                    if (this.gs.level < 9) {
                        this.gs.drawString(this.gs.st.get("You ") + this.gs.plScores, GameScreen.SCREEN_W - 56, GameScreen.SCREEN_H, false, false);
                    }
                    break;
                case 2:
                    this.gs.drawString(this.gs.st.get("level"), 95, 40, false, false);
                    this.gs.drawString("" + this.gs.level, 95, 51, false, false);
                    this.gs.drawString(this.gs.st.get("next"), 95, 61, false, false);
                    this.gs.drawString("" + maxsc, 95, 72, false, false);
                    this.gs.drawString(this.gs.st.get("You "), 95, 84, false, false);
                    this.gs.drawString("" + wscores, 95, 95, false, false);
                    this.gs.drawString(this.gs.st.get("time"), 95, GameScreen.SCREEN_H - 11, false, false);
                    if (timer > 59) {
                        this.gs.drawString("0" + timer / 60, 95, GameScreen.SCREEN_H, false, false);
                        if (timer % 60 > 9) {
                            this.gs.drawString("." + timer % 60, 110, GameScreen.SCREEN_H, false, false);
                            break;
                        }
                        this.gs.drawString(".0" + timer % 60, 110, GameScreen.SCREEN_H, false, false);
                        break;
                    }
                    if (timer > 9) {
                        this.gs.drawString("00." + timer, 95, GameScreen.SCREEN_H, false, false);
                        break;
                    }
                    this.gs.drawString("00.0" + timer, 95, GameScreen.SCREEN_H, false, false);
                    break;
                case 3:
                    this.gs.drawString(this.gs.st.get("next"), 95, 40, false, false);
                    this.gs.drawString("" + maxsc, 95, 51, false, false);
                    this.gs.drawString(this.gs.st.get("You "), 95, 64, false, false);
                    this.gs.drawString("" + wscores, 95, 75, false, false);
                    break;
                default:
                    break;
            }
            // The returns below end the method after the overlay, which is the last thing drawn;
            // mode 1 labels the scored row with its hand name.
            if (pause) {
                switch (pauseMode) {
                    case 1:
                        this.gs.scrGrap.drawImage(placeMarkImage, 2, fromRow * (CARD_HEIGHT + rowGap) + top + 7,
                                Graphics.TOP | Graphics.LEFT);
                        this.gs.drawString("" + handName, 10, fromRow * (CARD_HEIGHT + rowGap) + top + 22, false, false);
                        // In mode 2 the points for the row (handValue*5) go on a neighbouring row:
                        // below row 0, above any other.
                        if (gs.rezhfive == 2) {
                            if (fromRow == 0) {
                                this.gs.scrGrap.drawImage(placeMarkImage, 2, (fromRow + 1) * (CARD_HEIGHT + rowGap) + top + 7,
                                        Graphics.TOP | Graphics.LEFT);
                                this.gs.drawString(this.gs.st.get("scores ") + handValue * 5, 10,
                                        (fromRow + 1) * (CARD_HEIGHT + rowGap) + top + 22, false, false);
                                return;
                            }
                            this.gs.scrGrap.drawImage(placeMarkImage, 2, (fromRow - 1) * (CARD_HEIGHT + rowGap) + top + 7,
                                    Graphics.TOP | Graphics.LEFT);
                            this.gs.drawString(this.gs.st.get("scores ") + handValue * 5, 10,
                                    (fromRow - 1) * (CARD_HEIGHT + rowGap) + top + 22, false, false);
                        }
                        return;
                    case 2:
                        this.gs.scrGrap.drawImage(placeMarkImage, GameScreen.SCREEN_W >> 1, (GameScreen.SCREEN_H >> 1) - 14,
                                Graphics.VCENTER | Graphics.HCENTER);
                        this.gs.drawString(" " + this.gs.level + this.gs.st.get(" completed"), 2, 0, true, true);
                        return;
                    case 10:
                        this.gs.scrGrap.drawImage(placeMarkImage, GameScreen.SCREEN_W >> 1, (GameScreen.SCREEN_H >> 1) - 14,
                                Graphics.VCENTER | Graphics.HCENTER);
                        this.gs.drawString(this.gs.st.get("GAME OVER"), 2, 0, true, true);
                        return;
                    default:
                        return;
                }
            }
        } catch (Exception e) {}
    }

    // рисуем третью игру
    private void drawGame3() {
        // Draws the poker table: pot, bet and both stacks, the opponent's face and the nine card
        // slots. Then come the three action buttons with the raise menu, or the deal button
        // between hands, followed by the cursor, the action and result banners, and the delayed
        // deal started by razmes.
        try {
            this.gs.scrGrap.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
            int shagx = 67 + 14;
            int shagy = 9;
            try {
                this.gs.drawString(this.gs.st.get("bank"), 2, shagx, false, false);
                this.gs.drawString("" + bank, 2, shagx + 14, false, false);
                this.gs.drawString(this.gs.st.get("bet"), 42, shagx, false, false);
                this.gs.drawString("" + bet, 42, shagx + 14, false, false);
                this.gs.drawString(this.gs.st.get("You ") + this.gs.plScores, 2, GameScreen.SCREEN_H, false, false);
                if (gs.rezhfive == 2) {
                    this.gs.drawString(this.gs.st.get("arni"), 27, 16, false, false);
                } else {
                    this.gs.drawString(this.gs.st.get("john"), 27, 16, false, false);
                }
                this.gs.drawString("" + maxsc, 27, 30, false, false);
            } catch (Exception e) {}
            int yy = 69;
            // timer picks the face frame 0 to 2 set by randomizeTimer.
            this.gs.scrGrap.drawImage(sopImages[0 + timer], 0, 0, Graphics.TOP | Graphics.LEFT);
            // Slots: piles 0-1 are the player's cards at y 69, placed from the right edge 20
            // pixels apart; piles 2-3 are the opponent's at y 9; piles 4-8 are the board at y 39
            // with a 19 pixel pitch. State 0 shows a back, 2 the face, 4 a card being turned.
            for (int pile = 0; pile < 9; pile++) {
                switch (states[pile][0]) {
                    case 0: // blank
                        switch (pile) {
                            case 0:
                            case 1:
                                this.gs.scrGrap.drawImage(cardImages[52], GameScreen.SCREEN_W - CARD_WIDTH - 2 - pile * 20, yy,
                                        Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                            case 3:
                                this.gs.scrGrap.drawImage(cardImages[52], GameScreen.SCREEN_W - CARD_WIDTH - 2 - (pile - 2) * 20, shagy,
                                        Graphics.TOP | Graphics.LEFT);
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                this.gs.scrGrap.drawImage(cardImages[52], (pile - 4) * 19 + 18, 39,
                                        Graphics.TOP | Graphics.LEFT);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2: { // face up
                        int ic = 13 * (cards[pile][0] / 100 - 1) + (cards[pile][0] % 100 - 2);
                        switch (pile) {
                            case 0:
                            case 1:
                                this.gs.scrGrap.drawImage(cardImages[ic], GameScreen.SCREEN_W - CARD_WIDTH - 2 - pile * 20, yy,
                                        Graphics.TOP | Graphics.LEFT);
                                break;
                            case 2:
                            case 3:
                                this.gs.scrGrap.drawImage(cardImages[ic], GameScreen.SCREEN_W - CARD_WIDTH - 2 - (pile - 2) * 20, shagy,
                                        Graphics.TOP | Graphics.LEFT);
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                this.gs.scrGrap.drawImage(cardImages[ic], (pile - 4) * 19 + 18, 39,
                                        Graphics.TOP | Graphics.LEFT);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 4: // flip animation
                        // A turning card shows pereImages[toY] while perevorot is set; on the
                        // frame after it clears the card becomes face up.
                        if (!perevorot) {
                            states[pile][0] = 2;
                        }
                        switch (pile) {
                            case 0:
                            case 1:
                                if (perevorot) {
                                    this.gs.scrGrap.drawImage(pereImages[toY], GameScreen.SCREEN_W - CARD_WIDTH - pile * 19, yy,
                                            Graphics.TOP | Graphics.LEFT);
                                }
                                break;
                            case 2:
                            case 3:
                                if (perevorot) {
                                    this.gs.scrGrap.drawImage(pereImages[toY], GameScreen.SCREEN_W - CARD_WIDTH - (pile - 2) * 19, shagy,
                                            Graphics.TOP | Graphics.LEFT);
                                }
                                break;
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                if (perevorot) {
                                    this.gs.scrGrap.drawImage(pereImages[toY], (pile - 4) * 19 + 18, 39,
                                            Graphics.TOP | Graphics.LEFT);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
            // toY steps 0, 1, 2 every frame and each wrap to 0 ends a flip, so a flip lasts up to
            // three frames.
            toY++;
            if (toY == 3) {
                toY = 0;
                perevorot = false;
            }
            // buttons
            if (!newp) {
                byte a = 0;
                this.gs.scrGrap.drawImage(checkPending, 2 + a * 42, GameScreen.SCREEN_H - 15, Graphics.BOTTOM | Graphics.LEFT);
                a++;
                this.gs.scrGrap.drawImage(tabImage, 2 + a * 42, GameScreen.SCREEN_H - 15, Graphics.BOTTOM | Graphics.LEFT);
                a++;
                this.gs.scrGrap.drawImage(checkDone, 2 + a * 42, GameScreen.SCREEN_H - 15, Graphics.BOTTOM | Graphics.LEFT);
                if (curCol == 2) {
                    // raise amount selector
                    this.gs.scrGrap.setColor(0);
                    this.gs.scrGrap.fillRect(2 + a * 42, GameScreen.SCREEN_H - 98, 39, 79);
                    this.gs.scrGrap.setColor(0xffffff);
                    this.gs.scrGrap.drawRect(2 + a * 42 - 1, GameScreen.SCREEN_H - 99, 41, 81);
                    this.gs.scrGrap.setColor(0xAAAA77);
                    // The highlight moves up 16 pixels per raise step: ost 0 marks the "0" line at
                    // the bottom, ost 4 the "ALL" line at the top.
                    this.gs.scrGrap.fillRect(2 + a * 42, GameScreen.SCREEN_H - 33 - ost * 16, 40, 16);
                    this.gs.scrGrap.setColor(0xffffff);
                    this.gs.scrGrap.drawString(this.gs.st.get("ALL"),
                            2 + a * 52 - (this.gs.fs.stringWidth(this.gs.st.get("ALL")) >> 1), GameScreen.SCREEN_H - 94,
                            Graphics.TOP | Graphics.LEFT);
                    this.gs.scrGrap.drawString("100", 2 + a * 52 - (this.gs.fs.stringWidth("100") >> 1), GameScreen.SCREEN_H - 78,
                            Graphics.TOP | Graphics.LEFT);
                    this.gs.scrGrap.drawString("50", 2 + a * 52 - (this.gs.fs.stringWidth("50") >> 1), GameScreen.SCREEN_H - 62,
                            Graphics.TOP | Graphics.LEFT);
                    this.gs.scrGrap.drawString("20", 2 + a * 52 - (this.gs.fs.stringWidth("20") >> 1), GameScreen.SCREEN_H - 46,
                            Graphics.TOP | Graphics.LEFT);
                    this.gs.scrGrap.drawString("0", 2 + a * 52 - (this.gs.fs.stringWidth("0") >> 1), GameScreen.SCREEN_H - 30,
                            Graphics.TOP | Graphics.LEFT);
                }
            } else {
                this.gs.scrGrap.drawImage(selectImage, GameScreen.SCREEN_W - 32, GameScreen.SCREEN_H - 15, Graphics.BOTTOM | Graphics.LEFT);
            }

            // Between hands (newp) only the deal button at the bottom right can be chosen, and the
            // cursor sits on it.
            if (!newp) {
                this.gs.scrGrap.drawImage(cursorImage, curCol * 42 + 10, GameScreen.SCREEN_H - 25, Graphics.TOP | Graphics.LEFT);
            } else {
                this.gs.scrGrap.drawImage(cursorImage, GameScreen.SCREEN_W - 22, GameScreen.SCREEN_H - 25, Graphics.TOP | Graphics.LEFT);
            }

            if (pause) {
                switch (pauseMode) {
                    case 1:
                        if (handName != null) {
                            this.gs.scrGrap.setColor(0);
                            this.gs.scrGrap.fillRect(0, shagy + 8, GameScreen.SCREEN_W, 16);
                            this.gs.scrGrap.setColor(0xffffff);
                            this.gs.scrGrap.drawRect(0, shagy + 8, GameScreen.SCREEN_W - 2, 16);
                            this.gs.drawString("" + handName, 0, shagy + 10 + 14, true, false);
                        }
                        if (resultName != null) {
                            this.gs.scrGrap.setColor(0);
                            this.gs.scrGrap.fillRect(0, yy + 12, GameScreen.SCREEN_W, 16);
                            this.gs.scrGrap.setColor(0xffffff);
                            this.gs.scrGrap.drawRect(0, yy + 12, GameScreen.SCREEN_W - 2, 16);
                            this.gs.drawString("" + resultName, 0, yy + 14 + 14, true, false);
                        }
                        break;
                    default:
                        break;
                }
            }

            // razmes waits two frames, counted in targetRow, then deals through razdacha3, which
            // starts a new hand because newp is set, and puts the cursor on the call button.
            if (razmes) {
                targetRow++;
                if (targetRow > 1) {
                    targetRow = 0;
                    razmes = false;
                    razdacha3();
                    curCol = 1;
                    return;
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Ends a hand on a fold: reason 2 (the opponent folded) pays the pot to the player, and any
     * other reason adds it to the opponent's stack. Unlike endRound no result screen follows.
     * mojhod flips so the other side opens the next hand, and the cursor goes to the deal button.
     */
    private void finishRound(int reason) {
        wscores = bank;
        bank = 0;
        if (reason == 2) {
            gs.plScores = gs.plScores + wscores;
            playResultSound(0);
        } else {
            playResultSound(1);
            maxsc += wscores;
        }
        mojhod = !mojhod;
        targetCol = 0;
        targetRow = 0;
        skraz = 0;
        bet = 20;
        newp = true;
        curCol = 3;
    }

    /**
     * Acts only in STATE_PLAY. The four directions become keypad codes 2, 4, 6 and 8 for
     * moveCursor, and FIRE runs the current game's action.
     */
    public void keyPressed(int action, int keyCode) {
        // process cursor, actions
        if (state == STATE_PLAY) {
            switch (action) {
                case Canvas.UP:
                    moveCursor(2, curCol, curRow);
                    break;
                case Canvas.LEFT:
                    moveCursor(4, curCol, curRow);
                    break;
                case Canvas.RIGHT:
                    moveCursor(6, curCol, curRow);
                    break;
                case Canvas.DOWN:
                    moveCursor(8, curCol, curRow);
                    break;
                case Canvas.FIRE:
                    switch (gs.game) {
                        case 1:
                            // plata marks an unpaid solitaire deal: the first FIRE of a deal costs
                            // 50 points (floored at 0) and also performs the action; with no
                            // points left the game ends instead.
                            if (plata) {
                                if (gs.plScores > 0) {
                                    gs.plScores = gs.plScores - 50;
                                    pressAction();
                                    plata = false;
                                    if (gs.plScores < 0) {
                                        gs.plScores = 0;
                                    }
                                    break;
                                }
                                Over();
                                break;
                            }
                            pressAction();
                            break;
                        case 2:
                            // The first FIRE after newp is set costs 100 points in the timed modes
                            // 1 and 2.
                            if (newp) {
                                newp = false;
                                if (gs.rezhfive < 3) {
                                    gs.plScores = gs.plScores - 100;
                                    if (gs.plScores < 0) {
                                        gs.plScores = 0;
                                    }
                                }
                            }
                            // The first placement starts the clock; sbros copies currentTime into
                            // lastTick as the base for tickTimer.
                            if (!pause) {
                                if (!timeon) {
                                    timeon = true;
                                    sbros();
                                }
                                pickFromPile();
                            }
                            break;
                        case 3:
                            // Poker actions wait while a deal is pending or the opponent's action
                            // is showing.
                            if (!razmes && !pause) {
                                advanceTurn();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            switch (keyCode) {
                // Key 3 in solitaire jumps the cursor to the stock.
                case '3':
                    if (gs.game == 1) {
                        curCol = 0;
                        curRow = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Loads the solitaire pictures, allocates its 7x19 board and deals. Each try block stands
     * alone, so a failed load skips only the rest of its own block and the later blocks still run.
     */
    private void loadGame1() {
        this.gs.drawLoading((byte) 15);
        try {
            headerImages = new Image[1];
            headerImages[0] = Image.createImage("/img/tab1.png");
            sfona();
            cursorImage = Image.createImage("/img/kursor.png");
            selectImage = Image.createImage("/img/vibor.png");
            // place marker
            placeImage = Image.createImage("/img/mesto.png");
            placeMarkImage = Image.createImage("/img/mestox.png");
        } catch (Exception e) {}
        this.gs.drawLoading((byte) 20);
        try {
            cardImages = new Image[53];
            cardSheet = Image.createImage("/img/card1.png");
            // extract sub-images
            for (byte k = 0; k < 13; k++) {
                // Faces of suit 1 come from cells 0 to 12 of card1.png, 17 pixels each; card2 to
                // card4 fill suits 2 to 4 the same way, so picture k is suit k/13 + 1 and value
                // k%13 + 2.
                cardImages[k] = razrezka(cardSheet, CARD_WIDTH, CARD_HEIGHT, k, 0);
            }
            cardSheet = null;
        } catch (Exception e) {}
        this.gs.drawLoading((byte) 30);
        try {
            cardSheet = Image.createImage("/img/card2.png");
            for (byte k = 13; k < 26; k++) {
                cardImages[k] = razrezka(cardSheet, CARD_WIDTH, CARD_HEIGHT, k - 13, 0);
            }
            cardSheet = null;
            cardSheet = Image.createImage("/img/card3.png");
            for (byte k = 26; k < 39; k++) {
                cardImages[k] = razrezka(cardSheet, CARD_WIDTH, CARD_HEIGHT, k - 26, 0);
            }
            this.gs.drawLoading((byte) 40);
            cardSheet = null;
            cardSheet = Image.createImage("/img/card4.png");
            for (byte k = 39; k < 52; k++) {
                cardImages[k] = razrezka(cardSheet, CARD_WIDTH, CARD_HEIGHT, k - 39, 0);
            }
            this.gs.drawLoading((byte) 50);
            cardSheet = null;
            // The card back is cut into index 52 from the sheet chosen by gs.rubaha.
            srubahi();
            this.gs.drawLoading((byte) 60);
        } catch (Exception e) {}
        // init states
        try {
            deck = new int[52];
            cards = new int[7][19];
            states = new int[7][19];
            hand = new int[24];
            pile_game = new int[24];
            held = new int[13];
            // bet 23 is the index of the top stock card once razdacha1 has put 24 cards into hand;
            // hand and pile_game need 24 slots for the full stock and waste.
            bet = 23;
            skrjadom = 0;
            initDeck();
            razdacha1();
            this.gs.drawLoading((byte) 70);
        } catch (Exception e) {}
    }

    /**
     * Loads game 2: one task header picture per hand kind, the grid outline and markers, and the
     * card faces; then allocates the 5x4 grid and deals through razdacha2.
     */
    private void loadGame2() {
        this.gs.drawLoading((byte) 15);
        try {
            sfona();
            headerImages = new Image[9];
            for (int i = 0; i < 9; i++) {
                headerImages[i] = Image.createImage("/img/nadp" + i + ".png");
            }
            this.gs.drawLoading((byte) 20);
            cursorImage = Image.createImage("/img/kursor.png");
            selectImage = Image.createImage("/img/vibor.png");
            // place marker
            placeImage = Image.createImage("/img/mesto.png");
            // tab1.png serves here as the banner drawn behind overlay text.
            placeMarkImage = Image.createImage("/img/tab1.png");
            tabImage = Image.createImage("/img/tab2.png");
            checkPending = Image.createImage("/img/galka1.png");
            checkDone = Image.createImage("/img/galka2.png");
            this.gs.drawLoading((byte) 30);
        } catch (Exception e) {}
        try {
            cardImages = new Image[53];
            cardSheet = Image.createImage("/img/card1.png");
            // extract sub-images
            for (byte k = 0; k < 13; k++) {
                cardImages[k] = razrezka(cardSheet, CARD_WIDTH, CARD_HEIGHT, k, 0);
            }
            cardSheet = null;
        } catch (Exception e) {}
        this.gs.drawLoading((byte) 40);
        try {
            cardSheet = Image.createImage("/img/card2.png");
            for (byte k = 13; k < 26; k++) {
                cardImages[k] = razrezka(cardSheet, CARD_WIDTH, CARD_HEIGHT, k - 13, 0);
            }
            cardSheet = null;
            cardSheet = Image.createImage("/img/card3.png");
            for (byte k = 26; k < 39; k++) {
                cardImages[k] = razrezka(cardSheet, CARD_WIDTH, CARD_HEIGHT, k - 26, 0);
            }
            this.gs.drawLoading((byte) 50);
            cardSheet = null;
            cardSheet = Image.createImage("/img/card4.png");
            for (byte k = 39; k < 52; k++) {
                cardImages[k] = razrezka(cardSheet, CARD_WIDTH, CARD_HEIGHT, k - 39, 0);
            }
            cardSheet = null;
            srubahi();
            this.gs.drawLoading((byte) 60);
        } catch (Exception e) {}
        try {
            deck = new int[52];
            cards = new int[5][4];
            states = new int[5][4];
            zadan = new byte[9][3];
            hand = new int[5];
            pile_game = new int[1];
            held = new int[1];
            cardFlags = new boolean[5];
            bet = 0;
            skrjadom = 0;
            this.gs.drawLoading((byte) 70);
            skraz = 0;
            initDeck();
            razdacha2();
        } catch (Exception e) {}
    }

    /**
     * Loads poker: background 1, the opponent's faces, three turning frames, four button pictures
     * from one sheet, card faces with back 1, and a 9x1 table. No hand is dealt here; curCol 3
     * leaves only the deal button active.
     */
    private void loadGame3() {
        this.gs.drawLoading((byte) 15);
        try {
            gs.fonn = 1;
            sfona();
            sopload();
            this.gs.drawLoading((byte) 20);
            pereImages = new Image[3];
            for (int i = 0; i < 3; i++) {
                pereImages[i] = Image.createImage("/img/pere" + i + ".png");
            }
            headerImages = new Image[1];
            // Cells 0 to 3 of the 31x12 button sheet. drawGame3 draws checkPending, tabImage and
            // checkDone left to right as the buttons for cursor columns 0, 1 and 2, and
            // selectImage as the deal button.
            Image buttonSheet = Image.createImage("/img/knopki.png");
            tabImage = razrezka(buttonSheet, 31, 12, 0, 0);
            checkPending = razrezka(buttonSheet, 31, 12, 1, 0);
            checkDone = razrezka(buttonSheet, 31, 12, 2, 0);
            selectImage = razrezka(buttonSheet, 31, 12, 3, 0);
            buttonSheet = null;
            cursorImage = Image.createImage("/img/kursor.png");
            placeImage = Image.createImage("/img/mesto.png");
        } catch (Exception e) {}
        this.gs.drawLoading((byte) 30);
        try {
            cardImages = new Image[53];
            cardSheet = Image.createImage("/img/card1.png");
            for (byte k = 0; k < 13; k++) {
                cardImages[k] = razrezka(cardSheet, CARD_WIDTH, CARD_HEIGHT, k, 0);
            }
            cardSheet = null;
        } catch (Exception e) {}
        this.gs.drawLoading((byte) 40);
        try {
            cardSheet = Image.createImage("/img/card2.png");
            for (byte k = 13; k < 26; k++) {
                cardImages[k] = razrezka(cardSheet, CARD_WIDTH, CARD_HEIGHT, k - 13, 0);
            }
            cardSheet = null;
            cardSheet = Image.createImage("/img/card3.png");
            for (byte k = 26; k < 39; k++) {
                cardImages[k] = razrezka(cardSheet, CARD_WIDTH, CARD_HEIGHT, k - 26, 0);
            }
            this.gs.drawLoading((byte) 50);
            cardSheet = null;
            cardSheet = Image.createImage("/img/card4.png");
            for (byte k = 39; k < 52; k++) {
                cardImages[k] = razrezka(cardSheet, CARD_WIDTH, CARD_HEIGHT, k - 39, 0);
            }
            cardSheet = null;
            gs.rubaha = 1;
            srubahi();
            this.gs.drawLoading((byte) 60);
        } catch (Exception e) {}
        try {
            deck = new int[52];
            cards = new int[9][1];
            states = new int[9][1];
            hand = new int[7];
            handValue = 0;
            opponentValue = 0;
            this.gs.drawLoading((byte) 70);
            skraz = 0;
            bank = 0;
            bet = 0;
            mojhod = true;
            initDeck();
            curCol = 3;
            timer = 0;
            targetRow = 0;
            toY = 0;
        } catch (Exception e) {}
    }

    // ход соперника в покере
    public void logikasop() {
        // Opponent's turn, run from draw() when logika is set. It rates the cards it can see and
        // picks n (0 fold, 1 call, 2 raise with size ost). It then applies the choice with the
        // same stage rules as advanceTurn, and shows the action name during a five-frame pause.
        logika = false;
        int n = 1;
        // The opponent sees its two hole cards (piles 2 and 3) plus the community cards opened so
        // far: none at stage 1, the flop at stage 2, and one more card at each of stages 3 and 4.
        // Unfilled entries are zero; zero entries sort first and are skipped by the grouping in
        // evaluateHand.
        for (int i = 0; i < 7; i++) {
            hand[i] = 0;
        }
        switch (skraz) {
            case 1:
                for (int i = 0; i < 2; i++) {
                    hand[i] = cards[i + 2][0];
                }
                break;
            case 2:
                for (int i = 0; i < 5; i++) {
                    hand[i] = cards[i + 2][0];
                }
                break;
            case 3:
                for (int i = 0; i < 6; i++) {
                    hand[i] = cards[i + 2][0];
                }
                break;
            case 4:
            case 5:
            case 6:
            case 99:
                for (int i = 0; i < 7; i++) {
                    hand[i] = cards[i + 2][0];
                }
                break;
            default:
                break;
        }

        // The cards are recoded to value*10 + suit and sorted, so the two highest sit at indexes 5
        // and 6; at stage 1 those are the only two.
        this.encodeHand(7);
        this.sortInts(hand);

        // Stage 1 rule on the two hole cards: a pair raises (50 for tens or higher, else 20) and
        // suited cards call. Unconnected cards call with ace-queen or ace-jack and otherwise fold
        // one time in three; connected cards call.
        if (skraz == 1) {
            if (hand[5] / 10 == hand[6] / 10) {
                n = 2;
                if (hand[6] / 10 > 9) {
                    ost = 2;
                } else {
                    ost = 1;
                }
            } else if (hand[5] % 10 == hand[6] % 10) {
                n = 1;
            } else if (hand[5] / 10 - 1 != hand[6] / 10 && hand[5] / 10 + 1 != hand[6] / 10) {
                if (hand[6] / 10 == 14 && (hand[5] / 10 == 11 || hand[5] / 10 == 12)) {
                    n = 1;
                } else if (Math.abs(rnd.nextInt() % 3) > 1) {
                    n = 0;
                } else {
                    n = 1;
                }
            } else {
                n = 1;
            }
        } else {
            // Later stages use the evaluator's handValue with draw codes allowed (showdown false).
            evaluateHand(hand, false);
            opponentValue = handValue;
            switch (skraz) {
                case 2:
                    // Stages 2 and 3: straights and better (handValue 12 and up, except the draw
                    // values 11 and 13) raise 100; flush (1), two pairs (4) and three (8) raise
                    // 50; anything else calls.
                    if (opponentValue > 8 && opponentValue != 11 && opponentValue != 13) {
                        n = 2;
                        ost = 3;
                        break;
                    }
                    if (opponentValue != 1 && opponentValue != 4 && opponentValue != 8) {
                        if (opponentValue != 11 && opponentValue != 13) {
                            n = 1;
                            break;
                        }
                        n = 1;
                        break;
                    }
                    n = 2;
                    ost = 2;
                    break;
                case 3:
                    if (opponentValue > 8 && opponentValue != 11 && opponentValue != 13) {
                        n = 2;
                        ost = 3;
                        break;
                    }
                    if (opponentValue != 1 && opponentValue != 4 && opponentValue != 8) {
                        if (opponentValue != 11 && opponentValue != 13) {
                            n = 1;
                            break;
                        }
                        n = 1;
                        break;
                    }
                    n = 2;
                    ost = 2;
                    break;
                case 4:
                case 5:
                case 6:
                case 99:
                    // Stage 4 and later: four or better (above 23) goes all in; straights and full
                    // house (14 to 23) raise 100.
                    if (opponentValue > 13) {
                        if (opponentValue > 23) {
                            n = 2;
                            ost = 4;
                            break;
                        }
                        n = 2;
                        ost = 3;
                        break;
                    }
                    // Three, wheel straight and flush raise 50, two pairs raise 20, a pair calls,
                    // and everything else, the draws included, folds.
                    if (opponentValue != 8 && opponentValue != 12 && handValue != 1) {
                        if (opponentValue == 4) {
                            n = 2;
                            ost = 1;
                            break;
                        }
                        if (opponentValue == 2) {
                            n = 1;
                            break;
                        }
                        n = 0;
                        break;
                    }
                    n = 2;
                    ost = 2;
                    break;
                default:
                    break;
            }
        }

        if (n != 0) {
            switch (n) {
                // Call. With mojhod set the player opened, so at targetCol 1 the call closes the
                // stage and opens the next cards; from stage 4 it leads to the showdown.
                case 1: // call
                    pauseMode = 1;
                    if (mojhod) {
                        if (skraz < 4) {
                            this.handName = gs.st.get("call");
                            if (targetCol == 1) {
                                stavki(2);
                                skraz++;
                                razdacha3();
                            }
                            break;
                        }
                        skraz = 99;
                        stavki(2);
                        resolveShowdown();
                        break;
                    }
                    // The opponent opened this stage: at targetCol 0 it pays and waits for the
                    // player, at targetCol 2 it answers the player and closes the stage.
                    if (skraz <= 4) {
                        this.handName = gs.st.get("call");
                        if (targetCol == 0) {
                            stavki(2);
                            break;
                        }
                        if (targetCol == 2) {
                            stavki(2);
                            skraz++;
                            razdacha3();
                        }
                        break;
                    }
                    skraz = 99;
                    stavki(2);
                    resolveShowdown();
                    break;
                case 2: { // raise
                    int raise = 0;
                    // Raise sizes as for the player, except that 50 and 100 fall back to the whole
                    // stack (all in, stage 99) when the opponent has less.
                    switch (ost) {
                        case 0:
                            this.handName = gs.st.get("rise 0");
                            break;
                        case 1:
                            if (maxsc >= 20) {
                                raise = 20;
                                this.handName = gs.st.get("rise 20");
                                break;
                            }
                            skraz = 99;
                            raise = maxsc;
                            this.handName = gs.st.get("rise ALL");
                            break;
                        case 2:
                            if (maxsc >= 50) {
                                raise = 50;
                                this.handName = gs.st.get("rise 50");
                                break;
                            }
                            skraz = 99;
                            raise = maxsc;
                            this.handName = gs.st.get("rise ALL");
                            break;
                        case 3:
                            if (maxsc >= 100) {
                                raise = 100;
                                this.handName = gs.st.get("rise 100");
                                break;
                            }
                            skraz = 99;
                            raise = maxsc;
                            this.handName = gs.st.get("rise ALL");
                            break;
                        case 4:
                            raise = maxsc;
                            skraz = 99;
                            this.handName = gs.st.get("rise ALL");
                            break;
                        default:
                            break;
                    }
                    // After a raise the player's cursor returns to the call button.
                    bet += raise;
                    curCol = 1;
                    if (mojhod) {
                        if (skraz < 4) {
                            if (targetCol == 1) {
                                stavki(2);
                                skraz++;
                                razdacha3();
                            }
                            break;
                        }
                        skraz = 99;
                        stavki(2);
                        resolveShowdown();
                        break;
                    }
                    if (skraz <= 4) {
                        if (targetCol == 0) {
                            stavki(2);
                            break;
                        }
                        if (targetCol == 2) {
                            stavki(2);
                            skraz++;
                            razdacha3();
                        }
                        break;
                    }
                    skraz = 99;
                    stavki(2);
                    resolveShowdown();
                    break;
                }
                default:
                    break;
            }
        } else {
            // Fold: finishRound(2) pays the pot to the player.
            this.handName = gs.st.get("fold");
            finishRound(2);
        }
        // Every decision ends with a five-frame pause that shows handName.
        frame = 0;
        pauseMode = 1;
        pause = true;
    }

    // очищаем строку во второй игре
    private void clearColumn(int row) {
        // Empties one grid row, given by row, across all five columns, both card codes and slot
        // states.
        for (int i0 = 0; i0 < 5; i0++) {
            this.states[i0][row] = 0;
            this.cards[i0][row] = 0;
        }
    }

    // сброс второй игры
    private void resetBoard2() {
        // Empties the grid, drops the next card and clears the failed-row count.
        for (int b = 0; b < 4; b++) {
            clearColumn(b);
        }
        pile_game[0] = 0;
        skraz = 0;
    }

    // сброс уровня к первому
    private void restartLevel() {
        // Time ran out or four rows failed: back to level 1 with pause mode 10, which shows GAME
        // OVER for five frames before draw() deals again.
        pause = true;
        timer = 59;
        this.gs.level = 1;
        pauseMode = 10;
        wscores = 0;
        newp = true;
        skraz = 0;
    }

    // сброс первой игры
    private void resetBoard1() {
        // Clears the whole solitaire board, stock, waste and held cards before razdacha1 deals.
        this.polet = false;
        try {
            for (int i0 = 0; i0 < 7; i0++) {
                for (int i1 = 0; i1 < 19; i1++) {
                    states[i0][i1] = 0;
                    cards[i0][i1] = 0;
                }
            }
        } catch (Exception e) {}
        try {
            for (int i0 = 0; i0 < 24; i0++) {
                hand[i0] = 0;
                pile_game[i0] = 0;
            }
        } catch (Exception e) {}

        clearHeld();

        // init game vars
        bet = 23;
        // With the stock top at index 23 and an empty waste the deal starts from a full stock; ost
        // 0 shows no waste fan.
        skrjadom = 0;
        curCol = 0;
        curRow = 0;
        ost = 0;

        // number of allowed passes through the stock
        if (gs.hard) {
            // Recycles allowed: hard draw-one 0, hard draw-three 2, otherwise 100; pressAction
            // counts them down.
            if (gs.draw1) {
                skraz = 0;
            } else {
                skraz = 2;
            }
        } else {
            // unlimited
            skraz = 100;
        }
    }

    /**
     * Forgets the held cards; skv 0 means nothing is carried.
     */
    private void clearHeld() {
        skv = 0;
        try {
            for (int i0 = 0; i0 < 13; i0++) {
                held[i0] = 0;
            }
        } catch (Exception e) {}
    }

    /**
     * Sets every task entry to 0 before loadLevelTargets fills in the level's list.
     */
    private void clearZadan() {
        for (int h = 0; h < 9; h++) {
            for (int s = 0; s < 3; s++) {
                zadan[h][s] = 0;
            }
        }
    }

    // removes the moved cards from their source position
    private void removeCards(int fromPile, int fromRow) {
        // Takes the moved cards off their source. Column cells are emptied for each of the skv
        // cards. The waste top (pile 1, row 0) is popped instead: the card below becomes visible,
        // or the slot empties when it was the last. Example: with skrjadom 5 the slot shows
        // pile_game[3], pile_game[4] is cleared and skrjadom becomes 4.
        try {
            for (int i = fromRow; i < fromRow + skv; i++) {
                if (fromPile == 1 && fromRow == 0) {
                    if (skrjadom != 1 && cards[1][0] != 0) {
                        cards[1][0] = pile_game[skrjadom - 2];
                        states[1][0] = 2;
                    } else {
                        cards[fromPile][i] = 0;
                        states[fromPile][i] = 0;
                    }
                    pile_game[skrjadom - 1] = 0;
                    skrjadom--;
                } else {
                    cards[fromPile][i] = 0;
                    states[fromPile][i] = 0;
                }
            }
        } catch (Exception e) {}
    }

    /**
     * <p>Turns selected cards back to face up and clears marked slots.</p>
     */
    private void clearDragFlags() {
        for (int i0 = 0; i0 < 7; i0++) {
            for (int i1 = 0; i1 < 19; i1++) {
                if (states[i0][i1] == 3) {
                    states[i0][i1] = 2;
                } else if (states[i0][i1] == 4) {
                    states[i0][i1] = 0;
                }
            }
        }
    }

    // evaluates five cards encoded as value*10 + suit and sorted ascending
    private int evaluateHandFlags(int[] cardsList, boolean[] cardFlags, boolean diffr) {
        // Five-card evaluation for the grid game on cards coded value*10 + suit, sorted ascending.
        // cardFlags ends true for cards outside the made hand; with diffr set, as placeHeld
        // passes, all flags end false and the draw search is skipped. Returns 1000*type + subrank.
        for (int i = 0; i <= 4; i++) {
            cardFlags[i] = true;
        }
        // rob is 0 here, so 4-rob and 3-rob are the last two indexes, and straightTo allows no
        // gaps in a straight.
        int rob = 0;
        rank = 1;
        subr = 0;
        this.rank2 = 1;
        this.subr2 = 0;
        boolean grouped = false;
        // Walks down the five values; each equal neighbour grows rank2 and clears both cards'
        // flags. Only one finished group moves to rank, and the last group stays in rank2.
        int lastNum = cardsList[4 - rob] / 10;
        for (int k = 3 - rob; k >= 0; k--) {
            int lastNum0 = cardsList[k] / 10;
            if (lastNum == lastNum0) {
                this.rank2++;
                cardFlags[k] = false;
                cardFlags[k + 1] = false;
                this.subr2 = lastNum0;
            } else if (!grouped && this.rank2 > 1) {
                rank = this.rank2;
                subr = this.subr2;
                this.rank2 = 1;
                this.subr2 = 0;
                grouped = true;
            }
            lastNum = lastNum0;
        }

        // A single group that ran to the bottom becomes the main one.
        if (rank == 1) {
            rank = this.rank2;
            subr = this.subr2;
            this.rank2 = 1;
            this.subr2 = 0;
        }

        if (rank == 2 && this.rank2 == 3) {
            int rank0 = this.rank2;
            int subrank0 = this.subr2;
            this.rank2 = rank;
            this.subr2 = subr;
            rank = rank0;
            subr = subrank0;
        }
        if (rank == 1) {
            subr = cardsList[4 - rob] / 10;
        }
        // Every subrank gets 100 added, so a high-card result runs from 102 to 114 and an ace-high
        // hand returns 114; placeHeld scores only results above that.
        if (rob == 0) {
            subr += 100;
        }
        rank += rob;
        int straightTo = rob;

        lastNum = cardsList[4 - rob] / 10;
        boolean straight = true;
        int aceMode = 0;
        // An ace with a 10 as the lowest card may make the ace-high straight (aceMode 1). An ace
        // with a fourth card under 6 is tried low instead: each card under 6 gets 13 added to its
        // value, which puts it above the ace. Example: A,5,4,3,2 becomes 14,15,16,17,18, a run.
        if (lastNum == 14) {
            if (cardsList[0] / 10 == 10) {
                aceMode = 1;
            } else if (cardsList[3] / 10 < 6) {
                // the ace counts as the lowest card
                aceMode = 5;
                for (int k = 3; k >= 0; k--) {
                    if (cardsList[k] / 10 < 6) {
                        cardsList[k] += 130;
                    }
                }
                sortInts(cardsList);
                lastNum = cardsList[4] / 10;
            }
        }

        // Every neighbour must differ by exactly one; pairs and gaps end the straight, since
        // straightTo is 0.
        for (int k = 3; k >= 0; k--) {
            int rankNow = cardsList[k] / 10;
            if (lastNum - rankNow != 1) {
                if (lastNum - rankNow > 1 && lastNum - rankNow <= straightTo + 1 && straightTo > 0) {
                    straightTo -= lastNum - rankNow - 1;
                } else {
                    straight = false;
                }
            }
            lastNum = rankNow;
        }
        // The shift is undone and the cards sorted again, so later steps and the caller see the
        // real cards.
        if (aceMode == 5) {
            aceMode = 0;
            for (int k = 4; k >= 0; k--) {
                if (cardsList[k] / 10 > 14) {
                    cardsList[k] -= 130;
                }
            }
            sortInts(cardsList);
        }

        int[] suitCount = {0, 0, 0, 0, 0};
        for (int k = 0; k <= 4 - rob; k++) {
            suitCount[cardsList[k] % 10]++;
        }
        int flushSuit = 0;
        int maxSuit = suitCount[4];
        int maxSuitIndex = 4;
        for (int k = 3; k >= 1; k--) {
            if (suitCount[k] > maxSuit) {
                maxSuit = suitCount[k];
                maxSuitIndex = k;
            }
        }
        // All five cards in one suit make a flush.
        if (maxSuit == 5 - rob) {
            flushSuit = maxSuitIndex;
        }

        boolean straightDraw = false;
        int flushDrawSuit = 0;
        // Draw search, only without diffr and on a hand no better than a pair of eights. A
        // four-flush keeps its suited cards and flags the odd one; otherwise four cards in
        // sequence at the top or bottom are kept and the fifth is flagged.
        if (!diffr && rank - rob <= 2 && subr <= 108 && this.rank2 <= 1) {
            if (maxSuit == 4 - rob) {
                flushDrawSuit = maxSuitIndex;
                for (int i1 = 0; i1 <= 4 - rob; i1++) {
                    if (cardsList[i1] % 10 == flushDrawSuit) {
                        cardFlags[i1] = false;
                    } else {
                        cardFlags[i1] = true;
                    }
                }
            }
            if (flushDrawSuit == 0) {
                int high = cardsList[3 - rob] / 10;
                if (high != 13) {
                    straightDraw = true;
                    for (int k = 2 - rob; k >= 0; k--) {
                        int rankNow = cardsList[k] / 10;
                        if (high - rankNow != 1) {
                            if (high - rankNow > 1 && high - rankNow <= straightTo + 1 && straightTo > 0) {
                                straightTo -= high - rankNow - 1;
                            } else {
                                straightDraw = false;
                            }
                        }
                        high = rankNow;
                    }
                    if (straightDraw) {
                        for (int k = 0; k <= 3 - rob; k++) {
                            cardFlags[k] = false;
                        }
                        cardFlags[4 - rob] = true;
                    }
                }
                if (!straightDraw) {
                    int high2 = cardsList[4 - rob] / 10;
                    if (cardsList[0] / 10 != 2) {
                        straightDraw = true;
                        for (int k = 3 - rob; k >= 1; k--) {
                            int rankNow = cardsList[k] / 10;
                            if (high2 - rankNow != 1) {
                                if (high2 - rankNow > 1 && high2 - rankNow <= straightTo + 1 && straightTo > 0) {
                                    straightTo -= high2 - rankNow - 1;
                                } else {
                                    straightDraw = false;
                                }
                            }
                            high2 = rankNow;
                        }
                        if (straightDraw) {
                            cardFlags[0] = true;
                            for (int i1 = 1; i1 <= 4 - rob; i1++) {
                                cardFlags[i1] = false;
                            }
                        }
                    }
                }
            }
        }
        // A made flush or straight, or diffr, keeps every card; a bare high card with no draw
        // keeps its two highest.
        if (flushSuit > 0 || straight || diffr) {
            for (int i1 = 0; i1 <= 4; i1++) {
                cardFlags[i1] = false;
            }
        } else if (rank - rob <= 1 && flushDrawSuit == 0 && !straightDraw) {
            cardFlags[4] = false;
            cardFlags[3] = false;
            if (rob == 2) {
                cardFlags[2] = false;
            }
        }

        int handType;
        // A royal flush needs the 10-to-ace straight (aceMode 1) in one suit, and rank 4 or 5
        // scores as four. The draw codes are checked before a single pair here and set no
        // handName.
        if (straight && aceMode == 1 && flushSuit > 0) {
            handType = CD_RF;
            this.handName = gs.st.get("Royal Flush");
            handValue = 160;
        } else if (straight && flushSuit > 0) {
            handType = CD_SF;
            this.handName = gs.st.get("Str.Flush");
            handValue = 48;
        } else if (rank != 4 && rank != 5) {
            if (rank == 3 && this.rank2 == 2) {
                handType = CD_32;
                handName = gs.st.get("Full House");
                handValue = 16;
            } else if (flushSuit > 0) {
                handType = CD_FL;
                handName = gs.st.get("Flush");
                handValue = 1;
            } else if (straight) {
                handType = CD_ST;
                handName = gs.st.get("Straight");
                handValue = 12;
            } else if (rank == 3) {
                handType = CD_3;
                handName = gs.st.get("Three");
                handValue = 8;
            } else if (rank == 2 && this.rank2 == 2) {
                handType = CD_22;
                handName = gs.st.get("Pairs");
                handValue = 4;
            } else if (flushDrawSuit > 0) {
                handType = CD_FL4;
            } else if (straightDraw) {
                handType = CD_ST4;
            } else if (rank == 2) {
                handType = CD_2;
                handName = gs.st.get("Pair");
                handValue = 2;
            } else {
                handType = CD_0;
                handName = gs.st.get("High Card");
                handValue = 0;
            }
        } else {
            handType = CD_4;
            handName = gs.st.get("Four");
            handValue = 24;
        }
        // Example: two pairs of fives and threes with a nine returns 220*1000 + 105 = 220105.
        return 1000 * handType + subr;
    }

    // can the held cards go onto the column under the cursor
    private boolean canPlaceOnColumn() {
        // True when the held stack may go on the column cell under the cursor, which is then
        // recorded as the target. The cell's card must be one higher and of the other colour group
        // (suits 1-2 against 3-4), or the cell must be empty and the moving card a king. Example:
        // a suit-3 ten (310) takes a suit-1 nine (109).
        boolean ok = false;
        if (cards[curCol][curRow] % 100 == held[0] % 100 + 1) {
            // colours must alternate
            if (cards[curCol][curRow] / 100 > 2 && held[0] / 100 < 3
                    || cards[curCol][curRow] / 100 < 3 && held[0] / 100 > 2) {
                targetCol = curCol;
                targetRow = curRow;
                ok = true;
            }
        } else if (states[curCol][curRow] == 0 && held[0] % 100 == 13) {
            targetCol = curCol;
            targetRow = curRow;
            ok = true;
        }
        return ok;
    }

    // can the held card go onto a foundation
    private boolean canPlaceOnFoundation() {
        // True when the first held card can go on a foundation (piles 3 to 6 of row 0). A
        // foundation of the same suit takes the next value, and one showing an ace (14) takes a 2,
        // so each suit builds ace, 2 and on to king. An ace with no foundation of its suit goes to
        // the first empty one.
        boolean ok = false;
        byte pile = -1;
        for (int i = 3; i < 7; i++) {
            if (cards[i][0] / 100 == held[0] / 100) {
                pile = (byte) i;
                break;
            }
        }
        if (pile != -1) {
            if (cards[pile][0] % 100 == 14) {
                if (held[0] % 100 == 2) {
                    targetCol = pile;
                    targetRow = 0;
                    ok = true;
                }
            } else if (cards[pile][0] % 100 + 1 == held[0] % 100) {
                ok = true;
                targetCol = pile;
                targetRow = 0;
            }
        } else if (pile == -1 && held[0] % 100 == 14) {
            for (int i = 3; i < 7; i++) {
                if (states[i][0] == 0) {
                    targetCol = i;
                    targetRow = 0;
                    return true;
                }
            }
            return ok;
        }
        return ok;
    }

    // marks the level task matching the hand value as done
    private void completeTask(int value) {
        // Ticks one pending task for the hand kind matched by handValue (flush 1, pair 2, two
        // pairs 4, three 8, straight 12, full house 16, four 24, straight flush 48, royal 160).
        // When nothing is left pending the level is won with a bonus of level*20, e.g. 60 at level
        // 3, and the clock goes back to 59.
        switch (value) {
            case 1:
                for (int i1 = 2; i1 >= 0; i1--) {
                    if (zadan[1][i1] == 1) {
                        zadan[1][i1] = 2;
                        break;
                    }
                }
                break;
            case 2:
                for (int i1 = 2; i1 >= 0; i1--) {
                    if (zadan[0][i1] == 1) {
                        zadan[0][i1] = 2;
                        break;
                    }
                }
                break;
            case 4:
                for (int i1 = 2; i1 >= 0; i1--) {
                    if (zadan[2][i1] == 1) {
                        zadan[2][i1] = 2;
                        break;
                    }
                }
                break;
            case 8:
                for (int i1 = 2; i1 >= 0; i1--) {
                    if (zadan[3][i1] == 1) {
                        zadan[3][i1] = 2;
                        break;
                    }
                }
                break;
            case 12:
                for (int i1 = 2; i1 >= 0; i1--) {
                    if (zadan[4][i1] == 1) {
                        zadan[4][i1] = 2;
                        break;
                    }
                }
                break;
            case 16:
                for (int i1 = 2; i1 >= 0; i1--) {
                    if (zadan[5][i1] == 1) {
                        zadan[5][i1] = 2;
                        break;
                    }
                }
                break;
            case 24:
                for (int i1 = 2; i1 >= 0; i1--) {
                    if (zadan[6][i1] == 1) {
                        zadan[6][i1] = 2;
                        break;
                    }
                }
                break;
            case 48:
                for (int i1 = 2; i1 >= 0; i1--) {
                    if (zadan[7][i1] == 1) {
                        zadan[7][i1] = 2;
                        break;
                    }
                }
                break;
            case 160:
                for (int i1 = 2; i1 >= 0; i1--) {
                    if (zadan[8][i1] == 1) {
                        zadan[8][i1] = 2;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        boolean done = true;
        for (int i2 = 0; i2 < 9; i2++) {
            for (int i3 = 0; i3 < 3; i3++) {
                if (zadan[i2][i3] == 1) {
                    done = false;
                }
            }
        }
        if (done) {
            wscores += gs.level * 20;
            timer = 59;
            pauseMode = 2;
            next = true;
            playResultSound(0);
            state = STATE_WIN;
        } else {
            pauseMode = 1;
        }
    }

    // opens cards from the stock (mode 1) or turns the card under the cursor
    private void dealStock(int mode) {
        // Mode 1 turns cards from the stock onto the waste; any other mode turns the face-down
        // card under the cursor. Both drop the current selection and play the card sound.
        try {
            clearDragFlags();
            clearHeld();
            if (mode == 1) {
                // Draw three copies up to three cards from hand[bet] downward onto the waste,
                // fewer near the end of the stock, and the last one copied ends on top. Example:
                // bet 23 moves hand[23], hand[22] and hand[21], shows hand[21] and leaves bet 20.
                if (!gs.draw1) {
                    ost = 3;
                    if (bet + 1 <= 3) {
                        ost = (byte) (bet + 1);
                    }
                    for (int i1 = 0; i1 < ost; i1++) {
                        pile_game[skrjadom + i1] = hand[bet - i1];
                        cards[1][0] = hand[bet - i1];
                    }
                    states[1][0] = 2;
                    bet = bet - ost;
                    skrjadom += ost;
                    // The stock slot shows a back while cards remain; cards[0][0] keeps its value,
                    // only its state changes.
                    if (bet >= 0 && cards[0][0] != 0) {
                        states[0][0] = 1;
                    } else {
                        states[0][0] = 0;
                    }
                } else {
                    // Draw one: the top stock card goes to the waste and the next one,
                    // hand[bet-1], shows as the stock; bet reaching -1 marks the stock empty.
                    cards[1][0] = hand[bet];
                    pile_game[skrjadom] = hand[bet];
                    states[1][0] = 2;
                    if (bet != 0) {
                        cards[0][0] = hand[bet - 1];
                        states[0][0] = 1;
                    } else {
                        states[0][0] = 0;
                    }
                    bet--;
                    skrjadom++;
                }
            } else {
                states[curCol][curRow] = 2;
            }
            sndPlay(0);
        } catch (Exception e) {}
    }

    /**
     * FIRE on a card in solitaire. With a selection it tries to move the held cards to the cell
     * under the cursor, otherwise it selects there. Pressing on the selected card itself, or on
     * row 0, tries a foundation, and other cells try a column. A move removes the cards from their
     * source and starts the flight, whose end places them.
     */
    private void tryMove() {
        if (hasSelection()) {
            if (curCol == fromCol && curRow == fromRow) {
                if (canPlaceOnFoundation()) {
                    removeCards(fromCol, fromRow);
                    startFlight();
                    polet = true;
                    pol2 = true;
                } else {
                    selectCards();
                }
            } else if (curRow == 0) {
                if (canPlaceOnFoundation()) {
                    removeCards(fromCol, fromRow);
                    startFlight();
                    polet = true;
                    pol2 = true;
                } else {
                    selectCards();
                }
            } else if (canPlaceOnColumn()) {
                removeCards(fromCol, fromRow);
                startFlight();
                polet = true;
                pol2 = true;
            } else {
                selectCards();
            }
        } else {
            selectCards();
        }
    }

    // turns the waste pile back into the stock
    private void recycleWaste() {
        // Turns the waste over to form the stock again, so the first card turned is on top once
        // more. Example with three waste cards: hand[0..2] become pile_game[2], pile_game[1] and
        // pile_game[0], bet is 2 and the stock shows hand[2].
        bet = skrjadom - 1;
        skrjadom = 0;
        try {
            for (int i = 0; i < bet + 1; i++) {
                hand[i] = pile_game[bet - i];
                pile_game[bet - i] = 0;
            }
        } catch (Exception e) {}
        cards[0][0] = hand[bet];
        states[0][0] = 1;
        states[1][0] = 0;
    }

    /**
     * Pixel start and end of a flying card, using drawGame1's layout: row 0 at y 2, later rows at
     * row*6 + 20, and 18 pixels per pile.
     */
    private void startFlight() {
        int left = 1;
        int gap = 1;
        // Taking the top card of a draw-three fan leaves one card fewer shown.
        if (!gs.draw1 && fromCol == 1 && fromRow == 0 && ost > 1) {
            ost--;
        }
        fromX = fromCol * (CARD_WIDTH + gap) + left;
        toX = targetCol * (CARD_WIDTH + gap) + left;
        curX = fromX;
        if (targetRow < 1) {
            toY = targetRow * CARD_HEIGHT + 2;
        } else {
            toY = targetRow * (CARD_HEIGHT - 20) + 20;
        }
        if (fromRow < 1) {
            fromY = fromRow * CARD_HEIGHT + 2;
        } else {
            fromY = fromRow * (CARD_HEIGHT - 20) + 20;
        }
        curY = fromY;
    }

    public boolean play() {
        return state == STATE_PLAY;
    }

    // all four kings on the foundations win the game
    private void checkBonus() {
        // Solitaire win check, run after each drop: four foundations topped by kings. The prize
        // depends on the settings: 5000 hard draw-three, 2500 hard draw-one, 750 easy draw-three,
        // 250 easy draw-one.
        byte kings = 0;
        for (int i = 3; i < 7; i++) {
            if (cards[i][0] % 100 == 13) {
                kings++;
            }
        }
        if (kings == 4) {
            if (!gs.draw1 && gs.hard) {
                wscores = 5000;
            } else if (gs.draw1 && gs.hard) {
                wscores = 2500;
            } else if (!gs.draw1 && !gs.hard) {
                wscores = 750;
            } else {
                wscores = 250;
            }
            playResultSound(0);
            state = STATE_WIN;
        }
    }

    /**
     * Scores a finished grid row by mode. Mode 1 ticks tasks. Mode 2 adds handValue*5 against a
     * target of level*60; reaching it wins the level with level*10 and a clock of 59 minus the
     * level, otherwise handValue seconds are added. Mode 3 adds the same points with no clock and
     * no result screen.
     */
    private void scoreHand() {
        switch (gs.rezhfive) {
            case 1:
                completeTask(handValue);
                break;
            case 2:
                maxsc = gs.level * 60;
                wscores += handValue * 5;
                if (wscores >= maxsc) {
                    timer = 59 - gs.level;
                    maxsc = 0;
                    pauseMode = 2;
                    wscores = gs.level * 10;
                    next = true;
                    playResultSound(0);
                    state = STATE_WIN;
                    break;
                }
                // Example at level 2: the target is 120, and a full house adds 80 points and 16
                // seconds.
                timer += handValue;
                pauseMode = 1;
                break;
            case 3:
                // Mode 3 does not change state; next leads draw() into the level-completed pause,
                // and pauseMode is set back to 1 so the hand name shows first.
                maxsc = gs.level * 60;
                wscores += handValue * 5;
                if (wscores >= maxsc) {
                    maxsc = 0;
                    pauseMode = 2;
                    wscores = 0;
                    next = true;
                    playResultSound(0);
                }
                pauseMode = 1;
                break;
            default:
                break;
        }
    }

    /**
     * Showdown end: razdacha3 runs while skraz is still 99, which turns every card face up, and
     * only then are the counters reset for the next hand. The pot moves to wscores, which
     * drawResult pays to the player or drawLose gives to the opponent.
     */
    private void endRound() {
        razdacha3();
        wscores = bank;
        bank = 0;
        mojhod = !mojhod;
        targetCol = 0;
        targetRow = 0;
        skraz = 0;
        bet = 20;
        curCol = 3;
        if (!proigral) {
            playResultSound(0);
            state = STATE_WIN;
        } else {
            playResultSound(1);
            state = STATE_LOSE;
        }
    }

    /**
     * Random deck index 0 to 51; abs is needed because nextInt may be negative.
     */
    private int randomIndex() {
        return Math.abs(rnd.nextInt() % 52);
    }

    /**
     * Moves the held cards one step toward their target each frame and places them on arrival. On
     * the first frame (pol2) it works out the steps and a direction code kept in bank, laid out
     * like a phone keypad: 1 up-left, 2 up, 3 up-right, 4 left, 6 right, 7 down-left, 8 down, 9
     * down-right.
     */
    private void animateFlight() {
        int speed = 12;
        boolean arrived = false;
        if (pol2) {
            // card start velocity
            int steps = (Math.abs(toX - fromX) + Math.abs(toY - fromY) << 8) / speed;
            // Steps are sized so the card covers about 12 pixels of x plus y distance per frame.
            // Example: dx 36 and dy -18 give steps 54*256/12 = 1152, stepX 36*256/1152 = 8 and
            // stepY -4.
            if (steps != 0) {
                stepX = (toX - fromX << 8) / steps;
                stepY = (toY - fromY << 8) / steps;
            } else {
                stepX = 0;
                stepY = 0;
            }
            pol2 = false;
            // flight direction, laid out like the numeric keypad
            if (toX < fromX) {
                if (toY < fromY) {
                    bank = 1;
                } else if (toY > fromY) {
                    bank = 7;
                } else {
                    bank = 4;
                }
            } else if (toX > fromX) {
                if (toY < fromY) {
                    bank = 3;
                } else if (toY > fromY) {
                    // A down-right flight aims 10 pixels higher.
                    toY -= 10;
                    bank = 9;
                } else {
                    bank = 6;
                }
            } else if (toY < fromY) {
                bank = 2;
            } else if (toY > fromY) {
                bank = 8;
            } else {
                bank = 0;
            }
        }
        // advance card
        curX += stepX;
        curY += stepY;
        // Keeps the card on screen; only one bound is applied per frame.
        if (curY < 0) {
            curY = 0;
        } else if (curX > GameScreen.SCREEN_W - 8) {
            curX = GameScreen.SCREEN_W - 8;
        } else if (curX <= 0) {
            curX = 1;
        }

        // A held stack is drawn with its cards 5 pixels apart.
        for (int h = 0; h < skv; h++) {
            int ci = 13 * (held[h] / 100 - 1) + (held[h] % 100 - 2);
            this.gs.scrGrap.drawImage(cardImages[ci], curX, curY + h * 5, Graphics.TOP | Graphics.LEFT);
        }

        // The arrival test depends on the direction: the card must come within 5 pixels of the
        // target, or of its far edge when moving left or up.
        int margin = 5;
        switch (bank) {
            case 1:
                if (curX <= toX + CARD_WIDTH + margin && curY <= toY + CARD_HEIGHT + margin) {
                    arrived = true;
                }
                break;
            case 2:
                if (curY <= toY + CARD_HEIGHT + margin) {
                    arrived = true;
                }
                break;
            case 3:
                if (curX >= toX - margin && curY <= toY + CARD_HEIGHT + margin) {
                    arrived = true;
                }
                break;
            case 4:
                if (curX <= toX + CARD_WIDTH + 1 + margin) {
                    arrived = true;
                }
                break;
            case 6:
                if (curX >= toX - margin) {
                    arrived = true;
                }
                break;
            case 7:
                if (curX <= toX + CARD_WIDTH + margin && curY >= toY - 10 - margin) {
                    arrived = true;
                }
                break;
            case 8:
                if (curY >= toY - margin) {
                    arrived = true;
                }
                break;
            case 9:
                if (curX >= toX - margin && curY >= toY - margin) {
                    arrived = true;
                }
                break;
            default:
                break;
        }
        if (arrived) {
            pol2 = true;
            polet = false;
            curX = toX;
            curY = toY;
            if (this.gs.game == 1) {
                // Column drops go one row below the card landed on; foundation drops (row 0)
                // replace the top card, and a drop on an empty row 1 fills that row.
                if (targetRow != 0 && (targetRow != 1 || states[curCol][curRow] != 0)) {
                    placeHeld(targetCol, targetRow + 1);
                } else {
                    placeHeld(targetCol, targetRow);
                }
                // The cursor then moves onto the new bottom card.
                moveCursor(-1, curCol, curRow);
                checkBonus();
            }
        }
    }

    /**
     * Moves the cursor from cell (x, y) for a keypad code (2 up, 4 left, 6 right, 8 down, -1 after
     * a drop), with rules per game.
     */
    private void moveCursor(int code, int x, int y) {
        switch (this.gs.game) {
            case 1:
                switch (code) {
                    // After a drop the cursor steps down if a card now lies below it, otherwise
                    // up; rows 0 and 1 keep their place.
                    case -1:
                        if (y != 1) {
                            if (y != 0) {
                                if (states[x][y + 1] != 0) {
                                    curRow++;
                                } else {
                                    curRow--;
                                }
                            }
                            break;
                        }
                        curRow = 1;
                        break;
                    // Up from row 1 of column 2 goes to the waste, as pile 2 has no top slot.
                    // Moving up onto a face-down card jumps straight to row 0, and column 2 is
                    // again redirected to the waste.
                    case 2:
                        if (y == 1 && x == 2) {
                            curCol--;
                            curRow--;
                        } else if (y != 0) {
                            if (y == 1) {
                                curRow--;
                            } else if (states[x][y - 1] == 1) {
                                curRow = 0;
                                if (curCol == 2) {
                                    curCol--;
                                }
                            } else {
                                curRow--;
                            }
                        }
                        if (curRow < 0) {
                            curRow = 0;
                        }
                        break;
                    // Left moves to the last card of the next column: s counts the filled rows 1
                    // to 18, which run unbroken from row 1, and an empty column gives row 1.
                    // Example: three face-down cards under one face-up give row 4. On row 0,
                    // column 2 is skipped.
                    case 4:
                        if (x != 0) {
                            byte s = 0;
                            for (int i1 = 1; i1 < 19; i1++) {
                                if (states[x - 1][i1] != 0) {
                                    s++;
                                }
                            }
                            curCol--;
                            if (states[x - 1][1] == 0) {
                                s = 1;
                            }
                            if (y != 0) {
                                curRow = s;
                                break;
                            }
                            if (y == 0 && curCol == 2) {
                                curCol--;
                            }
                            break;
                        }
                        if (curCol < 0) {
                            curCol = 0;
                        }
                        break;
                    // Right works the same way toward column 6.
                    case 6:
                        if (x != 6) {
                            byte s = 0;
                            for (int i1 = 1; i1 < 19; i1++) {
                                if (states[x + 1][i1] != 0) {
                                    s++;
                                }
                            }
                            curCol++;
                            if (states[x + 1][1] == 0) {
                                s = 1;
                            }
                            if (y != 0) {
                                curRow = s;
                                break;
                            }
                            if (y == 0 && curCol == 2) {
                                curCol++;
                            }
                            break;
                        }
                        if (curCol > 6) {
                            curCol = 6;
                        }
                        break;
                    // Down from row 0 jumps to the last card of the column; inside a column it
                    // steps only onto a filled row.
                    case 8:
                        if (y == 0) {
                            // move down
                            byte s = 0;
                            for (int i1 = 1; i1 < 19; i1++) {
                                if (states[x][i1] != 0) {
                                    s++;
                                }
                            }
                            if (states[x][1] == 0) {
                                s = 1;
                            }
                            curRow = s;
                            break;
                        }
                        if (y < 18) {
                            if (states[x][y + 1] != 0) {
                                curRow++;
                                break;
                            }
                            if (y == 0) {
                                curRow++;
                            }
                            break;
                        }
                        if (curRow > 19) {
                            curRow = 19;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Game 2 moves freely inside the 5x4 grid.
            case 2:
                switch (code) {
                    case 2:
                        if (y > 0) {
                            curRow--;
                        }
                        break;
                    case 4:
                        if (x > 0) {
                            curCol--;
                        }
                        break;
                    case 6:
                        if (x < 4) {
                            curCol++;
                        }
                        break;
                    case 8:
                        if (y < 3) {
                            curRow++;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Poker moves only while a hand is running: left and right choose among the three
            // buttons, and on the raise button up and down change ost between 0 and 4.
            case 3:
                if (!newp) {
                    switch (code) {
                        case 2:
                            if (curCol == 2 && ost < 4) {
                                ost++;
                            }
                            break;
                        case 4:
                            if (x != 0) {
                                curCol--;
                            }
                            break;
                        case 6:
                            if (x < 2) {
                                curCol++;
                            }
                            break;
                        case 8:
                            if (curCol == 2 && ost > 0) {
                                ost--;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /** <p>Resolve showdown</p> */
    private void resolveShowdown() {
        // Evaluates both seven-card hands at the showdown: the player's two cards with the five
        // board cards, then the opponent's two cards (piles 2-3) with the board. Equal results are
        // settled by the higher hole card, then the lower one, then the hole cards' suit numbers
        // in the same order; a full tie goes to the player.
        hand[0] = cards[0][0];
        hand[1] = cards[1][0];
        for (int i = 2; i < 7; i++) {
            hand[i] = cards[i + 2][0];
        }
        this.encodeHand(7);
        this.sortInts(hand);
        this.playerValue = evaluateHand(hand, true);
        resultName = this.handName;
        // The second evaluation overwrites handName, so the player's hand name is saved in
        // resultName first.
        for (int i = 0; i < 7; i++) {
            hand[i] = cards[i + 2][0];
        }
        this.encodeHand(7);
        this.sortInts(hand);
        this.opponentValue = evaluateHand(hand, true);
        // Hole card values from the suit*100 + value codes, ordered so the MAX variables hold the
        // higher card.
        int myMAX = cards[0][0] % 100;
        int myMAX2 = cards[1][0] % 100;
        int yourMAX = cards[2][0] % 100;
        int yourMAX2 = cards[3][0] % 100;
        if (myMAX < myMAX2) {
            myMAX = cards[1][0] % 100;
            myMAX2 = cards[0][0] % 100;
        }
        if (yourMAX < yourMAX2) {
            yourMAX = cards[3][0] % 100;
            yourMAX2 = cards[2][0] % 100;
        }

        if (playerValue == opponentValue) {
            if (myMAX > yourMAX) {
                proigral = false;
                endRound();
            } else if (myMAX < yourMAX) {
                proigral = true;
                endRound();
            } else if (myMAX2 > yourMAX2) {
                proigral = false;
                endRound();
            } else if (myMAX2 < yourMAX2) {
                proigral = true;
                endRound();
            } else {
                // equal hole cards, compare suits
                int pna = cards[0][0] / 100;
                int pna2 = cards[1][0] / 100;
                int pnn = cards[2][0] / 100;
                int pnn2 = cards[3][0] / 100;
                if (pna < pna2) {
                    pna = cards[1][0] / 100;
                    pna2 = cards[0][0] / 100;
                }
                if (pnn < pnn2) {
                    pnn = cards[3][0] / 100;
                    pnn2 = cards[2][0] / 100;
                }
                if (pna > pnn) {
                    proigral = false;
                    endRound();
                } else if (pna < pnn) {
                    proigral = true;
                    endRound();
                } else if (pna2 > pnn2) {
                    proigral = false;
                    endRound();
                } else if (pna2 < pnn2) {
                    proigral = true;
                    endRound();
                } else {
                    proigral = false;
                    endRound();
                }
            }
        } else if (playerValue < opponentValue) {
            proigral = true;
            endRound();
        } else {
            proigral = false;
            endRound();
        }
    }

    // сдача для пасьянса
    public void razdacha1() {
        // Solitaire deal: column i gets i+1 cards in rows 1 to i+1, all face down except the last,
        // using 28 cards; the other 24 go into hand as the stock.
        resetBoard1();
        shuffleDeck();
        byte dealt = 0;
        try {
            for (int i0 = 0; i0 < 7; i0++) {
                for (int i = 0; i < i0 + 1; i++) {
                    if (i < i0) {
                        this.states[i0][i + 1] = 1; // face down
                    } else {
                        states[i0][i + 1] = 2; // card up
                    }
                    this.cards[i0][i + 1] = deck[dealt];
                    dealt++;
                }
            }
        } catch (Exception e) {}
        try {
            for (int i0 = 0; i0 < 24; i0++) {
                hand[i0] = deck[dealt];
                dealt++;
            }
        } catch (Exception e) {}
        try {
            // dealt is 52 here, so this is hand[23], the top of the stock, shown face down.
            cards[0][0] = hand[dealt - 29];
            states[0][0] = 1;
        } catch (Exception e) {}
    }

    // сдача для второй игры
    public void razdacha2() {
        // Grid-game deal: empty grid, shuffle, and with points left the level target (level*60),
        // the clock for the mode (119 minus the level in mode 2, 179 minus the level with the task
        // list in mode 1) and the first next card; with no points the game ends.
        resetBoard2();
        shuffleDeck();
        if (gs.plScores > 0) {
            maxsc = gs.level * 60;
            if (gs.rezhfive == 2) {
                timer = 119 - gs.level;
            } else if (gs.rezhfive == 1) {
                loadLevelTargets();
                timer = 179 - gs.level;
            }
            // The clock waits for the first card placed.
            timeon = false;
            pile_game[0] = deck[randomIndex()];
        } else {
            Over();
        }
    }

    // сдача для покера
    public void razdacha3() {
        // Poker deal. With newp set it starts a hand: nine cards from the shuffled deck go to
        // piles 0 to 8, only the player's two face up, and stavki(0) takes the blinds. Otherwise
        // it opens the cards for the stage in skraz: 2 the three flop cards, 3 pile 7, 4 pile 8,
        // 99 every card, each turned with the flip animation.
        targetCol = 0;
        targetRow = 0;
        for (int i = 0; i < 7; i++) {
            hand[i] = 0;
        }
        if (newp) {
            resultName = null;
            newp = false;
            if (gs.plScores > 0) {
                try {
                    skraz = 0;
                    skv = 0;
                    targetCol = 0;
                    shuffleDeck();
                    for (int i = 0; i < 9; i++) {
                        cards[i][0] = 0;
                        states[i][0] = 0;
                    }
                    for (int i = 0; i < 9; i++) {
                        if (i < 2) {
                            cards[skv][0] = deck[i];
                            states[skv][0] = 2;
                            skv++;
                        } else if (i > 1 && i < 4) {
                            cards[skv][0] = deck[i];
                            states[skv][0] = 0;
                            skv++;
                        } else {
                            cards[skv][0] = deck[i];
                            states[skv][0] = 0;
                            skv++;
                        }
                    }
                    stavki(0);
                } catch (Exception e) {}
            } else {
                Over();
            }
        } else {
            switch (skraz) {
                case 2:
                    perevorot = true;
                    for (int i = 4; i < 7; i++) {
                        states[i][0] = 4;
                    }
                    break;
                case 3:
                    perevorot = true;
                    states[7][0] = 4;
                    break;
                case 4:
                    perevorot = true;
                    states[8][0] = 4;
                    break;
                case 99:
                    perevorot = true;
                    for (int i = 0; i < 9; i++) {
                        states[i][0] = 4;
                    }
                    break;
                default:
                    break;
            }
        }
        sndPlay(0);
    }

    private void shuffleDeck() {
        // Swaps every position with a random one, so the deck keeps the same 52 codes in a new
        // order; in poker a double card sound plays.
        if (gs.game == 3) {
            sndPlay(1);
        }
        for (int i = 0; i < 52; i++) {
            int swap;
            do {
                swap = Math.abs(rnd.nextInt() % 52);
            } while (i == Math.abs(rnd.nextInt() % 52));
            int temp = deck[i];
            deck[i] = deck[swap];
            deck[swap] = temp;
        }
    }

    /**
     * Cuts cell col of a sheet into a new width x height picture by drawing the whole sheet
     * shifted left by col*width. Example: the back at cell 13 of a 17-pixel sheet is drawn at x
     * -221.
     */
    public Image razrezka(Image image, int width, int height, int col, int y) {
        Image piece = Image.createImage(width, height);
        piece.getGraphics().drawImage(image, -col * width, y, Graphics.TOP | Graphics.LEFT);
        return piece;
    }

    // level tasks with their check marks
    private void drawZadan() {
        // Draws the task list for game 2 mode 1: each hand kind whose first entry is set gets its
        // header picture on the next free line, with one mark per task, pending or done, placed 6
        // pixels apart from the right edge.
        byte line = 0;
        for (int task = 0; task < 9; task++) {
            if (zadan[task][0] != 0) {
                this.gs.scrGrap.drawImage(headerImages[task], GameScreen.SCREEN_W - 40, 29 + line * 16, Graphics.TOP | Graphics.LEFT);
                line++;
            }
            byte mark = 1;
            for (int i = 0; i < 3; i++) {
                if (zadan[task][i] != 0) {
                    if (zadan[task][i] == 1) {
                        this.gs.scrGrap.drawImage(checkPending, GameScreen.SCREEN_W - mark * 6, 26 + line * 16,
                                Graphics.VCENTER | Graphics.HCENTER);
                    } else {
                        this.gs.scrGrap.drawImage(checkDone, GameScreen.SCREEN_W - mark * 6, 26 + line * 16,
                                Graphics.VCENTER | Graphics.HCENTER);
                    }
                    mark++;
                }
            }
        }
    }

    public void sbros() {
        lastTick = currentTime;
    }

    /**
     * Replaces the background with fon1 to fon3 by gs.fonn (fon1 for any other value), releasing
     * the old picture and requesting garbage collection first.
     */
    public void sfona() {
        background = null;
        System.gc();
        try {
            Timer.sleep(30L);
        } catch (Exception e) {}
        try {
            if (gs.fonn < 4 && gs.fonn > 0) {
                background = Image.createImage("/img/fon" + gs.fonn + ".png");
            } else {
                background = Image.createImage("/img/fon1.png");
            }
        } catch (Exception e) {}
    }

    // re-encodes cards from suit*100 + value to value*10 + suit
    private void encodeHand(int count) {
        // Recodes the first count entries of hand in place from suit*100 + value to value*10 +
        // suit, so sorting groups equal values. Example: 312 (suit 3, queen) becomes 123; a zero
        // stays zero.
        for (int i = 0; i < count; i++) {
            int suit = hand[i] / 100;
            int value = hand[i] % 100;
            hand[i] = value * 10 + suit;
        }
    }

    /**
     * Plays the win tune (mode 0) or the lose tune (mode 1) when sound is on, creating that player
     * the first time and dropping the references to the other players.
     */
    private void playResultSound(int mode) {
        if (gs.Sounds) {
            try {
                sndShoot = null;
            } catch (Exception e) {}
            try {
                switch (mode) {
                    case 0:
                        try {
                            sndConec2 = null;
                        } catch (Exception e) {}
                        try {
                            if (sndConec == null) {
                                sndConec = Manager.createPlayer(getClass().getResourceAsStream("/sounds/pobeda.mid"),
                                        "audio/midi");
                                sndConec.prefetch();
                            }
                        } catch (Exception e) {}
                        sndConec.start();
                        break;
                    case 1:
                        try {
                            sndConec = null;
                        } catch (Exception e) {}
                        if (sndConec2 == null) {
                            try {
                                sndConec2 = Manager.createPlayer(
                                        getClass().getResourceAsStream("/sounds/proigrish.mid"), "audio/midi");
                                sndConec2.prefetch();
                            } catch (Exception e) {}
                        }
                        sndConec2.start();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Card sound: mode 0 plays it once, mode 1 twice, as used for a poker shuffle; the result
     * tunes are released first.
     */
    public void sndPlay(int mode) {
        if (gs.Sounds) {
            try {
                sndConec = null;
            } catch (Exception e) {}
            try {
                sndConec2 = null;
            } catch (Exception e) {}
            try {
                if (sndShoot == null) {
                    sndShoot = Manager.createPlayer(getClass().getResourceAsStream("/sounds/karty.mid"), "audio/midi");
                    sndShoot.prefetch();
                }
            } catch (Exception e) {}
            try {
                switch (mode) {
                    case 0:
                        sndShoot.setLoopCount(1);
                        sndShoot.stop();
                        sndShoot.start();
                        break;
                    case 1:
                        sndShoot.setLoopCount(2);
                        sndShoot.stop();
                        sndShoot.start();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Cuts three 25x35 faces from sop1.png for rezhfive 1 or from sop2.png otherwise;
     * randomizeTimer picks which one drawGame3 shows.
     */
    public void sopload() {
        try {
            sopImages = null;
            sopImages = new Image[3];
            Image sheet;
            if (gs.rezhfive == 1) {
                sheet = Image.createImage("/img/sop1.png");
            } else {
                sheet = Image.createImage("/img/sop2.png");
            }
            for (int i = 0; i < 3; i++) {
                sopImages[i] = razrezka(sheet, 25, 35, i, 0);
            }
            sheet = null;
        } catch (Exception e) {}
    }

    /**
     * Codes are suit*100 + value with values 2 to 14: deck[0] is 102, deck[12] the ace 114,
     * deck[13] 202.
     */
    private void initDeck() {
        for (int i = 0; i < 13; i++) {
            deck[i] = 102 + i;
        }
        for (int i = 0; i < 13; i++) {
            deck[i + 13] = 202 + i;
        }
        for (int i = 0; i < 13; i++) {
            deck[i + 26] = 302 + i;
        }
        for (int i = 0; i < 13; i++) {
            deck[i + 39] = 402 + i;
        }
    }

    /**
     * Cuts the card back from cell 13 of card1 to card4, chosen by gs.rubaha (card1 when out of
     * range), into cardImages[52].
     */
    public void srubahi() {
        try {
            cardSheet = null;
            if (gs.rubaha < 5 && gs.rubaha > 0) {
                cardSheet = Image.createImage("/img/card" + gs.rubaha + ".png");
            } else {
                cardSheet = Image.createImage("/img/card1.png");
            }
            cardImages[52] = razrezka(cardSheet, CARD_WIDTH, CARD_HEIGHT, 13, 0);
            cardSheet = null;
        } catch (Exception e) {}
    }

    // mode 1 - the player bets, mode 2 - the opponent bets
    public void stavki(int mode) {
        // Moves chips into the pot. At stage 0 it takes the blinds: with mojhod the player pays 10
        // and the opponent 20, without it the reverse and logika lets the opponent start. Either
        // way the pot becomes 30 and the call amount 20.
        if (skraz == 0) {
            // blinds
            skraz++;
            bet = 20;
            ost = 0;
            targetRow = 0;
            if (mojhod) {
                maxsc -= 20;
                gs.plScores = gs.plScores - 10;
                bank = 30;
            } else {
                maxsc -= 10;
                gs.plScores = gs.plScores - 20;
                bank = 30;
                logika = true;
            }
            if (maxsc < 0) {
                maxsc = 0;
            }
            if (gs.plScores < 0) {
                gs.plScores = 0;
            }
        } else {
            // Otherwise mode 1 is the player paying and mode 2 the opponent. A targetRow already
            // set is paid instead of bet and ends the betting (stage 99). A side that cannot cover
            // bet goes all in: it pays everything when that is no more than the other stack plus
            // targetRow, otherwise the other side's stack, and the stage becomes 99.
            switch (mode) {
                case 1:
                    if (gs.plScores >= bet) {
                        if (targetRow == 0) {
                            gs.plScores = gs.plScores - bet;
                            bank += bet;
                        } else {
                            gs.plScores = gs.plScores - targetRow;
                            bank += targetRow;
                            skraz = 99;
                        }
                    } else {
                        // Example: bet 20, 15 points, opponent stack 300 and targetRow 0: the
                        // player pays 15, targetRow keeps 15 and the stage becomes 99.
                        if (gs.plScores <= maxsc + targetRow) {
                            targetRow = gs.plScores;
                            gs.plScores = 0;
                        } else {
                            targetRow = maxsc;
                            gs.plScores = gs.plScores - targetRow;
                        }
                        bank += targetRow;
                        skraz = 99;
                    }
                    // The player's payment passes the turn to the opponent unless targetCol is
                    // already 1; the opponent's payment always counts one action.
                    if (targetCol != 1) {
                        targetCol++;
                        logika = true;
                    }
                    break;
                case 2:
                    if (maxsc >= bet) {
                        if (targetRow == 0) {
                            maxsc -= bet;
                            bank += bet;
                        } else {
                            maxsc -= targetRow;
                            bank += targetRow;
                            skraz = 99;
                        }
                    } else {
                        if (maxsc <= gs.plScores + targetRow) {
                            targetRow = maxsc;
                            maxsc = 0;
                        } else {
                            targetRow = gs.plScores;
                            maxsc -= targetRow;
                        }
                        bank += targetRow;
                        skraz = 99;
                    }
                    targetCol++;
                    break;
                default:
                    break;
            }
            // Neither stack goes below zero.
            if (maxsc < 0) {
                maxsc = 0;
            }
            if (gs.plScores < 0) {
                gs.plScores = 0;
            }
        }
    }

    /**
     * Marks in cardFlags which slots of the row are filled and returns true only when all five
     * are.
     */
    private boolean checkFullRow(int row) {
        boolean full = false;
        int count = 0;
        for (int i = 0; i < 5; i++) {
            if (states[i][row] != 0) {
                cardFlags[i] = true;
                count++;
            } else {
                cardFlags[i] = false;
            }
        }
        if (count == 5) {
            full = true;
        }
        return full;
    }

    /**
     * Game 2 clock: a second comes off when at least 1000 ms have passed since lastTick, one per
     * call however slow the frame. At 0 the lose tune plays and the game restarts from level 1.
     */
    private void tickTimer() {
        currentTime = System.currentTimeMillis();
        if (currentTime - lastTick >= 1000L) {
            sbros();
            timer--;
        }
        if (timer <= 0) {
            playResultSound(1);
            restartLevel();
        }
    }

    // picks a random opponent face once a second
    private void randomizeTimer() {
        // Poker reuses timer as the face frame: once a second it becomes 0, 1 or 2.
        currentTime = System.currentTimeMillis();
        if (currentTime - lastTick >= 1000L) {
            sbros();
            timer = Math.abs(rnd.nextInt() % 3);
        }
    }

    /**
     * Selects at the cursor in solitaire. A face-up column card picks up itself and every face-up
     * card below it, in order, into held. A face-down card with nothing below is turned, and on
     * row 0 only the waste top can be picked. Selected cards get state 3 for drawGame1's
     * highlight.
     */
    private void selectCards() {
        clearDragFlags();
        clearHeld();
        if (curRow != 0) {
            if (states[curCol][curRow] == 2) {
                for (int i = curRow; i < 19; i++) {
                    if (states[curCol][i] == 2) {
                        states[curCol][i] = 3;
                        held[i - curRow] = cards[curCol][i];
                        fromCol = curCol;
                        fromRow = curRow;
                        skv++;
                    }
                }
                return;
            }
            // Row 18 is the last row, so the row below is read only when it exists.
            if (states[curCol][curRow] == 1 && curRow != 18 && states[curCol][curRow + 1] == 0) {
                dealStock(2);
            }
        } else if (curCol != 0 && curCol == 1 && states[curCol][curRow] == 2) {
            states[curCol][curRow] = 3;
            held[0] = cards[curCol][curRow];
            fromCol = curCol;
            fromRow = curRow;
            skv = 1;
        }
    }

    /**
     * Solitaire FIRE. On row 0 the stock turns cards or, once empty, recycles the waste while
     * passes remain; the waste and foundations try a move, and pile 2 does nothing. Any column row
     * tries a move.
     */
    private void pressAction() {
        if (curRow == 0) {
            switch (curCol) {
                case 0:
                    // bet below zero means the stock is empty. Each recycle costs one pass from
                    // skraz, and this includes the 100 given in the unlimited setting. An empty
                    // waste has nothing to turn.
                    if (bet < 0) {
                        if (skraz > 0 && skrjadom > 0) {
                            skraz--;
                            recycleWaste();
                        }
                        break;
                    }
                    dealStock(1);
                    break;
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                    tryMove();
                    break;
                default:
                    break;
            }
        } else {
            tryMove();
        }
    }

    /**
     * Game 2: on an empty slot the next card is placed there and a new next card is taken from a
     * random deck position.
     */
    private void pickFromPile() {
        if (states[curCol][curRow] == 0) {
            sndPlay(0);
            fromCol = curCol;
            fromRow = curRow;
            held[0] = pile_game[0];
            pile_game[0] = deck[randomIndex()];
            skv = 1;
            placeHeld(curCol, curRow);
        }
    }

    /**
     * Finds the selected cards. The break stops only the row loop at the first hit, so fromCol and
     * fromRow end at the first selected row of the last column that has one. selectCards keeps a
     * selection within one column, so this is the top of the held stack.
     */
    private boolean hasSelection() {
        boolean found = false;
        fromCol = -1;
        fromRow = -1;
        for (int i = 0; i < 7; i++) {
            for (int i1 = 0; i1 < 19; i1++) {
                if (states[i][i1] == 3 || states[i][i1] == 4) {
                    found = true;
                    fromCol = i;
                    fromRow = i1;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * place held cards at (pile, row)
     */
    private void placeHeld(int pile, int row) {
        // Puts the held cards face up from (pile, row) downward and empties held. In game 2 a
        // placement that fills the cursor's row then scores it: the five cards are evaluated, and
        // a result above 114 pauses to show the hand and scores it, while anything else marks the
        // row as failed.
        try {
            for (int i = row; i < row + skv; i++) {
                cards[pile][i] = held[i - row];
                states[pile][i] = 2; // face up
                held[i - row] = 0;
            }
            skv = 0;
            targetCol = 0;
            targetRow = 0;
            fromCol = 0;
            fromRow = 0;
        } catch (Exception e) {}
        if (gs.game == 2 && checkFullRow(curRow)) {
            for (int i = 0; i < 5; i++) {
                hand[i] = cards[i][curRow];
            }
            encodeHand(5);
            sortInts(hand);
            bet = 0;
            fromX = 0;
            // Example: ace high returns 114 and is not scored; a pair of twos returns 200102 and
            // is.
            bet = this.evaluateHandFlags(hand, cardFlags, true);
            // anything better than a high card scores
            if (bet > 114) {
                fromRow = curRow;
                pause = true;
                scoreHand();
                return;
            }
            // Failed row: state 4 draws its cards with the highlight, and the lose tune is started
            // for each card.
            for (int i = 0; i < 5; i++) {
                states[i][curRow] = 4;
                playResultSound(1);
            }
            // The fourth failed row in a level restarts from level 1.
            skraz++;
            if (skraz >= 4) {
                newp = true;
                restartLevel();
            }
        }
    }

    /**
     * Task list per level for mode 1: each entry zadan[kind][n] = 1 is one task, so level 1 asks
     * for a pair twice and a flush once. Levels 11 to 21 share one list, and levels above 21 get
     * none.
     */
    private void loadLevelTargets() {
        clearZadan();
        switch (gs.level) {
            case 1:
                zadan[0][0] = 1;
                zadan[0][1] = 1;
                zadan[1][0] = 1;
                break;
            case 2:
                zadan[2][0] = 1;
                zadan[1][0] = 1;
                zadan[1][1] = 1;
                break;
            case 3:
                zadan[3][0] = 1;
                zadan[4][0] = 1;
                zadan[1][0] = 1;
                zadan[1][1] = 1;
                break;
            case 4:
                zadan[2][0] = 1;
                zadan[4][0] = 1;
                zadan[5][0] = 1;
                break;
            case 5:
                zadan[6][0] = 1;
                zadan[4][0] = 1;
                zadan[2][0] = 1;
                break;
            case 6:
                zadan[5][0] = 1;
                zadan[6][0] = 1;
                zadan[4][0] = 1;
                zadan[3][0] = 1;
                break;
            case 7:
                zadan[7][0] = 1;
                zadan[5][0] = 1;
                zadan[5][1] = 1;
                zadan[6][0] = 1;
                zadan[6][1] = 1;
                break;
            case 8:
                zadan[8][0] = 1;
                zadan[0][0] = 1;
                zadan[0][1] = 1;
                zadan[0][2] = 1;
                zadan[1][0] = 1;
                zadan[1][1] = 1;
                zadan[1][2] = 1;
                zadan[3][0] = 1;
                zadan[3][1] = 1;
                break;
            case 9:
                zadan[7][0] = 1;
                zadan[4][0] = 1;
                zadan[4][1] = 1;
                zadan[4][2] = 1;
                zadan[5][0] = 1;
                zadan[0][0] = 1;
                zadan[0][1] = 1;
                zadan[0][2] = 1;
                zadan[1][0] = 1;
                zadan[1][1] = 1;
                break;
            case 10:
                zadan[8][0] = 1;
                zadan[7][0] = 1;
                zadan[7][1] = 1;
                zadan[5][0] = 1;
                zadan[5][1] = 1;
                zadan[6][0] = 1;
                zadan[6][1] = 1;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
                zadan[3][0] = 1;
                zadan[3][1] = 1;
                zadan[3][2] = 1;
                zadan[8][0] = 1;
                zadan[8][1] = 1;
                zadan[7][0] = 1;
                zadan[7][1] = 1;
                zadan[7][2] = 1;
                zadan[5][0] = 1;
                zadan[5][1] = 1;
                zadan[5][2] = 1;
                zadan[6][0] = 1;
                zadan[6][1] = 1;
                zadan[6][2] = 1;
                break;
            default:
                break;
        }
    }
}
