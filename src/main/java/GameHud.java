/*
 * Holds and draws a game's heads-up display in static state: a strip of four tabs along the bottom
 * with a text summary for the selected tab, and a side panel that shows a scrolling list of icons,
 * one or two choices, or a progress gauge. bind stores the GameConfig read throughout, loadSprites
 * fills the sprite fields in numbered stages or all at once, update advances the slide, scroll,
 * arrow and gauge animations by elapsed milliseconds, and paint draws panel, strip and selected
 * tab icon from that state. Other code drives it by setting the public statics tab, cursor, mode,
 * scrollDir, place and the animation flags. bind must come before the level-dependent load stages
 * and before any update or paint, and every sprite a tab uses must be loaded before that tab is
 * painted.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Almost all state is static and shared by every instance; the instance field elapsed is the only
 * per-object state, and update and paintTab are instance methods that also work on the statics.
 */
public final class GameHud
{
    public GameHud()
    {
        int palette[] = {
            5691239, 12320455, 2801746, 1875532, 16043612, 16578228, 13937180, 11308580, 16019036, 16560812,
            14956060, 11812396, 6074084, 10277620, 1345236, 1338020
        };
    }

    /**
     * Stores the config that the paint and update paths read (money, workers, level, the hire and
     * purchase timers), puts the strip on tab 0 and clears cursor, scroll, mode and sliding
     * through reset. It must run before loadSprites stages 20 and 22, before any paint, and before
     * update can end a glow or pulse, since all of these dereference config.
     */
    static void bind(GameConfig gameConfig)
    {
        config = gameConfig;
        tab = 0;
        reset();
    }

    // Loads the sprites of one stage, or of every stage when all is set.
    public static void loadSprites(int stage, boolean all)
    {
        // Once stage 24 has set loaded, later calls do nothing except for stages 20 and 22, which
        // pick their images by config.level and so can still be run again. The early return also
        // skips the open = false at the end, so an ignored call leaves the HUD visible.
        if(loaded && stage != 22 && stage != 20)
            return;
        // Sprite.cacheDisabled stays true for the whole call and is cleared only after the last
        // stage. An exception partway through leaves it set.
        Sprite.cacheDisabled = true;
        // The null checks in this stage keep sprites that already exist, so repeating stage 0
        // rebuilds nothing; most later stages create new Sprite objects each time they run.
        if(all || stage == 0)
        {
            if(selectorIcon == null)
                selectorIcon = new Sprite(Sprite.getResource(33555441));
            if(barFrame == null)
                barFrame = new Sprite(Sprite.getResource(33555439));
            if(moneyIcon == null)
                moneyIcon = new Sprite(Sprite.getResource(33555437));
            if(workersIcon == null)
                workersIcon = new Sprite(Sprite.getResource(33555438));
        }
        // materialsIcon keeps its existing sprite like the stage 0 icons, while the two gauges
        // here are replaced on every run of this stage.
        if(all || stage == 1)
        {
            if(materialsIcon == null)
                materialsIcon = new Sprite(Sprite.getResource(33555436));
            extendGauge = new Sprite(Sprite.getResource(33555423));
            yellowGauge = new Sprite(Sprite.getResource(33555425));
        }
        if(all || stage == 2)
        {
            orangeGauge = new Sprite(Sprite.getResource(33555420));
            serveGauge = new Sprite(Sprite.getResource(33555426));
            upgradeGauge = new Sprite(Sprite.getResource(33555424));
            clearGauge = new Sprite(Sprite.getResource(33555418));
        }
        if(all || stage == 3)
        {
            new Sprite(Sprite.getResource(33555422));
            buildGauge = new Sprite(Sprite.getResource(33555419));
        }
        if(all || stage == 4)
        {
            tabIconA = new Sprite(Sprite.getResource(33555498));
            tabIconB = new Sprite(Sprite.getResource(33555481));
            tabIconC = new Sprite(Sprite.getResource(33555479));
            tabIconD = new Sprite(Sprite.getResource(33555505));
        }
        if(all || stage == 5)
            gaugeIcon = new Sprite(Sprite.getResource(33555421));
        if(all || stage == 7)
        {
            hireIcon = new Sprite(Sprite.getResource(33555412));
            purchaseIcon = new Sprite(Sprite.getResource(33555401));
        }
        if(all || stage == 8)
        {
            selectedHireIcon = new Sprite(Sprite.getResource(33555382));
            selectedPurchaseIcon = new Sprite(Sprite.getResource(33555371));
            // selectedSlots is allocated here with 14 entries and only entries 0 to 2 are filled;
            // stages 9, 10 and 11 fill the rest, so stage 8 must run before them, and running
            // stage 8 again alone leaves entries 3 to 13 null.
            selectedSlots = new Sprite[14];
            selectedSlots[0] = new Sprite(Sprite.getResource(33555376));
            selectedSlots[1] = new Sprite(Sprite.getResource(33555378));
            selectedSlots[2] = new Sprite(Sprite.getResource(33555373));
        }
        if(all || stage == 9)
        {
            // Writes into the array made by stage 8; running this stage before stage 8 has ever
            // run throws a NullPointerException.
            selectedSlots[3] = new Sprite(Sprite.getResource(33555362));
            selectedSlots[4] = new Sprite(Sprite.getResource(33555377));
            selectedSlots[5] = new Sprite(Sprite.getResource(33555372));
            selectedSlots[6] = new Sprite(Sprite.getResource(33555361));
        }
        if(all || stage == 10)
        {
            // Entries are filled out of index order across stages 9 to 11; only after all of
            // stages 8 to 11 have run are all 14 entries set, which paintPanel needs since it
            // indexes them by table values.
            selectedSlots[9] = new Sprite(Sprite.getResource(33555369));
            selectedSlots[10] = new Sprite(Sprite.getResource(33555360));
            selectedSlots[11] = new Sprite(Sprite.getResource(33555381));
            selectedSlots[7] = new Sprite(Sprite.getResource(33555380));
        }
        if(all || stage == 11)
        {
            selectedSlots[8] = new Sprite(Sprite.getResource(33555379));
            selectedSlots[12] = new Sprite(Sprite.getResource(33555375));
            selectedSlots[13] = new Sprite(Sprite.getResource(33555374));
            lockedSelectedIcon = new Sprite(Sprite.getResource(33555370));
        }
        if(all || stage == 12)
        {
            // slots is allocated with 14 entries here; stages 13, 14 and 17 fill the remaining
            // ones, so this stage must run first and a lone repeat of it leaves entries 4 to 13
            // null.
            slots = new Sprite[14];
            slots[0] = new Sprite(Sprite.getResource(33555406));
            slots[1] = new Sprite(Sprite.getResource(33555408));
            slots[2] = new Sprite(Sprite.getResource(33555403));
            slots[3] = new Sprite(Sprite.getResource(33555392));
        }
        if(all || stage == 13)
        {
            slots[4] = new Sprite(Sprite.getResource(33555407));
            slots[5] = new Sprite(Sprite.getResource(33555402));
            slots[6] = new Sprite(Sprite.getResource(33555391));
            slots[9] = new Sprite(Sprite.getResource(33555399));
        }
        if(all || stage == 14)
        {
            slots[10] = new Sprite(Sprite.getResource(33555390));
            slots[11] = new Sprite(Sprite.getResource(33555411));
            slots[12] = new Sprite(Sprite.getResource(33555405));
            slots[13] = new Sprite(Sprite.getResource(33555404));
        }
        if(all || stage == 15)
            lockedIcon = new Sprite(Sprite.getResource(33555400));
        if(all || stage == 16)
        {
            // Seven building icons, indexed by the same 0 to 6 position that paintPanel uses for
            // mode 1.
            buildingIcons = new Sprite[7];
            for(int i = 0; i < buildingIcons.length; i++)
                buildingIcons[i] = new Sprite(Sprite.getResource(i == 6 ? 33555383 : i + 33555393));
        }
        if(all || stage == 17)
        {
            // These two entries complete slots; stage 17 therefore has to follow stage 12 like
            // stages 13 and 14.
            slots[7] = new Sprite(Sprite.getResource(33555410));
            slots[8] = new Sprite(Sprite.getResource(33555409));
        }
        if(all || stage == 18)
        {
            // Selected building icons follow the same id scheme as stage 16, counted from 33555363
            // for entries 0 to 5 with entry 6 separate.
            selectedBuildingIcons = new Sprite[7];
            for(int i = 0; i < selectedBuildingIcons.length; i++)
                selectedBuildingIcons[i] = new Sprite(Sprite.getResource(i == 6 ? 33555353 : i + 33555363));
        }
        if(all || stage == 19)
        {
            // unitIcons has seven entries but only indexes 0 to 4 are ever filled here; paintPanel
            // reads at most getSlotCount entries, which is 4 or 5.
            unitIcons = new Sprite[7];
            unitIcons[0] = new Sprite(Sprite.getResource(33555384));
            unitIcons[1] = new Sprite(Sprite.getResource(33555385));
            unitIcons[2] = new Sprite(Sprite.getResource(33555386));
        }
        if(all || stage == 20)
        {
            // unitIcons is created in stage 19, so stage 19 must run before this one. This stage
            // reads config.level, so bind must have been called first.
            unitIcons[3] = new Sprite(Sprite.getResource(33555383));
            // Only levels 20, 29 and 32 get a fifth unit icon. On other levels unitIcons[4] stays null,
            // and getSlotCount returns 4 so the null entry is never reached.
            switch(config.level)
            {
            case 20: // '\024'
                unitIcons[4] = new Sprite(Sprite.getResource(33555387));
                break;

            case 29: // '\035'
                unitIcons[4] = new Sprite(Sprite.getResource(33555388));
                break;

            case 32: // ' '
                unitIcons[4] = new Sprite(Sprite.getResource(33555389));
                break;

            default:
                unitIcons[4] = null;
                break;
            }
        }
        if(all || stage == 21)
        {
            // selectedUnitIcons mirrors unitIcons: entries 0 to 3 here, entry 4 from stage 22
            // depending on the level.
            selectedUnitIcons = new Sprite[7];
            selectedUnitIcons[0] = new Sprite(Sprite.getResource(33555354));
            selectedUnitIcons[1] = new Sprite(Sprite.getResource(33555355));
            selectedUnitIcons[2] = new Sprite(Sprite.getResource(33555356));
            selectedUnitIcons[3] = new Sprite(Sprite.getResource(33555353));
        }
        if(all || stage == 22)
        {
            // This repeats the level choice of stage 20 for the selected images. selectedUnitIcons
            // must already exist from stage 21.
            switch(config.level)
            {
            case 20: // '\024'
                selectedUnitIcons[4] = new Sprite(Sprite.getResource(33555357));
                break;

            case 29: // '\035'
                selectedUnitIcons[4] = new Sprite(Sprite.getResource(33555358));
                break;

            case 32: // ' '
                selectedUnitIcons[4] = new Sprite(Sprite.getResource(33555359));
                break;

            default:
                selectedUnitIcons[4] = null;
                break;
            }
        }
        // tabs is created only while it is still null, so a later run of stage 23 keeps the
        // existing array and its first two sprites; stage 24 always replaces entries 2 and 3.
        if((all || stage == 23) && tabs == null)
        {
            tabs = new Sprite[4];
            tabs[0] = new Sprite(Sprite.getResource(33555470));
            tabs[1] = new Sprite(Sprite.getResource(33555494));
        }
        if(all || stage == 24)
        {
            tabs[2] = new Sprite(Sprite.getResource(33555485));
            tabs[3] = new Sprite(Sprite.getResource(33555486));
            // loaded is set only in this stage, so a staged load must reach stage 24 before calls
            // start being skipped; a full load with all set reaches it too.
            loaded = true;
        }
        // Every load, whether partial or full, clears open. The HUD is not drawn again until
        // something sets it back.
        open = false;
        // Restores sprite caching once all requested stages have been created.
        Sprite.cacheDisabled = false;
    }

