/*
 * Scrolls one horizontal layer of a parallax scene and draws it with OpenGL ES. The layer holds
 * static sprites at fixed offsets and moving particles; each particle either travels in a straight
 * line between two points or follows a curved path, and may spin. The shared transform's x holds
 * the current scroll offset: setScrollPosition sets a target, update eases x toward it and
 * advances every particle, and draw adds each item's offset to that x, draws, then subtracts it
 * again. onTouch starts a decaying push that update applies to nearby particles. release releases
 * every sprite held and drops the lists, after which the layer cannot be used.
 */
package com.garvivo.marilynlite;

import android.util.FloatMath;

import com.zenvero.engine2d.graphics.drawable.Sprite;
import com.zenvero.engine2d.math.Transform;
import com.zenvero.math.Math;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ParallaxLayer
{
    /**
     * Full layer width in pixels; also the right edge past which particles are recycled.
     */
    public float width;
    /**
     * Taken from the canvas height; the bottom edge past which particles are recycled.
     */
    public float height;
    /**
     * Ends of the scroll range, set in the constructor; a layer 1000 wide on a 480 wide canvas
     * gives -500 and 20.
     */
    private float pixelMinX;
    private float pixelMaxX;
    /**
     * Scales how far the cursor's distance from the centre moves the layer; 1 uses the full range.
     */
    private float mSpeedScale;
    /**
     * Shared by all static sprites and non-rotating particles; its x is the current scroll offset
     * and its y is overwritten on every draw.
     */
    private Transform transform;
    /**
     * Value that update eases transform.x toward; set by setScrollPosition.
     */
    private float mTargetPosX;
    private List<ParallaxSprite> sprites;
    private List<ParallaxParticle> particles;
    /**
     * Touch push state: mTouching stays true until mTouchForce decays below 1 in applyTouchForce.
     */
    private boolean mTouching;
    private float mTouchX;
    private float mTouchY;
    private float mTouchForce;

    public ParallaxLayer(final float _width, final int _canvasWidth, final int _canvasHeight)
    {
        width         = _width;
        height        = _canvasHeight;
        pixelMinX     = -0.5f * width;
        pixelMaxX     = 0.5f * width - _canvasWidth;

        // A layer narrower than the canvas would give a max below the min; collapsing the range
        // keeps the scroll target fixed at 0 for every cursor position.
        if (pixelMaxX < pixelMinX)
        {
            pixelMaxX = pixelMinX;
        }

        mSpeedScale   = 1.0f;
        transform     = new Transform();
        mTargetPosX   = 0.0f;
        sprites       = new ArrayList<ParallaxSprite>();
        particles     = new ArrayList<ParallaxParticle>();
        mTouching     = false;
    }

    /**
     * The offsets are added to the scroll x at draw time, and posY is also shifted by the vertical
     * argument passed to draw.
     */
    public void addSprite(Sprite sprite, final int posX, final int posY)
    {
        ParallaxSprite obs = new ParallaxSprite();
        obs.sprite = sprite;
        obs.posX   = posX;
        obs.posY   = posY;

        sprites.add(obs);
    }

    /**
     * Straight-line particle: moves from start toward end at speedScale units per second and
     * starts partway along that path.
     */
    public void addParticle(Sprite sprite, final float startX, final float startY, final float endX, final float endY, final float speedScale, final float positionOffset)
    {
        ParallaxParticle obs = new ParallaxParticle();
        obs.sprite = sprite;
        obs.startX = startX;
        obs.startY = startY;
        obs.endX   = endX;
        obs.endY   = endY;
        obs.speedX = endX - startX;
        obs.speedY = endY - startY;

        // Normalises the direction so the speed does not depend on path length: start (0,0), end
        // (30,40) and speedScale 10 give module 50, coef 0.2 and speed (6,8).
        final float module = FloatMath.sqrt(obs.speedX*obs.speedX + obs.speedY*obs.speedY);
        // A zero-length path would divide by zero, so such a particle gets no speed and stays
        // where it was placed.
        if (module > Float.MIN_VALUE)
        {
            final float coef = speedScale / module;
            obs.speedX *= coef;
            obs.speedY *= coef;
        }
        else
        {
            obs.speedX = 0.0f;
            obs.speedY = 0.0f;
        }

        // The initial position is interpolated between start and end by positionOffset.
        obs.posX = Math.Lerp(obs.startX, obs.endX, positionOffset);
        obs.posY = Math.Lerp(obs.startY, obs.endY, positionOffset);
        // Marks straight-line mode, which update moves with speedX/speedY and checks against
        // endX/endY.
        obs.logParticle = false;

        particles.add(obs);
    }

    // Add a particle on a curved path: its horizontal speed factor moves from g1 to g2 up to endY, then towards g3
    public void addParticle(Sprite sprite, final float startX, final float startY, final float endY,
                            final float g1, final float g2, final float g3,
                            final float speedScale, final float positionOffset,
                            final float angularSpeed)
    {
        // In this mode speedX holds speedScale unscaled, startY is only used when the particle is
        // reset, and endX, endY and speedY stay unused.
        ParallaxParticle obs = new ParallaxParticle();
        obs.sprite       = sprite;
        obs.startX       = startX;
        obs.startY       = startY;
        obs.coef1        = g1;
        obs.coef2        = g2;
        obs.coef3        = g3;
        obs.heightChange = endY;
        obs.speedX       = speedScale;

        // The starting height is heightChange*positionOffset*2, so an offset of 0.5 starts exactly
        // at heightChange; the starting x is estimated with the middle factor coef2.
        obs.posY         = obs.heightChange*positionOffset*2.0f;
        obs.posX         = obs.startX + obs.speedX*positionOffset*obs.coef2*2.0f;
        obs.logParticle  = true;

        // Only spinning particles get their own transform; a null transform makes draw use the
        // shared one and makes update skip rotation.
        if (angularSpeed != 0.0f)
        {
            // The anchor is the sprite centre; the transform starts offset by minus the anchor and
            // draw adds the anchor back, so the net placement is still posX/posY.
            obs.anchorX        = 0.5f*sprite.width;
            obs.anchorY        = 0.5f*sprite.height;
            obs.angularVelocity = angularSpeed;
            obs.transform       = new Transform(-obs.anchorX, -obs.anchorY, 0.0f);
        }
        else
        {
            obs.transform = null;
        }

        particles.add(obs);
    }

    /**
     * Only affects targets computed by later setScrollPosition calls.
     */
    public void setScrollSpeedFactor(float speedFactor)
    {
        mSpeedScale = speedFactor;
    }

    public void setScrollPosition(final float posX, final boolean animated)
    {
        // Scales the cursor around its centre: posX 0.5 always gives 0.5, while with a factor of
        // 0.5, posX 1 gives 0.75, so the layer covers less of its range.
        float cursorPercent = (posX - 0.5f)*mSpeedScale + 0.5f;
        // With width 1000 and canvas 480, cursor 0 gives target 0 and cursor 1 gives -500 - 520 +
        // 500 = -520, so the layer shifts left by up to the width minus the canvas width.
        mTargetPosX = pixelMinX - (pixelMaxX - pixelMinX) * cursorPercent  +  0.5f * width;
        // Without animation x jumps straight to the target; otherwise update eases toward it over
        // later frames.
        if (!animated)
        {
            transform.x = mTargetPosX;
        }
    }

    /**
     * Each touch restarts the push at full force 40 and replaces any earlier touch point.
     */
    public void onTouch(final float posX, final float posY)
    {
        mTouching  = true;
        mTouchX    = posX;
        mTouchY    = posY;
        mTouchForce = 40.0f;
    }

    public void update(final float deltaTime)
    {
        // Eases the scroll offset toward the target by a factor of 3*deltaTime per frame; the
        // factor is not clamped.
        transform.x = Math.LerpNoClamp(transform.x, mTargetPosX, 3.0f*deltaTime);

        // The touch push is applied before particles move, so this frame's motion starts from the
        // pushed positions.
        if (mTouching)
        {
            applyTouchForce(deltaTime);
        }

        ParallaxParticle particle;
        final int partCnt = particles.size();
        for (int i=0; i<partCnt; ++i)
        {
            particle = particles.get(i);
            if (particle.logParticle)
            {
                float coef;
                // Below heightChange the horizontal factor goes from coef1 to coef2 as
                // posY/heightChange goes from 0 to 1. Above it, the unclamped interpolation heads
                // toward coef3, reaches it at twice heightChange and continues past it.
                if (particle.posY >= particle.heightChange)
                {
                    coef = Math.LerpNoClamp(particle.coef2, particle.coef3, particle.posY/particle.heightChange - 1.0f);
                }
                else
                {
                    coef = Math.Lerp(particle.coef1, particle.coef2, particle.posY/particle.heightChange);
                }
                // Both branches raise posY by the magnitude of speedX, so a curved particle's posY
                // always increases while the sign of speedX sets its horizontal direction.
                if (particle.speedX >= 0.0f)
                {
                    particle.posX += particle.speedX*deltaTime*coef;
                    particle.posY += particle.speedX*deltaTime;
                }
                else
                {
                    particle.posX += particle.speedX*deltaTime*coef;
                    particle.posY += -particle.speedX*deltaTime;
                }

                // Recycles the particle to its start once it lies wholly outside the box from 0 to
                // width by 0 to height.
                if ((particle.posX + particle.sprite.width < 0.0f) ||
                        (particle.posX > width) ||
                        (particle.posY + particle.sprite.height < 0.0f) ||
                        particle.posY > height)
                {
                    particle.posX = particle.startX;
                    particle.posY = particle.startY;
                }
            }
            else
            {
                particle.posX += particle.speedX*deltaTime;
                particle.posY += particle.speedY*deltaTime;

                // Passing the end point triggers a reset only if the particle is also wholly
                // outside the layer; until then it keeps moving beyond the end.
                if ((particle.speedX > 0.0f &&  particle.posX > particle.endX) ||
                    (particle.speedY > 0.0f && particle.posY > particle.endY) ||
                    (particle.speedX < 0.0f &&  particle.posX < particle.endX) ||
                    (particle.speedY < 0.0f && particle.posY < particle.endY))
                {
                    if ((particle.posX + particle.sprite.width < 0.0f) ||
                        (particle.posX > width) ||
                        (particle.posY + particle.sprite.height < 0.0f) ||
                        particle.posY > height)
                    {
                        particle.posX = particle.startX;
                        particle.posY = particle.startY;
                    }
                }
            }

            // Rotation accumulates in the particle's own transform from frame to frame.
            if (particle.transform != null)
            {
                particle.transform.rotate(particle.angularVelocity*deltaTime);
            }
        }
    }

    /**
     * posY shifts only the static sprites vertically; particles are drawn at their own posY.
     */
    public void draw(GL10 gl, final float posY)
    {
        ParallaxSprite parSprite;
        final int spriteCnt = sprites.size();
        for (int i=0; i<spriteCnt; ++i)
        {
            parSprite = sprites.get(i);

            // The offset is added and then subtracted so that transform.x still holds the scroll
            // offset after each draw.
            transform.x += parSprite.posX;
            transform.y  = parSprite.posY + posY;

            parSprite.sprite.draw(transform, gl);

            transform.x -= parSprite.posX;
        }

        ParallaxParticle particle;
        final int particleCnt = particles.size();
        for (int i=0; i<particleCnt; ++i)
        {
            particle = particles.get(i);

            if (particle.transform != null)
            {
                // Moves the particle's transform into place for this draw, and the matching
                // negative translate below undoes it, so only the rotation carries over between
                // frames.
                particle.transform.translate(particle.posX + transform.x + particle.anchorX, particle.posY + particle.anchorY);

                particle.sprite.draw(particle.transform, gl);

                particle.transform.translate(-(particle.posX + transform.x + particle.anchorX), -(particle.posY + particle.anchorY));
            }
            else
            {
                // Same add-and-restore on the shared transform as for static sprites.
                transform.x += particle.posX;
                transform.y  = particle.posY;

                particle.sprite.draw(transform, gl);

                transform.x -= particle.posX;
            }
        }
    }

    /**
     * Releases every sprite, including those passed in by callers, then nulls the lists; any later
     * add, update or draw call fails on the null lists.
     */
    public void release()
    {
        ParallaxParticle particl;
        final int partCnt = particles.size();
        for (int i=0; i<partCnt; ++i)
        {
            particl = particles.get(i);
            particl.sprite.release();
            particl.sprite    = null;
            particl.transform = null;
        }
        particles.clear();
        particles = null;

        ParallaxSprite obst;
        final int obstCnt = sprites.size();
        for (int i=0; i<obstCnt; ++i)
        {
            obst = sprites.get(i);
            obst.sprite.release();
            obst.sprite = null;
        }
        sprites.clear();
        sprites = null;

        transform = null;
    }

    private void applyTouchForce(final float deltaTime)
    {
        // Compares squared distances so no square root is taken for particles beyond a quarter of
        // the layer width.
        final float touchRadius2 = (0.25f*width) * (0.25f*width);
        ParallaxParticle particle;
        final int partCnt = particles.size();
        for (int i=0; i<partCnt; ++i)
        {
            particle = particles.get(i);

            final float deltaX = particle.posX - mTouchX;
            final float deltaY = particle.posY - mTouchY;

            float sqrDist = deltaX*deltaX + deltaY*deltaY;
            // Particles closer than 1 are skipped, which keeps force divided by distance from
            // growing without bound next to the touch point.
            if (sqrDist < 1.0f || sqrDist > touchRadius2)
            {
                continue;
            }

            // The push is force divided by distance, applied on each axis separately and away from
            // the touch. At distance 20 with force 40 a particle moves 2 in x and 2 in y this
            // frame; the push is not scaled by deltaTime.
            sqrDist = FloatMath.sqrt(sqrDist);
            if (deltaX > 0.0f)
            {
                particle.posX += mTouchForce/sqrDist;
            }
            else
            {
                particle.posX -= mTouchForce/sqrDist;
            }
            if (deltaY >= 0.0f)
            {
                particle.posY += mTouchForce/sqrDist;
            }
            else
            {
                particle.posY -= mTouchForce/sqrDist;
            }
        }

        // The force decays toward zero each frame, and the push ends once it falls below 1.
        mTouchForce = Math.LerpNoClamp(mTouchForce, 0.0f, 0.5f*deltaTime);
        if (mTouchForce < 1.0f)
        {
            mTouching = false;
        }
    }

    //****************************************************************************************************************
    // Helper Classes
    //****************************************************************************************************************
    private static final class ParallaxSprite
    {
        public float posX;
        public float posY;
        public Sprite sprite;

        public ParallaxSprite()
        {
        }
    }

    /**
     * Particle state for both modes; logParticle chooses which fields update reads.
     */
    private static final class ParallaxParticle
    {
        public float startX;
        public float startY;
        public float endX;
        public float endY;
        public float posX;
        public float posY;
        public float speedX;
        public float speedY;
        /**
         * Curved mode only: the posY at which the horizontal factor switches from the coef1 to
         * coef2 stretch to the stretch toward coef3.
         */
        public float heightChange;
        public boolean logParticle;
        public float anchorX;
        public float anchorY;
        public float angularVelocity;
        public Transform transform;
        public float coef1;
        public float coef2;
        public float coef3;
        public Sprite sprite;

        public ParallaxParticle()
        {
        }
    }
}
