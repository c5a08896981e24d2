package SyroRel;

/*
* 
* Урон от радиации
* 
*/
public final class Radiation {
    public Vector3D position;
    public int damage;

    public Radiation(int x, int y, int z, int damage) {
        position = new Vector3D(x, y, z);
        this.damage = damage;
    }

    /**
     * damage is passed as the last isInRange argument. Each hit always applies 1.
     */
    public final void checkHit() {
        Matrix playerMat = Player.instance.getBody().getTransform();
        if (!GameAction.invulnerable && MainGameCanvas.game.isInRange(
                playerMat.tx, playerMat.ty, playerMat.tz, position.x, position.y, position.z, damage)) {
            Player.instance.applyDamage(null, 1);
            GameAction.hurt = true;
            if (Player.instance.isDead()) {
                MainGameCanvas.deathCause = 4;
            }
        }
    }
}
