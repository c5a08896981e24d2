/*
 * Keeps the player's weapon slots and saves game state to the device's record stores. The
 * constructor sizes the weapons array from the WEAPONS config list and makes sure the three
 * carried guns (MainGameCanvas.Pistol, Gun_1, Gun_2) exist. It places them by id, then lets
 * loadWeaponState and LoadLevel overwrite them from saved records before it activates the current
 * weapon. Each frame, update plays the lower-and-raise switch animation and commits the
 * weaponIndex chosen by nextWeapon or previousWeapon, while drawWeapon renders the current weapon
 * and a charge bar. saveWeaponState/loadWeaponState carry weapon data from one level's store to
 * the next, and SaveLevel/LoadLevel write and read a full snapshot whose field order must match
 * exactly.
 */
package SyroRel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Slot data lives in instance fields, but the switch animation, charge display and load results
 * live in static fields. Those statics outlive any one Arsenal, and only the constructor and the
 * methods below reset them.
 */
public class Arsenal
{
    /**
     * Indexed by weapon id: assignWeapons and both loaders store each gun at weapons[gun.id], and
     * the constructor puts its own weapon in the last index. Entries may be null, and indexes
     * below slotCount are the gun slots that loadWeaponIcons and the switch methods inspect.
     */
    public Weapon[] weapons;
    /**
     * Slot returned by getCurrentWeapon. assignWeapons, the loaders and update change it, and
     * update does so only when a switch commits.
     */
    public int     currentIndex;
    /**
     * Pending switch target set by nextWeapon or previousWeapon. It may point at item slots
     * slotCount..slotCount+3, which have no weapons entry, and update copies it into currentIndex
     * only when lowering finishes and the current weapon is not charging.
     */
    public int     weaponIndex;
    
    /**
     * Pixels lowered so far during a switch. It grows by 5 per update call and is reset to 0 once
     * it passes the selected weapon image's height.
     */
    public static int       switchProgress;
    /**
     * Pixels raised so far after a switch commits. It grows by 5 per update call and resets with
     * returning.
     */
    public static int       returnProgress;
    /**
     * True while the weapon is raised back into view. update sets it when a switch commits and
     * clears it when returnProgress passes the image height.
     */
    public static boolean   returning;
    public static int  tuningD;
    public static int  tuningE;
    public static int  tuningF;
    public static int  tuningG;
    public static int  tuningH;
    /**
     * Cleared at the start of every drawWeapon call and set true only while the current weapon is
     * charging, so it reflects the last frame drawn.
     */
    public static boolean   showingCharge;
    
    /**
     * Health read from a save record. loadWeaponState first sets it to 100, then may replace it
     * with the carried-over value, and LoadLevel can overwrite it again with the snapshot value.
     */
    public static int  savedHealth;
    /**
     * Set true only at the end of a complete LoadLevel read. The constructor clears it first, so
     * it stays false when no snapshot record exists for the level.
     */
    public static boolean   levelLoaded;
    /**
     * Boundary between gun slots and item slots. Indexes below it address weapons, and the four
     * indexes from slotCount to slotCount+3 hold the item icons that loadWeaponIcons loads and the
     * switch methods treat as items.
     */
    public static int       slotCount;
    

    /**
     * Builds the arsenal in a fixed order: clear cached weapons, create the array and its
     * last-index weapon, make sure the carried guns exist, place them, then apply carried-over and
     * snapshot data. The two arguments go only to activate on the weapon that ends up current
     * after every loader has run.
     */
    public Arsenal(int n, int n2) throws IOException
    {
        // - Initialize -
        int i;

        // Drops weapon objects cached by a previous arsenal before new ones are created.
        for(i = 0; i < MainGameCanvas.weaponCache.length; i++) 
            MainGameCanvas.weaponCache[i] = null;
        showingCharge = false;
        levelLoaded      = false;

        // The length is the number of newline-separated entries in the WEAPONS config value. For
        // example, five entries give indexes 0 to 4, with 4 getting the extra weapon below.
        weapons = new Weapon[WorldLoader.config.getStringArray("WEAPONS", '\n').length];

        // The last index always gets a weapon with 100 ammo and 100 reserve. It is replaced only
        // if a carried gun later lands on the same id.
        this.weapons[weapons.length-1] = ChoiceWeapons.createWeapon(weapons.length-1);
        this.weapons[weapons.length-1].setAmmo(100);
        this.weapons[weapons.length-1].setReserve(100);

        // Each carried gun gets a default only while still null, so guns set earlier survive into
        // a new Arsenal. After these checks all three are non-null, so each loader below reads
        // three id, ammo, reserve triples.
        if(MainGameCanvas.Pistol == null)  //Load default loadout
        {
            MainGameCanvas.Pistol = ChoiceWeapons.createWeapon(MainGameCanvas.Pistols  [0]);
        }
        if(MainGameCanvas.Gun_1 == null)
        {
           MainGameCanvas.Gun_1 = ChoiceWeapons.createWeapon(MainGameCanvas.AssaultRifles[1]);
        }
        if(MainGameCanvas.Gun_2 == null)
        {
            MainGameCanvas.Gun_2 = ChoiceWeapons.createWeapon(MainGameCanvas.Shotguns[0]);
        }

      
        // Places the guns so the array and currentIndex are set even when neither save record
        // exists. The loaders afterwards replace entries by id.
        assignWeapons();
        // loadWeaponState runs before LoadLevel, so a snapshot for this level, when present,
        // overrides state carried over from the previous level.
        loadWeaponState();
        LoadLevel();

        // Starts the switch target at the current slot, so the first committed switch does not
        // jump to a stale index.
        weaponIndex = currentIndex;

        // Icons and sights are loaded after both loaders, because they read whichever weapons
        // occupy the slots by then.
        loadWeaponIcons();
        Weapon.initAll();

        this.getCurrentWeapon().activate(n, n2);
    }

    /**
     * Destroys every non-null weapon, then nulls the array and clears the shared weapon image and
     * icon tables. Afterwards getCurrentWeapon and every method that indexes weapons throw
     * NullPointerException until a new Arsenal is built.
     */
    public final void release() 
    {
        for(int i = 0; i < weapons.length; i++) 
            if(weapons[i] != null) 
            {
                weapons[i].destroy();
                weapons[i] = null;
            }
        weapons = null;
        for(int i = 0; i < Weapon.weaponImages.length; i++) 
            Weapon.weaponImages[i] = null;
        for(int i = 0; i < MainGameCanvas.weaponIcons.length; i++) 
            MainGameCanvas.weaponIcons[i] = null;
    }

    /**
     * Returns the entry at currentIndex, which is null if that slot is empty. update and
     * drawWeapon dereference the result directly.
     */
    public final Weapon getCurrentWeapon() 
    {
        return weapons[currentIndex];
    }

    /**
     * Returns the field itself, so writes by the caller change this arsenal's slots.
     */
    public final Weapon[] getWeapons() 
    {
        return weapons;
    }

    /**
     * Advances the weapon switch animation by one frame. The two arguments are forwarded to
     * activate when a switch commits.
     */
    public final void update(int n, int n2)
    {
        // The animation runs only while the selection is a gun slot. With an item slot selected,
        // only Weapons_Now is refreshed.
        if(ChoiceWeapons.selected < slotCount) 
        {
            if(GameAction.weaponSwitching) 
            {
                GameAction.aiming = false;
                
                // The progress counter and the shared draw offset both move 5 pixels per call. For
                // example, a 60-pixel-tall image is passed when progress reaches 65, after 13
                // calls.
                switchProgress += 5;
                Weapon.switchOffset += 5;
                // The height comes from the image at the selected slot, so Weapon.weaponImages
                // must have an entry at every gun-slot index that can be selected.
                if(switchProgress > Weapon.weaponImages[ChoiceWeapons.selected].getHeight())
                {
                    // While the current weapon charges, the target is not committed, yet the
                    // switch still completes and the old weapon is activated again.
                    if(!getCurrentWeapon().isCharging()) 
                    {
                        currentIndex = weaponIndex;
                        ChoiceWeapons.selected = currentIndex;
                    }
                    // Grip type 1 is used only for slot 0; every other slot gets 0.
                    Weapon.gripType = 0;
                    if(ChoiceWeapons.selected == 0) 
                      Weapon.gripType = 1;

                    this.getCurrentWeapon().activate(n, n2);

                    GameAction.weaponSwitching = false;
                    switchProgress = 0;
                    // Setting returning here makes the raising branch below run in the same call,
                    // so the first raise step happens on the commit frame.
                    returning = true;
                    Player.switchLocked = false;
                }
            }
            if(returning)
            {
                // Raises 5 pixels per call. Continuing the 60-pixel example, returnProgress passes
                // the height at 65 after 13 calls, and switchOffset is then forced to exactly 0
                // whatever its running value.
                returnProgress += 5;
                Weapon.switchOffset -= 5;
                if(returnProgress > Weapon.weaponImages[ChoiceWeapons.selected].getHeight()) 
                {
                    returnProgress = 0;
                    returning      = false;
                    Weapon.switchOffset       = 0;
                }
            }
            // Legs are held still on every frame where lowering is still in progress.
            if(GameAction.weaponSwitching)
                GameAction.legOffset = 0;
        }

        // Runs on every call, animation or not, so the shared current-weapon reference follows
        // currentIndex.
        MainGameCanvas.Weapons_Now = this.getCurrentWeapon();
    }

