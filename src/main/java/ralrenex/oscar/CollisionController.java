/*
 * Box2D contact listener that decides what each new contact means by checking the exact class (or
 * marker value) of both bodies' user data, in either fixture order. beginContact covers the avatar
 * reaching a win tile, enemies hitting obstacles or each other, the avatar's egg hitting enemies
 * or obstacles, and enemies touching the avatar; it writes results as flags on the shared
 * LevelController (complete, failure) and as state changes on enemies, the avatar and its egg.
 * endContact only clears a chaser's touching flag, and the solve callbacks do nothing.
 */
package ralrenex.oscar;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import ralrenex.oscar.Enemy.EnemyType;

public class CollisionController implements ContactListener {

    /**
     * Supplies the avatar for every check and receives the complete and failure flags.
     */
    private LevelController levelController;

    public CollisionController(LevelController levelController) {
        this.levelController = levelController;
    }

    /**
     * Swaps the direction an enemy is headed after a collision
     *  Handles the different behaviors of different enemies
     */
    public static void handleCollision(Enemy enemy) {
        // Chasers ram into the wall; every other type turns around and stops. Used only for bodies
        // whose user data class is exactly Obstacle.
        if (enemy.getType().equals(EnemyType.chaser)) {
            enemy.ramIntoWall();
        } else {
            enemy.swapFacing();
            enemy.setSpeed(0);
        }
    }

