/*
 * Runs the invite-a-friend flow as a chain of server round trips and forms that replace one
 * another in the same root table. show() requests invitation data; the response picks either the
 * email form or the no-invitations form. Confirming the email sends an email-check request, and a
 * positive check sends the invitation itself. All three requests share this object as listener,
 * and handleHttpResponse routes each reply by its req_id on the render thread. The count and bonus
 * fields filled from the replies are read later by the forms and dialogs.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.valnodex.app.Config;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.ActionUtils;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.DefaultHttpErrorRunnable;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteScreen
extends ScreenAdapter
implements Net.HttpResponseListener {
	protected final RaceApp game;
	private RootTable root;
	private Table tableInScroll;
	private TextField cEmail;
	/**
	 * Raw "data" object of the invitation-data reply; the numbers the forms use are copied out of
	 * it into the int fields below.
	 */
	private JsonValue invitationData;
	/**
	 * Count fetched when the screen opened; it is not refreshed after an invitation is sent.
	 */
	private int invitationsLeft;
	private int igcBonusInvitationSent;
	private int igcBonusInviteeActive;
	private int igcBonusInviteeActiveThresh;
	/**
	 * igcReceived and igcBalance are filled only by the invitation-sent reply and read later by
	 * the coins form.
	 */
	private int igcReceived;
	private int igcBalance;

	public InviteScreen( RaceApp game ) {
		this.game = game;
	}
	
	@Override
	public void show() {
		Analytics.log( Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_INVITE_SCREEN, null );
		
		// Keeps frames drawing without input, so the throbber and the wiggle action on the success
		// image stay animated.
		Gdx.graphics.setContinuousRendering( true );
		
		// The back target is a fresh main menu, not whatever screen opened this one.
		ScreenAdapter prevScreen = new MainMenuScreen( game );
		root = new RootTable( game, S.titleInvite
			,null, prevScreen, true, LayoutOption.ADAPTING );
		// The throbber covers the wait for the invitation-data reply sent next.
		root.showThrobber();
		
		sendInvitationDataRequest();
	}
	
	@Override
	public void hide() {
		// hide() hands off to dispose() so cleanup added there also runs when the screen is
		// replaced.
		dispose();
	}
	
	@Override
	public void dispose() {
	}
	

	/**
	 * Replaces the content pane with a vertically scrolling table, which the email form fills. It
	 * must run before showFormSendInvitation, which writes into tableInScroll.
	 */
	private void createScroll() {
		root.contentPane.clear();
		// Create a table that fills the scroll pane
		tableInScroll = new Table( R.skin );
		tableInScroll.setDebug( Config.DEBUG_TABLES, Config.DEBUG_TABLES );
		tableInScroll.padLeft( Value.percentWidth( 0.07f, root ) )
			.padRight( Value.percentWidth( 0.07f, root ) );
		tableInScroll.top();

		ScrollPane scroll = new ScrollPane( tableInScroll, R.skin );
		scroll.setDebug( Config.DEBUG_TABLES, Config.DEBUG_TABLES );
		// Disables horizontal scrolling only, so the padded table keeps the pane's width and
		// scrolls up and down.
		scroll.setScrollingDisabled( true, false );
		
		root.contentPane.add( scroll ).expand().fill();
	}
	
	
	/**
	 * Needs tableInScroll from createScroll. The field starts with the prompt text, and the focus
	 * listener clears it on first focus.
	 */
	private void showFormSendInvitation() {
		tableInScroll.clear();

		// add Email
		tableInScroll.row().padTop( Value.percentHeight( 0.05f, root ) );
		cEmail = new TextField( S.exprEnterEmail, R.skin, "small" );
		cEmail.setAlignment( Align.center );
		// clear email on focus
		cEmail.addListener( new FocusListener() {
			@Override
			public void keyboardFocusChanged( FocusEvent event, Actor actor,
					boolean focused ) {
				// Clears only when the text is still the prompt, so an address the user typed
				// survives losing and regaining focus.
				if ( focused && ( (TextField)actor ).getText().equals( S.exprEnterEmail ) ) {
					( (TextField)actor ).setText( "" );
				}
			}
			
		} );
		// The minimum height is 1.2 times the field's preferred height; for example, 40 becomes
		// 48.
		tableInScroll.add( cEmail ).expandX().fillX().minHeight( cEmail.getPrefHeight() * 1.2f );
		
		// add label
		tableInScroll.row();
		tableInScroll.add( new Label( S.exprYourFriendsEmail, R.skin, "micro" ) ).left();
		
		
		// add button bar
		Table buttonPane = new Table( R.skin );
		buttonPane.setDebug( Config.DEBUG_TABLES, Config.DEBUG_TABLES );
		tableInScroll.row().spaceTop( Value.percentHeight( 0.03f, root ) );
		tableInScroll.add( buttonPane ).fillY();
		
		// add okay button
		ImageButton okayButton = new ImageButton( R.skin );
		Image img = Reg.createImage( "button-check", Reg.SIZE.n );
		okayButton.add( img ).pad( img.getPrefHeight() / 10 );
		okayButton.addListener( new ChangeListener() {
			@Override
			public void changed( ChangeEvent event, Actor actor ) {
				okay();
			}
		} );
		buttonPane.add( okayButton );
		
		// add cancel button
		ImageButton cancelButton = new ImageButton( R.skin );
		img = Reg.createImage( "button-x" );
		cancelButton.add( img ).pad( img.getPrefHeight() / 10 );
		cancelButton.addListener( new ChangeListener() {
			@Override
			public void changed( ChangeEvent event, Actor actor ) {
				cancel();
			}
		} );
		buttonPane.add( cancelButton );

		// add question button
		ImageButton questionButton = new ImageButton( R.skin );
		img = Reg.createImage( "button-question" );
		questionButton.add( img ).pad( img.getPrefHeight() / 10 );
		questionButton.addListener( new ChangeListener() {
			@Override
			public void changed( ChangeEvent event, Actor actor ) {
				// Builds the same four messages the info bar rolls below, joined by spaces into
				// one dialog text.
				String msg = S.invitationsLeft( invitationsLeft ) + " ";
				msg += S.invitationBonus( igcBonusInvitationSent ) + " ";
				msg += S.invitationBonusInviteeActive( igcBonusInviteeActiveThresh, igcBonusInviteeActive ) + " ";
				msg += S.exprOnlyForAndroid;
				
				game.showInfoDialog( S.wordInfo, msg );
			}
		} );
		buttonPane.add( questionButton );
		
		// move messages to info bar
		String[] infoMessages = { S.invitationsLeft( invitationsLeft ), S.invitationBonus( igcBonusInvitationSent ), 
				S.invitationBonusInviteeActive( igcBonusInviteeActiveThresh, igcBonusInviteeActive ),
				S.exprOnlyForAndroid };
		game.rollInfo( infoMessages
			, 1f, 1f, 1f, 1f, 1f );
	}

	
	/**
	 * Clearing the content pane also removes the scroll pane built by createScroll. A tap returns
	 * to the main menu, and a long press offers a jump to track selection instead.
	 */
	private void showFormNoInvitationsLeft() {
		root.contentPane.clear();
		String[] infoMessages = { S.exprCantSendMoreInvitations, S.exprEarnMoreStreetCredForInvitations };
		game.rollInfo( infoMessages
			, 1f, 1f, 1f, 1f, 1f );
		Image img = Reg.createImage( "button-smiley-sad", Reg.SIZE.l );
		img.setScaling( Scaling.none );
		img.addListener( new ActorGestureListener() {
			public void tap( InputEvent event, float x, float y
					,int count, int button ) {
				if ( count >= 1 ) {
					game.setScreen( new MainMenuScreen( game ) );
				}
			};

			@Override
			public boolean longPress( Actor actor, float x, float y ) {
				// make a custom dialog with a button for racing
				String message = S.exprCantSendMoreInvitations;
				message += S.NEWLINE;
				message += S.NEWLINE;
				message += S.exprEarnMoreStreetCredForInvitations;
				
				ArrayList<ImageButton> buttons = new ArrayList<ImageButton>();
				ImageButton raceButton = new ImageButton( R.skin );
				Image img = Reg.createImage( "button-trophy", Reg.SIZE.n );
				raceButton.add( img ).pad( img.getPrefHeight() / 10 );
				raceButton.addListener( new ChangeListener() {
					@Override
					public void changed( ChangeEvent event, Actor actor ) {
						game.setScreen( new TrackSelectScreen( game ) );
					}
				} );
				buttons.add( raceButton );
				
				game.showOptionsDialog( S.wordInfo, message, buttons, null );
				
				return true;
			};
		} );
		// The bottom padding equals 100% of the info bar's height, so the image sits clear of the
		// rolling messages.
		root.contentPane.add( img ).padBottom( Value.percentHeight( 1F, game.info ) );
	}

	
	private void showFormInvitationSent( String email ) {
		root.contentPane.clear();
		root.lTitle.setText( S.titleInvitationSent );

		String[] infoMessages = { S.exprInvitationSentTo + email, S.exprTellFriendSpam };
		game.rollInfo( infoMessages
			, 1f, 1f, 1f, 1f, 1f );
		
		Texture texture = Reg.getTexture( "happyman", Reg.SIZE.l );
		// Linear filtering is set on the shared texture before the image is made from it, so the
		// scaled image is drawn smoothed.
		texture.setFilter( Texture.TextureFilter.Linear, Texture.TextureFilter.Linear );
		Image img = Reg.createImage( "happyman", Reg.SIZE.l );
		img.setScaling( Scaling.none );
		// The centred origin is the pivot for rotation and scale actions such as the wiggle added
		// next.
		img.setOrigin( img.getWidth() / 2, img.getHeight() / 2 );
		img.addAction( ActionUtils.wiggleCircular() );
		img.addListener( new ActorGestureListener() {
			public void tap( InputEvent event, float x, float y
					,int count, int button ) {
				if ( count >= 1 ) {
					// Tapping the success image moves on to the coins-earned form, which reads
					// igcReceived and igcBalance stored by processInvitationSentResponse.
					showFormRaceCoinsEarned();
				}
			};
		} );
		root.contentPane.add( img ).padBottom( Value.percentHeight( 1F, game.info ) );
	}
	
	
	private void showFormRaceCoinsEarned() {
		root.contentPane.clear();
		root.lTitle.setText( S.titleIgcReceived );
		String[] infoMessages = { S.raceCoinsReceived( igcReceived ), S.newRaceCoinsBalance( igcBalance ) };
		game.rollInfo( infoMessages
			, 1f, 1f, 1f, 1f, 1f );
		
		Image img = Reg.createImage( "racecoin", Reg.SIZE.l );
		img.setScaling( Scaling.none );
		img.addListener( new ActorGestureListener() {
			public void tap( InputEvent event, float x, float y
					,int count, int button ) {
				if ( count >= 1 ) {
					// invitationsLeft still holds the count fetched before this invitation went
					// out. With 2, the invite-more prompt appears; with 1, the user goes back to
					// the main menu.
					if ( invitationsLeft > 1 ) {
						showFormInviteMore();
					} else {
						game.setScreen( new MainMenuScreen( game ) );
					}
				}
			};
		} );
		root.contentPane.add( img ).padBottom( Value.percentHeight( 1F, game.info ) );
	}
	
	
	private void showFormInviteMore() {
		// Stops the messages rolled by the earlier forms before the prompt takes the content pane.
		game.stopInfo();
		
		root.contentPane.clear();
		root.lTitle.setText( S.titleInvite );
		
		Label lSendOutMore = new Label( S.qSendMoreInvitations, R.skin, "small" );
		lSendOutMore.setAlignment( Align.center );
		lSendOutMore.setWrap( true );
		root.contentPane.add( lSendOutMore ).expandX().fillX();
		
		Table buttonPane = new Table( R.skin );
		buttonPane.setDebug( Config.DEBUG_TABLES, Config.DEBUG_TABLES );
		root.contentPane.row().spaceTop( Value.percentHeight( 0.05f, root ) );
		root.contentPane.add( buttonPane );
		
		ImageButton okayButton = new ImageButton( R.skin );
		buttonPane.add( okayButton );
		Image img = Reg.createImage( "button-check", Reg.SIZE.n );
		okayButton.add( img ).pad( img.getPrefHeight() / 10 );
		okayButton.addListener( new ChangeListener() {
			@Override
			public void changed( ChangeEvent event, Actor actor ) {
				// reload this screen with a new state
				game.setScreen( new InviteScreen( game ) );
			}
		} );
		
		ImageButton cancelButton = new ImageButton( R.skin );
		buttonPane.add( cancelButton );
		img = Reg.createImage( "button-x", Reg.SIZE.n );
		cancelButton.add( img ).pad( img.getPrefHeight() / 10 );
		cancelButton.addListener( new ChangeListener() {
			@Override
			public void changed( ChangeEvent event, Actor actor ) {
				game.setScreen( new MainMenuScreen( game ) );
			}
		} );
	}
	
	
	private void okay() {
		if ( validateEmail() ) {
			sendEmailCheckRequest();
		}
	}

	
	private void cancel() {
		// Unlike the other exits, which build a new main menu, this returns to the screen the app
		// holds as previous.
		game.setScreen( game.prevScreen );
	}

	
	/**
	 * Shows one dialog and returns false for an empty or malformed address. Returning true lets
	 * okay() start the email check.
	 */
	private boolean validateEmail() {
		boolean isValid = true;
		StringBuilder errorMessage = new StringBuilder();
		String sEmail = cEmail.getText();
		if ( sEmail.isEmpty() || ! simpleEmailCheck( sEmail ) ) {
			isValid = false;
			errorMessage.append( S.exprEnterValidEmail );
		}
		if ( errorMessage.length() > 0 ) {
			game.showInfoDialog( S.wordInfo, errorMessage );
		}
		return isValid;
	}

	private boolean simpleEmailCheck( CharSequence email ) {
		Pattern pattern = Pattern.compile( "^.+@.+\\..+$" );
		Matcher matcher = pattern.matcher( email );
		return matcher.find();
	}
	
	
	private void sendInvitationDataRequest() {
		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put( "q", "invitation_screen_data" );
		// The request id given here must come back as req_id in the reply, because
		// handleHttpResponse routes on it.
		Net.HttpRequest request = NetUtils
			.createRequest( map, Api.REQ_DATA, Api.INV_DATA );
		Gdx.net.sendHttpRequest( request, this );
	}

	private void sendEmailCheckRequest() {
		// On a positive check the throbber stays up through the follow-up send request. Otherwise
		// processEmailCheckResponse or the error branch hides it.
		game.showThrobber();

		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put( "q", "invitation_code_check_email" );
		map.put( "email", cEmail.getText() );
		Net.HttpRequest request = NetUtils
			.createRequest( map, Api.REQ_EMAIL, Api.INV_DATA );
		Gdx.net.sendHttpRequest( request, this );
	}
	
	
	@Override
	public void handleHttpResponse( final Net.HttpResponse httpResponse ) {
		int statusCode = httpResponse.getStatus().getStatusCode();
		// The body is read and parsed on the network callback thread; only the handling that
		// touches UI is posted to the render thread.
		final String respString = httpResponse.getResultAsString();
		
		JsonReader json = new JsonReader();
		final JsonValue resp = json.parse( respString );
		// A missing req_id gives -1, which falls through to the error dialog below.
		final int reqId = resp.getInt( "req_id", Api.REQ_UNDEFINED );

		// Forms, dialogs and the throbber are changed inside this runnable because scene2d actors
		// may only be touched on the render thread.
		Gdx.app.postRunnable( new Runnable() {
			
			@Override
			public void run() {
				// request ids: 2 = invitation data, 13 = email check, 12 = invitation sent
				if ( statusCode == HttpStatus.SC_OK && reqId == Api.REQ_DATA ) {
					processInvitationDataResponse( resp );
					
				} else if ( statusCode == HttpStatus.SC_OK && reqId == Api.REQ_EMAIL ) {
					processEmailCheckResponse( resp );
					
				} else if ( statusCode == HttpStatus.SC_OK && reqId == Api.REQ_INVITATION_CODE ) {
					processInvitationSentResponse( resp );
					game.hideThrobber();
				} else {
					Gdx.app.error("NET", "the status code was " + statusCode );				
					Gdx.app.error("NET", "response was " + respString );
					game.hideThrobber();
					new DefaultHttpErrorRunnable( statusCode, respString, game, InviteScreen.this ).run();
				}
			}
		} );
	}
	
	
	@Override
	public void failed( final Throwable throwable ) {
		Gdx.app.postRunnable( new Runnable() {
			@Override
			public void run() {
				game.hideThrobber();
				game.showInfoDialog( S.wordFailed, throwable.getMessage() );
			}
		} );
	}

	
	@Override
	public void cancelled() {
		Gdx.app.postRunnable( new Runnable() {
			@Override
			public void run() {
				game.hideThrobber();
				game.showInfoDialog( S.wordCancelled, S.exprRequestCancelled );
			}
		} );
	}
	
	
	/**
	 * Sends the invitation to the address echoed in the reply's data rather than the text still in
	 * the field.
	 */
	private void processEmailCheckResponse( JsonValue resp ) {
		JsonValue data = resp.get( "data" );
		boolean isOkToInvite = data.getBoolean( "is_valid" );
		if ( isOkToInvite ) {
			sendInvitationToEmailRequest( data.getString( "email" ) );
		} else {
			game.hideThrobber();
			game.showInfoDialog( S.wordInfo, S.exprEmailAlreadyInvited );
		}
	}
	
	/**
	 * Show the single field form that appears when a user
	 * may send out an invitation AND set up the info bar with messages.
	 * 
	 * If the user may not or can't invite anymore, display the error screen.
	 */
	private void processInvitationDataResponse( JsonValue resp ) {
		createScroll();

		// The four counts below are read without defaults, so each key must be present in the
		// reply.
		invitationData = resp.get( "data" );

		invitationsLeft = invitationData.getInt( "invitations_left" );
		igcBonusInvitationSent = invitationData.getInt( "igc_bonus_invitation_sent" );
		igcBonusInviteeActive = invitationData.getInt( "igc_bonus_invitee_active" );
		igcBonusInviteeActiveThresh = invitationData.getInt( "igc_bonus_invitee_active_thresh" );
		
		// Zero or a negative count shows the no-invitations form.
		if ( invitationsLeft > 0 ) {
			showFormSendInvitation();
		} else {
			showFormNoInvitationsLeft();
		}
	}
	
	
	/**
	 * Uses a different endpoint and request id from the other two requests and sends no "q" key.
	 * The locale code comes from the JVM default, such as "en_US".
	 */
	private void sendInvitationToEmailRequest( String email ) {
		game.showThrobber();
		
		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		map.put( "email", email );
		map.put( "locale_code", Locale.getDefault().toString() );
		Net.HttpRequest request = NetUtils
			.createRequest( map, Api.REQ_INVITATION_CODE, Api.SEND_INVITE );
		Gdx.net.sendHttpRequest( request, this );
	}
	
	
	/**
	 * Report that the invitation has been sent
	 * and tell the user what the outcome was.
	 */
	private void processInvitationSentResponse( JsonValue resp ) {
		JsonValue data = resp.get( "data" );
		// The coin values are stored before the success form is shown, because the coins form
		// reached from it reads them later.
		igcReceived = data.getInt( "igc_received" );
		igcBalance = data.getInt( "igc_balance" );
		showFormInvitationSent( data.getString( "email" ) );
	}
}
