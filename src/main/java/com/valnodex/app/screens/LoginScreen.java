/*
 * Drives the sign-in flow: with a stored session cookie it first tries an automatic login, and
 * otherwise, or when that attempt fails, it builds a scrollable form that switches between login,
 * registration and invitation-code entry. Each form is rebuilt from scratch inside the same scroll
 * table, and the TextField fields are reassigned to the widgets of whichever form was built last.
 * On the registration form every keystroke restarts animated checks of length and password match,
 * plus a username check that asks the server, after a one-second pause, whether the name is taken.
 * Login, registration, invitation and username-check requests all use this screen as listener:
 * handleHttpResponse tells answers apart by status code and the req_id in the JSON body, and hands
 * UI work to the render thread. A successful login applies the returned settings and picks the
 * next screen from the returned row; a successful registration stores the cookie and leads to a
 * disclaimer screen.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.data.Settings;
import com.valnodex.app.data.UserData;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.ActionUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.ApiError;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Being the HTTP listener itself means one handler receives the answers to every request this
 * screen sends, including the background username checks, so the handler must dispatch on req_id
 * and status instead of on which method sent the request.
 */
public class LoginScreen extends ScreenAdapter implements Net.HttpResponseListener {

	public static final boolean USE_INVITATION = false;

	/**
	 * Shared application object used here for screen switching, info dialogs, the throbber, the
	 * stage and the registered flag.
	 */
	protected final RaceApp game;

	/**
	 * Stays null until createFormStructure runs; showFormLoginIfNoForm treats null as the sign
	 * that only the auto-login path ran and no form exists yet.
	 */
	private RootTable root;
	/**
	 * Emptied and refilled by each showForm method, so only the widgets of the current form live
	 * in it.
	 */
	private Table tableInScroll;

	/**
	 * Replaced on every form rebuild; cPasswordAgain and the check widgets below are only assigned
	 * by showFormRegister, so the check and register methods that read them assume the
	 * registration form has been built.
	 */
	private TextField cUsername;
	private TextField cPassword;
	private TextField cPasswordAgain;
	private TextField cInvitationCode;

	/**
	 * Hidden until the first keystroke in the matching field; tapping one shows the message held
	 * in the matching msg field.
	 */
	private ImageButton cUsernameCheck;
	private ImageButton cPasswordCheck;
	private ImageButton cPasswordAgainCheck;

	/**
	 * Throbber images that spin while a check runs and are then swapped for a check mark or an x.
	 */
	private Image imgUsernameCheck;
	private Image imgPasswordCheck;
	private Image imgPasswordAgainCheck;

	/**
	 * Text for the info dialog of each check button, overwritten by each check method or by the
	 * username-exists response with the latest outcome.
	 */
	private String msgUsernameCheck;
	private String msgPasswordCheck;
	private String msgPasswordAgainCheck;

	/**
	 * The label text doubles as form state: switchForm compares it with S.loginNoAccountYet to
	 * decide which form to build next.
	 */
	private Button switchFormButton;
	private Label lSwitchFormButton;

	/**
	 * Copied from the invitation form and sent with the registration request; it remains null when
	 * the invitation form was never submitted.
	 */
	private String invitationCode;

	/**
	 * Post-incremented for each username-exists request and sent as req_counter, so the first
	 * request carries 0; responses are matched by the echoed user_code, not by this counter.
	 */
	private int reqCounter = 0;

	/**
	 * Set only by processUsernameExistResponse and only for an answer that matches the current
	 * field text; validateRegister refuses to register while it is true.
	 */
	private boolean userCodeExists;

	/**
	 * Minimum lengths shared by the live checks, the field labels and validateRegister; with 3,
	 * the username "ab" fails and "bob" passes.
	 */
	private int usernameLengthMin = 3;
	private int passwordLengthMin = 6;

	/**
	 * Seconds before the check animations start and how long they run; field colours are applied
	 * after checkDelay + checkDuration = 1.3 s so they change when the icon animation ends.
	 */
	private float checkDelay = 0.3f;
	private float checkDuration = 1.0f;

	public LoginScreen(final RaceApp game) {
		this.game = game;
	}

	@Override
	public void show() {
		Analytics.log(Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_LOGIN_SCREEN, null);
		// Created on demand because login and register write the entered username into it before
		// sending.
		if (RaceApp.userData == null) {
			RaceApp.userData = new UserData();
		}

		// With a stored cookie the form is not built here. It is built only if the auto-login does
		// not succeed.
		if (NetUtils.hasSessionCookie()) {
			// Loaded before sendAutoLoginRequest builds its request; no throbber or form is shown
			// while this request is pending.
			NetUtils.loadSessionCookie();
			sendAutoLoginRequest();
		} else {
			createFormStructure();
			// The registered flag picks the first form; the switch button can change it later.
			if (game.isRegistered()) {
				showFormLogin();
			} else {
				showFormRegister();
			}
		}
	}

	@Override
	public void hide() {
		// Leaving this screen only undoes the continuous rendering that createFormStructure
		// switched on.
		dispose();
	}

	@Override
	public void dispose() {
		Gdx.graphics.setContinuousRendering(false);
	}

