/*
 * Stacks a bar sprite on a background sprite and narrows the bar by scaling its texture's maxS by
 * current over maximum.
 */
package org.cocos2d.UI;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.nodes.TextureManager;

public class ProgressBar extends CocosNode {
	private Sprite mProgressBg = null;
    private Sprite mProgressBar = null;
    private float mMaxVal = 0;
    private float mCurVal = 0;
    private float mOrgMaxS = 0;

    protected ProgressBar(String progressbg, String progressbar){
    	mProgressBg = Sprite.sprite(TextureManager.sharedTextureManager().addImageRes(progressbg));
    	mProgressBar = Sprite.sprite(TextureManager.sharedTextureManager().addImageRes(progressbar));

    	// Read once so each setCurVal scales from the original, not from the last result.
    	mOrgMaxS = mProgressBar.getTexture().get_maxS();

    	mProgressBg.setAnchorPoint(0, 0);
    	mProgressBar.setAnchorPoint(0, 0);

    	addChild(mProgressBg);
    	addChild(mProgressBar);
    }

    public static ProgressBar createProgressBar(String bgpng , String barpng){
    	return new ProgressBar(bgpng , barpng);
    }

    public void setMaxVal(float max){
    	mMaxVal = max;
    }
    
    /**
     * Call setMaxVal first: with the default max of 0, positive values are skipped. An original
     * maxS of 1.0 with max 100 and current 25 gives 0.25; values above max leave the bar as it is.
     */
    public void setCurVal(float cur){
    	mCurVal = cur;
    	if (mCurVal<=mMaxVal) {
    		// shrink the visible texture width in proportion to progress
    		mProgressBar.getTexture().set_maxS(mOrgMaxS*mCurVal/mMaxVal);
		}
    }
}
