/**
 * Holds only compile-time constants: ints, bytes and shorts grouped by a name prefix, plus two
 * nested int tables, with no methods and no state. Every field of an interface is implicitly
 * public, static and final, so a class either implements the interface to use the bare names or
 * writes Constants.NAME. Because the values are compile-time constants, javac copies them into
 * each class that reads them, so a changed number only takes effect once every user is recompiled.
 * The groups reuse the same small numbers, so nothing stops one group's name being used where
 * another group's value is meant.
 */
public interface Constants {

	/**
	 * MODE is a gap-free run from 0 to 6. Its values coincide with STATE, ITEM and several byte
	 * groups, so a test such as mode == STATE_1 compiles and is true whenever mode holds 1.
	 */
	public final int MODE_0 = 0;
	public final int MODE_1 = 1;
	public final int MODE_2 = 2;
	public final int MODE_3 = 3;
	public final int MODE_4 = 4;
	public final int MODE_5 = 5;
	public final int	MODE_6 = 6;
	/**
	 * STATE numbers are not consecutive: 2 and 4 have no name, and STATE_5 is declared further
	 * down between STATE_26 and STATE_27. Search by value rather than by position before adding a
	 * state, so a number is not given twice.
	 */
	public final int STATE_0 = 0;
	public final int STATE_1 = 1;
	public final int	STATE_3 = 3;
	public final int	STATE_6 = 6;
	public final int	STATE_7 = 7;
	public final int	STATE_8 = 8;
	public final int	STATE_9 = 9;
	public final int	STATE_10 = 10;
	public final int	STATE_11 = 11;
	public final int	STATE_12 = 12;
	public final int	STATE_13 = 13;
	public final int	STATE_14 = 14;
	public final int	STATE_15 = 15;
	public final int	STATE_16 = 16;
	public final int	STATE_17 = 17;
	public final int	STATE_18 = 18;
	public final int	STATE_19 = 19;
	public final int	STATE_20 = 20;
	public final int	STATE_21 = 21;
	public final int	STATE_22 = 22;
	public final int	STATE_23 = 23;
	public final int	STATE_24 = 24;
	public final int	STATE_25 = 25;
	public final int	STATE_26 = 26;
	/**
	 * Declared out of numeric order, but its value 5 still falls between STATE_3 and STATE_6.
	 */
	public final int	STATE_5 = 5;
	public final int	STATE_27 = 27;
	/**
	 * AMOUNT_5 and AMOUNT_10 equal STATE_5 and STATE_10, so only the name shows which meaning a
	 * use intends.
	 */
	public final int	AMOUNT_5 = 5;
	public final int	AMOUNT_10 = 10;
	/**
	 * ITEM ids run 0 to 14 and then jump to 31, 33, 34, 35 and 37, so 15 to 30, 32 and 36 have no
	 * name here.
	 */
	public final int	ITEM_0 = 0;
	public final int	ITEM_1 = 1;
	public final int	ITEM_2 = 2;
	public final int	ITEM_3 = 3;
	public final int	ITEM_4 = 4;
	public final int	ITEM_5 = 5;
	public final int	ITEM_6 = 6;
	public final int	ITEM_7 = 7;
	public final int	ITEM_8 = 8;
	public final int	ITEM_9 = 9;
	public final int	ITEM_10 = 10;
	public final int	ITEM_11 = 11;
	public final int	ITEM_12 = 12;
	public final int	ITEM_13 = 13;
	public final int	ITEM_14 = 14;
	public final int	ITEM_31 = 31;
	public final int	ITEM_33 = 33;
	public final int	ITEM_34 = 34;
	public final int	ITEM_35 = 35;
	public final int	ITEM_37 = 37;

	/**
	 * This group and the FRAME, DIR, SPRITE, TILE, ENEMY, OBJECT, EFFECT and IMAGE groups are
	 * declared byte, so every value must stay within -128 to 127. The largest value here is
	 * SPRITE_57. Arithmetic on these constants still promotes to int, so a result stored back into
	 * a byte needs an explicit cast.
	 */
	public final byte	ANIM_0 = 0;
	public final byte	ANIM_1 = 1;
	public final byte	ANIM_2 = 2;
	public final byte	ANIM_3 = 3;
	public final byte	ANIM_4 = 4;
	public final byte	ANIM_5 = 5;
	public final byte	ANIM_6 = 6;
	public final byte ANIM_7 = 7;
	public final byte	ANIM_8 = 8;
	public final byte ANIM_9 = 9;
	public final byte	ANIM_10 = 10;
	public final byte	ANIM_11 = 11;
	public final byte	ANIM_12 = 12;
	public final byte	ANIM_13 = 13;
	public final byte	ANIM_14 = 14;
	public final byte ANIM_15 = 15;
	public final byte	ANIM_16 = 16;
	public final byte	ANIM_17 = 17;
	public final byte	ANIM_18 = 18;
	public final byte	ANIM_19 = 19;
	public final byte	ANIM_20 = 20;
	public final byte	ANIM_21 = 21;
	public final byte	ANIM_22 = 22;
	public final byte ANIM_23 = 23;
	public final byte	ANIM_24 = 24;
	public final byte ANIM_25 = 25;
	public final byte	ANIM_26 = 26;
	public final byte	ANIM_27 = 27;
	public final byte	ANIM_28 = 28;
	public final byte	ANIM_29 = 29;
	public final byte	ANIM_30 = 30;

