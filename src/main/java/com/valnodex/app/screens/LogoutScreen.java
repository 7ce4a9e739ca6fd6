/*
 * Asks the user to confirm logging out, then sends a logout request. The local logout through
 * game.logout(true) runs after an OK reply with the logout req_id, after a failed request and
 * after a cancelled one. An OK reply first replaces the stored session with the one NetUtils reads
 * from the response. A non-OK status is only logged, and the user stays on this screen.
 */
package com.valnodex.app.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.RaceApp;
import com.valnodex.app.ui.LayoutOption;
import com.valnodex.app.ui.RootTable;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.NetUtils;
import com.valnodex.app.util.R;
import com.valnodex.app.util.Reg;
import com.valnodex.app.util.S;

public class LogoutScreen
extends ScreenAdapter
implements Net.HttpResponseListener {
	protected final RaceApp game;
	
	private RootTable root;
	
	public LogoutScreen( RaceApp game ) {
		this.game = game;
	}
	
	@Override
	public void show() {
		Analytics.log( Analytics.TYPE_SCREEN_SHOWN, Analytics.SUBTYPE_LOGOUT_SCREEN, null );
		
		// The back target is a new main menu, the same screen the cancel button opens.
		ScreenAdapter prevScreen = new MainMenuScreen( game );
		root = new RootTable( game, S.titleLogout
			,null, prevScreen, true, LayoutOption.ADAPTING );
		
		Label l = new Label( S.dialogMessageConfirmLogout, R.skin, "small" );
		l.setWrap( true );
		l.setAlignment( Align.center );
		root.contentPane.add( l ).pad( Value.percentWidth( 0.1f, root ) ).expand().fill();
		
		Table buttonPane = new Table( R.skin );
		root.contentPane.row();
		root.contentPane.add( buttonPane );
		
		ImageButton okayButton = new ImageButton( R.skin );
		Image img = Reg.createImage( "button-check" );
		okayButton.add( img ).pad( img.getPrefHeight() / 10 );
		okayButton.addListener( new ChangeListener() {
			@Override
			public void changed( ChangeEvent event, Actor actor ) {
				sendLogoutRequest();
			}
		} );
		buttonPane.add( okayButton );
		
		ImageButton cancelButton = new ImageButton( R.skin );
		img = Reg.createImage( "button-x" );
		cancelButton.add( img ).pad( img.getPrefHeight() / 10 );
		cancelButton.addListener( new ChangeListener() {
			@Override
			public void changed( ChangeEvent event, Actor actor ) {
				game.setScreen( new MainMenuScreen( game ) );
			}
		} );
		buttonPane.add( cancelButton );
	}
	
	@Override
	public void hide() {
		dispose();
	}
	
	@Override
	public void dispose() {
	}
	
	
	@Override
	public void handleHttpResponse( Net.HttpResponse httpResponse ) {
		int statusCode = httpResponse.getStatus().getStatusCode();
		if ( statusCode == HttpStatus.SC_OK ) {
			// The session is updated from every OK reply before the body is checked, even when its
			// req_id is not the logout one.
			String session = NetUtils.getSession( httpResponse );
			NetUtils.setSession( session );
			JsonReader json = new JsonReader();
			JsonValue resp = json.parse( httpResponse.getResultAsString() );
			int reqId = resp.getInt( "req_id", Api.REQ_UNDEFINED );
			// Only the logout id is handled; any other req_id, including the default for a missing
			// one, is ignored.
			switch ( reqId ) {
			// logout request
			case Api.REQ_LOGOUT:
				processLogoutResponse( resp );
				break;
			}
		} else {
			Gdx.app.error("NET", "the status code was " + statusCode );				
		}
	}
	
	
	@Override
	public void failed( Throwable t ) {
		// A failed request still logs out locally, on the render thread.
		Gdx.app.postRunnable( new Runnable() {
			@Override
			public void run() {
				logout();
			}
		} );
	}

	
	@Override
	public void cancelled() {
		// A cancelled request also ends the local session; here game.logout runs directly rather
		// than through postRunnable.
		logout();
	}
	
	
	private void sendLogoutRequest() {
		ObjectMap<String, Object> map = new ObjectMap<String, Object>();
		Net.HttpRequest request = NetUtils.createRequest( map, Api.REQ_LOGOUT, Api.LOGOUT );
		Gdx.net.sendHttpRequest( request, this );
	}
	
	
	private void processLogoutResponse( JsonValue resp ) {
		// Defers the logout to the render thread, since this is reached from the network callback.
		Gdx.app.postRunnable( new Runnable() {
			@Override
			public void run() {
				logout();
			}
		} );
	}
	
	
	private void logout() {
		game.logout( true );
	}
}