    @Override
    public void beginContact(Contact contact) {
        Ostrich avatar = levelController.getAvatar();
        Fixture fix1 = contact.getFixtureA();
        Fixture fix2 = contact.getFixtureB();

        Body body1 = fix1.getBody();
        Body body2 = fix2.getBody();

        // Later checks use getClass().equals, so only exact classes match, not subclasses.
        Object bd1 = body1.getUserData();
        Object bd2 = body2.getUserData();

        // Handle win condition
        if ((bd2.getClass().equals(WinTile.class) && levelController.getAvatar() == bd1) ||
                (bd1.getClass().equals(WinTile.class) && levelController.getAvatar() == bd2)) {
            // The condition above guarantees one side is the avatar, so the cast picks that side.
            Ostrich oscar = (bd2.getClass().equals(Ostrich.class) ? (Ostrich) bd2 : (Ostrich) bd1);
            oscar.setWin();
            // The guard makes setComplete(true) run only on the first win contact.
            if (!levelController.isComplete()) {
                levelController.setComplete(true);
            }
        }

        // A contact with a win tile ends here, so none of the enemy, egg or loss rules apply to
        // it.
        if (bd2.getClass().equals(WinTile.class) || bd1.getClass().equals(WinTile.class)) {
            //do nothing
        } else {
            //Handle collision between enemy and an obstacle
            if ((bd1.getClass().equals(Enemy.class) && bd2.equals(Obstacle.USER_DATA)) || (bd2.getClass().equals(Enemy.class) && bd1.equals(Obstacle.USER_DATA))) {
                Enemy enemy = (bd2.getClass().equals(Enemy.class) ? (Enemy) bd2 : (Enemy) bd1);
                enemy.ramIntoWall();
            }
            //Handle collision between enemies: chaser and tracker/follower, and chaser and basic
            else if (bd2.getClass().equals(EnemySensor.class) && bd1.getClass().equals(EnemySensor.class)) {
                // A sensor leads back to its enemy through its enemy field.
                Enemy e1 = ((EnemySensor) bd1).enemy;
                Enemy e2 = ((EnemySensor) bd2).enemy;
                // Enemy death check. When a chasing chaser runs into a tracker/follower
                if (((e1.getType().equals(EnemyType.chaser) && (e2.getType().equals(EnemyType.follower) || e2.getType().equals(EnemyType.tracker)))) ||
                        ((e2.getType().equals(EnemyType.chaser) && (e1.getType().equals(EnemyType.follower) || e1.getType().equals(EnemyType.tracker)))))  {
                    // The victim is the non-chaser. It dies only if it is not already dying and
                    // the chaser is chasing, so a single death plays the sound once.
                    Enemy victim = e1.getType().equals(EnemyType.chaser) ? e2 : e1;
                    Enemy e = (victim == e1 ? e2 : e1);
                    if (!victim.isDying() && e.isChasing()) {

                        victim.kill();
                        LevelController.enemyDeath.play(2*LevelController.DEATH_VOLUME);
                    }
                }

                // Runs apart from the kill check, so a chaser touching a basic enemy acts as if it
                // hit a wall.
                if ((e1.getType().equals(EnemyType.chaser) && e2.getType().equals(EnemyType.basic) ||
                        (e2.getType().equals(EnemyType.chaser) && e1.getType().equals(EnemyType.basic)))) {
                    Enemy e = (e1.getType().equals(EnemyType.chaser) ? e1 : e2);
                    e.ramIntoWall();
                }


            }

            //Handle collision between egg and enemy
            if ((bd1.equals(avatar.getEgg()) && bd2.getClass().equals(EnemySensor.class)) || (bd2.equals(avatar.getEgg()) && bd1.getClass().equals(EnemySensor.class))) {
                // Basic enemies just use up the egg. For other types the contact is disabled so
                // they pass through: a splatted egg slows the enemy, while a fresh egg expires and
                // marks the enemy as egged by the avatar.
                Enemy enemy = (bd2.getClass().equals(EnemySensor.class) ? ((EnemySensor) bd2).enemy : ((EnemySensor) bd1).enemy);
                if (enemy.getType().equals(EnemyType.basic)) {
                    avatar.getEgg().expire();
                } else {
                    if (avatar.getEgg().isSplatted()) {
                        contact.setEnabled(false);
                        enemy.slow();
                    } else {
                        avatar.getEgg().expire();
                        contact.setEnabled(false);
                        enemy.setEgged(avatar);
                    }
                }
            }
            //Handle collision between enemy and obstacle
            else if (bd1.getClass().equals(Enemy.class) && bd2.getClass().equals(Obstacle.class)) {
                handleCollision((Enemy) bd1);
            } else if (bd2.getClass().equals(Enemy.class) && bd1.getClass().equals(Obstacle.class)) {
                handleCollision((Enemy) bd2);
            }

            // Both the enemy's body and its sensor can trigger a loss. A sensor is traced back to
            // its enemy.
            if ((bd2.equals(avatar) && avatar != bd1 && (bd1.getClass().equals(EnemySensor.class))) || (bd1.equals(avatar) && levelController.getAvatar() != bd2 && (bd2.getClass().equals(EnemySensor.class))) ||
                    (bd2.equals(avatar) && bd1.getClass().equals(Enemy.class)) || (bd1.equals(avatar) && bd2.getClass().equals(Enemy.class))) {
                // Sensor user data is checked before the enemy body itself, then resolved to its
                // enemy.
                Enemy enemy;
                if (bd2.getClass().equals(EnemySensor.class)) {
                    enemy = ((EnemySensor) bd2).enemy;
                } else if (bd1.getClass().equals(EnemySensor.class)) {
                    enemy = ((EnemySensor) bd1).enemy;
                } else if (bd2.getClass().equals(Enemy.class)) {
                    enemy = (Enemy) bd2;
                } else {
                    enemy = (Enemy) bd1;
                }

                // Exits come before the loss: basic enemies never kill, a non-chasing chaser only
                // records touching, and dead enemies are ignored. A chasing chaser kills only from
                // its front quarter. For an enemy at x=10, width 4, facing right, and an avatar of
                // width 2 at x=10.5, the avatar's left edge 9.5 < 11, so there is no loss. At
                // x=12.5, 11.5 is not < 11, so the avatar loses.
                if (enemy.getType().equals(EnemyType.basic)) {
                    return;
                } else if (enemy.getType().equals(EnemyType.chaser) && !enemy.isChasing()) {
                    enemy.setTouching(true);
                    return;
                } else if (enemy.isDead()) {
                    return;
                } else if (enemy.getType().equals(EnemyType.chaser) &&
                        (((enemy.faceRight && avatar.getX() - avatar.getWidth() / 2 < enemy.getX() + enemy.getWidth() / 4) || (!enemy.faceRight && avatar.getX() + avatar.getWidth() / 2 > enemy.getX() - enemy.getWidth() / 4)))) {
                    return;
                }
                if (enemy.isDying()) {
                    return;
                }
                // The avatar is marked lost and the level is flagged as failed.
                levelController.getAvatar().setLose();
                levelController.setFailure(true);
            }
            //Handle collision between egg and obstacle
            if ((bd1.equals(avatar.getEgg()) && bd2.getClass().equals(Obstacle.class))
                    || (bd2.equals(avatar.getEgg()) && bd1.getClass().equals(Obstacle.class))) {
                // Later egg-enemy contacts take the slowing branch instead of egging the enemy.
                avatar.getEgg().setSplatted();
            }
        }
    }

    @Override
    public void endContact(Contact contact) {
        Ostrich avatar = levelController.getAvatar();
        Fixture fix1 = contact.getFixtureA();
        Fixture fix2 = contact.getFixtureB();

        Body body1 = fix1.getBody();
        Body body2 = fix2.getBody();

        Object bd1 = body1.getUserData();
        Object bd2 = body2.getUserData();

        // Only enemy bodies are matched here, not sensors, even though beginContact can set
        // touching through either.
        if ((bd2.equals(avatar) && avatar != bd1 && bd1.getClass().equals(Enemy.class)) || (bd1.equals(avatar) && levelController.getAvatar() != bd2 && bd2.getClass().equals(Enemy.class))) {
            Enemy enemy = (bd2.getClass().equals(Enemy.class) ? (Enemy) bd2 : (Enemy) bd1);
            if (enemy.getType().equals(EnemyType.chaser) && !enemy.isChasing())
                enemy.setTouching(false);
        }
    }

    /**
     * No changes are made to contacts before solving.
     */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {

    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }
}