	/**
	 * FRAME runs 0 to 31, one value further than ANIM's 0 to 30, giving 32 named frame indices.
	 */
	public final byte	FRAME_0 = 0;
	public final byte	FRAME_1 = 1;
	public final byte	FRAME_2 = 2;
	public final byte	FRAME_3 = 3;
	public final byte	FRAME_4 = 4;
	public final byte	FRAME_5 = 5;
	public final byte	FRAME_6 = 6;
	public final byte FRAME_7 = 7;
	public final byte	FRAME_8 = 8;
	public final byte FRAME_9 = 9;
	public final byte	FRAME_10 = 10;
	public final byte	FRAME_11 = 11;
	public final byte	FRAME_12 = 12;
	public final byte	FRAME_13 = 13;
	public final byte	FRAME_14 = 14;
	public final byte FRAME_15 = 15;
	public final byte	FRAME_16 = 16;
	public final byte	FRAME_17 = 17;
	public final byte	FRAME_18 = 18;
	public final byte	FRAME_19 = 19;
	public final byte	FRAME_20 = 20;
	public final byte	FRAME_21 = 21;
	public final byte	FRAME_22 = 22;
	public final byte FRAME_23 = 23;
	public final byte	FRAME_24 = 24;
	public final byte FRAME_25 = 25;
	public final byte	FRAME_26 = 26;
	public final byte	FRAME_27 = 27;
	public final byte	FRAME_28 = 28;
	public final byte	FRAME_29 = 29;
	public final byte	FRAME_30 = 30;
	public final byte FRAME_31 = 31;

	/**
	 * DIR covers eight consecutive values, 0 to 7.
	 */
	public final byte DIR_0 = 0;
	public final byte DIR_1 = 1;
	public final byte DIR_2 = 2;
	public final byte DIR_3 = 3;
	public final byte DIR_4 = 4;
	public final byte DIR_5 = 5;
	public final byte DIR_6 = 6;
	public final byte DIR_7 = 7;

	/**
	 * DIR_ALT repeats only the DIR values 2, 3, 6 and 7. Because the values are equal, DIR_ALT_2
	 * == DIR_2 is true and either name passes the same comparison.
	 */
	public final byte DIR_ALT_2 = 2;
	public final byte DIR_ALT_3 = 3;
	public final byte DIR_ALT_6 = 6;
	public final byte DIR_ALT_7 = 7;

	/**
	 * SPRITE ids 0 to 31 are consecutive. The rest are declared in blocks out of numeric order (34
	 * to 35, 32 to 33, 42 to 45, 36 to 41, then 46 to 57), and 49 has no name.
	 */
	public final byte SPRITE_0 = 0;
	public final byte SPRITE_1 = 1;
	public final byte SPRITE_2 = 2;
	public final byte SPRITE_3 = 3;
	public final byte SPRITE_4 = 4;
	public final byte SPRITE_5 = 5;
	public final byte SPRITE_6 = 6;
	public final byte SPRITE_7 = 7;
	public final byte SPRITE_8 = 8;
	public final byte SPRITE_9 = 9;
	public final byte SPRITE_10 = 10;
	public final byte SPRITE_11 = 11;
	public final byte SPRITE_12 = 12;
	public final byte SPRITE_13 = 13;
	public final byte SPRITE_14 = 14;
	public final byte SPRITE_15 = 15;
	public final byte SPRITE_16 = 16;
	public final byte SPRITE_17 = 17;
	public final byte SPRITE_18 = 18;
	public final byte SPRITE_19 = 19;
	public final byte SPRITE_20 = 20;
	public final byte SPRITE_21 = 21;
	public final byte SPRITE_22 = 22;
	public final byte SPRITE_23 = 23;
	public final byte SPRITE_24 = 24;
	public final byte SPRITE_25 = 25;
	public final byte SPRITE_26 = 26;
	public final byte SPRITE_27 = 27;
	public final byte SPRITE_28 = 28;
	public final byte SPRITE_29 = 29;
	public final byte SPRITE_30 = 30;
	public final byte SPRITE_31 = 31;