    /**
     * Draws the current weapon at viewportX and offsetY inside a w by h view. For a charging
     * weapon it also cancels firing and aiming each frame and draws a charge bar.
     */
    public final void drawWeapon(Graphics g, int offsetY, int w, int h)
    {
        // A reserve of -1 is normalized to 0 before drawing.
        if(this.getCurrentWeapon().getReserve() == -1)
        {
           this.getCurrentWeapon().setReserve(0);
        }

        showingCharge = false;

        Weapon weapon = this.getCurrentWeapon();
        weapon.draw(g, MainGameCanvas.viewportX, offsetY, w, h);

        if(weapon.isCharging()) // Charge weapons
        {
            // These assignments repeat on every frame the weapon charges, so fire and aim input
            // stays cancelled for the whole charge.
            GameAction.chargeActive       = true;
            this.getCurrentWeapon().firing     = false;
            GameAction.aiming      = false;
            this.getCurrentWeapon().fireTimer = 0;
            GameAction.legOffset       = 0;
            Weapon.drawMode         = 1;
            showingCharge   = true;

            // Charge level bar at the bottom of the screen
            int barWidth  = w / 2;
            // The bar height has a floor of 6 px. With h=320, h/50 is also 6, so y = 320-6-2+offsetY
            // = 312+offsetY.
            int barHeight = Math.max(h / 50, 6);
            // Centres the bar horizontally. With w=240, barWidth is 120 and x is 120-60=60, so it
            // spans 60 to 180 plus viewportX.
            int x         = barWidth - barWidth / 2;
            int charge    = weapon.getCharge();
            int y         = h - barHeight - 2 + offsetY;

            g.setColor(0xFFFFFF);
            g.drawRect(x + MainGameCanvas.viewportX, y, barWidth, barHeight);
            // The fill is inset by 2 pixels and scaled by charge/100. With barWidth 120 and charge
            // 50 it is 120*50/100-3=57 pixels wide, and with charge 0 the width is -3, for which
            // fillRect draws nothing.
            g.fillRect(x + 2 + MainGameCanvas.viewportX, y + 2, barWidth * charge / 100 - 3, barHeight - 3);
        }
    }

    /**
     * Returns a resized image only when both factors differ from 1 and scaleImages is on. If
     * either factor is exactly 1, for example 1 and 1.5, the original is returned. Sizes are
     * truncated, so a 50-pixel side becomes 75 at 1.5 and 62 at 1.25.
     */
    public static Image scaleImage(Image image, float x, float y)
    {
        if(y != 1 && x != 1)
            if(MainGameCanvas.scaleImages)
                return resizeImage(image, (int)(image.getWidth() * x), (int)(image.getHeight() * y));
        return image;
    }

    /**
     * Bilinear resize in 16.16 fixed point. Each output pixel maps to a source position, and its
     * four neighbouring source pixels are blended per channel, first across x and then across y.
     * The result keeps alpha because it is created with processAlpha true.
     */
    public static Image resizeImage ( Image  image, int  newWidth, int newHeight ) 
    {
        // The image is already the correct size
        if ( (image.getWidth() == newWidth) && (image.getHeight() == newHeight) )
        {
          // Returns the same instance when the size already matches; callers then share it.
          return image;
        }
        // Load the image to a 1d array
        int [] inPixels  = new int [image.getWidth()*image.getHeight()];
        // Reads the whole source with the scan length equal to its width, so pixel (x, y) sits at
        // inPixels[x + y*inWidth].
        image.getRGB(inPixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int[] outPixels = new int[newWidth*newHeight];
        int outWidth  = newWidth;
        int outHeight = newHeight;
        int inWidth   = image.getWidth();
        int inHeight  = image.getHeight();
        int outX, outY;
        try 
        {

            for (outX = 0; outX < outWidth; outX++) 
            {
                for (outY = 0; outY < outHeight; outY++) 
                {

                    int col_r, col_g, col_b, col_a, wx, wy;
                    int xWeight, invXWeight;
                    int yWeight, invYWeight;

                    int col_x0y0;

                    // Maps the output column into source space with 16 fractional bits, dividing
                    // before multiplying. For outX=1, outWidth=50, inWidth=100: 65536/50=1310,
                    // times 100 is 131000, so intX=1 and wx=65464.
                    int dec_x = (outX << 16) / outWidth * inWidth;
                    int dec_y = (outY << 16) / outHeight * inHeight;

                    int intX = dec_x >>> 16; // Integer part of source image x coordinate.
                    int intY = dec_y >>> 16; // Integer part of source image y coordinate.

                    wx = dec_x & 0x0000ffff; // Weight of one pixel in x direction.
                    wy = dec_y & 0x0000ffff; // Weight of one pixel in y direction.

                    // All four neighbour indexes start at the same source pixel. The checks below
                    // step them right by one and down by one row only where that neighbour exists.
                    int x0y0 = intX + intY * inWidth;
                    int x0y1 = intX + intY * inWidth;
                    int x1y0 = intX + intY * inWidth;
                    int x1y1 = intX + intY * inWidth;
                    
                    // Boundary-Checking. If we are at the outermost pixel, the right 
                    // and below neighbour pixel don't exists. So we takes the one we are.
                    if (intX < inWidth - 1) {x1y0++; x1y1++;}
                    if (intY < inHeight - 1) {x0y1+=inWidth; x1y1+=inWidth;}

                    xWeight    = wx;
                    // The two x weights add up to 65535 and split each channel between the left
                    // and right neighbours; the y weights split the upper and lower rows the same
                    // way.
                    invXWeight = 65535 - wx;
                    yWeight    = wy;
                    invYWeight = 65535 - wy;

                    // Calculate the color components
                    col_x0y0 = ((inPixels[x0y0] >>> 24) * invXWeight + (inPixels[x1y0] >>> 24) * xWeight >>> 16) * invYWeight +
                            ((inPixels[x0y1]>>>24) * invXWeight + (inPixels[x1y1]>>>24) * xWeight >>> 16) * yWeight >>> 16;
                    // In each channel expression the unsigned shift binds after the additions. So
                    // left*invX + right*xW is shifted down 16 bits per row, then the two row
                    // results are weighted by y and shifted again. The largest product, 255*65535,
                    // stays within int range.
                    col_a = col_x0y0 << 24;

                    col_x0y0 = (((inPixels[x0y0] >> 16) & 0xff) * invXWeight + 
                                                ((inPixels[x1y0] >> 16) & 0xff) * xWeight >>> 16) * invYWeight +
                            (((inPixels[x0y1] >> 16) & 0xff) * invXWeight + 
                            ((inPixels[x1y1] >> 16) & 0xff) * xWeight >>> 16) * yWeight >>> 16;
                    col_r = col_x0y0 << 16;

                    col_x0y0 = (((inPixels[x0y0] >> 8) & 0xff) * invXWeight + 
                                                ((inPixels[x1y0] >> 8) & 0xff) * xWeight >>> 16) * invYWeight +
                            (((inPixels[x0y1] >> 8) & 0xff) * invXWeight + 
                          ((inPixels[x1y1] >> 8) & 0xff) * xWeight >>> 16) * yWeight >>> 16;
                    col_g = col_x0y0 << 8;

                    col_x0y0 = (((inPixels[x0y0]) & 0xff) * invXWeight + 
                                                 ((inPixels[x1y0]) & 0xff) * xWeight >>> 16) * invYWeight +
                            (((inPixels[x0y1]) & 0xff) * invXWeight + 
                            ((inPixels[x1y1]) & 0xff) * xWeight >>> 16) * yWeight >>> 16;
                    col_b = col_x0y0;

                    // Output is row-major with outWidth as stride, the layout createRGBImage
                    // expects.
                    outPixels[outX + outY * outWidth] = col_a | col_r | col_g | col_b;

                }
            }
        } 
        catch(ArrayIndexOutOfBoundsException ex)
        {
            // On an out-of-range index the stack trace is printed and the loops stop. Pixels not
            // yet written stay 0, which is fully transparent, in the returned image.
            ex.printStackTrace();
        }
        return Image.createRGBImage(outPixels, newWidth, newHeight, true);
    }

    // Load weapon parameters between levels
    public void  loadWeaponState() throws IOException 
    {
        // Replaces the three carried guns and several counters with values from the record
        // saveWeaponState wrote for the previous level, but only on certain levels.
        byte[] data;
        // savedHealth stays 100 unless a carried-over record supplies it.
        savedHealth = 100;

        MeshClone.getRecordCount("PBAW_level_" + GameAction.level);

        // Carry-over happens only on levels 2, 3, 4, 7, 10, 14 and 16, and only if the store named
        // for the previous level holds a record. On level 7, for example, it reads the store for
        // level 6.
        if((GameAction.level == 16 || GameAction.level == 14 || GameAction.level == 10 || GameAction.level == 7 || GameAction.level == 2 || GameAction.level == 3 || GameAction.level == 4)
                && MeshClone.getRecordCount("PBAW_level_" + (GameAction.level - 1)) != 0)
        {
            // Load
            data = MeshClone.readRecord("PBAW_level_" + (GameAction.level - 1), 1);
            ByteArrayInputStream b = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(b);

            // The read order must match saveWeaponState field for field. The fifth int is the
            // player unit's health at save time, and it is stored here as savedHealth.
            currentIndex = in.readInt();
            ChoiceWeapons.selected = in.readInt();
            GameAction.secondsTotal       = in.readInt();
            GameAction.secondsSinceLastSpawn     = in.readInt();
            savedHealth = in.readInt();
            GameAction.medicineChests         = in.readInt();
            GameAction.healthAdded      = in.readInt();

            // Each carried gun consumes one id, ammo, reserve triple only if it is non-null here,
            // in Pistol, Gun_1, Gun_2 order. This must match which guns were non-null when the
            // record was written, or later reads shift.
            if(MainGameCanvas.Pistol != null)
            {
                // The old gun is unloaded and its slot cleared first, because the stored id may
                // differ. The new gun goes to weapons[newId], and the old slot stays empty when
                // the ids differ.
                MainGameCanvas.Pistol.unload();
                weapons[MainGameCanvas.Pistol.id] = null;
                MainGameCanvas.Pistol = null;

                //get ID
                MainGameCanvas.Pistol = ChoiceWeapons.createWeapon(in.readInt());

                MainGameCanvas.Pistol.setAmmo(in.readInt());

                MainGameCanvas.Pistol.setReserve(in.readInt());

                weapons[MainGameCanvas.Pistol.id] = MainGameCanvas.Pistol;
            }
            if(MainGameCanvas.Gun_1 != null)
            {
                MainGameCanvas.Gun_1.unload();
                weapons[MainGameCanvas.Gun_1.id] = null;
                MainGameCanvas.Gun_1 = null;
                
                //get ID
                MainGameCanvas.Gun_1 = ChoiceWeapons.createWeapon(in.readInt());
               
                MainGameCanvas.Gun_1.setAmmo(in.readInt());

                MainGameCanvas.Gun_1.setReserve(in.readInt());

                weapons[MainGameCanvas.Gun_1.id] = MainGameCanvas.Gun_1;
            }
            if(MainGameCanvas.Gun_2 != null)
            {
                MainGameCanvas.Gun_2.unload();
                weapons[MainGameCanvas.Gun_2.id] = null;
                MainGameCanvas.Gun_2 = null;
                
                //get ID
                MainGameCanvas.Gun_2 = ChoiceWeapons.createWeapon(in.readInt());
               
                MainGameCanvas.Gun_2.setAmmo(in.readInt());

                MainGameCanvas.Gun_2.setReserve(in.readInt());

                weapons[MainGameCanvas.Gun_2.id] = MainGameCanvas.Gun_2;
            }
        }
        // Refreshed because currentIndex may have been taken from the record.
        MainGameCanvas.Weapons_Now = this.getCurrentWeapon();
    }
    
    // Save weapon parameters between levels
    public void saveWeaponState() 
    {
        // Writes one record to the store named for the current level: seven ints, then an id,
        // ammo, reserve triple for each non-null carried gun. Any failure, checked or not, is
        // rethrown without wrapping.
        try 
        {
            // Remove old; on the first save there is none
            try
            {
                // Deleting the store first leaves the new record as its only one, with record ID
                // 1, the ID loadWeaponState reads.
                RecordStore.deleteRecordStore("PBAW_level_" + GameAction.level);
            }
            catch(RecordStoreNotFoundException e)
            {
            }

            byte[] data;

            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);

            
            // This layout has no kill count, unlike the weapon block in SaveLevel, so the two
            // record formats cannot be read with each other's reader.
            out.writeInt(currentIndex); // Save gun fields
            out.writeInt(ChoiceWeapons.selected);
            out.writeInt(GameAction.secondsTotal);
            out.writeInt(GameAction.secondsSinceLastSpawn);
            // This value is read back as savedHealth.
            out.writeInt(Player.instance.getHealth());
            out.writeInt(GameAction.medicineChests);
            out.writeInt(GameAction.healthAdded);

            if(MainGameCanvas.Pistol != null)
            {
                out.writeInt(MainGameCanvas.Pistol.id);
                out.writeInt(MainGameCanvas.Pistol.getAmmo());
                out.writeInt(MainGameCanvas.Pistol.getReserve());

            }
            if(MainGameCanvas.Gun_1 != null)
            {
                out.writeInt(MainGameCanvas.Gun_1.id);
                out.writeInt(MainGameCanvas.Gun_1.getAmmo());
                out.writeInt(MainGameCanvas.Gun_1.getReserve());
            }
            if(MainGameCanvas.Gun_2 != null)
            {
                out.writeInt(MainGameCanvas.Gun_2.id);
                out.writeInt(MainGameCanvas.Gun_2.getAmmo());
                out.writeInt(MainGameCanvas.Gun_2.getReserve());
            }

        
            data = b.toByteArray();

            out.close();
            b.close();

            //Save to recordStore
            RecordStore recordStore = RecordStore.openRecordStore("PBAW_level_" + GameAction.level, true);
            try
            {
                // closeRecordStore sits in finally, so the store is closed even when addRecord
                // throws.
                recordStore.addRecord(data, 0, data.length);
            }
            finally
            {
                recordStore.closeRecordStore();
            }
        }
        catch(Throwable e)
        {
            // sneakyThrow never returns; it rethrows e as is, including checked RecordStore
            // exceptions. The throw keyword only lets the compiler see this as the end of the
            // path.
            throw sneakyThrow(e);
        }
    }

