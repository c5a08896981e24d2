/*
 * Gives two ways to read settings. createWeapon builds Weapon number i from WorldLoader.config,
 * where each key holds one newline-separated value per weapon. An instance parses its own
 * key=value text into a table and reads it back through typed getters.
 */
package SyroRel;

import java.util.Hashtable;

public class ChoiceWeapons {
    
    private Hashtable entries;
    public static String lastName;
    public static int lastIndex;
    /**
     * Counts createWeapon calls.
     */
    public static int created;
    public static int selected;

    public ChoiceWeapons() {}
    
    public static Weapon createWeapon(int i) 
    {
        created++;
        
        // Index i picks the same line from every key; FIRE_X_Y holds an x,y pair split at the
        // comma. A missing line or a bad number throws.
        String[] fireXY = TextUtils.cutOnString(WorldLoader.config.getStringArray("FIRE_X_Y", '\n')[i], ',');
        float FIRE_X = TextUtils.parseFloat(fireXY[0]);
        float FIRE_Y = TextUtils.parseFloat(fireXY[1]);
        float DAMAGE_VALUE = Float.parseFloat(WorldLoader.config.getStringArray("DAMAGE_VALUE", '\n')[i]);
        float DELAY = Float.parseFloat(WorldLoader.config.getStringArray("DELAY", '\n')[i]);
        boolean TWO_HANDS = WorldLoader.parseBoolean(WorldLoader.config.getStringArray("TWO_HANDS", '\n')[i]);
        int CAPACITY = Integer.parseInt(WorldLoader.config.getStringArray("CAPACITY", '\n')[i]);
        boolean CROSSHAIR = WorldLoader.parseBoolean(WorldLoader.config.getStringArray("CROSSHAIR", '\n')[i]);
        int BULLET = Integer.parseInt(WorldLoader.config.getStringArray("BULLET", '\n')[i]);
        int BALLISTICS = Integer.parseInt(WorldLoader.config.getStringArray("BALLISTICS", '\n')[i]);
        boolean EXPLOSION = WorldLoader.parseBoolean(WorldLoader.config.getStringArray("EXPLOSION", '\n')[i]);
        String SOUND = WorldLoader.config.getStringArray("SOUND", '\n')[i];
        String WEAPONS_SIGHT = WorldLoader.config.getStringArray("WEAPONS_SIGHT", '\n')[i];
        int DATA = Integer.parseInt(WorldLoader.config.getStringArray("DATA", '\n')[i]);
        
        // The fifth and eighth arguments are always 0.
        return new Weapon(FIRE_X, FIRE_Y, DAMAGE_VALUE, DELAY, 0.0f, TWO_HANDS,
                CAPACITY, 0, CROSSHAIR, BULLET, BALLISTICS, EXPLOSION, SOUND, i, WEAPONS_SIGHT, DATA);
    }
    
    public static ChoiceWeapons load(String path) {
        String text = Mesh.readResource(path);
        return new ChoiceWeapons(text);
    }

    public ChoiceWeapons(String text) {
        this.entries = new Hashtable();

        String[] lines = Mesh.splitStrings(text, '\n');
        for (int index = 0; index < lines.length; index++) {
            int separator;
            // Lines without '=' are skipped, and the split is at the first '='. A later duplicate
            // key replaces the earlier value.
            if ((separator = lines[index].indexOf('=')) >= 0) {
                String key = lines[index].substring(0, separator).trim();
                String value = lines[index].substring(separator + 1).trim();
                this.entries.put(key, value);
            }
        }

    }

    public String getString(String key) {
        String value;
        // A missing key only prints a note and returns null, so getInt and getFloat then throw.
        if ((value = (String) this.entries.get(key)) == null) {
            System.out.println(new StringBuffer().append("Stringer: ").append(key).append(" not found").toString());
        }

        return value;
    }

    public int getInt(String key) {
        return Integer.parseInt(this.getString(key));
    }

    public float getFloat(String key) {
        return Float.parseFloat(this.getString(key));
    }
}
