/*
 * Loads the font vertex and fragment shaders and turns one smoothing value into the lower and
 * upper uniform edges.
 */
package com.valnodex.app.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;

public class FontShader extends ShaderProgram {

	public FontShader() {
		super(Gdx.files.internal("shader/font.vert"), Gdx.files.internal("shader/font.frag"));
		if (!isCompiled()) Gdx.app.error("fontShader", "compilation failed:\n" + getLog());
	}
	
	public void setSmoothing(float smoothing) {
		// Smoothing 0.2 gives edges 0.4 and 0.6, and a value of 0 puts both edges at 0.5.
		float delta = 0.5f * MathUtils.clamp(smoothing, 0, 1);
		setUniformf("u_lower", 0.5f - delta);
		setUniformf("u_upper", 0.5f + delta);
	}
}