    /**
     * Advances every HUD animation by delta milliseconds. Each timer accumulates only while its
     * flag is set, and when it reaches its length it goes back to 0 and clears its own flag, so a
     * caller starts an animation by setting the flag.
     */
    final void update(int delta)
    {
        // The slide lasts 200 ms. When it ends without open set, the slide was going out, so
        // the cursor and scroll state are reset for the next time the panel opens.
        if(sliding && (slideTime += delta) >= 200)
        {
            slideTime = 0;
            sliding = false;
            if(!open)
                reset();
        }
        if(scrolling)
        {
            // When the 500 ms are used up scrolling stops and scrollOffset is zeroed, but the
            // switch below still runs in the same call and recomputes scrollOffset from scrollTime
            // 0.
            if((scrollTime += delta) >= 500)
            {
                scrollTime = 0;
                scrolling = false;
                scrollOffset = 0;
            }
            // Direction 1 uses the negated value of direction 0; any other scrollDir leaves
            // scrollOffset as it was. paintPanel pairs these directions with where it starts
            // drawing rows, so the two must agree.
            switch(scrollDir)
            {
            case 0: // '\0'
                // rowHeight is set to 46 by paintPanel, so before the first panel paint the
                // amplitude passed here is 0.
                scrollOffset = Sprite.sineAmplitude(scrollTime, 500, 90, rowHeight);
                break;

            case 1: // '\001'
                scrollOffset = -Sprite.sineAmplitude(scrollTime, 500, 90, rowHeight);
                break;
            }
        }
        // Changing the mode or the menu item on tab 3 can shrink the list under it: a cursor at or
        // past the limit goes back to the first entry.
        if(tab == 3 && cursor >= getCursorLimit())
            cursor = 0;
        // angle is a free-running clock that the mask keeps in 0 to 1023, so it wraps every 1024
        // ms: at 1020 a delta of 10 gives 1030, which becomes 6. arc follows it with amplitude 4
        // and moves the panel arrows.
        angle += delta;
        angle &= 0x3ff;
        arc = Sprite.sineAmplitude(angle, 1023, 360, 4);
        if(flashing)
        {
            if((flashTime += delta) >= 300)
            {
                flashTime = 0;
                flashing = false;
            }
            // flashOffset lifts gaugeIcon above the round timer bar in drawBar while the flash
            // runs.
            flashOffset = Sprite.sineAmplitude(flashTime, 300, 180, 4);
        }
        // When the glow ends, config.purchasing is cleared, so tab 2 stops showing the purchase bar
        // and returns to its list.
        if(glowing)
        {
            if((glowTime += delta) >= 300)
            {
                glowTime = 0;
                glowing = false;
                config.purchasing = false;
            }
            // glowOffset lifts orangeGauge above the purchase bar in drawBar.
            glowOffset = Sprite.sineAmplitude(glowTime, 300, 180, 4);
        }
        // When the pulse ends, config.hiring is cleared, so tab 1 goes back from the hire bar to
        // its list.
        if(pulsing)
        {
            if((pulseTime += delta) >= 300)
            {
                pulseTime = 0;
                pulsing = false;
                config.hiring = false;
            }
            // pulseOffset lifts yellowGauge above the hire bar in drawBar.
            pulseOffset = Sprite.sineAmplitude(pulseTime, 300, 180, 4);
        }
        // elapsed counts time only while open and drops to 0 as soon as it stops.
        if(open)
            elapsed += delta;
        else
            elapsed = 0;
    }

