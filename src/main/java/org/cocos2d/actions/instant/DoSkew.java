/*
 * Instant action that, when started, applies a fixed skew and a fixed skew scale to a TextureNode
 * target; targets of any other type are left unchanged, and copy() carries all four values into a
 * new action.
 */
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.TextureNode;

public class DoSkew extends InstantAction {
	
	private float fSkewX = 0.0F;
	private float fSkewY = 0.0F;
	private float fScaleX = 0.0F;
	private float fScaleY = 0.0F;
	
	public static DoSkew action(float x, float y, float fscalex, float fscaley) {
		return new DoSkew(x, y, fscalex, fscaley);
	}

	protected DoSkew(float x, float y, float fscalex, float fscaley)
	{
		fSkewX = x;
		fSkewY = y;
		fScaleX = fscalex;
		fScaleY = fscaley;
	}
	
	@Override
	public DoSkew copy()
	{
		return new DoSkew(fSkewX, fSkewY, fScaleX, fScaleY);
	}
	
	@Override
	public void start(CocosNode aTarget)
	{
		super.start(aTarget);
		if (aTarget instanceof TextureNode){
			((TextureNode)aTarget).setSkew(fSkewX, fSkewY);
			((TextureNode)aTarget).setSkewScale(fScaleX, fScaleY);
		}
	}
}
