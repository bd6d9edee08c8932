/*
 * Instant action that sets its target's horizontal and vertical scale to fixed absolute values
 * when started; copy() keeps both values in a new action.
 */
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CocosNode;

public class DoScale extends InstantAction{

	private float fScaleX = 0.0F;
	private float fScaleY = 0.0F;
	
	public static DoScale action(float x, float y) {
		return new DoScale(x, y);
	}

	protected DoScale(float x, float y)
	{
		fScaleX = x;
		fScaleY = y;
	}
	
	@Override
	public DoScale copy()
	{
		return new DoScale(fScaleX, fScaleY);
	}
	
	@Override
	public void start(CocosNode aTarget)
	{
		super.start(aTarget);
		target.setScaleX(fScaleX);
		target.setScaleY(fScaleY);
	}
}
