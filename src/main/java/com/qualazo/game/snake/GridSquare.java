/*
 * One snake-grid cell that holds a GameType code plus an optional word and word id, with getColor
 * mapping the code to the color used to paint it.
 */
package com.qualazo.game.snake;

import android.graphics.Color;

public class GridSquare {

    public GridSquare(int type) {
        this.mType = type;
    }

    private int mType;
    private int wordid;
    private String word;

    /**
     * Only FOOD, SNAKE, SNAKEHEAD and SNAKEHARM get distinct colors; GRID, FOOD1 to FOOD3 and any
     * unknown code all yield white.
     */
    public int getColor() {

        int color = 0;

        switch (this.mType ) {
            case GameType.FOOD: {
                color = Color.DKGRAY;
                break;
            }
            case GameType.SNAKE:{
                color = Color.rgb(63, 81, 181);
                break;
            }
            case GameType.SNAKEHEAD:{
                color = Color.rgb(0, 0, 102);
                break;
            }
            case GameType.SNAKEHARM:{
                color = Color.rgb(153, 0, 0);
                break;
            }
            default: {
                color = Color.WHITE;
                break;
            }
        }

        return color;

    }

    public void setType(int type) {
        this.mType = type;
    }

    /**
     * The word and its id are set separately, and nothing here keeps them consistent with each
     * other or with the type.
     */
    public void setWordid(int wordid) {
        this.wordid = wordid;
    }

    public void setWord(String symbol) {
        this.word = symbol;
    }

    public int getWordid() {
        return wordid;
    }

    public String getWord(){
        return word;
    }
}