	private void createFormStructure() {
		
		// Continuous rendering keeps the wiggle, fade and rotate actions animating without waiting
		// for input events; dispose switches it off again.
		Gdx.graphics.setContinuousRendering(true);
			
		// Create root table
		ScreenAdapter prevScreen = new ExitScreen(game, this);
		// An ExitScreen is passed as the previous screen, the same kind of screen the cancel
		// buttons switch to through exit().
		root = new RootTable(game, S.titleLogin, null, prevScreen, true, LayoutOption.ADAPTING);

		// Create table to contain the input fields
		tableInScroll = new Table(R.skin);
		tableInScroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		// Inset of 7% of the root width on each side, so the fields never touch the screen edges.
		tableInScroll.padLeft( Value.percentWidth(.07f,root) ).padRight( Value.percentWidth(.07f,root) );
		tableInScroll.top();

		// Create scroll pane and apply the input table to it
		ScrollPane scroll = new ScrollPane(tableInScroll, R.skin);
		scroll.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		// Only vertical scrolling is allowed, so fields filling the width never scroll sideways.
		scroll.setScrollingDisabled(true, false);
		root.contentPane.add(scroll).expand().fill();

		// Add the switch button
		switchFormButton = new Button(R.skin);
		lSwitchFormButton = new Label("", R.skin,"small");
		switchFormButton.add(lSwitchFormButton).pad(lSwitchFormButton.getPrefHeight()/4);
		// Padding and wiggle size are fractions of the label height (a quarter and a sixth), so
		// they scale with the font.
		switchFormButton.addAction(ActionUtils.wiggleAction(lSwitchFormButton.getPrefHeight()/6));
		switchFormButton.addListener(new ChangeListener() {
		@Override
		public void changed(ChangeEvent event, Actor actor) {
			switchForm();
		}});
		// The switch button sits in its own row below the scroll pane, so it stays visible however
		// far the form is scrolled.
		root.contentPane.row();
		root.contentPane.add(switchFormButton);
	}

	/**
	 * Builds the login form: two plain fields with no live checks; only emptiness is tested when
	 * the check button is pressed.
	 */
	private void showFormLogin() {
		// clear all cells
		tableInScroll.clear();

		// set title
		root.lTitle.setText(S.titleLogin);

		// set switch button text
		lSwitchFormButton.setText(S.loginNoAccountYet);

		// Add username input field
		tableInScroll.row().padTop(Value.percentHeight(.05f,root));
		cUsername = new TextField("", R.skin);
		cUsername.setAlignment(Align.center);
		// The minimum height of 1.2 times the preferred height gives the field a larger touch
		// target than the skin default.
		tableInScroll.add(cUsername).expandX().fillX().minHeight(cUsername.getPrefHeight() * 1.2f);
		tableInScroll.row();
		tableInScroll.add(new Label(S.wordUsername, R.skin,"micro")).left();

		// Add password input field
		tableInScroll.row().padTop(Value.percentHeight(.02f,root));
		cPassword = new TextField("", R.skin);
		cPassword.setAlignment(Align.center);
		cPassword.setPasswordCharacter('*');
		cPassword.setPasswordMode(true);
		tableInScroll.add(cPassword).expandX().fillX().minHeight(cPassword.getPrefHeight() * 1.2f);
		tableInScroll.row();
		tableInScroll.add(new Label(S.wordPassword, R.skin,"micro")).left();

		// Add button section
		Table buttonPane = new Table(R.skin);
		buttonPane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		tableInScroll.row();
		tableInScroll.add(buttonPane).fillY().padTop(Value.percentHeight(.02f, root));

		// Add Okay button
		ImageButton okayButton = new ImageButton(R.skin);
		Image img = Reg.createImage("button-check", Reg.SIZE.n);
		okayButton.add(img).pad(img.getPrefHeight()/10);
		okayButton.addListener(new ChangeListener() {
		@Override
		public void changed(ChangeEvent event, Actor actor) {
			login();
		}});
		buttonPane.add(okayButton);

		// Add Cancel button
		ImageButton cancelButton = new ImageButton(R.skin);
		img = Reg.createImage("button-x");
		cancelButton.add(img).pad(img.getPrefHeight()/10);
		cancelButton.addListener(new ChangeListener() {
		@Override
		public void changed(ChangeEvent event, Actor actor) {
			exit();
		}});
		buttonPane.add(cancelButton);

		// Add listener to stage for double-tap
		if (Config.LOG_LEVEL == Application.LOG_DEBUG) {
			game.stage.addListener(new ActorGestureListener() {
				@Override
				public void tap(InputEvent event, float x, float y, int count, int button) {
					if (count >= 2) {
						cUsername.setText("testuser");
						cPassword.setText("testuser");
					}
				}
			});
		}

	}

