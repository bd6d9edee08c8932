/*
 * Cocos2d layer with an empty stateInit hook that subclasses may override.
 */
package com.Galtalix.MrFang;

import org.cocos2d.layers.Layer;

public class CBaseState extends Layer
{
	public void stateInit() {}
}
