/*
 * Names the two phases of a move: started and ended.
 */
package net.calvador.dicepoker;

public enum MoveState {
	STARTED, ENDED
}