    // Select next gun
    public void nextWeapon(int n)
    {
        // Moves weaponIndex forward to the next occupied gun slot or to an item slot. currentIndex
        // is left alone here; update applies the new target later.
        do
        {
            // Increase weaponIndex
            weaponIndex++;

            // After the last item slot, slotCount+3, the index wraps to a gun. The checks run for
            // 1, then 2, then 0, so the last non-null wins, giving priority 0, then 2, then 1. If
            // all three are empty the index stays at slotCount+4.
            if(weaponIndex == slotCount + 4) 
            {
                if(this.weapons[1] != null) 
                    weaponIndex = 1;
                if (this.weapons[2] != null) 
                    weaponIndex = 2;
                if (this.weapons[0] != null) 
                    weaponIndex = 0;
            }

            // Special item slots are not looked up in the weapon list
            if(weaponIndex != slotCount + 4 && weaponIndex >= slotCount)
                break;

            // Item slots slotCount..slotCount+3 leave the loop before any null check. Other
            // indexes are folded into array range, and the loop repeats while the landing slot is
            // empty. With slotCount 3 and guns only at 0 and 2, a call from 0 tries 1 (empty) and
            // stops at 2.
            weaponIndex %= (this.weapons.length);

        } while(this.weapons[weaponIndex] == null);

        // Still reports the old weapon, since only weaponIndex moved.
        MainGameCanvas.Weapons_Now = this.getCurrentWeapon();
    }

    // Select previous gun
    public void  previousWeapon(int n) 
    {
        // Moves weaponIndex backward. Stepping below 0 jumps to the last item slot, slotCount+3,
        // and any index at or above slotCount ends the search without a weapons lookup. With
        // slotCount 3, a call from 0 lands on 6; from 2 with slot 1 empty, it lands on 0.
        do
        {
            // Decrease weaponIndex
            weaponIndex--;

            if(weaponIndex < 0) // Is index outside range?
                weaponIndex = slotCount + 3;

            if(weaponIndex >= slotCount)
                break;

            if(weaponIndex < 0) // Is index outside range?
                weaponIndex += this.weapons.length;

        } while(this.weapons[weaponIndex] == null);

        MainGameCanvas.Weapons_Now = this.getCurrentWeapon();
    }
    
    /**
     * Loads the icon and sight for each occupied gun slot below slotCount, using the same index
     * into the WEAPONS_ICONS and WEAPONS_SIGHT config lists, then loads the four fixed item icons.
     * weaponIcons needs at least slotCount+4 entries.
     */
    public void loadWeaponIcons()
{
    // Factors are relative to a 240 by 320 layout. A 360 by 480 screen gives 1.5 and 1.5, and a
    // 240 by 400 screen gives 1.0 and 1.25.
    float         scaleX = (MainGameCanvas.screenWidth / 240f); //Scale changer
    float scaleY = (MainGameCanvas.screenHeight / 320f); //Scale changer

    int i;
    for(i = 0; i < weapons.length; i++) 
    	if(i < slotCount && weapons[i] != null)
    	{
            MainGameCanvas.weaponIcons[i] = MainGameCanvas.loadImage(WorldLoader.config.getStringArray("WEAPONS_ICONS", '\n')[i]);
            weapons[i].sightImage = loadScaledImage(WorldLoader.config.getStringArray("WEAPONS_SIGHT", '\n')[i], scaleX, scaleY);
            // Scale defaults to 5000. It becomes 7500 or 9000 only when the sight path equals one
            // of the two named files exactly.
            weapons[i].Scale = 5000;
            if(WorldLoader.config.getStringArray("WEAPONS_SIGHT", '\n')[i].equals("/image2d/weapons/sight_1.png"))
                weapons[i].Scale = 7500;
            if(WorldLoader.config.getStringArray("WEAPONS_SIGHT", '\n')[i].equals("/image2d/weapons/ACOG_sight.png"))
                weapons[i].Scale = 9000;
        }
     // Item icons follow the gun slots at slotCount through slotCount+3, the same indexes
     // nextWeapon and previousWeapon treat as items.
     MainGameCanvas.weaponIcons[slotCount] = MainGameCanvas.loadImage("/image2d/weapons/icon_medicine_chest.png");
     MainGameCanvas.weaponIcons[slotCount + 1] = MainGameCanvas.loadImage("/image2d/weapons/icon_grenade_1.png");
     MainGameCanvas.weaponIcons[slotCount + 2] = MainGameCanvas.loadImage("/image2d/weapons/icon_grenade_2.png");
     MainGameCanvas.weaponIcons[slotCount + 3] = MainGameCanvas.loadImage("/image2d/weapons/icon_thermal_imager.png");
}

    /**
     * Stores each non-null carried gun at weapons[gun.id] and makes it current. Because the order
     * is Pistol, Gun_2, Gun_1, the last present gun wins: with all three, Gun_1 is current, and
     * with only the Pistol, the Pistol is. Two guns sharing an id end up in one slot, and the
     * later one stays.
     */
    public void assignWeapons()
    {
        if(MainGameCanvas.Pistol != null) 
        {
            MainGameCanvas.Weapons_Now = MainGameCanvas.Pistol;
            this.weapons[MainGameCanvas.Pistol.id] = MainGameCanvas.Pistol;

            this.currentIndex = MainGameCanvas.Pistol.id;
            ChoiceWeapons.selected	 = MainGameCanvas.Pistol.id;
        }
        if(MainGameCanvas.Gun_2 != null) 
        { 
            MainGameCanvas.Weapons_Now = MainGameCanvas.Gun_2;
            this.weapons[MainGameCanvas.Gun_2.id] = MainGameCanvas.Gun_2;

            this.currentIndex = MainGameCanvas.Gun_2.id;
            ChoiceWeapons.selected	 = MainGameCanvas.Gun_2.id;
        }
        if(MainGameCanvas.Gun_1 != null) 
        { 
            MainGameCanvas.Weapons_Now = MainGameCanvas.Gun_1;
            this.weapons[MainGameCanvas.Gun_1.id] = MainGameCanvas.Gun_1;

            this.currentIndex = MainGameCanvas.Gun_1.id;
            ChoiceWeapons.selected	 = MainGameCanvas.Gun_1.id;
        }
    }
    
