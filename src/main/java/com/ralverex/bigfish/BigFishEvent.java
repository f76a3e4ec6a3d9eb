/*
 * Identifies the game events that can be reported, each keyed by an integer id that callers pass
 * as a plain int. A static lookup map built once at class load lets Get turn an id back into its
 * constant. Get returns null for any id that is not listed.
 */
package com.ralverex.bigfish;

import java.util.Map;
import java.util.TreeMap;

public enum BigFishEvent
{
	// Enum Values
    MAIN_MENU_SHOWN             (10),
    RATE_MAIN_MENU_CANCELED     (11),
    OPTIONS_SHOWN               (12),
    PURCHASE_MAIN_MENU_SHOWN    (13),
    PURCHASE_MAIN_MENU_CLOSED   (14),
    GAME_COMPLETED              (15),
    GAME_HINT_REQUEST           (16),
    
    /**
     * These ids from 20 up are handled by BigFishNativeBridge.ReportEventWithID, which takes a
     * string argument. Ids 10 to 16 are handled by ReportEvent.
     */
    PURCHASE_PAYWALL_SHOWN      (20),
    PURCHASE_PAYWALL_CLOSED     (21),
    LEVEL_START                 (22),
    LEVEL_FINISHED              (23),
    MINIGAME_START              (24),
    MINIGAME_SKIPPED            (25),
    MINIGAME_FINISHED           (26),
    ACHIEVEMENT_EARNED          (27);
	
	// Private/Protected Fields
	private static Map<Integer, BigFishEvent> _mapValues = new TreeMap<Integer, BigFishEvent>();
	
	// Enum Fields
	public final int Id;
	
	// Static Initialization
	static
	{
    	// Enum constants are constructed before this static block runs, so every Id is already set
    	// when the map is filled.
    	for (BigFishEvent e : BigFishEvent.values())
    	{
    		_mapValues.put(e.Id, e);
    	}
	}
	
	// Enum Constructor 
    private BigFishEvent(int id)
    {
    	this.Id = id;
    }
	
    // Public Static Methods
    public static BigFishEvent Get(int id)
    {
    	// The int is boxed for the TreeMap lookup. An unknown id yields null.
    	return _mapValues.get(id);
    }
}
