/*
 * Builds a layered wallpaper scene, then advances, draws and scrolls it, picking visuals from a
 * packed preferences integer. The constructor sizes everything from the surface height against a
 * 16:9 base resource height. It fills six background gradients and nine ParallaxLayer instances
 * with scaled sprites looked up by name. update and draw then walk the layers back to front, touch
 * goes to the objects in front of the character and to the active particle layer, and horizontal
 * offsets go to the scrolling layers. Byte 0 of the preferences picks the gradient, byte 1 the
 * particle layer and byte 2 the object and particle speed, and they are re-read on every call.
 */
package com.garvivo.marilynlite;

import android.util.FloatMath;

import com.zenvero.engine2d.graphics.Color;
import com.zenvero.engine2d.graphics.drawable.Rectangle;
import com.zenvero.engine2d.graphics.drawable.Sprite;
import com.zenvero.engine2d.math.Transform;

import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class MarilynScene
{

	// Scene Parallax Layers
	private ParallaxLayer mLayer1;
	private ParallaxLayer mLayer2;
	private ParallaxLayer mLayer3;
	private ParallaxLayer mLayer4A;
	private ParallaxLayer mLayer4B;
	private ParallaxLayer mLayer5A;
	private ParallaxLayer mLayer5B;
	private ParallaxLayer mLayer5C;
	private ParallaxLayer mLayer6;
	/**
	 * GL texture of the first background sprite; draw binds it once before any layer is drawn.
	 */
	private int mTextureId;

	// Scene Background Gradients
	private Rectangle mGradient1;
	private Rectangle mGradient2;
	private Rectangle mGradient3;
	private Rectangle mGradient4;
	private Rectangle mGradient5;
	private Rectangle mGradient6;
	/**
	 * Shared placement for whichever gradient is drawn; only its offset is derived from the
	 * surface size.
	 */
	private Transform mGradientTr;

	// Marilyn animation state
	private float mMarilynTime;
	/**
	 * Vertical swing amplitude (5% of surface height) and accumulated time for the character
	 * layer; draw turns them into a cosine offset.
	 */
	private float mMarilynOffset;

	// Visual representation of preferences
	private int mPreferencesValue;

	/**
	 * resBaseHeight is the pixel height the sprite resources were made for, and width and height
	 * are the surface size; all sprites are found by name in sprites, so each name used below must
	 * be present.
	 */
	public MarilynScene(List<Sprite> sprites, GL10 gl, int resBaseHeight, int width, int height, int preferencesValue)
	{
		// Visual representation of preferences
		mPreferencesValue = preferencesValue;

		// Resources are laid out for a 16:9 base aspect ratio
		float resBaseWidth = resBaseHeight * 1.7777778f;

		// Square surfaces take this branch too. Example: resBaseHeight 800 and a 720x1280 surface
		// give heightRelation 1.6, resBaseWidth 1422.2 and sceneWidth 2275.
		if (height >= width)
		{
			// Portrait orientation initialization
			// Relation between existing surface height and original resource height
			float heightRelation = (float) height / resBaseHeight;

			// Resolution-dependent resource-based scene width
			int sceneWidth = (int) (resBaseWidth * heightRelation);

			// Resolution-dependent resource-based scene height
			int sceneHeight = height;

			// Resolution-dependent base gradient rectangle size
			int baseGradientSize = height > width ? height : width;

			// Enlarge it 25%
			baseGradientSize = (int) (baseGradientSize * 1.25f);

			// Base backgrounds for selectable preferences versions
			int r = 0xFF;
			mGradient1 = new Rectangle("Gradient Bg", baseGradientSize, baseGradientSize, //
					Color.Argb(r, 173, 220, 229), Color.Argb(r, 92, 186, 204), Color.Argb(r, 173, 220, 229), Color.Argb(r, 255, 255, 255));
			mGradient2 = new Rectangle("Gradient Bg", baseGradientSize, baseGradientSize, //
					Color.Argb(r, 46, 93, 102), Color.Argb(r, 92, 186, 204), Color.Argb(r, 46, 93, 102), Color.Argb(r, 0, 0, 0));
			mGradient3 = new Rectangle("Gradient Bg", baseGradientSize, baseGradientSize, //
					Color.Argb(r, 255, 183, 202), Color.Argb(r, 255, 112, 149), Color.Argb(r, 255, 183, 202), Color.Argb(r, 255, 255, 255));
			mGradient4 = new Rectangle("Gradient Bg", baseGradientSize, baseGradientSize, //
					Color.Argb(r, 234, 215, 159), Color.Argb(r, 214, 175, 63), Color.Argb(r, 234, 215, 159), Color.Argb(r, 255, 255, 255));
			mGradient5 = new Rectangle("Gradient Bg", baseGradientSize, baseGradientSize, //
					Color.Argb(r, 173, 149, 176), Color.Argb(r, 92, 186, 204), Color.Argb(r, 173, 149, 176), Color.Argb(r, 255, 112, 149));
			mGradient6 = new Rectangle("Gradient Bg", baseGradientSize, baseGradientSize, //
					Color.Argb(r, 255, 163, 153), Color.Argb(r, 255, 215, 157), Color.Argb(r, 255, 163, 153), Color.Argb(r, 255, 112, 149));

			// Turns the square's side into its diagonal, side * sqrt(2). For a 720x1280 surface
			// the side is 1600, the product 5,120,000 and the diagonal 2262.
			baseGradientSize = (int) FloatMath.sqrt((baseGradientSize * baseGradientSize) << 1);
			// Centres horizontally and lifts the position by half the diagonal; for 720x1280 this
			// gives x 360 and y 640 - 1131 = -491.
			mGradientTr = new Transform(width >> 1, (height >> 1) - (baseGradientSize >> 1), 45.0f);

			// Parallax layers creation
			Sprite spr = null;

			// Layer 1: Background of the whole scene
			mLayer1 = new ParallaxLayer(sceneWidth, width, height);

			// Sprite positions below are fractions of sceneWidth and sceneHeight, so the layout
			// scales with the surface height.
			spr = cloneAndScaleSprite("Capa1A", sprites, heightRelation);
			// The texture is taken from this sprite alone; draw relies on every layer sprite being
			// on this texture.
			mTextureId = spr.texture.glTextureId;
			mLayer1.addSprite(spr, (int) (sceneWidth * 0.01336f), 0);
			spr = cloneAndScaleSprite("Capa1B", sprites, heightRelation);
			mLayer1.addSprite(spr, (int) (sceneWidth * 0.47187f), 0);
			spr = cloneAndScaleSprite("Capa1C", sprites, heightRelation);
			mLayer1.addSprite(spr, (int) (sceneWidth * 0.14205f), (int) (sceneHeight * 0.325f));
			spr = cloneAndScaleSprite("Capa1D", sprites, heightRelation);
			mLayer1.addSprite(spr, (int) (sceneWidth * 0.37553f), (int) (sceneHeight * 0.06f));
			// Speed factors are multiplied by heightRelation so scrolling distance follows the
			// scaled art.
			mLayer1.setScrollSpeedFactor(0.1f * heightRelation);

			// Layer 2
			mLayer2 = new ParallaxLayer(sceneWidth, width, height);

			spr = cloneAndScaleSprite("Capa2", sprites, heightRelation);
			mLayer2.addSprite(spr, (int) (sceneWidth * 0.3263f), 0);
			mLayer2.setScrollSpeedFactor(0.5f * heightRelation);

			mMarilynOffset = height * 0.05f;
			mMarilynTime = 0.0f;

			// Layer 3: Marilyn character (oscillates vertically).
			mLayer3 = new ParallaxLayer(sceneWidth, width, height);

			spr = cloneAndScaleSprite("Capa3Personaje", sprites, heightRelation);
			mLayer3.addSprite(spr, (int) (sceneWidth * 0.31f), (int) (sceneHeight * 0.125f));
			mLayer3.setScrollSpeedFactor(0.286f * heightRelation);

			// Initialize random generator for particle settings
			Random rnd = new Random();

			// Layer 4: Personal objects (10 objects).
			// Half of them will be added to Layer 4A and the other half to Layer 4B.
			mLayer4A = new ParallaxLayer(width * 1.2f, width, height);
			// Objects 6 to 10 go to the layer drawn behind the character, objects 1 to 5 to the
			// one drawn in front of it.
			for (int i = 6; i <= 10; i++)
			{
				spr = cloneAndScaleSprite("Objeto" + i, sprites, heightRelation);
				initObjectA(mLayer4A, spr, rnd);
			}
			mLayer4A.setScrollSpeedFactor(1.0f * heightRelation);

			mLayer4B = new ParallaxLayer(width * 1.2f, width, height);
			for (int i = 1; i <= 5; i++)
			{
				spr = cloneAndScaleSprite("Objeto" + i, sprites, heightRelation);
				initObjectB(mLayer4B, spr, rnd);
			}
			mLayer4B.setScrollSpeedFactor(1.0f * heightRelation);

			// Layer 5: Particles, one layer per selectable particle type.
			mLayer5A = new ParallaxLayer(width, width, height);
			// Twenty sprites per particle type are created up front; update and draw use only the
			// layer picked by preferences byte 1.
			for (int i = 0; i < 20; i++)
			{
				spr = cloneAndScaleSprite("Particula1", sprites, heightRelation);
				initParticle(mLayer5A, spr, rnd);
			}
			mLayer5A.setScrollSpeedFactor(1.0f * heightRelation);

			mLayer5B = new ParallaxLayer(width, width, height);
			for (int i = 0; i < 20; i++)
			{
				spr = cloneAndScaleSprite("Particula2", sprites, heightRelation);
				initParticle(mLayer5B, spr, rnd);
			}
			mLayer5B.setScrollSpeedFactor(1.0f * heightRelation);

			mLayer5C = new ParallaxLayer(width, width, height);
			for (int i = 0; i < 20; i++)
			{
				spr = cloneAndScaleSprite("Particula3", sprites, heightRelation);
				initParticle(mLayer5C, spr, rnd);
			}
			mLayer5C.setScrollSpeedFactor(1.0f * heightRelation);

			// Layer 6: Foreground + logo.
			mLayer6 = new ParallaxLayer(sceneWidth, width, height);
			spr = cloneAndScaleSprite("Capa6", sprites, heightRelation);
			mLayer6.addSprite(spr, (int) (sceneWidth * 0.4353f), 0);
			spr = cloneAndScaleSprite("Logo", sprites, heightRelation);
			mLayer6.addSprite(spr, (int) (sceneWidth * 0.05695f), (int) (sceneHeight * 0.8f));
			mLayer6.setScrollSpeedFactor(1.0f * heightRelation);
		}
		else
		{
			// Landscape orientation initialization
			// Relation between existing surface height and original resource height
			float heightRelation = (float) height / resBaseHeight;

			// Resolution-dependent resource-based scene width
			int sceneWidth = (int) (resBaseWidth * heightRelation);

			// Resolution-dependent resource-based scene height
			int sceneHeight = height;

			// Resolution-dependent base rectangle size
			int baseGradientSize = height > width ? height : width;

			// Enlarge it 25%
			baseGradientSize = (int) (baseGradientSize * 1.25f);

			// Base backgrounds for selectable preferences versions
			int r = 0xFF;
			mGradient1 = new Rectangle("Gradient Bg", baseGradientSize, baseGradientSize, //
					Color.Argb(r, 173, 220, 229), Color.Argb(r, 92, 186, 204), Color.Argb(r, 173, 220, 229), Color.Argb(r, 255, 255, 255));
			mGradient2 = new Rectangle("Gradient Bg", baseGradientSize, baseGradientSize, //
					Color.Argb(r, 46, 93, 102), Color.Argb(r, 92, 186, 204), Color.Argb(r, 46, 93, 102), Color.Argb(r, 0, 0, 0));
			mGradient3 = new Rectangle("Gradient Bg", baseGradientSize, baseGradientSize, //
					Color.Argb(r, 255, 183, 202), Color.Argb(r, 255, 112, 149), Color.Argb(r, 255, 183, 202), Color.Argb(r, 255, 255, 255));
			mGradient4 = new Rectangle("Gradient Bg", baseGradientSize, baseGradientSize, //
					Color.Argb(r, 234, 215, 159), Color.Argb(r, 214, 175, 63), Color.Argb(r, 234, 215, 159), Color.Argb(r, 255, 255, 255));
			mGradient5 = new Rectangle("Gradient Bg", baseGradientSize, baseGradientSize, //
					Color.Argb(r, 173, 149, 176), Color.Argb(r, 92, 186, 204), Color.Argb(r, 173, 149, 176), Color.Argb(r, 255, 112, 149));
			mGradient6 = new Rectangle("Gradient Bg", baseGradientSize, baseGradientSize, //
					Color.Argb(r, 255, 163, 153), Color.Argb(r, 255, 215, 157), Color.Argb(r, 255, 163, 153), Color.Argb(r, 255, 112, 149));

			baseGradientSize = (int) FloatMath.sqrt((baseGradientSize * baseGradientSize) << 1);
			mGradientTr = new Transform(width >> 1, (height >> 1) - (baseGradientSize >> 1), 45.0f);

			// Parallax layers creation
			Sprite spr = null;

			// Layer 1: Background of the whole scene
			mLayer1 = new ParallaxLayer(sceneWidth, width, height);

			spr = cloneAndScaleSprite("Capa1A", sprites, heightRelation);
			mTextureId = spr.texture.glTextureId;
			mLayer1.addSprite(spr, (int) (sceneWidth * 0.01336f), 0);
			spr = cloneAndScaleSprite("Capa1B", sprites, heightRelation);
			mLayer1.addSprite(spr, (int) (sceneWidth * 0.47187f), 0);
			spr = cloneAndScaleSprite("Capa1C", sprites, heightRelation);
			mLayer1.addSprite(spr, (int) (sceneWidth * 0.14205f), (int) (sceneHeight * 0.325f));
			spr = cloneAndScaleSprite("Capa1D", sprites, heightRelation);
			mLayer1.addSprite(spr, (int) (sceneWidth * 0.37553f), (int) (sceneHeight * 0.06f));
			mLayer1.setScrollSpeedFactor(0.1f * heightRelation);

			// Layer 2
			mLayer2 = new ParallaxLayer(sceneWidth * 1.3f, width, height);

			spr = cloneAndScaleSprite("Capa2", sprites, heightRelation);
			mLayer2.addSprite(spr, (int) ((sceneWidth * 0.3263f) * 1.1f), 0);
			// Landscape speed factors differ from portrait: 0.9 here, 0.75 for the character and
			// 1.4 for the foreground.
			mLayer2.setScrollSpeedFactor(0.9f * heightRelation);

			mMarilynOffset = height * 0.05f;
			mMarilynTime = 0.0f;

			// Layer 3: Marilyn character (oscillates vertically).
			mLayer3 = new ParallaxLayer(sceneWidth * 1.3f, width, height);

			spr = cloneAndScaleSprite("Capa3Personaje", sprites, heightRelation);
			mLayer3.addSprite(spr, (int) ((sceneWidth * 0.31f) * 1.3f), (int) (sceneHeight * 0.125f));
			mLayer3.setScrollSpeedFactor(0.75f * heightRelation);

			// Initialize random generator for particle settings
			Random rnd = new Random();

			// Layer 4: Personal objects (10 objects).
			// Half of them will be added to Layer 4A and the other half to Layer 4B.
			mLayer4A = new ParallaxLayer(width * 1.2f, width, height);
			for (int i = 6; i <= 10; i++)
			{
				spr = cloneAndScaleSprite("Objeto" + i, sprites, heightRelation);
				initObjectA(mLayer4A, spr, rnd);
			}
			mLayer4A.setScrollSpeedFactor(1.0f * heightRelation);

			mLayer4B = new ParallaxLayer(width * 1.2f, width, height);
			for (int i = 1; i <= 5; i++)
			{
				spr = cloneAndScaleSprite("Objeto" + i, sprites, heightRelation);
				initObjectB(mLayer4B, spr, rnd);
			}
			mLayer4B.setScrollSpeedFactor(1.0f * heightRelation);

			// Layer 5: Particles, one layer per selectable particle type.
			mLayer5A = new ParallaxLayer(width, width, height);
			for (int i = 0; i < 20; i++)
			{
				spr = cloneAndScaleSprite("Particula1", sprites, heightRelation);
				initParticle(mLayer5A, spr, rnd);
			}
			mLayer5A.setScrollSpeedFactor(1.0f * heightRelation);

			mLayer5B = new ParallaxLayer(width, width, height);
			for (int i = 0; i < 20; i++)
			{
				spr = cloneAndScaleSprite("Particula2", sprites, heightRelation);
				initParticle(mLayer5B, spr, rnd);
			}
			mLayer5B.setScrollSpeedFactor(1.0f * heightRelation);

			mLayer5C = new ParallaxLayer(width, width, height);
			for (int i = 0; i < 20; i++)
			{
				spr = cloneAndScaleSprite("Particula3", sprites, heightRelation);
				initParticle(mLayer5C, spr, rnd);
			}
			mLayer5C.setScrollSpeedFactor(1.0f * heightRelation);

			// Layer 6: Foreground + logo.
			mLayer6 = new ParallaxLayer(sceneWidth * 1.3f, width, height);
			spr = cloneAndScaleSprite("Capa6", sprites, heightRelation);
			mLayer6.addSprite(spr, (int) ((sceneWidth * 0.4353f) * 1.3f), 0);
			spr = cloneAndScaleSprite("Logo", sprites, heightRelation);
			// The logo's x fraction is tripled here, moving it further right than in portrait.
			mLayer6.addSprite(spr, (int) ((sceneWidth * 0.05695f) * 3.0f), (int) (sceneHeight * 0.8f));
			mLayer6.setScrollSpeedFactor(1.4f * heightRelation);
		}
	}

	/**
	 * Releases layers in reverse creation order, then the gradients. Every layer and gradient
	 * field is left null, so update, draw and the input methods can't be used afterwards;
	 * mTextureId is not changed.
	 */
	public void release()
	{
		mLayer6.release();
		mLayer6 = null;

		mLayer5C.release();
		mLayer5C = null;
		mLayer5B.release();
		mLayer5B = null;
		mLayer5A.release();
		mLayer5A = null;

		mLayer4B.release();
		mLayer4B = null;
		mLayer4A.release();
		mLayer4A = null;

		mLayer3.release();
		mLayer3 = null;

		mLayer2.release();
		mLayer2 = null;

		mLayer1.release();
		mLayer1 = null;

		mGradientTr = null;
		mGradient6.release();
		mGradient6 = null;
		mGradient5.release();
		mGradient5 = null;
		mGradient4.release();
		mGradient4 = null;
		mGradient3.release();
		mGradient3 = null;
		mGradient2.release();
		mGradient2 = null;
		mGradient1.release();
		mGradient1 = null;
	}

	/**
	 * Moves every layer forward by deltaTime except the particle layers that aren't selected,
	 * which keep their state until selected again.
	 */
	public void update(float deltaTime)
	{
		// Speed factor for objects and particles, selected in preferences
		float layer4Friction;

		// Byte 2 of preferences scales the time step for objects and particles: 0 gives half
		// speed, 1 normal and any other value double. Example: 0x00020103 gives 2.0.
		switch ((mPreferencesValue & 0x00FF0000) >> 16)
		{
		case 0:
			layer4Friction = 0.5f;
			break;
		case 1:
			layer4Friction = 1.0f;
			break;
		default:
			layer4Friction = 2.0f;
			break;
		}

		mLayer1.update(deltaTime);
		mLayer2.update(deltaTime);
		// Only the time advances here; the vertical swing is computed in draw from mMarilynTime.
		mMarilynTime += deltaTime;
		mLayer3.update(deltaTime);
		mLayer4A.update(deltaTime * layer4Friction);
		mLayer4B.update(deltaTime * layer4Friction);

		// Consider only the appropriate (selected) particle layer
		switch ((mPreferencesValue & 0x0000FF00) >> 8)
		{
		case 0:
			mLayer5A.update(deltaTime * layer4Friction);
			break;
		case 1:
			mLayer5B.update(deltaTime * layer4Friction);
			break;
		default:
			mLayer5C.update(deltaTime * layer4Friction);
			break;
		}

		mLayer6.update(deltaTime);
	}

	/**
	 * Paints the selected gradient opaquely, then the layers back to front with
	 * premultiplied-alpha blending.
	 */
	public void draw(GL10 gl)
	{
		// Blending is off for the gradient, so it overwrites whatever the frame held before.
		gl.glDisable(GL10.GL_BLEND);

		// Byte 0 of preferences picks the gradient; values 0 to 4 map to the first five, and any
		// other value gives the sixth. Example: 0x00020103 draws mGradient4.
		switch (mPreferencesValue & 0x000000FF)
		{
		case 0:
			mGradient1.draw(mGradientTr, gl);
			break;
		case 1:
			mGradient2.draw(mGradientTr, gl);
			break;
		case 2:
			mGradient3.draw(mGradientTr, gl);
			break;
		case 3:
			mGradient4.draw(mGradientTr, gl);
			break;
		case 4:
			mGradient5.draw(mGradientTr, gl);
			break;
		default:
			mGradient6.draw(mGradientTr, gl);
			break;
		}

		gl.glEnable(GL10.GL_BLEND);
		// GL_ONE for the source factor expects sprite colours already multiplied by their alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA); // Premultiplied
		gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);

		mLayer1.draw(gl, 0.0f);
		mLayer2.draw(gl, 0.0f);
		mLayer4A.draw(gl, 0.0f);
		// The character sits between the two object layers. With height 1280 the offset is 64, so
		// it swings by up to 64 pixels with a period of 2π / 0.35, about 17.95 time units.
		mLayer3.draw(gl, mMarilynOffset * FloatMath.cos(mMarilynTime * 0.35f));
		mLayer4B.draw(gl, 0.0f);

		// Consider only the appropriate (selected) particle layer
		switch ((mPreferencesValue & 0x0000FF00) >> 8)
		{
		case 0:
			mLayer5A.draw(gl, 0.0f);
			break;
		case 1:
			mLayer5B.draw(gl, 0.0f);
			break;
		default:
			mLayer5C.draw(gl, 0.0f);
			break;
		}

		mLayer6.draw(gl, 0.0f);
	}

	/**
	 * Passes the same offset to every layer but the particle layers, with false as the second
	 * argument; onOffsetsChanged passes true instead.
	 */
	public void setOffsetsPosition(float xOffset)
	{
		mLayer1.setScrollPosition(xOffset, false);
		mLayer2.setScrollPosition(xOffset, false);
		mLayer3.setScrollPosition(xOffset, false);
		mLayer4A.setScrollPosition(xOffset, false);
		mLayer4B.setScrollPosition(xOffset, false);
		mLayer6.setScrollPosition(xOffset, false);
	}

	public void onOffsetsChanged(float xOffset)
	{
		mLayer1.setScrollPosition(xOffset, true);
		mLayer2.setScrollPosition(xOffset, true);
		mLayer3.setScrollPosition(xOffset, true);
		mLayer4A.setScrollPosition(xOffset, true);
		mLayer4B.setScrollPosition(xOffset, true);
		mLayer6.setScrollPosition(xOffset, true);
	}

	/**
	 * Touches reach only the front object layer and the active particle layer; the background,
	 * character and foreground layers ignore them.
	 */
	public void onTouchEvent(float x, float y)
	{
		// Only the front personal object layer reacts to touch
		mLayer4B.onTouch(x, y);

		// Consider only the appropriate (selected) particle layer
		switch ((mPreferencesValue & 0x0000FF00) >> 8)
		{
		case 0:
			mLayer5A.onTouch(x, y);
			break;
		case 1:
			mLayer5B.onTouch(x, y);
			break;
		default:
			mLayer5C.onTouch(x, y);
			break;
		}
	}

	/**
	 * Only stores the value; the gradient, particle layer and speed are all built already and are
	 * picked again on the next update, draw or touch.
	 */
	public void onPreferencesChanged(int preferencesValue)
	{
		mPreferencesValue = preferencesValue;
	}

	/**
	 * Places one particle near the horizontal centre, starting one sprite height above y 0,
	 * drifting away from the centre.
	 */
	private void initParticle(ParallaxLayer layer, Sprite particle, Random rnd)
	{
		// Determine falling side
		float posX, speedX;
		// Side is a coin flip. For a layer width of 720, right-side particles start at x in [360,
		// 504) with horizontal speed in [48, 64); left-side ones mirror this.
		if (rnd.nextBoolean())
		{
			// Right side
			posX = layer.width * 0.5f + layer.width * 0.2f * rnd.nextFloat();
			speedX = 48.0f + rnd.nextFloat() * 16.0f;
		}
		else
		{
			// Left side
			posX = layer.width * 0.5f - layer.width * 0.2f * rnd.nextFloat();
			speedX = -(48.0f + rnd.nextFloat() * 16.0f);
		}
		// Between -45 and 45
		float rotationSpeed = 45.0f - rnd.nextFloat() * 90.0f;

		// The remaining values are drawn at random: a fraction of layer height between 0.15 and
		// 0.45, then values in [0, 0.25), [0.25, 0.75), [3, 8), the signed horizontal speed, a
		// value in [0, 1) and the rotation speed.
		layer.addParticle(particle, posX, -particle.height, //
				(0.15f + 0.3f * rnd.nextFloat()) * layer.height, rnd.nextFloat() * 0.25f, //
				0.25f + rnd.nextFloat() * 0.5f, 3.0f + rnd.nextFloat() * 5.0f, speedX, rnd.nextFloat(), rotationSpeed);
	}

	/**
	 * Gives an object a path between the layer's right edge and a point one sprite width left of
	 * zero, at heights between 1/12 and 11/24 of the layer; for a height of 1280 that is about 107
	 * to 587.
	 */
	private void initObjectA(ParallaxLayer layer, Sprite object, Random rnd)
	{
		// The layer is 1.2 times the surface width, so this end lies past the visible right edge.
		float targetX0 = layer.width;
		float targetX1 = -object.width;

		float minY = layer.height * 0.083333333f;
		float maxY = layer.height * 0.458333333f;

		float targetY0 = com.zenvero.math.Math.Lerp(minY, maxY, rnd.nextFloat());
		float targetY1 = com.zenvero.math.Math.Lerp(minY, maxY, rnd.nextFloat());
		// Speed is drawn from [6, 12).
		float targetSpeed = 6.0f + rnd.nextFloat() * 6.0f;

		// Randomly pick the travel direction
		if (rnd.nextInt() % 2 == 0)
		{
			layer.addParticle(object, targetX0, targetY0, targetX1, targetY1, //
					targetSpeed, rnd.nextFloat());
		}
		else
		{
			layer.addParticle(object, targetX1, targetY1, targetX0, targetY0, //
					targetSpeed, rnd.nextFloat());
		}
	}

	/**
	 * Same as initObjectA, but the height range reaches 13/24 of the layer (about 693 for a height
	 * of 1280), letting front objects travel lower.
	 */
	private void initObjectB(ParallaxLayer layer, Sprite object, Random rnd)
	{
		float targetX0 = layer.width;
		float targetX1 = -object.width;

		float minY = layer.height * 0.083333333f;
		float maxY = layer.height * 0.541666667f;

		float targetY0 = com.zenvero.math.Math.Lerp(minY, maxY, rnd.nextFloat());
		float targetY1 = com.zenvero.math.Math.Lerp(minY, maxY, rnd.nextFloat());
		float targetSpeed = 6.0f + rnd.nextFloat() * 6.0f;

		// Randomly pick the travel direction
		if (rnd.nextInt() % 2 == 0)
		{
			layer.addParticle(object, targetX0, targetY0, targetX1, targetY1, //
					targetSpeed, rnd.nextFloat());
		}
		else
		{
			layer.addParticle(object, targetX1, targetY1, targetX0, targetY0, //
					targetSpeed, rnd.nextFloat());
		}
	}

	/**
	 * Builds a new Sprite from the named resource and scales it on both axes by resRelation, so
	 * every layer entry gets its own scaled Sprite.
	 */
	private Sprite cloneAndScaleSprite(String name, List<Sprite> sprites, float resRelation)
	{
		// Find the given sprite by name, retrieve it
		// clone its data, scale it by the given relation and return the clone.
		Sprite spr = new Sprite(findSprite(name, sprites));
		spr.scale(resRelation, resRelation);
		return spr;
	}

	/**
	 * Returns the first sprite whose name matches, so with duplicate names the earliest in the
	 * list wins; returns null when none matches, and spriteName must not be null.
	 */
	private Sprite findSprite(String spriteName, List<Sprite> sprites)
	{
		for (Sprite spr : sprites)
		{
			if (spriteName.equals(spr.name))
				return spr;
		}
		return null;
	}
}
