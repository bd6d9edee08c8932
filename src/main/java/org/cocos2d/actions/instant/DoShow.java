/*
 * Instant action that sets a TextureNode target's opacity from an alpha fraction when started;
 * other targets are left as they are.
 */
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.FiniteTimeAction;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.TextureNode;

public class DoShow extends InstantAction {
	
	private float fAlpha = 0.0F;
	
	public static FiniteTimeAction action(float alpha) {
		return action_2(alpha); 
	}
	public static DoShow action_2(float alpha)
	{
		return new DoShow(alpha);
	}
	
	protected DoShow(float alpha)
	{
		fAlpha = alpha;
	}
	
	@Override
	public DoShow copy()
	{
		return new DoShow(fAlpha);
	}
	
	@Override
	public void start(CocosNode aTarget)
	{
		super.start(aTarget);
		// Alpha is scaled to 0-255 and truncated, so 0.5 gives 127; no clamping is done.
		if (aTarget instanceof TextureNode){
			((TextureNode)aTarget).setOpacity((int)(fAlpha*255));
		}
	}
}