    /**
     * Draws panel, tab strip and selected tab icon, in that order, so the strip covers the panel
     * where they overlap; with open and sliding both false nothing is drawn.
     */
    final void paint(Graphics g)
    {
        // Nothing at all is drawn for a frame in which GameCanvas.isHashMismatch0() returns true.
        if(GameCanvas.isHashMismatch0())
            return;
        if(sliding)
        {
            int tabShift;
            int panelShift;
            // When open is set the slide is coming in; otherwise it is going out. The panel
            // is drawn shifted left by 27 - panelShift and the tabs are pushed down by 42 -
            // tabShift. A shift of 0 hides them by those amounts, and full shift puts them in
            // place.
            if(open)
            {
                // Coming in, both shifts grow from 0 toward their full value as slideTime
                // advances, so the panel moves in from the left and the strip rises from below.
                tabShift = Sprite.growthValue(0, 42, slideTime);
                panelShift = Sprite.growthValue(0, 27, slideTime);
            } else
            {
                // Going out, both shifts fall from their full value toward 0 as slideTime goes
                // from 0 to 200, reversing the motion.
                tabShift = Sprite.lerp(42, 0, slideTime, 200);
                panelShift = Sprite.lerp(27, 0, slideTime, 200);
            }
            // A negative x offset moves the panel left; at panelShift 27 the offset is 0 and the
            // panel is in place.
            paintPanel(g, -(27 - panelShift), 0);
            paintTab(g, 42 - tabShift);
            paintTabCursor(g, 42 - tabShift);
        } else
        if(open && !sliding)
        {
            paintPanel(g, 0, 0);
            paintTab(g, 0);
            paintTabCursor(g, 0);
        }
    }

    /**
     * Draws the tab strip in the bottom 42 px: the icons of the tabs not selected, the selected
     * tab's background, then the text for that tab. offset pushes everything down by that many
     * pixels during the slide.
     */
    private void paintTab(Graphics g, int offset)
    {
        int current = tab;
        // tabs must hold four loaded sprites, since tab picks one directly; tab must stay within 0
        // to 3.
        Sprite background = tabs[current];
        int tabCount = 4;
        // Without a menu item only three tab icons are drawn. Tab 3 reads place in several
        // places, so tab must not be 3 while place is null.
        if(place == null)
            tabCount--;
        // All icon positions come from tabIconA's size, so the four tabs are spaced by its width
        // starting at x = 100: tab i sits at 100 + i * width.
        int iconWidth = tabIconA.getWidth2();
        int iconHeight = tabIconA.getHeight2() - 2;
        int iconX = 100;
        for(int i = 0; i < tabCount; i++)
        {
            // The selected tab's icon is skipped here and drawn later by paintTabCursor, so it
            // ends up in front of the background.
            if(i != tab)
            {
                Sprite icon = null;
                switch(i)
                {
                case 0: // '\0'
                    icon = tabIconA;
                    break;

                case 1: // '\001'
                    icon = tabIconB;
                    break;

                case 2: // '\002'
                    icon = tabIconC;
                    break;

                case 3: // '\003'
                    icon = tabIconD;
                    break;
                }
                // Each icon stands on the strip with its bottom 3 px overlapping it; the
                // background drawn next covers that overlap for unselected tabs, while the
                // selected icon, drawn afterwards, stays in front.
                icon.drawAt(g, iconX, Sprite.screenHeight - 42 - iconHeight + 3 + offset);
            }
            // x advances for skipped tabs as well, so every tab keeps a fixed slot however tab
            // changes.
            iconX += iconWidth;
        }

        int y = Sprite.screenHeight - 42 + offset;
        background.drawAt(g, 0, y);
        // Only the strip and icons are drawn while stringCache[1] holds a value; clearStringCache
        // brings the text back.
        if(stringCache[1] != null)
            return;
        switch(current)
        {
        case 0: // '\0'
            // Each text line sits one font height minus 3 below the last, so lines pack 3 px
            // tighter than the font height.
            y++;
            // Align 2 right-aligns the money; the income and score lines use align 0 and stay at x
            // = 1.
            drawFormattedText(g, 0, y, 570360148, config.money, 2);
            y += Sprite.fontSmall.getHeight() - 3;
            drawFormattedText(g, 1, y, 570360146, config.income, 0);
            y += Sprite.fontSmall.getHeight() - 3;
            drawFormattedText(g, 1, y, 570360147, config.score, 0);
            break;

        case 1: // '\001'
            {
                y++;
                // The hire cost belongs to the highlighted row; drawIconRow moves a money row down
                // one line, so it shares that line with nothing else drawn here.
                drawIconRow(g, moneyIcon, 1, y, config.hireCost(cursor));
                String pattern = Sprite.getString(570360151);
                String withLimit = Sprite.formatInt(pattern, config.workerCapacity);
                // The pattern is filled in two passes, first with the limit and then with the
                // current workers.
                String text = Sprite.formatInt(withLimit, config.workers);
                // Right-aligned with a 1 px margin: x = screenWidth - text width - 1.
                font.drawString(g, text, Sprite.screenWidth - font.stringWidth(text) - 1, y);
                break;
            }

        case 2: // '\002'
            y++;
            // Cost of the highlighted purchase row, checked against config.money for the marker.
            drawIconRow(g, moneyIcon, 1, y, config.purchaseCost(cursor));
            drawFormattedText(g, 1, y, 570360150, config.materials, 2);
            break;

        case 3: // '\003'
            // Tab 3 shows the text for the entity in place, chosen by its state; this and every
            // later read of place need place to be non-null.
            switch(place.state)
            {
            case 0: // '\0'
                {
                    y++;
                    String name = Sprite.getString(570360160 + place.index);
                    font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                    // The text depends on the kind of the highlighted entry, which typeIndices
                    // maps from the cursor position.
                    switch(MenuTables.typeIndices[cursor])
                    {
                    case 0: // '\0'
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360182, place.getSecondaryStat(0), 2);
                        break;

                    case 1: // '\001'
                        // At or beyond the top level nothing past the name is drawn, since the
                        // upgrade tables are indexed by place.level.
                        if(place.level >= place.getMaxLevel())
                            break;
                        // The materials row lands two lines below y and the workers row one line
                        // below, as drawIconRow offsets them, so both can be given the same y.
                        drawIconRow(g, materialsIcon, 1, y, MenuTables.upgradeMaterials[place.index][place.level]);
                        drawIconRow(g, workersIcon, 1, y, MenuTables.upgradeWorkers[place.index][place.level]);
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360185, place.getPrimaryStat(1), 2);
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360184, place.getSecondaryStat(1), 2);
                        break;

                    case 2: // '\002'
                        drawIconRow(g, materialsIcon, 1, y, place.getUpgradeMaterials());
                        drawIconRow(g, workersIcon, 1, y, place.getUpgradeWorkers());
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360182, place.getSecondaryStat(0), 2);
                        break;

                    case 3: // '\003'
                        drawIconRow(g, workersIcon, 1, y, MenuTables.buildingClearWorkers[place.index]);
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360182, place.getSecondaryStat(0), 2);
                        break;