	/**
	 * Builds the registration form; each of its three fields pairs with a hidden check button, and
	 * every key typed restarts that field's check.
	 */
	private void showFormRegister() {
		// clear all cells
		tableInScroll.clear();

		// set title
		root.lTitle.setText(S.titleRegister);

		// set switch button text
		lSwitchFormButton.setText(S.registerAlreadyHaveAccount);

		// Add username table containing the username text field and the check
		// button
		Table tUsername = new Table(R.skin);
		tUsername.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		cUsername = new TextField("", R.skin);
		cUsername.setAlignment(Align.center);
		tUsername.add(cUsername).expandX().fillX().minHeight(cUsername.getPrefHeight() * 1.2f).padRight(cUsername.getPrefHeight()/2);
		cUsernameCheck = new ImageButton(R.skin);
		cUsernameCheck.setVisible(false);
		// The origin is moved to the image centre so the throbber spins in place instead of around
		// its corner.
		imgUsernameCheck = Reg.createImage("button-throbber", Reg.SIZE.s);
		imgUsernameCheck.setOrigin(imgUsernameCheck.getWidth()/2, imgUsernameCheck.getHeight()/2);
		cUsernameCheck.add(imgUsernameCheck);
		tUsername.add(cUsernameCheck);
		tUsername.row();
		// The label text is built with the minimum length, so it stays in step with
		// usernameLengthMin.
		tUsername.add(new Label(S.usernameLabelRegistration(usernameLengthMin), R.skin,"micro")).left();
		tableInScroll.row().padTop(Value.percentHeight(.05f, root));
		tableInScroll.add(tUsername).expandX().fillX();

		// add listeners
		cUsername.setTextFieldListener(new TextField.TextFieldListener() {
		@Override
		public void keyTyped(TextField textField, char key) {
			checkUsername();
		}});

		cUsernameCheck.addListener(new ActorGestureListener() {
		@Override
		public void tap(InputEvent event, float x, float y, int count, int button) {
			// Any tap count of one or more opens the dialog with the latest username check
			// message.
			if (count >= 1) {
				game.showInfoDialog(S.wordInfo, msgUsernameCheck);
			}
		}});

		// Add password table containing the password text field and the check button
		Table tPassword = new Table(R.skin);
		tPassword.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		cPassword = new TextField("", R.skin);
		cPassword.setAlignment(Align.center);
		cPassword.setPasswordCharacter('*');
		cPassword.setPasswordMode(true);
		tPassword.add(cPassword).expandX().fillX().minHeight(cPassword.getPrefHeight() * 1.2f).padRight(cPassword.getPrefHeight()/2);
		cPasswordCheck = new ImageButton(R.skin);
		cPasswordCheck.setVisible(false);
		imgPasswordCheck = Reg.createImage("button-throbber", Reg.SIZE.s);
		imgPasswordCheck.setOrigin(imgPasswordCheck.getWidth()/2, imgPasswordCheck.getHeight()/2);
		cPasswordCheck.add(imgPasswordCheck);
		tPassword.add(cPasswordCheck);
		tPassword.row();
		tPassword.add(new Label(S.passwordLabelRegistration(passwordLengthMin), R.skin,"micro")).left();
		tableInScroll.row().padTop(Value.percentHeight(.02f, root));
		tableInScroll.add(tPassword).expandX().fillX();

		// add listeners
		cPassword.setTextFieldListener(new TextField.TextFieldListener() {
		@Override
		public void keyTyped(TextField textField, char key) {
			checkPassword();
		}});

		cPasswordCheck.addListener(new ActorGestureListener() {
		@Override
		public void tap(InputEvent event, float x, float y, int count, int button) {
			if (count >= 1) {
				game.showInfoDialog(S.wordInfo, msgPasswordCheck);
			}
		}});

		// Add password-again table containing the password-again text field and the check button
		Table tPasswordAgain = new Table(R.skin);
		tPasswordAgain.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		cPasswordAgain = new TextField("", R.skin);
		cPasswordAgain.setAlignment(Align.center);
		cPasswordAgain.setPasswordCharacter('*');
		cPasswordAgain.setPasswordMode(true);
		tPasswordAgain.add(cPasswordAgain).expandX().fillX().minHeight(cPasswordAgain.getPrefHeight() * 1.2f).padRight(cPasswordAgain.getPrefHeight()/2);
		cPasswordAgainCheck = new ImageButton(R.skin);
		cPasswordAgainCheck.setVisible(false);
		imgPasswordAgainCheck = Reg.createImage("button-throbber", Reg.SIZE.s);
		imgPasswordAgainCheck.setOrigin(imgPasswordAgainCheck.getWidth()/2, imgPasswordAgainCheck.getHeight()/2);
		cPasswordAgainCheck.add(imgPasswordAgainCheck);
		tPasswordAgain.add(cPasswordAgainCheck);
		tPasswordAgain.row();
		tPasswordAgain.add(new Label(S.exprRetypePassword, R.skin,"micro")).left();
		tableInScroll.row().padTop(Value.percentHeight(.02f, root));
		tableInScroll.add(tPasswordAgain).expandX().fillX();

		// add listeners
		cPasswordAgain.setTextFieldListener(new TextField.TextFieldListener() {
		@Override
		public void keyTyped(TextField textField, char key) {
			checkPasswordAgain();
		}});

		cPasswordAgainCheck.addListener(new ActorGestureListener() {
		@Override
		public void tap(InputEvent event, float x, float y, int count, int button) {
			if (count >= 1) {
				game.showInfoDialog(S.wordInfo, msgPasswordAgainCheck);
			}
		}});

		// Add button section
		Table buttonPane = new Table(R.skin);
		buttonPane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		tableInScroll.row();
		tableInScroll.add(buttonPane).fillY().padTop(Value.percentHeight(.02f, root));

		// Add Okay button
		ImageButton okayButton = new ImageButton(R.skin);
		Image img = Reg.createImage("button-check", Reg.SIZE.n);
		okayButton.add(img).pad(img.getPrefHeight()/10);
		okayButton.addListener(new ChangeListener() {
		@Override
		public void changed(ChangeEvent event, Actor actor) {
			register();
		}});
		buttonPane.add(okayButton);

		// Add Cancel button
		ImageButton cancelButton = new ImageButton(R.skin);
		img = Reg.createImage("button-x");
		cancelButton.add(img).pad(img.getPrefHeight()/10);
		cancelButton.addListener(new ChangeListener() {
		@Override
		public void changed(ChangeEvent event, Actor actor) {
			exit();
		}});
		buttonPane.add(cancelButton);

		// force layout validation
		tableInScroll.validate();
	}

