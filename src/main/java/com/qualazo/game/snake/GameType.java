/*
 * Int codes for cell contents and directions; the two sets share values, so LEFT equals FOOD.
 */
package com.qualazo.game.snake;

public interface GameType {
    int GRID = 0;
    int FOOD = 1;
    int FOOD1 = 2;
    int FOOD2 = 3;
    int FOOD3 = 4;
    int LEFT = 1;
    int TOP = 2;
    int RIGHT = 3;
    int BOTTOM = 4;
    int SNAKEHEAD = 5;
    int SNAKE = 6;
    int SNAKEHARM = 7;
}