                    case 4: // '\004'
                        // The cost row for this kind appears only once config.level has reached
                        // Sprite.orderUnlockLevel(4); the two stat lines are drawn either way.
                        if(Sprite.orderUnlockLevel(4) <= config.level)
                            drawIconRow(g, workersIcon, 1, y, MenuTables.extendWorkers[place.index]);
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360182, place.getSecondaryStat(0), 2);
                        break;

                    case 5: // '\005'
                        // Same unlock rule as kind 4, here with orderUnlockLevel(5) and a money
                        // cost.
                        if(Sprite.orderUnlockLevel(5) <= config.level)
                            drawIconRow(g, moneyIcon, 1, y, MenuTables.insuranceCosts[place.index]);
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360182, place.getSecondaryStat(0), 2);
                        break;
                    }
                    break;
                }

            case 1: // '\001'
                {
                    y++;
                    // The workers row is drawn for every index except 1; for index 1 it appears
                    // only when the side entry under the cursor is 3.
                    if(place.index != 1 || MenuTables.sideIds[cursor] == 3)
                        drawIconRow(g, workersIcon, 1, y, MenuTables.unitClearWorkers[place.index]);
                    // mapVariant turns the level and place index into a unit type, used as the
                    // index into the unit tables.
                    byte unitType = Sprite.mapVariant(config.level, place.index);
                    String name = Sprite.getString(MenuTables.unitNameIds[unitType]);
                    font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                    break;
                }

            case 2: // '\002'
                {
                    y++;
                    // mode chooses which list tab 3 offers in this state: 0 the default list, 1
                    // buildings, 2 units.
                    switch(mode)
                    {
                    case 0: // '\0'
                        {
                            String name = Sprite.getString(570360218);
                            font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                            y += font.getHeight() - 3;
                            drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                            break;
                        }

                    case 1: // '\001'
                        {
                            // Cursor 6 is the last of the seven building entries, and it shows the
                            // same text and stat as mode 0 instead of a building's costs.
                            if(cursor == 6)
                            {
                                String name = Sprite.getString(570360218);
                                font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                                y += font.getHeight() - 3;
                                drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                                break;
                            }
                            // Every building table here is indexed directly by cursor, so cursor
                            // must be 0 to 5 at this point.
                            drawIconRow(g, materialsIcon, 1, y, MenuTables.buildingMaterials[cursor]);
                            drawIconRow(g, workersIcon, 1, y, MenuTables.buildingWorkers[cursor]);
                            String name = Sprite.getString(570360160 + cursor);
                            font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                            y += font.getHeight() - 3;
                            // Level-0 income and score for the highlighted building, read from the
                            // tables rather than from place.
                            drawFormattedText(g, 0, y, 570360183, MenuTables.buildingIncomes[cursor][0], 2);
                            y += font.getHeight() - 3;
                            drawFormattedText(g, 0, y, 570360182, MenuTables.buildingScores[cursor][0], 2);
                            break;
                        }

                    case 2: // '\002'
                        {
                            // Cursor 3 in the unit list shows the same text and stat as mode 0
                            // instead of a unit's costs.
                            if(cursor == 3)
                            {
                                String name = Sprite.getString(570360218);
                                font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                                y += font.getHeight() - 3;
                                drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                                break;
                            }
                            byte unitType = Sprite.mapVariant(config.level, cursor);
                            drawIconRow(g, materialsIcon, 1, y, MenuTables.unitMaterials[unitType]);
                            drawIconRow(g, workersIcon, 1, y, MenuTables.unitWorkers[unitType]);
                            String name = Sprite.getString(MenuTables.unitNameIds[unitType]);
                            font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                            int value = MenuTables.unitValues[unitType];
                            // With place.bonus the shown value is scaled by 120/100 through
                            // Sprite.percentOfRounded; the tables keep the unscaled value.
                            if(place.bonus)
                                value = Sprite.percentOfRounded(value, 120, 100);
                            y += font.getHeight() - 3;
                            drawFormattedText(g, 0, y, 570360183, value, 2);
                            break;
                        }
                    }
                    break;
                }

            case 3: // '\003'
                {
                    y++;
                    String name;
                    if(place.category == 0)
                        name = Sprite.getString(570360218);
                    else
                        name = Sprite.getString(570360160 + place.index);
                    font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                    String caption = Sprite.getString(570360242);
                    font.drawString(g, caption, 1, y);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                    if(place.category != 0)
                    {
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360182, place.getSecondaryStat(0), 2);
                    }
                    break;
                }

            case 4: // '\004'
                {
                    y++;
                    String name;
                    if(place.category == 0)
                        name = Sprite.getString(570360218);
                    else
                        name = Sprite.getString(570360160 + place.index);
                    font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                    // Align 1 forces x to 1, so this value is drawn on the name's line, at the
                    // left edge.
                    drawFormattedText(g, 0, y, 570360248, place.getPrimaryStat(0), 1);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360182, place.getSecondaryStat(0), 2);
                    break;
                }

            case 5: // '\005'
                {
                    y++;
                    String name;
                    if(place.category == 0)
                        name = Sprite.getString(570360218);
                    else
                        name = Sprite.getString(570360160 + place.index);
                    font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                    String caption;
                    if(place.category == 0)
                    {
                        caption = Sprite.getString(570360230);
                    } else
                    {
                        caption = Sprite.getString(570360228);
                    }
                    font.drawString(g, caption, 1, y);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                    if(place.category != 0)
                    {
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360182, place.getSecondaryStat(0), 2);
                    }
                    break;
                }

            case 6: // '\006'
                {
                    y++;
                    // row keeps the name line so the cost rows drawn at the end line up with it
                    // rather than with the stat lines.
                    int row = y;
                    String name = Sprite.getString(570360160 + place.index);
                    font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                    String caption = Sprite.getString(570360244);
                    font.drawString(g, caption, 1, y);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360182, place.getSecondaryStat(0), 2);
                    // The worker and material costs are only shown for the pair slot whose icon is 2.
                    // Other slots show the workers clearing it takes.
                    if(MenuTables.shortIds[cursor] == 2)
                    {
                        drawIconRow(g, workersIcon, 1, row, place.getUpgradeWorkers());
                        drawIconRow(g, materialsIcon, 1, row, place.getUpgradeMaterials());
                    } else
                    {
                        drawIconRow(g, workersIcon, 1, row, MenuTables.buildingClearWorkers[place.index]);
                    }
                    break;
                }

            case 7: // '\007'
                {
                    y++;
                    int row = y;
                    String name = Sprite.getString(570360160 + place.index);
                    font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                    String caption = Sprite.getString(570360245);
                    font.drawString(g, caption, 1, y);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360182, place.getSecondaryStat(0), 2);
                    // The money row for restoreCost goes one line below row, like every money row.
                    drawIconRow(g, moneyIcon, 1, row, place.restoreCost);
                    break;
                }

            case 8: // '\b'
                {
                    y++;
                    String name = Sprite.getString(570360160 + place.index);
                    font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                    String caption = Sprite.getString(570360189);
                    font.drawString(g, caption, 1, y);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360182, place.getSecondaryStat(0), 2);
                    break;
                }

            case 9: // '\t'
                {
                    y++;
                    String name = Sprite.getString(570360160 + place.index);
                    font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                    String caption = Sprite.getString(570360191);
                    font.drawString(g, caption, 1, y);
                    y += font.getHeight() - 3;
                    // State 9 reads the stats with argument 1 and texts 570360185 and 570360184,
                    // the same pair the upgrade entry of state 0 uses.
                    drawFormattedText(g, 0, y, 570360185, place.getPrimaryStat(1), 2);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360184, place.getSecondaryStat(1), 2);
                    break;
                }

            case 10: // '\n'
                {
                    y++;
                    String name;
                    // Category 2 names the unit for this level. Others use the item's own name.
                    if(place.category == 2)
                        name = Sprite.getString(MenuTables.unitNameIds[Sprite.mapVariant(config.level, place.index)]);
                    else
                        name = Sprite.getString(570360160 + place.index);
                    font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                    String caption = Sprite.getString(570360217);
                    font.drawString(g, caption, 1, y);
                    // Category 1 reads the stats tables by index. Others show only the unit
                    // value, one line down, with the 120/100 bonus when set.
                    if(place.category == 1)
                    {
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360183, MenuTables.buildingIncomes[place.index][0], 2);
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360182, MenuTables.buildingScores[place.index][0], 2);
                    } else
                    {
                        int value = MenuTables.unitValues[Sprite.mapVariant(config.level, place.index)];
                        if(place.bonus)
                            value = Sprite.percentOfRounded(value, 120, 100);
                        // Only one stat line is drawn here, one line below the name, without
                        // moving y.
                        drawFormattedText(g, 0, y + (font.getHeight() - 3), 570360183, value, 2);
                    }
                    break;
                }

            case 11: // '\013'
                {
                    y++;
                    String name;
                    if(place.category == 2)
                        name = Sprite.getString(MenuTables.unitNameIds[Sprite.mapVariant(config.level, place.index)]);
                    else
                        name = Sprite.getString(570360160 + place.index);
                    font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                    String caption = Sprite.getString(570360188);
                    font.drawString(g, caption, 1, y);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                    // Category 2 shows a single stat line; other categories also get the secondary
                    // stat.
                    if(place.category != 2)
                    {
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360182, place.getSecondaryStat(0), 2);
                    }
                    break;
                }

            case 12: // '\f'
                {
                    y++;
                    String name = Sprite.getString(570360160 + place.index);
                    font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                    String caption = Sprite.getString(570360190);
                    font.drawString(g, caption, 1, y);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360182, place.getSecondaryStat(0), 2);
                    break;
                }

            case 13: // '\r'
                {
                    y++;
                    String name;
                    if(place.category == 0)
                        name = Sprite.getString(570360218);
                    else
                        name = Sprite.getString(570360160 + place.index);
                    font.drawString(g, name, Sprite.screenWidth - font.stringWidth(name) - 1, y);
                    // saleValue is drawn at the left edge of the name line, since align 1 sets x
                    // to 1.
                    drawFormattedText(g, 0, y, 570360240, place.saleValue, 1);
                    y += font.getHeight() - 3;
                    drawFormattedText(g, 0, y, 570360183, place.getPrimaryStat(0), 2);
                    if(place.category != 0)
                    {
                        y += font.getHeight() - 3;
                        drawFormattedText(g, 0, y, 570360182, place.getSecondaryStat(0), 2);
                    }
                    break;
                }
            }
            break;
        }
    }

    /**
     * Redraws the selected tab's icon in front of the strip, at 100 + tab * width, the slot
     * paintTab leaves empty for it. tab must be 0 to 3, otherwise icon stays null.
     */
    private static void paintTabCursor(Graphics g, int offset)
    {
        int current = tab;
        Sprite icon = null;
        switch(current)
        {
        case 0: // '\0'
            icon = tabIconA;
            break;

        case 1: // '\001'
            icon = tabIconB;
            break;

        case 2: // '\002'
            icon = tabIconC;
            break;

        case 3: // '\003'
            icon = tabIconD;
            break;
        }
        // The height comes from the selected icon itself, so its bottom always overlaps the strip
        // by 3 px; the width step comes from tabIconD.
        int iconHeight = icon.getHeight2();
        int iconWidth = tabIconD.getWidth2();
        icon.drawAt(g, 100 + current * iconWidth, Sprite.screenHeight - 42 - iconHeight + 3 + offset);
    }

    /**
     * Fills textId's pattern with value and draws it. Align 0 keeps the given x, 1 moves it to the
     * left edge at 1, and 2 right-aligns it with a 1 px margin; any other align keeps x.
     */
    private static void drawFormattedText(Graphics g, int x, int y, int textId, int value, int align)
    {
        StringBuffer number = new StringBuffer();
        String pattern = Sprite.getString(textId);
        Sprite.appendFormattedNumber(value, number);
        // The number replaces the first "%s" in the pattern, in the form
        // Sprite.appendFormattedNumber writes it.
        String text = Sprite.replaceFirst(pattern, "%s", number.toString());
        switch(align)
        {
        default:
            break;

        case 1: // '\001'
            x = 1;
            break;

        case 2: // '\002'
            x = Sprite.screenWidth - Sprite.fontSmall.stringWidth(text) - 1;
            break;
        }
        font.drawString(g, text, x, y);
    }

    /**
     * Draws selectorIcon 3 px below y at x, then value formatted into text 570360219, 2 px to the
     * right of the icon, at the original y. paintPanel uses it for the value under each list icon.
     */
    private static void drawCaption(Graphics g, int x, int y, int value)
    {
        int textY = y;
        y += 3;
        selectorIcon.drawAt(g, x, y);
        int textX = x + (selectorIcon.getWidth2() + 2);
        String pattern = Sprite.getString(570360219);
        String text = Sprite.formatInt(pattern, value);
        font.drawString(g, text, textX, textY);
    }

    // Draws a cost row: an affordability marker, the resource icon and the cost.
    private static void drawIconRow(Graphics g, Sprite icon, int x, int y, int cost)
    {
        // The row is laid out from fixed x positions: marker at 3, icon at 11, selectorIcon 1 px
        // past the icon, and the text 2 px past the selector. With an icon 10 px wide the selector
        // sits at 22.
        int textY = y;
        int iconY = y + 3;
        int iconWidth = icon.getWidth2();
        // marker stays null unless icon is materialsIcon, workersIcon or moneyIcon, so only those three
        // may be passed in. Icons are matched by reference, not by content.
        Sprite marker = null;
        int labelId = 0;
        if(icon == materialsIcon)
        {
            // The shift binds more loosely than the subtraction, so this adds (height - 3) * 2,
            // two text lines; a font 11 px high moves the row down 16 px.
            iconY += font.getHeight() - 3 << 1;
            textY += font.getHeight() - 3 << 1;
            labelId = 570360236;
            // The marker compares what the config holds with cost: enough shows
            // GameCanvas.metMark, too little GameCanvas.unmetMark.
            if(config.materials >= cost)
                marker = GameCanvas.metMark;
            else
                marker = GameCanvas.unmetMark;
        } else
        if(icon == workersIcon)
        {
            // Workers rows go one line down and materials rows two, so the two can be drawn from
            // the same y without overlapping.
            iconY += font.getHeight() - 3;
            textY += font.getHeight() - 3;
            labelId = 570360236;
            if(config.workers >= cost)
                marker = GameCanvas.metMark;
            else
                marker = GameCanvas.unmetMark;
        } else
        if(icon == moneyIcon)
        {
            iconY += font.getHeight() - 3;
            textY += font.getHeight() - 3;
            labelId = 570360237;
            if(config.money >= cost)
                marker = GameCanvas.metMark;
            else
                marker = GameCanvas.unmetMark;
        }
        marker.drawAt(g, 3, iconY);
        icon.drawAt(g, 11, iconY);
        int selectorX = 11 + (iconWidth + 1);
        // The selector sits 1 px lower than the marker and icon.
        iconY++;
        selectorIcon.drawAt(g, selectorX, iconY);
        drawFormattedText(g, selectorX + (selectorIcon.getWidth2() + 2), textY, labelId, cost, 0);
    }

    /**
     * tab and open are left as they are. Only cursor, scroll, mode and sliding state are
     * cleared.
     */
    static void reset()
    {
        cursor = 0;
        scrollTime = 0;
        scrollOffset = 0;
        scrolling = false;
        mode = 0;
        // Clearing sliding stops any slide at once, without the end step in update that would
        // otherwise call reset.
        sliding = false;
    }

    /**
     * Draws the side panel for the current tab: up to four list rows around the cursor, one or two
     * choice icons, or a progress gauge, then two arrows. offsetX moves it sideways during the
     * slide, offsetY is not read.
     */
    private static void paintPanel(Graphics g, int offsetX, int offsetY)
    {
        boolean showArrows = true;
        int current = tab;
        // Tab 3 with an item in state 3 has no panel. The method returns before the clip reset and the
        // arrows, so neither is drawn.
        if(current == 3 && place.state == 3)
            return;
        // The panel x depends on the menu background height, and the arrows are placed from it as
        // well.
        int panelX = 27 - CarouselMenu.background.getHeight2();
        // The panel background covers y 70 with 140 passed as the height, the same band the clip
        // rectangle below limits list rows to.
        CarouselMenu.paintPanel(g, panelX, 70, offsetX, 140);
        // rowHeight is fixed at 46 here and is also read by update for the scroll amplitude.
        rowHeight = 46;
        int rowY = 70;
        // Still, first is one step before the cursor, so with rows at y 70, 116 and 162 the cursor
        // lands in the middle row. Scroll direction 0 starts one row higher at 70 - 46 = 24 so the
        // row coming in is already drawn; direction 1 starts two steps back from the cursor.
        byte first = 0;
        if(scrolling)
        {
            switch(scrollDir)
            {
            case 0: // '\0'
                rowY = 70 - rowHeight;
                first = wrapIndex(current, cursor, 1);
                break;

            case 1: // '\001'
                first = wrapIndex(current, cursor, 2);
                break;
            }
        } else
        {
            first = wrapIndex(current, cursor, 1);
        }
        // All panel icons share this x, 12 px inside the panel and following the slide offset.
        int iconX = panelX + offsetX + 12;
        switch(current)
        {
        case 0: // '\0'
            // Tab 0 always shows the round timer against a fixed maximum of 15000 and has no scroll
            // arrows.
            drawBar(g, 0, 70, offsetX, config.roundTimer, 15000, 0xff00, gaugeIcon);
            showArrows = false;
            break;

        case 1: // '\001'
            if(config.hiring)
            {
                drawBar(g, 0, 70, offsetX, config.hireTime, config.hireTimeTotal, 0xffff00, yellowGauge);
                showArrows = false;
                break;
            }
            g.setClip(0, 70, Sprite.screenWidth, 140);
            // Four rows are drawn, although only three 46 px rows fit the 140 px clip; the fourth
            // covers the gap while scrolling. With count 3 and cursor 0, first is 2, so position runs 2,
            // 3, 4, 5. That gives slots 2, 0, 1, 2, and the selected slot lands in the middle row.
            for(int position = first; position < first + 3 + 1; position++)
            {
                Sprite icon;
                // A row is highlighted when its position, wrapped to the three entries, equals the
                // cursor.
                if(position % 3 == cursor)
                    icon = selectedHireIcon;
                else
                    icon = hireIcon;
                int iconWidth = icon.getWidth2();
                int iconHeight = icon.getHeight2();
                icon.drawAt(g, iconX, scrollOffset + rowY + (rowHeight >> 1) - (iconHeight >> 1));
                // The caption sits 13 px before the icon's right edge, 9 px above its bottom, and
                // shows the table value for the row's entry.
                drawCaption(g, iconX + iconWidth - 13, scrollOffset + rowY + (rowHeight >> 1) + (iconHeight >> 1) - 9, MenuTables.stages[position % 3]);
                rowY += rowHeight;
            }

            break;

        case 2: // '\002'
            if(config.purchasing)
            {
                drawBar(g, 0, 70, offsetX, config.purchaseTime, config.purchaseTimeTotal, 0xffff00, orangeGauge);
                showArrows = false;
                break;
            }
            g.setClip(0, 70, Sprite.screenWidth, 140);
            for(int position = first; position < first + 3 + 1; position++)
            {
                Sprite icon;
                // Purchase rows wrap over six entries, matching the tab 2 count in wrapIndex and
                // getCursorLimit.
                if(position % 6 == cursor)
                    icon = selectedPurchaseIcon;
                else
                    icon = purchaseIcon;
                int iconWidth = icon.getWidth2();
                int iconHeight = icon.getHeight2();
                icon.drawAt(g, iconX, scrollOffset + rowY + (rowHeight >> 1) - (iconHeight >> 1));
                // The caption value comes from MenuTables.delays for each of the six entries.
                drawCaption(g, iconX + iconWidth - 13, scrollOffset + rowY + (rowHeight >> 1) + (iconHeight >> 1) - 9, MenuTables.delays[position % 6]);
                rowY += rowHeight;
            }

            break;

        case 3: // '\003'
            switch(place.state)
            {
            case 0: // '\0'
                g.setClip(0, 70, Sprite.screenWidth, 140);
                for(int position = first; position < first + 3 + 1; position++)
                {
                    // slot wraps the position over the typeIndices table and kind picks both the
                    // icon and the unlock check.
                    int slot = position % MenuTables.typeIndices.length;
                    int kind = MenuTables.typeIndices[slot];
                    Sprite icon;
                    if(slot == cursor)
                    {
                        // An entry whose Sprite.orderUnlockLevel is above config.level is drawn
                        // with the locked icons, highlighted or not.
                        if(Sprite.orderUnlockLevel(kind) > config.level)
                            icon = lockedSelectedIcon;
                        else
                            icon = selectedSlots[kind];
                    } else
                    if(Sprite.orderUnlockLevel(kind) > config.level)
                        icon = lockedIcon;
                    else
                        icon = slots[kind];
                    int iconHeight = icon.getHeight2();
                    icon.drawAt(g, iconX, scrollOffset + rowY + (rowHeight >> 1) - (iconHeight >> 1));
                    rowY += rowHeight;
                }

                break;

            case 1: // '\001'
                {
                    showArrows = false;
                    // Index 1 shows two choices, stacked from half a row down and without
                    // scrollOffset; other indexes show one icon.
                    if(place.index == 1)
                    {
                        int choiceY = rowY + (rowHeight >> 1);
                        for(int i = 0; i < 2; i++)
                        {
                            int slot = i % 2;
                            int iconIndex;
                            // place.switchedOn selects which table gives the two icon indexes.
                            if(place.switchedOn)
                                iconIndex = MenuTables.extraSideIds[slot];
                            else
                                iconIndex = MenuTables.sideIds[slot];
                            Sprite icon;
                            if(slot == cursor)
                            {
                                // Entry 12 is drawn locked while config.level is below
                                // Sprite.orderUnlockLevel(12); other entries never are in this
                                // state.
                                if(iconIndex == 12 && config.level < Sprite.orderUnlockLevel(12))
                                    icon = lockedSelectedIcon;
                                else
                                    icon = selectedSlots[iconIndex];
                            } else
                            if(iconIndex == 12 && config.level < Sprite.orderUnlockLevel(12))
                                icon = lockedIcon;
                            else
                                icon = slots[iconIndex];
                            int iconHeight = icon.getHeight2();
                            icon.drawAt(g, iconX, choiceY + (rowHeight >> 1) - (iconHeight >> 1) + 4);
                            choiceY += rowHeight;
                        }

                        break;
                    }
                    g.setClip(0, 70, Sprite.screenWidth, 140);
                    // The single icon is centred in the second row: without scrolling that row
                    // starts at 70 + 46 = 116 and its centre is 139.
                    int singleY = rowY + rowHeight;
                    int iconHeight = selectedSlots[3].getHeight2();
                    selectedSlots[3].drawAt(g, iconX, scrollOffset + singleY + (rowHeight >> 1) - (iconHeight >> 1));
                    break;
                }

            case 2: // '\002'
                g.setClip(0, 70, Sprite.screenWidth, 140);
                switch(mode)
                {
                case 0: // '\0'
                    for(int position = first; position < first + 3 + 1; position++)
                    {
                        // The default list wraps at defaultTypes for this state, and bonusIds maps
                        // each entry to its icon.
                        int slot = position % MenuTables.defaultTypes[place.state];
                        int iconIndex = MenuTables.bonusIds[slot];
                        Sprite icon;
                        if(slot == cursor)
                            icon = selectedSlots[iconIndex];
                        else
                            icon = slots[iconIndex];
                        int iconHeight = icon.getHeight2();
                        icon.drawAt(g, iconX, scrollOffset + rowY + (rowHeight >> 1) - (iconHeight >> 1));
                        rowY += rowHeight;
                    }

                    break;

                case 1: // '\001'
                    for(int position = first; position < first + 3 + 1; position++)
                    {
                        Sprite icon;
                        if(position % 7 == cursor)
                        {
                            // In easy mode, buildings and units are never shown as locked.
                            if(MenuTables.buildingUnlockLevels[cursor] > config.level && !GameCanvas.secondCampaign)
                                icon = lockedSelectedIcon;
                            else
                                icon = selectedBuildingIcons[cursor];
                        } else
                        if(MenuTables.buildingUnlockLevels[position % 7] > config.level && !GameCanvas.secondCampaign)
                            icon = lockedIcon;
                        else
                            icon = buildingIcons[position % 7];
                        int iconHeight = icon.getHeight2();
                        icon.drawAt(g, iconX, scrollOffset + rowY + (rowHeight >> 1) - (iconHeight >> 1));
                        rowY += rowHeight;
                    }

                    break;

                case 2: // '\002'
                    for(int position = first; position < first + 3 + 1; position++)
                    {
                        // Unit rows wrap at getSlotCount, 4 or 5, so the list length follows the
                        // same level rule that decides whether the fifth unit icon was loaded.
                        int slot = position % getSlotCount();
                        Sprite icon;
                        if(slot == cursor)
                        {
                            if(MenuTables.unitUnlockLevels[cursor] > config.level && !GameCanvas.secondCampaign)
                                icon = lockedSelectedIcon;
                            else
                                icon = selectedUnitIcons[cursor];
                        } else
                        if(MenuTables.unitUnlockLevels[slot] > config.level && !GameCanvas.secondCampaign)
                            icon = lockedIcon;
                        else
                            icon = unitIcons[slot];
                        int iconHeight = icon.getHeight2();
                        icon.drawAt(g, iconX, scrollOffset + rowY + (rowHeight >> 1) - (iconHeight >> 1));
                        rowY += rowHeight;
                    }

                    break;
                }
                break;

            case 4: // '\004'
                {
                    showArrows = false;
                    int singleY = rowY + rowHeight;
                    int iconHeight = selectedSlots[6].getHeight2();
                    selectedSlots[6].drawAt(g, iconX, scrollOffset + singleY + (rowHeight >> 1) - (iconHeight >> 1));
                    break;
                }

            case 5: // '\005'
                {
                    showArrows = false;
                    int singleY = rowY + rowHeight;
                    int iconHeight = selectedSlots[11].getHeight2();
                    selectedSlots[11].drawAt(g, iconX, scrollOffset + singleY + (rowHeight >> 1) - (iconHeight >> 1));
                    break;
                }

            case 6: // '\006'
                {
                    showArrows = false;
                    // Two choices from shortIds, stacked from half a row down; like the other pair
                    // lists these rows do not set a clip.
                    int pairY = rowY + (rowHeight >> 1);
                    for(int i = 0; i < 2; i++)
                    {
                        int slot = i % MenuTables.defaultTypes[place.state];
                        int iconIndex = MenuTables.shortIds[slot];
                        Sprite icon;
                        if(slot == cursor)
                            icon = selectedSlots[iconIndex];
                        else
                            icon = slots[iconIndex];
                        int iconHeight = icon.getHeight2();
                        icon.drawAt(g, iconX, scrollOffset + pairY + (rowHeight >> 1) - (iconHeight >> 1));
                        pairY += rowHeight;
                    }

                    break;
                }

            case 7: // '\007'
                {
                    g.setClip(0, 70, Sprite.screenWidth, 140);
                    showArrows = false;
                    int singleY = rowY + rowHeight;
                    int iconHeight = selectedSlots[6].getHeight2();
                    selectedSlots[6].drawAt(g, iconX, scrollOffset + singleY + (rowHeight >> 1) - (iconHeight >> 1));
                    break;
                }

            case 8: // '\b'
                // States 8 to 12 show the same gauge, filled from place.progress out of
                // place.progressMax; only the icon above it differs.
                drawBar(g, 0, 70, offsetX, place.progress, place.progressMax, 0xffff00, serveGauge);
                showArrows = false;
                break;

            case 9: // '\t'
                drawBar(g, 0, 70, offsetX, place.progress, place.progressMax, 0xffff00, upgradeGauge);
                showArrows = false;
                break;

            case 10: // '\n'
                drawBar(g, 0, 70, offsetX, place.progress, place.progressMax, 0xffff00, buildGauge);
                showArrows = false;
                break;

            case 11: // '\013'
                drawBar(g, 0, 70, offsetX, place.progress, place.progressMax, 0xffff00, clearGauge);
                showArrows = false;
                break;

            case 12: // '\f'
                drawBar(g, 0, 70, offsetX, place.progress, place.progressMax, 0xffff00, extendGauge);
                showArrows = false;
                break;

            case 13: // '\r'
                {
                    showArrows = false;
                    int optionY = rowY + (rowHeight >> 1);
                    for(int i = 0; i < 2; i++)
                    {
                        int slot = i % MenuTables.defaultTypes[place.state];
                        // The pair of choices here takes its icon indexes from pairIds and is
                        // drawn without scrollOffset.
                        int iconIndex = MenuTables.pairIds[slot];
                        Sprite icon;
                        if(slot == cursor)
                            icon = selectedSlots[iconIndex];
                        else
                            icon = slots[iconIndex];
                        int iconHeight = icon.getHeight2();
                        icon.drawAt(g, iconX, optionY + (rowHeight >> 1) - (iconHeight >> 1));
                        optionY += rowHeight;
                    }

                    break;
                }
            }
            break;
        }
        // The clip goes back to the full screen before the arrows and for whatever the caller
        // draws next.
        g.setClip(0, 0, Sprite.screenWidth, Sprite.screenHeight);
        if(!sliding)
        {
            // The arrows are drawn only when a list is shown and the panel is still. Cell 1 sits
            // near the bottom at 201 - arc and cell 0 near the top at 61 + arc, so as arc changes
            // they move in opposite directions.
            if(showArrows)
                GameCanvas.drawCell(g, 1, panelX + offsetX + 15 - 9, 201 - arc);
            if(showArrows)
                GameCanvas.drawCell(g, 0, panelX + offsetX + 15 - 9, 61 + arc);
        }
    }

    // Steps the index back by the given count, wrapping at the number of items shown in the tab.
    static byte wrapIndex(int tabIndex, byte start, int steps)
    {
        // count is the length of the list shown on the tab, worked out exactly as in
        // getCursorLimit; the two must stay in step.
        byte count = 0;
        switch(tabIndex)
        {
        default:
            break;

        case 0: // '\0'
            return 0;

        case 1: // '\001'
            count = 3;
            break;

        case 2: // '\002'
            count = 6;
            break;

        case 3: // '\003'
            if(place.state == 2)
            {
                switch(mode)
                {
                case 0: // '\0'
                    count = MenuTables.defaultTypes[place.state];
                    break;

                case 1: // '\001'
                    count = 7;
                    break;

                case 2: // '\002'
                    count = getSlotCount();
                    break;
                }
                break;
            }
            // In state 1 the list has two entries for index 1 and one for any other index,
            // matching the choices paintPanel draws.
            if(place.state == 1)
            {
                if(place.index == 1)
                    count = 2;
                else
                    count = 1;
            } else
            {
                // Every other state takes its length from defaultTypes.
                count = MenuTables.defaultTypes[place.state];
            }
            break;
        }
        byte index = start;
        for(int i = 0; i < steps; i++)
        {
            // Each step that goes below 0 wraps to the last entry: with count 3, start 1 and two
            // steps the index goes 0, then 2.
            if(--index < 0)
                index = (byte)(count - 1);
        }

        return index;
    }

    /**
     * Draws a vertical gauge: the frame area filled with color, the frame on top, then black from
     * the top down over a height that Sprite.lerp maps from value out of max onto the frame
     * height, so the coloured part left below shrinks as value grows. The icon is centred above
     * it.
     */
    private static void drawBar(Graphics g, int x, int y, int offset, int value, int max, int color, Sprite icon)
    {
        int frameWidth = barFrame.getWidth2();
        int frameHeight = barFrame.getHeight2();
        // The frame is centred on x = offset + 13 and always starts at y 78; the x and y arguments
        // are not read.
        int frameX = offset + 13 - (frameWidth >> 1);
        g.setColor(color);
        g.fillRect(frameX, 78, frameWidth, frameHeight);
        barFrame.drawAt(g, frameX, 78);
        int emptyX = offset + 13 - (frameWidth >> 1);
        int emptyHeight = Sprite.lerp(0, frameHeight, value, max);
        // The black is drawn after the frame, so it covers the frame art as well over that height.
        g.setColor(0);
        g.fillRect(emptyX, 78, frameWidth, emptyHeight);
        int iconWidth = icon.getWidth2();
        int lift = 0;
        // The icon is matched by reference to pick which animation offset lifts it; any other icon
        // stays at y 61.
        if(icon == gaugeIcon)
            lift = flashOffset;
        else
        if(icon == yellowGauge)
            lift = pulseOffset;
        else
        if(icon == orangeGauge)
            lift = glowOffset;
        icon.drawAt(g, offset + 13 - (iconWidth >> 1), 61 - lift);
    }

    /**
     * Number of entries the cursor may take on the current tab, 0 for tab 0. update moves a cursor
     * at or past this value back to 0. Tab 3 reads place, so place must be set whenever tab is 3.
     */
    public static int getCursorLimit()
    {
        byte limit = 0;
        switch(tab)
        {
        default:
            break;

        case 0: // '\0'
            limit = 0;
            break;

        case 1: // '\001'
            limit = 3;
            break;

        case 2: // '\002'
            limit = 6;
            break;

        case 3: // '\003'
            if(place.state == 2)
            {
                switch(mode)
                {
                case 0: // '\0'
                    limit = MenuTables.defaultTypes[place.state];
                    break;

                case 1: // '\001'
                    limit = 7;
                    break;

                case 2: // '\002'
                    limit = getSlotCount();
                    break;
                }
                break;
            }
            if(place.state == 1)
            {
                if(place.index == 1)
                    limit = 2;
                else
                    limit = 1;
            } else
            {
                limit = MenuTables.defaultTypes[place.state];
            }
            break;
        }
        return limit;
    }

    /**
     * Switching lists puts the cursor back on the first entry and zeroes the scroll timer.
     */
    public static void setMode(int newMode)
    {
        mode = newMode;
        cursor = 0;
        scrollTime = 0;
    }

    /**
     * Clears all six entries; paintTab draws its text only while entry 1 is null.
     */
    public static void clearStringCache()
    {
        for(int i = 0; i < stringCache.length; i++)
            stringCache[i] = null;

    }

    /**
     * Five unit entries on levels 20, 29 and 32 of the first campaign, four otherwise. This
     * matches loadSprites stages 20 and 22, which fill the fifth icons only on those levels.
     */
    private static byte getSlotCount()
    {
        int count;
        if(!GameCanvas.secondCampaign)
            switch(config.level)
            {
            case 20: // '\024'
            case 29: // '\035'
            case 32: // ' '
                count = 5;
                break;

            default:
                count = 4;
                break;
            }
        else
            count = 4;
        return (byte)count;
    }

    /**
     * Selected tab, 0 to 3; it picks the strip background, the icon drawn in front and the panel
     * content.
     */
    public static int tab;
    /**
     * Position in the current list, kept below getCursorLimit by update and wrapped by wrapIndex
     * when rows are laid out.
     */
    public static byte cursor;
    public static boolean onPlace;
    /**
     * Whether the HUD shows; during a slide it gives the direction, set meaning the panel is
     * coming in.
     */
    public static boolean open;
    public static boolean sliding;
    public static boolean scrolling;
    public static boolean flashing;
    public static boolean pulsing;
    public static boolean glowing;
    private static GameConfig config;
    /**
     * Public so that other code can restart it at 0 when it starts a slide; update ends the slide
     * at 200.
     */
    public static int slideTime;
    private static int scrollTime;
    private static int angle;
    private static int flashTime;
    private static int pulseTime;
    private static int glowTime;
    private static int arc;
    private static int flashOffset;
    private static int glowOffset;
    private static int pulseOffset;
    private static int scrollOffset;
    /**
     * Height of one list row, set by paintPanel and used by update as the scroll amplitude.
     */
    private static int rowHeight;
    /**
     * List shown in place state 2: 0 default, 1 buildings, 2 units; setMode changes it and resets
     * the cursor.
     */
    public static int mode;
    /**
     * 0 or 1, read by update for the sign of the scroll and by paintPanel for where rows start.
     */
    public static int scrollDir;
    /**
     * Text is drawn with this font, and right-alignment in drawFormattedText measures with
     * Sprite.fontSmall.
     */
    private static BitmapFont font = Sprite.fontSmall;
    /**
     * Entity whose menu tab 3 shows; its state chooses both the panel content and the strip text.
     */
    public static LevelEntity place;
    private static Sprite purchaseIcon;
    private static Sprite selectedPurchaseIcon;
    private static Sprite hireIcon;
    private static Sprite selectedHireIcon;
    private static Sprite lockedSelectedIcon;
    private static Sprite lockedIcon;
    private static Sprite tabIconA;
    private static Sprite tabIconB;
    private static Sprite tabIconC;
    private static Sprite tabIconD;
    private static Sprite gaugeIcon;
    private static Sprite barFrame;
    private static Sprite yellowGauge;
    private static Sprite orangeGauge;
    private static Sprite serveGauge;
    private static Sprite upgradeGauge;
    private static Sprite clearGauge;
    private static Sprite extendGauge;
    private static Sprite buildGauge;
    public static Sprite moneyIcon;
    public static Sprite workersIcon;
    public static Sprite materialsIcon;
    private static Sprite selectorIcon;
    /**
     * Highlighted and plain versions of the 14 shared menu icons, filled across loadSprites stages
     * 8 to 17 and indexed by the menu tables.
     */
    private static Sprite selectedSlots[];
    private static Sprite slots[];
    private static Sprite selectedBuildingIcons[];
    private static Sprite buildingIcons[];
    private static Sprite selectedUnitIcons[];
    private static Sprite unitIcons[];
    private static Sprite tabs[];
    /**
     * Milliseconds the HUD has been open, counted by update and zeroed whenever open is false.
     */
    int elapsed;
    /**
     * Six entries, of which only entry 1 is read here, to hold back the strip text.
     */
    private static String stringCache[] = new String[6];
    /**
     * Set once stage 24 has run, after which loadSprites only honours stages 20 and 22.
     */
    private static boolean loaded;
}