    /**
     * The image is resized by the factors while Scaling Weapons (scaleImages) is on.
     */
    public static Image loadScaledImage ( String path, float scaleX, float scaleY ) 
    {
        // Unlike scaleImage, factors of 1 are not checked here. resizeImage then returns the
        // loaded image itself when the truncated size is unchanged.
        Image img = MainGameCanvas.loadImage(path);
        if(MainGameCanvas.scaleImages)
            img = resizeImage( img, (int)(img.getWidth() * scaleX), (int)(img.getHeight() * scaleY ) );

        // Asks for a collection after loading; when a resize happened, the source image and its
        // pixel arrays are no longer referenced.
        System.gc();
        return img;
    } 

    //Save all game data
    public void SaveLevel() 
    {
        // Writes a full snapshot of the level into one record in the store named
        // PBAW_level_action_ plus the level number. Each write has a matching read at the same
        // position in LoadLevel, and adding, removing or reordering a field on one side shifts
        // every later read.
        try 
        {
            // Remove old; on the first save there is none
            try
            {
                // The same delete-then-create pattern as saveWeaponState, so LoadLevel always
                // finds the snapshot as record 1.
                RecordStore.deleteRecordStore("PBAW_level_action_" + GameAction.level);
            }
            catch(RecordStoreNotFoundException e)
            {
            }

            byte[] data;
            int i;

            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            
            out.writeBoolean(GameAction.aiming);
            out.writeFloat(GameAction.fov);
            out.writeInt(GameAction.fovAnimation);
            out.writeInt(MainGameCanvas.fovStep);
            out.writeInt(GameAction.cameraPositionZ);
            out.writeInt(GameAction.cameraPositionY);
            out.writeInt(GameAction.legOffset);

            out.writeBoolean(GameAction.crouched);        // Crouched-------------------------
            out.writeBoolean(GameAction.crouchedLC);
            out.writeBoolean(GameAction.crouchedRC);
            out.writeBoolean(GameAction.crouchedRL);
            out.writeBoolean(GameAction.crouchedRR);
            out.writeBoolean(GameAction.crouchedLS);
            //---------------------------------------


            out.writeInt(GameAction.jumpFlag);
            out.writeInt(GameAction.jumpState);
            out.writeInt(GameAction.limbA1);
            out.writeInt(GameAction.limbA2);
            out.writeInt(GameAction.limbAR);
            out.writeInt(GameAction.limbAC);
            out.writeInt(GameAction.dropOffset);
            out.writeInt(GameAction.dropOffsetA1);
            out.writeInt(GameAction.difficulty);

            out.writeInt(Player.instance.yaw);
            out.writeInt(Player.instance.pitch);

            out.writeBoolean(GameAction.keyFire);    // Keys------------------------------
            out.writeBoolean(GameAction.keyUp);
            out.writeBoolean(GameAction.keyDown);
            out.writeBoolean(GameAction.keyLeft);
            out.writeBoolean(GameAction.keyRight);
            //---------------------------------

            out.writeInt(GameAction.timeCounter);
            out.writeBoolean(GameAction.doingOnLevel);
            // keyFire is written a second time here, and LoadLevel reads this position into
            // keyFire again, so both positions must stay in step.
            out.writeBoolean(GameAction.keyFire);
            out.writeBoolean(GameAction.lostTheGame);
            out.writeInt(Grenade.alertLevel);
            out.writeInt(GameAction.converterCheat);
            // The only long in the snapshot, eight bytes; the matching read uses readLong.
            out.writeLong(MainGameCanvas.waitBeforeRestart);

            out.writeBoolean(GameAction.spaceHold);
            out.writeBoolean(GameAction.levelZeroHelmet);

            //Objects use----------------------
            out.writeInt(GameAction.pickupCount);
            out.writeInt(GameAction.pickupTimer);
            out.writeInt(GameAction.useCount);
            out.writeInt(GameAction.useTimer);
            out.writeInt(GameAction.dropCount);
            out.writeInt(GameAction.dropTimer);
            out.writeInt(GameAction.actionCount);
            out.writeInt(GameAction.actionTimer);
            out.writeInt(GameAction.actionLimit);
            //---------------------------------

            out.writeBoolean( MainGameCanvas.rocketOrdered);
            // The ordered-rocket matrix is written whether or not a rocket is ordered, so its 12
            // ints are always present.
            SaveMatrix(out, GameAction.orderedRocketMatrix);

            if( MainGameCanvas.rocketOrdered)
            {
                out.writeInt( MainGameCanvas.rocketsLaunched);
                out.writeInt( MainGameCanvas.strikeRunPosition);

                // Only non-null messages are counted and written, so gaps are not kept. Entries
                // [a, null, b] store the count 2 followed by a and b, which LoadLevel adds back
                // one by one.
                int size = 0;
                for(i = 0; i < MainGameCanvas.rocketMessages.length; i++) 
                    if( MainGameCanvas.rocketMessages[i] != null)
                        size++;
                out.writeInt(size);

                for(i = 0; i < MainGameCanvas.rocketMessages.length; i++) 
                    if( MainGameCanvas.rocketMessages[i] != null)
                        out.writeUTF( MainGameCanvas.rocketMessages[i]);

            }

            out.writeBoolean( MainGameCanvas.strikeRecharging);
            if( MainGameCanvas.strikeRecharging)
            {
                out.writeInt( MainGameCanvas.rechargeSeconds);

                // Counted and written like the rocket messages, and only while strikeRecharging is
                // true.
                int size = 0;
                for(i = 0; i < MainGameCanvas.rechargeMessages.length; i++) 
                    if( MainGameCanvas.rechargeMessages[i] != null)
                        size++;
                out.writeInt(size);

                for(i = 0; i < MainGameCanvas.rechargeMessages.length; i++) 
                    if( MainGameCanvas.rechargeMessages[i] != null)
                        out.writeUTF( MainGameCanvas.rechargeMessages[i]);

            }

            // survival levels have no MISSION line
            out.writeUTF(GameAction.missionText == null ? "" : GameAction.missionText);
            //--------------------------

            //Weapons Save
            out.writeInt(currentIndex); // Save gun fields
            // This weapon block matches saveWeaponState except that the kill count sits between
            // secondsSinceLastSpawn and health.
            out.writeInt(ChoiceWeapons.selected);
            out.writeInt(GameAction.secondsTotal);
            out.writeInt(GameAction.secondsSinceLastSpawn);
            out.writeInt(MainGameCanvas.kills);
            out.writeInt(Player.instance.getHealth());
            out.writeInt(GameAction.medicineChests);
            out.writeInt(GameAction.healthAdded);

            // Triples go out for non-null carried guns in Pistol, Gun_1, Gun_2 order, and
            // LoadLevel reads them under the same null checks.
            if(MainGameCanvas.Pistol != null)
            {
                out.writeInt(MainGameCanvas.Pistol.id);
                out.writeInt(MainGameCanvas.Pistol.getAmmo());
                out.writeInt(MainGameCanvas.Pistol.getReserve());
            }
            if(MainGameCanvas.Gun_1 != null)
            {
                out.writeInt(MainGameCanvas.Gun_1.id);
                out.writeInt(MainGameCanvas.Gun_1.getAmmo());
                out.writeInt(MainGameCanvas.Gun_1.getReserve());
            }
            if(MainGameCanvas.Gun_2 != null)
            {
                out.writeInt(MainGameCanvas.Gun_2.id);
                out.writeInt(MainGameCanvas.Gun_2.getAmmo());
                out.writeInt(MainGameCanvas.Gun_2.getReserve());
            }

            //Script save: the level's steps and the camera that shows them
            for(i = 0; i < GameAction.scriptState.length; i++) 
                out.writeInt(GameAction.scriptState[i]);
            // scriptState is written without its length, so the array must have the same length
            // when LoadLevel runs.
            out.writeInt(GameAction.taskProgress[0]);
            out.writeInt(GameAction.taskProgress[1]);
            out.writeInt(GameAction.state);
            out.writeBoolean(GameAction.introDone);
            out.writeBoolean(GameAction.cutscene);
            out.writeBoolean(GameAction.targetTaskActive);
            out.writeInt(World.instance.camera.phase);
            out.writeInt(World.instance.camera.secondCounter);
            SaveMatrix(out, World.instance.camera.transform);
            // The orbit matrix is written only when non-null at save time, while LoadLevel decides
            // from its own orbitMatrix, so both must be null or both non-null.
            if(World.instance.camera.orbitMatrix != null)
                SaveMatrix(out, World.instance.camera.orbitMatrix);

            //Player save
            SaveMatrix(out, Player.instance.getBody().getTransform());

            SaveMatrix(out, Player.instance.bodyMatrix);

            SaveMatrix(out, Player.instance.headMatrix);

            out.writeBoolean(Player.instance.onGround);
            out.writeBoolean(Player.instance.falling);
            out.writeInt(Player.instance.fallSpeed);
            out.writeInt(Player.instance.jumpHeight);
            out.writeInt(Player.instance.getBody().getVelocity().x);
            out.writeInt(Player.instance.getBody().getVelocity().y);
            out.writeInt(Player.instance.getBody().getVelocity().z);

            //Helicopter
            if(GameAction.helicopter != null) 
            {
                // Helicopter data is written only when one exists. Its rotation matrix follows
                // only while it is not landed, and LoadLevel reads landed first to know whether to
                // expect it.
                SaveMatrix(out, GameAction.helicopter.transform);
                out.writeBoolean(GameAction.helicopter.landed);
                out.writeBoolean(GameAction.helicopter.active);
                if(!GameAction.helicopter.landed) 
                 SaveMatrix(out,GameAction.helicopter.rotation);
                out.writeInt(GameAction.scenarioSteps[2]);
            }

            //Turrets
            if(World.turrets != null) 
                for(i = 0; i < World.turrets.length; i++) 
                {
                    // Turrets carry no count; LoadLevel loops over its own World.turrets, so the
                    // array length must match.
                    SaveMatrix(out,World.turrets[i].getBody().getTransform());
                    SaveMatrix(out,World.turrets[i].turretMatrix);
                    out.writeInt(World.turrets[i].getState());
                }

            //Soldiers
            int count = 0;   // === ABRAMS ===

            // Each enemy type is counted in one pass and written in a second, so the reader knows
            // how many records follow. Two Abrams, for example, give the int 2, then two records
            // of two matrices and three ints each.
            for(i = 0; i < World.instance.getHouse().getObjects().size(); i++) 
            {
                RoomObject t = (RoomObject)World.instance.getHouse().getObjects().elementAt(i);

                if(t instanceof Abrams) 
                {
                    count++;
                }
            }

            out.writeInt(count);

            for(i = 0; i < World.instance.getHouse().getObjects().size(); i++) 
            {
                RoomObject t = (RoomObject)World.instance.getHouse().getObjects().elementAt(i);

                if(t instanceof Abrams) 
                {
                    SaveMatrix(out,((Abrams)t).getBody().getTransform());
                    SaveMatrix(out,((Abrams)t).turretMatrix);

                    out.writeInt(((Abrams)t).getHealth());

                    // The active flag is stored as int 1 or 0 and read back with a non-zero test.
                    out.writeInt(((Abrams)t).active ? 1 : 0);  
                    out.writeInt(((Abrams)t).stunTimer);
                }
            }

            count = 0;  // ======== SOLDIER ========

            for(i = 0; i < World.instance.getHouse().getObjects().size(); i++)	
            {
                RoomObject t = (RoomObject)World.instance.getHouse().getObjects().elementAt(i);

                if(t instanceof Soldier) 
                {
                    count++;
                }
            }

            out.writeInt(count);

            for(i = 0; i < World.instance.getHouse().getObjects().size(); i++) 
            {
                RoomObject t = (RoomObject)World.instance.getHouse().getObjects().elementAt(i);

                if(t instanceof Soldier) 
                {
                    // Soldier records carry no identity. LoadLevel applies them to
                    // World.instance.bots in index order starting at 0.
                    SaveMatrix(out,((Soldier)t).getBody().getTransform());

                    out.writeInt(((Soldier)t).getHealth());

                    out.writeInt(((Soldier)t).targetPos.x);
                    out.writeInt(((Soldier)t).targetPos.y);
                    out.writeInt(((Soldier)t).targetPos.z);

                    out.writeInt(((Soldier)t).weaponType);
                    out.writeInt(((Soldier)t).hitCount);
                    out.writeInt(((Soldier)t).mode);

                    out.writeInt(((Soldier)t).blockX);
                    out.writeInt(((Soldier)t).blockY);

                    out.writeInt(((Soldier)t).hand1Drop);
                    out.writeInt(((Soldier)t).hand2Drop);

                    out.writeInt(((Soldier)t).handsPush);
                    out.writeInt(((Soldier)t).hand1Push);
                    out.writeInt(((Soldier)t).hand2Push);

                    out.writeInt(((Soldier)t).surrender);

                    out.writeBoolean(((Soldier)t).turnLeft);
                    out.writeBoolean(((Soldier)t).emptyClip);
                    out.writeBoolean(((Soldier)t).canSee);

                    out.writeBoolean(((Soldier)t).chasing);
                    out.writeBoolean(((Soldier)t).isPaused);
                    out.writeBoolean(((Soldier)t).busyWithCig);
                    out.writeBoolean(((Soldier)t).sitting);

                    out.writeBoolean(((Soldier)t).alerted);
                    out.writeBoolean(((Soldier)t).hiding);
                    out.writeBoolean(((Soldier)t).prone);
                    out.writeBoolean(((Soldier)t).active);
                }
            }

            count = 0;
            		// ========= ZOMBIE =========

            for(i = 0; i < World.instance.getHouse().getObjects().size(); i++) 
            {
                RoomObject t = (RoomObject)World.instance.getHouse().getObjects().elementAt(i);

                if(t instanceof Zombie) 
                {
                    count++;
                }
            }

            // Each zombie record is one matrix followed by health and mode.
            out.writeInt(count);

            for(i = 0; i < World.instance.getHouse().getObjects().size(); i++) 
            {
                RoomObject t = (RoomObject)World.instance.getHouse().getObjects().elementAt(i);

                if(t instanceof Zombie) 
                {
                    SaveMatrix(out,((Zombie)t).getBody().getTransform());
                    out.writeInt(((Zombie)t).getHealth());
                    out.writeInt(((Zombie)t).mode);
                }
            }

            // === FRIENDLY ===

            for(i = 0; i < World.instance.getHouse().getObjects().size(); i++) 
            {
                // Friendly soldiers are written without a count. LoadLevel walks its own house
                // objects and reads one record per FriendlySoldier it meets, so the same
                // friendlies must be present in the same order when loading.
                RoomObject t = (RoomObject)World.instance.getHouse().getObjects().elementAt(i);

                if(t instanceof FriendlySoldier)
                {
                    out.writeUTF(((FriendlySoldier)t).name);                     
                    SaveMatrix(out, ((FriendlySoldier)t).getBody().getTransform());
                    out.writeInt(((FriendlySoldier)t).getHealth());

                    out.writeInt(((FriendlySoldier)t).targetPosition.x);       
                    out.writeInt(((FriendlySoldier)t).targetPosition.y);       
                    out.writeInt(((FriendlySoldier)t).targetPosition.z);       
                    out.writeInt(((FriendlySoldier)t).weaponType);                

                    out.writeInt(((FriendlySoldier)t).hitPoints);                      
                    out.writeInt(((FriendlySoldier)t).mode);                      
                    out.writeInt(((FriendlySoldier)t).blockX);                      
                    out.writeInt(((FriendlySoldier)t).blockY);                      
                    out.writeInt(((FriendlySoldier)t).hand1Drop);                      
                    out.writeInt(((FriendlySoldier)t).hand2Drop);                      
                    out.writeInt(((FriendlySoldier)t).handsPush);                      
                    out.writeInt(((FriendlySoldier)t).hand1Push);                      
                    out.writeInt(((FriendlySoldier)t).hand2Push);                      
                    out.writeInt(((FriendlySoldier)t).surrender);                      
                    out.writeInt(((FriendlySoldier)t).waypointIndex);                      


                    out.writeBoolean(((FriendlySoldier)t).isAlerted);          
                    out.writeBoolean(((FriendlySoldier)t).emptyClip);                 
                    out.writeBoolean(((FriendlySoldier)t).canShoot);          

                    out.writeBoolean(((FriendlySoldier)t).hasAim);                 
                    out.writeBoolean(((FriendlySoldier)t).isPaused);           
                    out.writeBoolean(((FriendlySoldier)t).busyWithCig);                 
                    out.writeBoolean(((FriendlySoldier)t).isAllied);          
                }
            }

            // ---- APACHE -----
            boolean apacheLevel = false;
            // Only a flag records whether any Apache is in the house. Its state is then taken from
            // World.apache, not from the object found in the list.
            for(i = 0; i < World.instance.getHouse().getObjects().size(); i++) 
            {
                RoomObject t = (RoomObject)World.instance.getHouse().getObjects().elementAt(i);

                if(t instanceof Apache )
                {
                    apacheLevel = true;
                }
            }
            out.writeBoolean(apacheLevel);

            if(apacheLevel)
            {
                Apache apache = World.apache;

                SaveMatrix(out,apache.getBody().getTransform());            
                SaveMatrix(out, Apache.targetRotation);                     
                SaveMatrix(out, Apache.smoothedRotation);                   
                SaveMatrix(out, Apache.velocity);                          
                SaveMatrix(out, apache.bodyRotation);              

                out.writeInt(apache.getHealth());                            
                out.writeInt(apache.targetPosition.x);                 
                out.writeInt(apache.targetPosition.y);                 
                out.writeInt(apache.targetPosition.z);                 
                out.writeInt(apache.strafeDirection);                   

                out.writeInt(apache.hoverOffset);                      
                out.writeInt(apache.swayOffset);                       

                out.writeInt(apache.crashX);                          
                out.writeInt(apache.crashY);                          
                out.writeInt(apache.crashZ);                          

                out.writeBoolean(apache.hoverDescending);              
                out.writeBoolean(apache.swayDescending);               
                out.writeBoolean(apache.isChasing);                      
                out.writeBoolean(apache.arrived);                        
                out.writeBoolean(apache.isFiring);                            
            }
            // ==================

            for(i = 0; i < World.instance.getHouse().objects.size(); i++)    // F16
            {
                // F16 records have no count; LoadLevel matches them to the F16 objects already in
                // the house, in list order.
                Object t = World.instance.getHouse().objects.elementAt(i);

                if(t instanceof F16) 
                {
                    SaveMatrix(out,((F16)t).matrix);
                    out.writeInt(((F16)t).timer);

                }
            }

            // All five counts are written before any of these records, so LoadLevel can rebuild
            // the objects one type at a time.
            int smokeCount = 0, rocketCount = 0, gunCount = 0, uralCount = 0, grenadeCount = 0;
            for(i = 0; i < World.instance.getHouse().objects.size(); i++) 
            {
                Object t = World.instance.getHouse().objects.elementAt(i);

                if(t instanceof Smoke2) 
                {
                    smokeCount++;
                }
                if(t instanceof Rocket) 
                {
                    rocketCount++;
                }
                if(t instanceof Gun) 
                {
                    gunCount++;
                }
                if(t instanceof Ural) 
                {
                    uralCount++;
                }
                if(t instanceof Grenade) 
                {
                    grenadeCount++;
                }
            }

            out.writeInt(smokeCount);
            out.writeInt(rocketCount);
            out.writeInt(gunCount);
            out.writeInt(uralCount);
            out.writeInt(grenadeCount);

            for(i = 0; i < World.instance.getHouse().objects.size(); i++) 
            {
                Object t = World.instance.getHouse().objects.elementAt(i);

                if(t instanceof Smoke2)
                {
                    // The sprite's top-left corner is saved as the position, and LoadLevel passes
                    // it to the Smoke2 constructor.
                    out.writeInt(((Smoke2)t).sprite.getTopLeft().x);
                    out.writeInt(((Smoke2)t).sprite.getTopLeft().y);
                    out.writeInt(((Smoke2)t).sprite.getTopLeft().z);

                    out.writeInt(((Smoke2)t).age); 
                    out.writeInt(((Smoke2)t).riseSpeed); 
                    out.writeBoolean(((Smoke2)t).done);
                    out.writeBoolean(((Smoke2)t).stationary);
                }
            }

            for(i = 0; i < World.instance.getHouse().objects.size(); i++) 
            {
                Object t = World.instance.getHouse().objects.elementAt(i);

                if(t instanceof Rocket) 
                {
                    SaveMatrix(out,((Rocket)t).matrix); 
                    out.writeInt(((Rocket)t).age); 
                    out.writeInt(((Rocket)t).speed); 

                    out.writeBoolean(((Rocket)t).exploded);                 
                    out.writeBoolean(((Rocket)t).fromPlayer);           
                    out.writeBoolean(((Rocket)t).guided);
                }
            }

            for(i = 0; i < World.instance.getHouse().objects.size(); i++) 
            {
                Object t = World.instance.getHouse().objects.elementAt(i);

                if(t instanceof Gun) 
                {
                    // Deleted guns write only the flag. The reader skips the rest for them, but
                    // they still count toward gunCount.
                    out.writeBoolean(((Gun)t).deleted);
                    if(!((Gun)t).deleted) 
                    {
                        // kind selects the mesh on load, and variant is passed to the Gun
                        // constructor.
                        out.writeInt(((Gun)t).kind);
                        out.writeInt(((Gun)t).variant);
                        SaveMatrix(out,((Gun)t).matrix);
                        out.writeInt(((Gun)t).oldPosition.x);
                        out.writeInt(((Gun)t).oldPosition.y);
                        out.writeInt(((Gun)t).oldPosition.z);

                        out.writeBoolean(((Gun)t).initialized);
                        out.writeInt(((Gun)t).bounces);
                        out.writeInt(((Gun)t).spin);
                    }
                }
            }


            for(i = 0; i < World.instance.getHouse().objects.size(); i++) 
            {
                Object t = World.instance.getHouse().objects.elementAt(i);

                if(t instanceof Ural) 
                {
                    // lifetime and modelName come first because LoadLevel reads them directly as
                    // Ural constructor arguments.
                    out.writeInt(((Ural)t).lifetime);
                    out.writeUTF(((Ural)t).modelName);
                    SaveMatrix(out,((Ural)t).transform);
                    out.writeInt(((Ural)t).health);
                    out.writeInt(((Ural)t).velocity);
                    out.writeInt(((Ural)t).pitchSpeed);
                    out.writeInt(((Ural)t).rotationSpeed);

                    out.writeBoolean(((Ural)t).guided);
                    out.writeBoolean(((Ural)t).fire);
                }
            }

            for(i = 0; i < World.instance.getHouse().objects.size(); i++) 
            {
                Object t = World.instance.getHouse().objects.elementAt(i);

                if(t instanceof Grenade)
                {
                    SaveMatrix(out,((Grenade)t).position);
                    SaveMatrix(out,((Grenade)t).scratchPosition);

                    out.writeInt(((Grenade)t).velocity.x);
                    out.writeInt(((Grenade)t).velocity.y);
                    out.writeInt(((Grenade)t).velocity.z);
                    out.writeInt(((Grenade)t).radius);
                    out.writeInt(((Grenade)t).age);
                    out.writeBoolean(((Grenade)t).explodeOnImpact);
                    
                }
            }


            // ---- DOG -----
            // ==================
           
            if(WorldLoader.dogLevel) 
            {
                // The dog is taken from bots slot 5 and written only on dog levels; LoadLevel
                // reads it back under the same flag into the same slot.
                SettingsBot dog = World.instance.bots[5];

                    SaveMatrix(out,((Dog)dog).getBody().getTransform());
                    out.writeInt(((Dog)dog).getHealth());
                    out.writeInt(((Dog)dog).mode);
                
            }
            //=====================================================================================================================================================
            out.writeInt(World.instance.spawners.length);
            // The spawner count leads the list. roomIndex is written, but LoadLevel replaces it
            // with a value computed from the position.
            for(i=0;i<World.instance.spawners.length;i++)
            {
                
                out.writeInt(World.instance.spawners[i].roomIndex);
               
                // mode and cmode are widened to int here and narrowed back to byte on load.
                out.writeInt(World.instance.spawners[i].mode);
                out.writeInt(World.instance.spawners[i].cmode);
                out.writeBoolean(World.instance.spawners[i].respawn);

                out.writeInt(World.instance.spawners[i].position.x);
                out.writeInt(World.instance.spawners[i].position.y);
                out.writeInt(World.instance.spawners[i].position.z);
             
            }
            //=====================================================================================================================================================
            data = b.toByteArray();

            out.close();
            b.close();

            //Save to recordStore
            RecordStore recordStore = RecordStore.openRecordStore("PBAW_level_action_" + GameAction.level, true);
            try
            {
                recordStore.addRecord(data, 0, data.length);
            }
            finally
            {
                recordStore.closeRecordStore();
            }
        }
        catch(Throwable e)
        {
            // Rethrows any failure as is, as in saveWeaponState.
            throw sneakyThrow(e);
        }

    }