	/**
	 * Builds the invitation-code form; a valid code answered by the server leads on to the
	 * registration form, and the switch label makes switchForm go back to login.
	 */
	private void showFormInvitationCode() {
		// clear all cells
		tableInScroll.clear();

		// set title
		root.lTitle.setText(S.titleInvitation);

		// set switch button text
		lSwitchFormButton.setText(S.registerAlreadyHaveAccount);

		// Add invitation code input field
		tableInScroll.row().padTop(Value.percentHeight(.05f, root));
		cInvitationCode = new TextField("", R.skin);
		cInvitationCode.setAlignment(Align.center);
		tableInScroll.add(cInvitationCode).expandX().fillX().minHeight(cInvitationCode.getPrefHeight() * 1.2f);
		tableInScroll.row();
		tableInScroll.add(new Label(S.exprInvitationCode, R.skin,"micro")).left();

		// Add button section
		Table buttonPane = new Table(R.skin);
		buttonPane.setDebug(Config.DEBUG_TABLES, Config.DEBUG_TABLES);
		tableInScroll.row();
		tableInScroll.add(buttonPane).fillY().padTop(Value.percentHeight(.02f, root));

		// Add Okay button
		ImageButton okayButton = new ImageButton(R.skin);
		Image img = Reg.createImage("button-check", Reg.SIZE.n);
		okayButton.add(img).pad(img.getPrefHeight()/10);
		okayButton.addListener(new ChangeListener() {
		@Override
		public void changed(ChangeEvent event, Actor actor) {
			sendInvitationCode();
		}});
		buttonPane.add(okayButton);

		// Add Cancel button
		ImageButton cancelButton = new ImageButton(R.skin);
		img = Reg.createImage("button-x");
		cancelButton.add(img).pad(img.getPrefHeight()/10);
		cancelButton.addListener(new ChangeListener() {
		@Override
		public void changed(ChangeEvent event, Actor actor) {
			exit();
		}});
		buttonPane.add(cancelButton);

		// Add Question button
		ImageButton questionButton = new ImageButton(R.skin);
		img = Reg.createImage("button-question");
		questionButton.add(img).pad(img.getPrefHeight()/10);
		questionButton.addListener(new ChangeListener() {
		@Override
		public void changed(ChangeEvent event, Actor actor) {
			showInvitationInfo();
		}});
		buttonPane.add(questionButton);
	}

	/**
	 * Removes the running wiggle and adds a new one after the rebuild, so the animation restarts
	 * with the new label's height.
	 */
	private void switchForm() {

		ActionUtils.removeAllActions(switchFormButton);

		// The login label leads to the registration form; any other label, from the registration
		// or invitation form, leads back to login.
		if (lSwitchFormButton.getText().toString().equals(S.loginNoAccountYet)) {
			showFormRegister();
		} else {
			showFormLogin();
		}
		
		switchFormButton.addAction(ActionUtils.wiggleAction(lSwitchFormButton.getPrefHeight()/6));
	}

	/**
	 * Marks the field yellow as pending, then either starts a delayed server lookup or, for a name
	 * that is too short, turns the field red and shows an x after 1.3 s.
	 */
	private void checkUsername() {
		cUsername.setColor(Color.YELLOW);
		ActionUtils.removeAllActions(cUsername);
		// Repeats until the image has no actions left, so no earlier spin, image switch or pending
		// lookup survives.
		while (imgUsernameCheck.getActions().size != 0) {
			ActionUtils.removeAllActions(imgUsernameCheck);
		}

		// show up if needed
		if (!cUsernameCheck.isVisible()) {
			cUsernameCheck.setVisible(true);
			cUsernameCheck.addAction(ActionUtils.delayedFadeIn(checkDelay, checkDuration));
		}

		if (isUsernameLongEnough()) {
			imgUsernameCheck.addAction(ActionUtils.switchImageTo(imgUsernameCheck, Reg.findRegion("button-throbber", Reg.SIZE.s)));
			// Because every keystroke removed the previous sequence above, the lookup is sent only
			// once typing pauses for a full second; typing "abcd" quickly sends a single request
			// for "abcd".
			imgUsernameCheck.addAction(Actions.sequence(Actions.delay(1.0f), checkIfUsernameExists()));
			// Spins until processUsernameExistResponse removes the image's actions and resets its
			// rotation.
			imgUsernameCheck.addAction(ActionUtils.rotateForever());
		} else {
			// Delay of checkDelay + checkDuration, 0.3 + 1.0 = 1.3 s, so the red appears as the
			// icon settles on the x.
			Action actionUsername = ActionUtils.delayedColor(checkDelay + checkDuration, Color.RED);
			// Uses the same -720 degree throbber turn as the password checks, then ends on the x
			// image.
			Action actionUsernameCheck = ActionUtils.rotateThenSwitchImage(imgUsernameCheck, checkDelay, Reg.findRegion("button-throbber", Reg.SIZE.s), -720.0f, checkDuration, Reg.findRegion("button-x", Reg.SIZE.s));
			msgUsernameCheck = S.dialogMessageUsernameNotLongEnough(usernameLengthMin);
			cUsername.addAction(actionUsername);
			imgUsernameCheck.addAction(actionUsernameCheck);
		}
	}

