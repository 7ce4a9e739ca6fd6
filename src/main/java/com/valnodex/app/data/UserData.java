/*
 * Fetches the current user's profile and balances from the server and keeps them in public fields.
 * reload() sends a request tagged REQ_DATA with this object as its listener. handleHttpResponse
 * parses the JSON body and dispatches it by req_id. processResponse then copies the values of the
 * "data" object into the fields, logs them and reports the user id to analytics. Non-200 statuses
 * and transport failures become runnables posted to the app's render thread, and each later
 * successful response overwrites the fields.
 */
package com.valnodex.app.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.valnodex.app.util.Analytics;
import com.valnodex.app.util.Api;
import com.valnodex.app.util.DefaultFailedRunnable;
import com.valnodex.app.util.DefaultHttpErrorRunnable;
import com.valnodex.app.util.NetUtils;

public class UserData implements Net.HttpResponseListener {

	public String	ipAddress;
	public String	ipAddressCountryCode;
	public String	userCode;
	public Integer	userId;

	/**
	 * These boxed Integers, like the fields above, stay null until the first successful response
	 * fills them.
	 */
	public Integer	raceCoinBalance;
	public Integer	raceCoinBalanceRank;
	public Integer	streetCredBalance;
	public Integer	streetCredBalanceRank;

	public void reload() {
		ObjectMap<String, Object> parameters = new ObjectMap<String, Object>();
		parameters.put("q", "user_data");
		// Only responses whose req_id is REQ_DATA are processed, which is the same id passed here.
		Net.HttpRequest r = NetUtils.createRequest(parameters, Api.REQ_DATA);

		// The call returns at once; the fields change later, in a listener callback.
		Gdx.net.sendHttpRequest(r, this);
	}

	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse) {
		// Only a 200 response is parsed as JSON; any other status sends the raw body to the error
		// runnable.
		int statusCode = httpResponse.getStatus().getStatusCode();
		if(statusCode == HttpStatus.SC_OK) {
			JsonReader reader = new JsonReader();
			JsonValue resp = reader.parse(httpResponse.getResultAsString());

			// A missing req_id gives -1. Like any id other than REQ_DATA, it matches no case, so the
			// response is dropped without feedback.
			int reqId = resp.getInt("req_id", Api.REQ_UNDEFINED);
			switch(reqId) {
			case Api.REQ_DATA:
				processResponse(resp);
				break;
			}
		} else {
			// error, display that
			Gdx.app.postRunnable(new DefaultHttpErrorRunnable(statusCode, httpResponse.getResultAsString()));
		}
	}

	/**
	 * getInt and getString without defaults throw when a key is missing, so fields assigned before
	 * that key keep their new values and later ones keep their old ones.
	 */
	private void processResponse(JsonValue resp) {
		JsonValue data = resp.get("data");
		this.userId = data.getInt("user_id");
		this.userCode = data.getString("user_code");
		this.ipAddress = data.getString("ip_address");
		this.ipAddressCountryCode = data.getString("ip_address_country_code");

		this.raceCoinBalance = data.getInt("race_coin_balance");
		this.raceCoinBalanceRank = data.getInt("race_coin_balance_rank");
		this.streetCredBalance = data.getInt("street_cred_balance");
		this.streetCredBalanceRank = data.getInt("street_cred_balance_rank");

		// This prints only when the app's log level includes debug output.
		Gdx.app.debug("UserData", this.toString());

		// analytics
		Analytics.log(Analytics.TYPE_USER_ID, this.userId, null);
	}

	@Override
	public void failed(Throwable t) {
		// error, display that
		Gdx.app.postRunnable(new DefaultFailedRunnable(t));
	}

	/**
	 * A cancelled request changes no field and shows no message.
	 */
	@Override
	public void cancelled() {

	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UserData:").append("\n");
		builder.append("userId").append(" = ").append(this.userId).append("\n");
		builder.append("userCode").append(" = ").append(this.userCode).append("\n");
		builder.append("ipAddress").append(" = ").append(this.ipAddress).append("\n");
		builder.append("ipAddressCountryCode").append(" = ").append(this.ipAddressCountryCode).append("\n");
		builder.append("raceCoinBalance").append(" = ").append(this.raceCoinBalance).append("\n");
		builder.append("raceCoinBalanceRank").append(" = ").append(this.raceCoinBalanceRank).append("\n");
		builder.append("streetCredBalance").append(" = ").append(this.streetCredBalance).append("\n");
		builder.append("streetCredBalanceRank").append(" = ").append(this.streetCredBalanceRank).append("\n");
		return builder.toString();
	}
}
