/*
 * Builds a modal, fixed-size dialog styled from the shared skin. Its helpers add a text label or a
 * text button with a listener, and each returns the dialog so calls can be chained. The
 * constructor applies the padding, the button row height, and the modal, non-movable and
 * non-resizable settings before any content is added.
 */
package com.valnodex.app.test;

import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.valnodex.app.util.R;

public class TestDialog extends Dialog {

	public TestDialog(String title) {
		super(title, R.skin);
		initialize();
	}

	private void initialize() {
		this.padTop(60);
		this.getButtonTable().defaults().height(60);
		this.setModal(true);
		this.setMovable(false);
		this.setResizable(false);
	}

	@Override
	public TestDialog text(String text) {
		super.text(new Label(text, R.skin));
		return this;
	}

	/**
	 * The button is added without a result object, so what it does comes only from the given
	 * listener.
	 */
	public TestDialog button(String buttonText, InputListener listener) {
		TextButton button = new TextButton(buttonText, R.skin);
		button.addListener(listener);
		super.button(button);
		return this;
	}

	/**
	 * The preferred size is fixed at 480 by 440, so layout asks for this size whatever the dialog
	 * contains.
	 */
	@Override
	public float getPrefWidth() {
		return 480;
	}

	@Override
	public float getPrefHeight() {
		return 440;
	}
}