	/**
	 * Declared ahead of SPRITE_32 and SPRITE_33. Only the values matter to the compiler, not the
	 * order of declaration.
	 */
	public final byte SPRITE_34 = 34;
	public final byte SPRITE_35 = 35;

	public final byte SPRITE_32 = 32;
	public final byte SPRITE_33 = 33;

	public final byte SPRITE_42 = 42;
	public final byte SPRITE_43 = 43;
	public final byte SPRITE_44 = 44;
	public final byte SPRITE_45 = 45;

	public final byte SPRITE_36 = 36;
	public final byte SPRITE_37 = 37;
	public final byte SPRITE_38 = 38;
	public final byte SPRITE_39 = 39;
	public final byte SPRITE_40 = 40;
	public final byte SPRITE_41 = 41;

	public final byte SPRITE_46 = 46;
	public final byte SPRITE_47 = 47;
	public final byte SPRITE_48 = 48;
	public final byte SPRITE_50 = 50;
	public final byte SPRITE_51 = 51;
	public final byte SPRITE_52 = 52;
	public final byte SPRITE_53 = 53;
	public final byte SPRITE_54 = 54;
	public final byte SPRITE_55 = 55;
	public final byte SPRITE_56 = 56;
	public final byte SPRITE_57 = 57;

	/**
	 * TILE 0 to 21, ENEMY 0 to 23, OBJECT 0 to 19, EFFECT 0 to 11 and IMAGE 0 to 35 each form a
	 * gap-free run starting at 0.
	 */
	public final byte TILE_0 = 0;
	public final byte TILE_1 = 1;
	public final byte TILE_2 = 2;
	public final byte TILE_3 = 3;
	public final byte TILE_4 = 4;
	public final byte TILE_5 = 5;
	public final byte TILE_6 = 6;
	public final byte TILE_7 = 7;
	public final byte TILE_8 = 8;
	public final byte TILE_9 = 9;
	public final byte TILE_10 = 10;
	public final byte TILE_11 = 11;
	public final byte TILE_12 = 12;
	public final byte TILE_13 = 13;
	public final byte TILE_14 = 14;
	public final byte TILE_15 = 15;
	public final byte TILE_16 = 16;
	public final byte TILE_17 = 17;
	public final byte TILE_18 = 18;
	public final byte TILE_19 = 19;
	public final byte TILE_20 = 20;
	public final byte TILE_21 = 21;

	public final byte ENEMY_0 = 0;
	public final byte ENEMY_1 = 1;
	public final byte ENEMY_2 = 2;
	public final byte ENEMY_3 = 3;
	public final byte ENEMY_4 = 4;
	public final byte ENEMY_5 = 5;
	public final byte ENEMY_6 = 6;
	public final byte ENEMY_7 = 7;
	public final byte ENEMY_8 = 8;
	public final byte ENEMY_9 = 9;
	public final byte ENEMY_10 = 10;
	public final byte ENEMY_11 = 11;
	public final byte ENEMY_12 = 12;
	public final byte ENEMY_13 = 13;
	public final byte ENEMY_14 = 14;
	public final byte ENEMY_15 = 15;
	public final byte ENEMY_16 = 16;
	public final byte ENEMY_17 = 17;
	public final byte ENEMY_18 = 18;
	public final byte ENEMY_19 = 19;
	public final byte ENEMY_20 = 20;
	public final byte ENEMY_21 = 21;
	public final byte ENEMY_22 = 22;
	public final byte ENEMY_23 = 23;

	public final byte OBJECT_0 = 0;
	public final byte OBJECT_1 = 1;
	public final byte OBJECT_2 = 2;
	public final byte OBJECT_3 = 3;
	public final byte OBJECT_4 = 4;
	public final byte OBJECT_5 = 5;
	public final byte OBJECT_6 = 6;
	public final byte OBJECT_7 = 7;
	public final byte OBJECT_8 = 8;
	public final byte OBJECT_9 = 9;
	public final byte OBJECT_10 = 10;
	public final byte OBJECT_11 = 11;
	public final byte OBJECT_12 = 12;
	public final byte OBJECT_13 = 13;
	public final byte OBJECT_14 = 14;
	public final byte OBJECT_15 = 15;
	public final byte OBJECT_16 = 16;
	public final byte OBJECT_17 = 17;
	public final byte OBJECT_18 = 18;
	public final byte OBJECT_19 = 19;