	/**
	 * Same pattern as checkUsername but decided locally: length at least passwordLengthMin gives
	 * green and a check mark, otherwise red and an x, each after 1.3 s.
	 */
	private void checkPassword() {
		cPassword.setColor(Color.YELLOW);
		ActionUtils.removeAllActions(cPassword);
		ActionUtils.removeAllActions(imgPasswordCheck);

		// show up if needed
		if (!cPasswordCheck.isVisible()) {
			cPasswordCheck.setVisible(true);
			cPasswordCheck.addAction(ActionUtils.delayedFadeIn(checkDelay, checkDuration));
		}

		// check conditions
		Action actionPassword;
		Action actionPasswordCheck;
		if (isPasswordLongEnough()) {
			actionPassword = ActionUtils.delayedColor(checkDelay + checkDuration, Color.GREEN);
			actionPasswordCheck = ActionUtils.rotateThenSwitchImage(imgPasswordCheck, checkDelay, Reg.findRegion("button-throbber", Reg.SIZE.s), -720.0f, checkDuration, Reg.findRegion("button-check", Reg.SIZE.s));
			msgPasswordCheck = S.dialogMessagePasswordLongEnough;
		} else {
			actionPassword = ActionUtils.delayedColor(checkDelay + checkDuration, Color.RED);
			actionPasswordCheck = ActionUtils.rotateThenSwitchImage(imgPasswordCheck, checkDelay, Reg.findRegion("button-throbber", Reg.SIZE.s), -720.0f, checkDuration, Reg.findRegion("button-x", Reg.SIZE.s));
			msgPasswordCheck = S.dialogMessagePasswordNotLongEnough(passwordLengthMin);
		}
		cPassword.addAction(actionPassword);
		imgPasswordCheck.addAction(actionPasswordCheck);

		// also check if both passwords match
		if (cPasswordAgainCheck.isVisible()) {
			checkPasswordAgain();
		}
	}

	/**
	 * A match gives green and a check mark, a mismatch red and an x; two empty fields count as a
	 * match here.
	 */
	private void checkPasswordAgain() {
		cPasswordAgain.setColor(Color.YELLOW);
		ActionUtils.removeAllActions(cPasswordAgain);
		ActionUtils.removeAllActions(imgPasswordAgainCheck);

		// show up if needed
		if (!cPasswordAgainCheck.isVisible()) {
			cPasswordAgainCheck.setVisible(true);
			cPasswordAgainCheck.addAction(ActionUtils.delayedFadeIn(checkDelay, checkDuration));
		}

		// check conditions
		Action actionPasswordAgain;
		Action actionPasswordAgainCheck;
		if (arePasswordsEqual()) {
			actionPasswordAgain = ActionUtils.delayedColor(checkDelay + checkDuration, Color.GREEN);
			actionPasswordAgainCheck = ActionUtils.rotateThenSwitchImage(imgPasswordAgainCheck, checkDelay, Reg.findRegion("button-throbber", Reg.SIZE.s), -720.0f, checkDuration, Reg.findRegion("button-check", Reg.SIZE.s));
			msgPasswordAgainCheck = S.dialogMessagePasswordsMatch;
		} else {
			actionPasswordAgain = ActionUtils.delayedColor(checkDelay + checkDuration, Color.RED);
			actionPasswordAgainCheck = ActionUtils.rotateThenSwitchImage(imgPasswordAgainCheck, checkDelay, Reg.findRegion("button-throbber", Reg.SIZE.s), -720.0f, checkDuration, Reg.findRegion("button-x", Reg.SIZE.s));
			msgPasswordAgainCheck = S.dialogMessagePasswordsDoNotMatch;
		}
		cPasswordAgain.addAction(actionPasswordAgain);
		imgPasswordAgainCheck.addAction(actionPasswordAgainCheck);
	}

	private boolean isUsernameLongEnough() {
		// Counts characters of the current text; with a minimum of 3, "bob" passes and "ab" fails.
		return cUsername.getText().length() >= usernameLengthMin;
	}

	private boolean isPasswordLongEnough() {
		return cPassword.getText().length() >= passwordLengthMin;
	}

	private boolean arePasswordsEqual() {
		// Exact, case-sensitive comparison, so "Secret" and "secret" do not match.
		return cPassword.getText().equals(cPasswordAgain.getText());
	}

	/**
	 * Returns an action instead of sending at once so it can end the delay sequence; the username
	 * is read when the action runs, not when it is scheduled.
	 */
	private RunnableAction checkIfUsernameExists() {
		RunnableAction run = new RunnableAction();
		run.setRunnable(new Runnable() {
		@Override
		public void run() {
			ObjectMap<String, Object> map = new ObjectMap<String, Object>();
			map.put("q", "user_code_exist");
			map.put("req_counter",reqCounter++);
			map.put("user_code", cUsername.getText());
			// Sent as Api.REQ_DATA, so handleHttpResponse routes the 200 answer to
			// processUsernameExistResponse.
			Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_DATA, Api.AUTH_DATA);
			Gdx.net.sendHttpRequest(r, LoginScreen.this);
		}});

