package com.zenvero.engine2d.math;

import android.util.FloatMath;

import com.zenvero.math.Math;

/**
 * Stores transform information for translation and rotation
 */
public final class Transform {
	/**
	 * Shared mutable instance, so any caller that changes its fields changes it for every other
	 * user.
	 */
	public static final Transform Identity = new Transform();

	public float x;
	public float y;
	public float rot;
	
	/**
	 * Cached cos/sin of rot in radians, kept in step by setRotation and rotate, so translate
	 * avoids trig calls.
	 */
	private float mCos;
	private float mSin;

	/**
	 * Creates an Identity transform (no translation/rotation)
	 */
	public Transform() {
		x = 0.0f;
		y = 0.0f;
		rot = 0.0f;
		mCos = 1.0f;
		mSin = 0.0f;
	}
	
	/**
	 * Creates a transform based on the given X/Y/Rotation
	 * @param x X location
	 * @param y Y location
	 * @param rot Rotation
	 */
	public Transform(float x, float y, float rot) {
		setRotation(rot);
		this.x = x;
		this.y = y;
	}
	
	public Transform(Transform src) {
		this.x = src.x;
		this.y = src.y;
		this.rot = src.rot;
		mCos = src.mCos;
		mSin = src.mSin;
	}

	public void copy(Transform src) {
		this.x = src.x;
		this.y = src.y;
		this.rot = src.rot;
		mCos = src.mCos;
		mSin = src.mSin;
	}

	/**
	 * Resets the transform to be an Identity (no rotation/translation)
	 */
	public void identity() {
		x = 0.0f;
		y = 0.0f;
		rot = 0.0f;
		mCos = 1.0f;
		mSin = 0.0f;
	}

	/**
	 * Sets the XY position
	 * @param x New X location
	 * @param y New Y location
	 */
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Translates the transform
	 * @param dX Translation Delta
	 * @param dY Translation Delta
	 */
	public void translate(float dX, float dY) {
		// Moves along the local axes. With rot 0 this is a plain add, and with rot 90 a dX step
		// lowers y.
		x += (mCos * dX) + (mSin * dY);
		y += (-mSin * dX) + (mCos * dY);
	}

	/**
	 * Sets the rotation
	 * @param rot New rotation (absolute)
	 */
	public void setRotation(float rot) {
		// Angles are in degrees and are not wrapped, so rot can grow past 360.
		this.rot = rot;
		final float rad = Math.DEG2RAD * rot;
		mCos = FloatMath.cos(rad);
		mSin = FloatMath.sin(rad);
	}
	
	/**
	 * Adds to the current rotation
	 * @param dRot Rotation delta
	 */
	public void rotate(float dRot) {
		rot += dRot;
		final float rad = Math.DEG2RAD * rot;
		mCos = FloatMath.cos(rad);
		mSin = FloatMath.sin(rad);
	}
}
