/**
 * One game object: the player, an enemy, a player shot, an enemy bullet, a pickup or a particle.
 * GameCanvas keeps them in fixed pools and reuses a slot by calling spawn on it.
 */
public class Sprite {

    public int x;
    public int y;
    /**
     * Set by spawn and cleared by deactivate; a pool slot whose flag is false is free for the next
     * spawn.
     */
    public boolean active = false;
    public boolean dying = false;
    public int deathTicks;
    public int tick;
    public int variant;
    public int dir;
    public int targetDir;
    public int type;
    public int kind;
    public int health;
    public int score;
    public int damage;
    public int width;
    public int height;
    public int velX;
    public int velY;
    public int speed;
    public int step;
    public int stepTicks;
    public boolean special = false;
    public boolean attacking = false;
    public boolean hit = false;
    public int hitTicks;
    public int hitOffsetX;
    public int hitOffsetY;
    public int hitState;
    public int link;
    public int item;
    public boolean flashing = false;

    /**
     * Activates the slot at (x, y) and clears its death, step and hit state. The callers set
     * type, kind, size and damage around this call, so it leaves them alone.
     */
    public void spawn(int x, int y) {
        this.x = x;
        this.y = y;
        this.active = true;
        this.dying = false;
        this.deathTicks = 0;
        this.step = 1;
        this.stepTicks = 0;
        // A reused slot must not keep the last occupant's special or hit state. Velocity, speed,
        // health, dir and the like are not touched here either, so callers set them before or
        // after spawn, as the test helpers do.
        this.special = false;
        this.hit = false;
        this.hitTicks = 0;
    }

    /**
     * Only the flag changes; every other field keeps its value until a later spawn or caller
     * overwrites it.
     */
    public void deactivate() {
        this.active = false;
    }
}
