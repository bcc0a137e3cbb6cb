/*
 * A mutable column and row pair; the setters change it in place, so every holder of the same
 * object sees the move.
 */
package com.qualazo.game.snake;

/**
 * A cell of the snake board: column x, row y.
 */
public class GridPosition {
    private int x;
    private int y;

    public GridPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
