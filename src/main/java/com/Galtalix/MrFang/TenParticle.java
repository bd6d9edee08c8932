/*
 * Builds a particle system from a plist under the effect asset folder. node() loads the file
 * through the ReadPlist cache, takes the particle count from it, and stores the file in a static
 * field. The constructor then copies duration, gravity, angles, speeds, accelerations, position,
 * lifespan, size, colours and texture from that field into the inherited emitter fields. When the
 * plist cannot be loaded, only the particle count reaches the emitter, and all other settings stay
 * as the superclass leaves them.
 */
package com.Galtalix.MrFang;

import org.cocos2d.particlesystem.ParticleSystem;

public class TenParticle extends ParticleSystem{
	/**
	 * This is static so node() can pass the parsed file into the constructor, whose body runs only
	 * after super(maxParticles). Each node() call overwrites it.
	 */
	static TenFile file = null;
	
	public static ParticleSystem node(String PlistName){
		file = ReadPlist.getInstance().ReadXML(PlistName);
		// Used when the plist failed to load or has no maxParticles key.
		int maxParticles = 700;
		if(file != null){
			String Value = file.GetValueByName("maxParticles");
			if(Value != null){
				// The value must be a whole-number string: Integer.valueOf throws on text such as
				// "700.0", and that exception is not caught here.
				maxParticles = ReadPlist.getInstance().IntValue(Value);
			}
		}
		return new TenParticle(maxParticles);
	}
	protected TenParticle(int maxParticles){
		super(maxParticles);
		
		// Null here means the load failed, so the constructor keeps only what super(maxParticles)
		// set.
		if(file != null)
		{
			// Float.parseFloat throws on a null string, so every key read without a null check,
			// like this one, must be present in the plist.
			duration = ReadPlist.getInstance().FloatValue(file.GetValueByName("duration"));
			gravity.x = ReadPlist.getInstance().FloatValue(file.GetValueByName("gravityx"));
			gravity.y = ReadPlist.getInstance().FloatValue(file.GetValueByName("gravityy"));
			angle = ReadPlist.getInstance().FloatValue(file.GetValueByName("angle"));
			angleVar = ReadPlist.getInstance().FloatValue(file.GetValueByName("angleVariance"));
			speed = ReadPlist.getInstance().FloatValue(file.GetValueByName("speed"));
			speedVar = ReadPlist.getInstance().FloatValue(file.GetValueByName("speedVariance"));
			String temp = file.GetValueByName("radialAcceleration");
			// The four acceleration keys are optional: each defaults to 0 when the key is absent.
			this.radialAccel = 0;
			if(temp != null)
				this.radialAccel = ReadPlist.getInstance().FloatValue(temp);
			temp = file.GetValueByName("radialAccelVariance");
			this.radialAccelVar = 0;
			if(temp != null)
				this.radialAccelVar = ReadPlist.getInstance().FloatValue(temp);
			temp = file.GetValueByName("tangentialAcceleration");
			this.tangentialAccel = 0;
			if(temp != null)
				this.tangentialAccel = ReadPlist.getInstance().FloatValue(temp);
			temp = file.GetValueByName("tangentialAccelVariance");
			this.tangentialAccelVar = 0;
			if(temp != null)
				this.tangentialAccelVar = ReadPlist.getInstance().FloatValue(temp);
			
			float x = ReadPlist.getInstance().FloatValue(file.GetValueByName("sourcePositionx"));
			float y = ReadPlist.getInstance().FloatValue(file.GetValueByName("sourcePositiony"));
			// The source position becomes the node's own position, while its variance goes to
			// posVar.
			this.setPosition(x,y);
			posVar.x = ReadPlist.getInstance().FloatValue(file.GetValueByName("sourcePositionVariancex"));
			posVar.y = ReadPlist.getInstance().FloatValue(file.GetValueByName("sourcePositionVariancey"));
			life = ReadPlist.getInstance().FloatValue(file.GetValueByName("particleLifespan"));
			lifeVar = ReadPlist.getInstance().FloatValue(file.GetValueByName("particleLifespanVariance"));
			size = ReadPlist.getInstance().FloatValue(file.GetValueByName("startParticleSize"));
			sizeVar = ReadPlist.getInstance().FloatValue(file.GetValueByName("startParticleSizeVariance"));
			
			// Spreads the whole particle count over the duration. For example, 700 particles over
			// 2 seconds gives 350 per second. An endless emitter (duration -1) spreads it over
			// the particles' lifespan.
			emissionRate = duration > 0 ? totalParticles/duration : totalParticles/life;
			// Colour components are copied as parsed floats; nothing here clamps them to a range.
			startColor.r = ReadPlist.getInstance().FloatValue(file.GetValueByName("startColorRed"));
			startColor.g = ReadPlist.getInstance().FloatValue(file.GetValueByName("startColorGreen"));
			startColor.b = ReadPlist.getInstance().FloatValue(file.GetValueByName("startColorBlue"));
			startColor.a = ReadPlist.getInstance().FloatValue(file.GetValueByName("startColorAlpha"));
			
			startColorVar.r = ReadPlist.getInstance().FloatValue(file.GetValueByName("startColorVarianceRed"));
			startColorVar.g = ReadPlist.getInstance().FloatValue(file.GetValueByName("startColorVarianceGreen"));
			startColorVar.b = ReadPlist.getInstance().FloatValue(file.GetValueByName("startColorVarianceBlue"));
			startColorVar.a = ReadPlist.getInstance().FloatValue(file.GetValueByName("startColorVarianceAlpha"));
			endColor.r = ReadPlist.getInstance().FloatValue(file.GetValueByName("finishColorRed"));
			endColor.g = ReadPlist.getInstance().FloatValue(file.GetValueByName("finishColorGreen"));
			endColor.b = ReadPlist.getInstance().FloatValue(file.GetValueByName("finishColorBlue"));
			endColor.a = ReadPlist.getInstance().FloatValue(file.GetValueByName("finishColorAlpha"));
			
			endColorVar.r = ReadPlist.getInstance().FloatValue(file.GetValueByName("finishColorVarianceRed"));
			endColorVar.g = ReadPlist.getInstance().FloatValue(file.GetValueByName("finishColorVarianceGreen"));
			endColorVar.b = ReadPlist.getInstance().FloatValue(file.GetValueByName("finishColorVarianceBlue"));
			endColorVar.a = ReadPlist.getInstance().FloatValue(file.GetValueByName("finishColorVarianceAlpha"));
			
			// The texture name is prefixed with "@" and lowercased before CResourceMgr resolves
			// it, so "Fire.png" is looked up as "@fire.png".
			String str = "@"+file.GetValueByName("textureFileName");
	        str = str.toLowerCase();
			this.texture = CResourceMgr.createTexture(str);
			// Always cleared here; no blend key from the plist is read.
			this.blendAdditive=false;
		}
	}
}
