/*
 * Instant action that, when started, sets its target's rotation to a fixed absolute angle; copy()
 * builds a fresh action with the same angle, and action() returns it typed as FiniteTimeAction.
 */
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.FiniteTimeAction;
import org.cocos2d.nodes.CocosNode;

public class DoRotation extends InstantAction {
	
	private float fRot = 0.0F;
	
	public static FiniteTimeAction action(float rot) {
		return action_2(rot); 
	}
	public static DoRotation action_2(float rot)
	{
		return new DoRotation(rot);
	}
	
	protected DoRotation(float rot)
	{
		fRot = rot;
	}
	
	@Override
	public DoRotation copy()
	{
		return new DoRotation(fRot);
	}
	
	@Override
	public void start(CocosNode aTarget)
	{
		super.start(aTarget);
		target.setRotation(fRot);
	}
}