     //Load all game data
    public void LoadLevel() throws IOException 
    {
        // Restores the snapshot SaveLevel wrote for the current level, reading fields in exactly
        // the order they were written. It returns without changes when the store has no record,
        // and otherwise ends by setting levelLoaded.
        int i;
        byte[] data;
        
        if(MeshClone.getRecordCount("PBAW_level_action_" + GameAction.level) == 0) return;

        data = MeshClone.readRecord("PBAW_level_action_" + GameAction.level, 1);
        ByteArrayInputStream b = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(b);
        
        GameAction.aiming = in.readBoolean();
        GameAction.fov = in.readFloat();
        GameAction.fovAnimation = in.readInt();
        MainGameCanvas.fovStep = in.readInt();
        GameAction.cameraPositionZ = in.readInt();
        GameAction.cameraPositionY = in.readInt();
        GameAction.legOffset = in.readInt();
       
        GameAction.crouched = in.readBoolean();               // crouched-------------------------
        GameAction.crouchedLC = in.readBoolean();
        GameAction.crouchedRC = in.readBoolean();
        GameAction.crouchedRL = in.readBoolean();
        GameAction.crouchedRR = in.readBoolean();
        GameAction.crouchedLS = in.readBoolean();
        //-------------------------------

        GameAction.jumpFlag = in.readInt();
        GameAction.jumpState = in.readInt();
        GameAction.limbA1 = in.readInt();
        GameAction.limbA2 = in.readInt();
        GameAction.limbAR = in.readInt();
        GameAction.limbAC = in.readInt();
        GameAction.dropOffset = in.readInt();
        GameAction.dropOffsetA1 = in.readInt();
        GameAction.difficulty = in.readInt();

        Player.instance.yaw = in.readInt();
        Player.instance.pitch =  in.readInt();

        GameAction.keyFire = in.readBoolean();    // Keys-------------------------
        GameAction.keyUp = in.readBoolean();
        GameAction.keyDown = in.readBoolean();
        GameAction.keyLeft = in.readBoolean();
        GameAction.keyRight = in.readBoolean();
        //-------------------------
        
        GameAction.timeCounter = in.readInt();
        GameAction.doingOnLevel = in.readBoolean();
        GameAction.keyFire = in.readBoolean();
        GameAction.lostTheGame = in.readBoolean();
        Grenade.alertLevel = in.readInt();
        GameAction.converterCheat = in.readInt();
        MainGameCanvas.waitBeforeRestart = in.readLong();

        GameAction.spaceHold = in.readBoolean();
        GameAction.levelZeroHelmet = in.readBoolean();

        //Objects use
        GameAction.pickupCount = in.readInt();
        GameAction.pickupTimer = in.readInt();
        GameAction.useCount = in.readInt();
        GameAction.useTimer = in.readInt();
        GameAction.dropCount = in.readInt();
        GameAction.dropTimer = in.readInt();
        GameAction.actionCount = in.readInt();
        GameAction.actionTimer = in.readInt();
        GameAction.actionLimit = in.readInt();

        MainGameCanvas.rocketOrdered = in.readBoolean();
        // LoadMatrix writes into the existing orderedRocketMatrix, so that object must already
        // exist.
        LoadMatrix(in,GameAction.orderedRocketMatrix);

        if(MainGameCanvas.rocketOrdered) 
        {
            MainGameCanvas.rocketsLaunched = in.readInt();
            MainGameCanvas.strikeRunPosition = in.readInt();
            int size = in.readInt();

            // Each stored string is appended with addRocketMessage in saved order.
            for(i = 0; i < size; i++) 
                MainGameCanvas.addRocketMessage(in.readUTF());
        }

        MainGameCanvas.strikeRecharging = in.readBoolean();
        if(MainGameCanvas.strikeRecharging) 
        {
            MainGameCanvas.rechargeSeconds = in.readInt();
            int size = in.readInt();

            for(i = 0; i < size; i++) 
                MainGameCanvas.addRechargeMessage(in.readUTF());
        }

        // A null mission was written as an empty string, so after loading missionText holds that
        // string rather than null.
        GameAction.missionText = in.readUTF();
        //---------------------------------------

        //Load Weapons
        currentIndex = in.readInt(); // Load gun fields
        ChoiceWeapons.selected = in.readInt();
        GameAction.secondsTotal = in.readInt();
        GameAction.secondsSinceLastSpawn = in.readInt();
        // The kill count comes before health in this layout; reading them in the other order would
        // put kills into savedHealth.
        MainGameCanvas.kills = in.readInt();
        savedHealth = in.readInt();
        GameAction.medicineChests = in.readInt();
        GameAction.healthAdded = in.readInt();

        // The same replace-by-id sequence as loadWeaponState. It runs afterwards, so these values
        // win.
        if(MainGameCanvas.Pistol != null) 
        {
            MainGameCanvas.Pistol.unload();
            weapons[MainGameCanvas.Pistol.id] = null;
            MainGameCanvas.Pistol = null;

            //get ID
            MainGameCanvas.Pistol = ChoiceWeapons.createWeapon(in.readInt());

            MainGameCanvas.Pistol.setAmmo(in.readInt());

            MainGameCanvas.Pistol.setReserve(in.readInt());

            weapons[MainGameCanvas.Pistol.id] = MainGameCanvas.Pistol;
        }
        if(MainGameCanvas.Gun_1 != null) 
        {
            MainGameCanvas.Gun_1.unload();
            weapons[MainGameCanvas.Gun_1.id] = null;
            MainGameCanvas.Gun_1 = null;

            //get ID
            MainGameCanvas.Gun_1 = ChoiceWeapons.createWeapon(in.readInt());

            MainGameCanvas.Gun_1.setAmmo(in.readInt());

            MainGameCanvas.Gun_1.setReserve(in.readInt());

            weapons[MainGameCanvas.Gun_1.id] = MainGameCanvas.Gun_1;
        }
        if(MainGameCanvas.Gun_2 != null) 
        {
            MainGameCanvas.Gun_2.unload();
            weapons[MainGameCanvas.Gun_2.id] = null;
            MainGameCanvas.Gun_2 = null;

            //get ID
            MainGameCanvas.Gun_2 = ChoiceWeapons.createWeapon(in.readInt());

            MainGameCanvas.Gun_2.setAmmo(in.readInt());

            MainGameCanvas.Gun_2.setReserve(in.readInt());

            weapons[MainGameCanvas.Gun_2.id] = MainGameCanvas.Gun_2;
        }

        // Refreshed because currentIndex and the gun objects were just replaced.
        MainGameCanvas.Weapons_Now = this.getCurrentWeapon();

        //Script load
        for(i = 0; i < GameAction.scriptState.length; i++) 
            GameAction.scriptState[i] = in.readInt();
        GameAction.taskProgress[0] = in.readInt();
        GameAction.taskProgress[1] = in.readInt();
        GameAction.state = in.readInt();
        GameAction.introDone = in.readBoolean();
        GameAction.cutscene = in.readBoolean();
        GameAction.targetTaskActive = in.readBoolean();
        World.instance.camera.phase = in.readInt();
        World.instance.camera.secondCounter = in.readInt();
        // Camera and player matrices are filled in place in existing objects.
        LoadMatrix(in, World.instance.camera.transform);
        if(World.instance.camera.orbitMatrix != null)
            LoadMatrix(in, World.instance.camera.orbitMatrix);
        
          //Player Load
            LoadMatrix(in,Player.instance.getBody().getTransform());
            
            LoadMatrix(in,Player.instance.bodyMatrix);
            
            LoadMatrix(in,Player.instance.headMatrix);
            
            Player.instance.onGround = in.readBoolean();
            Player.instance.falling = in.readBoolean();
            Player.instance.fallSpeed = in.readInt();
            Player.instance.jumpHeight = in.readInt();
            Player.instance.getBody().getVelocity().x = in.readInt();
            Player.instance.getBody().getVelocity().y = in.readInt();
            Player.instance.getBody().getVelocity().z = in.readInt();

        //Helicopter
        if(GameAction.helicopter != null)
        {
            LoadMatrix(in, GameAction.helicopter.transform);
            GameAction.helicopter.landed = in.readBoolean();
            GameAction.helicopter.active = in.readBoolean();
            if(!GameAction.helicopter.landed)
                LoadMatrix(in, GameAction.helicopter.rotation);
            GameAction.scenarioSteps[2] = in.readInt();
        }

        //Turrets
        if(World.turrets != null) 
            for(i = 0; i < World.turrets.length; i++) 
            {
                LoadMatrix(in, World.turrets[i].getBody().getTransform());
                LoadMatrix(in, World.turrets[i].turretMatrix);
                World.turrets[i].setState(in.readInt());
            }
        
        // Abrams are rebuilt as new objects with placeholder constructor arguments, then
        // overwritten from the record and added to the house.
        int size = in.readInt(); // === ABRAMS ===
        
        for(i = 0; i < size; i++) 
        {
            Abrams t = new Abrams(0,0,0, false,0);

            LoadMatrix(in,t.getBody().getTransform());
            LoadMatrix(in,t.turretMatrix);

            t.setHealth(in.readInt());

            t.active = in.readInt() != 0;

            t.stunTimer = in.readInt();

            World.instance.getHouse().add(t);
        }
        
        size = in.readInt();// ======== SOLDIER ========

        for(i = 0; i < size; i++) 
        {
            // Soldier records go to the preallocated bots in index order, so bots[i] must be a
            // Soldier for every i below the stored count, or the cast throws ClassCastException.
            SettingsBot t = World.instance.bots[i];

            LoadMatrix(in,t.getBody().getTransform());

            ((Soldier)t).setHealth(in.readInt());

            ((Soldier)t).targetPos.x = in.readInt();
            ((Soldier)t).targetPos.y = in.readInt();
            ((Soldier)t).targetPos.z = in.readInt();

            ((Soldier)t).weaponType = in.readInt();
            ((Soldier)t).hitCount = in.readInt();
            ((Soldier)t).mode = in.readInt();

            ((Soldier)t).blockX = in.readInt();
            ((Soldier)t).blockY = in.readInt();

            ((Soldier)t).hand1Drop = in.readInt();
            ((Soldier)t).hand2Drop = in.readInt();

            ((Soldier)t).handsPush = in.readInt();
            ((Soldier)t).hand1Push = in.readInt();
            ((Soldier)t).hand2Push = in.readInt();

            ((Soldier)t).surrender = in.readInt();

            ((Soldier)t).turnLeft = in.readBoolean();
            ((Soldier)t).emptyClip = in.readBoolean();
            ((Soldier)t).canSee = in.readBoolean();

            ((Soldier)t).chasing     = in.readBoolean();
            ((Soldier)t).isPaused = in.readBoolean();
            ((Soldier)t).busyWithCig         = in.readBoolean();
            ((Soldier)t).sitting         = in.readBoolean();

            ((Soldier)t).alerted     = in.readBoolean();               
            ((Soldier)t).hiding = in.readBoolean();                
            ((Soldier)t).prone         = in.readBoolean();
            ((Soldier)t).active         = in.readBoolean();

            World.instance.getHouse().add(t);

            ((Soldier)t).bodyImage.animation.frames = Soldier.walkingWithRifle;
            ((Soldier)t).bodyImage.animation.setElapsed(0);
            // The animation is reset after loading: rifle walk by default and pistol walk for
            // weaponType 0. Sitting soldiers get the sitting sequence, pistol for type 0 and rifle
            // for types 1 and 2.
            if(((Soldier)t).weaponType == 0)
            {
               ((Soldier)t).bodyImage.animation.frames = Soldier.walkingWithPistol;
               ((Soldier)t).bodyImage.animation.setElapsed(0);
            }
            if(((Soldier)t).sitting)
            {
                if(((Soldier)t).weaponType == 0) 
                {
                  ((Soldier)t).bodyImage.animation.frames = Soldier.sittingWithPistol;
                 ((Soldier)t).bodyImage.animation.setElapsed(0);
                }
                if(((Soldier)t).weaponType == 2 || ((Soldier)t).weaponType == 1) 
                {
                   ((Soldier)t).bodyImage.animation.frames = Soldier.sittingWithRifle;
                 ((Soldier)t).bodyImage.animation.setElapsed(0);
                }
            }
        }

        // Zombies also reuse bots from index 0. Each one is respawned at a new Vector3D before the
        // saved transform replaces the one respawn set.
        size = in.readInt(); // ========= ZOMBIE =========

        for(i = 0; i < size; i++)
        {
            SettingsBot t = World.instance.bots[i];

            t.respawn(new Vector3D());

            LoadMatrix(in,t.getBody().getTransform());
            ((Zombie)t).setHealth(in.readInt());
            ((Zombie)t).mode = in.readInt();
            World.instance.getHouse().add(t);
        }

        //--- FRIENDLY ---
        for(i = 0; i < World.instance.getHouse().getObjects().size(); i++) 
        {
            // One record is read for each FriendlySoldier found in the house's current list, in
            // list order, which must match the order at save time.
            RoomObject t = (RoomObject)World.instance.getHouse().getObjects().elementAt(i);

            if(t instanceof FriendlySoldier)
            {
                ((FriendlySoldier)t).name = in.readUTF();                     

                LoadMatrix(in, ((FriendlySoldier)t).getBody().getTransform());
                ((FriendlySoldier)t).setHealth(in.readInt());

                ((FriendlySoldier)t).targetPosition.x = in.readInt();       
                ((FriendlySoldier)t).targetPosition.y = in.readInt();       
                ((FriendlySoldier)t).targetPosition.z = in.readInt();       
                ((FriendlySoldier)t).weaponType = in.readInt();                

                ((FriendlySoldier)t).hitPoints = in.readInt();                      
                ((FriendlySoldier)t).mode = in.readInt();                      
                ((FriendlySoldier)t).blockX = in.readInt();                      
                ((FriendlySoldier)t).blockY = in.readInt();                      
                ((FriendlySoldier)t).hand1Drop = in.readInt();                      
                ((FriendlySoldier)t).hand2Drop = in.readInt();                      
                ((FriendlySoldier)t).handsPush = in.readInt();                      
                ((FriendlySoldier)t).hand1Push = in.readInt();                      
                ((FriendlySoldier)t).hand2Push = in.readInt();                      
                ((FriendlySoldier)t).surrender = in.readInt();                      
                ((FriendlySoldier)t).waypointIndex = in.readInt();                      

                ((FriendlySoldier)t).isAlerted  = in.readBoolean();          
                ((FriendlySoldier)t).emptyClip         = in.readBoolean();         
                ((FriendlySoldier)t).canShoot       = in.readBoolean();          
                ((FriendlySoldier)t).hasAim         = in.readBoolean();         
                ((FriendlySoldier)t).isPaused           = in.readBoolean();         
                ((FriendlySoldier)t).busyWithCig        = in.readBoolean();         
                ((FriendlySoldier)t).isAllied           = in.readBoolean();         


                ((FriendlySoldier)t).bodyMesh.animation.frames = Soldier.walkingWithRifle;
                  // A weaponType of 0 selects the pistol walk sequence.
                  if(((FriendlySoldier)t).weaponType == 0)
               ((FriendlySoldier)t).bodyMesh.animation.frames = Soldier.walkingWithPistol;
            }
        }

        // The Apache flag decides whether its block follows. World.apache and the static Apache
        // matrices are filled in place, then the Apache is added to the house.
        if(in.readBoolean())
        {
            Apache apache = World.apache;

            LoadMatrix(in,apache.getBody().getTransform());
            LoadMatrix(in,Apache.targetRotation);
            LoadMatrix(in,Apache.smoothedRotation);
            LoadMatrix(in,Apache.velocity);
            LoadMatrix(in,apache.bodyRotation);

            apache.setHealth(in.readInt());

            apache.targetPosition.x = in.readInt();
            apache.targetPosition.y = in.readInt();
            apache.targetPosition.z = in.readInt();

            apache.strafeDirection = in.readInt();
            apache.hoverOffset = in.readInt();
            apache.swayOffset= in.readInt();

            apache.crashX = in.readInt();
            apache.crashY = in.readInt();
            apache.crashZ = in.readInt();

            apache.hoverDescending     = in.readBoolean();
            apache.swayDescending          = in.readBoolean();
            apache.isChasing               = in.readBoolean();
            apache.arrived                = in.readBoolean();
            apache.isFiring               = in.readBoolean();

            World.instance.getHouse().add(World.apache);
        }
        // ==================

        for(i = 0; i < World.instance.getHouse().objects.size(); i++) 
        {
            // Each F16 already in the house takes the next matrix and timer in list order.
            Object t = World.instance.getHouse().objects.elementAt(i);

            if(t instanceof F16)
            {
                LoadMatrix(in,((F16)t).matrix);
                ((F16)t).timer = in.readInt();
            }
        }
        //================

        int smokeCount,rocketCount ,gunCount  ,uralCount  , grenadeCount;

        smokeCount = in.readInt();
        rocketCount = in.readInt();
        gunCount = in.readInt();
        uralCount = in.readInt();
        grenadeCount = in.readInt();

        for(i = 0; i < smokeCount; i++)
        {
            // Java evaluates arguments left to right, so the three reads take x, y and z in the
            // order SaveLevel wrote them.
            Smoke2 t = new Smoke2( in.readInt(),  in.readInt(),  in.readInt(),   50);

            t.age = in.readInt(); 
            t.riseSpeed = in.readInt(); 

            t.done          = in.readBoolean();
            t.stationary    = in.readBoolean();
            // Stationary smoke gets fog level 15 and the grenade_track texture; other smoke keeps
            // what the constructor set.
            if(t.stationary)
            {
                t.sprite.setFog(15);
                t.sprite.setTextures(new Texture[]{Texture.loadSmoothed("/textures/grenade_track.png")});

            }
            World.instance.getHouse().objects.addElement(t);
        }

        for(i = 0; i < rocketCount; i++) 
        {
            Rocket t = new Rocket(null);

            LoadMatrix(in,t.matrix);

            t.age = in.readInt(); 
            t.speed = in.readInt(); 

            t.exploded            = in.readBoolean();
            t.fromPlayer     = in.readBoolean();
            t.guided         = in.readBoolean();

            World.instance.getHouse().objects.addElement(t);
        }

        for(i = 0; i < gunCount; i++) 
            if(!in.readBoolean()) //no deleted
            {
                // The kind is read before the constructor call because it picks the mesh passed
                // in.
                int weaponID = in.readInt();
                Mesh mesh=null;
                // Kind 0, 1 or 2 picks the pistol, rifle or shotgun mesh from Soldier; any other
                // kind leaves mesh null.
                if(weaponID == 0) mesh =       Soldier.pistolMesh;
                if(weaponID == 1) mesh =     Soldier.rifleMesh;
                if(weaponID == 2) mesh =      Soldier.shotgunMesh;

                // The fourth argument reads the stored variant as part of the call, keeping the
                // stream in save order.
                Gun t = new Gun(mesh, null, weaponID, in.readInt(), false);

                LoadMatrix(in, t.matrix);

                t.oldPosition.set(in.readInt(),in.readInt(),in.readInt());

                t.initialized       = in.readBoolean();
                t.bounces         = in.readInt();
                t.spin = in.readInt();

                World.instance.getHouse().objects.addElement(t);
            }

        for(i = 0; i < uralCount; i++) 
        {
            // The constructor arguments read lifetime then modelName, matching the save order. The
            // transform, health and motion values are then overwritten.
            Ural t = new Ural(0,0,0,in.readInt(), 5,5,5, in.readUTF());
            LoadMatrix(in,t.transform);

            t.health                     = in.readInt();
            t.velocity = in.readInt();
            t.pitchSpeed = in.readInt();
            t.rotationSpeed = in.readInt();

            t.guided   = in.readBoolean();
            t.fire        = in.readBoolean();

            // A vehicle with health below 1 has every vertex jittered by 150 and is
            // marked wrecked, so it reappears as a wreck.
            if(t.health < 1)                             // If damaged
            {
                Vertex[] vertices = t.mesh.getVertices();
                for(int xi = vertices.length - 1; xi >= 0; --xi) 
                {
                    Graphics3D.jitterVertex(vertices[xi], 150);
                }
				t.wrecked = true;
            }

            World.instance.getHouse().objects.addElement(t);
        }

        for(i = 0; i < grenadeCount; i++)
        {
            Grenade t = new Grenade(null ,false, 0, 0);

            LoadMatrix(in,t.position);
            LoadMatrix(in,t.scratchPosition);

            t.velocity.set(in.readInt(),in.readInt(),in.readInt());

            t.radius       = in.readInt();
            t.age        = in.readInt();
            t.explodeOnImpact     = in.readBoolean();

            World.instance.getHouse().objects.addElement(t);
        }

        // ---- DOG -----
        // ====================      
        if(WorldLoader.dogLevel) 
        {
            // The dog reuses bots slot 5. It is respawned before its saved transform, health and
            // mode are applied and it is added to the house.
            SettingsBot t = World.instance.bots[5];

            t.respawn(new Vector3D());

            LoadMatrix(in,t.getBody().getTransform());
            ((Dog)t).setHealth(in.readInt());
            ((Dog)t).mode = in.readInt();

            World.instance.getHouse().add(t);
        }
        //=====================================================================================================================================================
        for(i = 0; i < World.instance.spawners.length; i++)
        {
            // The current spawners and their positions are dropped before the array is replaced by
            // one sized from the stored count.
            World.instance.spawners[i].position = null;
            World.instance.spawners[i] = null;
        }

        World.instance.spawners = null;
        World.instance.spawners = new WorldLoader[in.readInt()];
         for(i = 0; i < World.instance.spawners.length; i++)
        {
            // Each spawner gets a new Vector3D, which the three position reads below then fill.
            World.instance.spawners[i] = new WorldLoader(new Vector3D(),World.instance.getHouse() );

            World.instance.spawners[i].roomIndex = in.readInt();
            World.instance.spawners[i].mode = (byte)in.readInt();
            World.instance.spawners[i].cmode = (byte)in.readInt();
            World.instance.spawners[i].respawn = in.readBoolean();

            World.instance.spawners[i].position.x = in.readInt();
            World.instance.spawners[i].position.y = in.readInt();
            World.instance.spawners[i].position.z = in.readInt();

            // The stored roomIndex is read only to keep the stream aligned; findRoom replaces it
            // using the saved x and z.
            World.instance.spawners[i].roomIndex = World.instance.getHouse().findRoom(-1,World.instance.spawners[i].position.x,World.instance.spawners[i].position.z);
        }
        //=====================================================================================================================================================
        levelLoaded = true;
    }
    
