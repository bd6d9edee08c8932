/*
 * Animates a node's skew angles and skew scales from the values they hold when the action starts
 * to fixed end values, over the action's duration. The end values are fixed at construction, start
 * reads the current values and stores the differences, and update then places each value linearly
 * between start and end. Only TextureNode targets are changed; for any other target both start and
 * update do nothing here.
 */
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.TextureNode;

public class SkewTo extends IntervalAction
{
	protected float deltaX;
	protected float deltaY;
	protected float deltaScaleX;
	protected float deltaScaleY;
	private float startScaleX;
	private float startScaleY;
	private float startSkewX;
	private float startSkewY;
	private float endSkewX;
	private float endSkewY;
	private float endScaleX;
	private float endScaleY;
	
	/** creates the action */
	public static SkewTo action(float t, float x, float y,float fscalex,float fscaley)
	{
		return new SkewTo(t, x, y,fscalex,fscaley);
	}
	
	
	/**
	 * Only the end values are stored here, because the start values can be read only once a target
	 * is known.
	 */
	protected SkewTo(float t, float x, float y, float fscalex, float fscaley)
	{
		super(t);
		endSkewX = x;
		endSkewY=y;
		endScaleX =fscalex;
		endScaleY=fscaley;
	}
	
	@Override
	public IntervalAction copy() {
		return new SkewTo(duration, endSkewX, endSkewY, endScaleX, endScaleY);
	}
	
	/**
	 * Must run before update, since update relies on the start values and deltas read here.
	 */
	@Override
	public void start(CocosNode aTarget)
	{
		super.start(aTarget);
		if(aTarget instanceof TextureNode)
		{
			startSkewX = ((TextureNode)target).getSkewX();
			startSkewY = ((TextureNode)target).getSkewY();
			
			startScaleX = ((TextureNode)target).getSkewScaleX();
			startScaleY = ((TextureNode)target).getSkewScaleY();
				
			// Storing deltas lets update take one multiply-add per value. For example, a start
			// skew of 10 and an end of 30 give a delta of 20.
			deltaX = endSkewX- startSkewX;
			deltaY = endSkewY - startSkewY;
			
			deltaScaleX = endScaleX - startScaleX;
			deltaScaleY = endScaleY - startScaleY;
		}
	}
	
	/**
	 * With that skew of 10 and delta of 20, t = 0.5 sets the skew to 10 + 20 × 0.5 = 20.
	 */
	@Override
	public void update(float t)
	{
		if(target instanceof TextureNode)
		{
			((TextureNode) target).setSkew(startSkewX+deltaX*t, startSkewY+deltaY*t);
		
			((TextureNode) target).setSkewScale(startScaleX+deltaScaleX*t, startScaleY+deltaScaleY*t);
		}
	}

}
