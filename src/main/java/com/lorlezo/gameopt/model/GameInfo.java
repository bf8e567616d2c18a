package com.lorlezo.gameopt.model;

/**
 * One whitelisted game: the server's id, the package and the label shown in the grid.
 */
public class GameInfo {
	public int id = 0;
	public String packageName = null;
	public String name = null;
}
