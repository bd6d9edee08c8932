// Stand-in for the 2D engine: no rendering; written from the game's callers.
package org.cocos2d.particlesystem;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.opengl.Texture2D;
import org.cocos2d.types.CCColor4F;
import org.cocos2d.types.CCPoint;

/** Holds the emitter settings; emits and draws nothing. */
public class ParticleSystem extends CocosNode {
	public int totalParticles;
	public float duration, angle, angleVar, speed, speedVar, radialAccel, radialAccelVar;
	public float tangentialAccel, tangentialAccelVar, life, lifeVar, size, sizeVar, emissionRate;
	public CCPoint gravity = CCPoint.zero(), posVar = CCPoint.zero();
	public CCColor4F startColor = new CCColor4F(), startColorVar = new CCColor4F();
	public CCColor4F endColor = new CCColor4F(), endColorVar = new CCColor4F();
	public Texture2D texture;
	public boolean blendAdditive;

	protected ParticleSystem(int n) {
		totalParticles = n;
	}
}