	public final byte EFFECT_0 = 0;
	public final byte EFFECT_1 = 1;
	public final byte EFFECT_2 = 2;
	public final byte EFFECT_3 = 3;
	public final byte EFFECT_4 = 4;
	public final byte EFFECT_5 = 5;
	public final byte EFFECT_6 = 6;
	public final byte EFFECT_7 = 7;
	public final byte EFFECT_8 = 8;
	public final byte EFFECT_9 = 9;
	public final byte EFFECT_10 = 10;
	public final byte EFFECT_11 = 11;

	public final byte IMAGE_0 = 0;
	public final byte IMAGE_1 = 1;
	public final byte IMAGE_2 = 2;
	public final byte IMAGE_3 = 3;
	public final byte IMAGE_4 = 4;
	public final byte IMAGE_5 = 5;
	public final byte IMAGE_6 = 6;
	public final byte IMAGE_7 = 7;
	public final byte IMAGE_8 = 8;
	public final byte IMAGE_9 = 9;
	public final byte IMAGE_10 = 10;
	public final byte IMAGE_11 = 11;
	public final byte IMAGE_12 = 12;
	public final byte IMAGE_13 = 13;
	public final byte IMAGE_14 = 14;
	public final byte IMAGE_15 = 15;
	public final byte IMAGE_16 = 16;
	public final byte IMAGE_17 = 17;
	public final byte IMAGE_18 = 18;
	public final byte IMAGE_19 = 19;
	public final byte IMAGE_20 = 20;
	public final byte IMAGE_21 = 21;
	public final byte IMAGE_22 = 22;
	public final byte IMAGE_23 = 23;
	public final byte IMAGE_24 = 24;
	public final byte IMAGE_25 = 25;
	public final byte IMAGE_26 = 26;
	public final byte IMAGE_27 = 27;
	public final byte IMAGE_28 = 28;
	public final byte IMAGE_29 = 29;
	public final byte IMAGE_30 = 30;
	public final byte IMAGE_31 = 31;
	public final byte IMAGE_32 = 32;
	public final byte IMAGE_33 = 33;
	public final byte IMAGE_34 = 34;
	public final byte IMAGE_35 = 35;

	/**
	 * DELTA_NEGATIVE is the only negative byte constant here. Multiplying a step by DELTA_POSITIVE
	 * keeps its sign and multiplying by DELTA_NEGATIVE flips it, for example 4 * -1 = -4.
	 */
	public final byte DELTA_POSITIVE = 1;
	public final byte DELTA_NEGATIVE = -1;
	public final byte DELTA_2 = 2;
	public final byte DELTA_3 = 3;

	/**
	 * KEY_NUM0 to KEY_NUM9, KEY_STAR and KEY_POUND equal the MIDP Canvas key codes, which are the
	 * character codes of '0' to '9', '*' (42) and '#' (35). For example, KEY_NUM5 is 53, which is
	 * '0' + 5. The KEY_CODE names simply carry their numbers.
	 */
	public final short KEY_NUM2 = 50; 
	public final short KEY_NUM4 = 52; 
	public final short KEY_NUM5 = 53;
	public final short KEY_NUM6 = 54;
	public final short KEY_NUM8 = 56;
	public final short KEY_CODE_194 = 194;
	public final short KEY_CODE_195 = 195;

	/**
	 * KEY_NONE is 0, which no other key constant here uses, so it can mark the absence of a key
	 * without colliding with a real code.
	 */
	public final short KEY_NONE = 0;
	public final short KEY_NUM0 = 48;
	public final short KEY_NUM1 = 49;
	public final short KEY_CODE_141 = 141;
	public final short KEY_NUM3 = 51;
	public final short KEY_CODE_142 = 142;
	public final short KEY_CODE_148 = 148;
	public final short KEY_CODE_145 = 145;
	public final short KEY_NUM7 = 55;
	public final short KEY_CODE_146 = 146;
	public final short KEY_NUM9 = 57;
	public final short KEY_STAR = 42;
	public final short KEY_POUND = 35;
	/**
	 * These are the only negative key codes. As shorts they must lie within -32768 to 32767, and
	 * -7777 fits.
	 */
	public final short KEY_CODE_MINUS_6 = -6;
	public final short KEY_CODE_MINUS_7 = -7;
	public final short KEY_CODE_MINUS_7777 = -7777;
	public final short KEY_CODE_190 = 190;

