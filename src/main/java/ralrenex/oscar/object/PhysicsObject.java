package ralrenex.oscar.object;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.World;

import ralrenex.oscar.GameCanvas;

/**
 * An object of the game with a Box2D body.
 *
 * Its position, velocity and fixture settings are kept before the body exists and read from the
 * body once it does, so an object can be set up and drawn with or without a world.
 */
public abstract class PhysicsObject {
    /** The body, or null while the object is not in a world */
    protected Body body;
    /** The texture of the object */
    protected TextureRegion texture;
    /** The texel the object is drawn around */
    protected Vector2 origin = new Vector2();
    /** The scale from the texture to the world */
    protected Vector2 drawScale = new Vector2(1, 1);

    /** The body settings while there is no body */
    protected BodyDef bodyinfo = new BodyDef();
    /** The fixture settings */
    protected FixtureDef fixture = new FixtureDef();
    /** The mass set by hand, or 0 to take it from the density */
    private float mass;
    /** Whether the object is to be taken out of the world */
    private boolean removed;

    protected PhysicsObject(float x, float y) {
        bodyinfo.type = BodyDef.BodyType.DynamicBody;
        bodyinfo.position.set(x, y);
    }

    /**
     * Creates the fixtures of the body.
     */
    protected abstract void createFixtures();

    /**
     * Creates the body of this object in the world.
     *
     * @param world The Box2D world
     * @return false if the object was already in a world
     */
    public boolean activatePhysics(World world) {
        if (body != null) {
            return false;
        }
        body = world.createBody(bodyinfo);
        body.setUserData(this);
        createFixtures();
        if (mass > 0) {
            setMass(mass);
        }
        return true;
    }

    /**
     * Takes the body of this object out of the world, keeping its state.
     *
     * @param world The Box2D world
     */
    public void deactivatePhysics(World world) {
        if (body == null) {
            return;
        }
        bodyinfo.position.set(body.getPosition());
        bodyinfo.linearVelocity.set(body.getLinearVelocity());
        bodyinfo.angle = body.getAngle();
        bodyinfo.active = body.isActive();
        world.destroyBody(body);
        body = null;
    }

    public Body getBody() {
        return body;
    }

    public Vector2 getPosition() {
        return body != null ? body.getPosition() : bodyinfo.position;
    }

    public void setPosition(Vector2 pos) {
        setPosition(pos.x, pos.y);
    }

    public void setPosition(float x, float y) {
        if (body != null) {
            body.setTransform(x, y, body.getAngle());
        } else {
            bodyinfo.position.set(x, y);
        }
    }

    public float getX() {
        return getPosition().x;
    }

    public void setX(float x) {
        setPosition(x, getY());
    }

    public float getY() {
        return getPosition().y;
    }

    public void setY(float y) {
        setPosition(getX(), y);
    }

    public float getAngle() {
        return body != null ? body.getAngle() : bodyinfo.angle;
    }

    public float getVX() {
        return body != null ? body.getLinearVelocity().x : bodyinfo.linearVelocity.x;
    }

    public void setVX(float vx) {
        if (body != null) {
            body.setLinearVelocity(vx, getVY());
        } else {
            bodyinfo.linearVelocity.x = vx;
        }
    }

    public float getVY() {
        return body != null ? body.getLinearVelocity().y : bodyinfo.linearVelocity.y;
    }

    public void setVY(float vy) {
        if (body != null) {
            body.setLinearVelocity(getVX(), vy);
        } else {
            bodyinfo.linearVelocity.y = vy;
        }
    }

    public void setBodyType(BodyDef.BodyType type) {
        bodyinfo.type = type;
        if (body != null) {
            body.setType(type);
        }
    }

    public void setFixedRotation(boolean value) {
        bodyinfo.fixedRotation = value;
        if (body != null) {
            body.setFixedRotation(value);
        }
    }

    public boolean isActive() {
        return body != null ? body.isActive() : bodyinfo.active;
    }

    public void setActive(boolean value) {
        bodyinfo.active = value;
        if (body != null) {
            body.setActive(value);
        }
    }

    public void setDensity(float value) {
        fixture.density = value;
        if (body != null) {
            for (Fixture f : body.getFixtureList()) {
                f.setDensity(value);
            }
            body.resetMassData();
        }
    }

    public void setFriction(float value) {
        fixture.friction = value;
        if (body != null) {
            for (Fixture f : body.getFixtureList()) {
                f.setFriction(value);
            }
        }
    }

    public void setSensor(boolean value) {
        fixture.isSensor = value;
        if (body != null) {
            for (Fixture f : body.getFixtureList()) {
                f.setSensor(value);
            }
        }
    }

    public void setFilterData(Filter filter) {
        fixture.filter.categoryBits = filter.categoryBits;
        fixture.filter.maskBits = filter.maskBits;
        fixture.filter.groupIndex = filter.groupIndex;
        if (body != null) {
            for (Fixture f : body.getFixtureList()) {
                f.setFilterData(filter);
            }
        }
    }

    public float getMass() {
        return body != null ? body.getMass() : mass;
    }

    public void setMass(float value) {
        mass = value;
        if (body != null) {
            MassData data = body.getMassData();
            data.mass = value;
            body.setMassData(data);
        }
    }

    public boolean isRemoved() {
        return removed;
    }

    public void markRemoved(boolean value) {
        removed = value;
    }

    /**
     * Whether this object is Oscar, who is never moved by the scrolling.
     */
    public boolean isOstrich() {
        return false;
    }

    /**
     * Updates the object after a physics step.
     *
     * @param dt Number of seconds since the last frame
     */
    public void update(float dt) {
    }

    /**
     * Draws the object.
     *
     * @param canvas The drawing context
     */
    public abstract void draw(GameCanvas canvas);

    /**
     * Draws the outline of the body.
     *
     * @param canvas The drawing context
     */
    public abstract void drawDebug(GameCanvas canvas);
}
