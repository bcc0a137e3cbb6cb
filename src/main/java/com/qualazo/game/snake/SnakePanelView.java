/*
 * Runs a grid snake game in which food cells carry words from a list, and the snake must reach the
 * cell whose word id equals wordid. A background GameMainThread ticks: moveSnake steps the head
 * with wraparound, refreshGridSquare paints the body, handleSnakeTail trims it to mSnakeLength,
 * refreshFood re-marks the food cells and checkCollision judges the head. It then sleeps
 * 1000/mSpeed ms. The tick, onDraw, reStartGame and SetSnakeWordList all lock the view, so drawing
 * and list changes never see a half-finished move. Outcomes reach the owner as Handler messages
 * with what codes 0 to 4, and reStartGame must run once to create and start the thread.
 */
package com.qualazo.game.snake;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.qualazo.DB_WR_Util.Word;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class SnakePanelView extends View {
	private static final String TAG = "SnakePanelView";
	public static boolean DEBUG = true;
	/**
	 * Direction codes shared with setSnakeDirection and needrotate; callers pass these same
	 * numbers.
	 */
	private final int LEFT = 1;
	private final int UP = 2;
	private final int RIGHT = 3;
	private final int DOWN = 4;
	/**
	 * Indexed as mGridSquare.get(row y).get(column x), with mGridSizeY rows of mGridSizeX squares.
	 */
	private List<List<GridSquare>> mGridSquare = new ArrayList<List<GridSquare>>();
	/**
	 * Ordered oldest first, so the last entry is always the current head.
	 */
	private List<GridPosition> mSnakePositions = new ArrayList<GridPosition>();
	/**
	 * Entry i belongs to word i of SnakeWordList; onDraw, refreshFood and checkCollision all
	 * depend on the two lists staying index-aligned.
	 */
	private List<GridPosition> mFoodPositions = new ArrayList<GridPosition>();
	private List<GridPosition> eYePositions = new ArrayList<GridPosition>();
	/**
	 * These four objects are reused by every generateFood call, which only resets their
	 * coordinates before re-adding them.
	 */
	private GridPosition mFoodPosition1 = new GridPosition(0, 0);
	private GridPosition mFoodPosition2 = new GridPosition(1, 1);
	private GridPosition mFoodPosition3 = new GridPosition(2, 2);
	private GridPosition mFoodPosition4 = new GridPosition(3, 3);
	/**
	 * Moved in place by moveSnake; only copies of it go into mSnakePositions.
	 */
	private GridPosition mSnakeHeader;
	/**
	 * Kept one column left of the head, in the head's row; onDraw uses it to place the eye dots.
	 */
	GridPosition eye;
	/**
	 * Target length: handleSnakeTail keeps only this many newest positions, so a fresh one-cell
	 * snake grows to 3 over its first moves.
	 */
	private int mSnakeLength = 3;
	/**
	 * Ticks per second: larger is faster, because handleSpeed sleeps 1000 / mSpeed ms.
	 */
	private long mSpeed = 4;
	private int mSnakeDirection = RIGHT;
	/**
	 * Volatile because the game thread polls it while UI calls set it.
	 */
	private volatile boolean GameStart = false;
	GameMainThread thread;
	int mGridSizeX = 21;
	int mGridSizeY = 23;
	private int mStartX;
	private int mStartY;
	private Paint mGridPaint = new Paint();
	private Paint mStrokePaint = new Paint();
	private int mRectSize;
	private int foodnum = 3;// 投放区数量
	/**
	 * Static, so every instance shares whichever list was set last.
	 */
	static List<Word> SnakeWordList = new ArrayList<Word>();
	/**
	 * Id of the word the snake is meant to eat; compared with a food cell's word id.
	 */
	int wordid = -1;
	/**
	 * Becomes 1 after the first reStartGame, so only one game thread is ever created.
	 */
	int frist = 0;
	/**
	 * Extra vertical pixels added to the measured height; onDraw shifts the grid down by half of
	 * it.
	 */
	int shengyu = 0;
	/**
	 * 0 paints the snake with square type 6, 1 with type 7; a wrong word or self-hit sets it to 1
	 * and a right word resets it to 0.
	 */
	int harm = 0;
	/**
	 * Last direction given to moveSnake; 0 before the first move, when the eye draws no dots.
	 */
	int needrotate = 0;
	/**
	 * Receives what codes: 0 cancel, 1 restart, 2 target eaten, 3 other word eaten, 4 snake hit
	 * itself.
	 */
	Handler snakehandler;

	/**
	 * Grid sizes are in cells, paramInt3 is the cell size in pixels, paramInt4 goes to shengyu.
	 */
	public SnakePanelView(Context context, AttributeSet attrs, int defStyle,
			int paramInt1, int paramInt2, int paramInt3, Handler paramHandler,
			int paramInt4) {
		super(context, attrs, defStyle);
		this.mGridSizeX = paramInt1;
		this.mGridSizeY = paramInt2;
		this.mRectSize = paramInt3;
		this.snakehandler = paramHandler;
		this.shengyu = paramInt4;
		init();
	}

	public SnakePanelView(Context context, int paramInt1,
			int paramInt2, int paramInt3, Handler paramHandler, int paramInt4)
	{
		this(context, null, paramInt1, paramInt2, paramInt3, paramHandler,
				paramInt4);
	}

	/**
	 * Passes 0 as defStyle to the full constructor.
	 */
	public SnakePanelView(Context context, AttributeSet attrs, int paramInt1,
			int paramInt2, int paramInt3, Handler paramHandler, int paramInt4)
	{
		this(context, attrs, 0, paramInt1, paramInt2, paramInt3,
				paramHandler, paramInt4);
	}

	/**
	 * Synchronized so a new list cannot replace the old one in the middle of a tick or a draw.
	 */
	public synchronized void SetSnakeWordList(List<Word> wordList, int wordID) {
		this.SnakeWordList = wordList;
		this.wordid = wordID;
	}

	public void SetGameStart(boolean gameStart) {
		this.GameStart = gameStart;
	}

	private void init() {
		// Every square starts with type 0.
		for (int i = 0; i < this.mGridSizeY; i++) {
			ArrayList<GridSquare> localArrayList = new ArrayList<GridSquare>();
			for (int j = 0; j < this.mGridSizeX; j++)
				localArrayList.add(new GridSquare(0));
			this.mGridSquare.add(localArrayList);
		}
		// Head at column 10, row 12 and eye one column to its left, as moveSnake keeps it later.
		this.eye = new GridPosition(9, 12);
		this.mSnakeHeader = new GridPosition(10, 12);
		this.mSnakePositions.add(new GridPosition(this.mSnakeHeader.getX(),
				this.mSnakeHeader.getY()));
		this.GameStart = false;
	}

	/**
	 * Ignores the measure specs; e.g. 30 px cells on a 21 x 23 grid with shengyu 40 give
	 * 30*2+21*30 = 690 wide and 40+23*30 = 730 high, a one-cell margin each side.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int i = this.mRectSize;
		this.mStartX = i;
		this.mStartY = i;
		int height = this.shengyu + this.mGridSizeY * i;
		setMeasuredDimension(i * 2 + this.mGridSizeX * i, height);
	}

	
	/**
	 * Synchronized with the tick so a frame never shows a half-updated snake.
	 */
	protected synchronized void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);
		//创建画笔
		paramCanvas.drawColor(-1);
		this.mGridPaint.reset();
		this.mGridPaint.setAntiAlias(true);
		this.mGridPaint.setStyle(Paint.Style.FILL);
		this.mGridPaint.setAntiAlias(true);
		this.mStrokePaint.reset();
		this.mStrokePaint.setColor(-16777216);
		this.mStrokePaint.setStyle(Paint.Style.STROKE);
		this.mStrokePaint.setAntiAlias(true);
		//绘制游戏区域
		for (int i = 0; i < this.mGridSizeY; i++) {
			for (int j = 0; j < this.mGridSizeX; j++) {
				// Cell top is shengyu/2 - 1 plus the row offset; e.g. shengyu 40, cell 30, row 2
				// gives 19 + 60 = 79.
				int k = -1 + this.shengyu / 2 + i * this.mRectSize;
				int m = this.mStartX + j * this.mRectSize;				
				float m1=(float)m;
				float k1=(float)k;
				paramCanvas.drawRect(m1, k1, m + this.mRectSize, k
						+ this.mRectSize, this.mStrokePaint);
				// The fill is drawn after the outline, using the square's own color.
				mGridPaint.setColor(this.mGridSquare.get(i).get(j).getColor());
				paramCanvas.drawRect(m1, k1, m + this.mRectSize, k
						+ this.mRectSize, this.mGridPaint);
			}
		  }
		//绘制蛇眼睛
		if (this.mSnakePositions.size() != 0)
		{
			// Coordinates are halved because TextDraw translates the canvas by its position and
			// then draws at that position again, doubling it.
			TextDraw(":", this.eye.getX() * this.mRectSize / 2 + this.mRectSize
					- 2, this.eye.getY() * this.mRectSize / 2 + this.shengyu
					/ 2 - 1, paramCanvas, 2);
		}
		//绘制食物
		if ((this.SnakeWordList.size() != 0)
				&& (this.mFoodPositions.size() != 0)) {
			// Loops by word count, so mFoodPositions must hold at least as many entries as
			// SnakeWordList.
			for (int n = 0; n < this.SnakeWordList.size(); n++) {
				// Words in the right half use mode 1, which ends the text before the cell instead
				// of starting after it.
				if (mFoodPositions.get(n).getX() > mGridSizeX / 2) {
					TextDraw(SnakeWordList.get(n).getEnglish(),
							this.mRectSize
									+ this.mFoodPositions.get(n).getX()
									* this.mRectSize / 2,
							this.mFoodPositions.get(n).getY() * this.mRectSize
									/ 2
									+ this.mRectSize / 4 + this.shengyu / 2 - 1,
							paramCanvas, 1);// 翻过来了
				} else {
					TextDraw(SnakeWordList.get(n).getEnglish(),
							this.mRectSize
									+ this.mFoodPositions.get(n).getX()
									* this.mRectSize / 2,
							this.mFoodPositions.get(n).getY() * this.mRectSize
									/ 2
									+ this.mRectSize / 4 + this.shengyu / 2 - 1,
							paramCanvas, 0);
				}

			}
		}
	}

	/*** Draw String **/
	public void TextDraw(String text, int posX, int posY, Canvas paramCanvas,
			int paramInt) {
		// For modes 0 and 1 the canvas is moved by the same offset the text is drawn at, so the
		// text lands at twice the offset; each branch then moves the canvas back.
		Paint localPaint = new Paint();
		Rect localRect = new Rect();
		localPaint.setColor(-16777216);
		localPaint.setStyle(Paint.Style.FILL);
		localPaint.setTextSize(this.mRectSize);
		if (paramInt == 0) {
			paramCanvas.translate(posX + this.mRectSize / 6, posY);
			paramCanvas.drawText(text, posX + this.mRectSize / 6, posY,
					localPaint);
			paramCanvas.translate(-(posX + this.mRectSize / 6), -posY);
		}
		// Subtracting half the measured width shifts the doubled position left by the whole text
		// width.
		if (paramInt == 1) {
			paramCanvas
					.translate(
							posX - (int) localPaint.measureText(text) / 2
									- this.mRectSize / 2 - this.mRectSize / 6,
							posY);
			paramCanvas
					.drawText(
							text,
							posX - (int) localPaint.measureText(text) / 2
									- this.mRectSize / 2 - this.mRectSize / 6,
							posY, localPaint);
			paramCanvas
					.translate(
							-(posX - (int) localPaint.measureText(text) / 2
									- this.mRectSize / 2 - this.mRectSize / 6),
							-posY);
		}
		// Mode 2 draws the eye as two dots of width mRectSize/5, laid out from needrotate.
		if (paramInt == 2) {
			localPaint.setColor(-1);
			localPaint.measureText(text);
			paramCanvas.translate(posX + this.mRectSize / 6, posY);
			localPaint.setStrokeWidth(this.mRectSize / 5);
			// Moving left or right: the dots are stacked one above the other, mRectSize/2 apart.
			if (this.needrotate == 3) {
				paramCanvas.drawPoint(this.mRectSize / 6 + posX
						+ this.mRectSize / 3, posY - this.mRectSize / 5,
						localPaint);
				paramCanvas.drawPoint(this.mRectSize / 6 + posX
						+ this.mRectSize / 3, posY
						- this.mRectSize / 5 + this.mRectSize / 2, localPaint);
				paramCanvas.translate(-(this.mRectSize / 6 + posX), -posY);
			}
			if (this.needrotate == 1) {
				paramCanvas.drawPoint(this.mRectSize / 6 + posX
						+ this.mRectSize / 3, posY - this.mRectSize / 5,
						localPaint);
				paramCanvas.drawPoint(this.mRectSize / 6 + posX
						+ this.mRectSize / 3, posY
						- this.mRectSize / 5 + this.mRectSize / 2, localPaint);
				paramCanvas.translate(-(this.mRectSize / 6 + posX), -posY);
			}

			// Moving up or down: the dots sit side by side, mRectSize/2 - 2 apart.
			if (this.needrotate == 2) {
				paramCanvas.drawPoint(this.mRectSize / 6 + posX + 2, posY,
						localPaint);
				paramCanvas.drawPoint(this.mRectSize / 6 + posX
						+ this.mRectSize / 2, posY, localPaint);
				paramCanvas.translate(-(this.mRectSize / 6 + posX), -posY);
			}
			if (this.needrotate == 4) {
				paramCanvas.drawPoint(this.mRectSize / 6 + posX + 2, posY,
						localPaint);
				paramCanvas.drawPoint(this.mRectSize / 6 + posX
						+ this.mRectSize / 2, posY, localPaint);
				paramCanvas.translate(-(posX + this.mRectSize / 6), -posY);
			}
			if (this.needrotate == 0) {// before the first move: no dots, the translation undone
				paramCanvas.translate(-(posX + this.mRectSize / 6), -posY);
			}
		}
	}

	/**
	 * Marks word i's food cell with type 1 plus that word's id and text; the tick runs it after
	 * the snake painting so food cells keep their mark.
	 */
	private void refreshFood() {
		for (int i = 0; i < SnakeWordList.size(); i++)
		{
			this.mGridSquare.get(this.mFoodPositions.get(i).getY()).get(this.mFoodPositions.get(i).getX())
					.setType(1);
			this.mGridSquare.get(this.mFoodPositions.get(i).getY()).get(this.mFoodPositions.get(i).getX())
					.setWordid(this.SnakeWordList.get(i).getId());
			this.mGridSquare.get(this.mFoodPositions.get(i).getY()).get(this.mFoodPositions.get(i).getX())
					.setWord(this.SnakeWordList.get(i).getEnglish());
		}
	}

	/**
	 * Splits the rows into foodnum horizontal bands and puts one food cell in each, re-rolling any
	 * cell on the snake body; columns come from nextInt(mGridSizeX - 1), so the last column is
	 * never used.
	 */
	private void generateFood() {
		this.mFoodPositions.clear();
		Random localRandom = new Random();
		int i = localRandom.nextInt(this.mGridSizeX - 1);
		// First band: with 23 rows and foodnum 3, 23/3 = 7 and nextInt(6) gives rows 0 to 5;
		// mGridSizeY/foodnum must be at least 2 or nextInt throws.
		int j = localRandom.nextInt(this.mGridSizeY / this.foodnum - 1);
		int k = 0;
		// The bound size - 1 leaves out the last entry, the head.
		while (k < -1 + this.mSnakePositions.size()) {
			if ((i == ((GridPosition) this.mSnakePositions.get(k)).getX())
					&& (j == ((GridPosition) this.mSnakePositions.get(k))
							.getY())) {
				i = localRandom.nextInt(this.mGridSizeX - 1);
				j = localRandom.nextInt(this.mGridSizeY / this.foodnum - 1);
				k = -1;// the loop's ++ makes it 0: every cell is checked again
			}
			k++;

		}

		this.mFoodPosition1.setX(i);
		this.mFoodPosition1.setY(j);
		this.mFoodPositions.add(this.mFoodPosition1);
		if (this.foodnum > 1) {
			int l = localRandom.nextInt(this.mGridSizeX - 1);
			// Second band: with 23 rows, m = 15 - 7 - 1 = 7, so n runs from 7 to 13.
			int m = this.mGridSizeY * 2 / this.foodnum - this.mGridSizeY
					/ this.foodnum - 1;
			int n = localRandom.nextInt(m) + this.mGridSizeY / this.foodnum;

			for (int i1 = 0; i1 < -1 + this.mSnakePositions.size(); i1++) {
				if ((l == ((GridPosition) this.mSnakePositions.get(i1)).getX())
						&& (n == ((GridPosition) this.mSnakePositions.get(i1))
								.getY())) {
					l = localRandom.nextInt(this.mGridSizeX - 1);
					int i5 = this.mGridSizeY * 2 / this.foodnum
							- this.mGridSizeY / this.foodnum - 1;
					n = localRandom.nextInt(i5) + this.mGridSizeY
							/ this.foodnum;
					i1 = -1;
				}
			}
			this.mFoodPosition2.setX(l);
			this.mFoodPosition2.setY(n);
			this.mFoodPositions.add(this.mFoodPosition2);
		}
		if (this.foodnum > 2) {
			int i2 = localRandom.nextInt(this.mGridSizeX - 1);
			// Third band: with 23 rows, i3 = 23 - 15 - 1 = 7, so i4 runs from 15 to 21.
			int i3 = this.mGridSizeY * 3 / this.foodnum - this.mGridSizeY * 2
					/ this.foodnum - 1;
			int i4 = localRandom.nextInt(i3) + this.mGridSizeY * 2
					/ this.foodnum;

			for (int i5 = 0; i5 < -1 + this.mSnakePositions.size(); i5++) {
				if ((i2 == ((GridPosition) this.mSnakePositions.get(i5)).getX())
						&& (i4 == ((GridPosition) this.mSnakePositions
								.get(i5)).getY())) {
					i2 = localRandom.nextInt(this.mGridSizeX - 1);
					int i6 = this.mGridSizeY * 3 / this.foodnum
							- this.mGridSizeY * 2 / this.foodnum - 1;
					i4 = localRandom.nextInt(i6) + this.mGridSizeY * 2
							/ this.foodnum;
					i5 = -1;
				}
			}
			this.mFoodPosition3.setX(i2);
			this.mFoodPosition3.setY(i4);
			this.mFoodPositions.add(this.mFoodPosition3);
		}
		if (this.foodnum == 4) {
			int i7 = localRandom.nextInt(this.mGridSizeX - 1);
			// Fourth band, used only when foodnum is 4: rows from mGridSizeY*3/4 up to mGridSizeY
			// - 2.
			int i8 = localRandom.nextInt(this.mGridSizeY - this.mGridSizeY * 3
					/ 4 - 1)
					+ this.mGridSizeY * 3 / 4;
			for (int i9 = 0; i9 < -1 + this.mSnakePositions.size(); i9++)
				if ((i7 == ((GridPosition) this.mSnakePositions.get(i9)).getX())
						&& (i8 == ((GridPosition) this.mSnakePositions
								.get(i9)).getY())) {
					i7 = localRandom.nextInt(this.mGridSizeX - 1);
					i8 = localRandom.nextInt(this.mGridSizeY
							- this.mGridSizeY * 3 / 4 - 1)
							+ this.mGridSizeY * 3 / 4;
					i9 = -1;
				}
			this.mFoodPosition4.setX(i7);
			this.mFoodPosition4.setY(i8);
			this.mFoodPositions.add(this.mFoodPosition4);
		}
		// refreshFood runs only once every band has a position, since it indexes one position per
		// word.
		if (this.mFoodPositions.size() == this.foodnum) {
			refreshFood();
		}
	}

	/**
	 * Must be positive: handleSpeed divides 1000 by it.
	 */
	public void setSpeed(long paramInt) {
		this.mSpeed = paramInt;
	}

	/**
	 * A straight reversal (right to left, left to right, up to down, down to up) is ignored; any
	 * other value is stored.
	 */
	public void setSnakeDirection(int paramInt) {
		if ((this.mSnakeDirection == 3) && (paramInt == 1))
			return;
		if ((this.mSnakeDirection == 1) && (paramInt == 3))
			return;
		if ((this.mSnakeDirection == 2) && (paramInt == 4))
			return;
		if ((this.mSnakeDirection == 4) && (paramInt == 2))
			return;
		this.mSnakeDirection = paramInt;
	}

	/**
	 * The head is the last position. Hitting the body ends the game; reaching a food cell either
	 * feeds the snake or punishes it, depending on the cell's word id.
	 */
	private void checkCollision() {
		// 蛇头坐标
		GridPosition localGridPosition1 = (GridPosition) this.mSnakePositions
				.get(-1 + this.mSnakePositions.size());
		// Bound size - 2 skips the head and the segment just behind it, which cannot meet the
		// head.
		for (int i = 0; i < -2 + this.mSnakePositions.size(); i++) {
			GridPosition localGridPosition2 = (GridPosition) this.mSnakePositions
					.get(i);
			// 撞到自身
			if ((localGridPosition1.getX() == localGridPosition2.getX())
					&& (localGridPosition1.getY() == localGridPosition2.getY())) {
				this.harm = 1;
				GameStart = false;
				// Code 4 reports the self-hit after GameStart is cleared, so the thread stops
				// moving the snake.
				Message localMessage1 = new Message();
				localMessage1.what = 4;
				this.snakehandler.sendMessage(localMessage1);
				return;
			}
		}
		// 蛇头与食物碰撞检测 把食物对应的单词传递给蛇头
		for (int j = 0; j < this.SnakeWordList.size(); j++) {
			if ((localGridPosition1.getX() == mFoodPositions.get(j).getX())
					&& (localGridPosition1.getY() == mFoodPositions.get(j)
							.getY())) {
				// Id and word come from the grid square, where refreshFood stored them.
				int k = this.mGridSquare.get(localGridPosition1.getY()).get(localGridPosition1.getX())
						.getWordid();
				String str = this.mGridSquare.get(localGridPosition1.getY()).get(localGridPosition1.getX())
						.getWord();
				if (k == wordid) {
					// The right word brings a sped-up snake back down by one tick per second,
					// never below 4.
					if (this.mSpeed > 4L) {
						this.mSpeed -= 1L;
					}
					this.harm = 0;
					this.mSnakeLength += 1;
					localGridPosition1 = mFoodPositions.get(j);
					this.mGridSquare.get(localGridPosition1.getY()).get(localGridPosition1.getX()).setType(6);
					// The eaten cell keeps snake type 6; the remaining food cells are cleared to 0
					// before generateFood places a new set.
					this.mFoodPositions.remove(j);
					for (int m = 0; m < this.mFoodPositions.size(); m++) {
						localGridPosition1 = this.mFoodPositions.get(m);
						this.mGridSquare.get(localGridPosition1.getY()).get(localGridPosition1.getX()).setType(0);
					}
					Message localMessage5 = new Message();
					localMessage5.what = 2;
					this.snakehandler.sendMessage(localMessage5);
					generateFood();
					return;

				} else {
					this.harm = 1;
					this.mSpeed += 2L;
					if (this.SnakeWordList.size() > 0) {
						// Word and position are removed together at the same index to keep the two
						// lists aligned.
						this.mFoodPositions.remove(j);
						this.SnakeWordList.remove(j);
					}
					Message localMessage6 = new Message();
					localMessage6.what = 3;
					// Code 3 carries a String array holding the eaten word's id as text and the
					// word itself.
					String[] arrayOfString = new String[2];
					arrayOfString[0] = (k + "");
					arrayOfString[1] = str;
					localMessage6.obj = arrayOfString;
					this.snakehandler.sendMessage(localMessage6);
				}
			}
		}
	}

	/**
	 * Shows a non-cancelable Game Over dialog through post, so it is built on the UI thread;
	 * restart sends code 1 and calls reStartGame, cancel sends code 0.
	 */
	private void showMessageDialog() {
		post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(SnakePanelView.this.getContext())
						.setMessage("Game Over!")
						.setCancelable(false)
						.setPositiveButton("重新开始",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface paramAnonymousDialogInterface,
											int paramAnonymousInt) {
										paramAnonymousDialogInterface.dismiss();
										Message localMessage = new Message();
										localMessage.what = 1;
										SnakePanelView.this.snakehandler
												.sendMessage(localMessage);
										SnakePanelView.this.reStartGame();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface paramAnonymousDialogInterface,
											int paramAnonymousInt) {
										paramAnonymousDialogInterface.dismiss();
										Message localMessage = new Message();
										localMessage.what = 0;
										SnakePanelView.this.snakehandler
												.sendMessage(localMessage);
									}
								}).create().show();
			}
		});
	}

	/** The game thread ends with the view. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Interrupting ends the loop in run, either at its isInterrupted check or through the
		// sleep in handleSpeed.
		if (thread != null)
			thread.interrupt();
	}

	public int getmFoodPositionsLength() {
		return this.mFoodPositions.size();
	}

	/**
	 * Clears every square to type 0, resets snake, food, speed and direction, and starts play;
	 * synchronized so it cannot interleave with a tick.
	 */
	public synchronized void reStartGame() {
		Iterator<List<GridSquare>> localIterator1 = this.mGridSquare
				.iterator();
		while (true) {
			if (!localIterator1.hasNext()) {
				if (this.mSnakeHeader != null) {
					this.mSnakeHeader.setX(11);
					this.mSnakeHeader.setY(11);
				} else {
					this.mSnakeHeader = new GridPosition(11, 11);
				}
				this.mSnakePositions.clear();
				this.mFoodPositions.clear();
				// Food is placed before the head is added, so the snake list is empty and no cell
				// is re-rolled.
				generateFood();
				this.mSnakePositions
						.add(new GridPosition(this.mSnakeHeader.getX(),
								this.mSnakeHeader.getY()));
				this.mSnakeLength = 3;
				this.mSnakeDirection = 3;
				this.mSpeed = 4;
				this.harm = 0;
				this.GameStart = true;
				// Later restarts reuse the running thread, which resumes once GameStart is true.
				if (this.frist == 0) {
					this.thread = new GameMainThread();
					this.thread.start();
					this.frist = 1;
				}
				return;
			}
			Iterator<GridSquare> localIterator2 = ((List<GridSquare>) localIterator1.next()).iterator();
			while (localIterator2.hasNext())
				((GridSquare) localIterator2.next()).setType(0);
		}

	}

	/**
	 * Moves the head one cell in the given direction, wrapping at the edges, and appends a copy of
	 * the new head; a value outside 1 to 4 moves nothing.
	 */
	private void moveSnake(int paramInt) {
		this.needrotate = paramInt;
		switch (paramInt) {
		case DOWN:
			// Wraparound: on 23 rows, a head on row 22 moving down goes to row 0.
			if (1 + this.mSnakeHeader.getY() >= this.mGridSizeY) {
				this.mSnakeHeader.setY(0);
			} else {
				this.mSnakeHeader.setY(1 + this.mSnakeHeader.getY());
			}
			// Eye column is head column - 1, so it is -1 when the head is in column 0.
			this.eye.setX(this.mSnakeHeader.getX() - 1);
			this.eye.setY(this.mSnakeHeader.getY());
			// A new object is added because mSnakeHeader itself keeps changing.
			this.mSnakePositions.add(new GridPosition(this.mSnakeHeader.getX(),
					this.mSnakeHeader.getY()));
			break;
		case RIGHT:
			if (1 + this.mSnakeHeader.getX() >= this.mGridSizeX) {
				this.mSnakeHeader.setX(0);
			} else {
				this.mSnakeHeader.setX(1 + this.mSnakeHeader.getX());
			}
			this.eye.setX(this.mSnakeHeader.getX() - 1);
			this.eye.setY(this.mSnakeHeader.getY());
			this.mSnakePositions.add(new GridPosition(this.mSnakeHeader.getX(),
					this.mSnakeHeader.getY()));
			break;
		case LEFT:
			if (this.mSnakeHeader.getX() - 1 < 0) {
				this.mSnakeHeader.setX(-1 + this.mGridSizeX);
			} else {
				this.mSnakeHeader.setX(-1 + this.mSnakeHeader.getX());
			}
			this.eye.setX(this.mSnakeHeader.getX() - 1);
			this.eye.setY(this.mSnakeHeader.getY());
			this.mSnakePositions.add(new GridPosition(this.mSnakeHeader.getX(),
					this.mSnakeHeader.getY()));
			break;
		case UP:
			if (this.mSnakeHeader.getY() - 1 < 0) {
				this.mSnakeHeader.setY(-1 + this.mGridSizeY);
			} else {
				this.mSnakeHeader.setY(-1 + this.mSnakeHeader.getY());
			}
			this.eye.setX(this.mSnakeHeader.getX() - 1);
			this.eye.setY(this.mSnakeHeader.getY());
			this.mSnakePositions.add(new GridPosition(this.mSnakeHeader.getX(),
					this.mSnakeHeader.getY()));
			break;

		default:
			break;
		}

	}

	

	private void refreshGridSquare() {
		// The whole body is repainted each tick, so a harm change recolors every segment at once.
		int j = this.harm == 0 ? 6 : 7;
		for (int i = 0; i < mSnakePositions.size(); i++) {
			this.mGridSquare.get(mSnakePositions.get(i).getY()).get(mSnakePositions.get(i).getX()).setType(j);
		}
	}

	/**
	 * Keeps the newest mSnakeLength positions; e.g. length 3 with 5 entries keeps indices 4, 3 and
	 * 2 and clears the cells of 1 and 0 to type 0.
	 */
	private void handleSnakeTail() {
		for (int i = this.mSnakeLength, j = -1 + this.mSnakePositions.size(); j >= 0; j--) {
			if (i > 0) {
				i--;
			} else {
				GridPosition localGridPosition = mSnakePositions.get(j);
				this.mGridSquare.get(localGridPosition.getY()).get(localGridPosition.getX()).setType(0);
			}
		}
		// Removal goes from the highest index down, so lower indices still to be visited do not
		// shift.
		for (int k = this.mSnakeLength, m = -1 + this.mSnakePositions.size(); m >= 0; m--) {
			if (k > 0) {
				k--;
			} else {
				this.mSnakePositions.remove(m);
			}
		}
	}

	/**
	 * Game loop; each step runs under the view's lock, while the sleep runs outside it so drawing
	 * can proceed.
	 */
	private class GameMainThread extends Thread {
		private GameMainThread() {
		}

		public void run() {
			// When GameStart is false the loop keeps polling without sleeping.
			while (!isInterrupted()) {
				if (GameStart) {
					// postInvalidate is the form of invalidate that may be called off the UI
					// thread; the redraw then waits for the lock.
					SnakePanelView.this.postInvalidate();
					synchronized (SnakePanelView.this) {// drawing and new words wait for the tick
					moveSnake(mSnakeDirection);
					refreshGridSquare();// 刷新元素
					handleSnakeTail();// 刷新蛇尾
					refreshFood();
					checkCollision();// 碰撞检测
					}
					// Sleeping after releasing the lock lets onDraw and UI calls run between
					// ticks.
					handleSpeed();
				}
			}
		}

		private void handleSpeed() {
			try {
				// E.g. mSpeed 4 sleeps 250 ms; after a wrong word, mSpeed 6 sleeps 166 ms.
				sleep(1000L / SnakePanelView.this.mSpeed);
			} catch (InterruptedException localInterruptedException) {
				localInterruptedException.printStackTrace();
				interrupt();// keeps the request to end, which the sleep cleared
			}
		}
	}

	/**
	 * Unit 1 is TypedValue.COMPLEX_UNIT_DIP; the result is truncated, so 10 dp at density 1.5
	 * gives 15 px.
	 */
	public static int dp2px(Context paramContext, float paramFloat) {
		return (int) TypedValue.applyDimension(1, paramFloat, paramContext
				.getResources().getDisplayMetrics());
	}
}
