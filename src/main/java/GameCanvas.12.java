/*
 * Turns key codes into hero actions for the hero sprite at sprites[0]. handleKey2 dispatches on
 * the key and reads the hero's characterType, facing and comboCount target, along with getHeroType
 * and delayTimer. It probes nearby cells with isSpaceFree, sampleTile and isCellBlocked, then
 * starts a move pair through moveHero or setHeroCommand. When no probe matches, it looks up the
 * tile under the hero in tileTypes and hands off to applyAction2, which flips gate flags or marks
 * gameState items and effects. canOpenGate repeats applyAction2's gate test without changing
 * anything. The arrays and gameState start as null or unset, so they must be filled before any key
 * arrives.
 */
import javax.microedition.lcdui.Canvas;

public class GameCanvas extends Canvas implements Runnable, GameConstants {
  /**
   * Toggled between 141 and 146, the same values as the case labels of the '2' and '8' branches.
   * applyAction2 sets it to 146 for tile type 1 and to 141 for tile type 2.
   */
  int baseAnim = 141;
  public int textId = 14;
  public int stage = 1;
  public int mode;
  boolean levelDone = false;
  boolean flag = false;
  boolean moved = false;
  public int delayTimer = 0;
  boolean armed;
  public int chargeLeft = 0;
  /**
   * -99 is the value the handlers write back whenever a key produces no action. The '5' branch
   * stores the raw key code here instead.
   */
  int currentKey = -99;
  int elapsed = 0;
  int itemIndex = 0;
  /**
   * barX and barY hold the column and row of four gate cells. The hero matches cell n when its
   * column equals barX[n] and its row equals barY[n] + 4.
   */
  public int[] barX = null;
  public int[] barY = null;
  /**
   * Two entries: cells 0 and 1 share barFlags[0], and cells 2 and 3 share barFlags[1]. A value of
   * 3 means the pair is open.
   */
  public int[] barFlags = null;
  /**
   * Checked crosswise: cell 0 reads barMarks[1], cell 1 reads [0], cell 2 reads [3] and cell 3
   * reads [2]. The cell is usable only while that entry is -1.
   */
  public int[] barMarks = null;
  GameState gameState = null;
  Hud hud = null;
  Controller controller = null;
  Sprite[] sprites;
  Actor[] actors;
  boolean paused = false;
  boolean cheatMode = false;
  public int bossMaxHp;
  public int difficulty = 1;
  /**
   * Maps the value returned by getTileAt to the type code that the tile switches dispatch on.
   */
  public int[] tileTypes;
  public void handleKey2(int i)
  {
    // Any positive mode, including the 6 and 7 set by '*' and '#', blocks every key here, even
    // pause and -6.
    if(mode > 0)
      return;
    switch(i)
    {
    case 50: // '2'
    case 141:
      // In this state the key only resets baseAnim from 146 to 141 and returns. No move is
      // started.
      if(sprites[0].characterType == 0 && delayTimer == 20 || sprites[0].characterType == 6 && getHeroType() == 30)
      {
        if(baseAnim == 146)
          baseAnim = 141;
        return;
      }
      if(sprites[0].characterType == 6)
      {
        // The reach is multiplied by facing, so the probes look ahead on whichever side the hero
        // faces.
        int s_reach=3;
        if((getHeroType()==12||getHeroType()==13) && sprites[0].frameIndex==2)
        {
          moveHero(14, 15);
          break;
        }
        // The probes run from the highest offset down: free space at -12, free space at -8, tile 8
        // at -8, tile 8 at -4, free space at -4, then standing on tile 2 with tile 8 ahead at -12.
        // The first match wins.
        if(getHeroType()<=1)
        {
          if(isSpaceFree(s_reach*sprites[0].facing, -12))
          {
            moveHero(12, 13);
            getTileZ(0, 4*sprites[0].facing, -12);
            break;
          }
          if(isSpaceFree(s_reach*sprites[0].facing, -8))
          {
            // If the sprite picked by the hero's comboCount is in moveId 8 or 9 with actionState
            // 1, the key is dropped. This uses return, so none of the later probes run.
            if((sprites[sprites[0].comboCount].moveId == 8 || sprites[sprites[0].comboCount].moveId == 9) &&
               sprites[sprites[0].comboCount].actionState == 1)
              return;
            moveHero(18, 19);
            break;
          }
          if(sampleTile( 0, s_reach*sprites[0].facing, -8) == 8 && !isCellBlocked( 4*sprites[0].facing, -9))
          {
            moveHero(18, 19);
            break;
          }
          if(sampleTile( 0, s_reach*sprites[0].facing, -4) == 8 && !isCellBlocked( 4*sprites[0].facing, -5))
          {
            moveHero(16, 17);
            break;
          }
          if(isSpaceFree(s_reach*sprites[0].facing, -4))
          {
            if((sprites[sprites[0].comboCount].moveId == 8 || sprites[sprites[0].comboCount].moveId == 9) &&
               sprites[sprites[0].comboCount].actionState == 1)
              return;
            moveHero(16, 17);
            break;
          }
          if(sampleTile(0, 0, -12) == 2 && sampleTile( 0, 4*sprites[0].facing, -12) == 8 && !isCellBlocked( 4*sprites[0].facing, -13))
          {
            moveHero(12, 13);
            break;
          }
          // This fallback runs only when delayTimer is 0. It first tries the tile from
          // getTileAt(0), then getTileAt(5), and otherwise plays the default move (6,7) and clears
          // currentKey.
          if(delayTimer == 0)
          {
            // 0xffff marks "no tile here"
            if(getTileAt( 0) != 0xffff)
            {
              // The column comes from getQuarter(relX) and reaches applyAction2 as j, where j
              // picks a position nudge. For example, a tile whose tileTypes entry is 4 becomes
              // applyAction2(4, col).
              int col = getQuarter(sprites[0].relX);
              switch(tileTypes[getTileAt( 0)])
              {
              case 2: // '\002'
                applyAction2( 2, col);
                break;

              case 4: // '\004'
                applyAction2( 4, col);
                break;

              default:
                moveHero(6, 7);
                currentKey = -99;
                break;
              }
            } else
            if(getTileAt( 5) != 0xffff)
            {
              // Tiles found through getTileAt(5) always pass the fixed column 7, which
              // applyAction2 turns into movePlayer(145, 2).
              if(tileTypes[getTileAt( 5)] == 2)
                applyAction2( 2, 7);
              else
              {
                moveHero(6, 7);
                currentKey = -99;
              }
            } else
            {
              moveHero(6, 7);
              currentKey = -99;
            }
          }
        }
        break;
      }

      if(sprites[0].characterType == 7)
      {
        // Character type 7 reacts to this key only at hero types 8 and 9, and it disarms.
        if(getHeroType() == 8 || getHeroType() == 9)
        {
          setHeroCommand(16, 6, currentKey);
          armed = false;
        }
        break;
      }
      // Other character types repeat the type 6 ladder with different move pairs: (32,33), (44,45)
      // and (42,43). Climbing also adds a movePlayer correction based on getTileZ.
      int reach = 3;
      if(sprites[0].facing == 1)
        reach = 3;
      // At delayTimer 13, hero types 2 and 3 take move (34,35) before any probing happens.
      if(delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3))
      {
        moveHero(34, 35);
        break;
      }
      if(getHeroType() == 10 || getHeroType() == 11)
      {
        setHeroCommand(16, 6, currentKey);
        armed = false;
        break;
      }
      if(getHeroType() != 0 && getHeroType() != 1)
        break;
      if(isSpaceFree(reach*sprites[0].facing, -12))
      {
        moveHero(32, 33);
        // tz selects the nudge. Facing 1 with tz 1 gives movePlayer(145,2), and facing 1 with tz 2
        // gives (145,1). Facing the other way, tz 0, 3 and 2 give 142 by 4, 3 and 2. Any other tz
        // leaves the position unchanged.
        int tz = getTileZ( 0, 4*sprites[0].facing, -12);

        if(sprites[0].facing == 1)
        {
          if(tz == 1)
            movePlayer(145, 2);
          else
          if(tz == 2)
            movePlayer(145, 1);
        } else
        if(tz == 0)
          movePlayer(142, 4);
        else
        if(tz == 3)
          movePlayer(142, 3);
        else
        if(tz == 2)
          movePlayer(142, 2);
        break;
      }
      if(isSpaceFree(reach*sprites[0].facing, -8))
      {
        if((sprites[sprites[0].comboCount].moveId == 8 || sprites[sprites[0].comboCount].moveId == 9) &&
           sprites[sprites[0].comboCount].actionState == 1)
          return;
        moveHero(44, 45);
        break;
      }
      if(sampleTile( 0, reach*sprites[0].facing, -8) == 8 && !isCellBlocked( 4*sprites[0].facing, -9))
      {
        moveHero(44, 45);
        break;
      }
      if(sampleTile( 0, reach*sprites[0].facing, -4) == 8 && !isCellBlocked( 4*sprites[0].facing, -5))
      {
        moveHero(42, 43);
        break;
      }
      if(isSpaceFree(reach*sprites[0].facing, -4))
      {
        if((sprites[sprites[0].comboCount].moveId == 8 || sprites[sprites[0].comboCount].moveId == 9) &&
           sprites[sprites[0].comboCount].actionState == 1)
          return;
        moveHero(42, 43);
        break;
      } else
      if(sampleTile( 0, 0, -12) == 2 && sampleTile( 0, 4*sprites[0].facing, -12) == 8 && !isCellBlocked( 4*sprites[0].facing, -13))
      {
        moveHero(32, 33);
        // Unlike the first climb block, tz 1 on the non-1 facing side also nudges 142 by 1 here.
        int tz = getTileZ( 0, 4*sprites[0].facing, -12);

        if(sprites[0].facing == 1)
        {
          if(tz == 1)
            movePlayer(145, 2);
          else
          if(tz == 2)
            movePlayer(145, 1);
        } else
        if(tz == 0)
          movePlayer(142, 4);
        else
        if(tz == 3)
          movePlayer(142, 3);
        else
        if(tz == 2)
          movePlayer(142, 2);
        else
        if(tz == 1)
          movePlayer(142, 1);
        break;
      }
      if(delayTimer == 0)
        if(getTileAt( 0) == 0xffff)
        {
          if(getTileAt( 5) != 0xffff)
          {
            if(tileTypes[getTileAt( 5)] == 2)
              applyAction2( 2, 7);
            else
            {
              moveHero(6, 7);
              currentKey = -99;
            }
          } else
          {
            moveHero(6, 7);
            currentKey = -99;
          }
        } else
        {
          int col = getQuarter(sprites[0].relX);
          // Same dispatch as the type 6 path: tile types 2 and 4 go to applyAction2, and anything
          // else plays (6,7).
          switch(tileTypes[getTileAt( 0)])
          {
          case 2: // '\002'
            applyAction2( 2, col);
            break;

          case 4: // '\004'
            applyAction2( 4, col);
            break;

          default:
            moveHero(6, 7);
            currentKey = -99;
            break;
          }
        }
      break;

    case 52: // '4'
    case 142:
      // delayTimer 20 and the 13-with-type-2/3 state swallow horizontal keys entirely.
      if(delayTimer == 20)
        return;
      if(delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3 ))
        return;
      if(sprites[0].characterType == 0 && getHeroType() == 20)
        return;
      // This is set before any branching, so it stays true even when the key ends up starting no
      // command.
      moved = true;
      if(sprites[0].characterType == 7 || sprites[0].characterType == 6)
      {
        // Hero types up to 5 turn to facing 4 and get command (3,5) when getKeyAction is -99 or
        // matchesKeyAction(4) holds. Hero type 1 reaches (5,5) only when that test fails but
        // getKeyAction returns 4.
        if(getHeroType() <= 5 && (getKeyAction() == -99 || matchesKeyAction(4)))
        {
          sprites[0].setFacing(4);
          setHeroCommand(3, 5, currentKey);
        } else
        if(getHeroType() == 1 && getKeyAction() == 4)
          setHeroCommand(5, 5, currentKey);
        else
        if(sprites[0].characterType == 7 && getHeroType() == 8)
        {
          setHeroCommand(24, 6, currentKey);
          sprites[0].setPendingAction(24, 25);
        } else
        if(sprites[0].characterType == 7 && getHeroType() == 9)
        {
          if(sprites[0].characterType == 0)
            flag = true;
          itemIndex = 6;
          setHeroCommand(14, 6, currentKey);
        } else
        {
          currentKey = -99;
        }
        break;
      }
      // Hero types 10 and 11 are handled mirror-wise by the '6' branch: here 11 picks item 6 with
      // command 14 and 10 gets 54; under '6' the roles swap.
      if(getHeroType() == 11)
      {
        if(sprites[0].characterType == 0)
          flag = true;
        itemIndex = 6;
        setHeroCommand(14, 6, currentKey);
        break;
      }
      if(getHeroType() == 10)
      {
        setHeroCommand(54, 6, currentKey);
        break;
      }
      if(getHeroType() <= 5 && (getKeyAction() == -99 || matchesKeyAction(4)))
      {
        sprites[0].setFacing(4);
        setHeroCommand(3, 5, currentKey);
      } else
      if(getHeroType() == 1 && getKeyAction() == 4)
        setHeroCommand(5, 5, currentKey);
      else
      {
        if(sprites[0].characterType == 0 && getHeroType() == 20 || sprites[0].characterType == 6 && getHeroType() == 28)
        {
          sprites[0].setFacing(4);
          setHeroCommand(3, 5, currentKey);
          break;
        }
        currentKey = -99;
      }
      break;
    case 53: // '5'
    case 148:
      if(sprites[0].characterType == 6 || delayTimer == 20)
        return;
      if(delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3 ))
        return;
      // The chain goes from hero types 0/1 to (8,9), then from mapAction 8/9 to (10,11) while
      // armed, then from mapAction 10/11 to (12,13). Each accepted step records the key and
      // sprites[0].lastInputTime.
      if(getHeroType() == 0 || getHeroType() == 1)
      {
        moveHero(8, 9);
        currentKey = i;
        sprites[0].lastInputTime = System.currentTimeMillis();
      } else
      if(armed && (getHeroType() == mapAction( 8) || getHeroType() == mapAction( 9) ))
      {
        sprites[0].setPendingAction(10, 11);
        currentKey = i;
        sprites[0].lastInputTime = System.currentTimeMillis();
        armed = false;
      } else
      if(getHeroType() == mapAction( 10) || getHeroType() == mapAction( 11) )
      {
        sprites[0].setPendingAction(12, 13);
        currentKey = i;
        sprites[0].lastInputTime = System.currentTimeMillis();
        armed = false;
      } else
      if(getHeroType() == 4 || getHeroType() == 5)
      {
        if(sprites[0].characterType == 0)
          flag = false;
        itemIndex = 5;
        moveHero(14, 15);

        currentKey = i;
        sprites[0].lastInputTime = System.currentTimeMillis();
      } else
      if(getHeroType() == 6 || getHeroType() == 7)
      {
        sprites[0].setPendingAction(50, 51);
        currentKey = i;
        sprites[0].lastInputTime = System.currentTimeMillis();
      } else
      {
        currentKey = -99;
      }
      break;

    case 54: // '6'
    case 145:
      if(delayTimer == 20)
        return;
      if(delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3))
        return;
      if(sprites[0].characterType == 0 && getHeroType() == 21)
        return;
      moved = true;
      if(sprites[0].characterType == 7 || sprites[0].characterType == 6)
      {
        if(getHeroType() <= 5 && (getKeyAction() == -99 || matchesKeyAction(6)))
        {
          sprites[0].setFacing(6);
          setHeroCommand(2, 5, currentKey);
        } else
        if(getHeroType() == 0 && getKeyAction() == 6)
          setHeroCommand(4, 5, currentKey);
        else
        if(sprites[0].characterType == 7 && getHeroType() == 9)
        {
          setHeroCommand(24, 6, currentKey);
        } else
        if(sprites[0].characterType == 7 && getHeroType() == 8)
        {
          if(sprites[0].characterType == 0)
            flag = true;
          itemIndex = 6;
          setHeroCommand(14, 6, currentKey);
        } else
        {
          currentKey = -99;
        }
        break;
      }
      if(getHeroType() == 10)
      {
        if(sprites[0].characterType == 0)
          flag = true;
        itemIndex = 6;
        setHeroCommand(14, 6, currentKey);
        break;
      }
      if(getHeroType() == 11)
      {
        setHeroCommand(54, 6, currentKey);
        break;
      }
      // Same facing and command logic as '4', mirrored to facing 6 and commands (2,5) and (4,5).
      if(getHeroType() <= 5 && (getKeyAction() == -99 || matchesKeyAction(6)))
      {
        sprites[0].setFacing(6);
        setHeroCommand(2, 5, currentKey);
      } else
      if(getHeroType() == 0 && getKeyAction() == 6)
        setHeroCommand(4, 5, currentKey);
      else
      {
        currentKey = -99;
      }
      break;

    case 190:
      // All conditions must hold, and elapsed must be 0 or 3. Setting elapsed to 1 stops repeat
      // presses from calling writeData(4) again until elapsed returns to 0 or 3.
      if(getHeroType() <= 1 && delayTimer <= 0 && stage <= 27 && sprites[0].characterType <= 0)
        if(elapsed == 0 || elapsed == 3)
        {
          elapsed = 1;
          writeData( 4);
        }
      break;

    case -6:
      // Stages 28 and 29 and delayTimer 20 ignore this key. -7777 below runs the same reset and
      // setState(23) without any checks.
      if(delayTimer != 20 && stage != 29 && stage != 28)
      {
        gameState.resetEffects();
        setState( 23);
      }
      break;

    case -7777:
      gameState.resetEffects();
      setState( 23);
      break;

    case 48: // '0'
      if(cheatMode)
      {
        // Difficulty climbs by one up to 5. Pressing at 5 leaves it at 5, and only a value already
        // at 6 or above resets to 0. The stage is then reloaded with the new difficulty and the
        // HUD layers are redrawn.
        if(difficulty < 5)
          difficulty++;
        if(difficulty >= 6)
          difficulty = 0;
        loadStage(0, 0, difficulty);
        hud.drawHudLayers(hud.dummyGraphics, hud.bufferGraphics, 1);
      }
      break;

    case 42: // '*'
      if(stage == 29)
        return;
      if(delayTimer == 20)
        return;
      if(delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3 ))
        return;
      // The key requires sprites[0].startupFrames above 1, and it only works for hero types 0 and
      // 1.
      if(sprites[0].startupFrames <= 1)
        return;
      if(getHeroType() != 0 && getHeroType() != 1)
        return;
      if(sprites[0].characterType != 7 && mode == 0)
      {
        // From character type 6, the key switches straight back to type 0 with move (6,7). It
        // skips the hook reset and cut-in, and does not set levelDone.
        if(sprites[0].characterType == 6)
        {
          if(stage == 28)
            return;
          // The old frames are released and collected before loadSprite, so both frame sets are
          // not held at once. mode 6 then blocks handleKey2 until mode returns to 0.
          sprites[0].frames = null;
          System.gc();
          mode = 6;
          loadSprite( stage, 8, 66);
          sprites[0].setFrames(actors, 0, 0);
          moveHero(6, 7);
          sprites[0].characterType = 0;
          break;
        }
        // Stage 28 allows this switch only once textId is 123, and it then sets bossMaxHp to 30.
        if(stage == 28 && textId != 123)
          return;
        sprites[0].frames = null;
        System.gc();
        mode = 6;
        loadSprite( stage, 8, 66);
        sprites[0].setFrames(actors, 0, 0);
        moveHero(0, 1);
        gameState.resetHook();
        gameState.loadCutin();
        levelDone = true;
        if(stage == 28)
          bossMaxHp = 30;
      }
      break;

    case 35: // '#'
      if(stage == 29 && textId == 34)
        return;
      if(delayTimer == 20)
        return;
      if(delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3))
        return;
      // This mirrors '*' with mode 7 and sprite set 77. It additionally requires chargeLeft above
      // 0, and from character type 7 it switches back to type 0.
      if(chargeLeft <= 0)
        return;
      if(getHeroType() != 0 && getHeroType() != 1)
        return;
      if(sprites[0].characterType != 6 && mode == 0)
      {
        if(sprites[0].characterType == 7)
        {
          sprites[0].frames = null;
          System.gc();
          mode = 7;
          loadSprite( stage, 8, 77);
          sprites[0].setFrames(actors, 0, 0);
          moveHero(6, 7);
          sprites[0].characterType = 0;
          break;
        }
        sprites[0].frames = null;
        System.gc();
        mode = 7;
        loadSprite( stage, 8, 77);
        sprites[0].setFrames(actors, 0, 0);
        moveHero(0, 1);
        gameState.resetHook();
        gameState.loadCutin();
        levelDone = true;
      }
      break;

    case 56: // '8'
    case 146:
      // Mirror of the '2' early-out: here baseAnim moves from 141 to 146.
      if(sprites[0].characterType == 0 && delayTimer == 20 || sprites[0].characterType == 6 && getHeroType() == 30)
      {
        if(baseAnim == 141)
          baseAnim = 146;
        return;
      }
      // Neither the type 6 nor the type 7 block ends with break, so control continues into the
      // checks below after their move.
      if(sprites[0].characterType == 6)
      {
        if(getHeroType() == 12 || getHeroType() == 13)
        {
          moveHero(8, 9);
          movePlayer(146, 8);
        }

      } else
      if(sprites[0].characterType == 7 && (getHeroType() == 8 || getHeroType() == 9))
      {
        setHeroCommand(30, 6, currentKey);
        armed = false;
      }
      if(sprites[0].characterType == 0 && delayTimer == 13 && (getHeroType() == 2 || getHeroType() == 3 ))
      {
        // Sets frame range 0 to 8, starts (26,27) and nudges 146 by 8. It then nudges 142 by 1
        // when facing is 1, or 145 by 2 otherwise.
        sprites[0].setFrameRange(0, 8);
        moveHero(26, 27);
        movePlayer(146, 8);
        if(sprites[0].facing == 1)
          movePlayer(142, 1);
        else
          movePlayer(145, 2);
        break;
      }
      if(sprites[0].characterType == 0 && (getHeroType() == 16 || getHeroType() == 17))
      {
        setHeroCommand(18, 6, currentKey);
        armed = false;
        break;
      }
      if(sprites[0].characterType == 7 && (getHeroType() == 16 || getHeroType() == 17))
      {
        setHeroCommand(18, 6, currentKey);
        armed = false;
        break;
      }
      if(sprites[0].characterType == 0 && (getHeroType() == 10 || getHeroType() == 11))
      {
        setHeroCommand(52, 6, currentKey);
        break;
      }
      // Unlike '2', there is no default: tile types outside 1, 3, 46, 13, 14 and 33 start nothing.
      // Type 46 is handled as 3.
      if(delayTimer == 0)
        if(getTileAt( 0) == 0xffff)
        {
          if(getTileAt( 5) != 0xffff && tileTypes[getTileAt( 5)] == 1)
            applyAction2( 1, 7);
        } else
        {
          int col = getQuarter(sprites[0].relX);
          switch(tileTypes[getTileAt( 0)])
          {
          case 1: // '\001'
            applyAction2( 1, col);
            break;

          case 3: // '\003'
          case 46: // '.'
            applyAction2( 3, col);
            break;

          case 13: // '\r'
            applyAction2( 13, col);
            break;

          case 14: // '\016'
            applyAction2( 14, col);
            break;

          case 33: // '!'
            applyAction2( 33, col);
            break;
          }
        }
      break;
    case -7:
      // Releases the controller and pauses. This is the only key here that sets paused.
      controller.release();
      paused = true;
      break;
    }
  }

  /**
   * Read-only version of applyAction2's gate test. Example: the hero at barX[2], row barY[2]+4,
   * with barMarks[3] equal to -1, barFlags[1] equal to 0 and pendingHit 5, gives true. The same
   * case with pendingHit 4 gives false. Character type 7 always gives false.
   */
  public boolean canOpenGate()
  {
    if(sprites[0].characterType == 7)
      return false;
    int x = toCol(sprites[0].relX);
    int y = toRow(sprites[0].relY);
    if(x == barX[0] && y == barY[0] + 4)
    {
      if(barMarks[1] != -1)
        return false;
      if(barFlags[0] == 3 || gameState.pendingHit == 5)
        return true;
      else
        return false;
    }
    if(x == barX[1] && y == barY[1] + 4)
    {
      if(barMarks[0] != -1)
        return false;
      if(barFlags[0] == 3 || gameState.pendingHit == 5)
        return true;
      else
        return false;
    }
    if(x == barX[2] && y == barY[2] + 4)
    {
      if(barMarks[3] != -1)
        return false;
      if(barFlags[1] == 3 || gameState.pendingHit == 5)
        return true;
      else
        return false;
    }
    if(x == barX[3] && y == barY[3] + 4)
    {
      if(barMarks[2] != -1)
        return false;
      if(barFlags[1] == 3 || gameState.pendingHit == 5)
        return true;
      else
        return false;
    }
    return false;
  }

  /**
   * i is a tile type and j is a column from getQuarter, or 7. Each case checks its own
   * preconditions and may consume gameState.pendingHit.
   */
  public void applyAction2(int i, int j)
  {
    // The early return needs both tests. For example, character type 6 with delayTimer 3 and hero
    // type 2 passes through, but character type 0 in the same state returns.
    if(delayTimer != 0 || getHeroType() >= 6)
      if(sprites[0].characterType == 0 || getHeroType() >= 6)
        return;
    switch(i)
    {
    case 2: // '\002'
    case 1: // '\001'
    {
      if(sprites[0].characterType == 0 && getHeroType() >= 8 && getHeroType() <= 19)
        return;
      if(sprites[0].characterType == 6 && getHeroType() > 5)
        return;
      if(sprites[0].characterType == 0)
      {
        moveHero(48, 48);
      } else
      if(sprites[0].characterType == 6)
      {
        moveHero(30, 30);
      }
      // The j nudges are: 1 gives 145 by 1, 3 gives 142 by 1, 0 gives 142 by 2, and 7 gives 145 by
      // 2. Any other j, such as 2, moves nothing.
      if(i == 1)
        baseAnim = 146;
      else
        baseAnim = 141;
      if(j == 1)
        movePlayer(145, 1);
      else
      if(j == 3)
        movePlayer(142, 1);
      else
      if(j == 0)
        movePlayer(142, 2);
      else
      if(j == 7)
        movePlayer(145, 2);
      break;
    }
    case 3: // '\003'
    {
      if(getHeroType() > 1)
        return;
      if(gameState.pendingHit != 4)
        return;
      int i2 = 0;
      // Only the last two sprites are scanned. The hero's first two part coordinates are widened
      // by 20 each before the overlap test, and the target must be in moveId 11.
      for(int k2 = sprites.length - 1; k2 > sprites.length - 3; k2--)
        if(DataUtil.rectsOverlap(getPartCoord( 0,  0) - 20, getPartCoord( 1,  0) + 20, getPartCoord( 2,  0), getPartCoord( 3,  0), getPartCoord( 0, k2), getPartCoord( 1, k2), getPartCoord( 2, k2), getPartCoord( 3, k2)) && sprites[k2].moveId == 11)
        {
          i2 = k2;
          break;
        }

      // i2 stays 0 when nothing overlaps, so the case ends. A target already past actionState 0 is
      // not retriggered.
      if(i2 <= 0 || sprites[i2].actionState != 0)
        break;
      // Triggers the target and consumes pendingHit, so the same hit cannot trigger it twice.
      sprites[i2].actionState = 1;
      gameState.pendingHit = 0;
      if(sprites[0].characterType == 0)
        moveHero(30, 31);
      else
        moveHero(0, 1);
      break;
    }

    case 4: // '\004'
    {
      if(sprites[0].characterType == 7)
        return;
      if(getHeroType() > 1)
        return;
      int x = toCol(sprites[0].relX);
      int y = toRow(sprites[0].relY);
      // A blocking mark cancels the action with move (6,7). Otherwise an open pair only sets
      // facing: 1 for cells 0 and 2, -1 for cells 1 and 3. A closed pair needs pendingHit 5, which
      // opens it and is consumed.
      if(x == barX[0] && y == barY[0] + 4)
      {
        if(barMarks[1] != -1)
        {
          moveHero(6, 7);
          currentKey = -99;
          return;
        }
        if(barFlags[0] == 3)
        {
          sprites[0].facing = 1;
        } else
        {
          if(gameState.pendingHit != 5)
            return;
          // Since cells 0 and 1 share barFlags[0], opening here also lets the hero pass later from
          // cell 1 without another pendingHit.
          barFlags[0] = 3;
          sprites[0].facing = 1;
          gameState.pendingHit = 0;
        }
      } else
      if(x == barX[1] && y == barY[1] + 4)
      {
        if(barMarks[0] != -1)
        {
          moveHero(6, 7);
          currentKey = -99;
          return;
        }
        if(barFlags[0] == 3)
        {
          sprites[0].facing = -1;
        } else
        {
          if(gameState.pendingHit != 5)
            return;
          barFlags[0] = 3;
          sprites[0].facing = -1;
          gameState.pendingHit = 0;
        }
      } else
      if(x == barX[2] && y == barY[2] + 4)
      {
        if(barMarks[3] != -1)
        {
          moveHero(6, 7);
          currentKey = -99;
          return;
        }
        if(barFlags[1] == 3)
        {
          sprites[0].facing = 1;
        } else
        {
          if(gameState.pendingHit != 5)
            return;
          barFlags[1] = 3;
          sprites[0].facing = 1;
          gameState.pendingHit = 0;
        }
      } else
      if(x == barX[3] && y == barY[3] + 4)
      {
        if(barMarks[2] != -1)
        {
          moveHero(6, 7);
          currentKey = -99;
          return;
        }
        if(barFlags[1] == 3)
        {
          sprites[0].facing = -1;
        } else
        {
          if(gameState.pendingHit != 5)
            return;
          barFlags[1] = 3;
          sprites[0].facing = -1;
          gameState.pendingHit = 0;
        }
      }
      // When the hero is on none of the four cells, none of the checks above run and this move
      // still plays.
      if(sprites[0].characterType == 0)
      {
        moveHero(36, 37);
      } else
      {
        moveHero(22, 23);
      }
      break;
    }

    case 14: // '\016'
    {
      // Marks every unmarked item whose row matches and whose column equals the hero's column or
      // the one before it, so an item spans two columns. There is no break, so several items can
      // be marked in one call.
      for(int k1 = 0; k1 < gameState.itemIndex.length; k1++)
      {
        if(gameState.itemIndex[k1] != 0)
          continue;
        if(gameState.itemCols[k1] == toCol(sprites[0].relX) || gameState.itemCols[k1] + 1 == toCol(sprites[0].relX))
          if(gameState.itemRows[k1] == toRow(sprites[0].relY))
            gameState.itemIndex[k1] = 1;
      }

      break;
    }

    case 13: // '\r'
    {
      // Same marking rule as type 14, applied to the same item arrays.
      for(int l1 = 0; l1 < gameState.itemIndex.length; l1++)
      {
        if(gameState.itemIndex[l1] != 0)
          continue;
        if(gameState.itemCols[l1] == toCol(sprites[0].relX) || gameState.itemCols[l1] + 1 == toCol(sprites[0].relX))
          if(gameState.itemRows[l1] == toRow(sprites[0].relY))
            gameState.itemIndex[l1] = 1;
      }

      break;
    }

    case 33: // '!'
    {
      // Same two-column match applied to effects. A match also sets idleTimer to 33, and for
      // character types 0 and 6 it plays move (6,7).
      for(int i1 = 0; i1 < gameState.effectIndex.length; i1++)
      {
        if(gameState.effectIndex[i1] != 0)
          continue;
        if(gameState.effectX[i1] == toCol(sprites[0].relX) || gameState.effectX[i1] + 1 == toCol(sprites[0].relX))
          if(gameState.effectY[i1] == toRow(sprites[0].relY))
          {
            gameState.effectIndex[i1] = 1;
            gameState.idleTimer = 33;
            if(sprites[0].characterType == 0)
              moveHero(6, 7);
            else
            if(sprites[0].characterType == 6)
              moveHero(6, 7);
          }
      }

      break;
    }
    }
  }
}
