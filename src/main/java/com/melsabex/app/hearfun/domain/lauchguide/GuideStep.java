/*
 * LauchGuideView calls show on the step of the page reached and hide on the step of the page left.
 */
package com.melsabex.app.hearfun.domain.lauchguide;

/**
 * 附带指引显示/隐藏效果的view的对外公开接口
 */
public interface GuideStep {
	void show();
	void hide();
}
