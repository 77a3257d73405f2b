/*
 * Holds one backgammon match's state and applies both sides' actions to it: dice rolls, doubling,
 * resigning and checker moves advance a phase value, and each action first checks that the phase
 * allows it. Checkers sit in per-point stacks of side indices, and most point numbers are read
 * relative to the side to move. A turn runs applyDieRoll, then pairs of selectMoveSource and
 * selectMoveTarget, then advancePhase. A private inner board shares the sides, cube and hint
 * array. computeMoveWeights plays each possible first move on that inner board and takes it back,
 * and the resulting hints limit the first move of the turn.
 */
package com.obvora.bgmon;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Board 
{
	public static final int PHASE_IDLE = 0; // idle
	public static final int PHASE_OPENING_ROLL = 1; // opening roll
	public static final int PHASE_OPENING_TIE = 2; // opening dice tied
	public static final int PHASE_OPENING_DECIDED = 3; // opening roll decided who moves first
	public static final int PHASE_BEFORE_ROLL = 4; // waiting for a roll or a double
	public static final int PHASE_DOUBLE_OFFERED = 5; // double offered
	public static final int PHASE_6 = 6;
	public static final int PHASE_PICK_CHECKER = 7; // choosing which checker to move
	public static final int PHASE_PICK_TARGET = 8; // choosing where to move it
	public static final int PHASE_MOVE_DONE = 9; // end of move
	public static final int PHASE_GAME_OVER = 10; // game ended
	public static final int PHASE_MATCH_OVER = 11; // match ended
	public static final int PHASE_NO_MOVE = 12; // no legal move left
	
	private int phase;
	/**
	 * Indexed by turn value 0 and 1; the inner board holds this same array, so any score it
	 * changed would change the real scores.
	 */
	private final Side[] sides;
	/**
	 * Index of the side to act, 0 or 1. It also sets the relative numbering used by getPointIndex
	 * and getAbsolutePoint, so changing it in the middle of a move changes how every point is
	 * read.
	 */
	private int turn;
	
	/**
	 * Indexed by absolute point; the conversions below yield values from -1 to 26. Each stack
	 * holds the side index of every checker on that point.
	 */
	private final StackArray pointStacks = new StackArray();
	private final Dice dice = new Dice();
	private int dieValue;
	private final Tally cube;
	private int matchLength;
	
	private int gamePoints;
	private int resignLevel;
	/**
	 * Absolute point the held checker was lifted from. selectMoveTarget returns the checker there
	 * when the target is refused, and countPipsBetween counts it while it is held.
	 */
	private int lastMoveTarget;
	
	/**
	 * Moves for the held checker, filled by selectMoveSource and searched by selectMoveTarget.
	 */
	private final SlotStack candidates = new SlotStack(2);
	/**
	 * Moves already made this turn, newest on top. They allow a move to be taken back, and while
	 * the stack is empty collectMoves applies the hints.
	 */
	private final SlotStack moveStack = new SlotStack(4);
	
	// per-point hint: level bits (16, 32 or 48) plus the die value in the low bits
	private final int[] moveHints;
	
	/**
	 * Inner board for trial moves. It is null on that inner board itself, and several methods test
	 * for null to tell the two boards apart.
	 */
	private final Board copy;
	
	public Board( ) 
	{
		this.sides = new Side[2];
		this.cube = new Tally( );
		this.moveHints = new int[25];
		// The array is created but not yet filled; the inner board takes the array reference, so
		// it shares the sides created next.
		this.copy = new Board( this );
		
		this.sides[0] = new Side( "", 0, 0 );
		this.sides[1] = new Side( "", 1, 1 );
		this.reset( );
	}
	
	/**
	 * Builds the inner board, which shares sides, cube and hints with its source and has no copy
	 * of its own, so no further boards are created.
	 */
	private Board( Board source ) 
	{
		this.sides = source.sides;
		this.cube = source.cube;
		this.moveHints = source.moveHints;
		this.copy = null;
	}
	
	/**
	 * Starts a new match: both scores go to zero, no resign offer is pending (-1), the cube is
	 * reset with -1, turn moves are cleared and the checkers are set out.
	 */
	public void reset( ) 
	{
		this.turn = 0;
		this.sides[0].score = 0;
		this.sides[1].score = 0;
		this.phase = PHASE_IDLE;
		this.resignLevel = -1;
		this.cube.reset( -1 );
		this.moveStack.clear( );
		this.setupPoints( );
	}
	
	/**
	 * Sets out 15 checkers per side, 2+5+3+5 on relative points 1, 12, 17 and 19. For side 1 these
	 * are mirrored onto absolute points 24, 13, 8 and 6.
	 */
	private void setupPoints( ) 
	{
		this.pointStacks.clear( );
		this.addPointEntries( 1, 2 );
		this.addPointEntries( 12, 5 );
		this.addPointEntries( 17, 3 );
		this.addPointEntries( 19, 5 );
	}
	
	/**
	 * Pushes count checkers of side 0 on point and the same number of side 1 on 25 - point, so
	 * each side sees the same layout from its own end.
	 */
	private void addPointEntries( int point, int count ) 
	{
		IntStack mine = this.pointStacks.get( point );
		IntStack theirs = this.pointStacks.get( 25 - point );
		int index = 0;
		while( index < count ) 
		{
			mine.push( 0 );
			theirs.push( 1 );
			index++;
		}
	}
	
	/**
	 * Starts the next game of the match. Scores and cube are kept, the phase returns to the
	 * opening roll and the checkers are set out again.
	 */
	public void resetForNewGame( ) 
	{
		this.phase = PHASE_OPENING_ROLL;
		this.dieValue = 7;
		this.turn = 0;
		this.gamePoints = 0;
		this.setupPoints( );
	}
	
	/**
	 * Brings the inner board in line with this one before trial moves: phase, turn, points, dice
	 * and turn moves. Sides, cube and hints need no copying because the two boards share them.
	 */
	public void copyStateTo( ) 
	{
		this.copy.phase = this.phase;
		this.copy.turn = this.turn;
		this.pointStacks.copyFrom( this.copy.pointStacks );
		this.dice.copyTo( this.copy.dice );
		this.moveStack.copyTo( this.copy.moveStack );
	}
	
	public Board getCopy( ) 
	{
		return this.copy;
	}
	
	public int getPhase( ) 
	{
		return this.phase;
	}
	
	public StackArray getPointStacks( ) 
	{
		return this.pointStacks;
	}
	
	public void setMatchLength( int matchLength ) 
	{
		this.matchLength = matchLength;
	}
	
	public int getMatchLength( ) 
	{
		return this.matchLength;
	}
	
	public int getGamePoints( ) 
	{
		return this.gamePoints;
	}
	
	public Tally getCube( ) 
	{
		return this.cube;
	}
	
	/**
	 * Returns a gammon when the game is not a backgammon and relative point -1 is empty; that
	 * point is where the other side's borne-off checkers are kept. It reads from the view of the
	 * side to move, as when selectMoveTarget calls it after that side bears off its fifteenth
	 * checker.
	 */
	public final boolean isGammon( ) 
	{
		if( this.isBackgammon( ) ) 
		{
			return false;
		}
		return this.pointStacks.get( this.getAbsolutePoint( -1 ) ).getSize( ) == 0;
	}
	
	/**
	 * Returns true when the other side still has a checker on its bar (the mover's relative 26) or
	 * any checker on the mover's relative points 19 to 24. Once the mover has borne off all
	 * fifteen, any checker there can only be the other side's.
	 */
	public final boolean isBackgammon( ) 
	{
		if( this.pointStacks.get( this.getAbsolutePoint( 26 ) ).getSize( ) > 0 ) 
		{
			return true;
		}
		
		int index = 19;
		while( index < 25 ) 
		{
			if( this.pointStacks.get( this.getAbsolutePoint( index ) ).getSize( ) > 0 ) 
			{
				return true;
			}
			index++;
		}
		return false;
	}
	
	public final int countPips( int side )
	{
		return this.countPipsBetween( side, 25 );
	}
	
	/**
	 * For each of the side's own points from 0 to limit, adds the checkers there times their
	 * distance to limit. For example, three checkers on relative 19 with limit 25 add 3 * 6 = 18.
	 * A checker held by the side to move is off its stack, so its distance from lastMoveTarget is
	 * added back.
	 */
	public final int countPipsBetween( int side, int limit ) 
	{
		int score = 0;
		int index = 0;
		while( index <= limit ) 
		{
			IntStack stack = this.pointStacks.get( toAbsolutePoint( index, side ) );
			if( stack.getSize( ) != 0 && stack.peek( ) == side ) 
			{
				score += stack.getSize( ) * (limit - index);
			}
			index++;
		} 
		if( this.phase == PHASE_PICK_TARGET && side == this.turn ) 
		{
			int pt = toPointIndex( this.lastMoveTarget, side );
			if( pt <= limit ) 
			{
				score += limit - pt;
			}
		}
		return score;
	}
	
	public int getTurn( ) 
	{
		return this.turn;
	}
	
	public Side getSide( int index ) 
	{
		return this.sides[index];
	}
	
	public Side getCurrentSide( ) 
	{
		return this.sides[this.turn];
	}
	
	public Side getOtherSide( ) 
	{
		int side = (this.turn + 1) % 2;
		return this.sides[side];
	}
	
	public int getDieValue( ) 
	{
		return this.dieValue;
	}
	
	public Dice getDice( ) 
	{
		return this.dice;
	}
	
	/**
	 * In the opening roll each side throws one die on its own call: side 0 sets die 0, then side 1
	 * sets die 1. The higher die moves first, so 5 against 3 gives turn 0, and equal dice lead to
	 * a tie. Before a normal turn both dice are set, and the phase becomes picking a checker (with
	 * hints computed), or no move when no die can be played. In other phases the call only clears
	 * the turn moves.
	 */
	public void applyDieRoll( int die0, int die1 ) 
	{
		this.moveStack.clear( );
		if( this.phase == PHASE_OPENING_ROLL ) 
		{
			int other;
			if( this.turn == 0 ) 
			{
				// The other die keeps the value it was given on the previous call.
				other = this.dice.getDie( 1 );
				this.dice.setDice( die0, other );
				this.turn = 1;
			} 
			else 
			{
				other = this.dice.getDie( 0 );
				this.dice.setDice( other, die1 );
				if( other == die1 ) 
				{
					this.phase = PHASE_OPENING_TIE;
				} 
				else 
				{
					this.turn = other > die1 ? 0 : 1;
					this.phase = PHASE_OPENING_DECIDED;
				}
			}
		} 
		else if( this.phase == PHASE_BEFORE_ROLL ) 
		{
			this.dice.setDice( die0, die1 );
			
			if( this.canAnyDieMove( ) ) 
			{
				this.phase = PHASE_PICK_CHECKER;
				this.computeMoveWeights( );
			} 
			else 
			{
				this.phase = PHASE_NO_MOVE;
			}
		}
	}
	
	/**
	 * Moves on from the phases that wait for a confirmation; every other phase is left unchanged.
	 */
	public void advancePhase( ) 
	{
		switch( this.phase ) 
		{
		case PHASE_OPENING_TIE:
			this.turn = 0;
			this.phase = PHASE_OPENING_ROLL;
			break;
		case PHASE_OPENING_DECIDED:
			// The opening dice become the first mover's roll, so this turn starts without a new
			// roll.
			this.phase = PHASE_PICK_CHECKER;
			this.computeMoveWeights( );
			break;
		case PHASE_NO_MOVE:
			// If at least one move was made, no-move first becomes move done, so a second call is
			// needed to pass the turn.
			if( this.moveStack.count( ) > 0 ) 
			{
				this.phase = PHASE_MOVE_DONE;
				break;
			}
			// no move was made: pass the turn as after a finished move
		case PHASE_MOVE_DONE:
			this.turn = (this.turn + 1) % 2;
			this.moveStack.clear( );
			this.phase = PHASE_BEFORE_ROLL;
			this.dieValue = 7;
			break;
		case PHASE_OPENING_ROLL:
		case PHASE_BEFORE_ROLL:
		case PHASE_DOUBLE_OFFERED:
		case PHASE_6:
		case PHASE_PICK_CHECKER:
		case PHASE_PICK_TARGET:
		case PHASE_GAME_OVER:
		case PHASE_MATCH_OVER:
		default:
		}
	}
	
	/**
	 * Allowed only before the roll, by the side holding the cube or while the cube has no owner
	 * (negative), and only while its value is below Tally.MAX_VALUE. The turn passes to the
	 * opponent, who must answer.
	 */
	public void offerDouble( ) 
	{
		if( this.phase != PHASE_BEFORE_ROLL ) 
		{
			return;
		}
		
		int cubeOwner = this.cube.getOwner( );
		if( (cubeOwner < 0 || this.turn == cubeOwner) && this.cube.getValue( ) < Tally.MAX_VALUE ) 
		{
			this.turn = (this.turn + 1) % 2;
			this.phase = PHASE_DOUBLE_OFFERED;
		}
	}
	
	/**
	 * The answering side, who holds the turn, is passed to cube.add. The turn then goes back to
	 * the doubler, who still has to roll.
	 */
	public void takeDouble( ) 
	{
		if( this.phase != PHASE_DOUBLE_OFFERED ) 
		{
			return;
		}
		this.cube.add( this.turn );
		this.turn = (this.turn + 1) % 2;
		this.phase = PHASE_BEFORE_ROLL;
	}
	
	/**
	 * The doubler wins the game for the cube's current value. For example, with the cube at 2 and
	 * the doubler on 3 in a 5-point match, the doubler reaches 5 and the match ends. The cube is
	 * reset with the winner's index when the winner ends one point short of the match, and with -1
	 * otherwise.
	 */
	public void dropDouble( ) 
	{
		if( this.phase != PHASE_DOUBLE_OFFERED ) 
		{
			return;
		}
		this.turn = (this.turn + 1) % 2;
		Side side = this.getCurrentSide( );
		this.gamePoints = this.cube.getValue( );
		side.score = side.score + this.gamePoints;
		this.phase = side.score >= this.matchLength ? PHASE_MATCH_OVER : PHASE_GAME_OVER;
		int value = -1;
		if( side.score == this.matchLength - 1 ) 
		{
			value = this.turn;
		}
		this.cube.reset( value );
	}
	
	/**
	 * Records the offered level, except while a double awaits an answer. Any value other than -1
	 * counts as a pending offer.
	 */
	public void offerResign( int move ) 
	{
		if( this.phase == PHASE_DOUBLE_OFFERED ) 
		{
			return;
		}
		this.resignLevel = move;
	}
	
	/**
	 * Credits currentPlayer and makes that side the one to move. Level 4 gives exactly the points
	 * still needed to reach the match length; any other level gives level times the cube value, so
	 * level 2 with the cube at 4 gives 8. The cube is then reset as in dropDouble and the offer is
	 * cleared.
	 */
	public void acceptResign( Side currentPlayer ) 
	{
		if( this.resignLevel == -1 ) 
		{
			return;
		}
		if( this.getCurrentSide( ) != currentPlayer ) 
		{
			this.turn = (this.turn + 1) % 2;
		}
		this.gamePoints = this.resignLevel == 4 ? this.matchLength - currentPlayer.score : this.resignLevel * this.cube.getValue( );
		currentPlayer.score = currentPlayer.score + this.gamePoints;
		this.phase = currentPlayer.score >= this.matchLength ? PHASE_MATCH_OVER : PHASE_GAME_OVER;
		int value = -1;
		if( currentPlayer.score == this.matchLength - 1 ) 
		{
			value = this.turn;
		}
		this.cube.reset( value );
		this.resignLevel = -1;
	}
	
	public void rejectResign( ) 
	{
		this.resignLevel = -1;
	}
	
	public boolean hasResignOffer( ) 
	{
		return this.resignLevel != -1;
	}
	
	public int getLastMoveTarget( ) 
	{
		return this.lastMoveTarget;
	}
	
	public void selectMoveSource( int point ) 
	{
		// Besides picking a checker, the no-move and move-done phases are accepted so the last
		// move can still be taken back. The inner board, which has no copy, also accepts the
		// game-over phases, because a trial move that wins must be undone there.
		if( this.phase != PHASE_PICK_CHECKER && this.phase != PHASE_NO_MOVE && this.phase != PHASE_MOVE_DONE ) 
		{
			if( this.copy != null ) 
			{
				return;
			}
			if( this.phase != PHASE_GAME_OVER && this.phase != PHASE_MATCH_OVER ) 
			{
				return;
			}
		}
		
		Snapshot snapshot = new Snapshot( 0, 0, 0, false );
		// collectMoves yields nothing outside PICK_CHECKER, so in the other accepted phases only
		// the take-back below can make the pick valid.
		this.collectMoves( point, this.candidates );
		boolean valid = this.candidates.count( ) > 0;
		if( this.moveStack.count( ) > 0 ) 
		{
			this.moveStack.peek( snapshot );
			if( snapshot.toIndex == point ) 
			{
				valid = true;
			}
		}
		if( valid ) 
		{
			// The checker leaves its stack while it is held; lastMoveTarget remembers where to
			// return it.
			this.pointStacks.get( point ).pop( );
			this.lastMoveTarget = point;
			this.phase = PHASE_PICK_TARGET;
		}
	}
	
	/**
	 * Drops the held checker. On a candidate target the move is played; on the start of the last
	 * move, that move is taken back; anywhere else the checker returns to its point. After any of
	 * these the phase is picking a checker again, unless the dice are used up, nothing more can be
	 * played, or the game ends.
	 */
	public void selectMoveTarget( int point ) 
	{
		if( this.phase != PHASE_PICK_TARGET ) 
		{
			return;
		}
		
		Side side = this.sides[this.turn];
		Snapshot snapshot = new Snapshot( 0, 0, 0, false );
		int index = 0;
		int count = this.candidates.count( );
		while( index < count ) 
		{
			this.candidates.copyAt( index, snapshot );
			if( snapshot.toIndex == point ) 
			{
				IntStack stack = this.pointStacks.get( point );
				if( snapshot.hit ) 
				{
					int value = stack.pop( );
					this.pointStacks.get( this.getAbsolutePoint( 26 ) ).push( value );
				}
				stack.push( this.turn );
				this.moveStack.push( snapshot );
				this.dice.play( snapshot.die );
				// Relative 25 is the borne-off stack, and the fifteenth checker there ends the
				// game.
				boolean home = this.getPointIndex( point ) == 25;
				if( !home || stack.getSize( ) != 15 ) 
				{
					if( this.dice.hasNoMovesLeft( ) ) 
					{
						this.phase = PHASE_MOVE_DONE;
					} 
					else
					{
						if( this.canAnyDieMove( ) ) 
						{
							this.phase = PHASE_PICK_CHECKER;
						} 
						else 
						{
							this.phase = PHASE_NO_MOVE;
						}
					}
					return;
				}
				// The game is worth 1, 2 for a gammon or 3 for a backgammon, times the cube value;
				// a gammon with the cube at 4 gives 8.
				int multiplier = 1;
				if( this.isGammon( ) ) 
				{
					multiplier = 2;
				}
				if( this.isBackgammon( ) ) 
				{
					multiplier = 3;
				}
				this.gamePoints = multiplier * this.cube.getValue( );
				
				int value = side.score + this.gamePoints;
				this.phase = value >= this.matchLength ? PHASE_MATCH_OVER : PHASE_GAME_OVER;
				// Only the outer board changes the score and resets the cube. Both are shared with
				// the inner board, whose trial moves must leave them unchanged.
				if( this.copy != null ) 
				{
					side.score = value;
					value = -1;
					if( side.score == this.matchLength - 1 ) 
					{
						value = this.turn;
					}
					this.cube.reset( value );
				}
				return;
			}
			index++;
		}
		
		// Take-back: the held checker came from where the last move landed and is dropped back
		// where that move started. A checker hit by that move returns from the bar to the landing
		// point, and the die is given back.
		if( this.moveStack.count( ) > 0 ) 
		{
			this.moveStack.peek( snapshot );
			if( snapshot.fromIndex == point && snapshot.toIndex == this.lastMoveTarget ) 
			{
				IntStack stack0 = this.pointStacks.get( this.lastMoveTarget );
				IntStack stack1 = this.pointStacks.get( point );
				if( snapshot.hit ) 
				{
					int num = this.pointStacks.get( this.getAbsolutePoint( 26 ) ).pop( );
					stack0.push( num );
				}
				stack1.push( this.turn );
				this.moveStack.pop( snapshot );
				this.dice.undo( snapshot.die );
				
				this.phase = PHASE_PICK_CHECKER;
				return;
			}
		}
		// Any other point: the checker goes back unmoved.
		this.pointStacks.get( this.lastMoveTarget ).push( this.turn );
		this.phase = PHASE_PICK_CHECKER;
	}
	
	/**
	 * Fills moveHints for each relative point 0 to 24 of the side to move with a level, plus the
	 * only die allowed from there when the low bits are not zero. Level 48 marks a start after
	 * which the other die can still be played, 32 the larger die played alone, and 16 the smaller
	 * die alone or any move with doubles. After every point is tried, hints below the best level
	 * found are cleared.
	 */
	private void computeMoveWeights( )
	{
		this.copyStateTo( );
		SlotStack movesForPoint = new SlotStack( 2 );
		Snapshot snapshot = new Snapshot( 0, 0, 0, false );
		
		int min = Math.min( this.dice.getDie( 0 ), this.dice.getDie( 1 ) );
		int max = Math.max( this.dice.getDie( 0 ), this.dice.getDie( 1 ) );
		
		int attrLevel = 0;
		
		for( int point = 0; point < 25; point++ ) 
		{
			int absPoint = toAbsolutePoint( point, this.turn );
			// 48 with no die leaves collectMoves unfiltered, both here and on the inner board,
			// which reads this same array, while the point's real hint is worked out.
			this.moveHints[point] = 48 | 0;
			this.collectMoves( absPoint, movesForPoint );
			if( movesForPoint.count( ) == 0 ) 
			{
				this.moveHints[point] = 0;
			}
			else if( min == max ) 
			{
				this.moveHints[point] = 16 | min;
				if( attrLevel < 16 ) 
				{
					attrLevel = 16;
				}
			}
			else   
			{
				// try each move on the copy and undo it again
				movesForPoint.copyAt( 0, snapshot );
				this.copy.selectMoveSource( snapshot.fromIndex );
				this.copy.selectMoveTarget( snapshot.toIndex );
				
				int attr0 = 0;
				// Still picking a checker means the other die can follow this one.
				if( this.copy.getPhase( ) == PHASE_PICK_CHECKER ) 
				{
					attr0 = 48 | snapshot.die;
					if( attrLevel < 48 ) 
					{
						attrLevel = 48;
					}
				} 
				else 
				{
					// Only this die can be played: level 32 when it is the larger die, 16 when it
					// is the smaller.
					int attrCount = min == snapshot.die ? 16 : 32;
					attr0 = attrCount | snapshot.die;
					if( attrLevel < attrCount ) 
					{
						attrLevel = attrCount;
					}
				}
				
				// Takes the trial move back: lift the checker from where it landed and drop it on
				// where it started.
				this.copy.selectMoveSource( snapshot.toIndex );
				this.copy.selectMoveTarget( snapshot.fromIndex );
				int attr1 = 0;
				if( movesForPoint.count( ) == 1 ) 
				{
					this.moveHints[point] = attr0;
				} 
				else 
				{
					movesForPoint.copyAt( 1, snapshot );
					this.copy.selectMoveSource( snapshot.fromIndex );
					this.copy.selectMoveTarget( snapshot.toIndex );
					if( this.copy.getPhase( ) == PHASE_PICK_CHECKER ) 
					{
						// Both orders let the other die follow, so either die may start here and
						// the hint is 48 with no die. With dice 3 and 5, attr0 is 48|3 = 51, above
						// 48, so attr1 becomes 48.
						if( attr0 > (48 | 0) ) 
						{
							attr1 = (48 | 0);
						}
						else
						{
							attr1 = 48 | snapshot.die;
							if( attrLevel < 48 ) 
							{
								attrLevel = 48;
							}
						}
					} 
					else 
					{
						// If the second die is the smaller one and nothing can follow it, the
						// first move's hint stands.
						if( max != snapshot.die ) 
						{
							attr1 = attr0;
						} 
						else 
						{
							// Neither order lets the other die follow, so the larger die alone
							// gets level 32. With 3 then 5: attr0 = 16|3 = 19, and attr1 = 32|5 =
							// 37.
							if( attr0 < 48 ) 
							{
								attr1 = 32 | snapshot.die;
								if( attrLevel < 32 ) 
								{
									attrLevel = 32;
								}
							}
							else
							{
								attr1 = attr0;
							}
						}
					}
					this.copy.selectMoveSource( snapshot.toIndex );
					this.copy.selectMoveTarget( snapshot.fromIndex );
					this.moveHints[point] = attr1;
				}
			}
		}
		
		for( int point = 0; point < 25; point++ ) 
		{
			// Keeps only hints at the best level. With attrLevel 48, a point holding 37 has 37 &
			// 48 = 32, so it is cleared.
			if( (this.moveHints[point] & (16 | 32)) < attrLevel ) 
			{
				this.moveHints[point] = 0;
			}
		}
	}
	
	/**
	 * Lists into moves, one per remaining die, where the checker at absolute point from can go.
	 * The list is empty outside PICK_CHECKER or off relative points 0 to 24. Each move records its
	 * target, its die, and whether it hits a lone opposing checker.
	 */
	public void collectMoves( int from, SlotStack moves ) 
	{
		moves.clear( );
		if( this.phase != PHASE_PICK_CHECKER ) 
		{
			return;
		}
		Snapshot snapshot = new Snapshot( 0, 0, 0, false );
		int point = this.getPointIndex( from );
		if( point < 0 || point > 24 ) 
		{
			return;
		}
		int attr = 48 | 0;
		int attrVal = 0;
		// Hints apply to the first move only; later moves are limited by isLegalMove alone.
		if( this.moveStack.count( ) == 0 ) 
		{
			attr &= this.moveHints[point];
			attrVal = this.moveHints[point] & 7;
		}
		int index = 0;
		while( index < 2 ) 
		{
			if( this.dice.getRemaining( index ) != 0 && attr != 0 ) 
			{
				// A die in the hint's low bits allows only that die from this point; 0 allows
				// either.
				if( (attrVal == 0 || attrVal == this.dice.getDie( index )) && this.isLegalMove( from, index ) ) 
				{
					int next = this.getPointIndex( from ) + this.dice.getDie( index );
					// Every bear-off lands on relative 25, however far the die overshoots.
					if( next > 25 ) 
					{
						next = 25;
					}
					int toIndex = this.getAbsolutePoint( next );
					IntStack stack = this.pointStacks.get( toIndex );
					boolean hit = stack.getSize( ) == 1 && stack.peek( ) != this.turn;
					snapshot.fromIndex = from;
					snapshot.toIndex = toIndex;
					snapshot.die = this.dice.getDie( index );
					snapshot.hit = hit;
					// With doubles both dice give the same move, so it is listed only once.
					if( moves.count( ) <= 0 || this.dice.getDie( 0 ) != this.dice.getDie( 1 ) ) 
					{
						moves.push( snapshot );
					}
				}
			}
			index++;
		}
	}
	
	public SlotStack getCandidates( ) 
	{
		return this.candidates;
	}
	
	public SlotStack getMoveStack( ) 
	{
		return this.moveStack;
	}
	
	private boolean canAnyDieMove( ) 
	{
		int index = 0;
		while( index < 2 ) 
		{
			if( this.dice.getRemaining( index ) != 0 ) 
			{
				int fromPointIndex = 0;
				while( fromPointIndex < 25 ) 
				{
					if( this.isLegalMove( this.getAbsolutePoint( fromPointIndex ), index ) ) 
					{
						return true;
					}
					fromPointIndex++;
				}
			}
			index++;
		}
		return false;
	}
	
	/**
	 * Checks whether the mover's checker at absolute point from can move with die number index.
	 */
	private boolean isLegalMove( int from, int index ) 
	{
		int die = this.dice.getDie( index );
		if( this.dice.getRemaining( index ) == 0 ) 
		{
			return false;
		}
		if( !this.hasCheckerAt( from ) ) 
		{
			return false;
		}
		
		int point = this.getPointIndex( from );
		int to = point + die;
		// While any checker is on the bar (relative 0), only the bar may move, and only onto an
		// open point.
		if( this.pointStacks.get( this.getAbsolutePoint( 0 ) ).getSize( ) > 0 ) 
		{
			if( point != 0 ) 
			{
				return false;
			}
			return this.isPointOpen( this.getAbsolutePoint( to ) );
		}
		
		// Largest die still playable; at least this die.
		int maxDie = die;
		int maxDieIndex = 0;
		while( maxDieIndex < 2 ) 
		{
			if( this.dice.getRemaining( maxDieIndex ) != 0 && this.dice.getDie( maxDieIndex ) > maxDie ) 
			{
				maxDie = this.dice.getDie( maxDieIndex );
			}
			maxDieIndex++;
		}
		
		// Rearmost own checker on relative points 1 to 24; 25 when none is left.
		int minPoint = 1;
		while( minPoint < 25 ) 
		{
			if( this.hasCheckerAt( this.getAbsolutePoint( minPoint ) ) ) 
			{
				break;
			}
			minPoint++;
		}
		// When even the rearmost checker passes 24 with the largest die and neither side is
		// remote, that checker may move only with the largest die.
		if( minPoint + maxDie > 24 ) 
		{
			if( this.sides[0].kind != Side.KIND_REMOTE && this.sides[1].kind != Side.KIND_REMOTE ) 
			{
				if( point == minPoint ) 
				{
					return die == maxDie;
				}
			}
		}
		
		// Bearing off needs every checker on 19 to 24. An exact throw always works; a larger one
		// works only from the rearmost point, so with the rearmost checker on 21 a die of 6 bears
		// off from 21 but not from 22.
		if( to > 24 ) 
		{
			if( minPoint < 19 ) 
			{
				return false;
			}
			if( to == 25 ) 
			{
				return true;
			}
			return point == minPoint;
		}
		return this.isPointOpen( this.getAbsolutePoint( to ) );
	}
	
	private boolean hasCheckerAt( int point ) 
	{
		IntStack stack = this.pointStacks.get( point );
		if( stack.getSize( ) == 0 ) 
		{
			return false;
		}
		return stack.peek( ) == this.turn;
	}
	
	/**
	 * A point is open when empty, when it holds one checker of either side (a blot that can be
	 * hit), or when the mover's checker is on top.
	 */
	private boolean isPointOpen( int point ) 
	{
		IntStack stack = this.pointStacks.get( point );
		if( stack.getSize( ) <= 1 ) 
		{
			return true;
		}
		return stack.peek( ) == this.turn;
	}
	
	public int getPointIndex( int point ) 
	{
		return toPointIndex( point, this.turn );
	}
	
	public int getAbsolutePoint( int point ) 
	{
		return toAbsolutePoint( point, this.turn );
	}
	
	/**
	 * Converts an absolute point to the given side's relative number: side 1 counts from the other
	 * end, then 0 and -1 swap. For side 1, absolute 26 gives 25 - 26 = -1, which becomes 0, that
	 * side's bar.
	 */
	public static int toPointIndex( int point, int turn ) 
	{
		int value = turn == 0 ? point : 25 - point;
		if( value == 0 || value == -1 ) 
		{
			value = -(value + 1);
		}
		return value;
	}
	
	/**
	 * Reverses toPointIndex: swaps 0 and -1 first, then mirrors for side 1. Relative 0 (the bar)
	 * becomes -1 for side 0 and 26 for side 1; relative 26 is the other side's bar and relative -1
	 * the other side's borne-off stack.
	 */
	public static int toAbsolutePoint( int pointValue, int turn )
	{
		int rawPoint = pointValue;
		if( rawPoint == 0 || rawPoint == -1 ) 
		{
			rawPoint = -(rawPoint + 1);
		}
		return turn == 0 ? rawPoint : 25 - rawPoint;
	}
	
	/**
	 * Reads the layout writeState writes when extended is false. Extended data carries the two
	 * scores as ints in place of side records and has no early stop. The fields must come in
	 * writeState's order, and hints are not stored, so they are rebuilt when the phase is picking
	 * a checker.
	 */
	public void readState( DataInputStream dis, boolean extended ) throws IOException 
	{
		this.phase = dis.readInt( );
		if( extended ) 
		{
			this.sides[0].score = dis.readInt( );
			this.sides[1].score = dis.readInt( );
		} 
		else 
		{
			if( this.phase == PHASE_IDLE || this.phase == PHASE_MATCH_OVER ) 
			{
				this.phase = PHASE_IDLE;
				return;
			}
			this.sides[0].readFrom( dis );
			this.sides[1].readFrom( dis );
		}
		
		this.turn = dis.readInt( );
		this.pointStacks.readFrom( dis );
		this.dice.readState( dis );
		this.cube.readFrom( dis );
		this.matchLength = dis.readInt( );
		this.dieValue = dis.readInt( );
		
		if( this.phase == PHASE_PICK_CHECKER ) 
		{
			this.computeMoveWeights( );
		}
	}
	
	public void writeState( DataOutputStream dos ) throws IOException
	{
		dos.writeInt( this.phase );
		// In idle or match-over only the phase is written; readState's non-extended path stops at
		// the same point.
		if( this.phase == PHASE_IDLE || this.phase == PHASE_MATCH_OVER ) 
		{
			return;
		}
		this.sides[0].writeTo( dos );
		this.sides[1].writeTo( dos );
		dos.writeInt( this.turn );
		this.pointStacks.writeTo( dos );
		this.dice.writeState( dos );
		this.cube.writeTo( dos );
		dos.writeInt( this.matchLength );
		dos.writeInt( this.dieValue );
	}
}