    //Save Matrix
    public static void SaveMatrix(DataOutputStream out, Matrix m) throws IOException
    {
        // Writes 12 ints, 48 bytes, row by row: the three rotation entries of each row followed by
        // that row's translation. LoadMatrix reads them back in the same order.
        out.writeInt(m.m00);
        out.writeInt(m.m01);
        out.writeInt(m.m02);
        out.writeInt(m.tx);

        out.writeInt(m.m10);
        out.writeInt(m.m11);
        out.writeInt(m.m12);
        out.writeInt(m.ty);

        out.writeInt(m.m20);
        out.writeInt(m.m21);
        out.writeInt(m.m22);
        out.writeInt(m.tz);
    }
    
     //Load Matrix
    public static void LoadMatrix(DataInputStream in, Matrix m) throws IOException
    {
        // Fills the given matrix in place. It must be non-null and must receive exactly the 12
        // ints SaveMatrix wrote.
        m.m00 = in.readInt();
        m.m01 = in.readInt();
        m.m02 = in.readInt();
        m.tx  = in.readInt();

        m.m10 = in.readInt();
        m.m11 = in.readInt();
        m.m12 = in.readInt();
        m.ty  = in.readInt();

        m.m20 = in.readInt();
        m.m21 = in.readInt();
        m.m22 = in.readInt();
        m.tz  = in.readInt();
    }

    // Rethrows any exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast to T has no runtime check, so the original throwable is thrown
        // unchanged whether it is checked or not. The declared RuntimeException return type only
        // lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