		return run;
	}

	private void login() {
		if (validateLogin()) {
			// The username goes into the shared user data before the request is sent, ahead of the
			// response.
			RaceApp.userData.userCode = cUsername.getText();
			sendLoginRequest();
		}
	}

	private void register() {
		if (validateRegister()) {
			RaceApp.userData.userCode = cUsername.getText();
			sendRegisterRequest();
		}
	}

	private void exit() {
		game.setScreen(new ExitScreen(game, this));
	}

	private void showInvitationInfo() {
		// Joins the two sentences with a single space.
		game.showInfoDialog(S.wordInfo, S.exprForInvitedMembersOnly + " "+ S.exprMustHaveAnInvitation);
	}

	private void sendInvitationCode() {
		if (validateInvitationCode()) {
			invitationCode = cInvitationCode.getText();
			sendInvitationCodeRequest();
		}
	}

	/**
	 * Only rejects an empty code; any other text is left for the server to judge.
	 */
	private boolean validateInvitationCode() {
		boolean isValid = true;
		StringBuilder errorMessage = new StringBuilder();

		// check
		if (cInvitationCode.getText().isEmpty()) {
			isValid = false;
			errorMessage.append(S.loginEnterInvitationCode);
			cInvitationCode.setColor(Color.RED);
		}

		// show dialog if error occured
		if (errorMessage.length() > 0) {
			game.showInfoDialog(S.wordInfo, errorMessage);
		}

		return isValid;
	}

	/**
	 * Collects every problem before returning; the delimiter is empty for the first entry, so both
	 * fields empty gives two bullet lines separated by one newline and no leading blank line.
	 */
	private boolean validateLogin() {
		boolean isValid = true;
		StringBuilder errorMessage = new StringBuilder();
		String dlm = "";
		String bullet = "- ";

		// check
		if (cUsername.getText().isEmpty()) {
			isValid = false;
			errorMessage.append(dlm);
			errorMessage.append(bullet);
			errorMessage.append(S.loginEnterUsername);
			dlm = S.NEWLINE;
			cUsername.setColor(Color.RED);
		}

		if (cPassword.getText().isEmpty()) {
			isValid = false;
			errorMessage.append(dlm);
			errorMessage.append(bullet);
			errorMessage.append(S.loginEnterPassword);
			dlm = S.NEWLINE;
			cPassword.setColor(Color.RED);
		}

		// show dialog if error occured
		if (errorMessage.length() > 0) {
			game.showInfoDialog(S.wordInfo, errorMessage);
		}

		return isValid;
	}

	/**
	 * Checks four conditions and lists every failure, separated by blank lines; username "ab" with
	 * passwords "abc" and "abd" yields three entries, one each for length, password length and
	 * mismatch.
	 */
	private boolean validateRegister() {
		boolean isValid = true;
		StringBuilder errorMessage = new StringBuilder();
		String dlm = "";
		String bullet = "- ";

		// check
		if(userCodeExists){
			isValid = false;
			errorMessage.append(dlm);
			errorMessage.append(bullet);
			errorMessage.append(S.dialogMessageUsercodeExistsAlready);
			dlm = S.NEWLINE + S.NEWLINE;
			cUsername.setColor(Color.RED);
		}

		if (cUsername.getText().length() < usernameLengthMin) {
			isValid = false;
			errorMessage.append(dlm);
			errorMessage.append(bullet);
			errorMessage.append(S.registerUsernameTooShort);
			dlm = S.NEWLINE + S.NEWLINE;
			cUsername.setColor(Color.RED);
		}

		if (cPassword.getText().length() < passwordLengthMin) {
			isValid = false;
			errorMessage.append(dlm);
			errorMessage.append(bullet);
			errorMessage.append(S.registerPasswordTooShort);
			dlm = S.NEWLINE + S.NEWLINE;
			cPassword.setColor(Color.RED);
		}

		// Both password fields turn red, since it is unknown which of them is wrong.
		if (!cPassword.getText().equals(cPasswordAgain.getText())) {
			isValid = false;
			errorMessage.append(dlm);
			errorMessage.append(bullet);
			errorMessage.append(S.registerPasswordMissmatch);
			dlm = S.NEWLINE + S.NEWLINE;
			cPassword.setColor(Color.RED);
			cPasswordAgain.setColor(Color.RED);
		}

		// show dialog if error occured
		if (errorMessage.length() > 0) {
			game.showInfoDialog(S.wordInfo, errorMessage);
		}

		return isValid;
	}

	private void sendInvitationCodeRequest() {
		// The throbber is hidden again by whichever response, failure or cancel handler runs on
		// the render thread.
		game.showThrobber();
		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put("invitation_code", cInvitationCode.getText());
		// Default locale in Java's toString form, for example "en_US".
		map.put("locale_code", Locale.getDefault().toString());
		Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_INVITATION_CODE, Api.INVITATION_CODE);
		Gdx.net.sendHttpRequest(r, this);
	}

	private void sendLoginRequest() {
		game.showThrobber();
		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put("user_code", cUsername.getText());
		map.put("password", cPassword.getText());
		map.put("locale_code", Locale.getDefault().toString());
		map.put("device_info_id", RaceApp.deviceInfoId);
		Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_LOGIN, Api.LOGIN);
		Gdx.net.sendHttpRequest(r, this);
	}

	private void sendRegisterRequest() {
		game.showThrobber();
		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put("user_code", cUsername.getText());
		map.put("password", cPassword.getText());
		// Null unless an invitation code was submitted earlier.
		map.put("invitation_code", invitationCode);
		map.put("locale_code", Locale.getDefault().toString());
		map.put("device_info_id", RaceApp.deviceInfoId);
		Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_REGISTER, Api.REGISTER);
		Gdx.net.sendHttpRequest(r, this);
	}
	
	/**
	 * Sends no credentials; the auto-login relies on the loaded session cookie, and a 401 answer
	 * falls back to the login form.
	 */
	private void sendAutoLoginRequest() {
		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put("locale_code", Locale.getDefault().toString());
		map.put("device_info_id", RaceApp.deviceInfoId);
		Net.HttpRequest r = NetUtils.createRequest(map, Api.REQ_AUTO_LOGIN, Api.AUTO_LOGIN);
		Gdx.net.sendHttpRequest(r, this);
	}

	// -------------------------------
	// Network Rquest
	// -------------------------------

	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse) {
		// libGDX calls this on a network thread, so everything touching widgets or screens below
		// is posted with postRunnable.
		int statusCode = httpResponse.getStatus().getStatusCode();

		// A 401 from any request drops the stored session cookie and shows the login form, built on
		// the render thread. This is how a rejected auto-login reaches the form.
		if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
			// The cookie is dropped right away, so a later start does not retry auto-login with
			// it.
			NetUtils.deleteSessionCookie();
			Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				game.hideThrobber();
				createFormStructure();
				showFormLogin();
			}});
		} else {
			// Headers and body are read here, before posting, because the session cookie is later
			// set from these headers.
			Map<String, List<String>> respHeaders = httpResponse.getHeaders();
			final String respString = httpResponse.getResultAsString();
			final JsonValue resp = new JsonReader().parse(respString);
			
			// The blacklist 429 is detected by its error_code and handled apart; any other 429 for
			// a login shows the too-many-attempts dialog below.
			if (statusCode == 429 && "BLACKLISTED_TOO_MANY_REQUESTS".equals(resp.getString("error_code", null))) {
				processBlacklistResponse(resp);
			} else {
				// A body without req_id yields Api.REQ_UNDEFINED, which matches no branch and
				// lands in the logging fallback.
				final int reqId = resp.getInt("req_id",Api.REQ_UNDEFINED);

				Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					game.hideThrobber();

					// Branches pair a request id with the status codes that request can return; a
					// pair not listed here ends in the fallback.
					if (statusCode == HttpStatus.SC_OK && reqId == Api.REQ_AUTO_LOGIN) {
						processLoginResponse(resp);
					} else if (statusCode == HttpStatus.SC_OK && reqId == Api.REQ_DATA) {
						processUsernameExistResponse(resp);
					} else if (statusCode == HttpStatus.SC_OK && reqId == Api.REQ_INVITATION_CODE) {
						processInvitationCodeCheckResponse(resp);
					}else if (reqId == Api.REQ_REGISTER && (statusCode == HttpStatus.SC_CONFLICT || statusCode == HttpStatus.SC_BAD_REQUEST)) { //bad request or "conflict" occurred
						processRegisterErrorReponse(resp);
					} else if (reqId == Api.REQ_REGISTER && statusCode == HttpStatus.SC_CREATED) {
						// The cookie is stored before the next screen is chosen, so later requests
						// carry the new session.
						NetUtils.setSessionCookie(respHeaders);
						processRegisterReponse(resp);
					} else if (reqId == Api.REQ_LOGIN && statusCode == HttpStatus.SC_ACCEPTED) {
						NetUtils.setSessionCookie(respHeaders);
						processLoginResponse(resp);
					} else if (reqId == Api.REQ_LOGIN && statusCode == HttpStatus.SC_BAD_REQUEST) {
						game.showInfoDialog(S.wordInfo, S.loginIncorrect);
					} else if (reqId == Api.REQ_LOGIN && statusCode == 429) {
						game.showInfoDialog(S.wordError, "Too many failed login attempts. \n\nPlease contact us at info@support.example to resolve this.");
					} else {
						Gdx.app.error("NET", "reqId was " + reqId);
						Gdx.app.error("NET", "the status code was " + statusCode);
						Gdx.app.error("NET", "response was " + respString);
						// Builds the login form only if none exists, which covers an auto-login
						// that failed with a status other than 401.
						showFormLoginIfNoForm();
					}
				}});
			}
		}
	}

	@Override
	public void failed(final Throwable t) {
		Gdx.app.postRunnable(new Runnable() {
		@Override
		public void run() {
			game.hideThrobber();
			showFormLoginIfNoForm();
			game.showInfoDialog(S.wordFailed, t.getMessage());
		}});
	}

	@Override
	public void cancelled() {
		Gdx.app.postRunnable(new Runnable() {
		@Override
		public void run() {
			game.hideThrobber();
			showFormLoginIfNoForm();
			game.showInfoDialog(S.wordCancelled, S.exprRequestCancelled);
		}});
	}

	// -------------------------------
	// Network Rquest Handler
	// -------------------------------

	private void processUsernameExistResponse(JsonValue resp) {
		// The response echoes the username it was asked about in data.user_code.
		JsonValue data = resp.get("data");
		String userCode = data.getString("user_code");

		// update username check visual
		ActionUtils.removeAllActions(imgUsernameCheck);
		// Stops the spin and snaps the icon upright whether or not the answer is still current.
		imgUsernameCheck.addAction(Actions.rotateTo(0.0f));
		// Only an answer for the current text sets the flag, colour, icon and message.
		if (userCode.equals(cUsername.getText())) {
			userCodeExists = data.getBoolean("user_code_exists");
			if (userCodeExists) {
				cUsername.setColor(Color.RED);
				imgUsernameCheck.addAction(ActionUtils.switchImageTo(imgUsernameCheck, Reg.findRegion("button-x", Reg.SIZE.s)));
				msgUsernameCheck = S.dialogMessageUsercodeExistsAlready;
			} else {
				cUsername.setColor(Color.GREEN);
				imgUsernameCheck.addAction(ActionUtils.switchImageTo(imgUsernameCheck, Reg.findRegion("button-check", Reg.SIZE.s)));
				msgUsernameCheck = S.dialogMessageUsercodeOkay;
			}
		}
	}

	private void processLoginResponse(JsonValue resp) {
		// The first element of the data array carries settings, disclaimer, news and bonus fields.
		JsonValue row = resp.get("data").get(0);
		// Settings are applied before the user data reload and the screen switch that follows.
		applySettings(row);
		RaceApp.userData.reload();
		game.setRegistered(true);
		game.setScreen(determineScreenPostLogin(row));
	}

	private void processRegisterReponse(JsonValue resp) {
		// Saves the current settings with a null listener, so its outcome is ignored; registration
		// then always passes through a disclaimer screen before the welcome bonus screen.
		Net.HttpRequest r = NetUtils.saveSettings(RaceApp.settings);
		Gdx.net.sendHttpRequest(r, null);
		game.setRegistered(true);
		JsonValue row = resp.get("data").get(0);
		int disclaimerId = row.getInt("disclaimer_id");
		String disclaimerText = row.getString("disclaimer_text");
		game.setScreen(new DisclaimerScreen(game, disclaimerId, disclaimerText, new WelcomeBonusScreen(game)));
	}

	private void processRegisterErrorReponse(JsonValue resp) {
		// The server's error_code is turned into readable text by ApiError.prettyError.
		game.showInfoDialog(S.wordError, ApiError.prettyError(resp.getString("error_code")));
	}

	private void processInvitationCodeCheckResponse(JsonValue resp) {
		// A valid code leads to the registration form; invitationCode was already stored by
		// sendInvitationCode.
		boolean isValid = resp.get("data").getBoolean("is_valid");
		if (isValid) {
			showFormRegister();
		} else {
			game.showInfoDialog(S.wordInfo, S.loginInvitationCodeIncorrect);
		}
	}
	
	/** No form yet means the auto-login did not succeed: the login form is built. */
	private void showFormLoginIfNoForm() {
		if (root == null) {
			createFormStructure();
			showFormLogin();
		}
	}

	private void processBlacklistResponse(JsonValue resp) {
		// Called from the network thread, so the UI work is posted like the other handlers.
		Gdx.app.postRunnable(new Runnable() {
		@Override
		public void run() {
			game.hideThrobber();
			showFormLoginIfNoForm();
			game.showInfoDialog(S.wordInfo, "Your ip address has been blacklisted because it was abusing our service.\n\nPlease contact us at info@support.example to resolve this.");
		}});
	}

	/**
	 * An empty disclaimer_text skips the disclaimer; a non-empty one wraps whatever screen would
	 * otherwise follow. A missing welcome bonus comes before news, and empty news_text leads to
	 * the main menu: for example, disclaimer present, bonus received and no news gives
	 * DisclaimerScreen followed by MainMenuScreen.
	 */
	private ScreenAdapter determineScreenPostLogin(JsonValue row) {
		// check if disclaimer and news are available
		int disclaimerId = row.getInt("disclaimer_id");
		String disclaimerText = row.getString("disclaimer_text");
		int newsId = row.getInt("news_id");
		String newsText = row.getString("news_text");
		boolean welcomeBonusReceived = row.getBoolean("welcome_bonus_received");

		// determine next screen
		ScreenAdapter nextScreen;
		if (disclaimerText.isEmpty()) {
			if (!welcomeBonusReceived) {
				nextScreen = new WelcomeBonusScreen(game);
			} else if (newsText.isEmpty()) {
				nextScreen = new MainMenuScreen(game);
			} else {
				nextScreen = new NewsScreen(game, newsId, newsText);
			}
		} else {
			if (!welcomeBonusReceived) {
				nextScreen = new DisclaimerScreen(game, disclaimerId, disclaimerText, new WelcomeBonusScreen(game));
			} else if (newsText.isEmpty()) {
				nextScreen = new DisclaimerScreen(game, disclaimerId, disclaimerText, new MainMenuScreen(game));
			} else {
				nextScreen = new DisclaimerScreen(game, disclaimerId, disclaimerText, new NewsScreen(game, newsId, newsText));
			}
		}

		return nextScreen;
	}

	private void applySettings(JsonValue row) {
		// A JSON null or the text "null" means no stored settings: defaults are created and sent
		// to the server without a listener.
		if (row.get("settings").isNull() || row.getString("settings").equals("null")) {
			RaceApp.settings = new Settings();
			RaceApp.settings.setDefault();
			Net.HttpRequest r = NetUtils.saveSettings(RaceApp.settings);
			Gdx.net.sendHttpRequest(r, null);
		} else {
			Json json = new Json();
			
			// The settings arrive as a JSON string inside the row; fields it leaves unset are then
			// filled with defaults.
			RaceApp.settings = json.fromJson(Settings.class, row.getString("settings"));
			RaceApp.settings.setNullsToDefault();
		}

		// Logs the whole returned row, settings included, at debug level.
		Gdx.app.debug("DEBUG", row.toString());
	}
}