	/**
	 * MENU values 0 to 9 are shorts. Comparing a short with an int widens the short, so a short
	 * and an int holding the same number compare equal.
	 */
	public final short MENU_0 = 0;
	public final short MENU_1 = 1;
	public final short MENU_2 = 2;
	public final short MENU_3 = 3;
	public final short MENU_4 = 4;
	public final short MENU_5 = 5;
	public final short MENU_6 = 6;
	public final short MENU_7 = 7;
	public final short MENU_8 = 8;
	public final short MENU_9 = 9;

	public final int CODE_99 = 99;

	/**
	 * Five outer entries. Entry 0 is an empty array, so any access such as
	 * ENEMY_ACTION_CHANCE[0][0] throws ArrayIndexOutOfBoundsException. Entries 1 to 4 each hold
	 * three rows of four ints, and every row has a 100 somewhere in its last three places. The
	 * final modifier fixes only the array reference, so the elements can still be changed at run
	 * time.
	 */
	public final int[][][] ENEMY_ACTION_CHANCE = {
		{}, {{30, 100, 0, 0}, {20, 100, 0, 0}, {30, 0, 100, 0}},
			{{30, 100, 0, 0}, {35, 100, 0, 0}, {20, 0, 100, 0}},
			{{40, 100, 0, 0}, {50, 80, 100, 0}, {70, 0, 100, 0}},
			{{50, 100, 0, 0}, {10, 60, 100, 0}, {40, 0, 100, 0}}
	};

	/**
	 * A single outer entry, so index 0 is the only valid first index. It holds three rows of six
	 * ints, each ending in 100.
	 */
	public final int[][][] BOSS_ACTION_CHANCE = {
		{{0, 0, 0, 20, 60, 100}, {10, 0, 60, 80, 0, 100}, {20, 40, 0, 0, 60, 100}}
	};
	/**
	 * SOUND is a gap-free run from 0 to 6.
	 */
	public final int SOUND_0 = 0;
	public final int SOUND_1 = 1;
	public final int SOUND_2 = 2;

	public final int SOUND_3 = 3;

	public final int SOUND_4 = 4;
	public final int SOUND_5 = 5;
	public final int SOUND_6 = 6;

	/**
	 * EVENT ids run 15 to 35, but EVENT_123 is declared between EVENT_23 and EVENT_24 with a value
	 * far outside that run.
	 */
	public final int EVENT_15 = 15;
	public final int EVENT_16 = 16;
	public final int EVENT_17 = 17;
	public final int EVENT_18 = 18;
	public final int EVENT_19 = 19;
	public final int EVENT_20 = 20;
	public final int EVENT_21 = 21;
	public final int EVENT_22 = 22;
	public final int EVENT_23 = 23;
	public final int EVENT_123 = 123;
	public final int EVENT_24 = 24;
	public final int EVENT_25 = 25;
	public final int EVENT_26 = 26;
	public final int EVENT_27 = 27;
	public final int EVENT_28 = 28;
	public final int EVENT_29 = 29;
	public final int EVENT_30 = 30;
	public final int EVENT_31 = 31;
	public final int EVENT_32 = 32;
	public final int EVENT_33 = 33;
	public final int EVENT_34 = 34;
	public final int EVENT_35 = 35;

	/**
	 * OFFSET, MARGIN, PADDING and SIZE are named after their own values. MARGIN_8 and PADDING_8
	 * are both 8, so swapping one for the other changes no number.
	 */
	public final int OFFSET_30 = 30;
	public final int OFFSET_32 = 32;
	public final int OFFSET_31 = 31;
	public final int MARGIN_8 = 8;
	public final int PADDING_8 = 8;
	public final int SIZE_66 = 66;
	public final int SIZE_77 = 77;
	public final int SIZE_22 = 22;
	public final int SIZE_24 = 24;
	public final int SIZE_20 = 20;
	public final int SIZE_12 = 12;
	public final int SIZE_36 = 36;
	/**
	 * The RESULT values are 0, 100 to 103, 999 and -99, the last declared below, and none of them
	 * repeats.
	 */
	public final int RESULT_0 = 0;
	public final int RESULT_100 = 100;
	public final int RESULT_101 = 101;
	public final int RESULT_102 = 102;
	public final int RESULT_103 = 103;
	public final int RESULT_999 = 999;

	public final int RESULT_NEGATIVE_99 = -99;
	/**
	 * LEVEL runs 0 to 4. PHASE_3 and ROUND_3 both equal 3, the same as LEVEL_3.
	 */
	public final int LEVEL_0 = 0;
	public final int LEVEL_1 = 1;
	public final int LEVEL_2 = 2;
	public final int LEVEL_3 = 3;
	public final int LEVEL_4 = 4;
	public final int PHASE_0 = 0;
	public final int PHASE_3 = 3;
	public final int ROUND_3 = 3;
}
