/*
 * Damages the player by 1 on each check made while the player's position is within radius of a
 * fixed point, as judged by isInRange, unless invulnerability is on.
 */
package SyroRel;

/*
* 
* Урон от радиации
* 
*/
public final class Radiation {
    public Vector3D position;
    public int radius;

    public Radiation(int x, int y, int z, int radius) {
        position = new Vector3D(x, y, z);
        this.radius = radius;
    }

    /**
     * Each check with the player within radius applies 1 damage.
     */
    public final void checkHit() {
        Matrix playerMat = Player.instance.getBody().getTransform();
        if (!GameAction.invulnerable && MainGameCanvas.game.isInRange(
                playerMat.tx, playerMat.ty, playerMat.tz, position.x, position.y, position.z, radius)) {
            Player.instance.applyDamage(null, 1);
            GameAction.hurt = true;
            if (Player.instance.isDead()) {
                // Cause 4 is recorded whenever the player is dead after this hit.
                MainGameCanvas.deathCause = 4;
            }
        }
    }
}
