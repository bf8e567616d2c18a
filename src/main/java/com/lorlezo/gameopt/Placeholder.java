package com.lorlezo.gameopt;

/**
 * Has no members, so it holds no state and has no behaviour.
 */
public final class Placeholder {
	
}
